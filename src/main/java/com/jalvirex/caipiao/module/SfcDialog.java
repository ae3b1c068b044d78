/*
 * Shows a dialog for picking options of one basketball match in three lists built over the same
 * label array. The home and guest lists read values from one comma-separated sfc string and record
 * choices on a working LotterySFCInfo, while the middle list only shows labels and has no click
 * handler. show() must run before any click, since it creates the adapters and the dialog that the
 * handlers use. The right button adds the info through SfcPlayStore, dismisses the dialog and
 * sends message 8.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.ListViewUtil;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.SfcPlayStore;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class SfcDialog implements View.OnClickListener {

	private Context context;

	private View rootView;

	private String[] options;

	private LinearLayout layout;

	private Handler handler;

	private LotterySFCInfo sfcInfo;

	private SfcAdapter sfcAdapter;

	private SfcAdapter homeAdapter;

	private SfcAdapter guestAdapter;

	private ListView sfcList;

	private ListView homeList;

	private ListView guestList;

	private XSHAlertDialog dialog = null;

	public SfcDialog(Context context, MixturePassResponse.GameInfo gameInfo, Handler handler) {
		this.context = context;
		this.handler = handler;
		// Either way a new LotterySFCInfo is built, from the stored entry for this event or from
		// the raw game info.
		sfcInfo = OperationDataManager.getInstance().getSfcInfo(
				gameInfo.event_id);
		// Runs before the null check, so a missing entry is printed as null.
		System.out.println("-------------" + new Gson().toJson(sfcInfo));
		if (sfcInfo == null) {
			sfcInfo = new LotterySFCInfo(gameInfo);
		} else {
			sfcInfo = new LotterySFCInfo(sfcInfo);
		}
		// These labels fix the row count of all three lists, since every adapter is built from
		// this array.
		options = context.getResources().getStringArray(R.array.basketball_sfc);
		rootView = LayoutInflater.from(context).inflate(
				R.layout.lottery_sfc_dialog, null);
		layout = (LinearLayout) rootView
				.findViewById(R.id.lottery_score_dialog_gridview_layout);
		guestList = (ListView) rootView
				.findViewById(R.id.sfc_guest);
		sfcList = (ListView) rootView
				.findViewById(R.id.sfc);
		homeList = (ListView) rootView
				.findViewById(R.id.sfc_home);
		((TextView) rootView.findViewById(R.id.lottery_score_dialog_home_name))
				.setText(sfcInfo.getPlayInfo().home_name);
		((TextView) rootView.findViewById(R.id.lottery_score_dialog_lost_name))
				.setText(sfcInfo.getPlayInfo().away_name);

		rootView.findViewById(R.id.lottery_score_dialog_button_left)
				.setOnClickListener(this);
		rootView.findViewById(R.id.lottery_score_dialog_button_right)
				.setOnClickListener(this);

		guestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guest rows are offset by 6, so row 0 selects index 6; only the guest list is
				// redrawn.
				sfcInfo.setStatus(position + 6);
				Logger.log(sfcInfo.toString());
				guestAdapter.notifyDataSetChanged();
			}
		});

		homeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Home rows map straight to indices from 0 upward; only the home list is redrawn.
				sfcInfo.setStatus(position);
				Logger.log(sfcInfo.toString());
				homeAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_score_dialog_button_left:
			dialog.dismiss();
			break;
		case R.id.lottery_score_dialog_button_right:
			// Adds the info to SfcPlayStore, closes the dialog, then sends message 8 to the
			// handler; the left button only closes.
			SfcPlayStore.addSfcPlay(sfcInfo);
			dialog.dismiss();
			handler.sendEmptyMessage(8);
			break;
		}
	}

	public void show() {
		// Modes 0, 1 and 2 give the home, label and guest columns. Each list's height is set
		// before the dialog appears.
		homeAdapter = new SfcAdapter(options, 0);
		sfcAdapter = new SfcAdapter(options, 1);
		guestAdapter = new SfcAdapter(options, 2);
		homeList.setAdapter(homeAdapter);
		sfcList.setAdapter(sfcAdapter);
		guestList.setAdapter(guestAdapter);
		ListViewUtil.setListViewHeight(homeList, 0);
		ListViewUtil.setListViewHeight(sfcList, 0);
		ListViewUtil.setListViewHeight(guestList, 0);
		dialog = new XSHAlertDialog.Builder(context).setView(rootView).show();
		dialog.setCanceledOnTouchOutside(false);
	}

	private class SfcViewHolder {

		LinearLayout layout;
		TextView text;
	}

	/**
	 * Renders one column: mode 0 shows scores[position], mode 1 shows the label and mode 2 shows
	 * scores[position + 6]. So with n labels, the sfc string needs at least n + 6 entries.
	 */
	private class SfcAdapter extends BaseAdapter {

		private int mode;

		private String[] items;

		private final String[] scores;

		public SfcAdapter(String[] items, int mode) {
			this.items = items;
			this.mode = mode;
			scores = sfcInfo.getPlayInfo().sfc.split(",");
		}

		@Override
		public int getCount() {
			return items != null ? items.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return items != null ? items[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SfcViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lottery_sfc_dialog_item, null);
				holder = new SfcViewHolder();
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.lottery_score_dialog_item_layout);
				holder.text = (TextView) convertView
						.findViewById(R.id.lottery_score_dialog_item_center);
				convertView.setTag(holder);
			} else {
				holder = (SfcViewHolder) convertView.getTag();
			}
			holder.text.setVisibility(View.VISIBLE);
			if (mode == 2) {
				int index = position + 6;
				holder.text.setText(scores[index]);
				if (sfcInfo.getStatus(index)) {
					holder.layout.setBackgroundColor(context.getResources()
							.getColor(R.color.color_ff9933));
					holder.text.setTextColor(context.getResources().getColor(
							R.color.white));
				} else {
					holder.layout.setBackgroundColor(context.getResources()
							.getColor(R.color.white));
					holder.text.setTextColor(context.getResources().getColor(
							R.color.color_bottom_gary));
				}
			} else if (mode == 1) {
				// The label column gets a fixed background and keeps its layout's text color,
				// since it holds no selection.
				holder.text.setText(items[position]);
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.color_F5F4F3));
			} else if (mode == 0) {
				holder.text.setText(scores[position]);
				// Selected entries get a color_ff9933 background with white text, and the others
				// get white with gray text; the guest branch above uses the same colors.
				if (sfcInfo.getStatus(position)) {
					holder.layout.setBackgroundColor(context.getResources()
							.getColor(R.color.color_ff9933));
					holder.text.setTextColor(context.getResources().getColor(
							R.color.white));
				} else {
					holder.layout.setBackgroundColor(context.getResources()
							.getColor(R.color.white));
					holder.text.setTextColor(context.getResources().getColor(
							R.color.color_bottom_gary));
				}
			}
			return convertView;
		}

	}

}
