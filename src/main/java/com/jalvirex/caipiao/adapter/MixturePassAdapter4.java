/*
 * Shows each selected match as one list row and lets the user toggle plays and a dan marker on it.
 * The constructor builds the row list through MixturePassSelectionD.sortedSelectedPlays and caches
 * each match's result-value bitmask. getView binds a row, uses hasBetOption on that bitmask to
 * show the handicap and plain win/flat/lost groups, and styles six cells from MixturePassStatusD.
 * Taps go to updateCell or DanClickListener, which write status back to MixturePassStatusD,
 * restyle the tapped view and notify the SelectionListener through notifyCallback. The
 * background-type fields are shared by all rows and rewritten by each bindRow call.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.operation.MixturePassSelectionD;
import com.jalvirex.caipiao.operation.MixturePassStatusD;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 足彩的适配器
 *
 */
public class MixturePassAdapter4 extends BaseAdapter {
	private Context context;
	/**
	 * Keyed by event id. Every value must be non-null, because the constructor, getView and
	 * DanClickListener call methods on it without checks. It is package-private so
	 * DanClickListener can read it.
	 */
	Map<String, LotteryMixturePassInfo> passInfos;
	private boolean flagEnabled;
	/**
	 * Rows in the order returned by sortedSelectedPlays. The position passed to getView indexes
	 * this list.
	 */
	private List<MixturePassResponse.GameInfo> gameInfos = new ArrayList<>();
	/**
	 * Holds each match's result value as read in the constructor. hasBetOption unboxes it, so an
	 * event id missing from this map throws instead of returning false.
	 */
	private Map<String, Integer> resultValues = new HashMap<>();

	public MixturePassAdapter4(Context context, Map<String, LotteryMixturePassInfo> passInfos, boolean flagEnabled) {
		resultValues.clear();
		this.context = context;
		this.passInfos = passInfos;
		this.flagEnabled = flagEnabled;
		// The row list is filled only here, so keys added to or removed from passInfos later do
		// not add or remove rows.
		this.gameInfos.addAll(MixturePassSelectionD.sortedSelectedPlays(passInfos));
		for (String eventId : passInfos.keySet()) {
			LotteryMixturePassInfo info = passInfos.get(eventId);
			resultValues.put(eventId, info.getResultValue());
		}
	}

	/**
	 * Optional. It stays null until setCallback is called, and notifyCallback tolerates that.
	 */
	private SelectionListener callback;

	public void setCallback(SelectionListener callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return gameInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return gameInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions. The row list never changes after construction, so a given id always
		// maps to the same match.
		return position;
	}

	/**
	 * Caches the twelve views of one row so findViewById runs only when a row is inflated. The
	 * holder filled at inflation is stored as the view's tag.
	 */
	public class ViewHolder {
		LinearLayout rqWinLayout;
		LinearLayout winLayout;
		ImageView leftImage;
		ImageView rightImage;
		TextView rqWinText;
		TextView rqWinImageText;
		TextView rqFlatText;
		TextView rqLostText;
		TextView rqLostImageText;
		TextView winText;
		TextView flatText;
		TextView lostText;

		/**
		 * Copies references, not views, so a fresh holder captured by this row's listeners points
		 * at the same widgets as the tagged one.
		 */
		public void copyFrom(ViewHolder another) {
			this.rqWinLayout = another.rqWinLayout;
			this.winLayout = another.winLayout;
			this.leftImage = another.leftImage;
			this.rightImage = another.rightImage;
			this.rqWinText = another.rqWinText;
			this.rqWinImageText = another.rqWinImageText;
			this.rqFlatText = another.rqFlatText;
			this.rqLostText = another.rqLostText;
			this.rqLostImageText = another.rqLostImageText;
			this.winText = another.winText;
			this.flatText = another.flatText;
			this.lostText = another.lostText;
		}
	}

