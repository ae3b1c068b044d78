/*
 * Shows a table of league standing statistics, one row per LeagueScore. setLeagueScores copies
 * each entry's fields into a string map, and getView binds ten of those values to the text columns
 * of a recycled row with alternating row backgrounds. Until setLeagueScores runs, the list has no
 * rows.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.MatchDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeagueScoreAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * One map per row; its keys are the strings written in setLeagueScores and read back in
	 * getView.
	 */
	private List<Map<String, Object>> items;

	public LeagueScoreAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		if (items != null)
			return items.size();
		return 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// The first use inflates the row and caches its ten text views in a ViewHolder tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.match_detail_data1_item,
					null);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.matchAll = (TextView) convertView
					.findViewById(R.id.match_all);
			holder.matchWin = (TextView) convertView
					.findViewById(R.id.match_win);
			holder.matchDraw = (TextView) convertView
					.findViewById(R.id.match_draw);
			holder.matchLose = (TextView) convertView
					.findViewById(R.id.match_lose);
			holder.scoreGet = (TextView) convertView
					.findViewById(R.id.score_get);
			holder.scoreLose = (TextView) convertView
					.findViewById(R.id.score_lose);
			holder.leagueScore = (TextView) convertView
					.findViewById(R.id.league_score);
			holder.leagueRanking = (TextView) convertView
					.findViewById(R.id.league_ranking);
			holder.winRate = (TextView) convertView.findViewById(R.id.win_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every value is cast to String, so the getters used in setLeagueScores must return
		// strings or these casts throw ClassCastException.
		holder.type.setText((String) items.get(position).get("type"));
		holder.matchAll.setText((String) items.get(position).get("match_all"));
		holder.matchWin.setText((String) items.get(position).get("match_win"));
		holder.matchDraw
				.setText((String) items.get(position).get("match_draw"));
		holder.matchLose
				.setText((String) items.get(position).get("match_lose"));
		holder.scoreGet.setText((String) items.get(position).get("score_get"));
		holder.scoreLose
				.setText((String) items.get(position).get("score_lose"));
		holder.leagueScore.setText((String) items.get(position).get(
				"league_score"));
		holder.leagueRanking.setText((String) items.get(position).get(
				"league_ranking"));
		holder.winRate.setText((String) items.get(position).get("win_rate"));
		
		// Even rows get list_select_color2 and odd rows list_select_color3; set on every bind
		// because a recycled view keeps its last background.
		if (position % 2 == 0) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_select_color2));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_select_color3));
		}
		return convertView;
	}

	private void ensureItems() {
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		}
	}

	public void clearItems() {
		// Clears in place, keeping the same list instance; a null or already empty list is left
		// alone.
		if (items != null&&items.size()!=0) {
			items.clear();
		}
	}

	/**
	 * ensureItems followed by clearItems guarantees an existing, empty list, so each call replaces
	 * the rows instead of adding to them. The adapter is not notified here, so the caller has to
	 * call notifyDataSetChanged for the table to redraw.
	 */
	public void setLeagueScores(List<MatchDataResponse.LeagueScore> leagueScores) {
		this.ensureItems();
		this.clearItems();
		for (int i = 0; i < leagueScores.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("type", leagueScores.get(i).getType());
			item.put("match_all", leagueScores.get(i).getMatch_all());
			item.put("match_win", leagueScores.get(i).getMatch_win());
			item.put("match_draw", leagueScores.get(i).getMatch_draw());
			item.put("match_lose", leagueScores.get(i).getMatch_lose());
			item.put("score_get", leagueScores.get(i).getScore_get());
			item.put("score_lose", leagueScores.get(i).getScore_lose());
			item.put("score_difference", leagueScores.get(i)
					.getScore_difference());
			item.put("league_score", leagueScores.get(i).getLeague_score());
			item.put("league_ranking", leagueScores.get(i).getLeague_ranking());
			item.put("win_rate", leagueScores.get(i).getWin_rate());

			items.add(item);
		}
	}

	/**
	 * Holds the ten column views of one row so rebinding only sets text.
	 */
	public final class ViewHolder {
		public TextView type;
		public TextView matchAll;
		public TextView matchWin;
		public TextView matchDraw;
		public TextView matchLose;
		public TextView scoreGet;
		public TextView scoreLose;
		public TextView leagueScore;
		public TextView leagueRanking;
		public TextView winRate;
	}
}
