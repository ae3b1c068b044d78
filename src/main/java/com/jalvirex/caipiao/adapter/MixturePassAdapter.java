/*
 * Feeds an ExpandableListView of football matches grouped by sale date, where each row lets the
 * user pick outcomes in one or two odds tables. setData filters and buckets the GameInfo list into
 * dateGroups and a parallel childGames list. The list view then calls getGroupView and
 * getChildView, and getChildType decides which of three row arrangements each game gets. Selection
 * state lives outside the adapter in MixturePassStatusB, keyed by event_id and a play index from 0
 * to 5; each odds cell reads it to paint itself and writes it on click. The blocking check and its
 * dialog come from static MainTicketFragment methods, and XSHApplication.singlePassMode decides
 * both which games are kept and which arrangement each row uses.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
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
import com.jalvirex.caipiao.commons.util.MainSupportStore;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.operation.MixturePassStatusB;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * （混合过关）复合过关适配器，负责复合过关中数据源的变化
 */
public class MixturePassAdapter extends BaseExpandableListAdapter  {
	
	/**
	 * 日期数据源，其中包含所有的日期信息
	 */
	private List<String> dateGroups = new ArrayList<String>();
	
	/**
	 * 子数据源，根据对应父数据源的大小来设置
	 */
	private List<List<GameInfo>> childGames = new ArrayList<List<GameInfo>>();
	
	/**
	 * 子项类型的数量
	 */
	private final int childTypeCount = 3;
	/**
	 * getChildType and the switch in getChildView use the literals 0, 1 and 2 rather than these
	 * fields, so renumbering a type means changing all three places, and every value must stay
	 * inside 0..childTypeCount-1 as the BaseExpandableListAdapter contract requires.
	 */
	private final int typeBoth = 0; //让球胜平负与胜平负都显示
	private final int typeRqspfOnly = 1; //仅显示让球胜平负
	private final int typeSpfOnly = 2; //仅显示胜平负
	/**
	 * 当前子项的布局类型
	 */
	private int currentChildType = typeBoth;
	/**
	 * 上一次的子布局，记录上一次的布局
	 */
	private int lastChildType;
	/**
	 * 日期的数量
	 */
	private int dateGroupCount = 0;
	/**
	 * 上下文 
	 */ 
	private Context context;
	/**
	 * Built once from the constructor's context and used only for group rows; child rows call
	 * LayoutInflater.from(context) again.
	 */
	private LayoutInflater inflater;
	/**
	 * Optional; while it is null, notifySelectionChanged does nothing, but clicks still update
	 * MixturePassStatusB and restyle the tapped cell.
	 */
	private SelectionListener selectionListener;
	
