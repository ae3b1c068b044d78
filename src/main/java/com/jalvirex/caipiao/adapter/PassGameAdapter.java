/*
 * Groups football games into an expandable list by sale day and draws each game as a row of eight
 * selectable goal cells in two rows of four. bindGames fills two parallel lists, groupTitles and
 * childData, where the games of groupTitles.get(i) sit at childData.get(i); every count and view
 * method reads these two lists. A tap on a goal cell goes through handleBallClick and selectBall,
 * which toggle the cell's state in MixPlayStatusHelper, restyle the cell and tell the
 * SelectionListener. getChildView restores each cell's style from that same helper, so selection
 * survives row recycling.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.jalvirex.caipiao.module.OddDetailDialog;
import com.jalvirex.caipiao.operation.MixPlayStatusHelper;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛程适配器
 *
 * */
public class PassGameAdapter extends BaseExpandableListAdapter {
	/**
	 * Group titles of the form "start_sale_date start_sale_week", with no duplicates, in the order
	 * first met after sorting the input.
	 */
	private List<String> groupTitles = new ArrayList<String>();
	/**
	 * Games for each group, at the same index as its title in groupTitles; a group can end up
	 * empty if every game with its title is filtered out.
	 */
	private List<List<GameInfo>> childData = new ArrayList<List<GameInfo>>();
	/**
	 * Used to inflate rows, read strings and colors, and start the detail activity or the odds
	 * dialog.
	 */
	private Context context;
	/**
	 * Optional; when null, selection changes simply go unreported.
	 */
	private SelectionListener listener;


	/**
	 * 添加需要刷新的 view
	 * 写成监听器让用户自己实现
	 * */
	public void setListener(SelectionListener listener){
		this.listener = listener;
	}

