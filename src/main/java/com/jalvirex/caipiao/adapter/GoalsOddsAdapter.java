/*
 * Feeds an expandable list whose group headers are strings and whose children are odds rows, each
 * row a list of strings. Group headers show a cut range of the group string on a grey background.
 * Child rows write eight values into a fixed grid of text cells. Groups and children are parallel
 * lists indexed by group position, and one holder class serves both view kinds, each view keeping
 * its holder in its tag.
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

public class GoalsOddsAdapter extends BaseExpandableListAdapter{
	
	/**
	 * Group header strings, one per group, matched by index to the entry of children at the same
	 * position.
	 */
	private List<String> groups = new ArrayList<String>();
	/**
	 * For each group, its child rows; each row must hold at least eight strings, because
	 * getChildView reads indexes 0 to 7 without checking the size.
	 */
	private List<ArrayList<ArrayList<String>>> children = new ArrayList<ArrayList<ArrayList<String>>>();
	private LayoutInflater inflater;
	private Context context;
	
	
	public GoalsOddsAdapter(Context context){
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null when there are no child lists at all or when this group has no rows;
		// otherwise it returns the row's string list itself.
		return children.size() == 0 ?
				null : (children.get(groupPosition).size() == 0 ? 
				null : children.get(groupPosition).get(childPosition));
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if(children.size() == 0){
			return null;
		}
		
		final ArrayList<String> child = children.get(groupPosition).get(childPosition);
		GoalsOddsHolder holder = null;
		// All sixteen cells are looked up once per inflated view and cached in the holder, so
		// recycled rows skip findViewById.
		if(convertView == null){
			holder = new GoalsOddsHolder();
			
			convertView = inflater.inflate(R.layout.goals_odd_detail_child, null);
			holder.oddCell11 = (TextView)convertView.findViewById(R.id.goals_odd_detail_11);
			holder.oddCell12 = (TextView)convertView.findViewById(R.id.goals_odd_detail_12);
			holder.oddCell21 = (TextView)convertView.findViewById(R.id.goals_odd_detail_21);
			holder.oddCell22 = (TextView)convertView.findViewById(R.id.goals_odd_detail_22);
			holder.oddCell31 = (TextView)convertView.findViewById(R.id.goals_odd_detail_31);
			holder.oddCell32 = (TextView)convertView.findViewById(R.id.goals_odd_detail_32);
			holder.oddCell41 = (TextView)convertView.findViewById(R.id.goals_odd_detail_41);
			holder.oddCell42 = (TextView)convertView.findViewById(R.id.goals_odd_detail_42);
			holder.oddCell51 = (TextView)convertView.findViewById(R.id.goals_odd_detail_51);
			holder.oddCell52 = (TextView)convertView.findViewById(R.id.goals_odd_detail_52);
			holder.oddCell61 = (TextView)convertView.findViewById(R.id.goals_odd_detail_61);
			holder.oddCell62 = (TextView)convertView.findViewById(R.id.goals_odd_detail_62);
			holder.oddCell71 = (TextView)convertView.findViewById(R.id.goals_odd_detail_71);
			holder.oddCell72 = (TextView)convertView.findViewById(R.id.goals_odd_detail_72);
			holder.oddCell81 = (TextView)convertView.findViewById(R.id.goals_odd_detail_81);
			holder.oddCell82 = (TextView)convertView.findViewById(R.id.goals_odd_detail_82);
			convertView.setTag(holder);
			
		}else{
			holder = (GoalsOddsHolder)convertView.getTag();
		}
		// only the second column of each row is filled from the data
		holder.oddCell12.setText((CharSequence) child.get(0));
		holder.oddCell22.setText((CharSequence) child.get(1));
		holder.oddCell32.setText((CharSequence) child.get(2));
		holder.oddCell42.setText((CharSequence) child.get(3));
		holder.oddCell52.setText((CharSequence) child.get(4));
		holder.oddCell62.setText((CharSequence) child.get(5));
		holder.oddCell72.setText((CharSequence) child.get(6));
		holder.oddCell82.setText((CharSequence) child.get(7));
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children != null ? children.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With no groups this returns the boxed Integer 0 rather than a string, so callers must
		// not cast the result to String blindly.
		return groups.size() == 0 ? 0 : groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group and child ids are plain positions, which matches hasStableIds reporting false
		// below.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		if(groups.size() == 0){
			return null;
		}
		
		GoalsOddsHolder holder = null;
		if(convertView == null){
			holder = new GoalsOddsHolder();
			convertView = inflater.inflate(R.layout.group_layout, null);
			holder.groupLayout = (RelativeLayout)convertView.findViewById(R.id.layout);
			holder.groupText = (TextView)convertView.findViewById(R.id.group_text);
			holder.groupImg = (ImageView)convertView.findViewById(R.id.group_img);
			convertView.setTag(holder);
		}else{
			holder = (GoalsOddsHolder)convertView.getTag();
		}
		
		// The header string is passed to TimeFormatter.substring with the range 0 to 19 before
		// display, so only that part of it is shown.
		holder.groupText.setText(TimeFormatter.substring(groups.get(groupPosition), 0, 19));
		// The arrow image is first chosen from the expanded state and then set INVISIBLE, so it
		// still takes its space in the layout while staying hidden.
		holder.groupImg.setImageResource(R.drawable.expanded);
		if(!isExpanded){
			holder.groupImg.setImageResource(R.drawable.unexpand);
		}
		holder.groupImg.setVisibility(View.INVISIBLE);
		holder.groupText.setTextColor(context.getResources().getColor(R.color.white));
		holder.groupLayout.setBackgroundColor(context.getResources().getColor(R.color.color_707070));
		
		return convertView;
	}
	
	/**
	 * Holds the views of either a group header or a child row; an instance only has the fields of
	 * the layout it was created for filled, and the rest stay null.
	 */
	private final class GoalsOddsHolder implements Serializable{

		private static final long serialVersionUID = -1738953323376642279L;
		private RelativeLayout groupLayout;
		private TextView groupText;
		private ImageView groupImg;
		private TextView oddCell11;
		private TextView oddCell12;
		private TextView oddCell21;
		private TextView oddCell22;
		private TextView oddCell31;
		private TextView oddCell32;
		private TextView oddCell41;
		private TextView oddCell42;
		private TextView oddCell51;
		private TextView oddCell52;
		private TextView oddCell61;
		private TextView oddCell62;
		private TextView oddCell71;
		private TextView oddCell72;
		private TextView oddCell81;
		private TextView oddCell82;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