	/**
	 * Keeps the context for string and colour resources and for starting the match detail
	 * activity, and also fills rqIcons with four drawable ids.
	 */
	public MixturePassAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	     rqIcons = new int[]{R.drawable.rq_right_1,R.drawable.rq_right_2,R.drawable.rq_right_3,R.drawable.rq_right_4};
	}
	
    /**
     * The field is read at click time, so a listener set or replaced after binding takes effect on
     * the next accepted click.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
	
	/**
	 * 清除数据
	 */
	public void clearData() {
		// Empties both lists together so that group i and childGames.get(i) stay aligned;
		// dateGroupCount is left untouched here, and only setData resets it.
		childGames.clear();
		dateGroups.clear();
	}
	
	/**
	 * 根据混合过关的方案信息设置数据
	 */
	public void setData(List<GameInfo> gameInfos) { 
		// Rebuilds everything from scratch on each call and does not call notifyDataSetChanged
		// itself, so the caller has to do that for the list to redraw.
		this.clearData();
		dateGroupCount = 0;
		// Read once per setData call: mode 1 adds the per-game flag test in the child loop, and
		// any other value keeps every game that has at least one odds string.
		int currentScheme = XSHApplication.singlePassMode;
		//需要过滤掉的联赛列表
		List<String> shaiDatas = ShaiInfoStore.loadShaiData();
		if (currentScheme == 1) {
			// Sorting first means dateGroups is filled in order of first appearance in the sorted
			// list, so group order follows this sort and not the order of the input.
			OperationDataManager.getInstance().sortByStartSaleDate(gameInfos);
			//1、设置日期数据源 --查询对比有几个日期
			for (GameInfo gameInfo : gameInfos) {
				// A game with neither rqspf nor spf has nothing to pick, so it creates no date key
				// and never becomes a row.
				if (TextUtils.isEmpty(gameInfo.rqspf) && TextUtils.isEmpty(gameInfo.spf)) {
					continue;
				}
				// The key is the date and the week joined by one space; the child loop rebuilds
				// the same concatenation, and a game lands in group i only when the two strings
				// match exactly.
				String startSaleDateAndWeekStr = gameInfo.start_sale_date + " " + gameInfo.start_sale_week;
				// Duplicate keys are skipped, so each date appears once and dateGroupCount ends
				// equal to dateGroups.size().
				if(!dateGroups.contains(startSaleDateAndWeekStr)){
					dateGroupCount++;
					dateGroups.add(startSaleDateAndWeekStr);
				}
			}
			//2、每个日期对应的场次
			for (int i = 0; i < dateGroups.size(); i++) { //分组的日期个数
				// Each pass over i scans all games again, so childGames.get(i) always pairs with
				// dateGroups.get(i), even when the list ends up empty.
				List<GameInfo> dateEvery = new ArrayList<GameInfo>();
				for (GameInfo gameInfo : gameInfos) {
					if (TextUtils.isEmpty(gameInfo.rqspf) && TextUtils.isEmpty(gameInfo.spf)) {
						continue;
					}
					// Applied only in mode 1: a game needs the last flag set on spf or rqspf. The
					// date loop above does not apply this test, so a date whose games all fail it
					// still gets a group, with zero children.
					if (!CommonUtils.isLastFlagSet(gameInfo.spf) && !CommonUtils.isLastFlagSet(gameInfo.rqspf)) {
						continue;
					}
					String startSaleDateAndWeekStr = gameInfo.start_sale_date + " " + gameInfo.start_sale_week;
					//根据日期数据源中对应的位置，比较是否是同一个日期
					if (dateGroups.get(i).equals(startSaleDateAndWeekStr)) {
						String league_short_name = gameInfo.league_short_name;
						//不包含此League_short_name所对应的gameInfo才添加到List中
						if (!ShaiInfoStore.containsShai(shaiDatas, league_short_name)) {
							dateEvery.add(gameInfo);
						}
					}
				}
				// Each date's list is sorted on its own after filtering; the order of the groups
				// themselves comes only from the earlier sort.
				OperationDataManager.getInstance().sortGroup1Default(dateEvery);
				childGames.add(dateEvery);
			}
		} else {
			//1、设置日期数据源
			OperationDataManager.getInstance().sortByStartSaleDate(gameInfos);
			// Same date collection as in mode 1; this branch differs only in its child loop, which
			// has no flag test.
			for (GameInfo gameInfo : gameInfos) {
				if (TextUtils.isEmpty(gameInfo.rqspf) && TextUtils.isEmpty(gameInfo.spf)) {
					continue;
				}
				String startSaleDateAndWeekStr = gameInfo.start_sale_date + " " + gameInfo.start_sale_week;
				if(!dateGroups.contains(startSaleDateAndWeekStr)){
					dateGroupCount++;
					dateGroups.add(startSaleDateAndWeekStr);
				}
			}
			
			//2、设置每个日期对应的场次
			for (int i = 0; i < dateGroups.size(); i++) {
				List<GameInfo> dateEvery = new ArrayList<GameInfo>();
				for (GameInfo gameInfo : gameInfos) {
					if (TextUtils.isEmpty(gameInfo.rqspf) && TextUtils.isEmpty(gameInfo.spf)) {
						continue;
					}
					String startSaleDateAndWeekStr = gameInfo.start_sale_date + " " + gameInfo.start_sale_week;
					if (dateGroups.get(i).equals(startSaleDateAndWeekStr)) {
						String league_short_name = gameInfo.league_short_name;
						//不包含此League_short_name所对应的gameInfo才添加到List中
						if (!ShaiInfoStore.containsShai(shaiDatas, league_short_name)) {
							dateEvery.add(gameInfo);
						}
					}
				}
				OperationDataManager.getInstance().sortGroup1Default(dateEvery);
				childGames.add(dateEvery);
			}
			
		}
	}
	
	/**
	 * 获取当期有效日期的数量
	 */
	public int getDateCount(){
		// Counts the distinct date keys from the last setData, including dates whose child list
		// came out empty after filtering; after clearData alone it still holds the old count.
		return dateGroupCount;
	}

	@Override
	public int getGroupCount() { 
		// One group per distinct date key, which can be more than the number of dates that
		// actually show games once filtering has emptied some lists.
		return dateGroups != null ? dateGroups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int result = 0;
		if (childGames != null) {
			Logger.log("childData.get(groupPosition).size()  " + childGames.get(groupPosition).size());
			// childGames holds one list per date, so any group position below getGroupCount()
			// indexes a list here, possibly an empty one.
			result = childGames.get(groupPosition).size();
		}
		return result;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With no groups this returns the Integer 0 instead of a String, so callers should not
		// cast the result without checking.
		return dateGroups.size() != 0 ? dateGroups.get(groupPosition) : 0;
	} 

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Falls back to a new, unfilled GameInfo when there are no groups or the group is empty
		// instead of indexing; getGroupView asks for child 0 of groups that can be empty and gets
		// this fallback then.
		return childGames.size() != 0 && childGames.get(groupPosition).size() != 0 ? childGames.get(groupPosition).get(childPosition) : new GameInfo();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; with hasStableIds returning false the list view does not treat
		// them as identities across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within one group, because it is just the child index.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// No groups means there is nothing to bind, and null is returned as the view.
		if (dateGroups.size() == 0) {
			convertView = null;
		} else {
			GameInfo info = (GameInfo) this.getChild(groupPosition, 0);
			ViewHolder holder = null;
			// First use inflates group_layout and stores its two views in a tagged ViewHolder; a
			// recycled view takes that holder back from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.group_layout, null);
				holder.groupText = (TextView) convertView.findViewById(R.id.group_text);
				holder.groupImage = (ImageView) convertView.findViewById(R.id.group_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//格式化输出字符串：日期和场次数
			holder.groupText.setText(context.getString(R.string.main_game_group_info2, dateGroups.get(groupPosition), getChildrenCount(groupPosition)));
			// Both branches end with an image set, so a recycled group view never keeps the
			// previous group's arrow.
			holder.groupImage.setImageResource(R.drawable.expanded);
			if (!isExpanded) {
				holder.groupImage.setImageResource(R.drawable.unexpand);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, 
			View convertView, ViewGroup parent) {
		 // Reads childGames directly, so the positions must be valid; unlike getChild there is no
		 // fallback object here.
		 final GameInfo game = childGames.get(groupPosition).get(childPosition);
		 // A new holder on every call, filled either by findViewById or by copying the recycled
		 // view's tag; the click listeners below capture this holder and this game, so each bind
		 // attaches listeners tied to the current row.
		 final ViewHolder holder = new ViewHolder();
		 // Kept in a field because the binding blocks below branch on it; it is computed again
		 // from the game on every call.
		 currentChildType = getChildType(groupPosition, childPosition);
		 Logger.log("LotteryListAdapter current inflater type : " + currentChildType);
		if (convertView == null) {
			// All three row types share this one layout; the switch below turns its parts on and
			// off instead of inflating a different layout per type.
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_mixturepass_child_item_all, null, false);
			holder.single = (TextView) convertView.findViewById(R.id.single);
			holder.gameTitle = (TextView) convertView.findViewById(R.id.lottery_game_tv1);
			holder.passName = (TextView) convertView.findViewById(R.id.lottery_pass_name);
			holder.passTime = (TextView) convertView.findViewById(R.id.lottery_pass_time);
			holder.homeTeamName = (TextView) convertView.findViewById(R.id.lottery_home_team_name);

			holder.homeOddsContainer = (RelativeLayout) convertView.findViewById(R.id.lottery_home_team_ball_odds_layout);
			holder.homeOddsImage = (TextView) convertView.findViewById(R.id.lottery_home_team_ball_odds_image);
			holder.homeOddsLayout = (LinearLayout) convertView.findViewById(R.id.lottery_home_team_ball_odds);
			holder.homeOddsLeft = (TextView) convertView.findViewById(R.id.lottery_home_team_ball_odds_left);
			holder.homeOddsRight = (TextView) convertView.findViewById(R.id.lottery_home_team_ball_odds_right);
			
			holder.homeNoOddsLayout = (LinearLayout) convertView.findViewById(R.id.lottery_home_team_no_ball_odds);
			holder.homeNoOddsLeft = (TextView) convertView.findViewById(R.id.lottery_home_team_no_ball_odds_left);
			holder.homeNoOddsRight = (TextView) convertView.findViewById(R.id.lottery_home_team_no_ball_odds_right);
			
			holder.flatOddsLayout = (LinearLayout) convertView.findViewById(R.id.lottery_flat_team_ball_odds);
			holder.flatOddsLeft = (TextView) convertView.findViewById(R.id.lottery_flat_team_ball_odds_left);
			holder.flatOddsRight = (TextView) convertView.findViewById(R.id.lottery_flat_team_ball_odds_right);
			
			holder.flatNoOddsLayout = (LinearLayout) convertView.findViewById(R.id.lottery_flat_team_no_ball_odds);
			holder.flatNoOddsLeft = (TextView) convertView.findViewById(R.id.lottery_flat_team_no_ball_odds_left);
			holder.flatNoOddsRight = (TextView) convertView.findViewById(R.id.lottery_flat_team_no_ball_odds_right);
			
			holder.guestTeamName = (TextView) convertView.findViewById(R.id.lottery_guest_team_name);
			
			holder.guestOddsContainer = (RelativeLayout) convertView.findViewById(R.id.lottery_guest_team_ball_odds_layout);
			holder.guestOddsImage = (TextView) convertView.findViewById(R.id.lottery_guest_team_ball_odds_image);
			holder.guestOddsLayout = (LinearLayout) convertView.findViewById(R.id.lottery_guest_team_ball_odds);
			holder.guestOddsLeft = (TextView) convertView.findViewById(R.id.lottery_guest_team_ball_odds_left);
			holder.guestOddsRight = (TextView) convertView.findViewById(R.id.lottery_guest_team_ball_odds_right);
			
			holder.guestNoOddsLayout = (LinearLayout) convertView.findViewById(R.id.lottery_guest_team_no_ball_odds);
			holder.guestNoOddsLeft = (TextView) convertView.findViewById(R.id.lottery_guest_team_no_ball_odds_left);
			holder.guestNoOddsRight = (TextView) convertView.findViewById(R.id.lottery_guest_team_no_ball_odds_right);
			holder.analyzeLayout = (LinearLayout) convertView.findViewById(R.id.lottery_game_analyze);
					
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
			
			holder.spfText = (TextView) convertView.findViewById(R.id.spf);
			holder.rqspfText = (TextView) convertView.findViewById(R.id.rqspf);
			
			// The tag is what lets a recycled view skip these lookups; the else branch reads it
			// back through copyFrom.
			convertView.setTag(holder);
			Logger.log("current convertView is null");
		} else {
			Logger.log("current convertView is't null");
			// The tag is the holder stored when this view was first inflated by this method.
			ViewHolder temp = (ViewHolder) convertView.getTag();
			holder.copyFrom(temp); //复制
		}
		
		// Every case sets the visibility of all eight toggled views and the height of leftLayout,
		// so a recycled row that last showed another type is fully reset.
		switch (currentChildType) {
		case 0: // 让球胜平负与胜平负都显示
			holder.spfText.setVisibility(View.VISIBLE);
			holder.spfText.setBackgroundResource(R.drawable.rangqiu_top_coner);
			holder.homeNoOddsLayout.setVisibility(View.VISIBLE);
			holder.flatNoOddsLayout.setVisibility(View.VISIBLE);
			holder.guestNoOddsLayout.setVisibility(View.VISIBLE);
			
			holder.guestOddsContainer.setVisibility(View.VISIBLE);
			holder.flatOddsLayout.setVisibility(View.VISIBLE);
			holder.homeOddsContainer.setVisibility(View.VISIBLE);
			holder.rqspfText.setVisibility(View.VISIBLE);
			holder.rqspfText.setBackgroundResource(R.drawable.rangqiu_bottom_coner);
			//子Item的高度固定为60
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.leftLayout.getLayoutParams();
			// dpToPx converts 60 dp for the current screen density; the other two cases switch
			// back to WRAP_CONTENT, so a recycled view does not keep this fixed height.
			layoutParams.height =DensityUtils.dpToPx(60, context);
			holder.leftLayout.setLayoutParams(layoutParams);
			break;
		case 1: // 仅显示让球胜平负，胜平负不显示
			holder.spfText.setVisibility(View.GONE);
			holder.homeNoOddsLayout.setVisibility(View.GONE);
			holder.flatNoOddsLayout.setVisibility(View.GONE);
			holder.guestNoOddsLayout.setVisibility(View.GONE);
			holder.guestOddsContainer.setVisibility(View.VISIBLE);
			holder.flatOddsLayout.setVisibility(View.VISIBLE);
			holder.homeOddsContainer.setVisibility(View.VISIBLE);
			// With only the rqspf row showing, the outer cells take full-side left and right
			// shapes; the type 1 binding block below sets these backgrounds again according to the
			// selection state.
			holder.homeOddsContainer.setBackgroundResource(R.drawable.main_white_left_shap);
			holder.guestOddsContainer.setBackgroundResource(R.drawable.main_white_right_shap);

			holder.rqspfText.setVisibility(View.VISIBLE);
			holder.rqspfText.setBackgroundResource(R.drawable.rangqiu_coner);
			//修改子Item的高度wrap_content根据layout计算
			LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) holder.leftLayout.getLayoutParams();
			layoutParams2.height =LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.leftLayout.setLayoutParams(layoutParams2);
			break;
		case 2: // 仅显示胜平负，让球胜平负不显示
		    holder.spfText.setVisibility(View.VISIBLE);
		    holder.spfText.setBackgroundResource(R.drawable.rangqiu_no_coner);
			holder.homeNoOddsLayout.setVisibility(View.VISIBLE);
			holder.flatNoOddsLayout.setVisibility(View.VISIBLE);
			holder.guestNoOddsLayout.setVisibility(View.VISIBLE);
			holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_white_left_shap);
			holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_white_right_shap);
			// Hiding the rqspf cells and header leaves only the spf row visible.
			holder.guestOddsContainer.setVisibility(View.GONE);
			holder.flatOddsLayout.setVisibility(View.GONE);
			holder.homeOddsContainer.setVisibility(View.GONE);
			holder.rqspfText.setVisibility(View.GONE);
			//修改子Item的高度wrap_content根据layout计算
			LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) holder.leftLayout.getLayoutParams();
			layoutParams3.height =LinearLayout.LayoutParams.WRAP_CONTENT;
			holder.leftLayout.setLayoutParams(layoutParams3);
			break;
		}
		
		//单关标记
		if(CommonUtils.isLastFlagSet(game.spf) || CommonUtils.isLastFlagSet(game.rqspf)){
			// Either string having its last flag set is enough to show the marker; the else branch
			// hides it so a recycled row does not keep it.
			holder.single.setVisibility(View.VISIBLE);
		}else{
			holder.single.setVisibility(View.GONE);
		}
		
		// A null week number clears the text so a recycled row does not show the previous game's
		// value.
		if (game.start_sale_week_no != null) {
			holder.gameTitle.setText(game.start_sale_week_no);
		} else {
			holder.gameTitle.setText("");
		}
		holder.passName.setText(game.league_short_name); 
		String close_time = game.close_sale_time;
		// close_sale_time goes through TimeFormatter and is then placed into the main_game_info
		// string.
		holder.passTime.setText(context.getString(R.string.main_game_info, TimeFormatter.formatTime(close_time)));
		
		//主队名称，排名不为"0"时带排名
		String homeTeamInfo = ""; 
		// A ranking of "0" means the plain name is shown; any other string, an empty one included,
		// is wrapped in brackets.
		if (!"0".equals(game.home_team_ranking)) { 
			//将rank和team_name合并成一个字符串，用于同时设置，设置样式 
			if (game.is_neutral == 1) {
		        // is_neutral equal to 1 appends the "(中)" suffix after the name; any other value
		        // leaves the name as it is.
		        homeTeamInfo = "[" + game.home_team_ranking + "]" + game.home_team+"("+"中)";
			} else {
		        homeTeamInfo = "[" + game.home_team_ranking + "]" + game.home_team;                
			}
			// The styled range covers the bracketed ranking at the start: ranking "12" and team T
			// give "[12]T", and the range runs from 0 to 4, two more than the ranking length for
			// the brackets. The size argument is the ranking string resource parsed as an int, so
			// that resource must hold only digits.
			CommonUtils.setStyledText(holder.homeTeamName, getColor2(R.color.black), homeTeamInfo, 0,
					game.home_team_ranking.length() + 2, Integer.parseInt(context.getResources().getString(R.string.ranking)), context);
		} else {
			//中立场标记
			if (game.is_neutral == 1) {
				homeTeamInfo += game.home_team+"(中)";
			}else{
				homeTeamInfo += game.home_team;
			}
			// The same call with start, end and size all 0, since there is no ranking to mark.
			CommonUtils.setStyledText(holder.homeTeamName, getColor2(R.color.black), homeTeamInfo, 0, 
			0, 0, context);
		}
		
		//客队名称，排名不为"0"时带排名
		String guestTeamInfo = "";
		if (!"0".equals(game.guest_team_ranking)) {
			// For the guest the ranking trails the name: team T with ranking "12" gives "T[12]" of
			// length L, and the range runs from L-4 to L.
			guestTeamInfo = game.guest_team+"["+game.guest_team_ranking+"]"; 
			CommonUtils.setStyledText(holder.guestTeamName, getColor2(R.color.black), guestTeamInfo, 
					guestTeamInfo.length() - (game.guest_team_ranking.length() + 2),
					guestTeamInfo.length(), Integer.parseInt(context.getResources().getString(R.string.ranking)), context);
		} else {
			guestTeamInfo = game.guest_team;
			// A zero-length range at the end of the name, since there is no ranking to mark.
			CommonUtils.setStyledText(holder.guestTeamName, getColor2(R.color.black), guestTeamInfo, 
					guestTeamInfo.length(),guestTeamInfo.length(), 0, context);
		}
		 
		 //让球胜平负赔率
		 if(currentChildType == 0){
			 // split with limit -1 keeps trailing empty fields, so every index exists even when
			 // the string ends in commas. Indices 0 to 5 are three text and percentage pairs for
			 // the home, flat and guest cells, and index 6 must be an integer for bindRqNum, so
			 // rqspf needs at least seven fields.
			 String[] odds = game.rqspf.split(",", -1);
			 //让球数
			 bindRqNum(holder,Integer.parseInt(odds[6]));
			 holder.homeOddsLeft.setText(odds[0]);
			 bindOdds(holder.homeOddsLeft, holder.homeOddsRight, odds[1]);
			 
			 holder.guestOddsLeft.setText(odds[4]);
			 bindOdds(holder.guestOddsLeft, holder.guestOddsRight, odds[5]);
			 
			 holder.flatOddsLeft.setText(odds[2]);
			 bindOdds(holder.flatOddsLeft, holder.flatOddsRight, odds[3]);
					
			//点击按钮改变状态
			 if(MixturePassStatusB.getPlayStatus(game.event_id, 0)){ // 选中
				 holder.homeOddsContainer.setBackgroundResource(R.drawable.main_org_left_bottom_shap);
				 holder.homeOddsLeft.setTextColor(getColor2(R.color.white));
				 holder.homeOddsRight.setTextColor(getColor2(R.color.white));
			 } else {// 未选中
				 holder.homeOddsContainer.setBackgroundResource(R.drawable.main_white_left_bottom_shap);
				 holder.homeOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.homeOddsRight.setTextColor(getColor2(R.color.color_999999));
			 } 
			 if(MixturePassStatusB.getPlayStatus(game.event_id, 1)){ // 选中
				 holder.flatOddsLayout.setBackgroundResource(R.color.color_ff9933);
				 holder.flatOddsLeft.setTextColor(getColor2(R.color.white));
				 holder.flatOddsRight.setTextColor(getColor2(R.color.white));
			 }else{ // 未选中
				 holder.flatOddsLayout.setBackgroundResource(R.color.white);
				 holder.flatOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.flatOddsRight.setTextColor(getColor2(R.color.color_999999));
			 } 
			 if(MixturePassStatusB.getPlayStatus(game.event_id, 2)){// 选中
				 holder.guestOddsContainer.setBackgroundResource(R.drawable.main_org_right_bottom_shap);
				 holder.guestOddsLeft.setTextColor(getColor2(R.color.white));
				 holder.guestOddsRight.setTextColor(getColor2(R.color.white));
			 }else{// 未选中
				 holder.guestOddsContainer.setBackgroundResource(R.drawable.main_white_right_bottom_shap);
				 holder.guestOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.guestOddsRight.setTextColor(getColor2(R.color.color_999999));
			 }
			 
			 // Listeners are set again on every bind, replacing the ones left by the row's
			 // previous game, so a tap always acts on the game shown now.
			 holder.homeOddsContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Every cell in this adapter passes play index 0 here, whichever cell was
					// tapped; a true result shows the showOverDialog dialog and leaves the
					// selection unchanged.
					boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
					if (overFlag) {
						MainTicketFragment.showOverDialog(context, 0);
					} else {
						// The status is read back after the write rather than assumed, so the
						// style follows whatever MixturePassStatusB now holds for this event and
						// index.
						MixturePassStatusB.setPlayStatus(game, 0);
						
						boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 0);
						Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
						// 设置UI背景
						if (isSelected) {// 选中
							holder.homeOddsContainer.setBackgroundResource(R.drawable.main_org_left_bottom_shap);
							holder.homeOddsLeft.setTextColor(getColor2(R.color.white));
							holder.homeOddsRight.setTextColor(getColor2(R.color.white));
						} else {// 未选中
							holder.homeOddsContainer.setBackgroundResource(R.drawable.main_white_left_bottom_shap);
							holder.homeOddsLeft.setTextColor(getColor2(R.color.black));
							holder.homeOddsRight.setTextColor(getColor2(R.color.color_999999));
						} 
						// Reached only on an accepted click, so the listener is not told anything
						// when the dialog is shown instead.
						notifySelectionChanged();
					}
					
				}
			 });
			
			 holder.flatOddsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
					if (overFlag) {
						MainTicketFragment.showOverDialog(context,0);
					}else{
						// Index 1 is the flat cell of the rqspf row; apart from the index and the
						// plain colour background, this handler works like the home one.
						MixturePassStatusB.setPlayStatus(game, 1);
						 
						boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 1);
					    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
						// 设置UI背景
						if (isSelected) {// 选中
							holder.flatOddsLayout.setBackgroundResource(R.color.color_ff9933);
							holder.flatOddsLeft.setTextColor(getColor2(R.color.white));
							holder.flatOddsRight.setTextColor(getColor2(R.color.white));
						} else {// 未选中
							holder.flatOddsLayout.setBackgroundResource(R.color.white);
							holder.flatOddsLeft.setTextColor(getColor2(R.color.black));
							holder.flatOddsRight.setTextColor(getColor2(R.color.color_999999));
						}
						notifySelectionChanged();
					}

				}
			 });
			 
			 holder.guestOddsContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
						if (overFlag) {
							MainTicketFragment.showOverDialog(context,0);
						} else {
							// Index 2 is the guest cell of the rqspf row, restyled with the
							// _bottom_ right shapes.
							MixturePassStatusB.setPlayStatus(game, 2);
							
							boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 2);
						    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
							// 设置UI背景
							if (isSelected) {// 选中
								holder.guestOddsContainer.setBackgroundResource(R.drawable.main_org_right_bottom_shap);
								holder.guestOddsLeft.setTextColor(getColor2(R.color.white));
								holder.guestOddsRight.setTextColor(getColor2(R.color.white));
							} else {// 未选中
								holder.guestOddsContainer.setBackgroundResource(R.drawable.main_white_right_bottom_shap);
								holder.guestOddsLeft.setTextColor(getColor2(R.color.black));
								holder.guestOddsRight.setTextColor(getColor2(R.color.color_999999));
							}
							notifySelectionChanged();
						}
					}
			}); 
			 
		 } 
		 
		 //仅让球胜平负
		 if(currentChildType == 1){
			 // Same seven-field parsing as type 0; here the rqspf row stands alone, so selected
			 // cells use the full-side left and right shapes instead of the bottom ones.
			 String[] odds = game.rqspf.split(",", -1);
			 bindRqNum(holder,Integer.parseInt(odds[6]));
			 // Only type 1 sets this background on guestOddsImage.
			 holder.guestOddsImage.setBackgroundResource(R.drawable.rangqiu_right_coner);
			 
			 holder.homeOddsLeft.setText(odds[0]);
			 bindOdds(holder.homeOddsLeft, holder.homeOddsRight, odds[1]);
			 
			 holder.guestOddsLeft.setText(odds[4]);
			 bindOdds(holder.guestOddsLeft, holder.guestOddsRight, odds[5]);
			 
			 holder.flatOddsLeft.setText(odds[2]);
			 bindOdds(holder.flatOddsLeft, holder.flatOddsRight, odds[3]);
					
			//点击按钮改变状态
			 if(MixturePassStatusB.getPlayStatus(game.event_id, 0)){ // 选中
				 holder.homeOddsContainer.setBackgroundResource(R.drawable.main_org_left_shap);
				 holder.homeOddsLeft.setTextColor(getColor2(R.color.white));
				 holder.homeOddsRight.setTextColor(getColor2(R.color.white));
			 } else {// 未选中
				 holder.homeOddsContainer.setBackgroundResource(R.drawable.main_white_left_shap);
				 holder.homeOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.homeOddsRight.setTextColor(getColor2(R.color.color_999999));
			 } 
			 if(MixturePassStatusB.getPlayStatus(game.event_id, 1)){ // 选中
				 holder.flatOddsLayout.setBackgroundResource(R.color.color_ff9933);
				 holder.flatOddsLeft.setTextColor(getColor2(R.color.white));
				 holder.flatOddsRight.setTextColor(getColor2(R.color.white));
			 }else{ // 未选中
				 holder.flatOddsLayout.setBackgroundResource(R.color.white);
				 holder.flatOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.flatOddsRight.setTextColor(getColor2(R.color.color_999999));
			 } 
			 if(MixturePassStatusB.getPlayStatus(game.event_id, 2)){// 选中
				 holder.guestOddsContainer.setBackgroundResource(R.drawable.main_org_right_shap);
				 holder.guestOddsLeft.setTextColor(getColor2(R.color.white));
				 holder.guestOddsRight.setTextColor(getColor2(R.color.white));
			 }else{// 未选中
				 holder.guestOddsContainer.setBackgroundResource(R.drawable.main_white_right_shap);
				 holder.guestOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.guestOddsRight.setTextColor(getColor2(R.color.color_999999));
			 }
			 
			 // These three handlers follow the type 0 flow, but restyle with the full-side shapes
			 // that this single-row type uses.
			 holder.homeOddsContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
					if (overFlag) {
						MainTicketFragment.showOverDialog(context, 0);
					} else {
						MixturePassStatusB.setPlayStatus(game, 0);
						
						boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 0);
						Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
						// 设置UI背景
						if (isSelected) {// 选中
							holder.homeOddsContainer.setBackgroundResource(R.drawable.main_org_left_shap);
							holder.homeOddsLeft.setTextColor(getColor2(R.color.white));
							holder.homeOddsRight.setTextColor(getColor2(R.color.white));
						} else {// 未选中
							holder.homeOddsContainer.setBackgroundResource(R.drawable.main_white_left_shap);
							holder.homeOddsLeft.setTextColor(getColor2(R.color.black));
							holder.homeOddsRight.setTextColor(getColor2(R.color.color_999999));
						} 
						notifySelectionChanged();
					}
					
				}
			 });
			 
			 holder.flatOddsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
					if (overFlag) {
						MainTicketFragment.showOverDialog(context, 0);
					} else {
						MixturePassStatusB.setPlayStatus(game, 1);

						boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 1);
					    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
						// 设置UI背景
						if (isSelected) {// 选中
							holder.flatOddsLayout.setBackgroundResource(R.color.color_ff9933);
							holder.flatOddsLeft.setTextColor(getColor2(R.color.white));
							holder.flatOddsRight.setTextColor(getColor2(R.color.white));
						} else {// 未选中
							holder.flatOddsLayout.setBackgroundResource(R.color.white);
							holder.flatOddsLeft.setTextColor(getColor2(R.color.black));
							holder.flatOddsRight.setTextColor(getColor2(R.color.color_999999));
						}
						notifySelectionChanged();
					}

				}
			 });
			 
			 holder.guestOddsContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
					if (overFlag) {
						MainTicketFragment.showOverDialog(context, 0);
					} else {
						MixturePassStatusB.setPlayStatus(game, 2);

						boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 2);
					    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
						// 设置UI背景
						if (isSelected) {// 选中
							holder.guestOddsContainer.setBackgroundResource(R.drawable.main_org_right_shap);
							holder.guestOddsLeft.setTextColor(getColor2(R.color.white));
							holder.guestOddsRight.setTextColor(getColor2(R.color.white));
						} else {// 未选中
							holder.guestOddsContainer.setBackgroundResource(R.drawable.main_white_right_shap);
							holder.guestOddsLeft.setTextColor(getColor2(R.color.black));
							holder.guestOddsRight.setTextColor(getColor2(R.color.color_999999));
						}
						notifySelectionChanged();

					}
				}
			}); 
		 }
		 //胜平负赔率
         if(currentChildType == 0){ //显示
	         // spf uses the same positions 0 to 5 as rqspf but nothing reads index 6, so six
	         // fields are enough here.
	         String[] odds = game.spf.split(",", -1);
	         if (holder.homeNoOddsLeft != null) {
	        	 holder.homeNoOddsLeft.setText(odds[0]);
	         }
	         if (holder.homeNoOddsRight != null) {
	        	bindOdds(holder.homeNoOddsLeft, holder.homeNoOddsRight,odds[1]);
	         }
	         if (holder.flatNoOddsLeft != null) {
	        	holder.flatNoOddsLeft.setText(odds[2]);
	         }
	         if (holder.flatNoOddsRight != null) {
        	 	bindOdds(holder.flatNoOddsLeft, holder.flatNoOddsRight,odds[3]);
	         }
	         if (holder.guestNoOddsLeft != null) {
	        	holder.guestNoOddsLeft.setText(odds[4]);
	         }
	         if (holder.guestNoOddsRight != null) {
	        	 bindOdds(holder.guestNoOddsLeft, holder.guestNoOddsRight,odds[5]);
	         }
	         
	         //判断选中的状态
	         if(MixturePassStatusB.getPlayStatus(game.event_id, 3)){// 选中
	        	 // In type 0 the spf cells take the _top_ shape variants, pairing with the
	        	 // top-cornered spf header set in the switch.
	        	 holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_org_left_top_shap);
	        	 holder.homeNoOddsLeft.setTextColor(getColor2(R.color.white));
	        	 holder.homeNoOddsRight.setTextColor(getColor2(R.color.white));
	         }else{//非选中
	        	 holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_white_left_top_shap);
	        	 holder.homeNoOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.homeNoOddsRight.setTextColor(getColor2(R.color.color_999999));
	         }
	         if(MixturePassStatusB.getPlayStatus(game.event_id, 4)){//选中
	        	 holder.flatNoOddsLayout.setBackgroundResource(R.color.color_ff9933);
	        	 holder.flatNoOddsLeft.setTextColor(getColor2(R.color.white));
	        	 holder.flatNoOddsRight.setTextColor(getColor2(R.color.white));
	         }else{//非选中
	        	 holder.flatNoOddsLayout.setBackgroundResource(R.color.white);
	        	 holder.flatNoOddsLeft.setTextColor(getColor2(R.color.black));
	        	 holder.flatNoOddsRight.setTextColor(getColor2(R.color.color_999999));
	         }
	         if(MixturePassStatusB.getPlayStatus(game.event_id, 5)){// 选中
	        	 holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_org_right_top_shap);
	        	 holder.guestNoOddsLeft.setTextColor(getColor2(R.color.white));
	        	 holder.guestNoOddsRight.setTextColor(getColor2(R.color.white));
	         }else{
	        	 holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_white_right_top_shap);
	        	 holder.guestNoOddsLeft.setTextColor(getColor2(R.color.black));
	        	 holder.guestNoOddsRight.setTextColor(getColor2(R.color.color_999999));
	         }
	         
			 // Indices 3, 4 and 5 select spf outcomes; the same canSelectEvent check with index 0
			 // guards them before any write.
			 holder.homeNoOddsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
						if (overFlag) {
							MainTicketFragment.showOverDialog(context,0);
						} else {
							//玩法：胜平负
							MixturePassStatusB.setPlayStatus(game, 3);
							
							boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 3);
							Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
							// 设置UI背景
							if (isSelected) {// 选中
								holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_org_left_top_shap);
								holder.homeNoOddsLeft.setTextColor(getColor2(R.color.white));
								holder.homeNoOddsRight.setTextColor(getColor2(R.color.white));
							} else {// 未选中
								holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_white_left_top_shap);
								holder.homeNoOddsLeft.setTextColor(getColor2(R.color.black));
								holder.homeNoOddsRight.setTextColor(getColor2(R.color.color_999999));
							} 
							notifySelectionChanged();
						}
						
					}
				 });
				
			 holder.flatNoOddsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
						if (overFlag) {
							MainTicketFragment.showOverDialog(context,0);
						}else{
							MixturePassStatusB.setPlayStatus(game, 4);
							 
							boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 4);
						    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
							// 设置UI背景
							if (isSelected) {// 选中
								holder.flatNoOddsLayout.setBackgroundResource(R.color.color_ff9933);
								holder.flatNoOddsLeft.setTextColor(getColor2(R.color.white));
								holder.flatNoOddsRight.setTextColor(getColor2(R.color.white));
							} else {// 未选中
								holder.flatNoOddsLayout.setBackgroundResource(R.color.white);
								holder.flatNoOddsLeft.setTextColor(getColor2(R.color.black));
								holder.flatNoOddsRight.setTextColor(getColor2(R.color.color_999999));
							}
							notifySelectionChanged();
						}

					}
				 });
				 
			 holder.guestNoOddsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
						if (overFlag) {
							MainTicketFragment.showOverDialog(context,0);
						} else {
							MixturePassStatusB.setPlayStatus(game, 5);
							
							boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 5);
						    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
							// 设置UI背景
							if (isSelected) {// 选中
								holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_org_right_top_shap);
								holder.guestNoOddsLeft.setTextColor(getColor2(R.color.white));
								holder.guestNoOddsRight.setTextColor(getColor2(R.color.white));
							} else {// 未选中
								holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_white_right_top_shap);
								holder.guestNoOddsLeft.setTextColor(getColor2(R.color.black));
								holder.guestNoOddsRight.setTextColor(getColor2(R.color.color_999999));
							}
							notifySelectionChanged();

						}
					}
				}); 
		 }
         
         //胜平负
         if(currentChildType == 2){ //显示
	         // Type 2 shows only the spf row, so the spf cells take the full-side left and right
	         // shapes instead of the top ones.
	         String[] odds = game.spf.split(",", -1);
	         if (holder.homeNoOddsLeft != null) {
	        	 holder.homeNoOddsLeft.setText(odds[0]);
	         }
	         if (holder.homeNoOddsRight != null) {
	        	 bindOdds(holder.homeNoOddsLeft, holder.homeNoOddsRight,odds[1]);
	         }
	         if (holder.flatNoOddsLeft != null) {
	        	 holder.flatNoOddsLeft.setText(odds[2]);
	         }
	         if (holder.flatNoOddsRight != null) {
	        	 bindOdds(holder.flatNoOddsLeft, holder.flatNoOddsRight, odds[3]);
	         }
	         if (holder.guestNoOddsLeft != null) {
	        	 holder.guestNoOddsLeft.setText(odds[4]);
	         }
	         if (holder.guestNoOddsRight != null) {
	        	 bindOdds(holder.guestNoOddsLeft, holder.guestNoOddsRight,odds[5]);
	         }
	         
	         //判断选中的状态
	         if(MixturePassStatusB.getPlayStatus(game.event_id, 3)){// 选中
	        	 holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_org_left_shap);
	        	 holder.homeNoOddsLeft.setTextColor(getColor2(R.color.white));
	        	 holder.homeNoOddsRight.setTextColor(getColor2(R.color.white));
	         }else{//非选中
	        	 holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_white_left_shap);
	        	 holder.homeNoOddsLeft.setTextColor(getColor2(R.color.black));
				 holder.homeNoOddsRight.setTextColor(getColor2(R.color.color_999999));
	         }
	         if(MixturePassStatusB.getPlayStatus(game.event_id, 4)){//选中
	        	 holder.flatNoOddsLayout.setBackgroundResource(R.color.color_ff9933);
	        	 holder.flatNoOddsLeft.setTextColor(getColor2(R.color.white));
	        	 holder.flatNoOddsRight.setTextColor(getColor2(R.color.white));
	         }else{//非选中
	        	 holder.flatNoOddsLayout.setBackgroundResource(R.color.white);
	        	 holder.flatNoOddsLeft.setTextColor(getColor2(R.color.black));
	        	 holder.flatNoOddsRight.setTextColor(getColor2(R.color.color_999999));
	         }
	         if(MixturePassStatusB.getPlayStatus(game.event_id, 5)){// 选中
	        	 holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_org_right_shap);
	        	 holder.guestNoOddsLeft.setTextColor(getColor2(R.color.white));
	        	 holder.guestNoOddsRight.setTextColor(getColor2(R.color.white));
	         }else{
	        	 holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_white_right_shap);
	        	 holder.guestNoOddsLeft.setTextColor(getColor2(R.color.black));
	        	 holder.guestNoOddsRight.setTextColor(getColor2(R.color.color_999999));
	         }

			 holder.homeNoOddsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
						if (overFlag) {
							MainTicketFragment.showOverDialog(context, 0);
						} else {
							//玩法：胜平负
							MixturePassStatusB.setPlayStatus(game, 3);
							
							boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 3);
							Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
							// 设置UI背景
							if (isSelected) {// 选中
								holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_org_left_shap);
								holder.homeNoOddsLeft.setTextColor(getColor2(R.color.white));
								holder.homeNoOddsRight.setTextColor(getColor2(R.color.white));
							} else {// 未选中
								holder.homeNoOddsLayout.setBackgroundResource(R.drawable.main_white_left_shap);
								holder.homeNoOddsLeft.setTextColor(getColor2(R.color.black));
								holder.homeNoOddsRight.setTextColor(getColor2(R.color.color_999999));
							} 
							notifySelectionChanged();
						}
						
					}
				 });
				
			 holder.flatNoOddsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
						if (overFlag) {
							MainTicketFragment.showOverDialog(context, 0);
						}else{
							MixturePassStatusB.setPlayStatus(game, 4);
							 
							boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 4);
						    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
							// 设置UI背景
							if (isSelected) {// 选中
								holder.flatNoOddsLayout.setBackgroundResource(R.color.color_ff9933);
								holder.flatNoOddsLeft.setTextColor(getColor2(R.color.white));
								holder.flatNoOddsRight.setTextColor(getColor2(R.color.white));
							} else {// 未选中
								holder.flatNoOddsLayout.setBackgroundResource(R.color.white);
								holder.flatNoOddsLeft.setTextColor(getColor2(R.color.black));
								holder.flatNoOddsRight.setTextColor(getColor2(R.color.color_999999));
							}
							notifySelectionChanged();
						}

					}
				 });
				 
			 holder.guestNoOddsLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						boolean overFlag = MainTicketFragment.canSelectEvent(game.event_id, 0);
						if (overFlag) {
							MainTicketFragment.showOverDialog(context,0);
						} else {
							MixturePassStatusB.setPlayStatus(game, 5);
							
							boolean isSelected = MixturePassStatusB.getPlayStatus(game.event_id, 5);
						    Logger.log(" 状态 :" + (isSelected ? "选中" : "非选中"));
							// 设置UI背景
							if (isSelected) {// 选中
								holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_org_right_shap);
								holder.guestNoOddsLeft.setTextColor(getColor2(R.color.white));
								holder.guestNoOddsRight.setTextColor(getColor2(R.color.white));
							} else {// 未选中
								holder.guestNoOddsLayout.setBackgroundResource(R.drawable.main_white_right_shap);
								holder.guestNoOddsLeft.setTextColor(getColor2(R.color.black));
								holder.guestNoOddsRight.setTextColor(getColor2(R.color.color_999999));
							}
							notifySelectionChanged();

						}
					}
				});
         } 
		 // Tapping the league name, the close time or the analyze area opens the same detail
		 // screen, passing the game's event_id as the "event_id" extra.
		 holder.passName.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, MatchDetailFragmentActivity.class);
					intent.putExtra("event_id", game.event_id);
					context.startActivity(intent);
				}
			});
				
			holder.passTime.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, MatchDetailFragmentActivity.class);
					intent.putExtra("event_id", game.event_id);
					context.startActivity(intent);
				}
			});
				
		holder.analyzeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", game.event_id); 
				context.startActivity(intent);
			}
		});
		//记录本次的子Item类型
		lastChildType = currentChildType;
		return convertView;
	} 
	
	private int[] rqIcons;
	
	/**
	 * 根据让球数显示主队或客队一侧的让球文本
	 * @param holder
	 * @param rqNum
	 */
	private void bindRqNum(ViewHolder holder,int rqNum){
			// 0 hides both labels; a positive count is shown on the guest side and a negative one
			// on the home side as its absolute value. For example, -1 shows main_rqnum formatted
			// with 1 on the home cell, and 2 shows it formatted with 2 on the guest cell.
			if (rqNum == 0) {
				holder.homeOddsImage.setVisibility(View.GONE);
				holder.guestOddsImage.setVisibility(View.GONE);
			}else if(rqNum >0){
				holder.homeOddsImage.setVisibility(View.GONE);
				holder.guestOddsImage.setVisibility(View.VISIBLE);
				holder.guestOddsImage.setText(String.format(context.getResources().getString(R.string.main_rqnum), rqNum));
			}else if(rqNum <0){
				holder.homeOddsImage.setVisibility(View.VISIBLE);
				holder.guestOddsImage.setVisibility(View.GONE);
				holder.homeOddsImage.setText(String.format(context.getResources().getString(R.string.main_rqnum), Math.abs(rqNum)));
			}
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The whole row reports itself as selectable; picking outcomes still goes through the
		// per-cell click listeners.
		return true;
	}
	
	/**
	 * 通知选择状态已改变
	 */
	private void notifySelectionChanged() {
		// With no listener registered the callback is simply skipped.
		if (selectionListener != null) {
			selectionListener.onSelectionChanged();
		}
	}
	
	/**
	 * 子项布局类型：0让球胜平负与胜平负都显示，1仅让球胜平负，2仅胜平负
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// There is no bounds fallback here, so the positions must be valid; the mode is read again
		// on each call, so it follows the current value and not the one setData used.
		GameInfo info = childGames.get(groupPosition).get(childPosition);
		int currentScheme = XSHApplication.singlePassMode;
		// With both strings present: only spf flagged gives 2, only rqspf flagged gives 1, and
		// both or neither flagged gives 0. With one string present, that string's flag must be set
		// to get 1 or 2; otherwise the result is 0.
		if(currentScheme == 1){
			return (!TextUtils.isEmpty(info.rqspf)&& !TextUtils.isEmpty(info.spf)) ? (CommonUtils.isLastFlagSet(info.spf) && !CommonUtils.isLastFlagSet(info.rqspf)) ? 2 : 
				(!CommonUtils.isLastFlagSet(info.spf) && CommonUtils.isLastFlagSet(info.rqspf)) ? 1 : 0  
				: (!TextUtils.isEmpty(info.rqspf)&& TextUtils.isEmpty(info.spf) && CommonUtils.isLastFlagSet(info.rqspf)) ? 1
				: (TextUtils.isEmpty(info.rqspf)&& !TextUtils.isEmpty(info.spf) && CommonUtils.isLastFlagSet(info.spf)) ? 2 : 0;
		}else{ 
			// Flags are ignored outside mode 1: both strings present gives 0, only rqspf gives 1,
			// only spf gives 2, and neither gives 0.
			return (!TextUtils.isEmpty(info.rqspf)&& !TextUtils.isEmpty(info.spf)) ? 0 : (!TextUtils.isEmpty(info.rqspf)&& TextUtils.isEmpty(info.spf)) 
					? 1:(TextUtils.isEmpty(info.rqspf)&& !TextUtils.isEmpty(info.spf))?2:0;
		}
	}
	
	/**
	 * 设置赔率右侧百分比的显示
	 */
	private void bindOdds(TextView textLeft,TextView textRight,String value){
		// The percentage is shown only when MainSupportStore.isSupport() is true and the value is
		// non-empty; in every other case the left text is centred and the right view hidden, so a
		// recycled cell never keeps an old percentage.
		if (MainSupportStore.isSupport()) {
			if(value != null && !"".equals(value)){
				textLeft.setGravity(Gravity.RIGHT);
				textRight.setVisibility(View.VISIBLE);
				// For example, value "45" becomes "45%", and the range 2..3 covers only the
				// trailing % sign, passed along with the text_size_18_8 pixel size.
				String text = value + "%";
				CommonUtils.setColoredText(textRight, 0, text, text.length() - 1, text.length(), 
						context.getResources().getDimensionPixelOffset(R.dimen.text_size_18_8));
			}else{
				textLeft.setGravity(Gravity.CENTER);
				textRight.setVisibility(View.GONE);
			}
		}else{
			textLeft.setGravity(Gravity.CENTER);
			textRight.setVisibility(View.GONE);
		}
	}
	
	@Override
	public int getChildTypeCount() {
		// Must match the number of distinct values getChildType can return, which are 0, 1 and 2.
		return childTypeCount;
	}
	
	/**
	 * ViewHolder，缓存分组和子项中的控件，避免重复findViewById
	 */
    private class ViewHolder {
    	/**
    	 * Group-row views, filled only by getGroupView; copyFrom does not copy them.
    	 */
    	private TextView groupText;
        private ImageView groupImage;
        
        private TextView single; //单关标记
      
        /**
         * Shows start_sale_week_no, or empty text when that is null.
         */
        private TextView gameTitle;
        private TextView passName;
        private TextView passTime;
        
        private TextView homeTeamName;
      
        /**
         * Home-side label for the bindRqNum count, made visible only when the count is negative.
         */
        private TextView homeOddsImage;

        //主队让球胜平负
        private LinearLayout homeOddsLayout;
        /**
         * Left holds the odds text and right the optional percentage from bindOdds; every Left and
         * Right pair below follows the same split.
         */
        private TextView homeOddsLeft;
        private TextView homeOddsRight;
        
        //主队胜平负
        private LinearLayout homeNoOddsLayout;
        private TextView homeNoOddsLeft;
        private TextView homeNoOddsRight;
        
        //平局让球胜平负
        private LinearLayout flatOddsLayout;
        private TextView flatOddsLeft;
        private TextView flatOddsRight;
        
        //平局胜平负
        private LinearLayout flatNoOddsLayout;
        private TextView flatNoOddsLeft;
        private TextView flatNoOddsRight;
       
        private TextView guestTeamName; 
       
        
        /**
         * Guest-side label for the bindRqNum count, made visible only when the count is positive.
         */
        private TextView guestOddsImage;
    
        //客队让球胜平负
        private LinearLayout guestOddsLayout;
        private TextView guestOddsLeft;
        private TextView guestOddsRight;
        
        //客队胜平负
        private LinearLayout guestNoOddsLayout;
        private TextView guestNoOddsLeft;
        private TextView guestNoOddsRight;
        
         //container
        private RelativeLayout homeOddsContainer;
        /**
         * These containers, not the inner LinearLayouts, carry the click listeners and selection
         * backgrounds of the rqspf home and guest cells.
         */
        private RelativeLayout guestOddsContainer;
      
        /**
         * Tapping it opens the match detail screen for the row's event_id.
         */
        private LinearLayout analyzeLayout;
        
        private LinearLayout leftLayout; //高度随子项类型变化
        /**
         * Header labels of the spf and rqspf rows; their visibility and corner background change
         * with the row type in the switch.
         */
        private TextView spfText;
        private TextView rqspfText;
        
        /**
         * 从另一个ViewHolder复制子项控件引用
         * @param other
         */
        public void copyFrom(ViewHolder other) {
			// Copies every child-row reference; groupText and groupImage are left out because only
			// group rows use them.
			this.single = other.single;
			this.gameTitle = other.gameTitle;
			this.passName = other.passName;
			this.passTime = other.passTime;
			this.homeTeamName = other.homeTeamName;
			this.homeOddsImage = other.homeOddsImage;
			this.homeOddsLayout = other.homeOddsLayout;
			this.homeOddsLeft = other.homeOddsLeft;
			this.homeOddsRight = other.homeOddsRight;
			this.homeNoOddsLayout = other.homeNoOddsLayout;
			this.homeNoOddsLeft = other.homeNoOddsLeft;
			this.homeNoOddsRight = other.homeNoOddsRight;
			this.flatOddsLayout = other.flatOddsLayout;
			this.flatOddsLeft = other.flatOddsLeft;
			this.flatOddsRight = other.flatOddsRight;
			this.flatNoOddsLayout = other.flatNoOddsLayout;
			this.flatNoOddsLeft = other.flatNoOddsLeft;
			this.flatNoOddsRight = other.flatNoOddsRight;
			this.guestTeamName = other.guestTeamName;
			this.guestOddsImage = other.guestOddsImage;
			this.guestOddsLayout = other.guestOddsLayout;
			this.guestOddsLeft = other.guestOddsLeft;
			this.guestOddsRight = other.guestOddsRight;
			this.guestNoOddsLayout = other.guestNoOddsLayout;
			this.guestNoOddsLeft = other.guestNoOddsLeft;
			this.guestNoOddsRight = other.guestNoOddsRight;
			this.homeOddsContainer = other.homeOddsContainer;
			this.guestOddsContainer = other.guestOddsContainer;
			this.analyzeLayout = other.analyzeLayout;
			this.leftLayout = other.leftLayout;
			this.spfText = other.spfText;
			this.rqspfText = other.rqspfText;
		}
        
    }
    
    private int getColor2(int color) {
        // Turns a colour resource id into the colour int that setTextColor expects.
        return context.getResources().getColor(color);
    }

}
