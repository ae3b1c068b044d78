/*
 * Toggles a half/full-time row's dan status when its left image is clicked. It reads the current
 * status from the adapter's halfInfoMap entry and writes the flipped value both to HalfPlayStore
 * and to that entry. It then swaps the image drawable and asks the adapter to notify its selection
 * listener.
 */
package com.jalvirex.caipiao.adapter;

import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.operation.HalfPlayStore;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.response.MixturePassResponse;

class DanToggleListener implements View.OnClickListener {
  private final MixturePassResponse.GameInfo gameInfo;
  private final LotteryHalfInfoAdapter.HalfViewHolder holder;
  final LotteryHalfInfoAdapter adapter;
  
  DanToggleListener(LotteryHalfInfoAdapter adapter, MixturePassResponse.GameInfo gameInfo, LotteryHalfInfoAdapter.HalfViewHolder holder) {
    this.adapter = adapter;
    this.gameInfo = gameInfo;
    this.holder = holder;
  }
  
  @Override
  public void onClick(View v) {
    // The status is read from the map at click time, not when the row was bound, so repeated
    // clicks on the same row alternate. The map must hold an entry for this game's event_id.
    DanStatus.LotteryDanStatus selectDanStatus = adapter.halfInfoMap.get(gameInfo.event_id).getSelectDanStatus();
    // Only UNCHECKED and CHECKED have cases. Any other status leaves the store, the map and the
    // image untouched, and only the notification below runs.
    switch (selectDanStatus){
      case UNCHECKED:
        HalfPlayStore.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.CHECKED);
        adapter.halfInfoMap.get(gameInfo.event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.CHECKED);
        holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
        break;
      case CHECKED:
        HalfPlayStore.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.UNCHECKED);
        adapter.halfInfoMap.get(gameInfo.event_id).setSelectDanStatus(DanStatus.LotteryDanStatus.UNCHECKED);
        holder.leftImage.setBackgroundResource(R.drawable.dan_def);
        break;
    }
    
    // This runs after either branch, so the listener hears about every click, including one that
    // changed nothing.
    adapter.notifyDataChanged();
  }
}
