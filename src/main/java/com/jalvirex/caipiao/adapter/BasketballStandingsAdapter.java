/*
 * Binds a standings table where each row comes from one inner list of nine strings. setData copies
 * columns 0 to 8 of each inner list into a map under fixed keys. getView writes those values into
 * the nine text cells of a recycled row and alternates the row background. Child views are found
 * once per inflated row and reused through a holder kept as the view's tag.
 */
package com.jalvirex.caipiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BasketballStandingsAdapter extends BaseAdapter {
	/**
	 * One map per row, filled by setData; while it is still null, getCount reports zero rows.
	 */
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;
	private Context context;

	public BasketballStandingsAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		BasketballStandingsHolder holder;

		// Only new rows are inflated; a recycled view brings back its holder, and every cell is
		// rewritten below, so no earlier text remains.
		if (convertView == null) {
			holder = new BasketballStandingsHolder();

			convertView = this.inflater.inflate(
					R.layout.match_basketball_detail_data1_item, null);

			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.matchAll = (TextView) convertView
					.findViewById(R.id.match_all);
			holder.matchWin = (TextView) convertView
					.findViewById(R.id.match_win);
			holder.matchLose = (TextView) convertView
					.findViewById(R.id.match_lose);
			holder.scoreGet = (TextView) convertView
					.findViewById(R.id.score_get);
			holder.scoreLose = (TextView) convertView
					.findViewById(R.id.score_lose);
			holder.scoreDifference = (TextView) convertView
					.findViewById(R.id.score_difference);
			holder.leagueRanking = (TextView) convertView
					.findViewById(R.id.league_ranking);
			holder.winRate = (TextView) convertView.findViewById(R.id.win_rate);

			convertView.setTag(holder);
		} else {

			holder = (BasketballStandingsHolder) convertView.getTag();
		}
		
		// Values are cast to String, so setData must have stored strings under each key; a missing
		// key shows as empty text because setText receives null.
		holder.type.setText((String) items.get(position).get("type"));
		holder.matchAll.setText((String) items.get(position).get("match_all"));
		holder.matchWin.setText((String) items.get(position).get("match_win"));
		holder.matchLose.setText((String) items.get(position).get("match_lose"));
		holder.scoreGet.setText((String) items.get(position).get("score_get"));
		holder.scoreLose.setText((String) items.get(position).get("score_lose"));
		holder.scoreDifference.setText((String) items.get(position).get("score_difference"));
		holder.leagueRanking.setText((String) items.get(position)
				.get("league_ranking"));
		holder.winRate.setText((String) items.get(position).get("win_rate"));

		// Even rows use list_select_color2 and odd rows list_select_color3, set on every bind
		// because recycled views keep their old background.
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
		if (items == null)
			items = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Does nothing while the list is null or already empty.
	 */
	public void clear() {
		if (items != null && items.size() != 0)
			items.clear();
	}

	/**
	 * Each inner list must have at least nine entries or get throws IndexOutOfBoundsException. In
	 * order they are: type, matches played, wins, losses, points scored, points conceded,
	 * difference, ranking and win rate. Rows keep the order of the input list.
	 */
	public void setData(ArrayList<ArrayList<String>> list) {
		ensureItems();

		clear();

		for (int i = 0; i < list.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", list.get(i).get(0));
			map.put("match_all", list.get(i).get(1));
			map.put("match_win", list.get(i).get(2));
			map.put("match_lose", list.get(i).get(3));
			map.put("score_get", list.get(i).get(4));
			map.put("score_lose", list.get(i).get(5));
			map.put("score_difference", list.get(i).get(6));
			map.put("league_ranking", list.get(i).get(7));
			map.put("win_rate", list.get(i).get(8));

			items.add(map);

		}

	}

	public final class BasketballStandingsHolder {
		public TextView type;
		public TextView matchAll;
		public TextView matchWin;
		public TextView matchLose;
		public TextView scoreGet;
		public TextView scoreLose;
		public TextView scoreDifference;
		public TextView leagueRanking;
		public TextView winRate;
	}
}
