/*
 * Lets the user pick options for one match in a three-column grid and saves the picks when
 * confirmed. The constructor builds a working LotteryHalfInfo, fills in the header and wires the
 * buttons and the grid. show then creates the adapter, sizes the grid and opens the dialog. A grid
 * tap passes its position to halfInfo.setStatus and redraws the grid. The right button hands
 * halfInfo to HalfPlayStore and sends message 8 to the handler; the left button only closes the
 * dialog.
 */
package com.jalvirex.caipiao.module;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.operation.HalfPlayStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.response.MixturePassResponse;

public class LotteryScoreDialog implements View.OnClickListener {
	private XSHAlertDialog dialog = null;
	private Context context;
	private Handler handler;
	private String[] options;
	private LotteryHalfInfo halfInfo;
	private View contentView;
	private GridView gridView;
	private LinearLayout gridLayout;
	private ScoreGridAdapter adapter;
	 
	public LotteryScoreDialog(Context context, MixturePassResponse.GameInfo gameInfo, Handler handler) {
		this.context = context;
		this.handler = handler;
		// A new LotteryHalfInfo is built from the event's stored entry if there is one, otherwise
		// from the game; edits apply to this new object until the right button stores it.
		LotteryHalfInfo origHalfInfo = OperationDataManager.getInstance()
				.getHalfInfo(gameInfo.event_id);
		if (origHalfInfo == null) {
			halfInfo = new LotteryHalfInfo(gameInfo);
		} else {
			halfInfo = new LotteryHalfInfo(origHalfInfo);
		}
		options = context.getResources().getStringArray(R.array.half_aud);
		contentView = LayoutInflater.from(context).inflate(
				R.layout.lottery_score_dialog, null);
		contentView.findViewById(R.id.lottery_score_dialog_tab).setVisibility(
				View.GONE);
		contentView.findViewById(R.id.lottery_score_dialog_tab_select)
				.setVisibility(View.GONE);
		gridLayout = (LinearLayout) contentView
				.findViewById(R.id.lottery_score_dialog_gridview_layout);
		gridView = (GridView) contentView
				.findViewById(R.id.lottery_score_dialog_gridview);

		// A ranking of "0" shows as blank; any other value is shown in brackets, so "5" becomes
		// "[5]".
		if (!"0".equals(halfInfo.getPlayInfo().home_team_ranking)) {
			((TextView) contentView.findViewById(R.id.home_team_ranking))
					.setText("[" + halfInfo.getPlayInfo().home_team_ranking
							+ "]");
		} else {
			((TextView) contentView.findViewById(R.id.home_team_ranking))
					.setText("");
		}
		((TextView) contentView.findViewById(R.id.lottery_score_dialog_home_name))
				.setText(halfInfo.getPlayInfo().home_team);
		if (!"0".equals(halfInfo.getPlayInfo().guest_team_ranking)) {
			((TextView) contentView.findViewById(R.id.guest_team_ranking))
					.setText("[" + halfInfo.getPlayInfo().guest_team_ranking
							+ "]");
		} else {
			((TextView) contentView.findViewById(R.id.guest_team_ranking))
					.setText("");
		}
		((TextView) contentView.findViewById(R.id.lottery_score_dialog_lost_name))
				.setText(halfInfo.getPlayInfo().guest_team);
		contentView.findViewById(R.id.lottery_score_dialog_button_left)
				.setOnClickListener(this);
		contentView.findViewById(R.id.lottery_score_dialog_button_right)
				.setOnClickListener(this);
		 	// The listener uses adapter, which show assigns, so show must run before the grid can
		 	// be tapped; a tap then redraws every cell from halfInfo.
		 	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 	halfInfo.setStatus(position);
			 	Logger.log(halfInfo.toString());
			 	adapter.notifyDataSetChanged();
		}
	});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lottery_score_dialog_button_left:
			// dialog is also assigned in show, so both buttons work only after show.
			dialog.dismiss();
			break;
		case R.id.lottery_score_dialog_button_right:
			// The picks are stored before the dialog closes, so the store already holds them when
			// message 8 is sent.
			HalfPlayStore.addHalfPlay(halfInfo);
			dialog.dismiss();
			handler.sendEmptyMessage(8);
			break;

		default:
			break;
		} 
	}
	
	public void show(){  
		adapter = new ScoreGridAdapter(options);
		gridView.setAdapter(adapter); 
        // Sizing runs after setAdapter because adjustGridHeight reads the item count from the
        // grid's adapter.
        adjustGridHeight(gridView);
		dialog = new XSHAlertDialog.Builder(context)
				.setViewWithPadding(
						contentView,
						DensityUtils.dpToPx(30, context), 0, DensityUtils.dpToPx(30, context),
						0).show();
		// Outside taps no longer close the dialog; the buttons do.
		dialog.setCanceledOnTouchOutside(false);
	}
	
	private void adjustGridHeight(GridView gridView){
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int count = listAdapter.getCount();
		int rows = 0;
		// The row count is the item count divided by three, rounded up for three columns: 9 labels
		// give 3 rows, 10 give 4.
		if(count % 3 == 0){
			rows = count / 3;
		}else{
			rows = count / 3 + 1;
		}
		int totalHeight = 0;
		for (int i = 0; i < rows; i++) {
			// The height of row i is taken from cell i measured with no constraints, so all cells
			// are expected to share one height.
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		int verticalSpace = context.getResources().getDimensionPixelSize(
				R.dimen.score_gridview_verticalspace);
		// Adds one row gap per boundary between rows, plus the grid's padding; for example, 4 rows
		// of 40 px with a 10 px gap and no padding give 190.
		totalHeight += verticalSpace
				* (rows - 1) + gridView.getPaddingTop()+ gridView.getPaddingBottom();
		ViewGroup.LayoutParams params = gridLayout.getLayoutParams();
		// The height is set on the enclosing layout, including that layout's own padding, so every
		// row shows without the grid scrolling.
		params.height = totalHeight + gridLayout.getPaddingTop() + gridLayout.getPaddingBottom();
		gridLayout.setLayoutParams(params);
		gridLayout.requestLayout();
	}

	private class ScoreItemHolder {
		LinearLayout rowLayout;
		TextView leftText;
		TextView rightText;
		TextView centerText;
	}

	private class ScoreGridAdapter extends BaseAdapter {
		private String[] labels;
		private final String[] values;

		public ScoreGridAdapter(String[] labels) {
			this.labels = labels;
			String origValues = halfInfo.getPlayInfo().half_aud;
			// half_aud must hold at least as many comma-separated values as there are labels,
			// because getView reads values[position] for each label.
			values = origValues.split(",");
		}
		
		@Override
		public int getCount() {
			return labels != null ? labels.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return labels != null ? labels[position] : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreItemHolder holder = null;
			if (convertView == null) {
				convertView =  LayoutInflater.from(context).inflate(
						R.layout.lottery_score_dialog_item, null);
				holder = new ScoreItemHolder();
				holder.rowLayout = (LinearLayout) convertView
						.findViewById(R.id.lottery_score_dialog_item_layout);
				holder.leftText = (TextView) convertView
						.findViewById(R.id.lottery_score_dialog_item_left);
				holder.centerText = (TextView) convertView
						.findViewById(R.id.lottery_score_dialog_item_center);
				holder.rightText = (TextView) convertView
						.findViewById(R.id.lottery_score_dialog_item_right);
				convertView.setTag(holder);
			} else {
				holder = (ScoreItemHolder) convertView.getTag();
			}
			
			holder.leftText.setVisibility(View.VISIBLE);
			holder.rightText.setVisibility(View.VISIBLE);
			// The center text is hidden in every cell; each cell shows a label on the left and its
			// value on the right.
			holder.centerText.setVisibility(View.GONE);
			holder.leftText.setText(labels[position]);
			holder.rightText.setText(values[position]);
			
			// The selected state is read from halfInfo on every bind, so a recycled cell always
			// shows the current pick.
			if (halfInfo.getStatus(position)) {
				holder.rowLayout.setBackgroundColor(context.getResources().getColor(
						R.color.color_ff9933));
				holder.leftText.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.rightText.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.centerText.setTextColor(context.getResources().getColor(
						R.color.white)); 
			} else {
				holder.rowLayout.setBackgroundColor(context.getResources().getColor(
						R.color.white));
				holder.leftText.setTextColor(context.getResources().getColor(
						R.color.black));
				holder.rightText.setTextColor(context.getResources().getColor(
						R.color.color_bottom_gary));
				holder.centerText.setTextColor(context.getResources().getColor(
						R.color.black));
			}
			return convertView;
		}
	}
}
