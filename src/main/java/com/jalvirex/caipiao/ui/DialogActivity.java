/*
 * Shows short notification popups in a small, top-aligned window, stacking each message view in a
 * shared vertical container. onCreate sizes the window, renders the launching intent's extras
 * through showMessage and adds the container to its layout. It then registers DialogReceiver, so
 * later broadcasts with the dialog action append more message views to the same container.
 * showMessage inflates one message view, fills it by its "type" extra in fillContent, and closes
 * the activity on a tap or after five seconds. onDestroy releases the container and unregisters
 * the receiver.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class DialogActivity extends Activity {

	WindowManager windowManager;
	Display display;
	/**
	 * True from the end of onCreate until onDestroy.
	 */
	boolean active;
	private DialogReceiver receiver;
	private IntentFilter filter;

	private int type;

	private LinearLayout parentLayout;
	private LinearLayout dialogLayout;
	private LinearLayout type3Layout;
	private LinearLayout type2Layout;
	private TextView messageText;
	private TextView type2EventNoText;
	private TextView type2NameText;
	private TextView type2TimeText;
	private TextView type2MessageText;
	private TextView type3EventNoText;
	private TextView type3TimeText;
	private TextView type3MessageText;
	private TextView homeNameText;
	private TextView homeGoalText;
	private TextView visitNameText;
	private TextView visitGoalText;

	private int homeColor;
	private int visitColor;
	
	/**
	 * Static, so it outlives any one instance; it holds one view per message shown.
	 */
	static LinearLayout container;

	/**
	 * Picks one of three layouts from the bundle's "type" int. Bundle.getInt yields 0 for a
	 * missing key, so an absent type reaches the else branch and finishes the activity, while a
	 * missing color1 or color2 selects red. b must not be null.
	 */
	private void fillContent(int width, int height, Bundle b) {
		type = b.getInt("type");
		
		if (type == 1) {
			messageText.setVisibility(View.VISIBLE);
			type2Layout.setVisibility(View.GONE);
			type3Layout.setVisibility(View.GONE);

			messageText.setText(b.getString("message"));
		} else if (type == 2) {
			messageText.setVisibility(View.GONE);
			type2Layout.setVisibility(View.VISIBLE);
			type3Layout.setVisibility(View.GONE);

			type2EventNoText.setText(b.getString("event_no"));
			type2TimeText.setText(b.getString("time"));
			type2NameText.setText(b.getString("name"));
			type2MessageText.setText(b.getString("message"));
		} else if (type == 3) {
			messageText.setVisibility(View.GONE);
			type2Layout.setVisibility(View.GONE);
			type3Layout.setVisibility(View.VISIBLE);

			type3EventNoText.setText(b.getString("event_no"));
			type3TimeText.setText(b.getString("time"));
			type3MessageText.setText(b.getString("message"));
			homeNameText.setText(b.getString("hn"));
			homeGoalText.setText(b.getString("hg"));
			visitNameText.setText(b.getString("vn"));
			visitGoalText.setText(b.getString("vg"));
			homeColor = b.getInt("color1");
			visitColor = b.getInt("color2");
			// Colour codes other than 0 and 1 leave the text at its layout colour.
			if (homeColor == 0) {
				homeNameText.setTextColor(getResources().getColor(
						R.color.red));
				homeGoalText.setTextColor(getResources().getColor(
						R.color.red));
			} else if (homeColor == 1) {
				homeNameText.setTextColor(getResources().getColor(
						R.color.color_ffffff));
				homeGoalText.setTextColor(getResources().getColor(
						R.color.color_ffffff));
			}

			if (visitColor == 0) {
				visitNameText.setTextColor(getResources().getColor(
						R.color.red));
				visitGoalText.setTextColor(getResources().getColor(
						R.color.red));
			} else if (visitColor == 1) {
				visitNameText.setTextColor(getResources().getColor(
						R.color.color_ffffff));
				visitGoalText.setTextColor(getResources().getColor(
						R.color.color_ffffff));
			}
		}else{
			// finish only schedules closing; showMessage still appends the view after this
			// returns.
			finish();
		}
		
	}

	public class DialogReceiver extends BroadcastReceiver {

		/**
		 * The activity whose showMessage handles each broadcast.
		 */
		final DialogActivity activity;

		public DialogReceiver(DialogActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The payload arrives as a nested Bundle under the "bundle" extra, unlike the
			// launching intent, whose top-level extras are used directly.
			Bundle bundle = intent.getBundleExtra("bundle");
			activity.showMessage(bundle);
		}

	}
	
	/**
	 * Inflates a fresh view on each call and repoints every widget field at it, so those fields
	 * always refer to the newest message.
	 */
	public void showMessage(Bundle bundle){
		LayoutInflater layoutInflater = LayoutInflater.from(DialogActivity.this);
		View view = layoutInflater.inflate(R.layout.dialog, null, false);
		dialogLayout = (LinearLayout) view.findViewById(R.id.dialog);
		type2Layout = (LinearLayout) view.findViewById(R.id.dialog_type2);
		type3Layout = (LinearLayout) view.findViewById(R.id.dialog_type3);
		messageText = (TextView) view.findViewById(R.id.dialog_textView1);
		type2EventNoText = (TextView) view.findViewById(R.id.dialog_type2_textview1);
		type2TimeText = (TextView) view.findViewById(R.id.dialog_type2_textview2);
		type2NameText = (TextView) view.findViewById(R.id.dialog_type2_textview3);
		type2MessageText = (TextView) view.findViewById(R.id.dialog_type2_textview4);
		type3EventNoText = (TextView) view.findViewById(R.id.dialog_type3_textview1);
		type3TimeText = (TextView) view.findViewById(R.id.dialog_type3_textview2);
		type3MessageText = (TextView) view.findViewById(R.id.dialog_type3_textview3);
		homeNameText = (TextView) view.findViewById(R.id.dialog_type3_textview4);
		homeGoalText = (TextView) view.findViewById(R.id.dialog_type3_textview5);
		visitNameText = (TextView) view.findViewById(R.id.dialog_type3_textview6);
		visitGoalText = (TextView) view.findViewById(R.id.dialog_type3_textview7);

		dialogLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each call posts its own finish, so the first one ends the activity five seconds after
		// onCreate even when later broadcasts have added messages.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, 5000);
		
		this.fillContent((int) (display.getWidth() * 0.7),
				(int) (display.getHeight() * 0.88), bundle);
		
		// The container is static and shared. Each new instance builds it once, and each
		// message view is appended below the earlier ones.
		if(container==null){
			container = new LinearLayout(this);
			WindowManager.LayoutParams all = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			container.setLayoutParams(all);
			container.setOrientation(LinearLayout.VERTICAL);
		}
		container.addView(view);
		// Packs the stacked views against the container's bottom edge.
		container.setGravity(Gravity.BOTTOM);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prent);
		Bundle b = getIntent().getExtras();

		windowManager = this.getWindowManager();
		display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Truncating casts: on a 1080x1920 display the window is 1080*0.7 = 756 wide and 1920*0.88
		// = 1689.6, cut to 1689, high.
		p.height = (int) (display.getHeight() * 0.88);
		p.width = (int) (display.getWidth() * 0.7);
		p.alpha = 1f;
		// A dim amount of 0 leaves whatever is behind this window undimmed.
		p.dimAmount = 0.0f;
		getWindow().setAttributes(p);
		getWindow().setGravity(Gravity.TOP);
		
		
		parentLayout = (LinearLayout) findViewById(R.id.prent);
		// Cleared before showMessage so this instance builds its own container instead of reusing
		// one still attached to an earlier activity's layout, which addView would reject because
		// the view already has a parent.
		container = null;
		showMessage(b);
		// The container was just built for this instance, so it has no parent yet. Any exception
		// here is swallowed and the activity keeps running.
		try {
			parentLayout.addView(container);
		} catch (Exception e) {
		}
		// Registered only after the first message is shown, so this instance receives no
		// broadcasts sent before this point.
		receiver = new DialogReceiver(this);
		filter = new IntentFilter();
		filter.addAction("com.jalvirex.caipiao.DIALOGBROADCAST");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// within this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		active = true;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching the container from this layout releases it. The shared container is cleared
		// and dropped only when this instance built it, so a newer instance keeps its messages.
		if (container != null && container.getContext() == this) {
			container.removeAllViews();
			container = null;
		}
		parentLayout.removeAllViews();
		active = false;
		// Pairs with the registerReceiver call in onCreate; after this, broadcasts no longer reach
		// showMessage on this instance.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	 
}
