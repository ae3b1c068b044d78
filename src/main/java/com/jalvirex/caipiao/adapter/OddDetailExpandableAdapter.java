/*
 * Feeds an expandable odds-detail list. Each group is a string, and its header shows characters 0
 * to 19 of that string cut by TimeFormatter.substring. Each child is a list of strings written, in
 * order, into 31 fixed cells of one row layout. groupList and childList are parallel: the children
 * of header i are at childList.get(i). Both lists are created empty in this class. One ViewHolder
 * class serves both row kinds, filled differently by getGroupView and getChildView.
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

public class OddDetailExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Header strings; index i names the group whose rows are childList.get(i).
	 */
	private List<String> groupList = new ArrayList<String>();
	/**
	 * For each group, a list of rows; each row is a list of strings read by index 0 through 30 in
	 * getChildView, so it needs at least 31 entries.
	 */
	private List<ArrayList<ArrayList<String>>> childList = new ArrayList<ArrayList<ArrayList<String>>>();
	private LayoutInflater inflater;
	private Context context;

	public OddDetailExpandableAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		return groupList != null ? groupList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Indexes childList directly, so childList needs an entry at every index below
		// getGroupCount(), or this throws IndexOutOfBoundsException.
		return childList != null ? childList.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// With no headers this returns the boxed Integer 0 rather than a String, so a caller
		// casting the result must handle both types.
		return groupList.size() != 0 ? groupList.get(groupPosition) : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the row's string list, or null when there are no groups or the group has no
		// rows. A position past the end of a non-empty list still throws.
		return childList.size() != 0 && childList.get(groupPosition).size() != 0 ? childList.get(groupPosition).get(
				childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when groups or rows move, and the adapter reports them
		// as not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (groupList.size() == 0) {
			convertView = null;
		} else {
			// Header rows inflate group_layout and fill only the three group fields of the holder;
			// the child cell fields stay null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.group_layout, null);
				holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.layout);
				holder.groupText = (TextView) convertView.findViewById(R.id.group_text);
				holder.groupImage = (ImageView) convertView.findViewById(R.id.group_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 根据ExpandableListView的getGroupView方法的参数isExpanded得到判断是否展开
			holder.groupText.setText(TimeFormatter.substring(groupList.get(groupPosition), 0, 19));
			// The image starts as expanded and is swapped only when collapsed, so a recycled
			// header gets the image for its own state rather than its previous one.
			holder.groupImage.setImageResource(R.drawable.expanded);
			if (!isExpanded)
				holder.groupImage.setImageResource(R.drawable.unexpand);
			// Whichever image was chosen, the arrow is made invisible on every bind, so neither
			// image shows.
			holder.groupImage.setVisibility(View.INVISIBLE);
			// Text and background colors are applied on every bind, not only when the header is
			// inflated.
			holder.groupText.setTextColor(context.getResources().getColor(R.color.white));
			holder.groupLayout.setBackgroundColor(context.getResources().getColor(R.color.color_707070));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;

		// Only the outer list is checked for emptiness. An empty group, or a row with fewer than
		// 31 entries, makes the get calls below throw IndexOutOfBoundsException.
		if (childList.size() == 0) {
			convertView = null;
		} else {
			ArrayList<String> list = childList.get(groupPosition).get(childPosition);

			// Child rows inflate score_odd_detail_child and fill only the 31 odd cells of the
			// holder; the group fields stay null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.score_odd_detail_child, null);
				holder.oddText12 = (TextView) convertView.findViewById(R.id.odd_detail_12);
				holder.oddText22 = (TextView) convertView.findViewById(R.id.odd_detail_22);
				holder.oddText32 = (TextView) convertView.findViewById(R.id.odd_detail_32);
				holder.oddText42 = (TextView) convertView.findViewById(R.id.odd_detail_42);
				holder.oddText52 = (TextView) convertView.findViewById(R.id.odd_detail_52);
				holder.oddText62 = (TextView) convertView.findViewById(R.id.odd_detail_62);
				holder.oddText72 = (TextView) convertView.findViewById(R.id.odd_detail_72);
				holder.oddText82 = (TextView) convertView.findViewById(R.id.odd_detail_82);
				holder.oddText92 = (TextView) convertView.findViewById(R.id.odd_detail_92);
				holder.oddText102 = (TextView) convertView.findViewById(R.id.odd_detail_102);
				holder.oddText112 = (TextView) convertView.findViewById(R.id.odd_detail_112);
				holder.oddText122 = (TextView) convertView.findViewById(R.id.odd_detail_122);
				holder.oddText132 = (TextView) convertView.findViewById(R.id.odd_detail_132);
				holder.oddText142 = (TextView) convertView.findViewById(R.id.odd_detail_142);
				holder.oddText152 = (TextView) convertView.findViewById(R.id.odd_detail_152);
				holder.oddText162 = (TextView) convertView.findViewById(R.id.odd_detail_162);
				holder.oddText172 = (TextView) convertView.findViewById(R.id.odd_detail_172);
				holder.oddText182 = (TextView) convertView.findViewById(R.id.odd_detail_182);
				holder.oddText192 = (TextView) convertView.findViewById(R.id.odd_detail_192);
				holder.oddText202 = (TextView) convertView.findViewById(R.id.odd_detail_202);
				holder.oddText212 = (TextView) convertView.findViewById(R.id.odd_detail_212);
				holder.oddText222 = (TextView) convertView.findViewById(R.id.odd_detail_222);
				holder.oddText232 = (TextView) convertView.findViewById(R.id.odd_detail_232);
				holder.oddText242 = (TextView) convertView.findViewById(R.id.odd_detail_242);
				holder.oddText252 = (TextView) convertView.findViewById(R.id.odd_detail_252);
				holder.oddText262 = (TextView) convertView.findViewById(R.id.odd_detail_262);
				holder.oddText272 = (TextView) convertView.findViewById(R.id.odd_detail_272);
				holder.oddText282 = (TextView) convertView.findViewById(R.id.odd_detail_282);
				holder.oddText292 = (TextView) convertView.findViewById(R.id.odd_detail_292);
				holder.oddText302 = (TextView) convertView.findViewById(R.id.odd_detail_302);
				holder.oddText312 = (TextView) convertView.findViewById(R.id.odd_detail_312);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Entry k of the row goes to the cell whose id is (k + 1) followed by 2; e.g. entry 0
			// goes to odd_detail_12, entry 9 to odd_detail_102 and entry 30 to odd_detail_312.
			holder.oddText12.setText(list.get(0));
			holder.oddText22.setText(list.get(1));
			holder.oddText32.setText(list.get(2));
			holder.oddText42.setText(list.get(3));
			holder.oddText52.setText(list.get(4));
			holder.oddText62.setText(list.get(5));
			holder.oddText72.setText(list.get(6));
			holder.oddText82.setText(list.get(7));
			holder.oddText92.setText(list.get(8));
			holder.oddText102.setText(list.get(9));
			holder.oddText112.setText(list.get(10));
			holder.oddText122.setText(list.get(11));
			holder.oddText132.setText(list.get(12));
			holder.oddText142.setText(list.get(13));
			holder.oddText152.setText(list.get(14));
			holder.oddText162.setText(list.get(15));
			holder.oddText172.setText(list.get(16));
			holder.oddText182.setText(list.get(17));
			holder.oddText192.setText(list.get(18));
			holder.oddText202.setText(list.get(19));
			holder.oddText212.setText(list.get(20));
			holder.oddText222.setText(list.get(21));
			holder.oddText232.setText(list.get(22));
			holder.oddText242.setText(list.get(23));
			holder.oddText252.setText(list.get(24));
			holder.oddText262.setText(list.get(25));
			holder.oddText272.setText(list.get(26));
			holder.oddText282.setText(list.get(27));
			holder.oddText292.setText(list.get(28));
			holder.oddText302.setText(list.get(29));
			holder.oddText312.setText(list.get(30));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Shared by group and child rows. Each row kind fills only its own fields, so reading a field
	 * of the other kind gives null.
	 */
	private final class ViewHolder implements Serializable {

		private static final long serialVersionUID = -1738953323376642279L;

		private RelativeLayout groupLayout;
		private TextView groupText;
		private ImageView groupImage;

		/**
		 * The 31 child cells, named by the same (k + 1) then 2 pattern that maps them to row
		 * entries 0 through 30.
		 */
		private TextView oddText12;
		private TextView oddText22;
		private TextView oddText32;
		private TextView oddText42;
		private TextView oddText52;
		private TextView oddText62;
		private TextView oddText72;
		private TextView oddText82;
		private TextView oddText92;
		private TextView oddText102;
		private TextView oddText112;
		private TextView oddText122;
		private TextView oddText132;
		private TextView oddText142;
		private TextView oddText152;
		private TextView oddText162;
		private TextView oddText172;
		private TextView oddText182;
		private TextView oddText192;
		private TextView oddText202;
		private TextView oddText212;
		private TextView oddText222;
		private TextView oddText232;
		private TextView oddText242;
		private TextView oddText252;
		private TextView oddText262;
		private TextView oddText272;
		private TextView oddText282;
		private TextView oddText292;
		private TextView oddText302;
		private TextView oddText312;

	}

}
