/*
 * Shows notification cards stacked in one floating window, which it gets by reading a Toast's
 * internal TN object through reflection and calling its show and hide methods directly. The first
 * show call builds the outer view, patches the TN window parameters, adds a card to the static
 * rootContainer and shows it. Later calls while shown only add another card on top. Cards leave
 * when clicked or through 10 s timers on the shared handler, and removing the last one dismisses
 * the window and resets the container so the next show starts over. Each show may also vibrate and
 * play a sound.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.PlayedSoundStore;
import com.jalvirex.caipiao.commons.util.StampedFlag;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class ToastDialog {

	/**
	 * Set by getInstance, which keeps the context from its first call and ignores later ones.
	 */
	public static ToastDialog instance;
	private Context context;
	private Vibrator vibrator;

	private AudioManager audioManager;
	/**
	 * Points at the most recently created player; each played sound replaces it.
	 */
	public static MediaPlayer mediaPlayer;
	/**
	 * 模板视图
	 */
	private LinearLayout parentLayout;
	private LinearLayout dialogLayout;
	private LinearLayout type2Layout;
	private LinearLayout type3Layout;
	private TextView messageView;
	private TextView type2EventNoView;
	private TextView type2TimeView;
	private TextView type2NameView;
	private TextView type2MessageView;
	private TextView type3EventNoView;
	private TextView type3TimeView;
	private TextView type3MessageView;
	private TextView homeNameView;
	private TextView homeGoalView;
	private TextView visitorNameView;
	private TextView visitorGoalView;

	private int type;

	/** 根布局 **/
	private static LinearLayout rootContainer;

	/**
	 * Seconds after a fresh show before dismissTask runs; only positive values schedule it, e.g. 5
	 * posts it after 5000 ms.
	 */
	private int autoDismissSeconds = 0;

	/**
	 * TN's show() and hide(), found by hookToast and invoked on toastTn by show and dismiss.
	 */
	private Method showMethod;

	private Method hideMethod;

	private Object toastTn;

	private WindowManager windowManager;

	Display display;
	View dialogView;
	private int pendingId = -1;

	/**
	 * Gates the 10 s card timers, which do nothing while it is false; reset clears it.
	 */
	private boolean visible;

	private int homeColor;

	private int visitorColor;
	/**
	 * 对话框显示标志
	 **/
	private boolean shown = false;

	public ToastDialog(Context context) {
		this.context = context;
		if (toast == null) {
			toast = new Toast(this.context);
		}
	}

	public static ToastDialog getInstance(Context context) {
		if (instance == null) {
			instance = new ToastDialog(context);
		}
		return instance;
	}

	/**
	 * Bound to the looper of the thread that builds the instance; card timers and dismissTask run
	 * there.
	 */
	private Handler handler = new Handler();

	/**
	 * Hides the window without clearing the cards or the container.
	 */
	private Runnable dismissTask = new Runnable() {
		@Override
		public void run() {
			dismiss();
		}
	};

	@SuppressLint("NewApi")
	public void show(Bundle bundle, final int dialogType,
					 boolean alwaysRemind, int vibrateRemind, int soundRemind,
					 int soundRes, boolean alwaysPlay, boolean canShowInLockscreen) {
		// While the window is up, only a new card is inflated and pushed onto the existing
		// rootContainer; the outer view and TN are left as they are.
		if (shown) {
			this.visible = false;
			inflateContent(bundle);
			this.visible = true;
		}
		else {
			visible = true;
			dialogView = LayoutInflater.from(context).inflate(
					R.layout.dialog_prent, null);
			// Must precede hookToast, which copies toast.getView() into the TN's mNextView.
			toast.setView(dialogView);
			dialogView.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			// hookToast also sets display, which inflateContent reads for bindData, so this order
			// is required.
			hookToast(canShowInLockscreen);
			inflateContent(bundle);
			parentLayout = (LinearLayout) dialogView.findViewById(R.id.prent);
			visible = true;
			// Any exception while re-parenting the container is ignored, and the TN show below
			// still runs.
			try {
				parentLayout.removeAllViews();
				parentLayout.addView(rootContainer);
			} catch (Exception e) {
			}

			try {
				// On a reflection failure the trace is printed and shown is still set true.
				showMethod.invoke(toastTn);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			shown = true;

			if (autoDismissSeconds > 0) {
				handler.postDelayed(dismissTask, autoDismissSeconds * 1000);
			}
		}

		// Reminders run on every call, including ones that only add a card: type 1 or alwaysRemind
		// enables them, then 0 selects vibration or sound.
		if (dialogType == 1 || alwaysRemind) {
			if (vibrateRemind == 0) {
				vibrate();
			}

			if (soundRemind == 0) {
				playSound(soundRes, alwaysPlay);
			}
		}
	}

	private void playSound(int soundRes, boolean alwaysPlay) {
		// Each sound resource plays only while PlayedSoundStore lacks it, unless alwaysPlay is set.
		// The store entry is stamped with the time of this play.
		if (alwaysPlay || !PlayedSoundStore.contains(soundRes)) {
			mediaPlayer = MediaPlayer.create(context, soundRes);
			mediaPlayer.start();
			StampedFlag flag = new StampedFlag();
			flag.enabled = true;
			flag.timestamp = new Date().getTime();
			PlayedSoundStore.put(soundRes, flag);
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Plays at the music stream's current level as a fraction of its maximum, e.g. 6 of 15
			// gives 0.4 on both channels.
			float volume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ volume;
			mediaPlayer.setVolume(volumeCurrent, volumeCurrent);

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								Log.e("tag", "播放完毕" + mp.getAudioSessionId());
								mp.release();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					try {
						mp.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return false;
				}
			});
		}
	}

	private void vibrate() {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = new long[] { 100, 400, 100, 400 }; // 停止 开启 停止 开启
		// Vibrates once for 1000 ms.
		vibrator.vibrate(1000);
	}

	@SuppressLint("NewApi")
	public void dismiss() {
		// Guarded by shown so repeated calls hide once; the cards and rootContainer stay until
		// reset.
		if (shown) {
			try {
				hideMethod.invoke(toastTn);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			shown = false;
		}
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	/** 保存的toast **/
	private Toast toast;

	/** 对话框布局参数 **/
	private WindowManager.LayoutParams layoutParams;

	/**
	 * Reads the Toast's TN from mTN, looks up TN's public show and hide, edits TN's mParams in
	 * place and stores the Toast's view in mNextView. Any failure prints the trace and skips the
	 * rest of the try block, leaving later fields unset, while the gravity call after it still
	 * runs.
	 */
	private void hookToast(boolean canShowInLockscreen) {
		try {
			Field field = toast.getClass().getDeclaredField("mTN");
			field.setAccessible(true);
			toastTn = field.get(toast);

			showMethod = toastTn.getClass().getMethod("show");
			hideMethod = toastTn.getClass().getMethod("hide");

			Field tnParamsField = toastTn.getClass().getDeclaredField("mParams");
			tnParamsField.setAccessible(true);
			layoutParams = (android.view.WindowManager.LayoutParams) tnParamsField
					.get(toastTn);
			// Plain assignment replaces any flags already in mParams with FLAG_NOT_FOCUSABLE
			// alone.
			layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			if (canShowInLockscreen) {
				// 系统警报，该类型的窗口一直处于用户交互组件之上
				layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			} else {
				layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			}
			layoutParams.windowAnimations = R.style.mydialog;

			Field tnNextViewField = toastTn.getClass().getDeclaredField(
					"mNextView");
			tnNextViewField.setAccessible(true);
			tnNextViewField.set(toastTn, toast.getView());

			windowManager = (WindowManager) context
					.getApplicationContext().getSystemService(
							android.content.Context.WINDOW_SERVICE);

			display = windowManager.getDefaultDisplay();
			// Width is 70% of the display width, e.g. 1080 px gives 756; height wraps the cards.
			layoutParams.width = (int) (display.getWidth() * 0.7);
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.alpha = 0.9f;
		} catch (Exception e) {
			e.printStackTrace();
		}
		setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
	}

	/**
	 * Inflates one card, points the view fields at its widgets, wires its click and 10 s removal,
	 * fills it from the bundle and inserts it at index 0 of the static rootContainer, creating the
	 * container when absent.
	 */
	private void inflateContent(final Bundle bundle) {
		View dialogContent = LayoutInflater.from(context).inflate(
				R.layout.dialog, null, false);
		dialogLayout = (LinearLayout) dialogContent.findViewById(R.id.dialog);
		type2Layout = (LinearLayout) dialogContent
				.findViewById(R.id.dialog_type2);
		type3Layout = (LinearLayout) dialogContent
				.findViewById(R.id.dialog_type3);
		messageView = (TextView) dialogContent
				.findViewById(R.id.dialog_textView1);
		type2EventNoView = (TextView) dialogContent
				.findViewById(R.id.dialog_type2_textview1);
		type2TimeView = (TextView) dialogContent
				.findViewById(R.id.dialog_type2_textview2);
		type2NameView = (TextView) dialogContent
				.findViewById(R.id.dialog_type2_textview3);
		type2MessageView = (TextView) dialogContent
				.findViewById(R.id.dialog_type2_textview4);
		type3EventNoView = (TextView) dialogContent
				.findViewById(R.id.dialog_type3_textview1);
		type3TimeView = (TextView) dialogContent
				.findViewById(R.id.dialog_type3_textview2);
		type3MessageView = (TextView) dialogContent
				.findViewById(R.id.dialog_type3_textview3);
		homeNameView = (TextView) dialogContent
				.findViewById(R.id.dialog_type3_textview4);
		homeGoalView = (TextView) dialogContent
				.findViewById(R.id.dialog_type3_textview5);
		visitorNameView = (TextView) dialogContent
				.findViewById(R.id.dialog_type3_textview6);
		visitorGoalView = (TextView) dialogContent
				.findViewById(R.id.dialog_type3_textview7);
		// The view fields now refer to this card, but the listener acts on the clicked view v, so
		// older cards still remove themselves.
		dialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (rootContainer.getChildCount() == 1) {
					// Cancels every pending runnable on handler, other cards' timers and
					// dismissTask included, before hiding the window and dropping the container.
					handler.removeCallbacksAndMessages(null);
					dismiss();
					reset();
				} else if (rootContainer.getChildCount() > 1) {
					rootContainer.removeView(v);
				}
			}
		});

		// Every card starts a 10 s timer that removes the bottom child, which is the oldest card,
		// not necessarily this one. Pending timers are cancelled when the last card goes. For
		// example, with cards shown at 0 s and 3 s, the first leaves at 10 s and the window hides
		// at 13 s.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After reset, visible is false and rootContainer null, so timers still pending do
				// nothing.
				if (visible && rootContainer != null) {
					if (rootContainer.getChildCount() == 1) {
						handler.removeCallbacksAndMessages(null);
						dismiss();
						reset();
					} else if (rootContainer.getChildCount() > 1) {
						rootContainer.removeViewAt(rootContainer
								.getChildCount() - 1);
					}
				}
			}
		}, 10000);
		bindData((int) (display.getWidth() * 0.7),
				(int) (display.getHeight() * 0.88), bundle);

		// The container is static, so it outlives any instance until reset clears it; after a
		// reset a new one is built here.
		if (rootContainer == null) {
			rootContainer = new LinearLayout(context);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					-1, -1);
			rootContainer.setLayoutParams(params);
			rootContainer.setBackgroundColor(context.getResources().getColor(
					R.color.transparent));
			rootContainer.setOrientation(LinearLayout.VERTICAL);
		}
		// Index 0 in a vertical layout with bottom gravity puts the newest card on top and the
		// oldest at the last index.
		rootContainer.addView(dialogContent, 0);
		rootContainer.setGravity(Gravity.BOTTOM);
	}

	/**
	 * The "type" key selects the card section; getInt returns 0 when the key is missing, which
	 * falls to the last branch.
	 */
	private void bindData(int width, int height, Bundle bundle) {
		type = bundle.getInt("type");
		System.out.println("----type-----" + type);
		if (type == 1) {
			messageView.setVisibility(View.VISIBLE);
			type2Layout.setVisibility(View.GONE);
			type3Layout.setVisibility(View.GONE);
			messageView.setText(bundle.getString("message"));
		} else if (type == 2) {
			messageView.setVisibility(View.GONE);
			type2Layout.setVisibility(View.VISIBLE);
			type3Layout.setVisibility(View.GONE);
			type2EventNoView.setText(bundle.getString("event_no"));
			type2TimeView.setText(bundle.getString("time"));
			type2NameView.setText(bundle.getString("name"));
			type2MessageView.setText(bundle.getString("message"));
		} else if (type == 3) {
			messageView.setVisibility(View.GONE);
			type2Layout.setVisibility(View.GONE);
			type3Layout.setVisibility(View.VISIBLE);
			type3EventNoView.setText(bundle.getString("event_no"));
			// An empty "time" hides the time view; a missing one is null, fails this check and
			// leaves the view visible.
			if (("").equals(bundle.getString("time"))) {
				type3TimeView.setVisibility(View.GONE);
			} else {
				type3TimeView.setVisibility(View.VISIBLE);
				type3TimeView.setText(bundle.getString("time"));
			}
			type3MessageView.setText(bundle.getString("message"));
			homeNameView.setText(bundle.getString("hn"));
			homeGoalView.setText(bundle.getString("hg"));
			visitorNameView.setText(bundle.getString("vn"));
			visitorGoalView.setText(bundle.getString("vg"));
			// color1 and color2 choose text colors: 0 is over_red, 1 is white, any other value
			// keeps the layout's colors.
			homeColor = bundle.getInt("color1");
			visitorColor = bundle.getInt("color2");
			if (homeColor == 0) {
				homeNameView.setTextColor(context.getResources().getColor(
						R.color.over_red));
				homeGoalView.setTextColor(context.getResources().getColor(
						R.color.over_red));
			} else if (homeColor == 1) {
				homeNameView.setTextColor(context.getResources().getColor(
						R.color.white));
				homeGoalView.setTextColor(context.getResources().getColor(
						R.color.white));
			}
			if (visitorColor == 0) {
				visitorNameView.setTextColor(context.getResources().getColor(
						R.color.over_red));
				visitorGoalView.setTextColor(context.getResources().getColor(
						R.color.over_red));
			} else if (visitorColor == 1) {
				visitorNameView.setTextColor(context.getResources().getColor(
						R.color.white));
				visitorGoalView.setTextColor(context.getResources().getColor(
						R.color.white));
			}
		} else {
			// Any other type hides the window and clears the shared container; inflateContent then
			// builds a fresh container for this card.
			dismiss();
			reset();
		}
	}

	/**
	 * Leaves shown to dismiss; the next show rebuilds the outer view only once shown is false.
	 */
	private void reset() {
		visible = false;
		parentLayout = null;
		rootContainer = null;
	}

}
