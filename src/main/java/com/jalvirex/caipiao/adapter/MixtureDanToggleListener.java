/*
 * Toggles a mixed-pass row's dan status when its left image is clicked. It reads the current
 * status from the adapter's mixturePassInfoMap and passes the flipped value only to
 * MixturePassStatusB.setDanStatus; unlike the half-play listener, it sets nothing on the map entry
 * itself. It then swaps the drawable and asks the adapter to notify its selection listener.
 */
package com.jalvirex.caipiao.adapter;

import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.operation.MixturePassStatusB;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse;

/**
 * Flips a mixed-pass row's dan status through MixturePassStatusB and redraws the left image.
 */
class MixtureDanToggleListener implements View.OnClickListener {
  private final MixturePassResponse.GameInfo gameInfo;
  private final LotteryMixturePassAdapter.MixtureViewHolder holder;
  final LotteryMixturePassAdapter adapter;
  
  MixtureDanToggleListener(LotteryMixturePassAdapter adapter, MixturePassResponse.GameInfo gameInfo, LotteryMixturePassAdapter.MixtureViewHolder holder) {
    this.adapter = adapter;
    this.gameInfo = gameInfo;
    this.holder = holder;
  }
  
  @Override
  public void onClick(View v) {
    // The status is read at click time, so whether the next click flips it again depends on what
    // setDanStatus leaves in this map entry.
    DanStatus.LotteryDanStatus selectDanStatus = adapter.mixturePassInfoMap.get(gameInfo.event_id).getSelectDanStatus();
    // Statuses other than UNCHECKED and CHECKED fall through with no change to the store or the
    // image.
    switch (selectDanStatus){
      case UNCHECKED:
        MixturePassStatusB.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.CHECKED);
        holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
        break;
      case CHECKED:
        MixturePassStatusB.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.UNCHECKED);
        holder.leftImage.setBackgroundResource(R.drawable.dan_def);
        break;
    }
    // This runs after either branch, so the listener is told of every click.
    adapter.notifyDataChanged();

  }
}
