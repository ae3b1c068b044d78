/*
 * Binds a list of squad rows, each a list of at least three strings shown as away team, a middle
 * type label and home team. setRows keeps the caller's list object, so changes to that list show
 * up the next time the list view asks for counts and rows. Views are recycled through a holder
 * kept as the tag.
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

import java.util.ArrayList;
import java.util.List;

public class SquadListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ArrayList<String>> rows;

	public SquadListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		if (rows != null)
			rows.clear();
	}

	/**
	 * Stores the reference without copying, so clear() later empties the caller's own list.
	 */
	public void setRows(List<ArrayList<String>> rows) {
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows != null ? rows.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rows != null ? rows.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, or 0 while no rows are set.
		return rows != null ? position : 0;
	}

	public class SquadHolder {
		TextView awayTeam;
		TextView type;
		TextView homeTeam;
		ImageView awayImg;
		ImageView homeImg;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquadHolder squadHolder = null;
		// With rows null, getCount is zero, so the list view has no position to request.
		if (rows == null) {
			return null;
		}

		if (convertView == null) {
			squadHolder = new SquadHolder();
			convertView = inflater.inflate(
					R.layout.match_basketball_detail_squad3_item, null);

			squadHolder.awayImg = (ImageView) convertView
					.findViewById(R.id.away_img);
			squadHolder.awayTeam = (TextView) convertView
					.findViewById(R.id.away);
			squadHolder.type = (TextView) convertView.findViewById(R.id.type);
			squadHolder.homeImg = (ImageView) convertView
					.findViewById(R.id.home_img);
			squadHolder.homeTeam = (TextView) convertView
					.findViewById(R.id.home);

			convertView.setTag(squadHolder);
		} else {
			squadHolder = (SquadHolder) convertView.getTag();
		}

		// Index 0 is the away name, 1 the type label and 2 the home name; a row with fewer than
		// three entries throws IndexOutOfBoundsException.
		ArrayList<String> row = rows.get(position);

		squadHolder.type.setText(row.get(1));
		squadHolder.awayTeam.setText(row.get(0));
		squadHolder.homeTeam.setText(row.get(2));

		// Both images are hidden on every bind, so no row, new or recycled, ever shows them.
		squadHolder.awayImg.setVisibility(View.GONE);
		squadHolder.homeImg.setVisibility(View.GONE);

		return convertView;
	}

}
