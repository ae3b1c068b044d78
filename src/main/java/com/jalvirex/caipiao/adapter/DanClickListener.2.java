package com.jalvirex.caipiao.adapter;

import android.view.View;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.operation.MixturePassStatusD;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

/**
 * Toggles one row's dan mark between UNCHECKED and CHECKED, updating the stored status and the
 * icon together.
 */
class DanClickListener implements View.OnClickListener {
	final MixturePassAdapter4 adapter;
	private final MixturePassResponse.GameInfo gameInfo;
	private final MixturePassAdapter4.ViewHolder holder;

	DanClickListener(MixturePassAdapter4 mixturePassAdapter4, MixturePassResponse.GameInfo gameInfo,
			MixturePassAdapter4.ViewHolder holder) {
		this.adapter = mixturePassAdapter4;
		this.gameInfo = gameInfo;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		LotteryMixturePassInfo passInfo = adapter.passInfos.get(gameInfo.event_id);
		DanStatus.LotteryDanStatus danStatus = passInfo.getSelectDanStatus();
		switch (danStatus) {
		case UNCHECKED:
			MixturePassStatusD.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.CHECKED);
			holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
			break;
		case CHECKED:
			MixturePassStatusD.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.UNCHECKED);
			holder.leftImage.setBackgroundResource(R.drawable.dan_def);
			break;
		// Other statuses change neither state nor icon, yet the callback below still fires.
		default:
			break;
		}
	
		adapter.notifyCallback();
	}

}
