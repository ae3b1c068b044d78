/*
 * Runs a camera scanner whose result string is put into a scan-pay request, and then drives the
 * payment dialogs. onCreate initialises CameraManager and the views. onResume reads the PayRequest
 * from the "payMsg" extra, shows the amount and prepares the beep player. It then opens the camera
 * at once if the surface already exists, or leaves that to surfaceCreated. handleResult writes the
 * result string into the request's subject and submits it through PayService. onPause stops the
 * CaptureHandler and closes the camera so the next onResume reopens it, and onDestroy releases the
 * beep player.
 */
package com.minevio.pay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minevio.pay.activity.zxing.ViewfinderView;
import com.minevio.pay.activity.zxing.camera.CameraManager;
import com.minevio.pay.activity.zxing.decoding.CaptureHandler;
import com.minevio.pay.activity.zxing.decoding.InactivityTimer;
import com.minevio.pay.lib.Resourcemap;
import com.minevio.pay.model.PayRequest;
import com.minevio.pay.service.PayService;
import com.minevio.pay.utils.DialogHelper;
import com.minevio.pay.utils.LoadingDialog;
import com.minevio.pay.utils.PayDialog;
import com.minevio.pay.utils.PayProgressDialog;
import com.minevio.pay.utils.PayUtils;
import com.jalvirex.caipiao.R;

import java.io.IOException;
import java.util.Timer;

