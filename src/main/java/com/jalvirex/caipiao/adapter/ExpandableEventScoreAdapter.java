/*
 * Backs an expandable standings list where each group is an EventScoure: its name heads the group
 * and its ranking holds one row of strings per team. Child rows read fixed columns by index: 1
 * name, 2 logo URL, 3 ranking, 4 to 7 the game, win, flat and lose values, 8 and 9 joined for the
 * goals view, and 10 integral. Each row therefore needs at least eleven entries; column 0 is not
 * read here. Group and child rows share one ViewHolder type, and each kind fills only its own
 * fields. The groups list is kept by reference and emptied in place by clearGroups.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.response.EventScoureResponse.EventScoure;

import java.util.List;

public class ExpandableEventScoreAdapter extends BaseExpandableListAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<EventScoure> groups = null;
	
	private ImageLoader imageLoader;
	
	/**
	 * logo options
	 */
	private DisplayImageOptions logoOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.team_icon2)
			.showImageForEmptyUri(R.drawable.team_icon2)
			.showImageOnFail(R.drawable.team_icon2)
			.showImageOnLoading(R.drawable.team_icon2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
			.cacheOnDisk(true).build();
	
	public ExpandableEventScoreAdapter(Context context, List<EventScoure> groups){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}
	
	public void clearGroups() {
	    if (this.groups != null) {
	      this.groups.clear();
	    }
	  }
	@Override
	public int getGroupCount() {
		return (this.groups.size() != 0 ? this.groups.size() : 0);
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return (this.groups.get(groupPosition).ranking.size() != 0 ? 
				this.groups.get(groupPosition).ranking.size() : 0);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).ranking.get(childPosition);
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups, which is allowed because hasStableIds reports false.
		return childPosition;
	}
	
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The group count is zero in this case, so this branch only matters for direct calls.
		if(this.groups.size()==0){
			convertView = null;
		}else{
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.event_scoure_group_layout, null);
				holder.groupTextView = (TextView) convertView.findViewById(R.id.group_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.groupTextView.setText((this.groups.get(groupPosition)).name);
		}
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		List<String> list = this.groups.get(groupPosition).ranking.get(childPosition);
		// A fresh holder is built on every bind. For a reused row, copyFrom fills it with the view
		// references stored in that row's tag, so the setText calls below reach the existing
		// views.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.event_scoure1_allitem, null, false);
			holder.layoutView = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.item);
			holder.rankingView = (TextView) convertView.findViewById(R.id.ranking);
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.gameView = (TextView) convertView.findViewById(R.id.game);
			holder.winView = (TextView) convertView.findViewById(R.id.win);
			holder.flatView = (TextView) convertView.findViewById(R.id.flat);
			holder.loseView = (TextView) convertView.findViewById(R.id.lose);
			holder.goalsView = (TextView) convertView.findViewById(R.id.get);
			holder.integralView = (TextView) convertView.findViewById(R.id.integral);
			convertView.setTag(holder);
			Logger.log("current convertView is null");
		}else{
			Logger.log("current convertView is't null");
			holder.copyFrom((ViewHolder)convertView.getTag());
		}
		
		holder.rankingView.setText(list.get(3));
		holder.nameView.setText(list.get(1));
		holder.gameView.setText(list.get(4));
		holder.winView.setText(list.get(5));
		holder.flatView.setText(list.get(6));
		holder.loseView.setText(list.get(7));
		// Columns 8 and 9 are joined with a slash; for example, "12" and "5" show as "12/5".
		holder.goalsView.setText(list.get(8) + "/"+list.get(9));
		holder.integralView.setText(list.get(10));
		// The loader is the library's shared singleton, and the field only caches it.
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(list.get(2),holder.logoView, logoOptions);
		
		// The header inside the row layout shows only above the first team of each group. Every
		// other child hides it with GONE so it takes no space. Setting it on each bind matters
		// because rows are reused.
		if(childPosition == 0){
			holder.layoutView.setVisibility(View.VISIBLE);
		}else{
			holder.layoutView.setVisibility(View.GONE);
		}
		
		holder.itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	class ViewHolder {
		public TextView groupTextView;
		public LinearLayout layoutView;
		public LinearLayout itemView;
		public TextView extraView;
		public TextView nameView;
		public ImageView logoView;
		public TextView rankingView;
		public TextView gameView;
		public TextView winView;
		public TextView flatView;
		public TextView loseView;
		public TextView goalsView;
		public TextView integralView;

		/**
		 * Copies references only, so both holders then point at the same views.
		 */
		public void copyFrom(ViewHolder holder2) {
			groupTextView = holder2.groupTextView;
			layoutView = holder2.layoutView;
			itemView = holder2.itemView;
			extraView = holder2.extraView;
			nameView = holder2.nameView;
			logoView = holder2.logoView;
			rankingView = holder2.rankingView;
			gameView = holder2.gameView;
			winView = holder2.winView;
			flatView = holder2.flatView;
			loseView = holder2.loseView;
			goalsView = holder2.goalsView;
			integralView = holder2.integralView;
		}
		public ViewHolder(){}

	}
}
