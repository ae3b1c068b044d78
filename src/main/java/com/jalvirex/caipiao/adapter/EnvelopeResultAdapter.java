/*
 * Lists the shares of a red envelope, one row per recipient, with nickname, formatted win time,
 * amount with a 元 suffix, a marker for the largest share and a round avatar. setSplits hands the
 * list in by reference, and getView reads it on each bind. release empties that same list and
 * recycles the shared default icon, so it belongs at teardown. Row views are reused through a
 * ViewHolder stored in each row's tag.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.EnvelopeResultResponse.Splits;

import java.util.ArrayList;
import java.util.List;

/**
 * 红包领取结果列表
 */
public class EnvelopeResultAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater; // 视图容器
	private List<Splits> splits;

	private DisplayImageOptions displayOptions;
	
	/**
	 * Round placeholder decoded and cropped once in the constructor, then shared by every row
	 * whose winner has no avatar URL.
	 */
	private Bitmap defaultIcon = null;

	public EnvelopeResultAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultIcon = ImageUtils.cropToRoundedSquare(BitmapFactory.decodeResource(context.getResources(), R.drawable.user_icon));
		initDisplayOptions();
	}
	
	private void initDisplayOptions() {
		// Loading, empty and failed states all show a transparent color, so a row shows no picture
		// until the avatar arrives. The radius of 360 given to RoundedBitmapDisplayer rounds the
		// loaded picture.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.transparent)
				.showImageForEmptyUri(R.color.transparent)
				.showImageOnFail(R.color.transparent)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(360))
				.delayBeforeLoading(0)
				.build();
	}

	public void setSplits(ArrayList<Splits> splits) {
		// Keeps the caller's list itself rather than a copy, so later changes to it, including the
		// clear in release, are shared both ways.
		this.splits = splits;
	}
	
	public void release() {
		if (splits != null) {
			splits.clear();
		}
		if (defaultIcon != null && !defaultIcon.isRecycled()) {
			defaultIcon.recycle();
			defaultIcon = null;
		}
	}

	@Override
	public int getCount() {
		return splits != null ? splits.size() : 0;
	}

	@Override
	public Object getItem(int paramInt) {
		return null;
	}

	@Override
	public long getItemId(int paramInt) {
		return splits != null ? paramInt : 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		ViewHolder localViewHolder;
		View convertView = v;
		int current = position;
		if (splits == null) {
			convertView = null;
		} else {
			if (convertView == null) {
				localViewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.envelope_result_list_item, null);
				localViewHolder.moneyView = ((TextView) convertView
						.findViewById(R.id.money));
				localViewHolder.isMostView = ((TextView) convertView
						.findViewById(R.id.is_most));
				localViewHolder.nickNameView = ((TextView) convertView
						.findViewById(R.id.nick_name));
				localViewHolder.winTimeView = ((TextView) convertView
						.findViewById(R.id.win_time));
				localViewHolder.userIconView = ((ImageView) convertView
						.findViewById(R.id.user_icon));
				convertView.setTag(localViewHolder);
			} else {
				localViewHolder = (ViewHolder) convertView.getTag();
			}

			// Every split must carry a winner, since its nickname, avatar and level are read on
			// every bind.
			localViewHolder.nickNameView.setText(splits.get(current).winner.nick_name);
			localViewHolder.winTimeView.setText(TimeFormatter.formatWinTime(splits.get(current).win_time));
			localViewHolder.moneyView.setText(splits.get(current).money + "元");
			
			// Visibility is set in both branches because a reused row may still show the marker
			// from an earlier split. INVISIBLE keeps the marker's space so rows stay aligned.
			if (splits.get(current).is_most == 1) {
				localViewHolder.isMostView.setVisibility(View.VISIBLE);
			} else {
				localViewHolder.isMostView.setVisibility(View.INVISIBLE);
			}
			
			if (!TextUtils.isEmpty(splits.get(current).winner.avatar)) {
				ImageLoader.getInstance().displayImage(splits.get(current).winner.avatar, localViewHolder.userIconView, displayOptions);
			} else {
				// Cancelling first stops a load still running for this reused ImageView from
				// replacing the default icon when it finishes.
				ImageLoader.getInstance().cancelDisplayTask(localViewHolder.userIconView);
				localViewHolder.userIconView.setImageBitmap(defaultIcon);
			}
			
			LevelBadgeHelper.setLevelBackgroundIcon(context, splits.get(current).winner.level, localViewHolder.userIconView);
		}
		return convertView;
	}

	public class ViewHolder {

		private ImageView userIconView;
		private TextView nickNameView;
		private TextView winTimeView;
		private TextView moneyView;
		private TextView isMostView;
	}

}
