/*
 * Shows an expandable list where each group header is a time string and each child row fills the
 * right-hand cells of a nine-row odds table. Both views return null when their backing list is
 * empty. Group headers are drawn as white text on a grey background, with the expand indicator
 * hidden. groups and children are parallel: children.get(g) holds the rows under groups.get(g),
 * and each row is a list of strings read by position.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of odds detail rows, grouped by a time header.
 */
public class OddDetailAdapter3 extends BaseExpandableListAdapter {

	/**
	 * Header strings; entry g labels the rows in children.get(g).
	 */
	private List<String> groups = new ArrayList<String>();
	/**
	 * children.get(g).get(c) is one row's values, read by index 0 to 8.
	 */
	private List<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();


	private LayoutInflater inflater;
	private Context context;
	public OddDetailAdapter3(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null instead of throwing when the outer list or this group's list is empty. A
		// groupPosition past the end of a non-empty list still throws.
		if(children.size()!=0&&children.get(groupPosition).size()!=0){
			return children.get(groupPosition).get(
					childPosition);
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Returns null when there are no rows at all.
		if(children.size()==0){
			return null;
		}else{
			// The row list must hold at least 9 strings. Indexes 0 to 8 fill odd12 through odd92
			// in order. The odd11 to odd91 cells are looked up but not written here, so they keep
			// the text their layout gives them.
			ArrayList<String> list = children.get(groupPosition).get(childPosition);
			DetailHolder holder;
			if(convertView==null){
				holder = new DetailHolder();
				convertView = inflater.inflate(R.layout.half_odd_detail_child, null);

				holder.odd11 = (TextView)convertView.findViewById(R.id.odd_detail_11);
				holder.odd12 = (TextView)convertView.findViewById(R.id.odd_detail_12);
				holder.odd21 = (TextView)convertView.findViewById(R.id.odd_detail_21);
				holder.odd22 = (TextView)convertView.findViewById(R.id.odd_detail_22);
				holder.odd31 = (TextView)convertView.findViewById(R.id.odd_detail_31);
				holder.odd32 = (TextView)convertView.findViewById(R.id.odd_detail_32);
				holder.odd41 = (TextView)convertView.findViewById(R.id.odd_detail_41);
				holder.odd42 = (TextView)convertView.findViewById(R.id.odd_detail_42);
				holder.odd51 = (TextView)convertView.findViewById(R.id.odd_detail_51);
				holder.odd52 = (TextView)convertView.findViewById(R.id.odd_detail_52);
				holder.odd61 = (TextView)convertView.findViewById(R.id.odd_detail_61);
				holder.odd62 = (TextView)convertView.findViewById(R.id.odd_detail_62);
				holder.odd71 = (TextView)convertView.findViewById(R.id.odd_detail_71);
				holder.odd72 = (TextView)convertView.findViewById(R.id.odd_detail_72);
				holder.odd81 = (TextView)convertView.findViewById(R.id.odd_detail_81);
				holder.odd82 = (TextView)convertView.findViewById(R.id.odd_detail_82);
				holder.odd91 = (TextView)convertView.findViewById(R.id.odd_detail_91);
				holder.odd92 = (TextView)convertView.findViewById(R.id.odd_detail_92);

				convertView.setTag(holder);
			}else{
				holder = (DetailHolder)convertView.getTag();
			}

			holder.odd12.setText(list.get(0));
			holder.odd22.setText(list.get(1));
			holder.odd32.setText(list.get(2));
			holder.odd42.setText(list.get(3));
			holder.odd52.setText(list.get(4));
			holder.odd62.setText(list.get(5));
			holder.odd72.setText(list.get(6));
			holder.odd82.setText(list.get(7));
			holder.odd92.setText(list.get(8));
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// children is never null, so this always indexes it; groupPosition must be within its
		// size.
		return children!=null?children.get(groupPosition).size():0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns a String header normally, but Integer 0 when there are no groups, so callers
		// cannot cast the result to String without checking.
		return groups.size()!=0?groups.get(groupPosition):Integer.valueOf(0);
	}

	@Override
	public int getGroupCount() {
		return groups!=null?groups.size():0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if(groups.size()==0){
			return null;
		}else{
			DetailHolder holder;
			if(convertView==null){
				holder = new DetailHolder();
				// The same DetailHolder class serves headers and rows; a header fills only layout,
				// groupText and groupImage.
				convertView = inflater.inflate(R.layout.group_layout, null);

				holder.layout = (RelativeLayout)convertView.findViewById(R.id.layout);
				holder.groupText = (TextView)convertView.findViewById(R.id.group_text);
				holder.groupImage = (ImageView)convertView.findViewById(R.id.group_img);

				convertView.setTag(holder);
			}else{
				holder = (DetailHolder)convertView.getTag();
			}
			// Passes the 0 and 19 bounds to TimeFormatter.substring, so the header text is limited
			// to those characters of the group string.
			holder.groupText.setText(TimeFormatter.substring(groups.get(groupPosition), 0, 19));
			// The icon is chosen from isExpanded, but the image view is then set INVISIBLE, which
			// hides it while keeping its space in the layout.
			holder.groupImage.setImageResource(R.drawable.expanded);
			if(!isExpanded){
				holder.groupImage.setImageResource(R.drawable.unexpand);
			}
			holder.groupImage.setVisibility(View.INVISIBLE);
			// Colours are set again on every bind, so a recycled header always shows white text on
			// the 707070 background.
			holder.groupText.setTextColor(context.getResources().getColor(R.color.white));
			holder.layout.setBackgroundColor(context.getResources().getColor(R.color.color_707070));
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
	 * Used only as a view tag here; the fixed serialVersionUID keeps its serialized form stable
	 * across builds.
	 */
	private final class DetailHolder implements Serializable{
		private static final long serialVersionUID = -1738953323376642279L;

		private RelativeLayout layout;
		private TextView groupText;
		private ImageView groupImage;

		private TextView odd11;
		private TextView odd12;
		private TextView odd21;
		private TextView odd22;
		private TextView odd31;
		private TextView odd32;
		private TextView odd41;
		private TextView odd42;
		private TextView odd51;
		private TextView odd52;
		private TextView odd61;
		private TextView odd62;
		private TextView odd71;
		private TextView odd72;
		private TextView odd81;
		private TextView odd82;
		private TextView odd91;
		private TextView odd92;

	}
}
