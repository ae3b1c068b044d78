/*
 * Fills a list with one row per selected match. Each row shows the team names, a 胆 icon, a detail
 * icon and a two-by-four grid of eight goal cells. The row list is built once in the constructor
 * by GoalsCollector from the caller's map. On every getView, the 胆 status is read from that map
 * and the cell selections from MixPlayStatusHelper. Taps on cells go through toggleGoal and taps
 * on the left icon through DanClickListener; both end in notifyChanged, which calls the registered
 * SelectionListener.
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
import com.jalvirex.caipiao.operation.GoalsCollector;
import com.jalvirex.caipiao.operation.MixPlayStatusHelper;
import com.jalvirex.caipiao.operation.entity.DanStatus.LotteryDanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryGoalsInfo;
import com.jalvirex.caipiao.response.MixturePassResponse.GameInfo;
import com.jalvirex.caipiao.ui.MainTicketFragment;
import com.jalvirex.caipiao.ui.MatchDetailFragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoalsSelectAdapter extends BaseAdapter{
	/**
	 * The caller's map is held rather than copied here. It is package-visible so DanClickListener
	 * can read a row's LotteryGoalsInfo by event_id.
	 */
	Map<String, LotteryGoalsInfo> goalsInfos;
	private Context context;
	/**
	 * Filled only in the constructor, so later changes to goalsInfos do not add or remove rows
	 * unless a new adapter is made.
	 */
	private List<GameInfo> games = new ArrayList<GameInfo>();
	private SelectionListener changeListener;
	private boolean editable;

	/**
	 * May be left unset; notifyChanged then does nothing.
	 */
	public void setChangeListener(SelectionListener listener) {
		changeListener = listener;
	}
	
	public GoalsSelectAdapter(Context context, Map<String, LotteryGoalsInfo> goalsInfos, boolean editable) {
		this.context = context;
		this.goalsInfos = goalsInfos;
		this.editable = editable;
		// GoalsCollector decides which games become rows, in the order it returns them.
		games.addAll(GoalsCollector.collectSelectedGoalsPlays(goalsInfos));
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
		if(games.size() == 0){
			return null;
		}
		// A fresh holder is made on every call. For a recycled view, its widget references are
		// copied from the holder stored in the view's tag, so the holder passed to
		// DanClickListener below points at this row's widgets.
		ViewHolder holder = new ViewHolder();
		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.lottery_goals_select_list_item, null);
			holder.leftImage = (ImageView) convertView.findViewById(R.id.lottery_select_list_item_image_left);
			holder.rightImage = (ImageView) convertView.findViewById(R.id.lottery_select_list_item_image_right);
			holder.homeTeam = (TextView) convertView.findViewById(R.id.lottery_home_team_name);
			holder.guestTeam = (TextView) convertView.findViewById(R.id.lottery_guest_team_name);
			holder.goalText1 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_1);
			holder.goalText2 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_2);
			holder.goalText3 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_3);
			holder.goalText4 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_4);
			holder.goalText5 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_5);
			holder.goalText6 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_6);
			holder.goalText7 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_7);
			holder.goalText8 = (TextView) convertView.findViewById(R.id.lottery_team_ball_goals_8);
			holder.goalLayout1 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_1);
			holder.goalLayout2 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_2);
			holder.goalLayout3 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_3);
			holder.goalLayout4 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_4);
			holder.goalLayout5 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_5);
			holder.goalLayout6 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_6);
			holder.goalLayout7 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_7);
			holder.goalLayout8 = (LinearLayout) convertView.findViewById(R.id.lottery_team_ball_goals_layout_8);
			convertView.setTag(holder);
		}else{
			holder.copyFrom((ViewHolder) convertView.getTag());
		}
		final GameInfo game = games.get(position);
		// Assumes every game from GoalsCollector has an entry in goalsInfos with a non-null
		// status. Any status other than CHECKED and UNCHECKED disables the icon and shows
		// dan_invalid.
		LotteryDanStatus status = this.goalsInfos.get(game.event_id).getSelectDanStatus();
		switch (status) {
		case CHECKED:
			holder.leftImage.setEnabled(true);
			holder.leftImage.setBackgroundResource(R.drawable.dan_sel);
			break;
		case UNCHECKED:
			holder.leftImage.setEnabled(true);
			holder.leftImage.setBackgroundResource(R.drawable.dan_def);
			break;
		default:
			holder.leftImage.setEnabled(false);
			holder.leftImage.setBackgroundResource(R.drawable.dan_invalid);
			break;
		}

		holder.homeTeam.setText(game.home_team);
		holder.guestTeam.setText(game.guest_team);
		
		// All eight cells are restyled on each call, because a recycled view still carries the
		// selected colours of the game it showed before.
		bindGoals(holder, game.event_id);
 
		// The limit -1 keeps trailing empty fields. For example, "1,2,3,4,5,6,7," yields eight
		// entries with the last one empty; without the limit, split would yield seven and goals[7]
		// would throw. The string must still hold at least eight fields.
		String[] goals = game.goals.split(",", -1);
		holder.goalText1.setText(goals[0]);
		holder.goalText2.setText(goals[1]);
		holder.goalText3.setText(goals[2]);
		holder.goalText4.setText(goals[3]);
		holder.goalText5.setText(goals[4]);
		holder.goalText6.setText(goals[5]);
		holder.goalText7.setText(goals[6]);
		holder.goalText8.setText(goals[7]);
		
		// New listeners replace the previous row's on each bind, so each closure captures the
		// current game. When MainTicketFragment.canSelectEvent returns true for the event, the
		// dialog is shown and nothing is toggled. Otherwise the cell index and its grid row go to
		// toggleGoal: row 0 for cells 0-3 and row 1 for cells 4-7.
		holder.goalLayout1.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 0, 0);
				}
			}
		});
		holder.goalLayout2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 1, 0);
				}
			}
		});
		holder.goalLayout3.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 2, 0);
				}
			}
		});
		holder.goalLayout4.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 3, 0);
				}
			}
		});
		holder.goalLayout5.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 4, 1);
				}
			}
		});
		holder.goalLayout6.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 5, 1);
				}
			}
		});
		holder.goalLayout7.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 6, 1);
				}
			}
		});
		// This cell makes the same canSelectEvent check as the other seven.
		holder.goalLayout8.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				if(MainTicketFragment.canSelectEvent(game.event_id, 0))
				{
					MainTicketFragment.showOverDialog(context, 0);
				}
				else
				{
					toggleGoal(view, game, 7, 1);
				}
			}
		});
		// Receives this call's holder so the listener swaps the icon of the same row it was bound
		// to.
		holder.leftImage.setOnClickListener(new DanClickListener(this, game, holder));
		// Opens MatchDetailFragmentActivity from the adapter's context, passing the game's
		// event_id as the "event_id" extra.
		holder.rightImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, MatchDetailFragmentActivity.class);
				intent.putExtra("event_id", game.event_id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * The status is set first and then read back, so the cell is styled from what
	 * MixPlayStatusHelper actually stored rather than from an assumed flip. The listener is
	 * notified last, after the style change.
	 */
	private void toggleGoal(View view, GameInfo game, int goal, int position) {
		MixPlayStatusHelper.setMixPlayStatus(game, goal);
		boolean selected = MixPlayStatusHelper.getMixPlayStatus(game.event_id, goal);
		applyStyle(view, selected , goal, position);
		notifyChanged();
	}
	
	/**
	 * Grid row 0 holds goals 0-3 and row 1 holds goals 4-7; the click listeners use the same goal
	 * and row pairs.
	 */
	private void bindGoals(ViewHolder holder, String event_id) {
		applyStyle(holder.goalLayout1, MixPlayStatusHelper.getMixPlayStatus(event_id, 0), 0, 0);
		applyStyle(holder.goalLayout2, MixPlayStatusHelper.getMixPlayStatus(event_id, 1), 1, 0);
		applyStyle(holder.goalLayout3, MixPlayStatusHelper.getMixPlayStatus(event_id, 2), 2, 0);
		applyStyle(holder.goalLayout4, MixPlayStatusHelper.getMixPlayStatus(event_id, 3), 3, 0);
		applyStyle(holder.goalLayout5, MixPlayStatusHelper.getMixPlayStatus(event_id, 4), 4, 1);
		applyStyle(holder.goalLayout6, MixPlayStatusHelper.getMixPlayStatus(event_id, 5), 5, 1);
		applyStyle(holder.goalLayout7, MixPlayStatusHelper.getMixPlayStatus(event_id, 6), 6, 1);
		applyStyle(holder.goalLayout8, MixPlayStatusHelper.getMixPlayStatus(event_id, 7), 7, 1);
	}
	
	/**
	 * Goals 0 and 4 are the left edge and goals 3 and 7 the right edge of their rows, so they get
	 * the edge drawables; goals 1, 2, 5 and 6 get flat colours. For example, goal 7 with row 1
	 * reaches applyRightStyle and uses main_org_right_bottom_shap when selected or
	 * main_white_right_bottom_shap when not.
	 */
	private void applyStyle(View view, boolean selected, int goal, int position) {
		
		switch (goal) {
		case 0:
		case 4:
			applyLeftStyle(view, selected, position);
			break;
		case 3:
		case 7:
			applyRightStyle(view, selected, position);
			break;
		default:
			applyPlainStyle(view, selected);
			break;
		}
		
	}
	
	/**
	 * Package-visible and final so DanClickListener can call it; a missing listener is skipped.
	 */
	final void notifyChanged() {
		if (changeListener != null)  changeListener.onSelectionChanged();
	}

	/**
	 * Row 0 takes the top-left drawables and any other row the bottom-left ones. The view must be
	 * a ViewGroup whose first two children are TextViews, or the casts throw. Selected cells get
	 * white text in both children; unselected ones get black and color_bottom_gary.
	 */
	private void applyLeftStyle(View view, boolean selected, int position){
		if (position == 0) {
			if (selected) {
				view.setBackgroundResource(R.drawable.main_org_left_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			} else {
				view.setBackgroundResource(R.drawable.main_white_left_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		} else {
			if (selected) {
				view.setBackgroundResource(R.drawable.main_org_left_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			} else {
				view.setBackgroundResource(R.drawable.main_white_left_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		}
	}
	/**
	 * Middle cells use a colour resource as background, color_ff9933 when selected and white
	 * otherwise, with the same text colours as the edge styles.
	 */
	private void applyPlainStyle(View view, boolean selected) {
		if (selected) {
			view.setBackgroundResource(R.color.color_ff9933);
			((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
			((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
		} else {
			view.setBackgroundResource(R.color.white);
			((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
			((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
		}
	}
	
	/**
	 * Mirrors applyLeftStyle with the right-side drawables: row 0 uses the top ones and any other
	 * row the bottom ones.
	 */
	private void applyRightStyle(View view, boolean selected, int position){
		if (position == 0) {
			if (selected) {
				view.setBackgroundResource(R.drawable.main_org_right_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			} else {
				view.setBackgroundResource(R.drawable.main_white_right_top_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		} else {
			if (selected) {
				view.setBackgroundResource(R.drawable.main_org_right_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.white));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.white));
			} else {
				view.setBackgroundResource(R.drawable.main_white_right_bottom_shap);
				((TextView)((ViewGroup)view).getChildAt(0)).setTextColor(context.getResources().getColor(R.color.black));
				((TextView)((ViewGroup)view).getChildAt(1)).setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		}
	}
	/**
	 * Caches the widgets of one inflated row so findViewById runs only when a view is first
	 * inflated. The copy kept in the view's tag is the source for copyFrom.
	 */
	public class ViewHolder {
		/**左边的图标，可以点击胆（DanStatus.LotteryDanStatus.UNCHECKED）,取消胆（DanStatus.LotteryDanStatus.CHECKED）。*/
		ImageView leftImage;
		/**
		 * Tapping it opens the match detail screen for the row's game.
		 */
		ImageView rightImage;
		/**主队名*/
		TextView homeTeam;
		/**客队名*/
		TextView guestTeam;
		/**0球投注按钮*/
		TextView goalText1;
		/**1球投注按钮*/
		TextView goalText2;
		/**2球投注按钮*/
		TextView goalText3;
		/**3球投注按钮*/
		TextView goalText4;
		/**4球投注按钮*/
		TextView goalText5;
		/**5球投注按钮*/
		TextView goalText6;
		/**6球投注按钮*/
		TextView goalText7;
		/**7+球投注按钮*/
		TextView goalText8;
		/**
		 * The tappable cells. The style methods cast each one to ViewGroup and recolour its first
		 * two children as TextViews.
		 */
		LinearLayout goalLayout1;
		LinearLayout goalLayout2;
		LinearLayout goalLayout3;
		LinearLayout goalLayout4;
		LinearLayout goalLayout5;
		LinearLayout goalLayout6;
		LinearLayout goalLayout7;
		LinearLayout goalLayout8;

		/**
		 * Copies references only, so both holders point at the same widgets of the recycled view.
		 */
		public void copyFrom(ViewHolder holder) {
			this.leftImage = holder.leftImage;
			this.rightImage = holder.rightImage;
			this.homeTeam = holder.homeTeam;
			this.guestTeam = holder.guestTeam;
			this.goalText1 = holder.goalText1;
			this.goalText2 = holder.goalText2;
			this.goalText3 = holder.goalText3;
			this.goalText4 = holder.goalText4;
			this.goalText5 = holder.goalText5;
			this.goalText6 = holder.goalText6;
			this.goalText7 = holder.goalText7;
			this.goalText8 = holder.goalText8;
			this.goalLayout1 = holder.goalLayout1;
			this.goalLayout2 = holder.goalLayout2;
			this.goalLayout3 = holder.goalLayout3;
			this.goalLayout4 = holder.goalLayout4;
			this.goalLayout5 = holder.goalLayout5;
			this.goalLayout6 = holder.goalLayout6;
			this.goalLayout7 = holder.goalLayout7;
			this.goalLayout8 = holder.goalLayout8;
		}
	}
}
