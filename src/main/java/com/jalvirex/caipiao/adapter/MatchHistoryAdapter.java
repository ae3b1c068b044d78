/*
 * Lists a team's matches on a match detail screen and highlights the current match's team in each
 * row. setMatches copies each FutureThreeMatch into a keyed map and formats the match time once
 * there. getView binds those maps and colors a team name when its id equals the current match's
 * home id, or its visiting id after setHomeTeamMode(false). Rows with a nonzero win_match_id show
 * an icon and open that match in MatchDetailLibFragmentActivity on tap.
 */
package com.jalvirex.caipiao.adapter;

import android.annotation.SuppressLint;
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
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MatchDataResponse;
import com.jalvirex.caipiao.response.MatchDetailResponse;
import com.jalvirex.caipiao.ui.MatchDetailLibFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比赛详情：球队比赛列表，突出显示当前主队或客队
 */
@SuppressLint("NewApi")
public class MatchHistoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater; // 视图容器
	private List<Map<String, Object>> items; // 生成的Item的数据源
	/**
	 * true compares rows with currentMatch.hid and false with currentMatch.vid; the home team is
	 * the default.
	 */
	private boolean homeTeamMode = true;
	
	/**
	 * Supplies hid and vid for highlighting, so it must be non-null once rows bind.
	 */
	private MatchDetailResponse.Match currentMatch;

	public MatchHistoryAdapter(Context cxt, MatchDetailResponse.Match currentMatch) {
		inflater = LayoutInflater.from(cxt);
		this.context = cxt;
		this.currentMatch = currentMatch;
	}

	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.match_detail_data5_item, null);
			holder.matchTimeView = (TextView) convertView.findViewById(R.id.match_time);
			holder.leagueNameView = (TextView) convertView.findViewById(R.id.league_match_name);
			holder.homeNameView = (TextView) convertView.findViewById(R.id.home_team_name);
			holder.visitNameView = (TextView) convertView.findViewById(R.id.visit_team_name);
			holder.intervalView = (TextView) convertView.findViewById(R.id.interval);
			holder.winIconView = (ImageView) convertView.findViewById(R.id.win);
			holder.layoutView = (LinearLayout) convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
		}

		holder.matchTimeView.setText((String) items.get(position).get("match_time"));
		holder.leagueNameView.setText((String) items.get(position).get("league_match_name"));
		holder.homeNameView.setText((String) items.get(position).get("home_team_name"));
		holder.visitNameView.setText((String) items.get(position).get("visit_team_name"));
		holder.intervalView.setText((String) items.get(position).get("interval"));
		
		// The chosen team can sit on either side of a fixture, so both names are checked. Each
		// branch also resets the default color for reused rows. For example, with hid "30", a row
		// with home "11" and visitor "30" colors only the visiting name.
		if (homeTeamMode) {
			if(items.get(position).get("home_team_id").equals(currentMatch.hid)){
				holder.homeNameView.setTextColor(context.getResources().getColor(R.color.light_red));
			}else{
				holder.homeNameView.setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
			if(items.get(position).get("visit_team_id").equals(currentMatch.hid)){
				holder.visitNameView.setTextColor(context.getResources().getColor(R.color.light_red));
			}else{
				holder.visitNameView.setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		} else {
			if(items.get(position).get("home_team_id").equals(currentMatch.vid)){
				holder.homeNameView.setTextColor(context.getResources().getColor(R.color.light_red));
			}else{
				holder.homeNameView.setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
			if(items.get(position).get("visit_team_id").equals(currentMatch.vid)){
				holder.visitNameView.setTextColor(context.getResources().getColor(R.color.light_red));
			}else{
				holder.visitNameView.setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			}
		}
		
		// Even and odd rows take different drawables so neighbouring rows alternate. The
		// background is set on every bind because rows are reused.
		if(position%2==0){
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_select_color2));
		}else{
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_select_color3));
		}

		// The icon and tap action appear only when win_match_id is present and not "0". A null id
		// fails the second test and takes the else branch.
		if (!"0".equals((String) items.get(position).get("win_match_id")) && (String) items.get(position).get("win_match_id") != null) {
			holder.winIconView.setVisibility(View.VISIBLE);
			holder.layoutView.setClickable(true);
			holder.layoutView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, MatchDetailLibFragmentActivity.class);
					// position is final, so the listener reads the row it was created for. Each
					// bind replaces the listener, so a reused view opens its current match.
					intent.putExtra("mid", (String) items.get(position).get("win_match_id"));
					intent.putExtra("is_lib", true);
					context.startActivity(intent);
				}
			});
		} else {
			// Turning clickable off keeps a reused row from responding to taps with the listener
			// set for an earlier match.
			holder.layoutView.setClickable(false);
			holder.winIconView.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView matchTimeView;
		public TextView leagueNameView;
		public TextView homeNameView;
		public TextView visitNameView;
		public TextView intervalView;
		public ImageView winIconView;
		public LinearLayout layoutView;
	}

	/**
	 * getView reads this flag on every bind, so set it before the list binds or refresh the list
	 * afterwards.
	 */
	public void setHomeTeamMode(boolean homeTeamMode) {
		this.homeTeamMode = homeTeamMode;
	}

	private void ensureItems() {
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		}
	}

	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	public void setMatches(List<MatchDataResponse.FutureThreeMatch> paramList) {
		// ensureItems then clearItems leaves an empty list, so each call replaces the rows instead
		// of adding to them.
		ensureItems();
		clearItems();
		for (int i = 0; i < paramList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("win_match_id", paramList.get(i).getWin_match_id());
			map.put("match_time", TimeFormatter.formatTime(paramList.get(i).getMatch_time()));
			map.put("league_match_name", paramList.get(i).getLeague_match_name());
			map.put("home_team_id", paramList.get(i).getHome_team_id());
			map.put("home_team_name", paramList.get(i).getHome_team_name());
			map.put("visit_team_id", paramList.get(i).getVisit_team_id());
			map.put("visit_team_name", paramList.get(i).getVisit_team_name());
			map.put("interval", paramList.get(i).getInterval());
			items.add(map);
		}
	}

	
}
