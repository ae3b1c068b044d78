/*
 * A button that records a voice clip while it is held, but only when mode is above zero. Pressing
 * starts the recorder. The recorder's start callback posts START_RECORDING, which shows the dialog
 * and starts a timer thread. That thread adds 0.1 s to elapsed every 100 ms and posts
 * UPDATE_VOICE_VOLUME. The handler then updates the volume image and calls refreshProgress, which
 * counts down the last 10 seconds and ends the clip at maxDuration. Releasing the button either
 * reports the clip through RecordFinishListener, discards it if it lasted under about 0.6 s, or
 * deletes it if the finger slid out. state, timing and elapsed are shared between the UI thread
 * and the timer thread.
 */
package com.jalvirex.caipiao.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;

public class AudioRecordButton extends Button implements AudioRecorder.RecordStartListener, OnPreDrawListener{
	
	/**
	 * Every clip is written under this external-storage folder to the one temp file name, so each
	 * recording replaces the previous one.
	 */
	public static final String audioDir = Environment.getExternalStorageDirectory() + "/Jalvirex/audio";

	private static final int START_RECORDING = 0x110;

	private static final int UPDATE_VOICE_VOLUME = 0x111;

	private static final int MSG_DISMISS_DIALOG = 0x112;

	private static final int STATE_NORMAL = 1;
	private static final int STATE_RECORDING = 2;
	private static final int STATE_CANCEL = 3;
	private static final int STATE_COMPLETE = 4;
	/**
	 * Entered once fewer than 10 seconds remain. While in this state, moving back inside the
	 * button does not return to STATE_RECORDING, so the countdown text stays.
	 */
	private static final int STATE_LAST_10_SECOND = 5;

	private int state = STATE_NORMAL;

	private boolean pressed;
	private volatile boolean timing = false;
	/**
	 * Seconds, advanced in 0.1 steps on the timer thread and read on the UI thread.
	 */
	private volatile float elapsed = 0; // 已录制时间
	private volatile Thread timerThread;
	/**
	 * Limit in seconds. With 30, the countdown begins after 20 s.
	 */
	private float maxDuration = 30;

	private AudioDialogManager dialogManager;
	private AudioRecorder recorder;

	private RecordFinishListener listener;
	/**
	 * Touches are handled only when this is above zero, so the default of 0 leaves recording off.
	 */
	private int mode = 0;