public class PaySDKCaptureActivity extends BasePayActivity implements SurfaceHolder.Callback,View.OnClickListener{
     LoadingDialog dialog,loadingDialog;
     Context context;
     private RelativeLayout titleBar;
     private TextView payButton,amountView;
     /**
      * hasSurface says whether the preview holder has a live surface and decides in onResume
      * whether the camera opens now or waits for surfaceCreated. playBeep is recomputed on every
      * resume from the ringer mode.
      */
     private boolean hasSurface,vibrate,playBeep;
     private ViewfinderView viewfinder;
     private MediaPlayer mediaPlayer;
     /**
      * Null until initCamera succeeds and reset to null in onPause, so getHandler returns null
      * while the camera is closed.
      */
     private CaptureHandler captureHandler;
     private InactivityTimer inactivityTimer;
     String orderId,tradeNo;
     boolean firstRun = true;
     AlertDialog alertDialog;
     static final String TAG = PaySDKCaptureActivity.class.getCanonicalName();
     private final android.media.MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener();
     Handler handler;
     private String prompt = "";
     PayDialog confirmDialog,cancelDialog;
     boolean scanning = true;
     PayRequest payRequest;
     int scanMode = 1;
     PayDialog payProgress = null;
     @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.admin_item);
		new PayProgressDialog(this, null);
		new Timer();
		// CameraManager.init must run before any CameraManager.get() call, which happens in
		// initCamera, onPause and onResume's camera path.
		CameraManager.init(this);
		viewfinder = (ViewfinderView) findViewById(R.id.rb_3);
		findViewById(R.id.rb_1);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		payButton = (TextView) findViewById(R.id.rb_4);
		handler = new Handler();
		titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		titleBar.setOnClickListener(new TitleBarClickListener(this));
	}
	/**
	 * If opening the driver throws an IOException or RuntimeException, the method returns without
	 * creating a CaptureHandler. Nothing is decoded until a later resume or surfaceCreated calls
	 * it again. An existing handler is kept rather than replaced.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this, null, null);
		}
	}
	/**
	 * Shows a loading dialog with the given message, then asks PayService to check the payment.
	 * The request and the retry flag are passed on to PayResultQueryCallback together with this
	 * activity.
	 */
	void queryPayResult(PayRequest request, String message, boolean retry) {
		loadingDialog = new LoadingDialog(this, message, new PayResultDialogListener(this));
		PayService.getInstance().checkPayResult(request, new PayResultQueryCallback(this, request, retry));
	}
	void showAlert(String message, LoadingDialog progress) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("");
		builder.setMessage(message);
		builder.setPositiveButton("", new AlertConfirmListener(this, progress));
		builder.setNegativeButton("", new AlertCancelListener());
		alertDialog = builder.show();
	}
	static String getErrorMessage() {
		return null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	/**
	 * The beep plays only when onResume found the ringer in normal mode and the player was
	 * prepared; the 200 ms vibration depends only on the vibrate flag.
	 */
	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}
	void showPayProgress() {
		payProgress = new PayDialog(this, 10, "", "", tradeNo, String.valueOf(orderId),
				new PayProgressDialogListener(this));
		DialogHelper.configDialog(this, payProgress);
		payProgress.show();
	}
	/**
	 * Shows a loading dialog and queries the order through PayService; RefreshOrderCallback
	 * receives the outcome together with a reference to this activity.
	 */
	public void refreshOrder(PayRequest msg) {
		dialog =  new LoadingDialog(PaySDKCaptureActivity.this, "",
				new RefreshDialogListener(this));
		PayService.getInstance().queryOrder(msg, new RefreshOrderCallback(this));
	}
	Runnable resetTask = new ResetRunnable(this);
	long beepTimeout = 5;
	/**
	 * payRequest is assigned in onResume, so this only works after the activity has resumed. A
	 * null result skips submission and calls onPayError with an empty message. Otherwise the
	 * result replaces the subject of the same request object read from the intent, and that object
	 * is submitted.
	 */
	public void handleResult(String resultString, boolean playBeep) {
		if (playBeep) {
			playBeepAndVibrate();
		}
		if (resultString == null) {
			onPayError("");
		} else {
				payRequest.setSubject(resultString);
				dialog =  new LoadingDialog(PaySDKCaptureActivity.this, prompt,
						new ScanResultDialogListener(this));
				PayService.getInstance().submitScanPay(payRequest, new ScanPayCallback(this));

		}
	}
	public ViewfinderView getViewfinder() {
		return viewfinder;
	}
	/**
	 * Exposes the CaptureHandler as a plain Handler; it is null whenever the camera is not open.
	 */
	public Handler getHandler() {
		return captureHandler;
	}
	public void drawViewfinder() {
		viewfinder.drawViewfinder();
	}
	@Override
	public void onClick(View view)
	{
		// onResume registers this activity only on payButton, and the id check ignores any other
		// view.
		if (view.getId() == R.id.rb_4) {
			cancelDialog = new PayDialog(PaySDKCaptureActivity.this, context.getString(R.color.com_sina_weibo_sdk_blue),
					"", context.getString(R.color.deep_black),
					9, new PayButtonDialogListener(this));
			DialogHelper.configDialog(PaySDKCaptureActivity.this, cancelDialog);
			cancelDialog.show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The handler is quit and cleared first so the next initCamera builds a new one. The
		// camera driver is then closed, and onResume reopens it.
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a confirm dialog; ExitConfirmListener and
		// ExitCancelListener decide whether the screen is left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogHelper.createConfirmDialog(this.getResources().getString(Resourcemap.getById_title_prompt()),
			this.getResources().getString(Resourcemap.getById_pay_unFinished()),
			this.getResources().getString(Resourcemap.getById_pay_str_btnCancel()),
			this.getResources().getString(Resourcemap.getById_pay_str_btnOk()),
			PaySDKCaptureActivity.this, new ExitConfirmListener(this), new ExitCancelListener()).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Expects a PayRequest under "payMsg"; it is read again on every resume and dereferenced
		// at once by the log call.
		payRequest = (PayRequest) getIntent().getSerializableExtra("payMsg");
		Log.i("","msg-->"+payRequest.getRefundUrl());
		amountView = (TextView) findViewById(R.id.home_square_show_listview_layout);
		findViewById(R.id.mylottery_userinfo__icon);
		// The amount is shown only when money is above zero; zero or a negative value leaves the
		// text view as laid out.
		if(payRequest.getMoney() > 0) {
			amountView.setText("" + PayUtils.formatMoney(payRequest.getMoney()));
		}
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.rb_2);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause that kept the surface, the camera opens immediately. Otherwise this
		// activity registers as the holder callback and surfaceCreated opens it.
		// SURFACE_TYPE_PUSH_BUFFERS is needed for camera previews on old Android versions and
		// ignored on newer ones.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Any ringer mode other than normal, silent or vibrate, turns the beep off for this
		// resume.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// The player is built once and reused across resumes at a tenth of full volume. If the raw
		// resource fails to load it stays null, and playBeepAndVibrate then skips the sound.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.anim.chatfrom_remove_anim);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.1f, 0.1f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
		vibrate = true;
		payButton.setOnClickListener(this);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		 // surfaceCreated can fire after onResume has registered the callback; the flag keeps the
		 // camera from being opened twice for the same surface.
		 if (!hasSurface) {
	            hasSurface = true;
	            initCamera(holder);
	        }
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for a new surfaceCreated instead of
		// opening the camera on a dead holder.
		hasSurface = false;
	}
}