	public PassGameAdapter(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * 清空数据
	 * 
	 * */
	public void clearData(){
		// Both lists are cleared together so their indices stay aligned.
		childData.clear();
		groupTitles.clear();
	}
	
	/**
	 * 绑定数据
	 * */
	public void bindGames(List<GameInfo> gameInfos) {
		// Starts from empty so binding again replaces the groups instead of appending duplicates.
		clearData();
		/***
		 * 开始创建详细比赛数据列表
		 * */
		int type = XSHApplication.singlePassMode; // 所有比赛或全天推荐的标记
		// Loaded once per bind and checked against each game's league_short_name below.
		List<String> names = ShaiInfoStore.loadShaiData();// 筛除的赛事
		if(type == 1){
			// Sorting first fixes the group order, since titles are appended in first-seen order:
			// games dated A, A, B give titles [A, B].
			OperationDataManager.getInstance().sortByStartSaleDate(gameInfos);
			// 创建分组数据
			for (GameInfo info : gameInfos) {
				// Games with no goals text never create a group title.
				if (TextUtils.isEmpty(info.goals)) {
					continue;
				}
				String date = info.start_sale_date + " "
						+ info.start_sale_week ;
				// 组里面不包含这一项时才添加
				if (!groupTitles.contains(date)) {
					groupTitles.add(date);
				}
			}
			// 创建分组的左右子项
			for (int i = 0; i < groupTitles.size(); i++) {
				List<GameInfo> list = new ArrayList<GameInfo>();
				for (GameInfo info : gameInfos) {
					if (!CommonUtils.isLastFlagSet(info.goals)||TextUtils.isEmpty(info.goals)) {
						continue;
					}
					String date = info.start_sale_date + " "
							+ info.start_sale_week ;
					// 筛除一些赛事
					if (groupTitles.get(i).equals(date) && ! ShaiInfoStore.containsShai(names, info.league_short_name) && (info.goals != null && ! "".equals(info.goals))) {
						list.add(info);
					}
				}
				//对当前的数据进行排序 
				OperationDataManager.getInstance().sortGroup1Default(list);
				childData.add(list);
			}
		}else{
		    // Same date sort as mode 1, so group order is built the same way in both modes.
		    OperationDataManager.getInstance().sortByStartSaleDate(gameInfos);
			// 创建分组数据
			for (GameInfo info : gameInfos) {
				if (TextUtils.isEmpty(info.goals)) {
					continue;
				}
				String date = info.start_sale_date + " "
						+ info.start_sale_week ;
				// 组里面不包含这一项时才添加
				if (!groupTitles.contains(date)) {
					groupTitles.add(date);
				}
			}
			// 创建分组的左右子项
			for (int i = 0; i < groupTitles.size(); i++) {
				List<GameInfo> list = new ArrayList<GameInfo>();
				for (GameInfo info : gameInfos) {
					// Unlike mode 1, no isLastFlagSet check here; only empty goals text drops a
					// game before the title and league checks.
					if (TextUtils.isEmpty(info.goals)) {
						continue;
					}
					String date = info.start_sale_date + " "
							+ info.start_sale_week ;
					// 筛除一些赛事
					if (groupTitles.get(i).equals(date) && ! ShaiInfoStore.containsShai(names, info.league_short_name) && (info.goals != null && ! "".equals(info.goals))) {
						list.add(info);
					}
				}
				//对当前的数据进行排序
				OperationDataManager.getInstance().sortGroup1Default(list);
				childData.add(list);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groupTitles != null ? groupTitles.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Relies on childData holding one list per group, which bindGames ensures by adding a list
		// for every title.
		int size = 0;
		if (childData != null) {
			Logger.log("childData.get(groupPosition).size()  "
					+ childData.get(groupPosition).size());
			size = childData.get(groupPosition).size();
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns Integer 0 rather than a title when there are no groups.
		return groupTitles.size() != 0 ? groupTitles.get(groupPosition) : Integer.valueOf(0);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns a blank GameInfo when there are no groups or the group is empty, so callers get
		// an object instead of an index error.
		return childData.size() != 0 ? childData.get(groupPosition).size() != 0 ? childData
				.get(groupPosition).get(childPosition) : new GameInfo() : new GameInfo();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; with hasStableIds false the list does not rely on them across
		// data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// With no groups there is nothing to draw, so no view is returned.
		if (groupTitles.size() == 0) {
			return null;
		}
		final GameInfo info = (GameInfo) getChild(groupPosition, 0);
		ViewHolder holder;
		// Inflates and caches the group views only once per recycled view; reused views get their
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_layout, null);
			holder.groupText = (TextView) convertView
					.findViewById(R.id.group_text);
			holder.groupImage = (ImageView) convertView
					.findViewById(R.id.group_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header shows the title and the number of games in that group, e.g. a title and 3.
		holder.groupText.setText(context.getString(
				R.string.main_game_group_info2,
				groupTitles.get(groupPosition),getChildrenCount(groupPosition)));
		// The expanded icon is set first, then replaced when the group is collapsed.
		holder.groupImage.setImageResource(R.drawable.expanded);
		if (!isExpanded) {
			holder.groupImage.setImageResource(R.drawable.unexpand);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Reads the game straight from childData, so the group and child positions must be in
		// range.
		final GameInfo info = childData.get(groupPosition).get(childPosition);
		// A fresh holder is made each time; on reuse its fields are filled by copying from the
		// holder stored in the view's tag.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			Logger.log("current convertView is null");
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_goals_child_item_all, null, false);

			holder.gameNumber = (TextView) convertView
					.findViewById(R.id.lottery_game_tv1);

			holder.passName = (TextView) convertView
					.findViewById(R.id.lottery_pass_name);

			holder.passTime = (TextView) convertView
					.findViewById(R.id.lottery_pass_time);

			holder.homeTeam = (TextView) convertView
					.findViewById(R.id.lottery_home_team_name);

			holder.guestTeam = (TextView) convertView
					.findViewById(R.id.lottery_guest_team_name);

			holder.goalText1 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_1);

			holder.goalText2 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_2);

			holder.goalText3 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_3);

			holder.goalText4 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_4);

			holder.goalText5 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_5);

