/*
 * Backs a list of a user's collected lottery orders. The caller hands in a list with
 * setCollectLotteries. getView inflates or reuses a row, fills its type, date and amount, and lets
 * bindStatus choose the icon, status text size, color and amount visibility from the order's
 * status strings. It also wires a row tap to openWebPage, which starts WXEntryActivity for that
 * order. The adapter keeps the caller's list object itself and never calls notifyDataSetChanged,
 * so whoever changes the list must refresh the view. With no list set, the count is zero and
 * getView returns null.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.response.CollectLotteryResponse;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.util.List;

public class CollectLotteryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list by reference. It is null until setCollectLotteries is called, and
	 * every read method checks for null before indexing.
	 */
	private List<CollectLotteryResponse.OrderInfo.CollectLottery> collectLotteries;

	public CollectLotteryAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setCollectLotteries(List<CollectLotteryResponse.OrderInfo.CollectLottery> collectLotteries) {
		this.collectLotteries = collectLotteries;
	}

	/**
	 * Empties the held list in place, so the caller's list is emptied too. The field stays
	 * non-null, so getCount then reports 0 rather than taking the null path.
	 */
	public void clear() {
		if (collectLotteries != null)
			collectLotteries.clear();
	}

	@Override
	public int getCount() {
		return collectLotteries != null ? collectLotteries.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return collectLotteries != null ? collectLotteries.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain row positions, so the same order gets a different id when earlier rows are
		// removed.
		return collectLotteries != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (collectLotteries == null) {
			convertView = null;
		} else {
			// A recycled row already carries its ViewHolder as its tag, so the findViewById
			// lookups run only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the layout_* attributes on the layout's root
				// element are not applied.
				convertView = inflater.inflate(R.layout.mylottery_list_item, null);
				holder.statusIcon = (ImageView) convertView.findViewById(R.id.mylottery_order_list_item_icon);
				holder.typeText = (TextView) convertView.findViewById(R.id.mylottery_order_list_item_type);
				holder.timeText = (TextView) convertView.findViewById(R.id.mylottery_order_list_item_time);
				holder.moneyText = (TextView) convertView.findViewById(R.id.mylottery_order_list_item_money);
				holder.statusText = (TextView) convertView.findViewById(R.id.mylottery_order_list_item_status);
				holder.divider = convertView.findViewById(R.id.line);
				holder.layout = convertView.findViewById(R.id.layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Declared final so the click listener below can capture this row's order. A new
			// listener is set on every bind, replacing the one left from the row's previous
			// position.
			final CollectLotteryResponse.OrderInfo.CollectLottery collectLottery = collectLotteries.get(position);
			holder.typeText.setText(collectLottery.order.description);
			holder.timeText.setText(TimeFormatter.formatDate(collectLottery.order.create_time));
			holder.moneyText.setText(context.getString(R.string.mylottery_order_amount, collectLottery.order.amount));
			// Each status branch sets all five styled properties (icon, amount visibility, text
			// size, color and text), so a recycled row never keeps the styling of the order it
			// showed before.
			bindStatus(collectLottery.order.status, collectLottery.order.show_status,
					collectLottery.order.lottery_status, collectLottery.order.lottery_total_bonus, holder);

			/* 最后一条数据添加分割线 */
			if (position == collectLotteries.size() - 1) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				// Reset is needed because a recycled row may have been the last row earlier and
				// still have its divider shown.
				holder.divider.setVisibility(View.GONE);
			}

			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail page for this order, passing its id and its raw status
					// string.
					openWebPage("订单详情", collectLottery.order.status, collectLottery.order.id,
							"http://app.lottery.example/v1.0/order/detail");
				}

			});
		}

		return convertView;
	}

	/**
	 * order.status must be a numeric string: parseInt throws NumberFormatException on null or
	 * non-digits, which aborts getView for that row. Status 5 is the only branch that reads
	 * lotteryStatus and the only one that hides the amount and uses the larger text size. Every
	 * other code shows showStatus in the same color and size and differs only in its icon.
	 */
	private void bindStatus(String status, String showStatus, String lotteryStatus, String totalBonus, ViewHolder holder) {
		switch (Integer.parseInt(status)) {
		case 0:
			holder.statusIcon.setBackgroundResource(R.drawable.icon_wait);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		case 1:
			/* 打印中 */
			holder.statusIcon.setBackgroundResource(R.drawable.icon_print);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		case 3:
			holder.statusIcon.setBackgroundResource(R.drawable.icon_o);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		case 5:
			// lotteryStatus is parsed only here, so it may be absent for other statuses without
			// error. Sub-status 2 shows the bonus in orange; any other value shows a fixed text in
			// black.
			switch (Integer.parseInt(lotteryStatus)) {
			case 2:
				holder.statusIcon.setBackgroundResource(R.drawable.icon_2);
				holder.moneyText.setVisibility(View.GONE);
				// Plain concatenation, e.g. totalBonus "12.5" is displayed as 中奖:12.5 with no
				// number formatting.
				holder.statusText.setText("中奖:" + totalBonus);
				holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
						R.dimen.text_size_30));
				holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
				break;

			default:
				holder.statusIcon.setBackgroundResource(R.drawable.icon_0);
				holder.moneyText.setVisibility(View.GONE);
				holder.statusText.setText("未中奖");
				holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
						R.dimen.text_size_30));
				holder.statusText.setTextColor(context.getResources().getColor(R.color.black));
				break;
			}
			break;
		case 11:
			holder.statusIcon.setBackgroundResource(R.drawable.icon_timeout);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		case 13:
			holder.statusIcon.setBackgroundResource(R.drawable.icon_erro);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		default:
			holder.statusIcon.setBackgroundResource(R.drawable.icon_1);
			holder.moneyText.setVisibility(View.VISIBLE);
			holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
					R.dimen.text_size_26));
			holder.statusText.setTextColor(context.getResources().getColor(R.color.color_ff9933));
			holder.statusText.setText(showStatus);
			break;
		}
	}

	/**
	 * The page address gets order_id appended as a query parameter; e.g. orderId "88" yields url +
	 * "?order_id=88". The same id, the status and the current user id also go along as separate
	 * extras, and "from" marks the caller as MyLottery.
	 */
	private void openWebPage(String title, String status, String orderId, String url) {
		Intent intent = new Intent(context, WXEntryActivity.class);
		intent.putExtra("loadurl", url + "?order_id=" + orderId);
		intent.putExtra("titlecontent", title);
		intent.putExtra("from", "MyLottery");
		intent.putExtra("orderId", orderId);
		// The user id is read when the row is tapped, not when the row was bound.
		intent.putExtra("uid", UserSession.getUserId());
		intent.putExtra("orderStatus", status);
		context.startActivity(intent);
	}

	/**
	 * Caches the row's child views and is stored as the row view's tag. The divider and layout
	 * fields are kept as plain Views because only their visibility and click listener are used.
	 */
	public class ViewHolder {

		ImageView statusIcon;
		TextView typeText;
		TextView timeText;
		TextView moneyText;
		TextView statusText;
		View divider;
		View layout;

	}

}
