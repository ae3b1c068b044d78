/*
 * Shows a list of member orders, one per row, with avatar, nickname, formatted creation time,
 * amount and a status line. The displayMode passed to the constructor decides the text a winning
 * row shows: the order's rate when the mode equals "rate", otherwise its bonus. getView binds the
 * common fields, then bindStatus styles the amount and status views from the order's lottery
 * status. Avatars load through the shared ImageLoader, with a circular default bitmap decoded once
 * in initResources. release clears the list and recycles that bitmap.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MemberOrderResponse;

import java.util.List;

public class MemberOrderAdapter extends BaseAdapter {
	private Bitmap defaultBitmap;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private List<MemberOrderResponse.MemberOrderInfo> orders;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Compared with "rate" in getView. Any other value, null included, makes rows show the bonus
	 * text.
	 */
	private String displayMode;

	public MemberOrderAdapter(Context context, String displayMode) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.displayMode = displayMode;
		initResources();
	}

	private void initResources() {
		imageLoader = ImageLoader.getInstance();
		defaultBitmap = ImageUtils.cropToCircle(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.user_icon));

		// The loading and empty-URI placeholders wrap the circular default bitmap in drawables,
		// and loaded images are cached in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(
						new BitmapDrawable(context.getResources(),
								defaultBitmap))
				.showImageOnFail(
						new BitmapDrawable(context.getResources(),
								defaultBitmap))
				.showImageOnLoading(
						new BitmapDrawable(context.getResources(),
								defaultBitmap))
				.showImageOnFail(null)
				.displayer(new RoundedBitmapDisplayer(360)).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * 释放所持有的资源
	 */
	public void release() {
		// The list is the reference given to setOrders, so clearing it also empties the caller's
		// list.
		if (orders != null)
			orders.clear();
		if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
			defaultBitmap.recycle();
			defaultBitmap = null;
		}
	}

	public void setOrders(List<MemberOrderResponse.MemberOrderInfo> orders) {
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders == null ? null : orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id.
		return orders == null ? 0 : position;
	}

	private class ViewHolder {
		private ImageView imageIcon;
		private TextView typeText, timeText, moneyText, statusText;
		private View divider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (orders == null)
			return null;

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each newly inflated row looks up its views once and keeps them in a holder set as
			// the tag; recycled rows reuse that holder.
			convertView = inflater.inflate(R.layout.mylottery_list_item, null);
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.mylottery_order_list_item_icon);
			holder.typeText = (TextView) convertView
					.findViewById(R.id.mylottery_order_list_item_type);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.mylottery_order_list_item_time);
			holder.moneyText = (TextView) convertView
					.findViewById(R.id.mylottery_order_list_item_money);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.mylottery_order_list_item_status);
			holder.divider = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MemberOrderResponse.MemberOrderInfo info = orders.get(position);

		holder.typeText.setText(info.nick_name);
		holder.timeText.setText(TimeFormatter.formatTime(info.create_time));
		holder.moneyText.setText(context.getString(
				R.string.mylottery_order_amount,
				info.amount));
		
		// Null and empty avatar strings both fall through to the default bitmap. Cancelling first
		// drops any load still pending for this recycled view, so it cannot overwrite the default.
		if (info.avatar != null && !"".equals(info.avatar)) {
			imageLoader.displayImage(info.avatar, holder.imageIcon,
					displayOptions);
		} else {
			imageLoader.cancelDisplayTask(holder.imageIcon);
			holder.imageIcon.setImageBitmap(defaultBitmap);
		}
		
		// Builds the text a winning row shows. For example, a rate of 2 gives "2倍", and a bonus of
		// 100 gives "中奖:100".
		if ("rate".equals(displayMode)) {
			bindStatus(info.order_status, info.lottery_status, info.rate + "倍",
					holder);
		} else {
			bindStatus(info.order_status, info.lottery_status, "中奖:"
					+ info.bonus, holder);
		}

		// The divider shows only under the last row.
		if (position == orders.size() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * The third parameter carries whichever text getView built, rate or bonus. Text sizes are set
	 * with unit 0, TypedValue.COMPLEX_UNIT_PX, to match the pixel values read from the dimens.
	 */
	private void bindStatus(String order_status, String lottery_status,
			String bonus, ViewHolder holder) {
		// lottery_status must be a decimal integer string, or Integer.parseInt throws
		// NumberFormatException. Values other than 0 to 3 match no case and leave the views as the
		// recycled row had them.
		switch (Integer.parseInt(lottery_status)) {
		// Statuses 0 and 1 are styled the same way: the amount is shown, and order_status is shown
		// at the smaller size in orange.
		case 0:
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			holder.statusText.setText(order_status);
			break;
		case 1:
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			holder.statusText.setText(order_status);
			break;
		case 2:// 中奖
			// A win hides the amount and shows the rate or bonus text at the larger size.
			holder.moneyText.setVisibility(View.GONE);
			holder.statusText.setText(bonus);

			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_30));

			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			break;
		case 3:
			// Not won: the amount is hidden and fixed text is shown at the larger size in black.
			holder.moneyText.setVisibility(View.GONE);
			holder.statusText.setText("未中奖");
			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_30));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.black));
			break;
		}
	}
}
