/*
 * Shows a league table in which the two teams of the current match stand out. setItems turns each
 * raw row of strings into a keyed map, from column 0 id to 10 integral, and stores the home and
 * away team ids. getView then binds one map per row and styles it by comparing the map's id with
 * those two ids. Other rows get gray ranking text and striped backgrounds. The home row shows the
 * 主 label and the away row the 客 label, each with its own colors. Call setItems before the list
 * binds, since getView reads the items and both ids.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.jalvirex.caipiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联赛排名
 */
public class LeagueRankAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * One map per team, keyed by the names getView reads; only setItems fills it.
	 */
	private List<Map<String, Object>> items; // 生成的Item的数据源
	private ImageLoader imageLoader;
	
	private Context context;
	/**
	 * Compared with equals against each row's "id". Until setItems runs, both ids are null, equals
	 * returns false, and every row takes the plain style.
	 */
	private String homeTeamId;
	private String awayTeamId;
	
	private boolean showHighlight = false;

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

	public LeagueRankAdapter(Context cxt, boolean showHighlight) {
		inflater = LayoutInflater.from(cxt);
		this.context = cxt;
		this.showHighlight = showHighlight;
	}

	@Override
	public int getCount() {
		return (items != null ? items.size() : 0);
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.event_scoure1_allitem, null);
			holder.layoutView = (LinearLayout) convertView
					.findViewById(R.id.layout);
			holder.lineView = (LinearLayout) convertView
					.findViewById(R.id.line);
			holder.itemView = (LinearLayout) convertView.findViewById(R.id.item);
			holder.footerView = (LinearLayout) convertView.findViewById(R.id.footer);
			holder.leftLayoutView = (LinearLayout) convertView.findViewById(R.id.left_layout);
			
			holder.rankingView = (TextView) convertView.findViewById(R.id.ranking);
			holder.hwView = (TextView) convertView.findViewById(R.id.h_w);
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.homeAwayView = (TextView) convertView.findViewById(R.id.home_away);
			holder.gameView = (TextView) convertView.findViewById(R.id.game);
			holder.winView = (TextView) convertView.findViewById(R.id.win);
			holder.flatView = (TextView) convertView.findViewById(R.id.flat);
			holder.loseView = (TextView) convertView.findViewById(R.id.lose);
			holder.goalsView = (TextView) convertView.findViewById(R.id.get);
			holder.integralView = (TextView) convertView.findViewById(R.id.integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.rankingView.setText((String) items.get(position).get(
				"ranking"));
		holder.nameView.setText((String) items.get(position).get("name"));
		holder.gameView.setText((String) items.get(position).get("game"));
		holder.winView.setText((String) items.get(position).get("win"));
		holder.flatView.setText((String) items.get(position).get("flat"));
		holder.loseView.setText((String) items.get(position).get("lose"));
		holder.goalsView.setText((String) items.get(position).get("get") + "/"+ (String) items.get(position).get("lo"));
		holder.integralView.setText((String) items.get(position).get("integral"));
		imageLoader = ImageLoader.getInstance();
		// Passing an ImageViewAware lets the loader tie the request to this view, so a reused row
		// drops the load of the team it showed before.
		ImageViewAware aware = new ImageViewAware(holder.logoView);
		imageLoader.displayImage((String) items.get(position).get(
				"logo"), aware, logoOptions);

		// Only the first row shows the header layout. The separator line is hidden in every row.
		if (position == 0) {
			holder.layoutView.setVisibility(View.VISIBLE);
			holder.lineView.setVisibility(View.GONE);
		} else {
			holder.layoutView.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.GONE);
		}

		holder.itemView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		// A row is plain unless its id equals the home or away id. The ids are Strings from
		// setItems, so equals compares text. For example, with home "7" and away "12", a row with
		// id "9" takes the plain branch and a row with id "12" takes the away branch.
		if(!items.get(position).get("id").equals(homeTeamId) 
				&& !items.get(position).get("id").equals(awayTeamId)){
			holder.rankingView.setTextColor(context.getResources().getColor(R.color.color_bottom_gary));
			// The label stays in the layout but hidden; INVISIBLE keeps its width, so names line
			// up with those in highlighted rows.
			holder.hwView.setText("主");
			holder.hwView.setVisibility(View.INVISIBLE);
			// Even and odd positions take different color pairs, so neighbouring rows alternate.
			if(position%2==0){
				holder.leftLayoutView.setBackgroundResource(R.color.color_CDCDCD);
				holder.itemView.setBackgroundResource(R.color.color_eeeeee);
			}else{
				holder.itemView.setBackgroundResource(R.color.color_f6f6f6);
				holder.leftLayoutView.setBackgroundResource(R.color.color_D4D4D4);
			}
		}else{
			// Highlighted rows use white ranking text over the colored left block set below.
			holder.rankingView.setTextColor(context.getResources().getColor(R.color.white));
			if(items.get(position).get("id").equals(homeTeamId)){
				holder.hwView.setText("主");
				holder.hwView.setVisibility(View.VISIBLE);
				holder.leftLayoutView.setBackgroundResource(R.color.color_ED9637);
				holder.itemView.setBackgroundResource(R.color.color_FAEAD4);
			}else if(items.get(position).get("id").equals(awayTeamId)){
				holder.hwView.setText("客");
				holder.hwView.setVisibility(View.VISIBLE);
				holder.leftLayoutView.setBackgroundResource(R.color.color_5D9D7E);
				holder.itemView.setBackgroundResource(R.color.color_DDECE4);
			}
		}
		if (position == items.size() - 1) {
			holder.footerView.setVisibility(View.GONE);
		} else {
			holder.footerView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private void ensureItems() {
		if (items == null) {
			items = new ArrayList<Map<String,Object>>();
		}
	}

	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	public void setItems(List<ArrayList<String>> paramList, String homeTeamId, String awayTeamId) {
		// ensureItems creates the list on first use, and clearItems then drops the previous rows,
		// so each call replaces the table rather than adding to it.
		ensureItems();
		clearItems();
		
		this.homeTeamId = homeTeamId;
		this.awayTeamId = awayTeamId;
		
		// Each row must hold at least eleven strings, read by index 0 to 10. For example, entries
		// 8 and 9, "12" and "5", later show as "12/5".
		for (int i = 0; i < paramList.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", paramList.get(i).get(0));
			map.put("name", paramList.get(i).get(1));
			map.put("logo", paramList.get(i).get(2));
			map.put("ranking", paramList.get(i).get(3));
			map.put("game", paramList.get(i).get(4));
			map.put("win", paramList.get(i).get(5));
			map.put("flat", paramList.get(i).get(6));
			map.put("lose", paramList.get(i).get(7));
			map.put("get", paramList.get(i).get(8));
			map.put("lo", paramList.get(i).get(9));
			map.put("integral", paramList.get(i).get(10));
			items.add(map);
		}
	}

	public final class ViewHolder {
		public LinearLayout layoutView;
		public LinearLayout lineView;
		public LinearLayout itemView;
		public LinearLayout footerView;
		public LinearLayout leftLayoutView;
		public TextView rankingView;
		public TextView hwView;
		public ImageView logoView;
		public TextView nameView;
		public TextView homeAwayView;
		public TextView gameView;
		public TextView winView;
		public TextView flatView;
		public TextView loseView;
		public TextView goalsView;
		public TextView integralView;
	}
}