			holder.goalText6 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_6);

			holder.goalText7 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_7);

			holder.goalText8 = (TextView) convertView
					.findViewById(R.id.lottery_team_ball_goals_8);
			
			holder.goalLayout1 =  (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_1);
			holder.goalLayout2 = (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_2);
			holder.goalLayout3 = (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_3);
			holder.goalLayout4 = (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_4);
			holder.goalLayout5 = (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_5);
			holder.goalLayout6 = (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_6);
			holder.goalLayout7 = (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_7);
			holder.goalLayout8 = (LinearLayout) convertView
							.findViewById(R.id.lottery_team_ball_goals_layout_8);

			holder.analyzeLayout = (LinearLayout) convertView
					.findViewById(R.id.lottery_game_analyze);
			
			convertView.setTag(holder);
		} else {
			Logger.log("current convertView is't null");
			holder.copyFrom((ViewHolder) convertView.getTag());
		}

		// A null week number shows blank text instead of the word null.
		if (info.start_sale_week_no != null) {
			holder.gameNumber.setText(info.start_sale_week_no);
		} else {
			holder.gameNumber.setText("");
		}

		holder.passName.setText(info.league_short_name);

		// Shows the closing sale time through the main_game_info format string.
		holder.passTime.setText(context.getString(R.string.main_game_info,
				TimeFormatter.formatTime(info.close_sale_time)));

		// 添加排名
		if (!"0".equals(info.home_team_ranking)) {
			// A ranking of "0" means no rank is shown; otherwise the name is prefixed with
			// "[rank]" and that prefix gets size 12: rank "5", team "X" gives "[5]X" with the
			// styled range 0 to 3.
			String ret = "[" + info.home_team_ranking + "]";
			ret += info.home_team;
			if (info.is_neutral == 1) {
				ret += "(中)";
			}
			CommonUtils.setStyledText(holder.homeTeam, context.getResources()
					.getColor(R.color.black), ret, 0, info.home_team_ranking
					.length() + 2, 12, context);
		} else {
			String text = "";
			text += info.home_team;
			if (info.is_neutral == 1) {
				text += "(中)";
			}
			CommonUtils.setStyledText(holder.homeTeam, context.getResources()
					.getColor(R.color.black), text, 0, 0, 0, context);
		}

		// For the guest team the rank is a suffix, so the styled range is counted back from the
		// end: team "AB", rank "12" gives "AB[12]", range 6 - 4 = 2 to 6.
		if (!"0".equals(info.guest_team_ranking)) {
			String text = info.guest_team;
			text += "[" + info.guest_team_ranking + "]";
			CommonUtils.setStyledText(holder.guestTeam, context.getResources()
					.getColor(R.color.black), text, text.length()
					- (info.guest_team_ranking.length() + 2), text.length(), 12,
					context);
		} else {
			String text = info.guest_team;
			// An empty range at the end of the text with size 0 leaves the guest name unstyled.
			CommonUtils.setStyledText(holder.guestTeam, context.getResources()
					.getColor(R.color.black), text, text.length(), text.length(),0, context);
			
		}
		
		/**
		 * 绑定初始状态
		 * */
		String goals = null;
		// Styles come from the stored selection state before the text is set, so a recycled row
		// does not keep the previous game's highlights.
		bindBallStates(holder, info.event_id);
		goals = info.goals; 
		// The -1 limit keeps trailing empty fields, but goals must still hold at least eight
		// comma-separated values, otherwise the indexing below throws.
		String[] splitGoals = goals.split(",", -1);
		holder.goalText1.setText(splitGoals[0]);
		holder.goalText2.setText(splitGoals[1]);
		holder.goalText3.setText(splitGoals[2]);
		holder.goalText4.setText(splitGoals[3]);
		holder.goalText5.setText(splitGoals[4]);
		holder.goalText6.setText(splitGoals[5]);
		holder.goalText7.setText(splitGoals[6]);
		holder.goalText8.setText(splitGoals[7]);
		
		/**
		 * 设置点击事件
		 * */
		final GameInfo gameInfo = info;
        // Cells 0 to 3 form row 0 and cells 4 to 7 form row 1; listeners are set again on every
        // bind so each one captures the game now shown.
        holder.goalLayout1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 0, 0);
			}
		});
		holder.goalLayout2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 1, 0);
			}
		});
		holder.goalLayout3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 2, 0);
			}
		});
		holder.goalLayout4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 3, 0);
			}
		});
		holder.goalLayout5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 4, 1);
			}
		});
		holder.goalLayout6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 5, 1);
			}
		});
		holder.goalLayout7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 6, 1);
			}
		});
		holder.goalLayout8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handleBallClick(v, gameInfo, 7, 1);
			}
		});
		
		
		// The league name, the time and the analyze area all open the match detail screen for this
		// event_id.
		holder.passName.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", info.event_id);
				context.startActivity(intent);
			}
		});
		holder.passTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", info.event_id);
				context.startActivity(intent);
			}
		});
		holder.analyzeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", info.event_id);
				context.startActivity(intent);
			}
		});
		// Tapping the guest team opens the odds dialog for this game with mode 0.
		holder.guestTeam.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new OddDetailDialog(context, info,0).show();
			}
		});
		
		return convertView;
	}

	/** 处理点击事件 */
	private void handleBallClick(View view, GameInfo info, int cellIndex, int rowIndex){
		// When canSelectEvent returns true, the over dialog is shown and the cell state is left
		// unchanged; otherwise the cell is toggled.
		if(MainTicketFragment.canSelectEvent(info.event_id, 0)){
			MainTicketFragment.showOverDialog(context,0);
		}else{
			selectBall(view, info, cellIndex, rowIndex);
		}
	}
	
	/** 更新单元格的选中状态并刷新样式 */
	private void selectBall(View view, GameInfo info, int cellIndex, int rowIndex){
		// The state is toggled, then read back, so the style matches whatever the helper stored
		// for this event and cell.
		MixPlayStatusHelper.setMixPlayStatus(info, cellIndex);
		boolean selected = MixPlayStatusHelper.getMixPlayStatus(info.event_id, cellIndex);
		applyBallStyle(view, selected, cellIndex, rowIndex);
		// The listener is told only after the cell has been restyled.
		notifySelectionChanged();
	}

	/** 绑定初始状态 */
	private void bindBallStates(ViewHolder holder, String eventId){
		// Cell indexes and rows here must match the ones used by the click listeners in
		// getChildView, or the restored style would differ from the clicked one.
		applyBallStyle(holder.goalLayout1, MixPlayStatusHelper.getMixPlayStatus(eventId, 0), 0, 0);
		applyBallStyle(holder.goalLayout2, MixPlayStatusHelper.getMixPlayStatus(eventId, 1), 1, 0);
		applyBallStyle(holder.goalLayout3, MixPlayStatusHelper.getMixPlayStatus(eventId, 2), 2, 0);
		applyBallStyle(holder.goalLayout4, MixPlayStatusHelper.getMixPlayStatus(eventId, 3), 3, 0);
		applyBallStyle(holder.goalLayout5, MixPlayStatusHelper.getMixPlayStatus(eventId, 4), 4, 1);
		applyBallStyle(holder.goalLayout6, MixPlayStatusHelper.getMixPlayStatus(eventId, 5), 5, 1);
		applyBallStyle(holder.goalLayout7, MixPlayStatusHelper.getMixPlayStatus(eventId, 6), 6, 1);
		applyBallStyle(holder.goalLayout8, MixPlayStatusHelper.getMixPlayStatus(eventId, 7), 7, 1);
	}

	private void applyBallStyle(View view, boolean selected, int cellIndex, int rowIndex){
		// Cells 0 and 4 open a row and get left rounded corners, 3 and 7 close it and get right
		// ones, and 1, 2, 5 and 6 are plain; rowIndex picks top or bottom corners.
		if(cellIndex == 0 || cellIndex == 4){
			applyLeftStyle(view, selected, rowIndex);
		} else if(cellIndex == 3 || cellIndex == 7){
			applyRightStyle(view, selected, rowIndex);
		} else {
			applyCellStyle(view, selected);
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void notifySelectionChanged(){
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	/** 左格子样式：左上或左下圆角*/
	private void applyLeftStyle(View view, boolean selected, int row){
		// The cell's first two children must be TextViews; selected cells get an orange shape with
		// white text, unselected a white shape with black and grey text.
		if(row == 0){
			if(selected){
				view.setBackgroundResource(R.drawable.main_org_left_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			}else{
				view.setBackgroundResource(R.drawable.main_white_left_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		} else {
			if(selected){
				view.setBackgroundResource(R.drawable.main_org_left_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			}else{
				view.setBackgroundResource(R.drawable.main_white_left_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}					
		}
	}
	
	/**
	 * Middle cells have no rounded corners, so a plain color background is used.
	 */
	private void applyCellStyle(View view, boolean selected){
		if(selected){
			view.setBackgroundResource(R.color.color_ff9933);
			((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
			((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
		}else{
			view.setBackgroundResource(R.color.white);
			((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
			((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
		}
	}
	
	/** 右格子样式：右上或右下圆角*/
	private void applyRightStyle(View view, boolean selected, int row){
		// Mirrors applyLeftStyle with right-side top or bottom shapes and the same text colors.
		if(row == 0){
			if(selected){
				view.setBackgroundResource(R.drawable.main_org_right_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			}else{
				view.setBackgroundResource(R.drawable.main_white_right_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		} else {
			if(selected){
				view.setBackgroundResource(R.drawable.main_org_right_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			}else{
				view.setBackgroundResource(R.drawable.main_white_right_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}					
		}
	}
	
	/**
	 * Shared by group and child rows; groupText and groupImage are set only for group rows and the
	 * rest only for child rows.
	 */
	class ViewHolder {
		/**
		 * 分组控件
		 * 
		 * */
		TextView groupText;
		ImageView groupImage;

		/**
		 * 子项控件
		 * */
		TextView gameNumber;
		TextView passName;
		TextView passTime;
		TextView homeTeam;
		TextView guestTeam;
		TextView goalText1;
		TextView goalText2;
		TextView goalText3;
		TextView goalText4;
		TextView goalText5;
		TextView goalText6;
		TextView goalText7;
		TextView goalText8;
		LinearLayout goalLayout1;
		LinearLayout goalLayout2;
		LinearLayout goalLayout3;
		LinearLayout goalLayout4;
		LinearLayout goalLayout5;
		LinearLayout goalLayout6;
		LinearLayout goalLayout7;
		LinearLayout goalLayout8;
		LinearLayout analyzeLayout;

		/**
		 * Copies only the child row fields, since getChildView uses only those on a reused view.
		 */
		public void copyFrom(ViewHolder src){
			gameNumber = src.gameNumber;
			passName = src.passName;
			passTime = src.passTime;
			homeTeam = src.homeTeam;
			guestTeam = src.guestTeam;
			goalText1 = src.goalText1;
			goalText2 = src.goalText2;
			goalText3 = src.goalText3;
			goalText4 = src.goalText4;
			goalText5 = src.goalText5;
			goalText6 = src.goalText6;
			goalText7 = src.goalText7;
			goalText8 = src.goalText8;
			goalLayout1 = src.goalLayout1;
			goalLayout2 = src.goalLayout2;
			goalLayout3 = src.goalLayout3;
			goalLayout4 = src.goalLayout4;
			goalLayout5 = src.goalLayout5;
			goalLayout6 = src.goalLayout6;
			goalLayout7 = src.goalLayout7;
			goalLayout8 = src.goalLayout8;
			analyzeLayout = src.analyzeLayout;
		}
	}
}
