/*
 * Shows union members as ranked rows with name, rank number, avatar and level icon. setMembers
 * copies each member into a map under the keys "image", "name" and "level", storing the level as a
 * string. getView reads those keys back and parses the level to an int for the badge calls. Ranks
 * 1 to 3 get their own rank backgrounds and the rest share one. release clears the maps and
 * recycles the circular default bitmap decoded in the constructor.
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
import com.jalvirex.caipiao.response.RoomUnionDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionMemberAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Built by setMembers and null until its first call, which is why getCount checks for null.
	 */
	private List<Map<String, Object>> items;
	private Context context;
	private Bitmap defaultBitmap;
	/**
	 * Reassigned from ImageLoader.getInstance() on every getView call.
	 */
	private ImageLoader imageLoader;
	/**
	 * These options set no placeholder images. Rows get the default bitmap in getView instead,
	 * before any load starts.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(null)
			.displayer(new RoundedBitmapDisplayer(360)).cacheInMemory(true)
			.cacheOnDisk(true).build();

	public UnionMemberAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		defaultBitmap = ImageUtils.cropToCircle(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_icon));
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item or id: getItem returns null and getItemId returns 0 for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.all_member_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.rankText = (TextView) convertView.findViewById(R.id.ranking);
			holder.avatarView = (ImageView) convertView.findViewById(R.id.mylottery_userinfo__icon);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.icon_level);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The map values are Strings put there by setMembers, so the cast matches.
		holder.nameText.setText((String) items.get(position).get("name"));
		// 加上1
		holder.rankText.setText(position + 1 + "");
		// Rows 0 to 2 take corner backgrounds 1 to 3 and every later row uses 4. The background is
		// set on every bind because the view may be recycled.
		if (position == 0) {
			holder.rankText
					.setBackgroundResource(R.drawable.all_member_bg_coner1);
		} else if (position == 1) {
			holder.rankText
					.setBackgroundResource(R.drawable.all_member_bg_coner2);
		} else if (position == 2) {
			holder.rankText
					.setBackgroundResource(R.drawable.all_member_bg_coner3);
		} else {
			holder.rankText
					.setBackgroundResource(R.drawable.all_member_bg_coner4);
		}
		imageLoader = ImageLoader.getInstance();
		if ((String) items.get(position).get("image") != null && !"".equals((String) items.get(position).get("image"))) {
			holder.avatarView.setImageBitmap(defaultBitmap);
			imageLoader.displayImage((String) items.get(position).get("image"),
					holder.avatarView, displayOptions);
		} else {
			// For a null or empty URL, any load still pending for this recycled view is cancelled
			// so it cannot replace the default bitmap.
			imageLoader.cancelDisplayTask(holder.avatarView);
			holder.avatarView.setImageBitmap(defaultBitmap);
		}

		// The level was stored as a string, so it is parsed back here. A value that is not a
		// decimal integer makes Integer.parseInt throw NumberFormatException.
		LevelBadgeHelper.setLevelIcon(context,
				Integer.parseInt((String) items.get(position).get("level")),
				holder.levelIcon);
		LevelBadgeHelper.setLevelBackgroundIcon(context,
				Integer.parseInt((String) items.get(position).get("level")),
				holder.avatarView);

		return convertView;
	}

	private final class ViewHolder {
		private TextView rankText, nameText;
		private ImageView avatarView, levelIcon;
	}

	/**
	 * Creates the list only once; later calls keep the rows already held.
	 */
	private void ensureList() {
		if (items == null) {
			items = new ArrayList<Map<String, Object>>();
		}
	}

	/**
	 * 释放所持有的资源
	 */
	public void release() {
		// Unlike the caller's member list, this list of maps belongs to the adapter, so clearing
		// it leaves the caller's data alone.
		if (items != null)
			items.clear();
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
	}

	/**
	 * Each call appends the given members after any rows already held and clears nothing first, so
	 * passing the same members twice lists them twice. The level is stored via + "", so a level of
	 * 5 becomes "5".
	 */
	public void setMembers(List<RoomUnionDetail.RoomUnion.Members> members) {
		ensureList();
		for (int i = 0; i < members.size(); i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("image", members.get(i).avatar);
			item.put("name", members.get(i).nick_name);
			item.put("level", members.get(i).level + "");
			items.add(item);
		}
	}

}
