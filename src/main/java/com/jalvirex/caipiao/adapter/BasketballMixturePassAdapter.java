/*
 * Feeds an ExpandableListView with basketball games. setData groups GameInfo entries by their
 * "date week" string into groupTitles, with a matching per-group list in childData, and leaves out
 * games that have neither rfsf nor sf odds or whose league ShaiInfoStore.containsShai matches.
 * getChildType picks one of three row layouts from which comma-separated odds strings a game has;
 * when XSHApplication.singlePassMode is 1, it also checks which ones carry the
 * CommonUtils.isLastFlagSet flag. Tapping an odds cell toggles a selection kept in
 * MixturePassStatusE under the game's event_id and a play index from 0 to 3, repaints that cell,
 * and tells the SelectionListener. setData must run before the list is shown, because every
 * position lookup indexes both lists directly.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.MixturePassStatusE;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BasketballMixturePassAdapter extends BaseExpandableListAdapter {
	/**
	 * Holds the views of one group header or one child row so findViewById runs only when a view
	 * is first inflated; group views use groupText and groupImage, child rows use the rest.
	 */
	class ViewHolder {
		TextView groupText;
		ImageView groupImage;
		TextView single;
		TextView gameNo;
		TextView leagueName;
		TextView timeText;
		TextView homeTeamName;
		TextView homeOddsImage;
		TextView homeOdds;
		TextView homeNoBallOdds;
		TextView guestTeamName;
		TextView guestOddsImage;
		TextView guestOdds;
		TextView guestNoBallOdds;

		RelativeLayout homeOddsLayout;
		RelativeLayout guestOddsLayout;
		LinearLayout analyzeLayout;
		LinearLayout leftLayout;
		TextView spf;
		TextView rqspf;

		/**
		 * Copies only the child-row view references, not groupText or groupImage, so getChildView
		 * can fill its own fresh holder from the one tagged on a recycled row.
		 */
		public void copyFrom(ViewHolder holder) {
			this.single = holder.single;
			this.gameNo = holder.gameNo;
			this.leagueName = holder.leagueName;
			this.timeText = holder.timeText;
			this.homeTeamName = holder.homeTeamName;
			this.homeOddsImage = holder.homeOddsImage;
			this.homeOdds = holder.homeOdds;
			this.homeNoBallOdds = holder.homeNoBallOdds;
			this.guestTeamName = holder.guestTeamName;
			this.guestOddsImage = holder.guestOddsImage;
			this.guestOdds = holder.guestOdds;
			this.guestNoBallOdds = holder.guestNoBallOdds;
			this.homeOddsLayout = holder.homeOddsLayout;
			this.guestOddsLayout = holder.guestOddsLayout;
			this.analyzeLayout = holder.analyzeLayout;
			this.leftLayout = holder.leftLayout;
			this.spf = holder.spf;
			this.rqspf = holder.rqspf;
		}

	}

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Group headers in display order; index i here always pairs with index i of childData, since
	 * setData adds one child list per title in the same loop order.
	 */
	private List<String> groupTitles = new ArrayList<String>();;
	/**
	 * One list of games per entry in groupTitles; a list may be empty when every game of that date
	 * is filtered out.
	 */
	private List<List<GameInfo>> childData = new ArrayList<List<GameInfo>>();
	private int[] handicapIcons;

	/**
	 * Optional; when it is null, selection changes are applied but nobody is told.
	 */
	private SelectionListener callback;
	
	/**
	 * Records the type of the most recently bound child row; it is written at the end of
	 * getChildView.
	 */
	private int lastChildType;
	
	/**
	 * Must match getChildTypeCount and cover every value getChildType returns, because the list
	 * keeps one recycle pool per type in the range 0 to 2.
	 */
	private final int typeCount = 3;
	private final int typeBoth = 0;
	private final int typeHandicapOnly = 1;
	private final int typeTotalOnly = 2;
	/**
	 * Shared across calls: getChildView stores the type of the row being bound here, and the
	 * switch and the later odds blocks all read it.
	 */
	private int childType = typeBoth;
	
	/**
	 * Number of distinct date groups found by the last setData call; getPassCount exposes it.
	 */
	private int passCount = 0;

	/**
	 * Creates the inflater once for group views and stores four drawable ids in handicapIcons;
	 * child rows are inflated through a fresh LayoutInflater.from call instead.
	 */
	public BasketballMixturePassAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		handicapIcons = new int[] { R.drawable.rq_right_1,
				R.drawable.rq_right_2, R.drawable.rq_right_3,
				R.drawable.rq_right_4 };
	}

	public void setCallback(SelectionListener listener) {
		this.callback = listener;
	}

	/**
	 * Empties both lists together so their indexes stay aligned; it does not notify the list, so a
	 * redraw must be requested separately.
	 */
	public void clear() {
		childData.clear();
		groupTitles.clear();
	}

	/**
	 * Rebuilds every group from scratch. It sorts lotteryList in place by date, collects the
	 * distinct "date week" titles of games that have rfsf or sf odds, then makes one pass over all
	 * games per title and sorts each resulting group by number. With n games and g titles the
	 * matching costs n times g checks.
	 */
	public void setData(List<GameInfo> lotteryList) {
		
		clear();
		passCount=0;
		// The branch below is fixed for the whole rebuild; if singlePassMode changes later,
		// setData must run again or the groups and getChildType will disagree.
		int ticketType = XSHApplication.singlePassMode;
		
		// Loaded once per rebuild and consulted for every game, so a change to the stored list
		// shows up only on the next setData.
		List<String> shaiList = ShaiInfoStore.loadShaiData();
		
		if (ticketType == 1) {
			// Titles are added in first-seen order, so sorting by date first is what puts the
			// groups in date order.
			OperationDataManager.getInstance().sortGroup2ByDate(lotteryList);
			
			for (GameInfo entry : lotteryList) {
				String date;
				// A title is counted even when none of its games survive the filters further down,
				// so passCount and the group count can include empty groups.
				if (!TextUtils.isEmpty(entry.rfsf)||!TextUtils.isEmpty(entry.sf)) {
					date = entry.date + " " + entry.week;
					if (!groupTitles.contains(date)) {
						passCount++;
						groupTitles.add(date);
					}
				}
				
			}

			for (int i = 0; i < groupTitles.size(); i++) {
				List<GameInfo> list = new ArrayList<GameInfo>();
				for (GameInfo entry : lotteryList) {
					if (!TextUtils.isEmpty(entry.rfsf)||!TextUtils.isEmpty(entry.sf)) {
						String entryDate = entry.date + " " + entry.week;
						// Unlike the other branch, a game is kept here only when
						// CommonUtils.isLastFlagSet reports true for its sf or its rfsf string, on
						// top of the date and league checks.
						if ((CommonUtils.isLastFlagSet(entry.sf)||CommonUtils.isLastFlagSet(entry.rfsf))&&groupTitles.get(i).equals(entryDate) && !ShaiInfoStore.containsShai(shaiList,entry.league_short_name)) {
							list.add(entry);
						}
					}
				}
				// Sorts each group by game number on its own, so games inside a date appear by
				// number whatever order the date sort left them in.
				OperationDataManager.getInstance().sortGroup2ByNo( list );
				childData.add(list);
			}
		} else {
			// The same grouping as above, but without the isLastFlagSet check, so every dated game
			// with odds whose league is not matched is kept.
			OperationDataManager.getInstance().sortGroup2ByDate(lotteryList);
			
			for (GameInfo entry : lotteryList) {
				String date;
				if (!TextUtils.isEmpty(entry.rfsf)||!TextUtils.isEmpty(entry.sf)) {
					date = entry.date + " " + entry.week;
					if (!groupTitles.contains(date)) {
						passCount++;
						groupTitles.add(date);
					}
				}
				
			}

			for (int i = 0; i < groupTitles.size(); i++) {
				List<GameInfo> list = new ArrayList<GameInfo>();
				for (GameInfo entry : lotteryList) {
					if (!TextUtils.isEmpty(entry.rfsf)||!TextUtils.isEmpty(entry.sf)) {
						String entryDate = entry.date + " " + entry.week;
						if (groupTitles.get(i).equals(entryDate) && !ShaiInfoStore.containsShai(shaiList,entry.league_short_name)) {
							list.add(entry);
						}
					}
				}
				OperationDataManager.getInstance().sortGroup2ByNo( list );
				childData.add(list);
			}
		}
		
	}
	
	public int getPassCount(){
		return passCount;
	}

	@Override
	public int getGroupCount() {
		// The list is created at declaration and never set to null in this class, so the size is
		// always returned.
		return groupTitles != null ? groupTitles.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Logs on every call; getGroupView also calls this for each header it draws.
		if (childData != null) {
			Logger.log("childData.get(groupPosition).size()  "
					+ childData.get(groupPosition).size());
			return childData.get(groupPosition).size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the Integer 0 instead of a title when there are no groups, so callers that cast
		// to String must check first.
		return groupTitles.size() != 0 ? groupTitles.get(groupPosition) : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns an empty GameInfo when there are no groups or the group is empty, instead of
		// throwing; out-of-range positions in a non-empty group still throw.
		return childData.size() != 0
				&& childData.get(groupPosition).size() != 0 ? childData.get(
				groupPosition).get(childPosition) : new GameInfo();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is unique only within a group; hasStableIds returning false tells the list not to
		// rely on it across data changes.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Returning null only happens when no data is loaded; the list would not normally ask for
		// a header then, since getGroupCount is 0.
		if (groupTitles.size() == 0) {
			return null;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.group_layout, null);
			holder.groupText = (TextView) convertView
					.findViewById(R.id.group_text);
			holder.groupImage = (ImageView) convertView
					.findViewById(R.id.group_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The header text is the date title plus the group's current child count, filled into the
		// main_game_group_info2 format string.
		holder.groupText.setText(context.getString(R.string.main_game_group_info2,
				groupTitles.get(groupPosition),getChildrenCount(groupPosition)));
		// The expanded icon is set first and then replaced when the group is collapsed, so a
		// recycled header never keeps the wrong arrow.
		holder.groupImage.setImageResource(R.drawable.expanded);
		if (!isExpanded) {
			holder.groupImage.setImageResource(R.drawable.unexpand);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Fetched as final so the click listeners created below capture this exact game, even
		// after the row view is recycled for another game.
		final GameInfo info = childData.get(groupPosition).get(childPosition);
		// A new holder is made for every bind and filled with references to the row's views; the
		// listeners close over this holder, so each bind replaces the old listeners with ones tied
		// to the current game.
		final ViewHolder holderConverView = new ViewHolder();
		
		// Recomputed for every bind rather than stored per view, because a recycled row may show a
		// game with a different set of odds.
		childType =getChildType(groupPosition,childPosition) ;
		Logger.log("LotteryListAdapter current inflater type : " + childType);

		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_basketball_mixturepass_child_item, null,
					false);
			holderConverView.single = (TextView) convertView
					.findViewById(R.id.single);
			holderConverView.gameNo = (TextView) convertView
					.findViewById(R.id.lottery_game_tv1);
			holderConverView.leagueName = (TextView) convertView
					.findViewById(R.id.lottery_pass_name);
			holderConverView.timeText = (TextView) convertView
					.findViewById(R.id.lottery_pass_time);
			holderConverView.homeTeamName = (TextView) convertView
					.findViewById(R.id.lottery_home_team_name);
			holderConverView.homeOddsLayout = (RelativeLayout) convertView
					.findViewById(R.id.lottery_home_team_ball_odds_layout);
			holderConverView.homeOddsImage = (TextView) convertView
					.findViewById(R.id.lottery_home_team_ball_odds_image);
			holderConverView.homeOdds = (TextView) convertView
					.findViewById(R.id.lottery_home_team_ball_odds);
			holderConverView.homeNoBallOdds = (TextView) convertView
					.findViewById(R.id.lottery_home_team_no_ball_odds);
			holderConverView.guestTeamName = (TextView) convertView
					.findViewById(R.id.lottery_guest_team_name);
			holderConverView.guestOddsLayout = (RelativeLayout) convertView
					.findViewById(R.id.lottery_guest_team_ball_odds_layout);
			holderConverView.guestOddsImage = (TextView) convertView
					.findViewById(R.id.lottery_guest_team_ball_odds_image);
			holderConverView.guestOdds = (TextView) convertView
					.findViewById(R.id.lottery_guest_team_ball_odds);
			holderConverView.guestNoBallOdds = (TextView) convertView
					.findViewById(R.id.lottery_guest_team_no_ball_odds);
			holderConverView.analyzeLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_game_analyze);
			holderConverView.leftLayout = (LinearLayout) convertView
					.findViewById(R.id.left_layout);
			holderConverView.spf = (TextView) convertView
					.findViewById(R.id.spf);
			holderConverView.rqspf = (TextView) convertView
					.findViewById(R.id.rqspf);

			convertView.setTag(holderConverView);

			Logger.log("current convertView is null");
		} else {
			Logger.log("current convertView is't null");
			// Reuses the views found when the row was inflated, instead of searching for them
			// again.
			holderConverView.copyFrom((ViewHolder) convertView.getTag());
		}
		
		// Cases 0, 1 and 2 match typeBoth, typeHandicapOnly and typeTotalOnly. Each case resets
		// visibility on spf, rqspf and the odds cells, so a recycled row never shows cells from
		// another layout.
		switch (childType) {
		case 0:
			holderConverView.spf
					.setVisibility(View.VISIBLE);
			holderConverView.spf
					.setBackgroundResource(R.drawable.rangqiu_top_coner);

			holderConverView.homeNoBallOdds
					.setVisibility(View.VISIBLE);
			holderConverView.guestNoBallOdds
					.setVisibility(View.VISIBLE);

			holderConverView.guestOddsLayout
					.setVisibility(View.VISIBLE);

			holderConverView.homeOddsLayout
					.setVisibility(View.VISIBLE);
			
			holderConverView.rqspf
					.setVisibility(View.VISIBLE);
			holderConverView.rqspf
					.setBackgroundResource(R.drawable.rangqiu_bottom_coner);

			// Layout 0 shows two rows of odds, so the left column gets a fixed 60dp height; the
			// other cases reset it to wrap_content, since a recycled view may still carry the 60dp
			// value.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holderConverView.leftLayout
					.getLayoutParams();
			lp.height = DensityUtils.dpToPx(60, context);
			holderConverView.leftLayout
					.setLayoutParams(lp);
			break;
		case 1:

			holderConverView.spf
					.setVisibility(View.GONE);

			holderConverView.homeNoBallOdds
					.setVisibility(View.GONE);

			holderConverView.guestNoBallOdds
					.setVisibility(View.GONE);

			holderConverView.guestOddsLayout
					.setVisibility(View.VISIBLE);

			holderConverView.homeOddsLayout
					.setVisibility(View.VISIBLE);

			holderConverView.homeOddsLayout
					.setBackgroundResource(R.drawable.main_white_right_shap);
			holderConverView.guestOddsLayout
					.setBackgroundResource(R.drawable.main_white_left_shap);

			holderConverView.rqspf
					.setVisibility(View.VISIBLE);
			holderConverView.rqspf
					.setBackgroundResource(R.drawable.rangqiu_coner);

			LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) holderConverView.leftLayout
					.getLayoutParams();
			lp2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			holderConverView.leftLayout
					.setLayoutParams(lp2);

			break;
		case 2:
			holderConverView.spf
					.setVisibility(View.VISIBLE);
			holderConverView.spf
					.setBackgroundResource(R.drawable.rangqiu_no_coner);

			holderConverView.homeNoBallOdds
					.setVisibility(View.VISIBLE);
			holderConverView.guestNoBallOdds
					.setVisibility(View.VISIBLE);

			holderConverView.homeNoBallOdds
					.setBackgroundResource(R.drawable.main_white_right_shap);
			holderConverView.guestNoBallOdds
					.setBackgroundResource(R.drawable.main_white_left_shap);

			holderConverView.guestOddsLayout
					.setVisibility(View.GONE);

			holderConverView.homeOddsLayout
					.setVisibility(View.GONE);

			holderConverView.rqspf
					.setVisibility(View.GONE);

			LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) holderConverView.leftLayout
					.getLayoutParams();
			lp3.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			holderConverView.leftLayout
					.setLayoutParams(lp3);

			break;

		}
		
		// The single marker appears when either odds string has the isLastFlagSet flag, whatever
		// layout the row uses.
		if (CommonUtils.isLastFlagSet(info.sf) ||CommonUtils.isLastFlagSet(info.rfsf) ) {

			holderConverView.single.setVisibility(View.VISIBLE);

		} else {
			holderConverView.single.setVisibility(View.GONE);
		}
		// A number of 0 leaves gameNo empty.
		if (info.no != 0){
			holderConverView.gameNo.setText(String.valueOf(info.no));
		} else {
			holderConverView.gameNo.setText("");
		}
		holderConverView.leagueName.setText(info.league_short_name);
		// The time comes from close_sale_time, formatted by TimeFormatter and placed in the
		// main_game_info string.
		holderConverView.timeText.setText(context.getString(R.string.main_game_info,
				TimeFormatter.formatTime(info.close_sale_time)));

		// The tag appended here is 3 characters long, so the styled range from length minus 3 to
		// length covers just the tag. For example, "ABC[主]" has length 6, giving the range 3 to 6.
		String homeName = new StringBuilder(String.valueOf(info.home_name))
				.append("[主]").toString();
		CommonUtils.setStyledText(holderConverView.homeTeamName,
				context.getResources().getColor(R.color.black), homeName,
				homeName.length() - 3, homeName.length(), 12, context);
		String guestName = new StringBuilder(String.valueOf(info.away_name))
				.append("[客]").toString();
		CommonUtils.setStyledText(holderConverView.guestTeamName,
				context.getResources().getColor(R.color.black), guestName,
				guestName.length() - 3, guestName.length(), 12, context);

		// Layouts 0 and 1 both show the rfsf cells and run the same binding. rfsf is expected to
		// hold at least three comma-separated fields: home odds, guest odds, and a number passed
		// to updateOdds.
		if (childType == 0 ) {

			// The -1 limit keeps trailing empty fields, so a string such as "1.8,1.9," still
			// yields three entries instead of two.
			String[] score = info.rfsf.split(",", -1);
			// Throws NumberFormatException when the third field is empty or not a number, and an
			// index error when there are fewer than three fields.
			updateOdds(holderConverView, Double.parseDouble(score[2]));

			holderConverView.guestOddsImage
					.setBackgroundResource(R.drawable.rangfen_coner);

			holderConverView.homeOdds.setText(score[0]);
			holderConverView.guestOdds.setText(score[1]);

			// Play indexes 0 and 1 are the home and guest rfsf cells; 2 and 3, used further down,
			// are the sf cells. The colors here restore the stored selection each time the row is
			// bound.
			boolean homeFlag = MixturePassStatusE.getPlayStatus(info.event_id, 0);
			boolean guestFlag = MixturePassStatusE.getPlayStatus(info.event_id, 1);

			// 主队背景
			if (homeFlag) {
				holderConverView.homeOddsLayout
						.setBackgroundResource(R.drawable.main_org_right_shap);
				holderConverView.homeOdds.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.homeOddsLayout
						.setBackgroundResource(R.drawable.main_white_right_shap);
				holderConverView.homeOdds.setTextColor(getColor6(R.color.black));
			}

			// 客队背景
			if (guestFlag) {
				holderConverView.guestOddsLayout
						.setBackgroundResource(R.drawable.main_org_left_shap);
				holderConverView.guestOdds
						.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.guestOddsLayout
						.setBackgroundResource(R.drawable.main_white_left_shap);
				holderConverView.guestOdds.setTextColor(getColor6(R.color.black));
			}

			// Before toggling, the handler asks MainTicketFragment.canSelectBdEvent; when that
			// returns true it shows the over dialog and leaves the selection unchanged.
			holderConverView.homeOddsLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if ( MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}

							// The new state is read back from MixturePassStatusE instead of being
							// flipped locally, so the colors always match what was stored.
							MixturePassStatusE.setPlayStatus(
									info, 0);
							boolean homeFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 0);
							Logger.log(" 状态 :" + (homeFlag ? "选中" : "非选中"));
							if (homeFlag) {
								holderConverView.homeOddsLayout
										.setBackgroundResource(R.drawable.main_org_right_shap);
								holderConverView.homeOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.homeOddsLayout
										.setBackgroundResource(R.drawable.main_white_right_shap);
								holderConverView.homeOdds
										.setTextColor(getColor6(R.color.black));
							}

							// Runs after the cell is repainted, so the listener sees the stored
							// selection already updated.
							notifyDataChanged();

						}
					});

			holderConverView.guestOddsLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}
							MixturePassStatusE.setPlayStatus(
									info, 1);
							boolean guestFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 1);
							Logger.log(" 状态 :" + (guestFlag ? "选中" : "非选中"));
							if (guestFlag) {
								holderConverView.guestOddsLayout
										.setBackgroundResource(R.drawable.main_org_left_shap);
								holderConverView.guestOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.guestOddsLayout
										.setBackgroundResource(R.drawable.main_white_left_shap);
								holderConverView.guestOdds
										.setTextColor(getColor6(R.color.black));
							}

							notifyDataChanged();

						}
					});

		}

		// Identical to the layout 0 block above; both must be changed together to keep the two
		// layouts in step.
		if (childType == 1 ) {

			String[] score = info.rfsf.split(",", -1);
			updateOdds(holderConverView, Double.parseDouble(score[2]));

			holderConverView.guestOddsImage
					.setBackgroundResource(R.drawable.rangfen_coner);

			holderConverView.homeOdds.setText(score[0]);
			holderConverView.guestOdds.setText(score[1]);

			boolean homeFlag = MixturePassStatusE.getPlayStatus(info.event_id, 0);
			boolean guestFlag = MixturePassStatusE.getPlayStatus(info.event_id, 1);

			// 主队背景
			if (homeFlag) {
				holderConverView.homeOddsLayout
						.setBackgroundResource(R.drawable.main_org_right_shap);
				holderConverView.homeOdds.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.homeOddsLayout
						.setBackgroundResource(R.drawable.main_white_right_shap);
				holderConverView.homeOdds.setTextColor(getColor6(R.color.black));
			}

			// 客队背景
			if (guestFlag) {
				holderConverView.guestOddsLayout
						.setBackgroundResource(R.drawable.main_org_left_shap);
				holderConverView.guestOdds
						.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.guestOddsLayout
						.setBackgroundResource(R.drawable.main_white_left_shap);
				holderConverView.guestOdds.setTextColor(getColor6(R.color.black));
			}

			holderConverView.homeOddsLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}

							MixturePassStatusE.setPlayStatus(
									info, 0);
							boolean homeFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 0);
							Logger.log(" 状态 :" + (homeFlag ? "选中" : "非选中"));
							if (homeFlag) {
								holderConverView.homeOddsLayout
										.setBackgroundResource(R.drawable.main_org_right_shap);
								holderConverView.homeOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.homeOddsLayout
										.setBackgroundResource(R.drawable.main_white_right_shap);
								holderConverView.homeOdds
										.setTextColor(getColor6(R.color.black));
							}

							notifyDataChanged();

						}
					});

			holderConverView.guestOddsLayout
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}
							MixturePassStatusE.setPlayStatus(
									info, 1);
							boolean guestFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 1);
							Logger.log(" 状态 :" + (guestFlag ? "选中" : "非选中"));
							if (guestFlag) {
								holderConverView.guestOddsLayout
										.setBackgroundResource(R.drawable.main_org_left_shap);
								holderConverView.guestOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.guestOddsLayout
										.setBackgroundResource(R.drawable.main_white_left_shap);
								holderConverView.guestOdds
										.setTextColor(getColor6(R.color.black));
							}

							notifyDataChanged();

						}
					});

		}
		// 胜负
		if (childType == 0) {
			// Layouts 0 and 2 show the sf cells; sf is expected to hold at least two
			// comma-separated fields, home first and guest second, or indexing throws.
			String[] sf = info.sf.split(",", -1);

			if (holderConverView.homeNoBallOdds != null) {
				holderConverView.homeNoBallOdds.setText(sf[0]);
			}
			if (holderConverView.guestNoBallOdds != null) {
				holderConverView.guestNoBallOdds.setText(sf[1]);
			}

			// The sf cells use play indexes 2 and 3, so their selection is stored apart from the
			// rfsf cells of the same event.
			boolean homeFlag = MixturePassStatusE.getPlayStatus(info.event_id, 2);

			boolean guestFlag = MixturePassStatusE.getPlayStatus(info.event_id, 3);

			// 主队背景
			if (homeFlag) {
				holderConverView.homeNoBallOdds
						.setBackgroundResource(R.drawable.main_org_right_shap);
				holderConverView.homeNoBallOdds
						.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.homeNoBallOdds
						.setBackgroundResource(R.drawable.main_white_right_shap);
				holderConverView.homeNoBallOdds
						.setTextColor(getColor6(R.color.black));
			}

			// 客队背景
			if (guestFlag) {
				holderConverView.guestNoBallOdds
						.setBackgroundResource(R.drawable.main_org_left_shap);
				holderConverView.guestNoBallOdds.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.guestNoBallOdds
						.setBackgroundResource(R.drawable.main_white_left_shap);
				holderConverView.guestNoBallOdds.setTextColor(getColor6(R.color.black));
			}

			// The handlers repeat the rfsf pattern: check canSelectBdEvent, toggle in
			// MixturePassStatusE, read back, repaint, then notify.
			holderConverView.homeNoBallOdds
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}
							MixturePassStatusE.setPlayStatus(
									info, 2);
							boolean homeFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 2);
							Logger.log(" 状态 :" + (homeFlag ? "选中" : "非选中"));
							if (homeFlag) {
								holderConverView.homeNoBallOdds
										.setBackgroundResource(R.drawable.main_org_right_shap);
								holderConverView.homeNoBallOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.homeNoBallOdds
										.setBackgroundResource(R.drawable.main_white_right_shap);
								holderConverView.homeNoBallOdds
										.setTextColor(getColor6(R.color.black));
							}

							notifyDataChanged();

						}
					});

			holderConverView.guestNoBallOdds
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}
							MixturePassStatusE.setPlayStatus(
									info, 3);
							boolean guestFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 3);
							Logger.log(" 状态 :" + (guestFlag ? "选中" : "非选中"));
							if (guestFlag) {
								holderConverView.guestNoBallOdds
										.setBackgroundResource(R.drawable.main_org_left_shap);
								holderConverView.guestNoBallOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.guestNoBallOdds
										.setBackgroundResource(R.drawable.main_white_left_shap);
								holderConverView.guestNoBallOdds
										.setTextColor(getColor6(R.color.black));
							}
							notifyDataChanged();

						}
					});

		}
		// Identical to the layout 0 sf block above; both must be changed together.
		if (childType == 2) {
			String[] sf = info.sf.split(",", -1);

			if (holderConverView.homeNoBallOdds != null) {
				holderConverView.homeNoBallOdds.setText(sf[0]);
			}
			if (holderConverView.guestNoBallOdds != null) {
				holderConverView.guestNoBallOdds.setText(sf[1]);
			}

			boolean homeFlag = MixturePassStatusE.getPlayStatus(info.event_id, 2);

			boolean guestFlag = MixturePassStatusE.getPlayStatus(info.event_id, 3);

			// 主队背景
			if (homeFlag) {
				holderConverView.homeNoBallOdds
						.setBackgroundResource(R.drawable.main_org_right_shap);
				holderConverView.homeNoBallOdds
						.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.homeNoBallOdds
						.setBackgroundResource(R.drawable.main_white_right_shap);
				holderConverView.homeNoBallOdds
						.setTextColor(getColor6(R.color.black));
			}

			// 客队背景
			if (guestFlag) {
				holderConverView.guestNoBallOdds
						.setBackgroundResource(R.drawable.main_org_left_shap);
				holderConverView.guestNoBallOdds.setTextColor(getColor6(R.color.white));
			} else {
				holderConverView.guestNoBallOdds
						.setBackgroundResource(R.drawable.main_white_left_shap);
				holderConverView.guestNoBallOdds.setTextColor(getColor6(R.color.black));
			}

			holderConverView.homeNoBallOdds
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}
							MixturePassStatusE.setPlayStatus(
									info, 2);
							boolean homeFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 2);
							Logger.log(" 状态 :" + (homeFlag ? "选中" : "非选中"));
							if (homeFlag) {
								holderConverView.homeNoBallOdds
										.setBackgroundResource(R.drawable.main_org_right_shap);
								holderConverView.homeNoBallOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.homeNoBallOdds
										.setBackgroundResource(R.drawable.main_white_right_shap);
								holderConverView.homeNoBallOdds
										.setTextColor(getColor6(R.color.black));
							}

							notifyDataChanged();

						}
					});

			holderConverView.guestNoBallOdds
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (MainTicketFragment
									.canSelectBdEvent(info.event_id, 0)) {

								MainTicketFragment.showOverDialog(context, 0);

								return;
							}
							MixturePassStatusE.setPlayStatus(
									info, 3);
							boolean guestFlag = MixturePassStatusE.getPlayStatus(
									info.event_id, 3);
							Logger.log(" 状态 :" + (guestFlag ? "选中" : "非选中"));
							if (guestFlag) {
								holderConverView.guestNoBallOdds
										.setBackgroundResource(R.drawable.main_org_left_shap);
								holderConverView.guestNoBallOdds
										.setTextColor(getColor6(R.color.white));
							} else {
								holderConverView.guestNoBallOdds
										.setBackgroundResource(R.drawable.main_white_left_shap);
								holderConverView.guestNoBallOdds
										.setTextColor(getColor6(R.color.black));
							}
							notifyDataChanged();

						}
					});

		}

		// The league name, time and analyze area all open the same detail screen, passing only the
		// event_id extra.
		holderConverView.leagueName
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								MatchBasketballDetailFragmentActivity.class);
						intent.putExtra("event_id",
								info.event_id);
						context.startActivity(intent);
					}
				});

		holderConverView.timeText
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								MatchBasketballDetailFragmentActivity.class);
						intent.putExtra("event_id",
								info.event_id);
						context.startActivity(intent);
					}
				});

		holderConverView.analyzeLayout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(context,
								MatchBasketballDetailFragmentActivity.class);
						intent.putExtra("event_id",
								info.event_id);
						context.startActivity(intent);
					}
				});
		// Stored after the row is fully bound.
		lastChildType = childType;
		return convertView;
	}

	/**
	 * Reads the third rfsf field and shows it on one side only. A positive value shows on the
	 * guest label, for example 3.5 gives "-3.5". A negative value shows on the home label, for
	 * example -5.0 gives "-5.0". Zero hides both labels.
	 */
	private void updateOdds(ViewHolder holder, double score) {
		if (score == 0) {
			holder.homeOddsImage.setVisibility(View.GONE);
			holder.guestOddsImage.setVisibility(View.GONE);
		} else if (score > 0) {
			holder.homeOddsImage.setVisibility(View.GONE);
			holder.guestOddsImage.setVisibility(View.VISIBLE);
			holder.guestOddsImage.setText("-" + Math.abs(score));
		} else if (score < 0) {
			holder.homeOddsImage.setVisibility(View.VISIBLE);
			holder.guestOddsImage.setVisibility(View.GONE);
			holder.homeOddsImage.setText("-" + Math.abs(score));
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Called after every successful toggle; no notifyDataSetChanged is issued here, so refreshing
	 * the list is left to the listener.
	 */
	private void notifyDataChanged() {
		if (callback != null) {
			callback.onSelectionChanged();
		}
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Returns 0, 1 or 2, matching the switch cases in getChildView and staying below
		// typeCount.
		int result = typeBoth;
		final GameInfo info = childData.get(groupPosition).get(childPosition);
		
		int ticketType = XSHApplication.singlePassMode;
		// This mode must match the singlePassMode branch setData used, or the games in childData
		// may not satisfy the checks below.
		if (ticketType == 1) {
			if (!TextUtils.isEmpty(info.rfsf)&&!TextUtils.isEmpty(info.sf)) {

				// When both strings are present, the isLastFlagSet flags decide: only sf flagged
				// gives 2, only rfsf flagged gives 1, and both flagged or neither flagged gives 0.
				if (CommonUtils.isLastFlagSet(info.sf)&& !CommonUtils.isLastFlagSet(info.rfsf) ) {
					result = typeTotalOnly;
				} else if (!CommonUtils.isLastFlagSet(info.sf)
						&&CommonUtils.isLastFlagSet(info.rfsf) ) {
					result = typeHandicapOnly;
				} else {
					result = typeBoth;
				}

			} else {
				// With one string present, it must also be flagged to get its single layout;
				// otherwise the result falls back to 0, the layout that reads both strings.
				if (!TextUtils.isEmpty(info.rfsf)&&TextUtils.isEmpty(info.sf)
						&& CommonUtils.isLastFlagSet(info.rfsf)) {
					result = typeHandicapOnly;
				} else if (TextUtils.isEmpty(info.rfsf)&&!TextUtils.isEmpty(info.sf)
						&& CommonUtils.isLastFlagSet(info.sf)) {
					result = typeTotalOnly;
				} else {
					result = typeBoth;
				}

			}
		} else {
			// Only presence counts here: rfsf alone gives 1, sf alone gives 2, and any other case
			// keeps 0.
			if (!TextUtils.isEmpty(info.rfsf) && TextUtils.isEmpty(info.sf))
				result = typeHandicapOnly;
			else if (TextUtils.isEmpty(info.rfsf) && !TextUtils.isEmpty(info.sf))
				result = typeTotalOnly;

		}

		return result;
	}

	@Override
	public int getChildTypeCount() {
		// Must be at least one more than the largest value getChildType returns, or the list's
		// recycler would get a type outside its pools.
		return typeCount;
	}
	
	/**
	 * Looks the color up in the context's resources on every call; all selection repaints go
	 * through this method.
	 */
	private int getColor6(int colorId){
		return context.getResources().getColor(colorId);
	}

}
