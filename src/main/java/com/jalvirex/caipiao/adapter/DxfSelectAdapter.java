/*
 * Shows one list row per selected game, taken from the pass-info map keyed by event id, with team
 * names, a "big" cell and a "small" cell with their values, a score text and a dan toggle image.
 * Selection state is kept outside the adapter: option choices go through PlayStatusHelper and the
 * dan state through each LotteryDXFPassInfo. Each click writes that shared state, restyles the
 * row's views directly without a full refresh, and then tells the optional SelectionListener. The
 * right image opens a detail screen for the row's event.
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
import com.jalvirex.caipiao.operation.DxfPassCollector;
import com.jalvirex.caipiao.operation.PlayStatusHelper;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryDXFPassInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DxfSelectAdapter extends BaseAdapter {
	/**
	 * Row order is the order collectSelectedDxfPlays returns, and getView's position indexes
	 * straight into this list.
	 */
	private List<MixturePassResponse.GameInfo> games = new ArrayList<MixturePassResponse.GameInfo>();
	private Map<String, Integer> resultValues = new HashMap<String, Integer>();
	private int selectedCount = 0;
	private int rowCount = 0;
	private int headerCount = 0;
	private int offset = 0;
	private int columnCount = 5;
	private int position = 0;

	private SelectionListener selectionListener;

	private Context context;
	/**
	 * Keyed by event id; getView and the dan click both look up game.event_id here, so every
	 * collected game must have an entry or the lookup returns null and the call on it throws.
	 */
	Map<String, LotteryDXFPassInfo> passInfos;
	private boolean interactive;

	/**
	 * The game list is filled only here, so rows added to the map later do not appear until a new
	 * adapter is built.
	 */
	public DxfSelectAdapter(Context context,
			Map<String, LotteryDXFPassInfo> passInfos, boolean interactive) {
		resultValues.clear();
		this.context = context;
		this.passInfos = passInfos;
		this.interactive = interactive;
		games.addAll(DxfPassCollector.collectSelectedDxfPlays(passInfos));
		for (String key : passInfos.keySet()) {
			resultValues.put(key, passInfos.get(key).getResultValue());
		}
	}

	public void setSelectionListener(SelectionListener listener) {
		this.selectionListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (games.size() == 0)
			return null;
		// A fresh holder is made on every bind because the click listeners below capture it; on a
		// recycled row it is filled from the tagged holder, so it points at the same views.
		final ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_dxf_select_list_item, null);
			holder.rqWinFlatLostLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_select_rq_win_flat_lost_layout);
			holder.winFlatLostLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_select_win_flat_lost_layout);
			holder.leftImage = (ImageView) convertView
					.findViewById(R.id.lottery_select_list_item_image_left);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.lottery_select_list_item_image_right);
			holder.lotteryScore = (TextView) convertView
					.findViewById(R.id.lottery_score);
			holder.big = (TextView) convertView.findViewById(R.id.big);
			holder.small = (TextView) convertView.findViewById(R.id.small);
			holder.bigTv = (TextView) convertView.findViewById(R.id.big_tv);
			holder.smallTv = (TextView) convertView.findViewById(R.id.small_tv);
			holder.bigLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_big);
			holder.smallLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_small);
			holder.homeTeamName = (TextView) convertView
					.findViewById(R.id.lottery_home_team_name);
			holder.guestTeamName = (TextView) convertView
					.findViewById(R.id.lottery_guest_team_name);
			convertView.setTag(holder);
		} else {
			holder.copyFrom((ViewHolder) convertView.getTag());
		}
		final MixturePassResponse.GameInfo game = games.get(position);
		// 胆
		DanStatus.LotteryDanStatus selectDanStatus = passInfos.get(
				game.event_id).getSelectDanStatus();
		// Only UNCHECKED and CHECKED leave the dan image enabled; any other status shows the
		// invalid drawable and disables it.
		switch (selectDanStatus) {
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

		holder.homeTeamName.setText(game.home_name);
		holder.guestTeamName.setText(game.away_name);
		// A limit of -1 keeps trailing empty fields, so "x,y," still gives three items with an
		// empty score; the string needs at least two commas or the index reads below throw.
		String[] values = game.dxf.split(",", -1);
		if (holder.big != null) {
			holder.big.setText(values[0]);
		}
		if (holder.small != null) {
			holder.small.setText(values[1]);
		}
		if (holder.lotteryScore != null) {
			holder.lotteryScore.setText(values[2]);
		}

		// Index 0 is the big option and 1 the small one; both cells are restyled on every bind
		// because a recycled row still carries the previous game's colors.
		if (PlayStatusHelper.getPlayStatus(game.event_id, 0)) {
			holder.bigLayout.setBackgroundResource(R.drawable.main_org_left_shap);
			holder.big.setTextColor(getColor(R.color.white));
			holder.bigTv.setTextColor(getColor(R.color.white));
		} else {
			holder.bigLayout
					.setBackgroundResource(R.drawable.main_white_left_shap);
			holder.big.setTextColor(getColor(R.color.color_bottom_gary));
			holder.bigTv.setTextColor(getColor(R.color.black));
		}

		if (PlayStatusHelper.getPlayStatus(game.event_id, 1)) {
			holder.smallLayout
					.setBackgroundResource(R.drawable.main_org_right_shap);

			holder.small.setTextColor(getColor(R.color.white));
			holder.smallTv.setTextColor(getColor(R.color.white));
		} else {
			holder.smallLayout
					.setBackgroundResource(R.drawable.main_white_right_shap);
			holder.small.setTextColor(getColor(R.color.color_bottom_gary));
			holder.smallTv.setTextColor(getColor(R.color.black));
		}

		// 选择大
		holder.bigLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When canSelectBdEvent returns true, the over dialog is shown and neither the
				// stored state nor the cell style changes.
				if (MainTicketFragment.canSelectBdEvent(game.event_id, 0)) {
					MainTicketFragment.showOverDialog(
							DxfSelectAdapter.this.context, 0);
				} else {
					// The state is read back after being set, so the style follows whatever
					// PlayStatusHelper stored rather than assuming a simple flip.
					PlayStatusHelper.setPlayStatus(game, 0);
					boolean b = PlayStatusHelper
							.getPlayStatus(game.event_id, 0);
					Logger.log(" 状态 :" + (b ? "选中" : "非选中"));
					if (b) {
						holder.bigLayout
								.setBackgroundResource(R.drawable.main_org_left_shap);
						holder.big.setTextColor(getColor(R.color.white));
						holder.bigTv.setTextColor(getColor(R.color.white));
					} else {
						holder.bigLayout
								.setBackgroundResource(R.drawable.main_white_left_shap);
						holder.big.setTextColor(getColor(R.color.color_bottom_gary));
						holder.bigTv.setTextColor(getColor(R.color.black));
					}

					// Called only after the stored state and the style are updated, so the
					// listener sees the new selection.
					notifySelectionChanged();
				}
			}
		});
		// 选择小
		holder.smallLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MainTicketFragment.canSelectBdEvent(game.event_id, 0)) {
					MainTicketFragment.showOverDialog(
							DxfSelectAdapter.this.context, 0);
				} else {
					// Same flow as the big cell, but it writes and reads option index 1 and styles
					// the right-hand shapes.
					PlayStatusHelper.setPlayStatus(game, 1);
					boolean b = PlayStatusHelper
							.getPlayStatus(game.event_id, 1);
					Logger.log(" 状态 :" + (b ? "选中" : "非选中"));
					if (b) {
						holder.smallLayout
								.setBackgroundResource(R.drawable.main_org_right_shap);
						holder.small.setTextColor(getColor(R.color.white));
						holder.smallTv.setTextColor(getColor(R.color.white));
					} else {
						holder.smallLayout
								.setBackgroundResource(R.drawable.main_white_right_shap);
						holder.small.setTextColor(getColor(R.color.color_bottom_gary));
						holder.smallTv.setTextColor(getColor(R.color.black));
					}

					notifySelectionChanged();
				}
			}
		});
		holder.leftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dan status is read again at click time rather than taken from the bind,
				// since an earlier click may already have changed it.
				DanStatus.LotteryDanStatus selectDanStatus = passInfos.get(
						game.event_id).getSelectDanStatus();
				switch (selectDanStatus) {
				case UNCHECKED:
					PlayStatusHelper.setPlayDanStatus(game,
							DanStatus.LotteryDanStatus.CHECKED);
					holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
					break;
				case CHECKED:
					PlayStatusHelper.setPlayDanStatus(game,
							DanStatus.LotteryDanStatus.UNCHECKED);
					holder.leftImage.setBackgroundResource(R.drawable.dan_def);
					break;

				// Other statuses change nothing here, but the listener below is still notified.
				default:
					break;
				}
				notifySelectionChanged();
			}

		});

		// Passes the event id under the "event_id" extra so the detail screen knows which match to
		// load.
		holder.rightImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DxfSelectAdapter.this.context,
						MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", game.event_id);
				DxfSelectAdapter.this.context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * The listener is optional; with none set, selection changes are stored but nobody is called
	 * back.
	 */
	final void notifySelectionChanged() {
		if (selectionListener != null) {
			selectionListener.onSelectionChanged();
		}
	}

	private int getColor(int id) {
		return context.getResources().getColor(id);
	}

	/**
	 * Caches the row's view lookups and is stored as the inflated row's tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		LinearLayout rqWinFlatLostLayout;
		LinearLayout winFlatLostLayout;
		ImageView leftImage;
		ImageView rightImage;
		TextView lotteryScore;
		TextView big;
		TextView small;
		TextView bigTv;
		TextView smallTv;
		LinearLayout bigLayout;
		LinearLayout smallLayout;
		TextView homeTeamName;
		TextView guestTeamName;

		/**
		 * Copies only the view references, so both holders then share the same views.
		 */
		public void copyFrom(ViewHolder holder) {
			rqWinFlatLostLayout = holder.rqWinFlatLostLayout;
			winFlatLostLayout = holder.winFlatLostLayout;
			leftImage = holder.leftImage;
			rightImage = holder.rightImage;
			bigLayout = holder.bigLayout;
			smallLayout = holder.smallLayout;
			lotteryScore = holder.lotteryScore;
			big = holder.big;
			small = holder.small;
			bigTv = holder.bigTv;
			smallTv = holder.smallTv;
			homeTeamName = holder.homeTeamName;
			guestTeamName = holder.guestTeamName;
		}
	}
}
