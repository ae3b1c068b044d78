/*
 * Shows a list of matches in a themed dialog whose height is capped from the display size, feeding
 * a MatchListAdapter bound to a RoundedRectListView. Matches may be passed through setMatches
 * before or after onCreate; before it, they are only held in the field and pushed into the adapter
 * once onCreate builds it. The dialog closes from the close button, from any touch on the root
 * layout, or when the adapter reports an empty list. Only the empty-list path calls the
 * DismissListener, and every path runs through the overridden dismiss.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.MatchListAdapter;
import com.jalvirex.caipiao.commons.view.RoundedRectListView;
import com.jalvirex.caipiao.response.MatchesResponse;

import java.util.ArrayList;
import java.util.List;

public class MatchesDialog extends Dialog {
	private RelativeLayout rootLayout;
	private RoundedRectListView listView;
	private TextView closeButton;
	private Context context;
	private MatchListAdapter adapter;
	private List<MatchesResponse.Items> matches = new ArrayList<MatchesResponse.Items>();
	private DismissListener listener;

	public MatchesDialog(Context context, DismissListener listener) {
		super(context, R.style.RoomDialog);
		this.context = context;
		this.listener = listener;
	}

	public void setMatches(List<MatchesResponse.Items> matches) {
		this.matches = matches;
		if (adapter != null) {
			adapter.updateItems(this.matches, false);
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_dialog);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y;

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// 获取分辨率

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int _height = dm.heightPixels;
		int dialogHeight;
		// Cap the dialog at half the screen height
		if (_height < height * 0.5) {
			this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dialogHeight = (int) (height * 0.5);
			this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, dialogHeight);
		}

		rootLayout = (RelativeLayout) this.findViewById(R.id.layout);

		listView = (RoundedRectListView) this.findViewById(R.id.list);
		closeButton = (TextView) this.findViewById(R.id.close);
		adapter = new MatchListAdapter(context, listView, new MatchListAdapter.EmptyListListener() {

			@Override
			public void onListEmpty() {
				MatchesDialog.this.dismiss();
				if(listener != null)
					listener.onDismiss();
			}
		});
		listView.setAdapter(adapter);
		adapter.updateItems(matches, false);
		adapter.notifyDataSetChanged();
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MatchesDialog.this.dismiss();
			}
		});
		rootLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MatchesDialog.this.dismiss();
				// Returning false leaves the touch unconsumed, so the dialog closes on the first
				// touch event without claiming it.
				return false;
			}
		});
	}
	
	@Override
	public void dismiss() {
		// The adapter is null if dismiss runs before onCreate; otherwise its countdown is stopped
		// before the window goes away.
		if(adapter != null)
			adapter.stopCountdown();
		super.dismiss();
	}

	public interface DismissListener {
		void onDismiss();
	}
}
