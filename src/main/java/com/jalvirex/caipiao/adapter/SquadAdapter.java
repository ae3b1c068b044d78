/*
 * Shows a list of MatchSquadResponse.Tech entries, each a type label between a home value and an
 * away value. setTechs stores the caller's list, and getView reads it by position. A value of "*"
 * is drawn as a hook image in place of text on that side.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.MatchSquadResponse;

import java.util.List;

public class SquadAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MatchSquadResponse.Tech> techs;
	private Context context;

	public SquadAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		if (techs != null) {
			techs.clear();
		}
	}

	/**
	 * Keeps the caller's list reference, so clear() empties that same list. The list view is not
	 * notified here.
	 */
	public void setTechs(List<MatchSquadResponse.Tech> techs) {
		this.techs = techs;
	}

	@Override
	public int getCount() {
		return techs != null ? techs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return techs != null ? techs.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return techs != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getCount is 0 while there is no list, so no row is normally requested in that state.
		if (techs == null) {
			return null;
		}

		SquadViewHolder holder;
		if (convertView == null) {
			holder = new SquadViewHolder();
			convertView = inflater.inflate(R.layout.match_detail_squad3_item,
					null);
			holder.homeText = (TextView) convertView.findViewById(R.id.home);
			holder.typeText = (TextView) convertView.findViewById(R.id.type);
			holder.awayText = (TextView) convertView.findViewById(R.id.away);
			holder.homeImage = (ImageView) convertView
					.findViewById(R.id.home_img);
			holder.awayImage = (ImageView) convertView
					.findViewById(R.id.away_img);

			convertView.setTag(holder);
		} else {
			holder = (SquadViewHolder) convertView.getTag();
		}

		MatchSquadResponse.Tech tech = techs.get(position);
		holder.typeText.setText(tech.type);
		holder.homeText.setText(tech.home);
		holder.awayText.setText(tech.away);

		// Home is checked first, so when both sides are "*", only the home hook shows and the away
		// text stays a literal "*". Each branch sets the visibility of both images, so a recycled
		// row drops any earlier hook.
		if ("*".equals(tech.home)) {
			holder.homeImage.setVisibility(View.VISIBLE);
			holder.homeImage.setBackgroundResource(R.drawable.hook);
			holder.homeText.setText("");
			holder.awayImage.setVisibility(View.GONE);
		} else if ("*".equals(tech.away)) {
			holder.awayImage.setVisibility(View.VISIBLE);
			holder.awayImage.setBackgroundResource(R.drawable.hook);
			holder.awayText.setText("");
			holder.homeImage.setVisibility(View.GONE);
		} else {
			holder.homeImage.setVisibility(View.GONE);
			holder.awayImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class SquadViewHolder {
		TextView homeText;
		TextView typeText;
		TextView awayText;
		ImageView homeImage;
		ImageView awayImage;
	}

}
