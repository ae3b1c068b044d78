/*
 * Shows a list of news items, each with a title, description, formatted creation time, type, image
 * and a play icon for videos. setItems turns each SquareInfo into a map keyed by field name, and
 * getView reads the same keys back, so the key strings in both methods must match. Tapping a row
 * starts WXEntryActivity with extras built from that item. items is created on the first setItems
 * call, and getCount reports 0 until then.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.SquareResponse;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SquareAdapter extends BaseAdapter {
	/**
	 * Null until the first setItems; getCount treats null as empty.
	 */
	private List<Map<String, Object>> items;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader;
	public SquareAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SquareHolder holder;
		if(convertView == null){
			holder = new SquareHolder();
			convertView = inflater.inflate(R.layout.home_square_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.home_square_show_listview_ietm_text1);
			holder.description = (TextView)convertView.findViewById(R.id.home_square_show_listview_ietm_text2);
			holder.createTime = (TextView)convertView.findViewById(R.id.home_square_show_listview_ietm_text4);
			holder.type = (TextView)convertView.findViewById(R.id.home_square_show_listview_ietm_text3);
			holder.image = (ImageView)convertView.findViewById(R.id.home_square_show_listview_ietm_imgview);
			holder.play = (ImageView)convertView.findViewById(R.id.paly);
			holder.layout = (LinearLayout)convertView.findViewById(R.id.home_square_show_listview_layout);
			convertView.setTag(holder);
		}else{
			holder = (SquareHolder)convertView.getTag();
		}
		
		// Values are cast back to String, so the types stored by setItems must match these casts.
		holder.title.setText((String)items.get(position).get("news_title"));
		holder.description.setText((String)items.get(position).get("news_description"));
		holder.createTime.setText(TimeFormatter.formatTime((String)items.get(position).get("create_time")));
		holder.type.setText((String)items.get(position).get("type"));
		// The (int) cast unboxes the stored value, so is_video must be an Integer; null throws. 0
		// hides the play icon, and any other value shows it.
		if((int)items.get(position).get("is_video")==0){
			holder.play.setVisibility(View.GONE);
		}else{
			holder.play.setVisibility(View.VISIBLE);
		}
		
		// imageOptions is set by its field initializer, which runs before the constructor body, so
		// it is ready before any bind.
		imageLoader.displayImage((String)items.get(position).get("image"), holder.image, imageOptions);
		
		// The item is looked up by position at click time, so if the list has changed since the
		// bind, the current entry at that position is used.
		holder.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WXEntryActivity.class);
				// The page address is a fixed prefix followed by the item's news_id, and the title
				// and description extras are copied from the same map.
				intent.putExtra("loadurl", "http://web.sports-news.example/mobile/news/" + (String)items.get(position).get("news_id"));
				intent.putExtra("titlecontent", "详情");
				intent.putExtra("sharebar", true);
				intent.putExtra("from", "Square");
				intent.putExtra("tType", 1);
				intent.putExtra("title", (String)items.get(position).get("news_title"));
				intent.putExtra("description", (String)items.get(position).get("news_description"));
				context.startActivity(intent);		
			}
		});
		return convertView;
	}
	
	private void ensureItems() {
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		}
	}
	
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	/**
	 * With clear true, the new list replaces the old one; with false, it is appended. For example,
	 * 10 shown rows plus setItems of 5 with false gives 15. The list is not notified here.
	 */
	public void setItems(List<SquareResponse.SquareInfo> list, boolean clear) {
		ensureItems();
		if (clear) {
			clearItems();
		}
		for(int i = 0;i < list.size();i++) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("news_id", list.get(i).getNews_id());
			temp.put("news_title", list.get(i).getNews_title());
			temp.put("news_description", list.get(i).getNews_description());
			temp.put("create_time", list.get(i).getCreate_time());
			temp.put("type", list.get(i).getType());
			temp.put("image", list.get(i).getImage());
			temp.put("is_video", list.get(i).getIs_video());
			items.add(temp);
		}
	} 
	
	private final class SquareHolder {
		private TextView title;
		private TextView description;
		private TextView createTime;
		private TextView type;
		private ImageView image;
		private ImageView play;
		private LinearLayout layout;
	}
	
	/**
	 * One background colour stands in for the loading, empty-URI and failure images, and loaded
	 * images are cached in memory and on disk.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.showImageOnFail(R.color.color_F5F4F3)
	.showImageForEmptyUri(R.color.color_F5F4F3)
	.showImageOnFail(R.color.color_F5F4F3)
	.showImageOnLoading(R.color.color_F5F4F3)
	.cacheInMemory(true).cacheOnDisk(true).build();
}
