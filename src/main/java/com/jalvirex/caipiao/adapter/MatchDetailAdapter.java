/*
 * Shows a list of past basketball matches built from rows of strings, colouring the team names
 * that match one team of the match detail passed at construction. setData turns each row of eight
 * positional strings into a map keyed by field name, and getView binds those maps to recycled item
 * views. setHomeMode picks whether the detail's home or away team is highlighted. Rows with a
 * winning-match id show an icon and become clickable.
 */
package com.jalvirex.caipiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MatchDetailBasketballResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class MatchDetailAdapter extends BaseAdapter{
	
	/**
	 * One map per row, with keys written by setData; it stays null until setData first runs, which
	 * getCount treats as an empty list.
	 */
	private List<Map<String, Object>> matches;
	private LayoutInflater inflater;
	private Context context;
	// true: highlight rows by the home team's id, false: by the away team's id
	private boolean homeMode = true;
	/**
	 * Supplies the home and away team ids that each row's team ids are compared against.
	 */
	private MatchDetailBasketballResponse.DetailBasketball detail;
	
	public MatchDetailAdapter(Context context
			,MatchDetailBasketballResponse.DetailBasketball detail){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.detail = detail;
	}

	@Override
	public int getCount() {
		return matches != null ? matches.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MatchHolder holder = null;
		
		if(convertView == null){
			holder = new MatchHolder();
			convertView = inflater.inflate(R.layout.match_detail_data5_item, null);
			holder.matchTime = (TextView)convertView.findViewById(R.id.match_time);
			holder.leagueName = (TextView)convertView.findViewById(R.id.league_match_name);
			holder.homeName = (TextView)convertView.findViewById(R.id.home_team_name);
			holder.visitName = (TextView)convertView.findViewById(R.id.visit_team_name);
			holder.interval = (TextView)convertView.findViewById(R.id.interval);
			holder.winIcon = (ImageView)convertView.findViewById(R.id.win);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		}else{
			holder = (MatchHolder)convertView.getTag();
		}
		
		holder.matchTime.setText((CharSequence) matches.get(position).get("match_time"));
		holder.leagueName.setText((CharSequence) matches.get(position).get("league_match_name"));
		holder.homeName.setText((CharSequence) matches.get(position).get("home_team_name"));
		holder.visitName.setText((CharSequence) matches.get(position).get("visit_team_name"));
		holder.interval.setText((CharSequence) matches.get(position).get("interval"));
		
		// Team names matching the chosen team id turn light red and the others grey. Both branches
		// set a colour so that a recycled view never keeps the previous row's colour. Example: in
		// home mode with detail.home_id "12", a row with home_team_id "30" and visit_team_id "12"
		// paints the visitor name red and the home name grey.
		if(homeMode){
			if(((String) matches.get(position).get("home_team_id"))
					.equals(detail.home_id)){
				holder.homeName.setTextColor(context.getResources()
						.getColor(R.color.light_red));
			}else{
				holder.homeName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
			if(((String) matches.get(position).get("visit_team_id"))
					.equals(detail.home_id)){
				holder.visitName.setTextColor(context.getResources()
						.getColor(R.color.light_red));
			}else{
				holder.visitName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
		}else{
			if(((String) matches.get(position).get("home_team_id"))
					.equals(detail.away_id)){
				holder.homeName.setTextColor(context.getResources()
						.getColor(R.color.light_red));
			}else{
				holder.homeName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
			if(((String) matches.get(position).get("visit_team_id"))
					.equals(detail.away_id)){
				holder.visitName.setTextColor(context.getResources()
						.getColor(R.color.light_red));
			}else{
				holder.visitName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
		}
		
		// Even positions use one background drawable and odd positions another, giving alternating
		// row shading.
		if(position%2 == 0){
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_select_color2));
		}else{
			convertView.setBackground(context.getResources().getDrawable(R.drawable.list_select_color3));
		}
		
		// A win_match_id of "0" or null hides the icon and makes the row unclickable. Both states
		// are set on every bind because views are recycled.
		if("0".equals((String) matches.get(position).get("win_match_id")) || (String) matches.get(position).get("win_match_id") == null){
			holder.layout.setClickable(false);
			holder.winIcon.setVisibility(View.INVISIBLE);
		}else{
			holder.winIcon.setVisibility(View.VISIBLE);
			holder.layout.setClickable(true);
			holder.layout.setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
				}
				
			});
		}
		
		return convertView;
	}
	
	/**
	 * Only read in getView, so the new mode appears on the next bind; rows already on screen
	 * change only after the caller refreshes the list, for instance with notifyDataSetChanged.
	 */
	public void setHomeMode(boolean homeMode){
		this.homeMode = homeMode;
	}

	public final class MatchHolder{
		public TextView matchTime;
		public TextView leagueName;
		public TextView homeName;
		public TextView visitName;
		public TextView interval;
		public ImageView winIcon;
		public LinearLayout layout;
	}
	
	private void ensureList(){
		if(matches == null){
			matches = new ArrayList<Map<String, Object>>();
		}
	}
	
	public void clearList(){
		if(matches != null){
			matches.clear();
		}
	}
	
	public void setData(ArrayList<ArrayList<String>> data){
		// ensureList guarantees a list exists before clearList runs, because clearList does
		// nothing on null; together they leave the list present and empty before refilling.
		ensureList();
		clearList();
		// Each inner list needs at least eight entries. Index 0 is the win match id, and 1 is the
		// time passed through TimeFormatter.formatTime. Index 2 is the league name, 3 and 4 are
		// the home id and name, 5 and 6 are the visitor id and name, and 7 is the interval text.
		for(int i=0; i<data.size(); i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("win_match_id", data.get(i).get(0));
			map.put("match_time", TimeFormatter.formatTime(data.get(i).get(1)));
			map.put("league_match_name", data.get(i).get(2));
			map.put("home_team_id", data.get(i).get(3));
			map.put("home_team_name", data.get(i).get(4));
			map.put("visit_team_id", data.get(i).get(5));
			map.put("visit_team_name", data.get(i).get(6));
			map.put("interval", data.get(i).get(7));
			matches.add(map);
		}
	}
}
