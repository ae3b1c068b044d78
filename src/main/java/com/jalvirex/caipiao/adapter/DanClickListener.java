/*
 * Toggles the 胆 mark of one match row when its left icon is tapped. It reads the row's current
 * status from the adapter's map, writes the opposite status through MixPlayStatusHelper, swaps the
 * icon, and then notifies the adapter's listener.
 */
package com.jalvirex.caipiao.adapter;

import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.operation.MixPlayStatusHelper;
import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryGoalsInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

class DanClickListener implements View.OnClickListener{
	private final MixturePassResponse.GameInfo info;
	final GoalsSelectAdapter adapter;
	private final com.jalvirex.caipiao.adapter.GoalsSelectAdapter.ViewHolder holder;

	DanClickListener(GoalsSelectAdapter adapter, MixturePassResponse.GameInfo info, GoalsSelectAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.info = info;
		this.holder = holder;
	}
	@Override
	public void onClick(View view) {
		// Map.get returns null for an event_id missing from the map, and the next line would then
		// fail.
		LotteryGoalsInfo dataInfo = adapter.goalsInfos.get(info.event_id);
		LotteryDanStatus status = dataInfo.getSelectDanStatus();
		switch (status) {
		case CHECKED:
			MixPlayStatusHelper.setMixPlayDanStatus(info, LotteryDanStatus.UNCHECKED); //设置胆状态
			holder.leftImage.setBackgroundResource(R.drawable.dan_def);
			break;
		case UNCHECKED:
			MixPlayStatusHelper.setMixPlayDanStatus(info, LotteryDanStatus.CHECKED); //设置胆状态
			holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
			break;
		// Any other status leaves the mark and icon as they are, yet the listener below is still
		// notified.
		default:
			break;
		}
		adapter.notifyChanged();	// 通知选择已改变
	}
}
