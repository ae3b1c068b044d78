/*
 * Shows a dialog for picking exact-score options of one match across three tabs that share a
 * single grid. The constructor wires the views and click handlers. show() then creates the
 * adapter, sizes the grid and opens the dialog, and it must run before any click because both
 * handlers use what it creates. Grid clicks record choices on a working LotteryScoreInfo, and the
 * right button saves it through ScoreHelper and sends message 8 to the handler. The adapter maps
 * each tab's cells onto one comma-separated score string through an offset chosen by the active
 * tab.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ScoreHelper;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class MixtureScoreDialog implements View.OnClickListener {

	private Context context;

	private View rootView;

	private GridView gridView;

	/**
	 * Labels for the three tabs, loaded from string arrays; the chosen array gives both the grid's
	 * cell text and its cell count.
	 */
	private String[] winOptions;

	private String[] flatOptions;

	private String[] lostOptions;

	/**
	 * Active tab: 0 win, 1 flat, 2 lost. It picks the label array, the score offset from
	 * getSelectOffset, the cell layout in getView and the highlight in refreshSwitchColors.
	 */
	private int selectType = 0;

	private TextView winSwitch;

	private TextView flatSwitch;

	private TextView lostSwitch;

	private ImageView winSelect;

	private ImageView flatSelect;

	private ImageView lostSelect;

	private LinearLayout gridLayout;

	private Handler handler;

	private LotteryScoreInfo scoreInfo;

	private ScoreAdapter scoreAdapter;

	/**
	 * Stays null until show(); both buttons in onClick dismiss it, so they rely on show() having
	 * run.
	 */
	private XSHAlertDialog dialog = null;

	public MixtureScoreDialog(Context context, MixturePassResponse.GameInfo gameInfo,
			Handler handler) {
		this.context = context;
		this.handler = handler;
		// Looks up earlier choices for this event. In both branches a new LotteryScoreInfo is
		// built, from the stored entry or from the raw game info, and only the right button hands
		// it to ScoreHelper.
		scoreInfo = OperationDataManager.getInstance()
				.getScoreInfo(gameInfo.event_id);
		if (scoreInfo == null) {
			scoreInfo = new LotteryScoreInfo(gameInfo);
		} else {
			scoreInfo = new LotteryScoreInfo(scoreInfo);
		}
		winOptions = context.getResources().getStringArray(R.array.score_win);
		flatOptions = context.getResources()
				.getStringArray(R.array.score_flat);
		lostOptions = context.getResources()
				.getStringArray(R.array.score_lost);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.lottery_score_dialog, null);
		gridLayout = (LinearLayout) rootView
				.findViewById(R.id.lottery_score_dialog_gridview_layout);
		gridView = (GridView) rootView
				.findViewById(R.id.lottery_score_dialog_gridview);

		// A ranking of "0" leaves the label empty; any other value is bracketed, so "5" shows as
		// "[5]". The guest side below follows the same rule.
		if (!"0".equals(scoreInfo.getPlayInfo().home_team_ranking))
			((TextView) rootView.findViewById(R.id.home_team_ranking))
					.setText("[" + scoreInfo.getPlayInfo().home_team_ranking
							+ "]");
		else
			((TextView) rootView.findViewById(R.id.home_team_ranking))
					.setText("");
		((TextView) rootView.findViewById(R.id.lottery_score_dialog_home_name))
				.setText(scoreInfo.getPlayInfo().home_team);
		if (!"0".equals(scoreInfo.getPlayInfo().guest_team_ranking))
			((TextView) rootView.findViewById(R.id.guest_team_ranking))
					.setText("[" + scoreInfo.getPlayInfo().guest_team_ranking
							+ "]");
		else
			((TextView) rootView.findViewById(R.id.guest_team_ranking))
					.setText("");
		((TextView) rootView.findViewById(R.id.lottery_score_dialog_lost_name))
				.setText(scoreInfo.getPlayInfo().guest_team);
		winSwitch = (TextView) rootView
				.findViewById(R.id.lottery_score_dialog_switch_win);
		flatSwitch = (TextView) rootView
				.findViewById(R.id.lottery_score_dialog_switch_flat);
		lostSwitch = (TextView) rootView
				.findViewById(R.id.lottery_score_dialog_switch_lost);
		winSelect = (ImageView) rootView
				.findViewById(R.id.lottery_score_dialog_switch_win_select);
		flatSelect = (ImageView) rootView
				.findViewById(R.id.lottery_score_dialog_switch_flat_select);
		lostSelect = (ImageView) rootView
				.findViewById(R.id.lottery_score_dialog_switch_lost_select);
		winSwitch.setOnClickListener(this);
		flatSwitch.setOnClickListener(this);
		lostSwitch.setOnClickListener(this);
		rootView.findViewById(R.id.lottery_score_dialog_button_left)
				.setOnClickListener(this);
		rootView.findViewById(R.id.lottery_score_dialog_button_right)
				.setOnClickListener(this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In the win and lost tabs a click on position 14 is ignored. Every other click
				// goes to setStatus for the current tab and position, and then the grid redraws so
				// the highlight follows it.
				if (!(selectType == 0 || selectType == 2) || position != 14) {
					scoreInfo.setStatus(selectType, position);
					Logger.log(scoreInfo.toString());
					scoreAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_score_dialog_switch_win:
			// selectType must change before setItems, because setItems recomputes the offset from
			// it; swapping the order would index the scores with the previous tab's offset.
			selectType = 0;
			scoreAdapter.setItems(winOptions);
			scoreAdapter.notifyDataSetChanged();
			refreshSwitchColors();
			break;
		case R.id.lottery_score_dialog_switch_flat:
			selectType = 1;
			scoreAdapter.setItems(flatOptions);
			scoreAdapter.notifyDataSetChanged();
			refreshSwitchColors();
			break;
		case R.id.lottery_score_dialog_switch_lost:
			selectType = 2;
			scoreAdapter.setItems(lostOptions);
			scoreAdapter.notifyDataSetChanged();
			refreshSwitchColors();
			break;
		case R.id.lottery_score_dialog_button_left:
			dialog.dismiss();
			break;
		case R.id.lottery_score_dialog_button_right:
			// Saves the edited info, closes the dialog, then sends message 8 so the owner can
			// refresh; the left button closes without saving.
			ScoreHelper.saveScoreInfo(scoreInfo);
			dialog.dismiss();
			handler.sendEmptyMessage(8);
			break;
		}
	}

	/**
	 * The active tab gets color_ff9933 text and indicator, and the others get black text and a
	 * white indicator; a selectType outside 0 to 2 changes nothing.
	 */
	private void refreshSwitchColors() {
		switch (selectType) {
		case 0:
			winSwitch.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			flatSwitch.setTextColor(context.getResources().getColor(
					R.color.black));
			lostSwitch.setTextColor(context.getResources().getColor(
					R.color.black));
			winSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.color_ff9933));
			flatSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.white));
			lostSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.white));
			break;
		case 1:
			winSwitch
					.setTextColor(context.getResources().getColor(R.color.black));
			flatSwitch.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			lostSwitch
					.setTextColor(context.getResources().getColor(R.color.black));
			winSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.white));
			flatSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.color_ff9933));
			lostSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.white));
			break;
		case 2:
			winSwitch
					.setTextColor(context.getResources().getColor(R.color.black));
			flatSwitch
					.setTextColor(context.getResources().getColor(R.color.black));
			lostSwitch.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			winSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.white));
			flatSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.white));
			lostSelect.setImageDrawable(context.getResources().getDrawable(
					R.color.color_ff9933));
			break;
		}
	}

	/**
	 * Starts on the win labels to match the initial selectType of 0. The adapter must be attached
	 * before resizeGrid, which reads it, and the dialog gets 30dp of padding on the left and
	 * right.
	 */
	public void show() {
		scoreAdapter = new ScoreAdapter(winOptions);
		gridView.setAdapter(scoreAdapter);
		resizeGrid(gridView);
		dialog = new XSHAlertDialog.Builder(context).setViewWithPadding(
				rootView, DensityUtils.dpToPx(30, context), 0,
				DensityUtils.dpToPx(30, context), 0).show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Fixes the grid container's height so the whole grid shows at once, assuming three columns.
	 * The row count is the cell count divided by three, rounded up; for example, 13 cells give 4
	 * rows. The first that many cells are measured, one per row, and their heights are summed.
	 * With no adapter attached, nothing changes.
	 */
	private void resizeGrid(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int rows = listAdapter.getCount();
			if (rows % 3 == 0)
				rows /= 3;
			else
				rows = rows / 3 + 1;
			for (int i = 0; i < rows; i++) {
				View listItem = listAdapter.getView(i, null, gridView);
				// measure(0, 0) passes UNSPECIFIED for both dimensions, so each cell reports its
				// natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			int verticalSpacing = context.getResources().getDimensionPixelSize(
					R.dimen.score_gridview_verticalspace);
			// Spacing falls only between rows, hence rows minus one gaps: 4 rows add 3 spacings.
			// The height goes on gridLayout, plus that layout's own padding, not on the grid
			// itself.
			int height = totalHeight + gridView.getPaddingTop()
					+ gridView.getPaddingBottom()
					+ (--rows) * verticalSpacing;
			ViewGroup.LayoutParams params = gridLayout.getLayoutParams();
			params.height = height + gridLayout.getPaddingTop()
					+ gridLayout.getPaddingBottom();
			gridLayout.setLayoutParams(params);
			gridLayout.requestLayout();
		}
	}

	private class ScoreViewHolder {

		LinearLayout layout;
		TextView leftText;
		TextView rightText;
		TextView centerText;
	}

	/**
	 * Feeds one tab at a time: items gives the labels and the cell count, while scores holds every
	 * tab's values, read at offset + position.
	 */
	private class ScoreAdapter extends BaseAdapter {

		private int offset;

		private String[] items;

		private final String[] scores;

		public ScoreAdapter(String[] items) {
			this.items = items;
			// Split once here and shared by all tabs; getView reads scores[offset + position], so
			// each tab needs at least its offset plus its score-cell count of entries.
			scores = scoreInfo.getPlayInfo().score.split(",");
			offset = getSelectOffset();
		}

		public void setItems(String[] items) {
			this.items = items;
			offset = getSelectOffset();
		}

		@Override
		public int getCount() {
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lottery_score_dialog_item, null);
				holder = new ScoreViewHolder();
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.lottery_score_dialog_item_layout);
				holder.leftText = (TextView) convertView
						.findViewById(R.id.lottery_score_dialog_item_left);
				holder.centerText = (TextView) convertView
						.findViewById(R.id.lottery_score_dialog_item_center);
				holder.rightText = (TextView) convertView
						.findViewById(R.id.lottery_score_dialog_item_right);
				convertView.setTag(holder);
			} else {
				holder = (ScoreViewHolder) convertView.getTag();
			}
			// The win and lost tabs end in two cells without a score. The second to last shows
			// only the center view with its text untouched, and the last shows an emptied center
			// view. The flat tab below has one such cell.
			if (selectType == 0 || selectType == 2) {
				if (position < items.length - 2) {
					holder.leftText.setVisibility(View.VISIBLE);
					holder.rightText.setVisibility(View.VISIBLE);
					holder.centerText.setVisibility(View.GONE);
					holder.leftText.setText(items[position]);
					String temp;
					// Shortens the value: if the part before the first dot exceeds three
					// characters, at most 4 characters stay, otherwise at most 5. So "1234.5"
					// becomes "1234" and "12.345" becomes "12.34". Without a dot, the whole string
					// counts as that part.
					if (scores[offset + position].split("\\.", -1)[0].length() > 3) {
						temp = scores[offset + position]
								.substring(
										0,
										scores[offset + position].length() > 4 ? 4
												: scores[offset + position]
														.length());
					} else {
						temp = scores[offset + position]
								.substring(
										0,
										scores[offset + position].length() > 5 ? 5
												: scores[offset + position]
														.length());
					}
					holder.rightText.setText(temp);
				} else if (position == items.length - 2) {
					holder.leftText.setVisibility(View.GONE);
					holder.rightText.setVisibility(View.GONE);
					holder.centerText.setVisibility(View.VISIBLE);
				} else {
					holder.leftText.setVisibility(View.GONE);
					holder.rightText.setVisibility(View.GONE);
					holder.centerText.setVisibility(View.VISIBLE);
					holder.centerText.setText(null);
				}
			} else {
				// Same truncation as above, but here only the last cell lacks a score.
				if (position < items.length - 1) {
					holder.leftText.setVisibility(View.VISIBLE);
					holder.rightText.setVisibility(View.VISIBLE);
					holder.centerText.setVisibility(View.GONE);
					holder.leftText.setText(items[position]);
					String temp;
					if (scores[offset + position].split("\\.", -1)[0].length() > 3) {
						temp = scores[offset + position]
								.substring(
										0,
										scores[offset + position].length() <= 4 ? scores[offset
												+ position].length() : 4);
					} else {
						temp = scores[offset + position]
								.substring(
										0,
										scores[offset + position].length() <= 5 ? scores[offset
												+ position].length() : 5);
					}
					holder.rightText.setText(temp);
				} else {
					holder.leftText.setVisibility(View.GONE);
					holder.rightText.setVisibility(View.GONE);
					holder.centerText.setVisibility(View.VISIBLE);
				}
			}

			// The highlight comes from scoreInfo for every cell, including those without a score.
			if (scoreInfo.isSelect(selectType, position)) {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.color_ff9933));
				holder.leftText.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.rightText.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.centerText.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
				holder.leftText.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.rightText.setTextColor(context.getResources().getColor(
						R.color.color_bottom_gary));
				holder.centerText.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			return convertView;
		}

	}

	/**
	 * Offset into the shared score array for the active tab: 0 for win, 13 for flat, 18 for lost.
	 * For example, flat position 2 reads scores[15] and lost position 0 reads scores[18].
	 */
	private int getSelectOffset() {
		int offset = 0;
		switch (selectType) {
		case 1:
			offset = 13;
			break;
		case 2:
			offset = 18;
			break;
		}
		return offset;
	}

}
