/*
 * Shows a table of exactly three split-statistics rows taken from one chosen entry of a nested
 * list. setData takes data.get(index) and stores its first three strings. getView splits each
 * stored string on commas and fills eight numeric cells, and gives positions 0, 1 and 2 fixed row
 * labels. Child views are looked up once per inflated row and reused through a holder kept as the
 * view's tag.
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
public class BasketballSplitStatsAdapter extends BaseAdapter {
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;
	private Context context;

	public BasketballSplitStatsAdapter(Context context) {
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
		BasketballSplitStatsHolder holder;

		if (convertView == null) {
			holder = new BasketballSplitStatsHolder();

			convertView = this.inflater.inflate(
					R.layout.match_basketball_detail_data2_item, null);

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

			holder = (BasketballSplitStatsHolder) convertView.getTag();
		}

		// The -1 limit keeps trailing empty fields, so "12,8,4,,,,," still gives eight entries. A
		// string with fewer than eight comma-separated fields throws
		// ArrayIndexOutOfBoundsException at str[7].
		String[] str = ((String) items.get(position).get("0")).split(",", -1);
		// Only positions 0 to 2 get a label, which covers every row because setData always adds
		// exactly three.
		if (position == 0) {
			holder.type.setText("全场");
		} else if (position == 1) {
			holder.type.setText("主");
		} else if (position == 2) {
			holder.type.setText("客");
		}
		holder.matchAll.setText(str[0]);
		holder.matchWin.setText(str[1]);
		holder.matchLose.setText(str[2]);
		holder.scoreGet.setText(str[3]);
		holder.scoreLose.setText(str[4]);
		holder.scoreDifference.setText(str[5]);
		holder.leagueRanking.setText(str[6]);
		holder.winRate.setText(str[7]);

		// Even rows use list_select_color2 and odd rows list_select_color3. It is set on every
		// bind because recycled views keep their old background.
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
	 * Example: index 1 reads data.get(1).get(0), .get(1) and .get(2). data needs more than index
	 * entries, and that inner list needs at least three, or get throws IndexOutOfBoundsException.
	 */
	public void setData(ArrayList<ArrayList<String>> data, int index) {
		ensureItems();

		clear();

		for (int i = 0; i < 3; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("0", data.get(index).get(i));

			items.add(map);

		}

	}

	public final class BasketballSplitStatsHolder {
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
