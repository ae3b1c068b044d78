/*
 * Shows notification cards stacked in one floating view that it adds to the WindowManager itself,
 * with TYPE_TOAST parameters prepared once in initWindow. Attaching and removing the view run as
 * tasks posted to a Handler, so they happen after the current message. The first show inflates the
 * outer view as pendingView, fills the static rootContainer with a card and posts showTask; later
 * calls while shown only add a card on top. Each card leaves when clicked or on its own 10 s
 * timer, and when the last one goes hideTask is posted and the container reset. Each show may also
 * vibrate and play a sound.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.graphics.PixelFormat;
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

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.PlayedSoundStore;
import com.jalvirex.caipiao.commons.util.StampedFlag;

import java.util.Date;

/**
 * 通过windows显示对话框
 * 将Dialog的显示作为Task发到Handler队列中执行
 *
 */
public class WindowDialog {
	/**
	 * Set by getInstance, which keeps the context from its first call; show also writes
	 * pendingView and displayDuration through it.
	 */
	public static WindowDialog instance;
	private Context context;
	private Vibrator vibrator;
	private AudioManager audioManager;
	/**
	 * Points at the most recently created player; each played sound replaces it.
	 */
	public static MediaPlayer mediaPlayer;
	/**文字提示布局**/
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
	/**
	 * 根布局
	 */
	private static LinearLayout rootContainer;

	/**
	 * Runs showTask and hideTask on the looper of the thread that builds the instance.
	 */
	private final Handler handler = new Handler();
	/**
	 * 显示的当前布局对象
	 **/
	private View currentView;
	/**
	 * 待显示的布局对象
	 **/
	private View pendingView;
	/**
	 * 窗体显示时长
	 **/
	private int displayDuration = 2000;
	/**
	 * 对话框显示位置
	 **/
	private int gravity = Gravity.CENTER;
	/**
	 * 纵向偏移
	 **/
	private int offsetY;
	/**
	 * 横向偏移
	 **/
	private int offsetX;
	/**
	 * 纵向边距
	 **/
	private float verticalMargin;
	/**
	 * 横向边距
	 **/
	private float horizontalMargin;
	/**
	 * WindowManager对象
	 **/
	private WindowManager windowManager;
	/**
	 * 对话框布局参数
	 **/
	private final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	/**
	 * Outer dialog_prent view from the latest fresh show, handed to addWindow as pendingView.
	 */
	View view;
	/**
	 * Default display read in initWindow; inflateContent sizes cards from it.
	 */
	Display display;

	/**
	 * All window setup happens here, so show can inflate cards right away.
	 */
	public WindowDialog(Context context) {
		initWindow(context);
	}

	public static WindowDialog getInstance(Context context) {
		if (instance == null) {
			instance = new WindowDialog(context);
		}
		return instance;
	}

