/*
 * Groups match entries into an expandable list keyed by sale date plus weekday, for either the
 * score play (playType 203) or the half/full-time play, and binds each match row with its current
 * selection. setPlayType must come before setGames, because playType decides which field (score or
 * half_aud) a match needs in order to be listed, and later which dialogs and result formatters
 * apply. setGames rebuilds groups and children as parallel lists, so children.get(i) holds the
 * matches shown under groups.get(i). Row clicks open a betting dialog, the match detail screen or
 * an odds dialog, and the shared Handler is passed on to the betting dialogs. Selection text is
 * read back from stored bitmasks every time a row binds.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import com.jalvirex.caipiao.module.LotteryScoreDialog;
import com.jalvirex.caipiao.module.MixtureScoreDialog;
import com.jalvirex.caipiao.module.OddDetailDialog;
import com.jalvirex.caipiao.operation.HalfPlayStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.ScoreHelper;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class LotteryScoreExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Group labels in first-seen order after the sale-date sort; index i here pairs with index i
	 * in children.
	 */
	private List<String> groups = new ArrayList<String>();
	/**
	 * Matches per group after the league and play-field filters, each list sorted by
	 * sortGroup1Default.
	 */
	private List<List<GameInfo>> children = new ArrayList<List<GameInfo>>();
	private Context context;
	private SelectionListener callback;
	private Handler handler;
	/**
	 * 203 selects the score play; every other value is handled as the half/full-time play
	 * throughout the adapter.
	 */
	private int playType = 0;
	
	public LotteryScoreExpandableAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	public void setPlayType(int playType) {
		Logger.log("score or half  statu ---%1$s", playType);
		this.playType = playType;
	}

	public void setCallback(SelectionListener callback) {
		this.callback = callback;
	}
	
	public void clear() {
		children.clear();
		groups.clear();
	}
	
	/**
	 * Rebuilds both lists from scratch. This method does not notify the list view, so the caller
	 * has to do that afterwards.
	 */
	public void setGames(List<GameInfo> games) {
		clear();
		// When singlePassMode is 1, a match must also pass CommonUtils.isLastFlagSet on its score
		// to be listed; otherwise only the date label, the league filter and the play field
		// decide.
		int statusCode = XSHApplication.singlePassMode;
		// 从本地取筛选数据
		List<String> shaiLeagues = ShaiInfoStore.loadShaiData();
		if (statusCode == 1) {
			OperationDataManager.getInstance().sortByStartSaleDate(games);
			for (GameInfo gameInfo : games) {
				String groupItem = gameInfo.start_sale_date + " "
						+ gameInfo.start_sale_week;
				// contains keeps each label once. Only a match that carries the current play's
				// field creates a label; for example, with playType 203 a match with an empty
				// score creates no group.
				if (!groups.contains(groupItem)) {
					// 203: 比分玩法
					if (playType == 203) {
						if (gameInfo.score != null && !"".equals(gameInfo.score))
							groups.add(groupItem);
					} else {
						if (gameInfo.half_aud != null && !"".equals(gameInfo.half_aud))
						groups.add(groupItem);
					}
				}
			}
			// 初始化子数组
			for (int i = 0; i < groups.size(); i++) {
				List<GameInfo> gameList1 = new ArrayList<GameInfo>();
				for (GameInfo gameInfo : games) {
					// This check applies only in single-pass mode. A match that fails it may
					// already have created its group label above, which leaves that group empty.
					if (CommonUtils.isLastFlagSet(gameInfo.score)) {
						String groupItem = gameInfo.start_sale_date + " "
								+ gameInfo.start_sale_week;
						if (groups.get(i).equals(groupItem)) {
							// 用来筛选----联赛
							if (!ShaiInfoStore.containsShai(shaiLeagues,
									gameInfo.league_short_name)) {
								if (playType == 203) {
									if (gameInfo.score != null && !"".equals(gameInfo.score))
										gameList1.add(gameInfo);
								} else {
									if (gameInfo.half_aud != null && !"".equals(gameInfo.half_aud))
										gameList1.add(gameInfo);
								}
							}
						}
					}
				}
				// Sorting runs per group after filtering, so order inside a group comes from
				// sortGroup1Default rather than from the sale-date sort.
				OperationDataManager.getInstance().sortGroup1Default(
						gameList1);
				children.add(gameList1);
			}

		} else {
			// Same grouping as the single-pass branch, but without the isLastFlagSet check.
			OperationDataManager.getInstance().sortByStartSaleDate(games);
			for (GameInfo gameInfo : games) {
				String groupItem = gameInfo.start_sale_date + " "
						+ gameInfo.start_sale_week;
				if (!groups.contains(groupItem)) {
					if (playType == 203) {
						if (gameInfo.score != null && !"".equals(gameInfo.score))
							groups.add(groupItem);
					} else {
						if (gameInfo.half_aud != null && !"".equals(gameInfo.half_aud))
							groups.add(groupItem);
					}
				}
			}
			// 初始化子数组
			for (int i = 0; i < groups.size(); i++) {
				List<GameInfo> gameList1 = new ArrayList<GameInfo>();
				for (GameInfo gameInfo : games) {
					String groupItem = gameInfo.start_sale_date + " "
							+ gameInfo.start_sale_week;
					if (groups.get(i).equals(groupItem)) {
						// 用来筛选----联赛
						if (!ShaiInfoStore.containsShai(shaiLeagues,
								gameInfo.league_short_name)) {
							if (playType == 203) {
								if (gameInfo.score != null && !"".equals(gameInfo.score))
									gameList1.add(gameInfo);
							} else {
								if (gameInfo.half_aud != null && !"".equals(gameInfo.half_aud))
									gameList1.add(gameInfo);
							}
						}
					}
				}
				OperationDataManager.getInstance().sortGroup1Default(
						gameList1);
				children.add(gameList1);
			}
		}

	}
	
	@Override
	public int getGroupCount() {
		int count = 0;
		if (groups != null)
			count = groups.size();
		return count;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		// children is created with the adapter and never reassigned, so this check always passes;
		// groupPosition must be below groups.size().
		if (children != null) {
			Logger.log("LotteryScore---childData.get(groupPosition).size()  "
							+ children.get(
									groupPosition).size());
			count = children.get(groupPosition).size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object type = null;
		// Returns Integer 0 instead of a label when there are no groups.
		if (groups.size() == 0) {
			type = 0;
		} else {
			type = groups.get(groupPosition);
		}
		return type;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object type = null;
		// An empty group yields a fresh, blank GameInfo instead of an index error. getGroupView
		// relies on this when it asks for child 0 of a group whose matches were all filtered out.
		if (children.size() == 0 || children.get(groupPosition).size() == 0) {
			type = new MixturePassResponse.GameInfo();
		} else {
			type = children.get(groupPosition).get(childPosition);
		}
		return type;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false, since setGames can
		// reorder or drop entries.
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
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		Logger.log("getGroupView  ---  childData.get(groupPosition).size()  "
						+ children.get(groupPosition).size());
		// With no groups there is nothing to bind, and a null view is returned.
		if (groups.size() == 0) {
			convertView = null;
		} else {
			final GameInfo gameInfo = (GameInfo) getChild(groupPosition, 0);
			ChildViewHolder holder = null;
			// Group rows reuse ChildViewHolder, but fill only groupText and groupImage.
			if (convertView == null) {
				holder = new ChildViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.group_layout, null);
				holder.groupText = (TextView) convertView.findViewById(R.id.group_text);
				holder.groupImage = (ImageView) convertView.findViewById(R.id.group_img);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			// The header formats the date label together with the live child count; for example, a
			// group holding 3 matches shows its label with 3.
			holder.groupText.setText(context.getString(R.string.main_game_group_info2,
					groups.get(groupPosition),
					getChildrenCount(groupPosition)));
			// The expanded icon is set first and then replaced when collapsed, so a recycled view
			// always ends with the icon for its current state.
			holder.groupImage.setImageResource(R.drawable.expanded);
			if (!isExpanded) {
				holder.groupImage.setImageResource(R.drawable.unexpand);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final GameInfo gameInfo = children.get(groupPosition).get(childPosition);
		// A fresh holder is filled on every call, either from the newly inflated layout or by
		// copying references out of the recycled view's tagged holder.
		ChildViewHolder holder = new ChildViewHolder();

		if (convertView == null) {
			Logger.log("current convertView is null");
			convertView = LayoutInflater.from(context).inflate(
					R.layout.lottery_score_child_item_all, null, false);
			holder.gameNo = (TextView) convertView.findViewById(R.id.lottery_game_tv1);
			holder.leagueName = (TextView) convertView.findViewById(R.id.lottery_pass_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.lottery_pass_time);
			holder.homeTeam = (TextView) convertView.findViewById(R.id.lottery_home_team_name);
			holder.guestTeam = (TextView) convertView.findViewById(R.id.lottery_guest_team_name);
			holder.scoreButton = (TextView) convertView.findViewById(R.id.lottery_score_team_textview);
			holder.analyzeLayout = (LinearLayout) convertView.findViewById(R.id.lottery_game_analyze);
			convertView.setTag(holder);
		} else {
			Logger.log("current convertView is't null");
			ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
			holder.copyFrom(viewHolder);
		}
		// Setting empty text clears any number left over from the previous match on a recycled
		// view.
		if(gameInfo.start_sale_week_no != null){
			holder.gameNo.setText(gameInfo.start_sale_week_no);
		} else {
			holder.gameNo.setText("");
		}
		holder.leagueName.setText(gameInfo.league_short_name); // 联赛名称

		holder.timeText.setText(context.getString(R.string.main_game_info, TimeFormatter.formatTime(gameInfo.close_sale_time)));
		// A ranking of "0" means none is shown. Otherwise the name becomes "[rank]name", and
		// setStyledText gets the range 0 to ranking length + 2 with 12. For example, rank "5" and
		// team "A" give "[5]A" with the range 0 to 3.
		if (!"0".equals(gameInfo.home_team_ranking)) {
			String home_team = null;
			//主队中立时在队名后显示"(中)"字样
			if(gameInfo.is_neutral == 1){
				home_team = "[" + gameInfo.home_team_ranking + "]" + gameInfo.home_team+ "(中)";
			} else{
				home_team = "[" + gameInfo.home_team_ranking + "]" + gameInfo.home_team;
			}
			CommonUtils.setStyledText(holder.homeTeam, context.getResources()
					.getColor(R.color.black), home_team, 0, gameInfo.home_team_ranking.length() + 2, 12,
					context);
		} else {
			String home_team="";
			//主队中立时在队名后显示"(中)"字样
			if(gameInfo.is_neutral == 1){
				home_team = home_team + gameInfo.home_team+ "(中)";
			} else{
				home_team = home_team + gameInfo.home_team;
			}
			// An empty range from 0 to 0 is passed, so no part of the name is marked.
			CommonUtils.setStyledText(holder.homeTeam, context.getResources()
					.getColor(R.color.black), home_team, 0, 0, 0,
					context);
		}

		if (!"0".equals(gameInfo.guest_team_ranking)) {
			// The ranking follows the guest name, and the range covers the last ranking.length() +
			// 2 characters. For example, "B[12]" has length 5, so the range is 1 to 5.
			String guest_team = gameInfo.guest_team + "["
					+ gameInfo.guest_team_ranking + "]";
			CommonUtils.setStyledText(holder.guestTeam, context.getResources()
					.getColor(R.color.black), guest_team,
					guest_team.length()
							- (gameInfo.guest_team_ranking.length() + 2),
					guest_team.length(), 12, context);
		} else {
			String guest_team = gameInfo.guest_team;
			// The range starts and ends at the name length, so it is empty.
			CommonUtils.setStyledText(holder.guestTeam, context.getResources()
					.getColor(R.color.black), guest_team, guest_team.length(),
					guest_team.length(), 0, context);
		}

		// A null or empty result means nothing is selected for this event yet, so the button shows
		// the bet prompt. Otherwise it lists the chosen outcomes in white on the orange
		// background.
		String playResult = formatResult(gameInfo.event_id);
		if (TextUtils.isEmpty(playResult)) {
			holder.scoreButton.setText("立即投注");
			holder.scoreButton.setTextColor(getColor3(R.color.color_ff9933));
			holder.scoreButton
					.setBackgroundResource(R.drawable.lottery_score_button_ffffff);
		} else {
			holder.scoreButton.setText(playResult);
			holder.scoreButton.setTextColor(getColor3(R.color.white));
			holder.scoreButton
					.setBackgroundResource(R.drawable.lottery_score_button_ff9933);
		}

		holder.scoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When canSelectEvent returns true for this event, the over dialog is shown and no
				// betting dialog opens.
				if (MainTicketFragment.canSelectEvent(gameInfo.event_id, 0)) {
					MainTicketFragment.showOverDialog(context, 0);
					return;
				}

				// The score play uses MixtureScoreDialog and the other play uses
				// LotteryScoreDialog; both receive the adapter's handler.
				if (playType == 203) {
					MixtureScoreDialog mixtureScoreDialog = new MixtureScoreDialog(
							context, gameInfo, handler);
					mixtureScoreDialog.show();
				} else {
					LotteryScoreDialog dialog = new LotteryScoreDialog(context,
							gameInfo, handler);
					dialog.show();
				}
			}
		});

		// The league name, the time and the analysis area all open the same match detail screen,
		// keyed by event_id.
		holder.leagueName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", gameInfo.event_id);
				context.startActivity(intent);
			}
		});

		holder.timeText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", gameInfo.event_id);
				context.startActivity(intent);
			}
		});

		holder.analyzeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", gameInfo.event_id);
				context.startActivity(intent);
			}
		});

		holder.guestTeam.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// OddDetailDialog gets 2 for the score play and 1 for the half/full-time play.
				if (playType == 203) {
					new OddDetailDialog(context, gameInfo, 2).show();
				} else {
					new OddDetailDialog(context, gameInfo, 1).show();
				}

			}
		});

		return convertView;
	}

	private int getColor3(int id) {
		return context.getResources().getColor(id);
	}

	/**
	 * Picks the formatter by playType; both formatters return null when no bit is set.
	 */
	private String formatResult(String eventid) {
		String playResult = null;
		if (playType == 203) {
			playResult = formatScoreResult(eventid);
		} else {
			playResult = formatHalfResult(eventid);
		}
		return playResult;
	}
	/**
	 * 半全场比分结果显示
	 */
	private String formatHalfResult(String eventid) {
		// HalfPlayStore gives a bitmask where bit i picks entry i of R.array.half_aud, for i from
		// 0 to 8. For example, 5 (bits 0 and 2) yields values[0] + " " + values[2].
		StringBuilder sb = new StringBuilder();
		int result2 = HalfPlayStore.getResultValue2(eventid);
		if (result2 != 0) {
			String[] values = context.getResources().getStringArray(
					R.array.half_aud);
			for (int i = 0; i < 9; i++) {
				int res = 1 << i;
				if ((result2 & res) != 0) {
					sb.append(values[i] + " ");
				}
			}
		}
		return TextUtils.isEmpty(sb.toString()) ? null : sb.substring(0,
				sb.toString().length() - 1).toString();
	}
	/**
	 * 胜负比分结果显示
	 */
	private String formatScoreResult(String eventid) {
		// Three masks are read with types 0, 1 and 2 and appended in the order win (14 bits), flat
		// (6 bits), lost (14 bits). Bit i maps to entry i of the matching array, and a mask of 0
		// skips its array entirely.
		StringBuilder sb = new StringBuilder();
		int winResult = ScoreHelper.getScoreByType(eventid, 0);
		if (winResult != 0) {
			String[] values = context.getResources().getStringArray(
					R.array.main_score_win);
			for (int i = 0; i < 14; i++) {
				int res = 1 << i;
				if ((winResult & res) != 0) {
					sb.append(values[i] + " ");
				}
			}
		}

		int flatResult = ScoreHelper.getScoreByType(eventid, 1);
		if (flatResult != 0) {
			String[] values = context.getResources().getStringArray(
					R.array.main_score_flat);
			for (int i = 0; i < 6; i++) {
				int res = 1 << i;
				if ((flatResult & res) != 0) {
					sb.append(values[i] + " ");
				}
			}
		}

		int lostResult = ScoreHelper.getScoreByType(eventid, 2);
		if (lostResult != 0) {
			String[] values = context.getResources().getStringArray(
					R.array.main_score_lost);
			for (int i = 0; i < 14; i++) {
				int res = 1 << i;
				if ((lostResult & res) != 0) {
					sb.append(values[i] + " ");
				}
			}
		}
		// An empty builder gives null, which callers test with TextUtils.isEmpty; otherwise the
		// substring drops the final separator space.
		return TextUtils.isEmpty(sb.toString()) ? null : sb.substring(0,
				sb.toString().length() - 1).toString();
	}

	/**
	 * Serves both row kinds: group rows use groupText and groupImage, and child rows use the rest.
	 */
	private class ChildViewHolder {
		private TextView gameNo;
		private TextView leagueName;
		private TextView timeText;
		private TextView homeTeam;
		private TextView guestTeam;
		private TextView groupText;
		private TextView scoreButton;
		private ImageView groupImage;
		private LinearLayout analyzeLayout;

		/**
		 * Copies only the child-row views; groupText and groupImage are not carried over.
		 */
		public void copyFrom(ChildViewHolder viewHolder) {
			gameNo = viewHolder.gameNo;
			leagueName = viewHolder.leagueName;
			timeText = viewHolder.timeText;
			homeTeam = viewHolder.homeTeam;
			guestTeam = viewHolder.guestTeam;
			scoreButton = viewHolder.scoreButton;
			analyzeLayout = viewHolder.analyzeLayout;
		}

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are selectable, while their actions run through the click listeners set on
		// individual views in getChildView.
		return true;
	}

}
