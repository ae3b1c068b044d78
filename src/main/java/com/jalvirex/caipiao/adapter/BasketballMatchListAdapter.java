/*
 * Binds a list of past basketball matches, one row per match, and colors the team names and
 * handicap cells by result. setData copies columns 0 to 10 of each inner string list into a map
 * under fixed keys. getView reads those keys back into a recycled row, using a holder stored as
 * the view's tag. The home flag, set by setHome, picks whether row team ids are compared with
 * detail.home_id or detail.away_id. Only the matching team's name gets a win, draw or loss color
 * from the two scores. Rows whose win_match_id is non-null and not "0" show an icon and open a
 * detail activity for that id when tapped.
 */
package com.jalvirex.caipiao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.SignFormatter;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MatchDetailBasketballResponse;
import com.jalvirex.caipiao.ui.MatchBasketballDetailFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasketballMatchListAdapter extends BaseAdapter {
	/**
	 * Filled by setData with one map per match, keyed by the strings getView reads; while it is
	 * still null, getCount reports zero rows.
	 */
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts true; true compares row team ids with detail.home_id, false compares them with
	 * detail.away_id.
	 */
	private boolean home = true;
	/**
	 * Source of the two team ids that decide which name in a row is colored by outcome.
	 */
	private MatchDetailBasketballResponse.DetailBasketball detail;

	public BasketballMatchListAdapter(Context context,
			MatchDetailBasketballResponse.DetailBasketball detail) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.detail = detail;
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BasketballMatchHolder holder;

		// New views are inflated and their child views looked up once; the holder is kept as the
		// tag so later binds skip the lookups.
		if (convertView == null) {
			holder = new BasketballMatchHolder();

			convertView = this.inflater.inflate(
					R.layout.match_basketball_detail_data3_item, null);

			holder.matchTime = (TextView) convertView
					.findViewById(R.id.match_time);
			holder.leagueMatchName = (TextView) convertView
					.findViewById(R.id.league_match_name);
			holder.homeTeamName = (TextView) convertView
					.findViewById(R.id.home_team_name);
			holder.visitTeamName = (TextView) convertView
					.findViewById(R.id.visit_team_name);
			holder.matchScore = (TextView) convertView
					.findViewById(R.id.match_score);
			holder.rangqiu = (TextView) convertView.findViewById(R.id.rangqiu);
			holder.rangqiuSpf = (TextView) convertView
					.findViewById(R.id.rangqiu_spf);
			// Captures the layout's own text colors before any recoloring, so rows with an
			// unlisted result can restore them on a recycled view.
			holder.rangqiuColors = holder.rangqiu.getTextColors();
			holder.rangqiuSpfColors = holder.rangqiuSpf.getTextColors();
			holder.winIcon = (ImageView) convertView.findViewById(R.id.win);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

			convertView.setTag(holder);
		} else {
			holder = (BasketballMatchHolder) convertView.getTag();
		}

		holder.matchTime.setText((String) items.get(position).get("match_time"));
		holder.leagueMatchName.setText((String) items.get(position).get(
				"league_match_name"));
		holder.homeTeamName.setText((String) items.get(position).get(
				"home_team_name"));
		holder.visitTeamName.setText((String) items.get(position).get(
				"visit_team_name"));
		// The cell text is away_score, a dash, then home_score; string concatenation turns a null
		// score into the text "null".
		holder.matchScore.setText((String) items.get(position)
				.get("away_score") + "-" + (String) items.get(position).get("home_score"));
		
		holder.rangqiu.setText((String) items.get(position).get("rangqiu"));
		holder.rangqiu.setText(SignFormatter.formatSigned((String)items.get(position).get("rangqiu")));
		holder.rangqiuSpf.setText((String) items.get(position).get(
				"rangqiu_spf"));
		
		
		// Each of the three known rangqiu_spf strings gives both handicap cells one color:
		// light_red, light_green or light_blue. Any other value, null included, restores the saved
		// defaults.
		if("赢".equals((String) items.get(position).get("rangqiu_spf"))){
			holder.rangqiu.setTextColor(context.getResources().getColor(R.color.light_red));
			holder.rangqiuSpf.setTextColor(context.getResources().getColor(R.color.light_red));
		}else if("输".equals((String) items.get(position).get("rangqiu_spf"))){
			holder.rangqiu.setTextColor(context.getResources().getColor(R.color.light_green));
			holder.rangqiuSpf.setTextColor(context.getResources().getColor(R.color.light_green));
			
		}else if("走".equals((String) items.get(position).get("rangqiu_spf"))){
			holder.rangqiu.setTextColor(context.getResources().getColor(R.color.light_blue));
			holder.rangqiuSpf.setTextColor(context.getResources().getColor(R.color.light_blue));
		}else{
			holder.rangqiu.setTextColor(holder.rangqiuColors);
			holder.rangqiuSpf.setTextColor(holder.rangqiuSpfColors);
		}
		
		
		// result[0] is home_score and result[1] is away_score. Both are parsed with
		// Integer.parseInt only after an id matches, so a null or non-numeric score then throws
		// NumberFormatException.
		String[] result = new String[] { (String) items.get(position).get(
				"home_score"), (String) items.get(position).get("away_score") };
		

		// equals is called on the row's id, so a null home_team_id or visit_team_id throws
		// NullPointerException. The tracked team's color is judged from its own side: as the home
		// team, a higher home score gives light_red; as the visiting team, the same scores give
		// light_green. Example: home_score 90, away_score 98, and visit_team_id equal to
		// detail.home_id: 90 < 98, so the visitor's name turns light_red, and the home name turns
		// color_bottom_gary unless its id also matches.
		if (home) {
			if (((String) items.get(position).get("home_team_id"))
					.equals(detail.home_id)) {
				if (Integer.parseInt(result[0]) > Integer.parseInt(result[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));

				} else if (Integer.parseInt(result[0]) == Integer
						.parseInt(result[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));

				} else if (Integer.parseInt(result[0]) < Integer
						.parseInt(result[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));

				}
			} else {
				holder.homeTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
			
			

			if (((String) items.get(position).get("visit_team_id"))
					.equals(detail.home_id)) {
				if (Integer.parseInt(result[0]) > Integer.parseInt(result[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));

				} else if (Integer.parseInt(result[0]) == Integer
						.parseInt(result[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));

				} else if (Integer.parseInt(result[0]) < Integer
						.parseInt(result[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));

				}
			} else {
				holder.visitTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
		} else {
			// Same rules as the branch above, but team ids are matched against detail.away_id.
			if (((String) items.get(position).get("home_team_id"))
					.equals(detail.away_id)) {
				if (Integer.parseInt(result[0]) > Integer.parseInt(result[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));

				} else if (Integer.parseInt(result[0]) == Integer
						.parseInt(result[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));

				} else if (Integer.parseInt(result[0]) < Integer
						.parseInt(result[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));

				}
			} else {
				holder.homeTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}

			if (((String) items.get(position).get("visit_team_id"))
					.equals(detail.away_id)) {
				if (Integer.parseInt(result[0]) > Integer.parseInt(result[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));

				} else if (Integer.parseInt(result[0]) == Integer
						.parseInt(result[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));

				} else if (Integer.parseInt(result[0]) < Integer
						.parseInt(result[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));

				}
			} else {
				holder.visitTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
		}

		// Even positions use list_select_color2 and odd positions list_select_color3.
		if (position % 2 == 0) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_select_color2));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_select_color3));
		}

		// "0".equals(null) is false, so a null id passes the first test and is rejected by the
		// second; only a non-null id other than "0" makes the row tappable.
		if (!"0".equals((String) items.get(position).get("win_match_id"))
				&& (String) items.get(position).get("win_match_id") != null) {
			holder.winIcon.setVisibility(View.VISIBLE);
			holder.layout.setClickable(true);
			// A new listener is attached on each bind; it reads win_match_id from items at click
			// time, using the position captured when the row was bound.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context,
							MatchBasketballDetailFragmentActivity.class);
					intent.putExtra("mid",
							(String) items.get(position).get("win_match_id"));
					intent.putExtra("is_lib", true);

					context.startActivity(intent);

				}
			});
		} else {
			// Setting clickable to false stops taps on a recycled row that still holds a listener
			// from an earlier bind.
			holder.layout.setClickable(false);
			holder.winIcon.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * Creates the backing list on first use, so setData can clear and fill it.
	 */
	private void ensureItems() {
		if (items == null)
			items = new ArrayList<Map<String, Object>>();
	}

	public void clear() {
		items.clear();

	}

	public void setHome(boolean home) {
		this.home = home;
	}

	/**
	 * Each inner list needs at least 11 entries or get throws IndexOutOfBoundsException. Column 1
	 * is stored after TimeFormatter.formatTime; the other columns are stored as given. No change
	 * notification is sent here, so the caller must refresh the list view after calling it.
	 */
	public void setData(ArrayList<ArrayList<String>> data) {
		ensureItems();

		clear();
		for (int i = 0; i < data.size(); i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("win_match_id", data.get(i).get(0));
			map.put("match_time", TimeFormatter.formatTime(data.get(i).get(1)));
			map.put("league_match_name", data.get(i).get(2));
			map.put("home_team_id", data.get(i).get(3));
			map.put("home_team_name", data.get(i).get(4));
			map.put("visit_team_id", data.get(i).get(5));
			map.put("visit_team_name", data.get(i).get(6));
			map.put("home_score", data.get(i).get(7));
			map.put("away_score", data.get(i).get(8));
			map.put("rangqiu", data.get(i).get(9));
			map.put("rangqiu_spf", data.get(i).get(10));

			items.add(map);
		}

	}

	/**
	 * Caches the row's child views and its default handicap colors, and is stored as the row
	 * view's tag.
	 */
	public final class BasketballMatchHolder {
		public TextView matchTime;
		public TextView leagueMatchName;
		public TextView homeTeamName;
		public TextView visitTeamName;
		public TextView matchScore;
		public TextView rangqiu;
		public TextView rangqiuSpf;
		public ColorStateList rangqiuColors;
		public ColorStateList rangqiuSpfColors;
		public ImageView winIcon;
		public LinearLayout layout;
	}
}
