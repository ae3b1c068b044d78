/*
 * Binds a cup ranking table from a list of MatchDataResponse.CupRanking objects. setData reads
 * each object's getters into a map under fixed string keys. getView writes nine of those values
 * into a recycled row's text cells and alternates the background by position. Child views are
 * looked up once per inflated row and reused through a holder kept as the view's tag.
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
import com.jalvirex.caipiao.response.MatchDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class CupRankingAdapter extends BaseAdapter {
	/**
	 * One map per team, built by setData; while it is still null, getCount reports zero rows.
	 */
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;
	private Context context;

	public CupRankingAdapter(Context context) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		CupRankingHolder holder;

		// Inflation and view lookups happen only for new rows; a recycled view brings back its
		// holder from the tag.
		if (convertView == null) {
			holder = new CupRankingHolder();

			convertView = this.inflater.inflate(
					R.layout.match_detail_data2_item, null);

			holder.teamName = (TextView) convertView
					.findViewById(R.id.team_name);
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
			holder.cupScore = (TextView) convertView
					.findViewById(R.id.cup_score);
			holder.cupRanking = (TextView) convertView
					.findViewById(R.id.cup_ranking);

			convertView.setTag(holder);
		} else {

			holder = (CupRankingHolder) convertView.getTag();
		}

		// Each value is cast to String, so a getter returning another type makes this throw
		// ClassCastException. A null value shows as empty text.
		holder.teamName.setText((String) items.get(position).get("team_name"));
		holder.matchAll.setText((String) items.get(position).get("match_all"));
		holder.matchWin.setText((String) items.get(position).get("match_win"));
		holder.matchDraw
				.setText((String) items.get(position).get("match_draw"));
		holder.matchLose
				.setText((String) items.get(position).get("match_lose"));
		holder.scoreGet.setText((String) items.get(position).get("score_get"));
		holder.scoreLose.setText((String) items.get(position).get("score_lose"));
		holder.cupScore.setText((String) items.get(position).get("cup_score"));
		holder.cupRanking
				.setText((String) items.get(position).get("cup_ranking"));

		// Even rows use list_select_color2 and odd rows list_select_color3. It is reset on every
		// bind because recycled views keep their earlier background.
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
	 * Does nothing while the list is null.
	 */
	public void clear() {
		if (items != null)
			items.clear();
	}

	/**
	 * Rows follow the order of data. A null element makes its getter call throw
	 * NullPointerException. No change notification is sent here, so the caller must refresh the
	 * list view afterwards.
	 */
	public void setData(List<MatchDataResponse.CupRanking> data) {
		ensureItems();

		clear();
		for (int i = 0; i < data.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("team_name", data.get(i).getTeam_name());
			map.put("match_all", data.get(i).getMatch_all());
			map.put("match_win", data.get(i).getMatch_win());
			map.put("match_draw", data.get(i).getMatch_draw());
			map.put("match_lose", data.get(i).getMatch_lose());
			map.put("score_get", data.get(i).getScore_get());
			map.put("score_lose", data.get(i).getScore_lose());
			map.put("score_difference", data.get(i).getScore_difference());
			map.put("cup_score", data.get(i).getCup_score());
			map.put("cup_ranking", data.get(i).getCup_ranking());

			items.add(map);
		}

	}

	/**
	 * Caches the nine text cells of one row and is stored as that row view's tag.
	 */
	public final class CupRankingHolder {
		public TextView teamName;
		public TextView matchAll;
		public TextView matchWin;
		public TextView matchDraw;
		public TextView matchLose;
		public TextView scoreGet;
		public TextView scoreLose;
		public TextView cupScore;
		public TextView cupRanking;
	}
}
