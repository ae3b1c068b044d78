/*
 * Lists a user's lottery orders, each row showing the order description, formatted creation time
 * and amount, plus a status line with an icon. getView binds each recycled row and hands the
 * status fields to updateStatus. updateStatus checks the draw result first and then the order
 * status to pick the icon, status text, text size and colour. setOrders keeps the caller's list
 * object, so clearOrders empties that same list.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.GroupResponse;

import java.util.List;

public class OrderLotteryAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	private List<GroupResponse.OrderLotteryInfo> orders;
	
	public OrderLotteryAdapter(Context context){
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setOrders(List<GroupResponse.OrderLotteryInfo> orders){
		this.orders = orders;
	}
	
	public void clearOrders(){
		if(orders != null)
			orders.clear();
	}
	
	
	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders != null ? orders.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return orders != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderHolder holder = null;
		if(orders == null){
			return null;
		}
		
		if(convertView == null){
			holder = new OrderHolder();
			convertView = inflater.inflate(R.layout.mylottery_list_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.mylottery_order_list_item_icon);
			holder.type = (TextView)convertView.findViewById(R.id.mylottery_order_list_item_type);
			holder.time = (TextView)convertView.findViewById(R.id.mylottery_order_list_item_time);
			holder.money = (TextView)convertView.findViewById(R.id.mylottery_order_list_item_money);
			holder.status = (TextView)convertView.findViewById(R.id.mylottery_order_list_item_status);
			convertView.setTag(holder);
		}else{
			holder = (OrderHolder)convertView.getTag();
		}
		
		GroupResponse.OrderLotteryInfo order = orders.get(position);
		holder.type.setText(order.description);
		holder.time.setText(TimeFormatter.formatTime(order.create_time));
		// The amount is formatted into the mylottery_order_amount string resource, so that
		// resource must hold a placeholder matching the amount's type.
		holder.money.setText(context.getString(R.string.mylottery_order_amount
				, order.amount));
		updateStatus(order.status, order.show_status
				, order.lottery_status, order.lottery_total_bonus, holder);
		
		return convertView;
	}
	
	// The draw result (won / not won) takes precedence over the order status
	private void updateStatus(String status, String showStatus
			, String lotteryStatus, String bonus, OrderHolder holder){
		// lotteryStatus and status must be decimal integer strings, because Integer.parseInt
		// throws NumberFormatException on null or any other text. status is only parsed when the
		// draw result is neither 2 nor 3.
		int lottery_status = Integer.parseInt(lotteryStatus);
		switch(lottery_status){
		// Draw result 2 hides the amount and shows the bonus in the larger text size. Draw result
		// 3 does the same without a bonus, in black.
		case 2:
			holder.icon.setBackgroundResource(R.drawable.icon_2);
			holder.money.setVisibility(View.GONE);
			holder.status.setText("中奖:"+bonus);
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX
					, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_30));
			holder.status.setTextColor(context.getResources()
					.getColor(R.color.color_ff9933));
			return;
		case 3:
			holder.icon.setBackgroundResource(R.drawable.icon_0);
			holder.money.setVisibility(View.GONE);
			holder.status.setText("未中奖");
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX
					, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_30));
			holder.status.setTextColor(context.getResources()
					.getColor(R.color.black));
			return;
		default:break;
		}
		
		int order_status = Integer.parseInt(status);
		switch(order_status){
		// Order statuses 0, 13 and 11 each get their own icon along with the order's display text;
		// other values fall through to the checks below.
		case 0:
			holder.icon.setBackgroundResource(R.drawable.icon_wait);
			// Every branch sets the amount's visibility and the text size again, because a
			// recycled row may come from a drawn order that hid the amount and enlarged the text.
			holder.money.setVisibility(View.VISIBLE);
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX
					, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.status.setTextColor(context.getResources()
					.getColor(R.color.color_ff9933));
			holder.status.setText(showStatus);
			return;
		case 13:
			holder.icon.setBackgroundResource(R.drawable.icon_erro);
			holder.money.setVisibility(View.VISIBLE);
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX
					, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.status.setTextColor(context.getResources()
					.getColor(R.color.color_ff9933));
			holder.status.setText(showStatus);
			return;
		case 11:
			holder.icon.setBackgroundResource(R.drawable.icon_timeout);
			holder.money.setVisibility(View.VISIBLE);
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX
					, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.status.setTextColor(context.getResources()
					.getColor(R.color.color_ff9933));
			holder.status.setText(showStatus);
			return;
		default:
			break;
		}
		
		// Example: status "1" with draw result "0" shows the print icon. Status "1" with draw
		// result "1", or any status not handled above, ends at the default icon below.
		if(Integer.parseInt(status) == 1 && lottery_status == 0){
			holder.icon.setBackgroundResource(R.drawable.icon_print);
			holder.money.setVisibility(View.VISIBLE);
			holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX
					, context.getResources()
					.getDimensionPixelSize(R.dimen.text_size_26));
			holder.status.setTextColor(context.getResources()
					.getColor(R.color.color_ff9933));
			holder.status.setText(showStatus);
			return;
		}
		
		// Fallback for every combination the checks above did not return on.
		holder.icon.setBackgroundResource(R.drawable.icon_1);
		holder.money.setVisibility(View.VISIBLE);
		holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX
				, context.getResources()
				.getDimensionPixelSize(R.dimen.text_size_26));
		holder.status.setTextColor(context.getResources()
				.getColor(R.color.color_ff9933));
		holder.status.setText(showStatus);
	}
	
	/**
	 * Its fields are filled once per inflated row in getView and reused through the view tag.
	 */
	public class OrderHolder{
		ImageView icon;
		TextView type;
		TextView time;
		TextView money;
		TextView status;
	}

}
