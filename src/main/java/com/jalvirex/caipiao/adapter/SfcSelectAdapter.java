/*
 * Lists basketball games for a pick-style bet, ordered by SfcPlaySorter from the event-id-keyed
 * info map, with one row per game. Each row shows the team names, a label of the results already
 * picked and a dan toggle. It also has a tap target that opens SfcDialog and another that opens
 * the match detail screen for the game's event_id. Toggling dan writes the new status both to
 * SfcPlayStore and to the shared info map, then reports the change through the optional
 * SelectionListener. The picked-results label is decoded from a bitmask that SfcPlayStore returns.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.module.SfcDialog;
import com.jalvirex.caipiao.operation.SfcPlaySorter;
import com.jalvirex.caipiao.operation.SfcPlayStore;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SfcSelectAdapter extends BaseAdapter {

	private List<MixturePassResponse.GameInfo> games = new ArrayList<MixturePassResponse.GameInfo>();
	private Context context;
	Map<String, LotterySFCInfo> sfcInfos;
	private Handler handler;
	private boolean flag;
	private SelectionListener callback;

	public void setCallback(SelectionListener callback) {
		this.callback = callback;
	}

	public SfcSelectAdapter(Context context,
			Map<String, LotterySFCInfo> sfcInfos, Handler handler,
			boolean flag) {
		this.context = context;
		this.sfcInfos = sfcInfos;
		this.handler = handler;
		this.flag = flag;
		// The row list is built once here, and no other method in this class changes it.
		games.addAll(SfcPlaySorter.sortedSfcPlays(sfcInfos));
	}

	@Override
	public int getCount() {
		return games.size();
	}

	@Override
	public Object getItem(int position) {
		return games.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (games.size() == 0)
			return null;
		// A fresh holder is made on every call; for a recycled view it copies the view references
		// from the tagged holder. The click listeners below can therefore capture it as final.
		final SfcViewHolder holder = new SfcViewHolder();
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.lottery_sfc_select_list_item, null);
			holder.leftImage = (ImageView) view.findViewById(R.id.lottery_select_list_item_image_left);
            holder.rightImage = (ImageView) view.findViewById(R.id.lottery_select_list_item_image_right);
            holder.homeName = (TextView) view.findViewById(R.id.lottery_home_team_name);
            holder.guestName = (TextView) view.findViewById(R.id.lottery_guest_team_name);
            holder.scoreText = (TextView) view.findViewById(R.id.lottery_score_team_textview);
			view.setTag(holder);
		} else {
			holder.copyFrom((SfcViewHolder) view.getTag());
		}

		final MixturePassResponse.GameInfo game = games.get(position);
		Logger.log("maps info ---------  %1$s", sfcInfos.get(game.event_id));
		holder.homeName.setText(game.home_name);
		holder.guestName.setText(game.away_name);
		holder.scoreText.setText(formatHalfInfo(game.event_id));
		
		// Each game's event_id must have an entry in sfcInfos. Any status other than CHECKED or
		// UNCHECKED disables the toggle and shows the invalid drawable.
		switch (sfcInfos.get(game.event_id).getSelectDanStatus()) {
		case CHECKED:
			holder.leftImage.setEnabled(true);
			holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
			break;
		case UNCHECKED:
			holder.leftImage.setEnabled(true);
			holder.leftImage.setBackgroundResource(R.drawable.dan_def);
			break;
		default:
			holder.leftImage.setEnabled(false);
			holder.leftImage.setBackgroundResource(R.drawable.dan_invalid);
			break;
		}
		// Listeners are reassigned on every bind, so a recycled row acts on the game it now shows
		// and not on an earlier one.
		holder.leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read from the map at click time, not from the value bound when the
				// row was drawn, so repeated taps alternate correctly.
				LotterySFCInfo info = sfcInfos.get(game.event_id);
				DanStatus.LotteryDanStatus danStatus = info
						.getSelectDanStatus();
				switch (danStatus) {
				case CHECKED:
					SfcPlayStore.setDanStatus(game,
							DanStatus.LotteryDanStatus.UNCHECKED);
					sfcInfos.get(game.event_id).setSelectDanStatus(
							DanStatus.LotteryDanStatus.UNCHECKED);
					holder.leftImage.setBackgroundResource(R.drawable.dan_def);
					break;
				case UNCHECKED:
					SfcPlayStore.setDanStatus(game,
							DanStatus.LotteryDanStatus.CHECKED);
					sfcInfos.get(game.event_id).setSelectDanStatus(
							DanStatus.LotteryDanStatus.CHECKED);
					holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
					break;
				default:
					break;
				}
				// The row's background is updated directly above, and only the external callback
				// is told of the change.
				notifyDataChanged();
			}
		});
		holder.scoreText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SfcDialog(context, game, handler).show();
			}
		});
		holder.rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", game.event_id);
				context.startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * When no callback has been set this does nothing.
	 */
	final void notifyDataChanged() {
		if (callback != null) {
			callback.onSelectionChanged();
		}
	}

    public class SfcViewHolder {
        ImageView leftImage;
        ImageView rightImage;
        TextView homeName;
        TextView guestName;
        TextView scoreText;

        /**
         * Copies references only, so both holders point at the same views of one row.
         */
        public void copyFrom(SfcViewHolder viewHolder) {
            leftImage = viewHolder.leftImage;
            rightImage = viewHolder.rightImage;
            homeName = viewHolder.homeName;
            guestName = viewHolder.guestName;
            scoreText = viewHolder.scoreText;
        }
    }
    
    // Builds a space-separated label from the bits set in the stored result value
    private String formatHalfInfo(String event_id){
    	StringBuilder sb = new StringBuilder();
    	// Bit i of this value selects entry i of the basketball_sfc_value string array. Only bits
    	// 0 to 11 are read, so the array needs at least 12 entries.
    	int value = SfcPlayStore.getResultValue3(event_id);
    	// Logs the mask in binary, e.g. 5 is logged as "101".
    	Logger.log("half info %1$s", Integer.toString(value, 2));
    	
    	if (value != 0) {
    		String[] res = context.getResources().getStringArray(R.array.basketball_sfc_value);
    		for (int i = 0; i < 12; i++) {
				if ( (value & (1 << i)) != 0) {
					// For value 5 (binary 101) this appends res[0] and res[2], each followed by a
					// space.
					sb.append(res[i] + " ");
				}
			}
    	}
    	Logger.log("half info %1$s", sb.toString());
    	// Returns null when no bit in 0 to 11 is set, otherwise the label with its trailing space
    	// cut off, e.g. "A B " becomes "A B".
    	return TextUtils.isEmpty(sb.toString())?null:sb.substring(0, sb.toString().length()-1).toString();
    }
}
