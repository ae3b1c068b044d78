/*
 * Turns a list of basketball games into date-and-week groups for an expandable list, keeping only
 * games with a non-empty dxf string and dropping leagues that ShaiInfoStore.containsShai finds in
 * the stored filter list. setData must run before display: it fills groupDates and childData in
 * parallel, so childData.get(i) holds the games for groupDates.get(i). When
 * XSHApplication.singlePassMode is 1, children are further limited to games for which
 * CommonUtils.isLastFlagSet(dxf) is true. Each child row shows the three comma-separated dxf
 * fields and two options, indexes 0 and 1, whose state PlayStatusHelper keeps. A tap toggles an
 * option unless MainTicketFragment.canSelectBdEvent blocks it, then restyles the row and informs
 * the optional SelectionListener.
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
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.PlayStatusHelper;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BasketballExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String> groupDates = new ArrayList<String>();
	private List<List<GameInfo>> childData = new ArrayList<List<GameInfo>>();
	private LayoutInflater inflater;
	private SelectionListener listener;
	private int lastChildType;
	private final int maxChildTypes = 3;
	private int currentChildType = 0;
	/**
	 * Counts distinct date-and-week keys found in the last setData call, so it ends equal to
	 * groupDates.size().
	 */
	private int validGroupCount = 0;

	public BasketballExpandableAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(context);
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void clearData() {
		childData.clear();
		groupDates.clear();
	}

	/**
	 * Works in two passes: the first collects each distinct "date week" key from games with a dxf
	 * value, and the second scans all games again for each key. This makes the cost groups times
	 * games. A key becomes a group before any filtering, so a group can end with no children while
	 * still being counted.
	 */
	public void setData(final List<GameInfo> data) {
		clearData();
		validGroupCount = 0;
		final int passType = XSHApplication.singlePassMode;
		final List<String> shaiData = ShaiInfoStore.loadShaiData();
		List<GameInfo> oddInfos;
		//单关
		if(passType==1){
			// Runs before keys are collected, so group order follows the order this sort leaves
			// the data in.
			OperationDataManager.getInstance().sortGroup2ByDate(data);
			for (GameInfo info : data) {
				if (!TextUtils.isEmpty(info.dxf)) {
					// Key is date, one space, week; games that share both land in the same group.
					String key = new StringBuilder().append(info.date).append(" ").append(info.week).toString();
					if (!groupDates.contains(key)) {
						validGroupCount++;
						groupDates.add(key);
					}
				}
			}
			for(int i=0;i<groupDates.size();i++){
				oddInfos = new ArrayList<GameInfo>();
				for (GameInfo info : data) {
					if (!TextUtils.isEmpty(info.dxf)) {
						// The single-pass filter is applied only here, not while collecting keys,
						// which is how a group can end up empty in this mode.
						if (CommonUtils.isLastFlagSet(info.dxf)) {
							String key = new StringBuilder().append(info.date).append(" ").append(info.week).toString();
							if (groupDates.get(i).equals(key)) {
								if (!ShaiInfoStore.containsShai(shaiData, info.league_short_name)) {
									oddInfos.add(info);
								}
							}
						}
					}
				}
				// Within a group, children are ordered by the match number.
				OperationDataManager.getInstance().sortGroup2ByNo(oddInfos);
				childData.add(oddInfos);
			}
		}else{
			// Same two passes as above but without the isLastFlagSet filter.
			OperationDataManager.getInstance().sortGroup2ByDate(data);
			for (GameInfo info : data) {
				if (!TextUtils.isEmpty(info.dxf)) {
					String key = new StringBuilder().append(info.date).append(" ").append(info.week).toString();
					if (!groupDates.contains(key)) {
						validGroupCount++;
						groupDates.add(key);
					}
				}
			}
			for (int i = 0; i < groupDates.size(); i++) {
				oddInfos = new ArrayList<GameInfo>();
				for (GameInfo info : data) {
					if (!TextUtils.isEmpty(info.dxf)) {
						String key = new StringBuilder().append(info.date).append(" ").append(info.week).toString();
						if (groupDates.get(i).equals(key)) {
							if (!ShaiInfoStore.containsShai(shaiData, info.league_short_name)) {
								oddInfos.add(info);
							}
						}
					}
				}
				OperationDataManager.getInstance().sortGroup2ByNo(oddInfos);
				childData.add(oddInfos);
			}
		}
	}

	public int getValidGroupCount() {
		return validGroupCount;
	}

	@Override
	public int getGroupCount() {
		return groupDates != null ? groupDates.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (childData != null) {
			Logger.log("childData.get(groupPosition).size()  " + childData.get(groupPosition).size());
		}
		// childData.get throws for a group index outside the list, so callers must stay within
		// getGroupCount.
		return childData != null ? childData.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With no groups an Integer 0 is returned in place of a key string.
		return groupDates.size() != 0 ? groupDates.get(groupPosition) : Integer.valueOf(0);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// An empty group yields a blank GameInfo rather than an index error.
		if (childData.size() != 0 && (childData.get(groupPosition).size() != 0))
			return childData.get(groupPosition).get(childPosition);
		else
			return new GameInfo();

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions and shift whenever setData rebuilds the lists.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder groupHolder;
		if (groupDates.size() == 0) {
			convertView = null;
		} else {
			if (convertView == null) {
				groupHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.group_layout, null);
				groupHolder.groupText = (TextView) convertView.findViewById(R.id.group_text);
				groupHolder.groupImage = (ImageView) convertView.findViewById(R.id.group_img);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (ViewHolder) convertView.getTag();
			}

			// The header shows the group key and its child count after filtering, so an emptied
			// group shows zero.
			groupHolder.groupText.setText(context.getString(R.string.main_game_group_info2,
					groupDates.get(groupPosition), getChildrenCount(groupPosition)));

			// The expanded icon is set first and replaced when the group is collapsed, so a
			// recycled header never keeps the wrong icon.
			groupHolder.groupImage.setImageResource(R.drawable.expanded);
			if (!isExpanded) {
				groupHolder.groupImage.setImageResource(R.drawable.unexpand);

			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		// A new holder per call takes its view references from the tag, so the click listeners
		// below restyle this row's views only.
		final GameInfo gameInfo = childData.get(groupPosition).get(childPosition);
		final ViewHolder holder = new ViewHolder();
		// The type comes from the base class and is only logged and stored; every row uses the
		// same child layout.
		currentChildType = getChildType(groupPosition, childPosition);
		Logger.log("LotteryListAdapter current inflater type : " + currentChildType);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_basketball_dxf_child_item, null, false);

			holder.singleText = (TextView) convertView.findViewById(R.id.single);
			holder.gameText = (TextView) convertView.findViewById(R.id.lottery_game_tv1);
			holder.passName = (TextView) convertView.findViewById(R.id.lottery_pass_name);
			holder.passTime = (TextView) convertView.findViewById(R.id.lottery_pass_time);
			holder.homeName = (TextView) convertView.findViewById(R.id.lottery_home_team_name);
			holder.bigLayout = (LinearLayout) convertView.findViewById(R.id.lottery_big);
			holder.smallLayout = (LinearLayout) convertView.findViewById(R.id.lottery_small);
			holder.scoreText = (TextView) convertView.findViewById(R.id.lottery_score);
			holder.bigText = (TextView) convertView.findViewById(R.id.big);
			holder.smallText = (TextView) convertView.findViewById(R.id.small);
			holder.bigLabel = (TextView) convertView.findViewById(R.id.big_tv);
			holder.smallLabel = (TextView) convertView.findViewById(R.id.small_tv);
			holder.guestName = (TextView) convertView.findViewById(R.id.lottery_guest_team_name);
			holder.analyzeLayout = (LinearLayout) convertView.findViewById(R.id.lottery_game_analyze);
			convertView.setTag(holder);
			Logger.log("current convertView is null");
		} else {
			Logger.log("current convertView is't null");
			holder.copyFrom((ViewHolder) convertView.getTag());
		}

		// The single marker follows the same flag that single-pass mode filters on.
		if (CommonUtils.isLastFlagSet(gameInfo.dxf)) {
			holder.singleText.setVisibility(View.VISIBLE);
		} else {
			holder.singleText.setVisibility(View.GONE);
		}

		// A match number of 0 leaves the number cell blank.
		if (gameInfo.no != 0) {
			holder.gameText.setText(new StringBuilder().append(gameInfo.no).toString());
		} else {
			holder.gameText.setText("");
		}
		holder.passName.setText(gameInfo.league_short_name);
		holder.passTime.setText(context.getString(R.string.main_game_info,
				TimeFormatter.formatTime(gameInfo.close_sale_time)));

		// The last three characters, the bracketed mark, get the styled 12-size text; for a home
		// name "ABC" the string is "ABC[主]" with length 6, so characters 3 to 6 are styled.
		String t1 = gameInfo.home_name + "[主]";
		CommonUtils.setStyledText(holder.homeName, getColor5(R.color.black), t1, t1.length() - 3, t1.length(), 12,
				context);

		String t2 = gameInfo.away_name + "[客]";
		CommonUtils.setStyledText(holder.guestName, getColor5(R.color.black), t2, t2.length() - 3, t2.length(), 12,
				context);

		// The limit -1 keeps trailing empty fields, so "a,b," gives three parts; fewer than three
		// comma-separated parts makes str[2] throw. Example: "x,y,z" puts x in the big cell, y in
		// the small cell and z in the score cell.
		String[] str = gameInfo.dxf.split(",", -1);
		if (holder.bigText != null) {
			holder.bigText.setText(str[0]);
		}
		if (holder.smallText != null) {
			holder.smallText.setText(str[1]);
		}
		if (holder.scoreText != null) {
			holder.scoreText.setText(str[2]);
		}

		// Index 0 is the big side: picked shows the orange left shape with white text, otherwise
		// the white shape with grey value and black label.
		if (PlayStatusHelper.getPlayStatus(gameInfo.event_id, 0)) {
			holder.bigLayout.setBackgroundResource(R.drawable.main_org_left_shap);
			holder.bigText.setTextColor(getColor5(R.color.white));
			holder.bigLabel.setTextColor(getColor5(R.color.white));
		} else {
			holder.bigLayout.setBackgroundResource(R.drawable.main_white_left_shap);
			holder.bigText.setTextColor(getColor5(R.color.color_bottom_gary));
			holder.bigLabel.setTextColor(getColor5(R.color.black));
		}

		// Index 1 is the small side, styled the same way with the right-hand shapes.
		if (PlayStatusHelper.getPlayStatus(gameInfo.event_id, 1)) {
			holder.smallLayout.setBackgroundResource(R.drawable.main_org_right_shap);
			holder.smallText.setTextColor(getColor5(R.color.white));
			holder.smallLabel.setTextColor(getColor5(R.color.white));
		} else {
			holder.smallLayout.setBackgroundResource(R.drawable.main_white_right_shap);
			holder.smallText.setTextColor(getColor5(R.color.color_bottom_gary));
			holder.smallLabel.setTextColor(getColor5(R.color.black));
		}

		holder.bigLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A true result shows the limit dialog and leaves the selection untouched.
				if (MainTicketFragment.canSelectBdEvent(gameInfo.event_id, 0)) {
					MainTicketFragment.showOverDialog(context, 0);
				} else {
					// Status is read back after setPlayStatus, so the styling follows what the
					// helper stored rather than assuming a flip.
					PlayStatusHelper.setPlayStatus(gameInfo, 0);
					boolean playStatus = PlayStatusHelper.getPlayStatus(gameInfo.event_id, 0);
					Logger.log(" 状态 :" + (playStatus ? "选中" : "非选中"));
					if (playStatus) {
						holder.bigLayout.setBackgroundResource(R.drawable.main_org_left_shap);
						holder.bigText.setTextColor(getColor5(R.color.white));
						holder.bigLabel.setTextColor(getColor5(R.color.white));
					} else {
						holder.bigLayout.setBackgroundResource(R.drawable.main_white_left_shap);
						holder.bigText.setTextColor(getColor5(R.color.color_bottom_gary));
						holder.bigLabel.setTextColor(getColor5(R.color.black));
					}
					// Runs only after a real change, never when the dialog was shown.
					notifyListener();
				}

			}
		});

		holder.smallLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (MainTicketFragment.canSelectBdEvent(gameInfo.event_id, 0)) {
					MainTicketFragment.showOverDialog(context, 0);
				} else {
					PlayStatusHelper.setPlayStatus(gameInfo, 1);
					boolean playStatus = PlayStatusHelper.getPlayStatus(gameInfo.event_id, 1);
					Logger.log(" 状态 :" + (playStatus ? "选中" : "非选中"));
					if (playStatus) {
						holder.smallLayout.setBackgroundResource(R.drawable.main_org_right_shap);
						holder.smallText.setTextColor(getColor5(R.color.white));
						holder.smallLabel.setTextColor(getColor5(R.color.white));

					} else {
						holder.smallLayout.setBackgroundResource(R.drawable.main_white_right_shap);
						holder.smallText.setTextColor(getColor5(R.color.color_bottom_gary));
						holder.smallLabel.setTextColor(getColor5(R.color.black));
					}
					notifyListener();
				}
			}
		});

		// League name, close time and the analysis area all open the same detail screen with the
		// event_id extra.
		holder.passName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", gameInfo.event_id);
				context.startActivity(intent);
			}
		});

		holder.passTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", gameInfo.event_id);
				context.startActivity(intent);
			}
		});

		holder.analyzeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchBasketballDetailFragmentActivity.class);
				intent.putExtra("event_id", gameInfo.event_id);
				context.startActivity(intent);
			}
		});
		lastChildType = currentChildType;
		return convertView;

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The listener is optional; with none set, selection changes are only reflected in the row
	 * styling.
	 */
	private void notifyListener() {
		if (listener != null) {
			listener.onSelectionChanged();
		}
	}

	@Override
	public int getChildTypeCount() {
		return maxChildTypes;
	}

	/**
	 * Shared by group and child rows: group views fill only groupText and groupImage, and copyFrom
	 * copies just the child fields, since only child rows use it.
	 */
	class ViewHolder {
		TextView singleText;
		TextView gameText;
		TextView passName;// 联赛简称
		TextView passTime;// 时间
		TextView homeName;// 主队名称
		TextView guestName;// 客队名称
		LinearLayout bigLayout;// 大球
		LinearLayout smallLayout;// 小球
		TextView scoreText;// 比分
		TextView bigText;// 大球显示
		TextView smallText;// 小球显示

		TextView bigLabel;
		TextView smallLabel;

		LinearLayout analyzeLayout;// 分析布局
		TextView groupText;
		ImageView groupImage;

		public ViewHolder() {
		}

		public void copyFrom(ViewHolder holder) {
			this.singleText = holder.singleText;
			this.gameText = holder.gameText;
			this.passName = holder.passName;
			this.passTime = holder.passTime;
			this.homeName = holder.homeName;
			this.guestName = holder.guestName;
			this.bigLayout = holder.bigLayout;
			this.smallLayout = holder.smallLayout;
			this.scoreText = holder.scoreText;
			this.bigText = holder.bigText;
			this.smallText = holder.smallText;
			this.bigLabel = holder.bigLabel;
			this.smallLabel = holder.smallLabel;
			this.analyzeLayout = holder.analyzeLayout;

		}

	}

	/**
	 * Resolves a color resource id to its color value through the context's resources.
	 */
	private int getColor5(int color) {
		return context.getResources().getColor(color);
	}

}
