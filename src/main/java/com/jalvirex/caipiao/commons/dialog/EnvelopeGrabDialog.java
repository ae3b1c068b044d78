/*
 * Shows a red-envelope card for one envelope id and lets the user grab it. The constructor stores
 * the id and the EnvelopeInfo. onCreate inflates the layout, wires one shared click listener to
 * the close area, the grab view and the look-result area, then calls showEnvelope to choose a
 * state from grabbed and status. A tap on grab starts a frame animation and runs EnvelopeGrabTask,
 * whose onSuccess opens EnvelopeResultActivity, switches to the sold-out state, or resets the grab
 * view. Both routes to the result screen pass the id under the "id" extra and then dismiss the
 * dialog.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.LevelBadgeHelper;
import com.jalvirex.caipiao.task.EnvelopeGrabTask;
import com.jalvirex.caipiao.response.EnvelopeGrabResponse;
import com.jalvirex.caipiao.response.EnvelopeInfoResponse.EnvelopeInfo;
import com.jalvirex.caipiao.ui.EnvelopeResultActivity;

public class EnvelopeGrabDialog extends Dialog {
	
	private Context context;
	
	private String envelopeId;
	
	private DisplayImageOptions displayOptions;
	
	private LinearLayout bgLayout;
	
	private LinearLayout titleLeftLayout;
	
	private ImageView userIcon;
	
	private View grabView;
	
	private LinearLayout lookResultLayout;
	
	private TextView nameView;
	
	private TextView descriptionView;
	
	private TextView detailView;
	
	private EnvelopeInfo envelopeInfo;
	
	private Bitmap defaultAvatar = null;
	
	/**
	 * One listener serves all three clickable views and dispatches on the view id; any other id
	 * falls to default and does nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			switch (view.getId()) {
			case R.id.title_left_layout:
				dismiss();
				break;
			case R.id.grab:
				// The background is replaced on each tap, so getBackground is read only
				// afterwards; the cast below only succeeds if grab_envelope inflates to an
				// AnimationDrawable.
				grabView.setBackgroundResource(R.drawable.grab_envelope);
				
				AnimationDrawable animationDrawable = (AnimationDrawable) grabView.getBackground();
				animationDrawable.start();
				
				grabEnvelope(false);
				
				// Disabled so that repeated taps cannot start a second grab request. A null response
				// or an unhandled code re-enables it so the user can try again.
				grabView.setEnabled(false);
				grabView.setFocusable(false);
				
				break;
			
			// Lets the user open the results without grabbing; it builds the same intent as
			// openResultPage.
			case R.id.look_result:
				Intent intent = new Intent(context, EnvelopeResultActivity.class);
				intent.putExtra("id", envelopeId);
				context.startActivity(intent);
				dismiss();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * id is the envelope id sent to the grab task and forwarded to the result screen. When grabbed
	 * is 0, envelopeInfo and its user must be non-null, because showEnvelope reads them without
	 * checks.
	 */
	public EnvelopeGrabDialog(Context context, String id, EnvelopeInfo envelopeInfo) {
		super(context, R.style.MySetDialog);
		this.envelopeId = id;
		this.envelopeInfo = envelopeInfo;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The views are looked up only after setContentView, so they are null until onCreate has
		// run.
		this.setContentView(R.layout.grab_envelope);
		this.getWindow().setGravity(Gravity.CENTER);
		
		bgLayout = (LinearLayout) this.findViewById(R.id.bg);
		titleLeftLayout = (LinearLayout) this.findViewById(R.id.title_left_layout);
		lookResultLayout = (LinearLayout) this.findViewById(R.id.look_result);
		userIcon = (ImageView) this.findViewById(R.id.user_icon);
		grabView = this.findViewById(R.id.grab);
		nameView = (TextView) this.findViewById(R.id.name);
		descriptionView = (TextView) this.findViewById(R.id.description);
		detailView = (TextView) this.findViewById(R.id.desc);
		
		titleLeftLayout.setOnClickListener(clickListener);
		grabView.setOnClickListener(clickListener);
		lookResultLayout.setOnClickListener(clickListener);
		
		// Enabled on every creation, so the button starts tappable whatever state the layout
		// declares.
		grabView.setEnabled(true);
		grabView.setFocusable(true);
		
		// Must run before showEnvelope, which passes displayOptions to ImageLoader.
		initDisplayOptions();
		
		// Fallback avatar, decoded from resources and cropped by ImageUtils, used when the user
		// has no avatar URL.
		defaultAvatar = ImageUtils.cropToRoundedSquare(
				BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user_icon));
		
		showEnvelope(envelopeInfo);
	}
	
	/**
	 * Runs the grab request for this envelope; the anonymous subclass applies the outcome to this
	 * dialog's views.
	 */
	private void grabEnvelope(boolean showLoading) {
		
		new EnvelopeGrabTask(context, showLoading, this.envelopeId) {
			
			@Override
			protected void onSuccess(EnvelopeGrabResponse response) {
				
				// Code 0 opens the result page and code 2 switches to the sold-out state. A null
				// response or any other code stops the animation and re-enables the grab button.
				if (response == null) {
					resetGrabView();
				}
				else if (response.code == 0) {
					openResultPage();
				} else if (response.code == 2) {
					// An empty message falls back to the fixed sold-out text. A null message is
					// not equal to "", so it takes the first branch and is passed to setText
					// unchanged.
					if (!"".equals(response.message)) {
						descriptionView.setText(response.message);
					} else {
						descriptionView.setText("手慢了，红包派完了");
					}
					
					// Same view state as status 2 in showEnvelope: the grab view is hidden and
					// look-result is shown.
					grabView.setVisibility(View.GONE);
					lookResultLayout.setVisibility(View.VISIBLE);
				} else {
					resetGrabView();
				}
			}
			
			// Whenever the task calls showLoadingView, this dialog is closed instead of a loading
			// view being shown.
			@Override
			protected void showLoadingView() {
				EnvelopeGrabDialog.this.dismiss();
			}
		}.execute();
	}

	/**
	 * Any nonzero grabbed skips the card and goes straight to the result page. For status 1, grab,
	 * look-result and detail are shown. For status 2, only look-result is shown, with the sold-out
	 * text. For status 3, both actions are hidden, leaving only the close area. Any other status
	 * leaves these views as the layout defines them.
	 */
	private void showEnvelope(EnvelopeInfo envelopeInfo) {
		if (envelopeInfo.grabbed == 0) {
			this.bgLayout.setVisibility(View.VISIBLE);
			
			// 设置用户头像
			if (!TextUtils.isEmpty(envelopeInfo.user.avatar)) {
				ImageLoader.getInstance().displayImage(envelopeInfo.user.avatar,
						userIcon, displayOptions);
			} else {
				userIcon.setImageBitmap(defaultAvatar);
			}
			
			// Passes the user's level and the icon view to LevelBadgeHelper after the image source
			// has been set.
			LevelBadgeHelper.setLevelBackgroundIcon(context, envelopeInfo.user.level,
					userIcon);
			
			// 设置用户姓名/说明文字
			nameView.setText(envelopeInfo.user.nick_name);
			
			if (envelopeInfo.status == 1) {
				descriptionView.setText(envelopeInfo.title);
				
				lookResultLayout.setVisibility(View.VISIBLE);
				grabView.setVisibility(View.VISIBLE);
				detailView.setVisibility(View.VISIBLE);
			} else if (envelopeInfo.status == 2) {
				descriptionView.setText("手慢了，红包派完了");
				
				grabView.setVisibility(View.GONE);
				lookResultLayout.setVisibility(View.VISIBLE);
				detailView.setVisibility(View.INVISIBLE);
			} else if (envelopeInfo.status == 3) {
				grabView.setVisibility(View.GONE);
				
				lookResultLayout.setVisibility(View.GONE);
				descriptionView.setText("该红包已经超过24小时。");
				detailView.setVisibility(View.INVISIBLE);
			}
		} else {
			openResultPage();
		}
	}
	
	/**
	 * The instanceof check covers the case where the background was never swapped for the
	 * animation.
	 */
	private void resetGrabView() {
		if (grabView.getBackground() instanceof AnimationDrawable) {
			((AnimationDrawable) grabView.getBackground()).stop();
		}
		grabView.setEnabled(true);
		grabView.setFocusable(true);
	}
	
	/**
	 * Dismisses after starting the activity, so the dialog does not stay above the result screen.
	 */
	private void openResultPage() {
		Intent intent = new Intent(context, EnvelopeResultActivity.class);
		intent.putExtra("id", envelopeId);
		context.startActivity(intent);
		
		dismiss();
	}
	
	/**
	 * A RoundedBitmapDisplayer radius of 360 rounds the avatar. Memory and disk caching avoid a
	 * reload each time the dialog opens, and EXIF orientation is honoured.
	 */
	private void initDisplayOptions() {
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(
				new RoundedBitmapDisplayer(360))
				.delayBeforeLoading(0)
				.build();
	}
}
