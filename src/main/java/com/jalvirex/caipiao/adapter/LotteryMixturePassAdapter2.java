/*
 * Lists one row per selected game with the picks a user has made for it, and lets the user toggle
 * the handicap win/lose and plain win/lose picks, toggle the dan flag, or open the game's detail
 * screen. The constructor takes its games from MixturePassSelectionD.sortedSelectedPlays and
 * copies each entry's result-value bitmask. For each row, getView calls bindRow, which reads that
 * bitmask to show or hide the two pick rows and to choose the style indexes. applyStyle then
 * paints each pick from MixturePassStatusE. Every click writes state back through
 * MixturePassStatusE and then tells the registered SelectionListener.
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
import com.jalvirex.caipiao.operation.MixturePassStatusE;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LotteryMixturePassAdapter2 extends BaseAdapter {
	private SelectionListener listener;

	private List<MixturePassResponse.GameInfo> games = new ArrayList<MixturePassResponse.GameInfo>();
	/**
	 * Keyed by event id; getView and the dan click read each game's dan status live from this map,
	 * so every game in games needs an entry here.
	 */
	Map<String, LotteryMixturePassInfo> passInfos;
	private Context context;

	/**
	 * A copy of each event's result value, taken once in the constructor; isChecked reads only
	 * this copy, so later changes to the infos' result values reach the layout only through a new
	 * adapter.
	 */
	private Map<String, Integer> resultValues = new HashMap<String, Integer>();

	private boolean showPrices;
	private int[] rqIconIds;

	/**
	 * Style indexes for applyStyle. bindRow overwrites all four for every row it binds, so they
	 * hold the current row's values only until the next bindRow call.
	 */
	private int winIndex = 0;
	private int loseIndex = 0;

	private int rqWinIndex = 0;
	private int rqLoseIndex = 0;

	private int defaultStyle = 5;
	private int unusedIndex = 0;

	public LotteryMixturePassAdapter2(Context context,
			Map<String, LotteryMixturePassInfo> passInfos, boolean showPrices) {
		resultValues.clear();
		this.context = context;
		this.passInfos = passInfos;
		this.showPrices = showPrices;

		games.addAll(MixturePassSelectionD.sortedSelectedPlays(passInfos));
		rqIconIds = new int[] { R.drawable.rq_right_1, R.drawable.rq_right_2,
				R.drawable.rq_right_3, R.drawable.rq_right_4 };

		for (String eventId : passInfos.keySet()) {
			resultValues.put(eventId, passInfos.get(eventId).getResultValue());
		}
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public int getCount() {
		return games.size();
	}

	public Object getItem(int position) {
		return games.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The view of one line
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Guards against a call when there are no games; null is returned instead of a row.
		if (this.games.size() == 0)
			return null;

		// A new holder is made on every call; for a recycled view it takes the references stored
		// in the tag through copyFrom, so the findViewById lookups run only when a row is first
		// inflated.
		final ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_bball_select_list_item, null);
			holder.rqLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_select_rq_win_flat_lost_layout);
			holder.sfcLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_select_win_flat_lost_layout);
			holder.leftIcon = (ImageView) convertView
					.findViewById(R.id.lottery_select_list_item_image_left);
			holder.rightIcon = (ImageView) convertView
					.findViewById(R.id.lottery_select_list_item_image_right);
			holder.rqWinText = (TextView) convertView
					.findViewById(R.id.lottery_select_rq_win);
			holder.rqWinIcon = (TextView) convertView
					.findViewById(R.id.lottery_select_rq_win_image);
			holder.rqLostText = (TextView) convertView
					.findViewById(R.id.lottery_select_rq_lost);
			holder.rqLostIcon = (TextView) convertView
					.findViewById(R.id.lottery_select_rq_lost_image);
			holder.winText = (TextView) convertView
					.findViewById(R.id.lottery_select_win);
			holder.lostText = (TextView) convertView
					.findViewById(R.id.lottery_select_lost);

			convertView.setTag(holder);
		} else {
			holder.copyFrom((ViewHolder) convertView.getTag());
		}

		final MixturePassResponse.GameInfo info = this.games.get(position);

		// bindRow must run before the applyStyle calls below, because it sets the style index
		// fields they read for this row.
		bindRow(holder, info);

		DanStatus.LotteryDanStatus selectDanStatus = passInfos
				.get(info.event_id).getSelectDanStatus();
		// INVALID and any other status disable the dan icon; the click listener below also leaves
		// INVALID unchanged.
		switch (selectDanStatus) {
		case UNCHECKED:
			holder.leftIcon.setEnabled(true);
			holder.leftIcon.setBackgroundResource(R.drawable.dan_def);
			break;
		case CHECKED:
			holder.leftIcon.setEnabled(true);
			holder.leftIcon.setBackgroundResource(R.drawable.dan_sel);
			break;
		case INVALID:
		default:
			holder.leftIcon.setEnabled(false);
			holder.leftIcon.setBackgroundResource(R.drawable.dan_invalid);
			break;

		}
		// Play indexes passed to MixturePassStatusE are 0 for rqWinText, 1 for rqLostText, 2 for
		// winText and 3 for lostText; the click handlers use the same numbers.
		applyStyle(holder.rqWinText, MixturePassStatusE.getPlayStatus(
				info.event_id, 0), rqWinIndex);
		applyStyle(holder.rqLostText, MixturePassStatusE.getPlayStatus(
				info.event_id, 1), rqLoseIndex);
		applyStyle(holder.winText, MixturePassStatusE.getPlayStatus(
				info.event_id, 2), winIndex);
		applyStyle(holder.lostText, MixturePassStatusE.getPlayStatus(
				info.event_id, 3), loseIndex);

		// Final copies freeze this row's style indexes for the listeners; reading the fields at
		// click time would give the values from whichever row bindRow handled last.
		final int rqWinStyle = rqWinIndex;
		final int rqLoseStyle = rqLoseIndex;
		final int winStyle = winIndex;
		final int loseStyle = loseIndex;

		holder.rqWinText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshOdds(holder.rqWinText, info,
						0, rqWinStyle);
			}
		});

		holder.rqLostText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshOdds(holder.rqLostText, info,
						1, rqLoseStyle);
			}
		});

		holder.winText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshOdds(holder.winText, info, 2,
						winStyle);
			}
		});

		holder.lostText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshOdds(holder.lostText, info,
						3, loseStyle);
			}
		});

		// Toggles between CHECKED and UNCHECKED based on the live status in passInfos, not the
		// status seen when the row was drawn; an INVALID game stays as it is, yet the listener is
		// still notified.
		holder.leftIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DanStatus.LotteryDanStatus selectDanStatus = passInfos.get(info.event_id)
						.getSelectDanStatus();
				switch (selectDanStatus) {
				case UNCHECKED:
					MixturePassStatusE.setDanStatus(info,
							DanStatus.LotteryDanStatus.CHECKED);
					holder.leftIcon.setBackgroundResource(R.drawable.dan_sel);
					break;
				case CHECKED:
					MixturePassStatusE.setDanStatus(info,
							DanStatus.LotteryDanStatus.UNCHECKED);
					holder.leftIcon.setBackgroundResource(R.drawable.dan_def);
					break;
				case INVALID:
				default:
					break;
				}
				notifyListener();
			}
		});

		// Opens the detail screen for this game, passing its id as the event_id extra.
		holder.rightIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,
						MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", info.event_id);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Handles a pick tap: setPlayStatus updates the stored state for this play index, then the
	 * status is read back so the cell's look matches what was stored, and then the listener is
	 * told.
	 */
	private void refreshOdds(TextView view, MixturePassResponse.GameInfo info,
			int index, int style) {
		MixturePassStatusE.setPlayStatus(info, index);
		applyStyle(view, MixturePassStatusE.getPlayStatus(info.event_id, index),
				style);
		Logger.log("lotterymixturepass size %1$s", passInfos.size());
		notifyListener();
	}

	/**
	 * Shows the handicap row only when bits 0-1 of the event's result value are set, and the plain
	 * row only when bits 2-3 are set; in both rows the first cell is labelled with the home team
	 * and the second with the away team.
	 */
	private void bindRow(ViewHolder holder, MixturePassResponse.GameInfo info) {
		if (this.isChecked(info.event_id, true)) {// rangqiu
			holder.rqLayout.setVisibility(View.VISIBLE);
			// The handicap is the third comma-separated field of rfsf. The -1 limit keeps empty
			// trailing fields, and a string with fewer than three fields or a non-numeric third
			// field throws here.
			double rqws = Double.parseDouble(info.rfsf.split(",", -1)[2]);
			bindHandicap(holder, rqws);
			holder.rqWinText.setText(info.home_name);
			holder.rqLostText.setText(info.away_name);
		} else {
			holder.rqLayout.setVisibility(View.GONE);
		}

		if (this.isChecked(info.event_id, false)) {// shengfu
			holder.sfcLayout.setVisibility(View.VISIBLE);
			holder.winText.setText(info.home_name);
			holder.lostText.setText(info.away_name);
		} else {
			holder.sfcLayout.setVisibility(View.GONE);
		}

		// 同时选择让球胜负和胜负时使用四角样式，否则使用左右样式
		if (isChecked(info.event_id, true) && isChecked(info.event_id, false)) {

			// For example, a result value of 5 (binary 0101) has both bit groups set, so winText
			// gets 1, lostText 2, rqWinText 3 and rqLostText 4. A value of 1 has only the handicap
			// bits set, so the handicap cells get 6 and 7.
			winIndex = 1;
			loseIndex = 2;
			rqWinIndex = 3;
			rqLoseIndex = 4;
		} else {
			winIndex = 6;
			loseIndex = 7;
			rqWinIndex = 6;
			rqLoseIndex = 7;
		}
	}

	/**
	 * Shows the handicap beside one team only: positive values go in rqLostIcon, negative values
	 * in rqWinIcon, and zero hides both. The text is a minus sign plus the absolute value, so 2.0
	 * appears as -2.0 in rqLostIcon and -3.5 appears as -3.5 in rqWinIcon.
	 */
	private void bindHandicap(ViewHolder holder, double rqws) {
		if (rqws == 0) {
			holder.rqWinIcon.setVisibility(View.GONE);
			holder.rqLostIcon.setVisibility(View.GONE);
		} else if (rqws > 0) {
			holder.rqWinIcon.setVisibility(View.GONE);
			holder.rqLostIcon.setVisibility(View.VISIBLE);
			holder.rqLostIcon.setText("-" + Math.abs(rqws));
		} else if (rqws < 0) {
			holder.rqWinIcon.setVisibility(View.VISIBLE);
			holder.rqLostIcon.setVisibility(View.GONE);
			holder.rqWinIcon.setText("-" + Math.abs(rqws));
		}
	}

	/**
	 * Called after every pick or dan change; it does nothing until setListener has been given a
	 * listener.
	 */
	final void notifyListener() {
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	/**
	 * Unboxes the copied value, so an event id missing from the constructor's map throws
	 * NullPointerException. The handicap test masks bits 0-1 (0x3) and the plain test masks bits
	 * 2-3 (0xC); for example, 8 passes only the plain test.
	 */
	private boolean isChecked(String eventId, boolean isRangQiu) {
		int resultValue = resultValues.get(eventId);
		return isRangQiu ? (resultValue & 0x3) != 0
				: (resultValue & (0x3 << 2)) != 0;
	}

	/**
	 * Holds one row's child views; the inflated row keeps one in its tag, and later calls copy its
	 * references.
	 */
	public class ViewHolder {
		LinearLayout rqLayout;// 让球胜负
		LinearLayout sfcLayout;// 胜负
		ImageView leftIcon, rightIcon;// 设胆/取消胆，查看分析
		TextView rqWinText, rqWinIcon, rqLostText, rqLostIcon,
				winText, lostText;

		public void copyFrom(ViewHolder source) {
			this.rqLayout = source.rqLayout;
			this.sfcLayout = source.sfcLayout;
			this.leftIcon = source.leftIcon;
			this.rightIcon = source.rightIcon;
			this.rqWinText = source.rqWinText;
			this.rqWinIcon = source.rqWinIcon;
			this.rqLostText = source.rqLostText;
			this.rqLostIcon = source.rqLostIcon;
			this.winText = source.winText;
			this.lostText = source.lostText;
		}
	}

	/**
	 * Selected cells get an orange background with white text, and unselected cells get a white
	 * background with black text. Index 5 uses plain colour fills instead of shaped drawables, and
	 * any index outside 1-7 leaves the view as it was.
	 */
	private void applyStyle(TextView textView, boolean isSelected, int index) {
		switch (index) {
		case 1:
			// 胜负+让球胜负中右上角样式
			if (isSelected) {
				textView.setBackgroundResource(R.drawable.main_org_right_top_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_right_top_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			break;
		case 2:
			// 胜负+让球胜负中左上角样式
			if (isSelected) {
				textView.setBackgroundResource(R.drawable.main_org_left_top_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_left_top_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			break;
		case 3:
			// 胜负+让球胜负中右下角样式
			if (isSelected) {
				textView.setBackgroundResource(R.drawable.main_org_right_bottom_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_right_bottom_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			break;
		case 4:
			// 胜负+让球胜负中左下角样式
			if (isSelected) {
				textView.setBackgroundResource(R.drawable.main_org_left_bottom_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_left_bottom_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			break;
		case 5:
			if (isSelected) {
				textView.setBackgroundResource(R.color.color_ff9933);
				textView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				textView.setBackgroundResource(R.color.white);
				textView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			break;
		case 6:
			// 右边的样式
			if (isSelected) {
				textView.setBackgroundResource(R.drawable.main_org_right_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_right_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			break;
		case 7:
			// 左边的样式
			if (isSelected) {
				textView.setBackgroundResource(R.drawable.main_org_left_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				textView.setBackgroundResource(R.drawable.main_white_left_shap);
				textView.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			break;
		default:
			break;
		}
	}
}
