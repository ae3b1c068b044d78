/*
 * Lists the user's lottery orders, one per row, with description, formatted creation time, amount,
 * a status icon and a status line. getView fills the common fields from the list given to
 * setOrders, then bindStatus picks the icon drawable and the status styling from the order's
 * numeric status. The lottery status is read only when the status is 5. Status 5 hides the amount
 * and shows the total bonus or fixed not-won text; every other status shows the amount and the
 * show_status text. release clears the caller's list.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.MyLotteryResponse;

import java.util.List;

public class MyLotteryAdapter extends BaseAdapter {

	/**
	 * Held by reference from setOrders, so release clears the caller's list.
	 */
	private List<MyLotteryResponse.OrderLotteryInfo> orders;
	private Context context;
	private LayoutInflater inflater;

	public MyLotteryAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 释放所持有的资源
	 */
	public void release() {
		if (orders != null)
			orders.clear();
	}

	public void setOrders(List<MyLotteryResponse.OrderLotteryInfo> orders) {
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
		return orders == null ? 0 : position;
	}

	/**
	 * The fields are package-private and are set once per inflated row in getView.
	 */
	public class ViewHolder {
		ImageView imageIcon;
		TextView typeText, timeText, moneyText, statusText;
		View divider;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (orders == null)
			return null;

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Each newly inflated row looks up its views once and stores them in the holder tag;
			// recycled rows reuse that holder.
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

		MyLotteryResponse.OrderLotteryInfo info = orders.get(position);

		holder.typeText.setText(info.description);
		holder.timeText.setText(TimeFormatter.formatTime(info.create_time));
		holder.moneyText.setText(context.getString(
				R.string.mylottery_order_amount, info.amount));

		// status picks the branch, show_status supplies the text for most branches, and
		// lottery_total_bonus is shown only for a win.
		bindStatus(info.status, info.show_status, info.lottery_status,
				info.lottery_total_bonus, holder);

		// The divider shows only under the last row.
		if (position == orders.size() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * status, and lotteryStatus when status is 5, must be decimal integer strings, or
	 * Integer.parseInt throws NumberFormatException. Every branch sets the icon background, amount
	 * visibility, text, text size and color, so a recycled row carries nothing over from its
	 * previous order. Sizes use unit 0 (pixels) to match getDimensionPixelSize.
	 */
	private void bindStatus(String status, String showStatus,
			String lotteryStatus, String totalBonus, ViewHolder holder) {
		switch (Integer.parseInt(status)) {
		case 0:
			holder.imageIcon.setBackgroundResource(R.drawable.icon_wait);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		case 3:
			holder.imageIcon.setBackgroundResource(R.drawable.icon_o);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		// Only status 5 reads lotteryStatus. A value of 2 shows the bonus, for example "中奖:50" for
		// a total of 50; every other value, 0 and 1 included, is treated as not won.
		case 5:
			switch (Integer.parseInt(lotteryStatus)) {
			case 2:// 中奖
				holder.imageIcon.setBackgroundResource(R.drawable.icon_2);
				holder.moneyText.setVisibility(View.GONE);
				holder.statusText.setText("中奖:" + totalBonus);

				holder.statusText.setTextSize(0, context.getResources()
						.getDimensionPixelSize(R.dimen.text_size_30));

				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.color_ff9933));
				break;
			default:// 未中奖
				holder.imageIcon.setBackgroundResource(R.drawable.icon_0);
				holder.moneyText.setVisibility(View.GONE);
				holder.statusText.setText("未中奖");
				holder.statusText.setTextSize(0, context.getResources()
						.getDimensionPixelSize(R.dimen.text_size_30));
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.black));
				break;
			}
			break;
		case 11:
			holder.imageIcon.setBackgroundResource(R.drawable.icon_timeout);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		case 13:
			holder.imageIcon.setBackgroundResource(R.drawable.icon_erro);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(0, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(
					R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		// Statuses with no case of their own land here: 1 gets icon_print and any other value gets
		// icon_1, with the same styling and show_status text.
		default:
			if (Integer.parseInt(status) == 1) {
				holder.imageIcon.setBackgroundResource(R.drawable.icon_print);
				holder.moneyText.setVisibility(View.VISIBLE);
				holder.statusText.setTextSize(0, context.getResources()
						.getDimensionPixelSize(R.dimen.text_size_26));
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.color_ff9933));
				holder.statusText.setText(showStatus);
			} else {// 其他
				holder.imageIcon.setBackgroundResource(R.drawable.icon_1);
				holder.moneyText.setVisibility(View.VISIBLE);
				holder.statusText.setTextSize(0, context.getResources()
						.getDimensionPixelSize(R.dimen.text_size_26));
				holder.statusText.setTextColor(context.getResources().getColor(
						R.color.color_ff9933));
				holder.statusText.setText(showStatus);
			}

			break;
		}
	}
}
