/*
 * Shows past meetings between two teams as list rows. setFightHistory flattens each FightHistory
 * into a string map keyed by column name, formatting the match time through TimeFormatter, and
 * getView binds those maps into recycled rows held by ViewHolder. Name colours depend on the match
 * given to the constructor and on homeView: only a team whose id equals match.hid (or match.vid
 * when homeView is false) gets a win, draw or loss colour worked out from the full-time score, and
 * every other team name is grey. Rows whose win_match_id is present and not "0" show an icon and
 * open MatchDetailLibFragmentActivity for that match when tapped.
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

@SuppressLint("NewApi")
public class FightHistoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * One map per row, filled by setFightHistory; the keys written there are the same strings
	 * getView reads back, and the list stays null until then, which getCount reports as zero rows.
	 */
	private List<Map<String, Object>> items;
	// true: results are coloured for the match's home team (hid), false: for the visiting team (vid)
	private boolean homeView = true;
	/**
	 * Supplies hid and vid, the team ids that getView compares against each row's home_team_id and
	 * visit_team_id.
	 */
	private MatchDetailResponse.Match match;

	public FightHistoryAdapter(Context context, MatchDetailResponse.Match match) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.match = match;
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// The row is inflated once and its child views are cached in a ViewHolder tag; a recycled
		// convertView reuses them, so every text, colour and visibility below must be set on each
		// bind or the previous row's value remains.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.match_detail_data3_item,
					null);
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
			holder.halfMatchScore = (TextView) convertView
					.findViewById(R.id.half_match_score);
			holder.rangqiu = (TextView) convertView.findViewById(R.id.rangqiu);
			holder.rangqiuSpf = (TextView) convertView
					.findViewById(R.id.rangqiu_spf);
			holder.winIcon = (ImageView) convertView.findViewById(R.id.win);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.matchTime.setText((String) items.get(position).get("match_time"));
		holder.leagueMatchName.setText((String) items.get(position).get(
				"league_match_name"));
		holder.homeTeamName.setText((String) items.get(position).get(
				"home_team_name"));
		holder.visitTeamName.setText((String) items.get(position).get(
				"visit_team_name"));
		holder.matchScore.setText((String) items.get(position).get(
				"match_score"));
		// The half-time score is shown in brackets, e.g. "1-0" becomes "(1-0)".
		holder.halfMatchScore.setText("("
				+ (String) items.get(position).get("half_match_score") + ")");
		holder.rangqiu.setText((String) items.get(position).get("rangqiu"));
		holder.rangqiuSpf.setText((String) items.get(position).get(
				"rangqiu_spf"));

		// Colours both handicap columns from the exact rangqiu_spf string: three values map to
		// red, green and blue, and any other value restores the layout's black.
		if ("赢".equals((String) items.get(position).get("rangqiu_spf"))) {
			holder.rangqiu.setTextColor(context.getResources().getColor(
					R.color.light_red));
			holder.rangqiuSpf.setTextColor(context.getResources().getColor(
					R.color.light_red));
		} else if ("输".equals((String) items.get(position).get("rangqiu_spf"))) {
			holder.rangqiu.setTextColor(context.getResources().getColor(
					R.color.light_green));
			holder.rangqiuSpf.setTextColor(context.getResources().getColor(
					R.color.light_green));
		} else if ("走".equals((String) items.get(position).get("rangqiu_spf"))) {
			holder.rangqiu.setTextColor(context.getResources().getColor(
					R.color.light_blue));
			holder.rangqiuSpf.setTextColor(context.getResources().getColor(
					R.color.light_blue));
		} else {
			// Resetting to black is needed because a recycled row may still carry a colour from an
			// earlier result.
			holder.rangqiu.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.rangqiuSpf.setTextColor(context.getResources().getColor(
					R.color.black));
		}

		// The full-time score must have the form "<int>-<int>", home goals first; the limit -1
		// keeps empty parts, so any other shape makes the Integer.parseInt calls below throw. E.g.
		// "3-1" gives ss = ["3","1"].
		String[] ss = ((String) items.get(position).get("match_score")).split(
				"-", -1);

		// The followed team is match.hid here; its name turns red for a win, blue for a draw and
		// green for a loss, so the score comparison flips depending on whether it was home or away
		// in that past meeting.
		if (homeView) {
			// Followed team played at home, so ss[0] is its goals: for "3-1" it won and its name
			// is red.
			if (((String) items.get(position).get("home_team_id"))
					.equals(match.hid)) {
				if (Integer.parseInt(ss[0]) > Integer.parseInt(ss[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));
				} else if (Integer.parseInt(ss[0]) == Integer.parseInt(ss[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));
				} else if (Integer.parseInt(ss[0]) < Integer.parseInt(ss[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));
				}
			} else {
				// Not the followed team, so grey whatever the result.
				holder.homeTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}

			// Followed team was the visitor, so ss[1] is its goals: "3-1" is a loss and shows
			// green, "1-2" a win and shows red.
			if (((String) items.get(position).get("visit_team_id"))
					.equals(match.hid)) {
				if (Integer.parseInt(ss[0]) > Integer.parseInt(ss[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));
				} else if (Integer.parseInt(ss[0]) == Integer.parseInt(ss[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));
				} else if (Integer.parseInt(ss[0]) < Integer.parseInt(ss[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));
				}
			} else {
				holder.visitTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
		} else {
			// Same rules as above, following match.vid instead of match.hid.
			if (((String) items.get(position).get("home_team_id"))
					.equals(match.vid)) {
				if (Integer.parseInt(ss[0]) > Integer.parseInt(ss[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));
				} else if (Integer.parseInt(ss[0]) == Integer.parseInt(ss[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));
				} else if (Integer.parseInt(ss[0]) < Integer.parseInt(ss[1])) {
					holder.homeTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));
				}
			} else {
				holder.homeTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}

			if (((String) items.get(position).get("visit_team_id"))
					.equals(match.vid)) {
				if (Integer.parseInt(ss[0]) > Integer.parseInt(ss[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_green));
				} else if (Integer.parseInt(ss[0]) == Integer.parseInt(ss[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_blue));
				} else if (Integer.parseInt(ss[0]) < Integer.parseInt(ss[1])) {
					holder.visitTeamName.setTextColor(context.getResources()
							.getColor(R.color.light_red));
				}
			} else {
				holder.visitTeamName.setTextColor(context.getResources()
						.getColor(R.color.color_bottom_gary));
			}
		}

		// Even rows get list_select_color2 and odd rows list_select_color3, reapplied on every
		// bind because views are recycled.
		if (position % 2 == 0) {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_select_color2));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					R.drawable.list_select_color3));
		}

		// A null or "0" win_match_id means no detail page: the icon is hidden but keeps its space
		// (INVISIBLE), and the container stops taking clicks.
		if ("0".equals((String) items.get(position).get("win_match_id"))
				|| (String) items.get(position).get("win_match_id") == null) {
			holder.container.setClickable(false);

			holder.winIcon.setVisibility(View.INVISIBLE);

		} else {
			holder.winIcon.setVisibility(View.VISIBLE);
			holder.container.setClickable(true);
			// A new listener is attached on every bind so a recycled row opens its current match;
			// it reads items at tap time with this row's captured position and passes the id as
			// "mid" together with is_lib set to true.
			holder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.setClass(context, MatchDetailLibFragmentActivity.class);
					i.putExtra("mid",
							(String) items.get(position).get("win_match_id"));
					i.putExtra("is_lib", true);
					context.startActivity(i);
				}
			});
		}

		return convertView;
	}

	private void ensureItems() {
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * Empties the list in place, keeping the same instance; does nothing before the list exists.
	 */
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}

	/**
	 * Takes effect the next time rows are bound; nothing here makes the list redraw.
	 */
	public void setHomeView(boolean homeView) {
		this.homeView = homeView;
	}

	/**
	 * ensureItems then clearItems leave an existing, empty list, so each call replaces the rows
	 * rather than appending. No notifyDataSetChanged is issued here, so the caller must trigger
	 * the redraw. rangqiu_spf is stored unchanged and later picks the handicap colours in getView.
	 */
	public void setFightHistory(List<MatchDataResponse.FightHistory> fightHistories) {
		this.ensureItems();
		this.clearItems();
		for (int i = 0; i < fightHistories.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("win_match_id", fightHistories.get(i).getWin_match_id());
			item.put("match_time",
					TimeFormatter.formatTime(fightHistories.get(i).getMatch_time()));
			item.put("league_match_name", fightHistories.get(i)
					.getLeague_match_name());
			item.put("home_team_id", fightHistories.get(i).getHome_team_id());
			item.put("home_team_name", fightHistories.get(i)
					.getHome_team_name());
			item.put("visit_team_id", fightHistories.get(i)
					.getVisit_team_id());
			item.put("visit_team_name", fightHistories.get(i)
					.getVisit_team_name());
			item.put("match_score", fightHistories.get(i).getMatch_score());
			item.put("half_match_score", fightHistories.get(i)
					.getHalf_match_score());
			item.put("rangqiu", fightHistories.get(i).getRangqiu());
			item.put("rangqiu_spf", fightHistories.get(i).getRangqiu_spf());
			items.add(item);
		}

	}

	/**
	 * Caches one row's child views so findViewById runs only when the row is first inflated.
	 */
	public final class ViewHolder {
		public TextView matchTime;
		public TextView leagueMatchName;
		public TextView homeTeamName;
		public TextView visitTeamName;
		public TextView matchScore;
		public TextView halfMatchScore;
		public TextView rangqiu;
		public TextView rangqiuSpf;
		public ImageView winIcon;
		public LinearLayout container;
	}

}
