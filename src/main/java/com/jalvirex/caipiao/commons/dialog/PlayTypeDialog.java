/*
 * Presents a set of play-type rows in a window sized to 80% of the screen width and centered. Each
 * wired row's click handler maps to a numeric schedule type, calls the SelectListener only when
 * that value actually changes, and then dismisses. Views are bound after setContentView. The
 * window attributes fetched before it are written back at the end of onCreate, so the width takes
 * effect.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.XSHApplication;

/**
 * Lets the user pick a play type, which is stored in the shared XSHApplication.scheduleType field. The
 * listener must not be null, since the click handlers call it unchecked.
 */
public class PlayTypeDialog extends Dialog {
	private Context context;
	private SelectListener listener;

	private LinearLayout danGuanLayout, hunHeLayout, danChangLayout, shengFuLayout, ren9Layout, basketballLayout;

	public PlayTypeDialog(Context context, SelectListener listener) {
		super(context, R.style.MySetDialog);
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display d = getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		setContentView(R.layout.schedule_dialog1);

		// For a 1080 px wide display this gives 864 px; the int cast drops any fraction.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8

		bindViews();
		setClickListeners();

		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.CENTER);
	}

	private void bindViews() {
		danGuanLayout = (LinearLayout) this.findViewById(R.id.dan_guan);
		hunHeLayout = (LinearLayout) this.findViewById(R.id.hun_he);
		danChangLayout = (LinearLayout) this.findViewById(R.id.dan_chang);
		shengFuLayout = (LinearLayout) this.findViewById(R.id.sheng_fu);
		ren9Layout = (LinearLayout) this.findViewById(R.id.ren_9);
		basketballLayout = (LinearLayout) this.findViewById(R.id.basketball);
	}

	private void setClickListeners() {
		danGuanLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picking the type that is already active dismisses without notifying, so the
				// listener sees only real changes.
				if (XSHApplication.scheduleType != 1) {
					XSHApplication.scheduleType = 1;
					listener.onSelected();
				}
				PlayTypeDialog.this.dismiss();
			}
		});

		hunHeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This row writes the same value 1 as the dan_guan row, so switching between these
				// two rows never notifies the listener.
				if (XSHApplication.scheduleType != 1) {
					XSHApplication.scheduleType = 1;
					listener.onSelected();
				}
				PlayTypeDialog.this.dismiss();
			}
		});
		danChangLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (XSHApplication.scheduleType != 2) {
					XSHApplication.scheduleType = 2;
					listener.onSelected();
				}
				PlayTypeDialog.this.dismiss();
			}
		});

		basketballLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (XSHApplication.scheduleType != 3) {
					XSHApplication.scheduleType = 3;
					listener.onSelected();
				}
				PlayTypeDialog.this.dismiss();
			}
		});

		ren9Layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This row changes no type and notifies no one; it only closes the dialog.
				PlayTypeDialog.this.dismiss();
			}
		});
	}

	public interface SelectListener {
		void onSelected();
	}
}
