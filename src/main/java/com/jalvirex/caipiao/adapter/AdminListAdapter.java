/*
 * Shows a list of room managers, each row with a nickname, an avatar and a level badge.
 * setManagers flattens each manager into a map keyed "image", "name" and "level", appending to the
 * shared items list that getCount and getView read. getView reuses row views through a tagged
 * holder. It loads the avatar URL through the ImageLoader singleton, or shows a circle-cropped
 * default bitmap when no URL is present. clear empties the list; neither it nor setManagers
 * notifies the view, so callers must refresh it.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.response.RoomUnionDetailNew;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminListAdapter extends BaseAdapter {
	private List<Map<String, Object>> items;
	private DisplayImageOptions displayOptions;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Context context;
	private Bitmap defaultAvatar;

	public AdminListAdapter(Context context) {
		// Images are drawn with a corner radius of 360 and cached in memory and on disk;
		// showImageOnFail(null) sets no fallback drawable when a load fails.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(null)
				.displayer(new RoundedBitmapDisplayer(360)).cacheInMemory(true)
				.cacheOnDisk(true).build();
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Decoded and cropped once per adapter, so every row without an avatar URL shares this one
		// bitmap instead of decoding the resource per row.
		defaultAvatar = ImageUtils.cropToCircle(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_icon));
	}

	@Override
	public int getCount() {
		// Before the first setManagers call the list is null, so the adapter reports zero rows and
		// getView is never asked for one.
		return (items != null) ? items.size() : 0;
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
		AdminViewHolder holder;
		if (convertView == null) {
			holder = new AdminViewHolder();
			convertView = inflater.inflate(R.layout.admin_item, null);
			holder.nameLabel = (TextView) convertView.findViewById(R.id.name);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.mylottery_userinfo__icon);
			holder.levelView = (ImageView) convertView
					.findViewById(R.id.icon_level);
			convertView.setTag(holder);
		} else {
			holder = (AdminViewHolder) convertView.getTag();
		}
		holder.nameLabel.setText((String) items.get(position).get("name"));
		imageLoader = ImageLoader.getInstance();
		if (items.get(position).get("image") != null
				&& !"".equals(items.get(position).get("image"))) {
			imageLoader.displayImage(
					(String) items.get(position).get("image"),
					holder.avatarView, displayOptions);
		} else {
			// Cancelling matters for recycled views: without it a load started for an earlier row
			// could finish later and replace the default avatar.
			imageLoader.cancelDisplayTask(holder.avatarView);
			holder.avatarView.setImageBitmap(defaultAvatar);
		}
		// The level was stored as a decimal string by setManagers and is parsed back here, e.g.
		// level 5 becomes "5" and then 5; a non-numeric value would throw NumberFormatException.
		LevelBadgeHelper.setLevelIcon(
				context,
				Integer.parseInt((String) items.get(position).get("level")),
				holder.levelView);
		LevelBadgeHelper.setLevelBackgroundIcon(
				context,
				Integer.parseInt((String) items.get(position).get("level")),
				holder.avatarView);

		return convertView;
	}

	private static final class AdminViewHolder {
		private TextView nameLabel;
		private ImageView avatarView;
		private ImageView levelView;
	}
	private void ensureList() {
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		}
	}
	public void clear() {
		if (items != null) {
			items.clear();
		}
	}
	
	/**
	 * Appends to any rows already present rather than replacing them; call clear first to replace
	 * the list.
	 */
	public void setManagers(List<RoomUnionDetailNew.RoomUnion.Managers> managers) {
		ensureList();
		for (int i = 0; i < managers.size(); i++) {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("image", managers.get(i).avatar);
			map.put("name", managers.get(i).nick_name);
			// Concatenation turns the numeric level into a string, e.g. 3 becomes "3", which
			// getView parses back.
			map.put("level", ""+managers.get(i).level);
			items.add(map);
		}
	}
	
}