	/**
	 * Written by bindRow for the row being bound and read right after it, so their values describe
	 * only the most recently bound row. A value of 0 makes styleCell leave a cell unchanged.
	 */
	private int winBgType = 0;
	private int lostBgType = 0;
	private int rqWinBgType = 0;
	private int rqLostBgType = 0;
	/**
	 * Never reassigned, so both flat cells always use style type 5, including when their click
	 * listeners read it at tap time.
	 */
	private int flatBgType = 5;
	private int reserved = 0;

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// With no games, the method returns null instead of a view.
		if (this.gameInfos.size() == 0) convertView = null;
		else {
			// A new holder is made on each call, and the anonymous listeners below capture this
			// final reference for the row.
			final ViewHolder holder = new ViewHolder();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.lottery_select_list_item, null);
				holder.rqWinLayout = (LinearLayout) convertView.findViewById(R.id.lottery_select_rq_win_flat_lost_layout);
				holder.winLayout = (LinearLayout) convertView.findViewById(R.id.lottery_select_win_flat_lost_layout);
				holder.leftImage = (ImageView) convertView.findViewById(R.id.lottery_select_list_item_image_left);
				holder.rightImage = (ImageView) convertView.findViewById(R.id.lottery_select_list_item_image_right);
				holder.rqWinText = (TextView) convertView.findViewById(R.id.lottery_select_rq_win);
				holder.rqWinImageText = (TextView) convertView.findViewById(R.id.lottery_select_rq_win_image);
				holder.rqFlatText = (TextView) convertView.findViewById(R.id.lottery_select_rq_flat);
				holder.rqLostText = (TextView) convertView.findViewById(R.id.lottery_select_rq_lost);
				holder.rqLostImageText = (TextView) convertView.findViewById(R.id.lottery_select_rq_lost_image);
				holder.winText = (TextView) convertView.findViewById(R.id.lottery_select_win);
				holder.flatText = (TextView) convertView.findViewById(R.id.lottery_select_flat);
				holder.lostText = (TextView) convertView.findViewById(R.id.lottery_select_lost);
				convertView.setTag(holder);

			} else {
				final ViewHolder tmpHolder = (ViewHolder) convertView.getTag();
				holder.copyFrom(tmpHolder);
			}
			// 特殊处理有胜平负或让球胜平负
			final com.jalvirex.caipiao.response.MixturePassResponse.GameInfo gameInfo = gameInfos.get(position);
			final String matchId = gameInfo.event_id;
			// bindRow must run before the snapshots below, because it overwrites the shared
			// background-type fields for this row.
			bindRow(holder, gameInfo);
			// The shared fields are copied into finals so the click listeners restyle with this
			// row's types even after other rows rebind and change the fields.
			final int rowRqWinBgType = rqWinBgType;
			final int rowRqLostBgType = rqLostBgType;
			final int rowWinBgType = winBgType;
			final int rowLostBgType = lostBgType;
			// 根据胆的状态设置左侧图标
			LotteryMixturePassInfo passInfo = this.passInfos.get(matchId);
			DanStatus.LotteryDanStatus danStatus = passInfo.getSelectDanStatus();
			// Any state other than UNCHECKED or CHECKED gets the invalid icon and a disabled view.
			switch (danStatus) {
			case UNCHECKED:
				holder.leftImage.setEnabled(true);
				holder.leftImage.setBackgroundResource(R.drawable.dan_def);
				break;
			case CHECKED:
				holder.leftImage.setEnabled(true);
				holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
				break;
			default:
				holder.leftImage.setEnabled(false);
				holder.leftImage.setBackgroundResource(R.drawable.dan_invalid);
				break;
			}
			// Play indices 0 to 2 are the handicap win, flat and lost cells, and 3 to 5 are the
			// plain ones. updateCell receives the same indices below.
			styleCell(holder.rqWinText, MixturePassStatusD.getPlayStatus(gameInfo.event_id, 0), rqWinBgType);
			styleCell(holder.rqFlatText, MixturePassStatusD.getPlayStatus(gameInfo.event_id, 1), flatBgType);
			styleCell(holder.rqLostText, MixturePassStatusD.getPlayStatus(gameInfo.event_id, 2), rqLostBgType);
			styleCell(holder.winText, MixturePassStatusD.getPlayStatus(gameInfo.event_id, 3), winBgType);
			styleCell(holder.flatText, MixturePassStatusD.getPlayStatus(gameInfo.event_id, 4), flatBgType);
			styleCell(holder.lostText, MixturePassStatusD.getPlayStatus(gameInfo.event_id, 5), lostBgType);
			holder.rqWinText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateCell(holder.rqWinText, gameInfo, 0, rowRqWinBgType);
				}
			});
			holder.rqFlatText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateCell(holder.rqFlatText, gameInfo, 1, flatBgType);
				}
			});
			holder.rqLostText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateCell(holder.rqLostText, gameInfo, 2, rowRqLostBgType);
				}
			});
			holder.winText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateCell(holder.winText, gameInfo, 3, rowWinBgType);
				}
			});
			holder.flatText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateCell(holder.flatText, gameInfo, 4, flatBgType);
				}
			});
			holder.lostText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateCell(holder.lostText, gameInfo, 5, rowLostBgType);
				}
			});
			// Dan toggling is handled by the static listener, which re-reads the current status on
			// each tap.
			holder.leftImage.setOnClickListener(new DanClickListener(this,gameInfo,holder));
			holder.rightImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the match detail screen, passing this row's event id under the key
					// event_id.
					Intent intent = new Intent();
					intent.setClass(MixturePassAdapter4.this.context, MatchDetailFragmentActivity.class);
					intent.putExtra("event_id", gameInfo.event_id);
					MixturePassAdapter4.this.context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private void updateCell(TextView textView, MixturePassResponse.GameInfo gameInfo, int playIndex, int bgType) {
		// The change is written first, then the stored status is read back. The cell therefore
		// shows whatever MixturePassStatusD now holds rather than an assumed new value.
		MixturePassStatusD.setPlayStatus(gameInfo, playIndex);
		boolean selected = MixturePassStatusD.getPlayStatus(gameInfo.event_id, playIndex);
		styleCell(textView, selected, bgType);
		// Notice the caller to update the display.
		Logger.log("lotterymixturepass size %1$s", passInfos.size());
		// Runs after the restyle, so a listener that redraws sees the updated cell.
		notifyCallback();
	}

	private void bindRow(ViewHolder holder, com.jalvirex.caipiao.response.MixturePassResponse.GameInfo gameInfo) {
		if (hasBetOption(gameInfo.event_id, true)) {
			holder.rqWinLayout.setVisibility(View.VISIBLE);
			// The handicap is the fourth comma-separated field of spf. The -1 limit keeps trailing
			// empty fields, so "1,2,3," yields an empty fourth field and parseInt throws. Fewer
			// than four fields throws an index error. A fourth field of -2 shows the win-side
			// label with 2.
			bindHandicap(holder, Integer.parseInt(gameInfo.spf.split(",", -1)[3]));
			holder.rqWinText.setText(gameInfo.home_name);
			holder.rqLostText.setText(gameInfo.away_name);
		} else {
			holder.rqWinLayout.setVisibility(View.GONE);
		}
		if (hasBetOption(gameInfo.event_id, false)) {
			holder.winLayout.setVisibility(View.VISIBLE);
			holder.winText.setText(gameInfo.home_name);
			holder.lostText.setText(gameInfo.away_name);
		} else {
			holder.winLayout.setVisibility(View.GONE);
		}
		// With both groups shown, the cells take the four corner types 1 to 4. Otherwise the
		// single visible group takes the left and right types 6 and 7.
		if (hasBetOption(gameInfo.event_id, true) && hasBetOption(gameInfo.event_id, false)) {
			winBgType = 1;
			lostBgType = 2;
			rqWinBgType = 3;
			rqLostBgType = 4;
		} else {
			winBgType = 6;
			lostBgType = 7;
			rqWinBgType = 6;
			rqLostBgType = 7;
			// Only this branch sets the background of the lost-side handicap label.
			holder.rqLostImageText.setBackgroundResource(R.drawable.rangqiu_right_coner);
		}
	}

	private void bindHandicap(ViewHolder holder, int handicap) {
		// The sign picks the side. A positive handicap labels the lost cell, a negative one labels
		// the win cell with its magnitude, and zero hides both labels. For example, -3 shows the
		// win label formatted with 3.
		if (handicap == 0) {
			holder.rqWinImageText.setVisibility(View.GONE);
			holder.rqLostImageText.setVisibility(View.GONE);
		} else if (handicap > 0) {
			holder.rqWinImageText.setVisibility(View.GONE);
			holder.rqLostImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), handicap));
		} else if (handicap < 0) {
			holder.rqWinImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setVisibility(View.GONE);
			holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), Math.abs(handicap)));
		}
		// For values -4 to 4 the switch sets the same visibility and text as the chain above.
		// Other values keep what the chain set.
		switch (handicap) {
		case -1:
			holder.rqWinImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setVisibility(View.GONE);
			holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 1));
			break;
		case 1:
			holder.rqWinImageText.setVisibility(View.GONE);
			holder.rqLostImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 1));
			break;
		case -2:
			holder.rqWinImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setVisibility(View.GONE);
			holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 2));
			break;
		case 2:
			holder.rqWinImageText.setVisibility(View.GONE);
			holder.rqLostImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 2));
			break;
		case -3:
			holder.rqWinImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setVisibility(View.GONE);
			holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 3));
			break;
		case 3:
			holder.rqWinImageText.setVisibility(View.GONE);
			holder.rqLostImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 3));
			break;
		case -4:
			holder.rqWinImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setVisibility(View.GONE);
			holder.rqWinImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 4));
			break;
		case 4:
			holder.rqWinImageText.setVisibility(View.GONE);
			holder.rqLostImageText.setVisibility(View.VISIBLE);
			holder.rqLostImageText.setText(String.format(context.getResources().getString(R.string.main_rqnum), 4));
			break;
		case 0:
			holder.rqWinImageText.setVisibility(View.GONE);
			holder.rqLostImageText.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 通知回调
	 */
	final void notifyCallback() {
		// With no listener set, changes are only stored and shown, not reported.
		if (callback != null) callback.onSelectionChanged();
	}

	private boolean hasBetOption(String eventId, boolean handicap) {
		// Bits 0 to 2 mark handicap plays and bits 3 to 5 mark plain plays. A value of 9 (binary
		// 001001) has bits 0 and 3 set, so both groups show, while 4 shows only the handicap
		// group.
		int superset = (int) resultValues.get(eventId);
		// 低三位为让球胜平负，其上三位为胜平负
		if (handicap) return (superset & 7) != 0;
		else return (superset & 0x38) != 0;
	}

	/**
	 * Resources.getColor(int) without a theme is deprecated, which is why the warning is
	 * suppressed.
	 */
	@SuppressWarnings("deprecation")
	private void styleCell(TextView textView, boolean selected, int bgType) {
		// Type 0 and unknown types leave the view untouched. Types 1 to 7 pick a background shape,
		// and selection picks the org variant with white text or the white variant with black
		// text.
		switch (bgType) {
		case 0:
			break;
		case 1:
			if (selected) {
				textView.setBackgroundResource(R.drawable.main_org_left_top_shap);
				textView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_left_top_shap);
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			break;
		case 2:
			if (selected) {
				textView.setBackgroundResource(R.drawable.main_org_right_top_shap);
				textView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_right_top_shap);
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			break;
		case 3:
			if (selected) {
				textView.setBackgroundResource(R.drawable.main_org_left_bottom_shap);
				textView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_left_bottom_shap);
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			break;
		case 4:
			if (selected) {
				textView.setBackgroundResource(R.drawable.main_org_right_bottom_shap);
				textView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_right_bottom_shap);
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			break;
		case 5:
			if (selected) {
				// Type 5 uses plain color resources as the background instead of a shaped
				// drawable.
				textView.setBackgroundResource(R.color.color_ff9933);
				textView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				textView.setBackgroundResource(R.color.white);
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			break;
		case 6:
			if (selected) {
				textView.setBackgroundResource(R.drawable.main_org_left_shap);
				textView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_left_shap);
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			break;
		case 7:
			if (selected) {
				textView.setBackgroundResource(R.drawable.main_org_right_shap);
				textView.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_right_shap);
				textView.setTextColor(context.getResources().getColor(R.color.black));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Holds an explicit adapter reference and reads the dan status from passInfos at click time
	 * rather than at bind time.
	 */
	static class DanClickListener implements View.OnClickListener {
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
			// Toggles only between UNCHECKED and CHECKED, and other states change nothing. getView
			// disables the icon for those other states, so taps on it are not delivered.
			switch (danStatus) {
			case UNCHECKED:
				MixturePassStatusD.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.CHECKED);
				holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
				break;
			case CHECKED:
				MixturePassStatusD.setDanStatus(gameInfo, DanStatus.LotteryDanStatus.UNCHECKED);
				holder.leftImage.setBackgroundResource(R.drawable.dan_def);
				break;
			default:
				break;
			}
	
			// Notifies even when the state did not change.
			adapter.notifyCallback();
		}

	}
}
