/*
 * Binds a ranked member list to a ListView in which ranks 1 to 3 each take a full row and later
 * ranks are packed two to a row. setMembers stores the caller's list and getCount turns its size
 * into a row count. getView maps each row position back to one or two list indexes and fills one
 * shared ViewHolder, showing one of its two layouts and hiding the other. Avatars load through the
 * shared ImageLoader with rounded display options. A rounded default bitmap, decoded once in the
 * constructor, stands in when a member has no avatar URL, and release clears the list and recycles
 * that bitmap.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.response.MemberResponse;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {
	private List<MemberResponse.MemberResp> members;
	private Context context;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	/**
	 * Rounded copy of the user icon, shown in any avatar slot whose member has an empty avatar
	 * URL; release recycles it and sets it to null.
	 */
	private Bitmap defaultBitmap = null;

	public MemberListAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultBitmap = ImageUtils.cropToRoundedSquare(BitmapFactory
				.decodeResource(context.getResources(), R.drawable.user_icon));
		initDisplayOptions();
	}
	
	/**
	 * Loading, empty-URI and failure placeholders are all the transparent color, so an avatar slot
	 * shows nothing until its image arrives. Images are cached in memory and on disk, and EXIF
	 * orientation is applied.
	 */
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.transparent)
				.showImageForEmptyUri(R.color.transparent)
				.showImageOnFail(R.color.transparent)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(360))
				.delayBeforeLoading(0).build();
	}

	/**
	 * 释放所持有的资源
	 */
	public void release() {
		// The list is the reference given to setMembers, so clearing it also empties the caller's
		// list.
		if (members != null)
			members.clear();
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
			// Rows bound after this call pass a null bitmap to avatar slots that have no URL.
			defaultBitmap = null;
		}
	}
	
	@Override
	public int getCount() {
		if (members != null) {
			// This is 3 plus half the remaining members, rounded up. For example, 4 members give
			// (int) (3 + 0.5 + 0.5) = 4 rows, 5 members give (int) 4.5 = 4 rows, and 6 members
			// give (int) 5.0 = 5 rows.
			if (members.size() > 3) {
				// first three take a row each, the rest are shown two per row
				return (int) (3 + (members.size() - 3) / 2.0 + 0.5);
			} else {
				return members.size();
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// A pair row covers two members, so there is no single item to return for a row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id; it is not a member index once rows hold pairs.
		if (members != null)
			return position;
		return 0;
	}

	/**
	 * One holder serves both row shapes. layoutFirst holds the single-member views (rank, name,
	 * level, avatar, level icon), and layoutSecond holds the pair views: the *2First fields for
	 * the left member and the *Second fields for the right. getView makes exactly one layout
	 * visible.
	 */
	public class ViewHolder {
		private LinearLayout layoutSecond, divider;
		private RelativeLayout layoutFirst;
		private TextView rankText, nameText, levelText;
		private ImageView avatarFirst, levelIconFirst;
		private TextView rank2FirstText, name2FirstText, level2FirstText;
		private ImageView avatarFirst2, levelIconFirst2;
		private TextView rank2SecondText, name2SecondText, level2SecondText;
		private ImageView avatarSecond, levelIconSecond;
	}

	public void setMembers(List<MemberResponse.MemberResp> members) {
		this.members = members;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (members == null) {
			return null;
		}
		View v;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each newly inflated row looks up the views of both layouts once and stores them as
			// the tag, so recycled rows skip every findViewById.
			v = inflater.inflate(R.layout.member_list_item, null);

			holder.layoutSecond = (LinearLayout) v.findViewById(R.id.R2);
			holder.divider = (LinearLayout) v.findViewById(R.id.line);
			holder.layoutFirst = (RelativeLayout) v.findViewById(R.id.R1);
			holder.rankText = (TextView) v.findViewById(R.id.ranking);
			holder.nameText = (TextView) v.findViewById(R.id.name);
			holder.levelText = (TextView) v.findViewById(R.id.lvl);
			holder.rank2FirstText = (TextView) v.findViewById(R.id.ranking2_1);
			holder.name2FirstText = (TextView) v.findViewById(R.id.name2_1);
			holder.level2FirstText = (TextView) v
					.findViewById(R.id.lvl2_1);
			holder.rank2SecondText = (TextView) v.findViewById(R.id.ranking2_2);
			holder.name2SecondText = (TextView) v
					.findViewById(R.id.name2_2);
			holder.level2SecondText = (TextView) v
					.findViewById(R.id.lvl2_2);
			
			holder.avatarFirst = (ImageView) v.findViewById(R.id.mylottery_userinfo__icon);
			holder.levelIconFirst = (ImageView) v.findViewById(R.id.icon_level);
			holder.avatarFirst2 = (ImageView) v
					.findViewById(R.id.mylottery_userinfo__icon2_1);
			holder.levelIconFirst2 = (ImageView) v
					.findViewById(R.id.icon_level2_1);
			holder.avatarSecond = (ImageView) v
					.findViewById(R.id.mylottery_userinfo__icon2_2);
			holder.levelIconSecond = (ImageView) v
					.findViewById(R.id.icon_level2_2);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			v = convertView;
		}

		// Rows 0 to 2 map directly to members 0 to 2.
		if (position < 3) {
			holder.layoutFirst.setVisibility(View.VISIBLE);
			holder.layoutSecond.setVisibility(View.GONE);
			// This number is cleared further down, where a medal background replaces it for these
			// three rows.
			holder.rankText.setText(position + 1 + "");
			holder.nameText.setText(members.get(position).nick_name);
			if (!TextUtils.isEmpty(members.get(position).avatar)) {
				ImageLoader.getInstance().displayImage(
						members.get(position).avatar, holder.avatarFirst,
						displayOptions);
			} else {
				// Cancelling drops any load still pending for this recycled view, so it cannot
				// finish later and overwrite the default bitmap.
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarFirst);
				holder.avatarFirst.setImageBitmap(defaultBitmap);
			}
			LevelBadgeHelper.setLevelBackground(context,
					members.get(position).level, holder.levelText, null);
			LevelBadgeHelper.setLevelIcon(context,
					members.get(position).level, holder.levelIconFirst);
			LevelBadgeHelper.setLevelBackgroundIcon(context,
					members.get(position).level, holder.avatarFirst);

		} else {
			// This is the index of the left member of the pair. Row 3 gives 3, so it shows members
			// 3 and 4; row 4 gives 3 + 1 * 2 = 5, so it shows members 5 and 6.
			final int newPosition = 3 + (position - 3) * 2;
			holder.layoutSecond.setVisibility(View.VISIBLE);
			holder.layoutFirst.setVisibility(View.GONE);
			// Ranks are one-based, so member index 5 is shown as rank 6.
			holder.rank2FirstText.setText(newPosition + 1 + "");
			holder.name2FirstText.setText(members.get(newPosition).nick_name);
			if (!TextUtils.isEmpty(members.get(newPosition).avatar)) {
				ImageLoader.getInstance().displayImage(
						members.get(newPosition).avatar, holder.avatarFirst2,
						displayOptions);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.avatarFirst2);
				holder.avatarFirst2.setImageBitmap(defaultBitmap);
			}
			LevelBadgeHelper.setLevelBackground(context,
					members.get(newPosition).level, holder.level2FirstText,
					null);
			LevelBadgeHelper.setLevelIcon(context,
					members.get(newPosition).level, holder.levelIconFirst2);
			LevelBadgeHelper.setLevelBackgroundIcon(context,
					members.get(newPosition).level, holder.avatarFirst2);
			// The right slot is filled only when member newPosition + 1 exists. For example, with
			// 6 members, row 4 has newPosition 5 and 5 + 2 = 7 > 6, so the slot is emptied.
			if (newPosition + 2 <= members.size()) {
				// The slot is made visible again here because a recycled row may arrive with it
				// hidden.
				holder.rank2SecondText.setVisibility(View.VISIBLE);
				holder.name2SecondText.setVisibility(View.VISIBLE);
				holder.avatarSecond.setVisibility(View.VISIBLE);
				holder.rank2SecondText.setText(newPosition + 2 + "");
				holder.name2SecondText
						.setText(members.get(newPosition + 1).nick_name);
				if (!TextUtils.isEmpty(members.get(newPosition + 1).avatar)) {
					ImageLoader.getInstance().displayImage(
							members.get(newPosition + 1).avatar,
							holder.avatarSecond, displayOptions);
				} else {
					ImageLoader.getInstance().cancelDisplayTask(holder.avatarSecond);
					holder.avatarSecond.setImageBitmap(defaultBitmap);
				}
				LevelBadgeHelper.setLevelBackground(context,
						members.get(newPosition + 1).level,
						holder.level2SecondText, null);
				LevelBadgeHelper.setLevelIcon(context,
						members.get(newPosition + 1).level,
						holder.levelIconSecond);
				LevelBadgeHelper.setLevelBackgroundIcon(context,
						members.get(newPosition + 1).level, holder.avatarSecond);
			} else {
				// Level 0 goes through the same three badge calls so that a recycled row keeps no
				// badge from its previous member. Only rank, name and avatar are hidden
				// afterwards; the level text and level icon stay visible.
				LevelBadgeHelper.setLevelBackground(context,
						0, holder.level2SecondText,
						null);
				LevelBadgeHelper.setLevelIcon(context,
						0, holder.levelIconSecond);
				LevelBadgeHelper.setLevelBackgroundIcon(context,
						0, holder.avatarSecond);
				holder.rank2SecondText.setVisibility(View.GONE);
				holder.name2SecondText.setVisibility(View.GONE);
				holder.avatarSecond.setVisibility(View.GONE);
			}

		}

		// This runs after the rank text was set, so for rows 0 to 2 the medal drawable replaces
		// the number.
		if (position == 0) {
			holder.rankText.setBackgroundResource(R.drawable.icon_medal_03);
			holder.rankText.setText("");
		} else if (position == 1) {
			holder.rankText.setBackgroundResource(R.drawable.icon_medal_05);
			holder.rankText.setText("");
		} else if (position == 2) {
			holder.rankText.setBackgroundResource(R.drawable.icon_medal_07);
			holder.rankText.setText("");
		} else {
			// Both pair rank views get the shared background, including a right slot that was
			// hidden above.
			holder.rank2FirstText
					.setBackgroundResource(R.drawable.all_member_bg_coner4);
			holder.rank2SecondText
					.setBackgroundResource(R.drawable.all_member_bg_coner4);
		}

		// getCount returns rows, not members, so the divider shows only under the last row.
		if (position == getCount() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}
		return v;
	}

}
