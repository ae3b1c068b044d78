/*
 * Builds an expandable list of games that carry sfc data, grouped by date and weekday, and lets
 * the user open a picker for each game's sfc choices or go to its detail screen. setGames rebuilds
 * two parallel lists, groupTitles and childGames, where the child list at index i holds the games
 * for title i. It leaves out any game whose league is in the stored filter list, and, when
 * singlePassMode is 1, any game whose sfc string fails CommonUtils.isLastFlagSet. Child rows show
 * the current picks by decoding a 12-bit mask from SfcPlayStore, and the Handler given to the
 * constructor is passed to each SfcDialog.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.module.SfcDialog;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.SfcPlayStore;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class MixturePassExpandableAdapter extends BaseExpandableListAdapter {
	private SelectionListener listener;

	/**
	 * Parallel to childGames: the title at index i names the group whose games sit at index i in
	 * childGames.
	 */
	private List<String> groupTitles = new ArrayList<String>();
	private List<List<MixturePassResponse.GameInfo>> childGames = new ArrayList<List<MixturePassResponse.GameInfo>>();

	private Context context;
	/**
	 * Passed to each SfcDialog opened from a child row.
	 */
	private Handler handler;
	private int pendingCount = 0;

	public MixturePassExpandableAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Empties both lists together so their indexes stay aligned.
	 */
	public void clearData() {
		childGames.clear();
		groupTitles.clear();
	}

	public void setGames(List<MixturePassResponse.GameInfo> games) {
		clearData();

		// Both branches take titles from every game with sfc data before filtering, so a date
		// whose games are all filtered out still gets a group with no children.
		int mode = XSHApplication.singlePassMode;
		List<String> lastShais = ShaiInfoStore.loadShaiData();
		if (mode == 1) {
			// Sorting first makes groupTitles follow the sorted date order, because each title is
			// added the first time it is met.
			OperationDataManager.getInstance().sortGroup2ByDate(games);

			for (MixturePassResponse.GameInfo game : games) {
				if (!TextUtils.isEmpty(game.sfc)) {
					String title = game.date + " " + game.week;
					if (!groupTitles.contains(title)) {
						groupTitles.add(title);
					}

				}
			}

			// Each title rescans the whole game list, so the work grows as titles times games; a
			// game lands in the group whose title equals its date, a space and its week.
			for (int i = 0; i < groupTitles.size(); i++) {
				List<MixturePassResponse.GameInfo> subList = new ArrayList<MixturePassResponse.GameInfo>();
				for (MixturePassResponse.GameInfo game : games) {
					if (!TextUtils.isEmpty(game.sfc)) {
						// Only in this mode are games whose sfc string fails
						// CommonUtils.isLastFlagSet left out.
						if (CommonUtils.isLastFlagSet(game.sfc)) {
							String title = game.date + " " + game.week;
							if (groupTitles.get(i).equals(title)) {
								// Games whose league short name is in the saved list are dropped
								// from the group.
								if (!ShaiInfoStore.containsShai(lastShais,
										game.league_short_name))
									// No screen
									subList.add(game);
							}
						}

					}
				}

				// Within a group, the games are ordered by sortGroup2ByNo.
				OperationDataManager.getInstance().sortGroup2ByNo(subList);

				childGames.add(subList);
			}
		} else {
			OperationDataManager.getInstance().sortGroup2ByDate(games);

			for (MixturePassResponse.GameInfo game : games) {
				if (!TextUtils.isEmpty(game.sfc)) {
					String title = game.date + " " + game.week;
					if (!groupTitles.contains(title)) {
						groupTitles.add(title);
					}

				}
			}

			for (int i = 0; i < groupTitles.size(); i++) {
				List<MixturePassResponse.GameInfo> subList = new ArrayList<MixturePassResponse.GameInfo>();
				for (MixturePassResponse.GameInfo game : games) {
					if (!TextUtils.isEmpty(game.sfc)) {
						String title = game.date + " " + game.week;
						if (groupTitles.get(i).equals(title)) {
							if (!ShaiInfoStore.containsShai(lastShais,
									game.league_short_name))
								// No screen
								subList.add(game);
						}

					}
				}

				OperationDataManager.getInstance().sortGroup2ByNo(subList);

				childGames.add(subList);
			}
		}

	}

	@Override
	public int getGroupCount() {
		return groupTitles != null ? groupTitles.size() : 0;
	}

	@Override
	public int getChildrenCount(int gPosition) {

		int count = 0;
		if (childGames != null) {
			Logger.log("LotteryScore---childData.get(groupPosition).size()  "+childGames.get(gPosition).size());
			count = childGames.get(gPosition).size();
		}
		return count;
	}

	@Override
	public Object getGroup(int gPosition) {
		// With no groups, returns the Integer 0 instead of a title.
		return groupTitles.size() != 0 ? groupTitles.get(gPosition) : 0;
	}

	@Override
	public Object getChild(int gPosition, int cPosition) {
		// Returns an empty GameInfo instead of throwing when there are no groups or the group has
		// no games, which lets getGroupView ask for child 0 of an empty group.
		return childGames.size() != 0
				&& childGames.get(gPosition).size() != 0 ? childGames.get(
				gPosition).get(cPosition) : new MixturePassResponse.GameInfo();
	}

	@Override
	public long getGroupId(int gPosition) {
		return gPosition;
	}

	@Override
	public long getChildId(int gPosition, int cPosition) {
		return cPosition;
	}

	/**
	 * Ids are plain positions, so they change whenever setGames rebuilds the lists.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int gPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Logger.log("getGroupView  ---  childData.get(groupPosition).size()  "+childGames.get(gPosition).size() );
		if (groupTitles.size() == 0)
			return null;
		MixturePassResponse.GameInfo info = (MixturePassResponse.GameInfo) getChild(
				gPosition, 0);

		ExpandableViewHolder holder;

		if (convertView == null) {
			holder = new ExpandableViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_layout, null);
			holder.groupText = (TextView) convertView
					.findViewById(R.id.group_text);
			holder.groupIcon = (ImageView) convertView
					.findViewById(R.id.group_img);

			convertView.setTag(holder);
		} else {
			holder = (ExpandableViewHolder) convertView.getTag();
		}

		// The header shows the title and the group's child count through the main_game_group_info2
		// format string; an empty group shows a count of 0.
		holder.groupText.setText(context.getString(
				R.string.main_game_group_info2, groupTitles.get(gPosition),
				getChildrenCount(gPosition)));

		// Starts from the expanded image and swaps it when the group is collapsed, so a recycled
		// header never keeps the other state's image.
		holder.groupIcon.setImageResource(R.drawable.expanded);
		if (!isExpanded) {
			holder.groupIcon.setImageResource(R.drawable.unexpand);
		}
		return convertView;
	}

	@Override
	public View getChildView(int gPosition, int cPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final MixturePassResponse.GameInfo info = childGames.get(gPosition)
				.get(cPosition);
		// A new holder is made on each call; for a recycled row, copyFrom takes the stored
		// references and the findViewById lookups are skipped.
		ExpandableViewHolder holder = new ExpandableViewHolder();
		if (convertView == null) {
			Logger.log("current convertView is null");
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_sfc_child_item_all, null, false);
			holder.numberText = (TextView) convertView
					.findViewById(R.id.lottery_game_tv1);
			holder.passNameText = (TextView) convertView
					.findViewById(R.id.lottery_pass_name);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.lottery_pass_time);
			holder.homeText = (TextView) convertView
					.findViewById(R.id.lottery_home_team_name);
			holder.awayText = (TextView) convertView
					.findViewById(R.id.lottery_guest_team_name);
			holder.scoreText = (TextView) convertView
					.findViewById(R.id.lottery_score_team_textview);
			holder.analyzeLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_game_analyze);
			convertView.setTag(holder);
		} else {
			Logger.log("current convertView is't null");
			holder.copyFrom((ExpandableViewHolder) convertView.getTag());
		}

		// A game number of 0 leaves the number cell blank instead of showing 0.
		if (info.no != 0) {
			holder.numberText.setText(info.no + "");
		} else {
			holder.numberText.setText("");
		}
		holder.passNameText.setText(info.league_short_name);
		holder.timeText.setText(context.getString(R.string.main_game_info,
				TimeFormatter.formatTime(info.close_sale_time)));

		// The last three characters, the bracketed marker, are styled by setStyledText with the
		// value 12; for a home name ABCD the text is ABCD[主], length 7, and the styled range runs
		// from 4 to 7.
		String home = info.home_name + "[主]";
		CommonUtils.setStyledText(holder.homeText,
				context.getResources().getColor(R.color.black), home,
				home.length() - 3, home.length(), 12, context);

		String away = info.away_name + "[客]";
		CommonUtils.setStyledText(holder.awayText,
				context.getResources().getColor(R.color.black), away,
				away.length() - 3, away.length(), 12, context);

		// With no picks, the button shows the bet-now label in orange on a white background;
		// otherwise it shows the picked names in white on an orange background.
		String text = formatSfc(info.event_id);
		if (TextUtils.isEmpty(text)) {
			holder.scoreText.setText("立即投注");
			holder.scoreText.setTextColor(resolveColor(R.color.color_ff9933));
			holder.scoreText
					.setBackgroundResource(R.drawable.lottery_score_button_ffffff);
		} else {
			holder.scoreText.setText(text);
			holder.scoreText.setTextColor(resolveColor(R.color.white));
			holder.scoreText
					.setBackgroundResource(R.drawable.lottery_score_button_ff9933);
		}

		holder.scoreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When canSelectBdEvent returns true for this event with 0, the over dialog is
				// shown instead of the SfcDialog.
				if (MainTicketFragment.canSelectBdEvent(info.event_id, 0)) {
					MainTicketFragment.showOverDialog(context, 0);
				} else {
					new SfcDialog(context, info, handler).show();
				}
			}
		});

		// The league name, the close time and the analysis area all open the same detail screen
		// with this event's id.
		holder.passNameText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,
						MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", info.event_id);
				context.startActivity(intent);
			}
		});
		holder.timeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,
						MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", info.event_id);
				context.startActivity(intent);
			}
		});
		holder.analyzeLayout.setOnClickListener(new View.OnClickListener() {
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

	private int resolveColor(int color) {
		return context.getResources().getColor(color);
	}

	/**
	 * Holds both header and child views; copyFrom copies only the child-row fields, so it suits
	 * child rows only.
	 */
	class ExpandableViewHolder {
		TextView numberText, passNameText, timeText, homeText,
				awayText, scoreText;
		LinearLayout analyzeLayout;
		TextView groupText;
		ImageView groupIcon;

		public void copyFrom(ExpandableViewHolder source) {
			this.numberText = source.numberText;
			this.passNameText = source.passNameText;
			this.timeText = source.timeText;
			this.homeText = source.homeText;
			this.awayText = source.awayText;
			this.scoreText = source.scoreText;
			this.analyzeLayout = source.analyzeLayout;

		}
	}

	private String formatSfc(String eventId) {
		return buildSfcText(eventId);
	}

	/**
	 * Builds a space-separated list of names for the set bits in the event's mask from
	 * SfcPlayStore, using bit i as the index into the basketball_sfc_value array; returns null
	 * when no bit is set.
	 */
	private String buildSfcText(String eventId) {
		StringBuilder builder = new StringBuilder();
		int value = SfcPlayStore.getResultValue3(eventId);
		if (value != 0) {
			String[] sfcName = context.getResources().getStringArray(
					R.array.basketball_sfc_value);
			// Only bits 0-11 are checked, so the array needs at least 12 entries; for example, a
			// value of 5 (bits 0 and 2) gives entries 0 and 2 joined by one space.
			for (int i = 0; i < 12; i++) {
				if ((value & 0x1 << i) != 0) {
					builder.append(sfcName[i] + " ");
				}
			}
		}

		// Drops the trailing space added after the last name; an empty builder yields null, which
		// getChildView treats as no picks.
		return TextUtils.isEmpty(builder.toString()) ? null : builder.substring(
				0, builder.toString().length() - 1).toString();
	}
}
