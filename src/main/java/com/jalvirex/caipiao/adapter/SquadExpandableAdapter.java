/*
 * Groups squad entries by their type into an expandable list, one group per distinct type.
 * setLineUps rebuilds three collections together: typeSet gathers the distinct type strings,
 * lineUpsByType maps each one to its entries in input order, and groupKeys lists the keys sorted
 * as strings, which fixes the group order that every other method indexes by. getGroupView draws a
 * header whose label and icon follow the key and whose background follows side; getChildView shows
 * a player's number, name and optional position.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.MatchSquadResponse;
import com.jalvirex.caipiao.response.MatchSquadResponse.LineUp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class SquadExpandableAdapter extends BaseExpandableListAdapter {

	private Context context;

	/**
	 * Entries per type string, each list kept in the same order as the input.
	 */
	private Map<String, List<LineUp>> lineUpsByType;

	/**
	 * Group order; groupPosition is an index into this list, and the key found there looks up
	 * lineUpsByType.
	 */
	private List<String> groupKeys = null;

	private LayoutInflater inflater;

	/**
	 * Distinct types in first-seen order, used only while building the groups.
	 */
	LinkedHashSet<String> typeSet = null;

	// 1 selects the orange group header background, anything else the blue one
	private int side;

	public SquadExpandableAdapter(Context context, int side) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.side = side;
	}

	private void ensureCollections() {
		if (groupKeys == null) {
			groupKeys = new ArrayList<String>();
		}
		if (typeSet == null) {
			typeSet = new LinkedHashSet<String>();
		}
		if (groupKeys == null) {
			groupKeys = new ArrayList<String>();
		}
		if (lineUpsByType == null) {
			lineUpsByType = new HashMap<String, List<LineUp>>();
		}
	}

	/**
	 * Needs all three collections to exist, which setLineUps guarantees by calling
	 * ensureCollections first.
	 */
	public void clearAll() {
		groupKeys.clear();
		lineUpsByType.clear();
		typeSet.clear();
	}

	public void setLineUps(List<MatchSquadResponse.LineUp> lineUps) {
		ensureCollections();
		clearAll();
		for (int i = 0; i < lineUps.size(); i++) {
			// Concatenating with "" turns type into the string used as the map key and tested by
			// the group header.
			typeSet.add(lineUps.get(i).type + "");
		}
		Iterator<String> it = typeSet.iterator();
		while (it.hasNext()) {
			String type = it.next();
			List<LineUp> childs = new ArrayList<LineUp>();

			for (int i = 0; i < lineUps.size(); i++) {
				if ((lineUps.get(i).type + "").equals(type)) {
					childs.add(lineUps.get(i));
				}
			}
			if (childs.size() > 0) {
				lineUpsByType.put(type, childs);
				groupKeys.add(type);
			}
		}
		// Sorting compares strings, so "10" would come before "2". E.g. types 2,1,2,3 give typeSet
		// {2,1,3}, then groupKeys ["1","2","3"], and group "2" holds two entries.
		Collections.sort(groupKeys);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String temp = groupKeys.get(groupPosition);
		return lineUpsByType.get(temp).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false: they change whenever
		// setLineUps regroups the data.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (groupKeys.size() == 0)
			return null;
		MatchSquadResponse.LineUp entry = lineUpsByType.get(
				groupKeys.get(groupPosition)).get(childPosition);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.match_detail_squad1_item, null);
			holder.playerNo = (TextView) convertView
					.findViewById(R.id.player_no);
			holder.playerName = (TextView) convertView
					.findViewById(R.id.player_name);
			holder.position = (TextView) convertView
					.findViewById(R.id.position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.playerNo.setText(entry.player_no);
		holder.playerName.setText(entry.player_name);
		
		// A null or empty position hides the field with GONE; otherwise it is shown in brackets,
		// e.g. "GK" becomes "(GK)". VISIBLE is set again because the recycled row may have been
		// hidden before.
		if(entry.position==null||"".equals(entry.position)){
			holder.position.setVisibility(View.GONE);
		}else{
			holder.position.setVisibility(View.VISIBLE);
			holder.position.setText("("+entry.position+")");
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Assumes every group key has a list in lineUpsByType, which setLineUps ensures by adding
		// both in the same step.
		String temp = groupKeys.get(groupPosition);
		return lineUpsByType.get(temp).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupKeys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Zero before the first setLineUps, while groupKeys is still null.
		return groupKeys == null ? 0 : groupKeys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (groupKeys.size() == 0)
			return null;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.match_detail_squad1_group_item, null);

			holder.titleText = (TextView) convertView.findViewById(R.id.tv);
			holder.titleIcon = (ImageView) convertView.findViewById(R.id.img);
			holder.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(side==1){
			holder.titleLayout.setBackgroundResource(R.drawable.bg_org_semicircle_coner);
		}else{
			holder.titleLayout.setBackgroundResource(R.drawable.bg_blue_semicircle_coner);
		}

		// Keys "1" to "4" each get their own label and icon; any other key sets neither.
		if ("1".equals(groupKeys.get(groupPosition))) {
			holder.titleText.setText("首发");
			holder.titleIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_tech_01));
		} else if ("2".equals(groupKeys.get(groupPosition))) {
			holder.titleText.setText("替补");
			holder.titleIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_tech_02));
		} else if ("3".equals(groupKeys.get(groupPosition))) {
			holder.titleText.setText("伤病");
			holder.titleIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_tech_03));
		} else if ("4".equals(groupKeys.get(groupPosition))) {
			holder.titleText.setText("停赛");
			holder.titleIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.icon_tech_04));
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by group and child rows: header rows fill the three title fields, player rows the
	 * other three.
	 */
	public final class ViewHolder {
		public LinearLayout titleLayout;
		public ImageView titleIcon;
		public TextView titleText;
		public TextView playerNo;
		public TextView playerName;
		public TextView position;
	}

}