	/**
	 * 显示窗体Task
	 **/
	private final Runnable showTask = new Runnable() {
		@Override
		public void run() {
			addWindow();
		}
	};
	/**
	 * 隐藏窗体Task
	 **/
	private final Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			removeWindow();
		}
	};

	/**
	 * 显示对话框
	 *
	 * @param type
	 *            为1时进行提醒
	 * @param alwaysShow
	 *            为true时也进行提醒
	 * @param vibrateRemind
	 *            为0时震动
	 * @param soundRemind
	 *            为0时播放声音
	 * @param soundId
	 *            声音资源ID
	 */
	public void show(Bundle bundle, int type, boolean alwaysShow,
					 int vibrateRemind, int soundRemind, int soundId, boolean always,
					 boolean systemAlert) {
		// While shown, only a card is added to the existing rootContainer and no window task is
		// posted.
		if (shown) {
			visible = false;
			inflateContent(bundle);
			visible = true;
		} else {
			visible = true;
			view = LayoutInflater.from(context).inflate(
					R.layout.dialog_prent, null);
			instance.pendingView = view;
			// A value of -1 keeps showWindow from scheduling hideTask, so the window stays until
			// its last card leaves.
			instance.displayDuration = -1;
			view.measure(
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED));
			parentLayout = (LinearLayout) view.findViewById(R.id.prent);
			inflateContent(bundle);
			// Any exception here is ignored; the window is shown unless a reset cleared parentLayout.
			try {
				parentLayout.removeAllViews();
				parentLayout.addView(rootContainer);
			} catch (Exception e) {
			}
			if (parentLayout != null) {
				shown = true;
				showWindow();
			}
		}
		// Reminders run on every call, including ones that only add a card; always makes the sound
		// play even when PlayedSoundStore has the id.
		if (type == 1 || alwaysShow) {
			if (vibrateRemind == 0) { // 震动
				vibrate();
			}
			if (soundRemind == 0) { // 播放声音
				playSound(soundId, always);
			}
		}
	}

	private void playSound(int soundId, boolean always) {
		// A sound plays only while PlayedSoundStore lacks its id, unless always is set, and the
		// time of play is recorded.
		if (always || !PlayedSoundStore.contains(soundId)) {
			mediaPlayer = MediaPlayer.create(context, soundId);
			mediaPlayer.start();
			StampedFlag flag = new StampedFlag();
			flag.enabled = true;
			flag.timestamp = new Date().getTime();
			PlayedSoundStore.put(soundId, flag);
			audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			float volume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Plays at the music stream's current level as a fraction of its maximum, e.g. 6 of 15
			// gives 0.4 on both channels.
			float volumeCurrent = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ volume;
			mediaPlayer.setVolume(volumeCurrent, volumeCurrent);

			// The player releases itself on completion or error, while the static field keeps its
			// reference.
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

	/**
	 * 处理震动
	 */
	private void vibrate() {
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = new long[] { 100, 400, 100, 400 }; // 停止 开启 停止 开启
		// Vibrates once for 1000 ms.
		vibrator.vibrate(1000);
	}

	/**
	 * 设置显示的位置
	 *
	 * @param gravity
	 *            位置
	 * @param xOffset
	 *            x偏移
	 * @param yOffset
	 *            y偏移
	 */
	public void setPosition(int gravity, int xOffset, int yOffset) {
		// Values are only stored; addWindow applies them the next time it attaches a new view.
		this.gravity = gravity;
		this.offsetX = xOffset;
		this.offsetY = yOffset;
	}

	/**
	 * 显示窗体
	 */
	public void showWindow() {
		// The view is attached after the current message; with a positive displayDuration, e.g.
		// the default 2000, hideTask follows 2 s later.
		handler.post(showTask);
		if (displayDuration > 0) {
			handler.postDelayed(hideTask, displayDuration);
		}
	}

	/**
	 * 隐藏窗体
	 */
	public void hideWindow() {
		// Removal is posted, so shown stays true until hideTask runs.
		handler.post(hideTask);
	}

	/**
	 * 初始化窗体
	 *
	 * @param context
	 *            与上下文保存引用
	 */
	private void initWindow(Context context) {
		this.context = context;
		// The window takes no key focus and keeps the screen on while attached.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = R.style.mydialog;
		layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		this.windowManager = (WindowManager) context
				.getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
		// Width is 70% of the display width, e.g. 1080 px gives 756; height wraps the cards.
		layoutParams.width = (int) (display.getWidth() * 0.7);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.alpha = 0.9f;
		// Default placement is bottom-center with a y offset of 100.
		setPosition(Gravity.BOTTOM | Gravity.CENTER, 0, 100);
	}

	/**
	 * 添加窗体
	 */
	private void addWindow() {
		// Acts only when pendingView differs from the attached view, so a repeated showTask does
		// nothing; after removeWindow clears currentView, the same view can be attached again.
		if (this.currentView != this.pendingView) {
			this.currentView = this.pendingView;
			final int xGravity = this.gravity;
			this.layoutParams.gravity = xGravity;
			// Weights are set only when all fill bits are present: the default BOTTOM|CENTER is
			// 0x51, and 0x51 & 0x07 = 0x01, so no horizontal weight is set.
			if ((xGravity & Gravity.FILL_HORIZONTAL) == Gravity.FILL_HORIZONTAL) {
				this.layoutParams.horizontalWeight = 1.0f;
			}
			if ((xGravity & Gravity.FILL_VERTICAL) == Gravity.FILL_VERTICAL) {
				this.layoutParams.verticalWeight = 1.0f;
			}
			this.layoutParams.x = this.offsetX;
			this.layoutParams.y = this.offsetY;
			// The margin fields are copied as they stand, 0 unless assigned.
			this.layoutParams.verticalMargin = this.verticalMargin;
			this.layoutParams.horizontalMargin = this.horizontalMargin;
			// A view still attached is removed first so the window manager holds it only once.
			if (this.currentView.getParent() != null) {
				this.windowManager.removeView(this.currentView);
			}
			this.windowManager
					.addView(this.currentView, this.layoutParams);
		}
	}

	/**
	 * 移除窗体
	 */
	private void removeWindow() {
		// Clearing currentView lets a later showTask reattach; shown is cleared even when nothing
		// was attached.
		if (this.currentView != null) {
			if (this.currentView.getParent() != null) {
				this.windowManager.removeView(this.currentView);
			}
			this.currentView = null;
		}
		shown = false;
	}

	/**
	 * Inflates one card, points the view fields at its widgets, wires its click and 10 s removal,
	 * fills it from the bundle and inserts it at index 0 of the static rootContainer, creating the
	 * container when absent.
	 */
	private void inflateContent(final Bundle bundle) {
		final View dialogContent = LayoutInflater.from(context).inflate(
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
		dialogLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener acts on the clicked view v, not the view fields, which by then may
				// point at a newer card.
				if (rootContainer.getChildCount() == 1) {
					// Other cards' timers are not cancelled; reset leaves them facing visible
					// false and a null container, so they do nothing.
					hideWindow();
					reset();
				} else if (rootContainer.getChildCount() > 1) {
					rootContainer.removeView(v);
				}
			}
		});

		// Each card's 10 s timer removes its own card, if still in the current container. For
		// example, cards shown at 0 s and 3 s: one leaves at 10 s, and the window hides at 13 s.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// After a reset and a new show, an old timer finds its card outside the new
				// container and leaves it alone.
				if (visible && rootContainer != null
						&& dialogContent.getParent() == rootContainer) {
					if (rootContainer.getChildCount() == 1) {
						hideWindow();
						reset();
					} else if (rootContainer.getChildCount() > 1) {
						rootContainer.removeView(dialogContent);
					}
				}
			}
		}, 10000);
		// Relies on display from initWindow; the sizes are computed before bindData runs.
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
			// Any other type posts hideTask and clears the shared container; inflateContent then
			// builds a fresh container for this card.
			hideWindow();
			reset();
		}
	}

	/**
	 * Leaves shown to removeWindow; clearing parentLayout also affects a first show still in
	 * progress.
	 */
	private void reset() {
		visible = false;
		parentLayout = null;
		rootContainer = null;

	}

}
