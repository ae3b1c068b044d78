/*
 * Shows account transactions in a list. getView reuses or inflates a row, has setChangeText build
 * the colored change description, cuts the creation time to characters 2 to 16 with
 * TimeFormatter.substring, and fills both balances through format strings from resources. The list
 * is held by reference: clear() empties it in place, setTransacations only stores it, and a null
 * list yields zero rows and a null view.
 */
package com.jalvirex.caipiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.response.TransacationResponse;

import java.util.List;

public class TransacationAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<TransacationResponse.Transacation> transacations;

	public TransacationAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void clear() {
		if (transacations != null)
			transacations.clear();
	}

	public void setTransacations(List<TransacationResponse.Transacation> transacations) {
		this.transacations = transacations;
	}

	@Override
	public int getCount() {
		return transacations != null ? transacations.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return transacations != null ? transacations.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they move when rows are removed.
		return transacations != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (transacations == null) {
			convertView = null;
		} else {
			// A recycled row carries its ViewHolder as its tag, so the views are looked up only on
			// first inflation.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.transacation_list_item, null);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.masterBalance = (TextView) convertView.findViewById(R.id.master_balance);
				holder.slaveBalance = (TextView) convertView.findViewById(R.id.slave_balance);
				holder.divider = (LinearLayout) convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			TransacationResponse.Transacation transacation = transacations.get(position);
			setChangeText(transacation, holder.description);
			holder.time.setText(TimeFormatter.substring(transacation.create_time, 2, 16));
			// The resource string is used as a String.format pattern with the balance as its
			// single argument.
			holder.masterBalance.setText(String.format(context.getResources().getString(R.string.master_balance),
					transacation.master_balance));
			holder.slaveBalance.setText(String.format(context.getResources().getString(R.string.slave_balance),
					transacation.slave_balance));

			/* 最后一条数据添加分割线 */
			if (position == transacations.size() - 1) {
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				// Reset is needed because a recycled row may have been the last row before and
				// still show its divider.
				holder.divider.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Builds type + amount + 元 and colors from type.length() to length - 1, which covers just the
	 * amount. A '-' anywhere in change picks the green branch, which drops only the first
	 * character. Example: type "Pay" and change "-20" give "Pay20元" (length 6), colored with
	 * bounds 3 and 5, so "20" is green. A null change or type throws NullPointerException.
	 */
	private void setChangeText(TransacationResponse.Transacation transacation, TextView description) {
		/* 金额为负值时显示绿色，为正值时显示橙色 */
		if (transacation.change.contains("-")) {
			String change = transacation.type + transacation.change.substring(1) + "元";
			CommonUtils.setColoredText(description, context.getResources().getColor(R.color.color_bottom_green),
					change, transacation.type.length(), change.length() - 1, 0);
		} else {
			String change = transacation.type + transacation.change + "元";
			CommonUtils.setColoredText(description, context.getResources().getColor(R.color.color_ff9933), change,
					transacation.type.length(), change.length() - 1, 0);
		}
	}

	public class ViewHolder {

		TextView description;
		TextView time;
		TextView masterBalance;
		TextView slaveBalance;
		LinearLayout divider;

	}

}