	@SuppressLint("ClickableViewAccessibility")
	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		dialogManager = new AudioDialogManager(context);
		recorder = AudioRecorder.getInstance(audioDir);
		recorder.setStartListener(this);
	}

	public static String getTempFileName() {
		return "temp.amr";
	}

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public void setOnRecordListener(RecordFinishListener listener) {
		this.listener = listener;
	}
	
	public void setMode(int mode){
		this.mode = mode;
	}

	@Override
	public void onStarted() {
		handler.sendEmptyMessage(START_RECORDING);
	}
	
	@Override
	public boolean onPreDraw() {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x, y;

		int action = event.getAction();
		x = (int) event.getX();
		y = (int) event.getY();
		if(mode > 0){
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				recorder.start();
				setState(STATE_RECORDING);
				break;
			case MotionEvent.ACTION_UP:
				if (!pressed) {
					resetState();
					return super.onTouchEvent(event);
				}
				// timing is still false if the start callback never fired, for example when the
				// recorder failed to start. A release after 0.5 s lands here: the clip is deleted
				// and the too-short notice stays for 1 s.
				if ((!timing || elapsed < 0.6f) && state == STATE_RECORDING) {
					dialogManager.showTooShort();
					recorder.cancel();
					handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1000);
				} else if (state == STATE_RECORDING 
						|| state == STATE_LAST_10_SECOND) {
					dialogManager.dismiss();
					recorder.stop();
					
					if (listener != null) {
						// The reported duration is elapsed in seconds, and the path is the temp
						// file.
						listener.onRecordFinished(elapsed, recorder.getFilePath());
					}
				} else if(state == STATE_CANCEL){
					recorder.cancel();
					dialogManager.dismiss();
				}
				resetState();
				break;
			case MotionEvent.ACTION_CANCEL:
				// In STATE_COMPLETE, refreshProgress has already stopped and reported the clip, so
				// nothing is cancelled again.
				if (pressed && state != STATE_COMPLETE) {
					recorder.cancel();
					dialogManager.dismiss();
				}
				resetState();
				break;
			case MotionEvent.ACTION_MOVE:
				// Sliding out counts as a cancel only once the timer is running.
				if(timing){
					if (isOutOfBounds(x, y)) {
						setState(STATE_CANCEL);
					} else if(state != STATE_COMPLETE && state != STATE_LAST_10_SECOND) {
						setState(STATE_RECORDING);
					}
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 根据已录制秒数更新倒计时和录音状态
	 */
	private void refreshProgress() {
		if (state != STATE_CANCEL) {
			
			// Both bounds are exclusive. With maxDuration 30 and elapsed 21.3, 8.7 s remain and
			// the countdown shows 8. Once elapsed reaches 30, the second branch runs.
			if (maxDuration - elapsed < 10 && maxDuration - elapsed > 0) {
				setState(STATE_LAST_10_SECOND);
				dialogManager.updateCountdown((int)Math.floor(maxDuration - elapsed));
			} else if (elapsed >= maxDuration) {
				// Setting STATE_COMPLETE makes the later ACTION_UP match no branch, so the clip is
				// reported once, with maxDuration as its length.
				timing = false;
				setState(STATE_COMPLETE);
				dialogManager.dismiss();
				recorder.stop();
				handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1000);
				
				if (listener != null) {
					listener.onRecordFinished(maxDuration, recorder.getFilePath());
				}
			}
		}
	}

	private void resetState() {
		timing = false;
		setState(STATE_NORMAL);
		pressed = false;
		elapsed = 0;
	}

	private boolean isOutOfBounds(int x, int y) {
		// Allows 50 px of slack above and below the button, but none to the sides.
		return x < 0 || x > getWidth() || y < -50
				|| y > getHeight() + 50;
	}

	private void setState(int state) {
		// Repeating the current state does nothing, so the dialog changes only on transitions.
		if (this.state != state) {
			this.state = state;
			switch (this.state) {
			case STATE_RECORDING:
				// Before timing starts, the dialog is not yet shown, so there is nothing to
				// update.
				if (timing) {
					dialogManager.showRecording();
				}
				break;
			case STATE_CANCEL:
				dialogManager.showCancel();
				break;
			default:
				break;
			}
		}
	}
	
	private Runnable timerTask = new Runnable() {

		@Override
		public void run() {
			while(timing){
				try{
					Thread.sleep(100);
					// Each START_RECORDING replaces timerThread. An older thread sees the mismatch
					// and exits, so only the newest one advances elapsed.
					if (!timing || Thread.currentThread() != timerThread) {
						break;
					}
					elapsed += 0.1f;
					handler.sendEmptyMessage(UPDATE_VOICE_VOLUME);
					
					if(elapsed >= maxDuration){
						timing = false;
					}
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Built without a looper argument, this handler runs on the thread that created the view.
	 * Messages from the recorder callback and the timer thread are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case START_RECORDING:
				dialogManager.show();
				
				timing = true;
				elapsed = 0;
				timerThread = new Thread(timerTask);
				timerThread.start();
				
				break;
			case UPDATE_VOICE_VOLUME:
				dialogManager.setVolumeLevel(recorder.getVolume(7));
				refreshProgress();
				break;
			case MSG_DISMISS_DIALOG:
				dialogManager.dismiss();
				break;
			default:
				break;
			}
		};
	};
	
	public interface RecordFinishListener {
		/**
		 * The duration is in seconds.
		 */
		public void onRecordFinished(float dutation, String filePath);
	}
}
