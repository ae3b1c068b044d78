/*
 * Runs a chat room screen: it loads room history page by page, appends live messages that arrive
 * by broadcast, sends text, emoji, voice, image and broadcast-relayed messages, and shows a ticker
 * of live matches. Every chat row lives in one LinkedList; history pages are inserted at its
 * front, while sent and live messages are appended, and ChatAdapter renders that list. An outgoing
 * message is added locally first and then published through Pushservice, whose acknowledgement
 * returns through the handler to clear that row's loading state. A sender missing from MemberStore
 * is shown blank until OAuthUsersTask fetches the profile and the handler refreshes the adapter.
 * onCreate must set roomId, roomFlag, the user and the face names before initViews, because the
 * views and adapter read them.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.utils.L;
import com.jalvirex.caipiao.MyPullToRefreshView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.audio.AudioPlayer;
import com.jalvirex.caipiao.audio.AudioRecordButton;
import com.jalvirex.caipiao.keyboard.KeyboardLayoutHelper;
import com.jalvirex.caipiao.chat.adapter.ChatAdapter;
import com.jalvirex.caipiao.chat.adapter.FaceAdapter;
import com.jalvirex.caipiao.chat.adapter.FacePagerAdapter;
import com.jalvirex.caipiao.chat.entity.ChatInfo;
import com.jalvirex.caipiao.chat.face.EmojiMap;
import com.jalvirex.caipiao.chat.view.MyEditText;
import com.jalvirex.caipiao.commons.util.ClickCallback;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.LiveMatchUtil;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.MemberStore;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.commons.util.FileUtil;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.util.CacheFileUtils;
import com.jalvirex.caipiao.commons.dialog.MatchesDialog;
import com.jalvirex.caipiao.commons.view.BadgeView;
import com.jalvirex.caipiao.commons.view.CenteredImageSpan;
import com.jalvirex.caipiao.commons.view.UpDownTextView;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.task.MatchesTask;
import com.jalvirex.caipiao.task.RoomMessageTask;
import com.jalvirex.caipiao.task.ChatUploadTask;
import com.jalvirex.caipiao.task.OAuthUsersTask;
import com.jalvirex.caipiao.task.ChatTask;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.push.ServiceOne;
import com.jalvirex.caipiao.response.ChatResponse;
import com.jalvirex.caipiao.response.MatchesResponse;
import com.jalvirex.caipiao.response.RoomListResponse;
import com.jalvirex.caipiao.response.RoomMessageResponse;
import com.jalvirex.caipiao.response.UploadResponse;
import com.jalvirex.caipiao.response.UserInfoResponse;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements click handling, pull-to-refresh callbacks, mention insertion from ChatAdapter and the
 * Pushservice publish callbacks, so all of those sources call back into this one activity.
 */
@SuppressLint({ "SdCardPath", "NewApi" })
public class RoomActivity extends BasicActivityTwo implements
		View.OnClickListener, MyPullToRefreshView.RefreshListener,
		ChatAdapter.MentionListener, Pushservice.PublishCallback {

	private LinearLayout bottomLayout;
	private LinearLayout marqueeLayout;
	// Set in onCreate and cleared in onDestroy, so it is non-null only while a room screen exists;
	// being static, it holds only the most recently created instance.
	public static RoomActivity currentInstance;
	private MyPullToRefreshView refreshView;
	private ListView messageList;
	private ChatAdapter chatAdapter;
	private TextView headerText;
	private LinearLayout shareRightLayout;
	private LinearLayout detailRightLayout;
	private UpDownTextView upDownText;
	private CheckBox faceToggle;
	private LinearLayout faceContainer;
	private LinearLayout moreLayout;
	private LinearLayout picLayout;
	private LinearLayout cameraLayout;
	private LinearLayout envelopeLayout;
	private LinearLayout audioLayout;
	// matches holds every match from the last load; displayMatches is the filtered, sorted subset
	// shown in the ticker and the matches dialog, and updateMatch edits items in matches and then
	// repositions them in displayMatches.
	private List<MatchesResponse.Items> matches = new ArrayList<MatchesResponse.Items>();
	private List<MatchesResponse.Items> displayMatches = new ArrayList<MatchesResponse.Items>();
	// True while the list is scrolled to within one row of its end; live messages scroll into
	// view, and trim the oldest row, only while it is true.
	private boolean autoScroll = true;
	// A face page is a 7 by 3 grid: 20 face cells plus one delete cell, which is why page sizes
	// below use columns times rows minus one.
	private int faceColumns = 7;
	private int faceRows = 3;
	private List<View> facePages = new ArrayList<View>();
	private List<String> faceNames;
	private ViewPager facePager;
	private LinearLayout faceDotsContainer;
	private TextView faceSendView;
	private MyEditText inputEdit;
	// Kept oldest first: history pages are inserted at index 0, and sent or live messages are
	// appended, so the last element is the newest row shown.
	private LinkedList<ChatInfo> messages = new LinkedList<ChatInfo>();
	private String inputText = "";
	private String roomId;
	private UserInfo currentUser;
	private ImageView sendButton;
	private String peopleNum;
	private LinearLayout titleLeftLayout;
	private ImageView shareView;
	// Guards loadMessages so that only one history request runs at a time; it is reset when the
	// request succeeds or when its loading view callback fires.
	private boolean loading = false;
	// Cap on rows kept in memory; an append that pushes the size past it drops the oldest row.
	private int maxMessages = 1000;
	public static String storageDir = "/sdcard/jalvirex";
	private boolean faceHideFlag = true;
	private boolean scrollToFirst = false;
	private boolean scrolling = false;
	// Cursor for the next older history page, taken from the last item of the previous page and
	// passed back on the pull-to-refresh path through the handler.
	private String lastMessageId;
	private String lastSendTime;
	private BadgeView shareBadge;
	private AudioRecordButton recordButton;
	// Remaining voice and picture quotas from loadChatConfig; each successful upload decrements
	// one and redraws the matching badge.
	private int voiceCount = 0;
	private int picCount = 0;
	private ImageView picIcon;
	private ImageView cameraIcon;
	private BadgeView voiceBadge;
	private BadgeView picBadge;
	private BadgeView cameraBadge;
	private MatchesDialog matchDialog;
	// Set when the user leaves by the back key or the title button; while it is true, loaded
	// messages no longer update the room's stored new-message record.
	private boolean leaving = false;
	// Values 1, 2 and 3 choose the header, the title buttons, the publish channel and whether
	// refreshIfNeeded acts; a missing intent extra gives 0, which none of those branches handle.
	private int roomFlag = 1;
	private Animation showAnim;
	private Animation hideAnim;
	private KeyboardLayoutHelper keyboardHelper;
	private List<RoomListResponse.RoomResponse> rooms;
	private RoomListResponse.RoomResponse roomResponse;
	private IntentFilter receiverFilter;
	private MessageReceiver messageReceiver;
	private UpDownTextView.OnHideListener upDownListener;
	private String roomName;

	// Finds the views, styles the three quota badges, picks the title buttons by roomFlag, builds
	// the face pages and attaches listeners; it reads roomId, roomFlag, roomName, faceNames and
	// currentUser, so onCreate sets those first.
	@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility", "NewApi" })
	private void initViews() {
		messageList = (ListView) findViewById(R.id.message_chat_listview);
		upDownText = (UpDownTextView) findViewById(R.id.up_textView);
		refreshView = (MyPullToRefreshView) findViewById(R.id.home_square_listview_refreshview);
		refreshView.setListener(this);
		// Closing the matches dialog also hides the ticker.
		matchDialog = new MatchesDialog(RoomActivity.this, new MatchesDialog.DismissListener() {

			@Override
			public void onDismiss() {
				upDownText.hide();
			}
		});
		recordButton = (AudioRecordButton) findViewById(R.id.recordButton);
		picIcon = (ImageView) findViewById(R.id.pic_num);
		cameraIcon = (ImageView) findViewById(R.id.camera_num);
		recordButton.setOnRecordListener(new AudioRecordButton.RecordFinishListener() {

			@Override
			public void onRecordFinished(float second, String filePath) {
				// A null or empty path from the recorder means there is no clip, so nothing is
				// uploaded.
				if (filePath != null && !"".equals(filePath)) {
					uploadMedia(filePath, 1, second);
				}
			}

		});
		// The voice, picture and camera badges share one style; their text and colour are set
		// later by updateVoiceBadge and updatePicBadge.
		voiceBadge = new BadgeView(RoomActivity.this, recordButton);
		voiceBadge.setOffset(0, 0);
		voiceBadge.cornerRadius = 4;
		voiceBadge.badgeWidth = 0;
		voiceBadge.badgeHeight = 13;
		voiceBadge.setTextSize(9);
		voiceBadge.setGravity(Gravity.CENTER);
		voiceBadge.setBadgeColor(getResources().getColor(R.color.over_red));
		voiceBadge.show();
		picBadge = new BadgeView(RoomActivity.this, picIcon);
		picBadge.setOffset(0, 0);
		picBadge.cornerRadius = 4;
		picBadge.badgeWidth = 0;
		picBadge.badgeHeight = 13;
		picBadge.setTextSize(9);
		picBadge.setGravity(Gravity.CENTER);
		picBadge.setBadgeColor(getResources().getColor(R.color.over_red));
		picBadge.show();
		cameraBadge = new BadgeView(RoomActivity.this, cameraIcon);
		cameraBadge.setOffset(0, 0);
		cameraBadge.cornerRadius = 4;
		cameraBadge.badgeWidth = 0;
		cameraBadge.badgeHeight = 13;
		cameraBadge.setTextSize(9);
		cameraBadge.setGravity(Gravity.CENTER);
		cameraBadge.setBadgeColor(getResources().getColor(R.color.over_red));
		cameraBadge.show();
		headerText = (TextView) findViewById(R.id.header);
		shareRightLayout = (LinearLayout) findViewById(R.id.title_right_image_lr1);
		detailRightLayout = (LinearLayout) findViewById(R.id.title_right_image_lr2);
		bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		marqueeLayout = (LinearLayout) findViewById(R.id.maqueeLayout);
		// Only logged-in users get the bottom input bar; guests see the room without it.
		if (UserSession.isLoggedIn()) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		shareBadge = new BadgeView(RoomActivity.this, shareRightLayout);
		shareBadge.setOffset(shareRightLayout.getWidth() / 4,
				shareBadge.dpToPx(4));
		// The share badge starts visible only while the store still marks this room's share flag
		// as shown; clicking the share button clears that flag.
		if (NewFlagStore.isShown(roomId, "is_new_o_flag")) {
			shareBadge.show();
		}
		// Flag 3 shows a fixed title and no title buttons, flag 2 shows the room name with only
		// the detail button, and flag 1 shows both buttons.
		if (roomFlag == 3) {
			headerText.setText("小秘书");
			shareBadge.hide();
			shareRightLayout.setVisibility(View.GONE);
			detailRightLayout.setVisibility(View.GONE);
		} else if (roomFlag == 2) {
			headerText.setText(roomName);
			shareBadge.hide();
			shareRightLayout.setVisibility(View.GONE);
			detailRightLayout.setVisibility(View.VISIBLE);
		} else if (roomFlag == 1) {
			headerText.setText(roomName);
			shareRightLayout.setVisibility(View.VISIBLE);
			detailRightLayout.setVisibility(View.VISIBLE);
		}
		faceToggle = (CheckBox) findViewById(R.id.image_face);
		faceContainer = (LinearLayout) findViewById(R.id.chat_face_container);
		moreLayout = (LinearLayout) findViewById(R.id.more_layout);
		picLayout = (LinearLayout) findViewById(R.id.pic);
		cameraLayout = (LinearLayout) findViewById(R.id.camera);
		envelopeLayout = (LinearLayout) findViewById(R.id.envelope);
		audioLayout = (LinearLayout) findViewById(R.id.audio);
		shareView = (ImageView) findViewById(R.id.shai);
		titleLeftLayout = (LinearLayout) findViewById(R.id.title_left_layout);
		facePager = (ViewPager) findViewById(R.id.face_viewpager);
		facePager.addOnPageChangeListener(new PageChangeListener());
		faceDotsContainer = (LinearLayout) findViewById(R.id.face_dots_container);
		faceSendView = (TextView) findViewById(R.id.face_send);
		inputEdit = (MyEditText) findViewById(R.id.input_sms);
		sendButton = (ImageView) findViewById(R.id.send_sms);
		initFacePages();
		// Changing the face toggle closes the more panel if it is open; showing the face panel
		// itself is left to keyboardHelper, which binds the same checkbox.
		faceToggle
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						System.out.println("----------isChecked---------"
								+ isChecked);
						if (moreLayout != null
								&& moreLayout.getVisibility() == View.VISIBLE) {
							moreLayout.setVisibility(View.GONE);
							sendButton.startAnimation(hideAnim);
						}
					}
				});
		// The adapter shares the messages list and receives this activity as its mention listener.
		chatAdapter = new ChatAdapter(RoomActivity.this, messages,
				RoomActivity.this, roomId);
		messageList.setAdapter(chatAdapter);
		messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrolling = false;
				}

				if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
					scrolling = true;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Counts the rows past the last visible one: with 50 rows and last visible
				// position 49 the value is 1 and autoScroll stays true; at position 47 it is 3 and
				// autoScroll turns off.
				final int lastItem = totalItemCount
						- view.getLastVisiblePosition();
				if (lastItem > 1) {
					autoScroll = false;
				} else {
					autoScroll = true;
				}
			}
		});
		// Called when the ticker finishes hiding, so the ticker's container collapses with it.
		upDownListener = new UpDownTextView.OnHideListener() {

			@Override
			public void onHidden() {
				marqueeLayout.setVisibility(View.GONE);
			}
		};
		sendButton.setOnClickListener(this);
		faceSendView.setOnClickListener(this);
		picLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);
		envelopeLayout.setOnClickListener(this);
		shareView.setOnClickListener(this);
		titleLeftLayout.setOnClickListener(this);
		shareRightLayout.setOnClickListener(this);
		detailRightLayout.setOnClickListener(this);
		inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Both the IME send action and a hardware Enter key send; the event is consumed
				// even when the text is empty, so the editor does not handle it further.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					inputText = inputEdit.getText().toString();
					if (!TextUtils.isEmpty(inputText)) {
						// Each outgoing message gets a fresh id built from the user's uid; it is
						// stored on the row and sent with the publish, so the acknowledgement can
						// find that row again.
						sendChatMessage(
								inputText,
								1,
								null,
								CacheFileUtils
										.generateUniqueName(currentUser.uid),
								true);
					}
					return true;
				}
				return false;
			}
		});
		messageList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the list closes the face and more panels and hides the keyboard;
				// returning false lets the list still scroll.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (faceContainer.getVisibility() == View.VISIBLE) {
						faceContainer.setVisibility(View.GONE);
						faceHideFlag = false;
						faceToggle.setChecked(false);
						faceContainer.setVisibility(View.GONE);
					}
					if (moreLayout.getVisibility() == View.VISIBLE) {
						moreLayout.setVisibility(View.GONE);
						sendButton.startAnimation(hideAnim);
					}
					CommonUtils.hideKeyboard(RoomActivity.this, inputEdit);
				}
				return false;
			}
		});
		// keyboardHelper coordinates the keyboard, the face panel, the more panel and the content
		// area; when the keyboard opens, the list jumps to the newest message so it stays in view.
		keyboardHelper = KeyboardLayoutHelper.with(this)
				.bindFaceLayout(faceContainer).bindContent(refreshView)
				.bindEditText(inputEdit, new KeyboardLayoutHelper.KeyboardCallback() {

					@Override
					public void onKeyboardShown() {
						scrollToLatest();
					}
				}).bindFaceCheckBox(faceToggle)
				.bindMoreLayout(moreLayout, sendButton).build();
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the text send here follows the same path as the editor action.
		switch (v.getId()) {
		case R.id.face_send:
			inputText = inputEdit.getText().toString();
			if (!TextUtils.isEmpty(inputText)) {
				sendChatMessage(
						inputText,
						1,
						null,
						CacheFileUtils.generateUniqueName(currentUser.uid),
						true);
			}
			break;
		// The send_sms image toggles the more panel; it does not send text.
		case R.id.send_sms:
			toggleMoreMenu();
			break;
		case R.id.shai:
			CommonUtils.hideKeyboard(RoomActivity.this, inputEdit);
			Intent intent = new Intent(this, MyLotteryActivity.class);
			intent.putExtra("titleRight", false);
			intent.putExtra("fromFlag", 1);
			intent.putExtra("flag", 0);
			RoomActivity.this.startActivity(intent);
			break;
		// The picture and camera actions do nothing once the picture quota is used up; request
		// codes 3 and 2 are matched in onActivityResult.
		case R.id.pic:
			if (picCount > 0) {
				XSHApplication.choosingPicture = true;
				Intent intent2 = new Intent(Intent.ACTION_PICK, null);
				intent2.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent2, 3);
			}
			break;
		case R.id.camera:
			if (picCount > 0) {
				XSHApplication.choosingPicture = true;
				// The camera writes its photo to pic.png in external storage, the same path
				// onActivityResult compresses and uploads.
				Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent3.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "pic.png")));
				startActivityForResult(intent3, 2);
			}
			break;
		case R.id.envelope:
			Intent intent1 = new Intent(RoomActivity.this, EnvelopeActivity.class);
			intent1.putExtra("peopleNum", peopleNum);
			startActivity(intent1);
			break;
		// Marks the activity as leaving before finishing, so any late history load skips the
		// new-message record.
		case R.id.title_left_layout:
			CommonUtils.hideKeyboard(RoomActivity.this, inputEdit);
			leaving = true;
			finish();
			break;
		case R.id.title_right_image_lr2:
			// The detail screen depends on the room kind, and Pushservice.roomFlag records which
			// kind was opened.
			if (roomFlag == 1) {
				Intent intent6 = new Intent();
				intent6.setClass(RoomActivity.this,
						RoomUnionNewDetailActivity.class);
				intent6.putExtra("rid", roomId);
				startActivity(intent6);
				Pushservice.roomFlag = 1;
			} else if (roomFlag == 2) {
				Intent intent7 = new Intent();
				intent7.setClass(RoomActivity.this,
						RoomMatchDetailActivity.class);
				intent7.putExtra("rid", roomId);
				startActivity(intent7);
				Pushservice.roomFlag = 2;
			}
			break;
		case R.id.title_right_image_lr1:
			// Clicking share records the share flag as seen, so the badge stays hidden next time;
			// the share screen reads roomResponse, which onCreate found by matching rid.
			if (shareBadge.isShown()) {
				NewFlagStore
						.setRoomShown(roomId, "is_new_o_flag", false);
			}
			shareBadge.hide();
			Intent intent9 = new Intent();
			intent9.setClass(this, MemberShareOrderNewActivity.class);
			intent9.putExtra("start_time", roomResponse.start_time);
			intent9.putExtra("room_id", roomResponse.rid);
			intent9.putExtra("flag", 0);
			intent9.putExtra("titleRight", false);
			startActivity(intent9);
			break;
		}
	}

	// Closes the more panel if it is open; otherwise it closes the face panel and the keyboard,
	// opens the panel and reloads the quotas so the badges show the server's current counts.
	private void toggleMoreMenu() {
		if (moreLayout != null && moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			sendButton.startAnimation(hideAnim);
		} else {
			faceHideFlag = false;
			faceToggle.setChecked(false);
			faceContainer.setVisibility(View.GONE);
			CommonUtils.hideKeyboard(RoomActivity.this, inputEdit);
			moreLayout.setVisibility(View.VISIBLE);
			sendButton.startAnimation(showAnim);
			loadChatConfig(false);
		}
	}

	// Builds one grid page and one dot per page, then selects the first dot; faceNames must
	// already be loaded.
	private void initFacePages() {
		for (int i = 0; i < getFacePageCount(); i++) {
			facePages.add(createFacePage(i));
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(16, 16);
			faceDotsContainer.addView(createDotView(i), lp);
		}
		FacePagerAdapter fpa = new FacePagerAdapter(facePages);
		facePager.setAdapter(fpa);
		faceDotsContainer.getChildAt(0).setSelected(true);
	}

	@SuppressLint("InflateParams")
	private View createFacePage(int index) {
		LayoutInflater inflater = (LayoutInflater) RoomActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.face_gridview, null);
		GridView pageGrid = (GridView) view.findViewById(R.id.chart_face_gv);
		List<String> subList = new ArrayList<String>();
		// Page i takes faces from i*20 up to (i+1)*20, clipped to the list size: with 45 faces,
		// page 2 takes indexes 40 to 45, which is five faces, and every page then ends with the
		// delete cell.
		subList.addAll(faceNames.subList(
				index * (faceColumns * faceRows - 1),
				(faceColumns * faceRows - 1) * (index + 1) > faceNames.size() ? faceNames
						.size() : (faceColumns * faceRows - 1) * (index + 1)));
		subList.add("emotion_del_normal.png");

		FaceAdapter faceGridAdatper = new FaceAdapter(subList,
				RoomActivity.this);
		pageGrid.setAdapter(faceGridAdatper);
		pageGrid.setNumColumns(faceColumns);
		pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int arg2,
					long arg3) {
				try {
					// The face name is read from the second child of the tapped cell, so
					// FaceAdapter's cell layout must keep the label there; the delete cell instead
					// removes one character or one face tag before the cursor.
					String filename = ((TextView) ((LinearLayout) view)
							.getChildAt(1)).getText().toString();
					if (!filename.contains("emotion_del_normal")) {
						insertIntoInput(buildFaceSpan(filename), false);
					} else {
						deleteBeforeCursor();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return pageGrid;
	}

	// Produces the text "[name]" with an image span covering all of it, so the input shows a
	// picture while its text still holds the tag that replaceFaceNames and deleteBeforeCursor look
	// for.
	private SpannableStringBuilder buildFaceSpan(String filename) {
		SpannableStringBuilder faceString = new SpannableStringBuilder();
		InputStream in = null;
		try {
			String faceText = "[" + filename + "]";
			faceString.append(faceText);
			in = this.getAssets().open(filename);
			// The decoded asset is cropped and scaled to a square whose side is the face height,
			// converted from dp to pixels.
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(
					BitmapFactory.decodeStream(in),
					DensityUtils.dpToPx(getFaceHeight(), this),
					DensityUtils.dpToPx(getFaceHeight(), this));
			faceString.setSpan(
					new CenteredImageSpan(this, bitmap),
					faceString.length() - faceText.length(),
					faceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			// If opening the asset throws, the tag text has already been appended, so the caller
			// gets the plain tag without an image.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return faceString;
	}

	public int getFaceHeight() {
		// The face size is stored as a string resource and must parse as a whole number of dp.
		return Integer.parseInt(getResources().getString(R.string.face_hight));
	}

	// Removes any selected text first and then inserts at the cursor, so a face or mention
	// replaces a selection; with needToggleKeyboard set, the keyboard is hidden when the face
	// panel is open and shown otherwise.
	public void insertIntoInput(CharSequence faceString,
			boolean needToggleKeyboard) {
		if (needToggleKeyboard) {
			if (faceContainer.getVisibility() == View.VISIBLE) {
				CommonUtils.hideKeyboard(this, inputEdit);
			} else {
				CommonUtils.showKeyboard(handler, inputEdit);
			}
		}
		int selectionStart = Selection.getSelectionStart(inputEdit.getText());
		int selectionEnd = Selection.getSelectionEnd(inputEdit.getText());
		if (selectionStart != selectionEnd) {
			inputEdit.getText().replace(selectionStart, selectionEnd, "");
		}
		// The end is read again because the replace moved the cursor to where the removed text
		// began.
		selectionEnd = Selection.getSelectionEnd(inputEdit.getText());
		inputEdit.getText().insert(selectionEnd, faceString);
		scrollToLatest();
	}

	private void scrollToLatest() {
		if (messageList != null && messages.size() != 0) {
			scrollToPosition(messages.size() - 1);
		}
	}

	// setSelection jumps straight to the row and smoothScrollToPosition then settles it; both are
	// skipped until the list view exists.
	private void scrollToPosition(int postion) {
		if (messageList != null) {
			messageList.setItemChecked(postion, true);
			messageList.setSelection(postion);
			messageList.smoothScrollToPosition(postion);
		}
	}

	// With a plain cursor, a face tag just before it is removed whole, 27 characters, which is the
	// length of one tag; anything else loses one character, and a selected range is removed as a
	// block.
	private void deleteBeforeCursor() {
		if (inputEdit.getText().length() == 0) {
			return;
		}
		int selectionEnd = Selection.getSelectionEnd(inputEdit.getText());
		int selectionStart = Selection.getSelectionStart(inputEdit.getText());
		if (selectionEnd > 0) {
			if (selectionEnd == selectionStart) {
				if (endsWithFaceTag(selectionEnd)) {
					inputEdit.getText().delete(
							selectionEnd
									- ("[face/png/f_static_000.png]".length()),
							selectionEnd);
				} else {
					inputEdit.getText().delete(selectionEnd - 1, selectionEnd);
				}
			} else {
				inputEdit.getText().delete(selectionStart, selectionEnd);
			}
		}
	}

	// Takes the text up to the cursor and tests whether its last 27 characters form a face tag
	// with a three-digit number; shorter text never matches.
	private boolean endsWithFaceTag(int selectionEnd) {
		boolean result = false;
		String content = inputEdit.getText().toString()
				.substring(0, selectionEnd);
		if (content.length() >= ("[face/png/f_static_000.png]".length())) {
			String tag = content.substring(
					content.length()
							- ("[face/png/f_static_000.png]".length()),
					content.length());
			Pattern pattern = Pattern
					.compile("(\\[face/png/f_static_)\\d{3}(.png\\])");
			Matcher matcher = pattern.matcher(tag);
			result = matcher.matches();
		}
		return result;
	}

	@SuppressLint("InflateParams")
	private ImageView createDotView(int index) {
		LayoutInflater inflater = (LayoutInflater) RoomActivity.this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dot_image, null);
		ImageView dotImageView = (ImageView) view.findViewById(R.id.face_dot);
		dotImageView.setId(index);
		return dotImageView;
	}

	// Ceiling division by 20 faces per page: 40 faces give 2 pages and 45 give 3.
	private int getFacePageCount() {
		int size = faceNames.size();
		return (size % (faceColumns * faceRows - 1) == 0 ? size
				/ (faceColumns * faceRows - 1) : size
				/ (faceColumns * faceRows - 1) + 1);
	}

	// Lists the face asset folder and drops the delete icon, so that icon appears only as the last
	// cell of each page; if the listing throws, the list may stay empty.
	private void loadFaceNames() {
		try {
			faceNames = new ArrayList<String>();
			String[] files = getAssets().list("face/png");
			for (int i = 0; i < files.length; i++) {
				faceNames.add(files[i]);
			}
			faceNames.remove("emotion_del_normal.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keeps exactly one dot selected: the one for the page shown.
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			for (int i = 0; i < faceDotsContainer.getChildCount(); i++) {
				faceDotsContainer.getChildAt(i).setSelected(false);
			}
			faceDotsContainer.getChildAt(index).setSelected(true);
		}
	}

	// Builds a row for the current user's own messages, with fromOrTo 1; the showTime argument
	// goes to sending, isSending to failed, toUid to remark, isExcess to visible and iconRemoteUrl
	// to iconToUrl, which hasMessage compares as the row's id.
	private ChatInfo buildMessageFull(String text, long datelineNew,
			String userName, String userIconUrl, String uid, int mentionType,
			boolean showTime, String iconRemoteUrl, int type,
			String iconFileUrl, boolean isSending, String toUid,
			boolean isExcess, ArrayList<UserInfo.Roles> roles) {
		ChatInfo message = new ChatInfo();
		message.content = text;
		message.fromOrTo = 1;
		message.name = userName;
		message.iconFromUrl = userIconUrl;
		message.toName = uid;
		message.time = datelineNew;
		message.sending = showTime;
		message.status = mentionType;
		message.iconToUrl = iconRemoteUrl;
		message.type = type;
		message.toIconResId = iconFileUrl;
		message.failed = isSending;
		message.remark = toUid;
		message.visible = isExcess;
		message.roles = roles;
		return message;
	}

	// Builds a row for another member's message, with fromOrTo 0, failed set false and an empty
	// remark; the other fields map as in buildMessageFull.
	private ChatInfo buildMessage(String text, long datelineNew,
			String userName, String userIconUrl, String uid, int mentionType,
			boolean showTime, String iconRemoteUrl, int type,
			String iconFileUrl, ArrayList<UserInfo.Roles> roles) {
		ChatInfo message = new ChatInfo();
		message.content = text;
		message.fromOrTo = 0;
		message.name = userName;
		message.iconFromUrl = userIconUrl;
		message.toName = uid;
		message.time = datelineNew;
		message.sending = showTime;
		message.status = mentionType;
		message.iconToUrl = iconRemoteUrl;
		message.type = type;
		message.toIconResId = iconFileUrl;
		message.failed = false;
		message.remark = "";
		message.roles = roles;
		return message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		// A restored instance takes everything from the saved bundle; a fresh one reads the intent
		// and looks the room up in OperationDataManager's room list, keeping the last entry whose
		// rid matches.
		if (savedInstanceState != null) {
			roomId = savedInstanceState.getString("rid");
			peopleNum = savedInstanceState.getString("peopleNum");
			roomFlag = savedInstanceState.getInt("roomFlag", 0);
			roomResponse = (RoomListResponse.RoomResponse) savedInstanceState.getSerializable("roomResponse");
			roomName = savedInstanceState.getString("name");
		} else {
			roomId = getIntent().getStringExtra("rid");
			peopleNum = getIntent().getStringExtra("peopleNum");
			roomFlag = getIntent().getIntExtra("roomFlag", 0);
			rooms = OperationDataManager.getInstance().getRooms();
			for (RoomListResponse.RoomResponse response : rooms) {
				if (response.rid.equals(roomId)) {
					roomResponse = response;
					roomName = response.name;
				}
			}
		}
		System.out.println("-----roomFlag------" + roomFlag);
		System.out.println("-----rid------" + roomId);
		// The animations load before initViews and before the click handlers that start them.
		showAnim = AnimationUtils.loadAnimation(this, R.anim.more_animation1);
		hideAnim = AnimationUtils.loadAnimation(this, R.anim.more_animation2);
		currentInstance = this;
		currentUser = UserSession.getUserInfo();
		// Face names must load before initViews, which builds the face pages from them.
		loadFaceNames();
		initViews();
		leaving = false;
		// The first history load shows a loading view and scrolls to the newest message.
		loadMessages(true, true, null, null);
		// Posting to the handler defers the match load until after onCreate returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				loadMatches(false);
			}
		});
		// The receiver is registered last, once the views and adapter it touches exist, and it is
		// unregistered in onDestroy.
		messageReceiver = new MessageReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.jalvirex.caipiao.ROOMBROADCAST");
		// From API 33 the receiver must declare its export state. It is kept private to this app
		// there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(messageReceiver, receiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, receiverFilter);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("rid", roomId);
		outState.putString("peopleNum", peopleNum);
		outState.putInt("roomFlag", roomFlag);
		outState.putSerializable("roomResponse", roomResponse);
		outState.putString("name", roomName);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Each resume may reload the room if the tab state asks for it, marks tab 20 as current
		// and restarts the ticker.
		super.onResume();
		refreshIfNeeded();
		TabStateStore.currentTab = 20;
		upDownText.resume();
	}

	@Override
	protected void onPause() {
		// Audio is paused when the screen leaves the foreground, both in the player and in the
		// adapter's playing row.
		super.onPause();
		AudioPlayer.pause();
		chatAdapter.stopPlaying();
	}

	@Override
	protected void onStop() {
		// If the whole app has gone to the background, the ticker is hidden; if only another
		// screen covers this one, it is paused and picks up again in onResume.
		if (!isAppForeground()) {
			Log.e("onStop", "进入后台");
			upDownText.hide();
		}else{
			upDownText.pause();
		}
		super.onStop();
		AudioPlayer.release();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver first, so no broadcast reaches the activity while its lists are
		// being emptied.
		unregisterReceiver(messageReceiver);
		messages.clear();
		if (chatAdapter != null) {
			chatAdapter.clear();
		}
		if (rooms != null) {
			rooms = null;
		}
		if (faceNames != null) {
			faceNames.clear();
		}
		currentInstance = null;
		matches.clear();
		displayMatches.clear();
		facePages.clear();
		messages.clear();
		super.onDestroy();
	}

	// Reloads only for flag 1 rooms, when tab 20 is marked for refresh and ServiceOne.notifyOnLost
	// is false; the reload clears the list and fetches the newest page again.
	private void refreshIfNeeded() {
		if (TabStateStore.needsRefresh(20) && !ServiceOne.notifyOnLost
				&& roomFlag == 1) {
			TabStateStore.setPendingTabs(false);
			TabStateStore.setState(20, 1);
			loadMatches(false);
			messages.clear();
			loadMessages(true, true, null, null);
			Log.e("RoomActivity", "refresh");
		}
	}

	// A successful, non-empty result is stored in OperationDataManager and applied to the ticker;
	// an empty or failed result leaves the current ticker as it is.
	private void loadMatches(boolean isRefresh) {
		MatchesTask task = new MatchesTask(RoomActivity.this,
				isRefresh) {
			@Override
			protected void onSuccess(MatchesResponse response) {
				if (response != null && response.code == 0
						&& response.data != null
						&& response.data.items.size() != 0) {
					OperationDataManager.getInstance().setMatchesList(
							response.data.items);
					applyMatches(response.data.items);
				}
			}
		};
		task.executeTask(true);
	}

	// Replaces matches with the new list object, recomputes displayMatches, restarts the ticker
	// and makes a tap on the ticker open the dialog of displayed matches.
	private void applyMatches(List<MatchesResponse.Items> matchesList) {
		matches.clear();
		displayMatches.clear();
		matches = matchesList;
		showMatchList(matches);
		upDownText.setItems(displayMatches, upDownListener);
		upDownText.refresh(true, false, false);
		marqueeLayout.setOnClickListener(new ClickCallback() {

			@Override
			public void onClicked(View view) {
				matchDialog.setMatches(displayMatches);
				matchDialog.show();
			}
		});
	}

	// Keeps the items LiveMatchUtil accepts, sorts them and shows the ticker container if any
	// remain; it never hides the container, which is left to upDownListener.
	public void showMatchList(List<MatchesResponse.Items> matchesList) {
		displayMatches.clear();
		for (int i = 0; i < matchesList.size(); i++) {
			final MatchesResponse.Items item = matchesList.get(i);
			if (LiveMatchUtil.shouldAdd(item)) {
				displayMatches.add(item);
			}
		}
		CommonUtils.sortMatchItems(displayMatches);
		if (displayMatches.size() > 0) {
			marqueeLayout.setVisibility(View.VISIBLE);
		}
	}

	// Merges a pushed match into the stored match with the same id: text fields are copied only
	// when non-empty, type and duration only when non-zero, and the flag fields always. A match
	// the ticker is not currently showing is moved to just after the pinned matches.
	private synchronized void updateMatch(MatchesResponse.Items item,
			int duration, boolean isCurrent) {
		// Nothing happens before any matches have loaded, or when LiveMatchUtil rejects the
		// update.
		if (!(matches.size() > 0 && LiveMatchUtil.shouldUpdate(item)))
			return;
		boolean foundAndUpdated = false;
		for (int i = 0; i < matches.size(); i++) {
			if (item.id.equals(matches.get(i).id)) {
				if (!isCurrent && displayMatches.size() > 0) {
					displayMatches.remove(matches.get(i));
				}
				MatchesResponse.Items itemPart = matches.get(i);
				if (item.away_score != null && !"".equals(item.away_score)) {
					itemPart.away_score = item.away_score;
				}
				if (item.home_score != null && !"".equals(item.home_score)) {
					itemPart.home_score = item.home_score;
				}
				if (item.start_time != null && !"".equals(item.start_time)) {
					itemPart.start_time = item.start_time;
				}
				itemPart.remain_time = item.remain_time;
				if (item.match_time != null && !"".equals(item.match_time)) {
					itemPart.match_time = item.match_time;
				}
				if (item.status != null && !"".equals(item.status)) {
					itemPart.status = item.status;
				}
				if (item.home_name != null && !"".equals(item.home_name)) {
					itemPart.home_name = item.home_name;
				}
				if (item.away_name != null && !"".equals(item.away_name)) {
					itemPart.away_name = item.away_name;
				}
				if (item.event_no != null && !"".equals(item.event_no)) {
					itemPart.event_no = item.event_no;
				}
				itemPart.is_home = item.is_home;
				itemPart.is_away = item.is_away;
				itemPart.hightTime = item.hightTime;
				itemPart.needHight = item.needHight;
				itemPart.justFinish = item.justFinish;
				if (item.type != 0) {
					itemPart.type = item.type;
				}
				if (item.duration != 0) {
					itemPart.duration = item.duration;
				}
				// A match the ticker is showing stays where it is; any other match was removed
				// above and is reinserted here.
				if (!isCurrent) {
					insertMatch(itemPart);
				}
				foundAndUpdated = true;
				break;
			}
		}
		if (foundAndUpdated) {
			upDownText.setItems(displayMatches, upDownListener);
			if (displayMatches.size() > 0) {
				marqueeLayout.setVisibility(View.VISIBLE);
			}
			// A visible ticker refreshes in place and is told whether the updated match is the
			// current one; a hidden ticker restarts.
			if (upDownText.getVisibility() == View.VISIBLE) {
				upDownText.refresh(false, true, isCurrent);
			} else {
				upDownText.refresh(true, false, false);
			}
			matchDialog.setMatches(displayMatches);
		}
	}

	// Inserts the match right after the pinned ones
	private void insertMatch(MatchesResponse.Items item) {
		// Counts the pinned items: with [pinned, pinned, other] the count is 2 and the new item
		// goes to index 2; on an empty list the item is simply appended.
		int count = 0;
		for (int i = 0; i < displayMatches.size(); i++) {
			if (displayMatches.get(i).isTop) {
				count++;
			}
		}
		if (displayMatches.size() > 0) {
			displayMatches.add(count, item);
		} else {
			displayMatches.add(item);
		}
	}

	// A pushed schedule item becomes pinned with a duration of 5000 and then goes through
	// updateMatch; the ticker is asked whether it is currently showing that id.
	private void pinMatch(MatchesResponse.Items match) {
		boolean isCurrent = upDownText.isCurrentId(match.id);
		match.duration = 5000;
		match.isTop = true;
		updateMatch(match, 1, isCurrent);
	}

	// Loads one page of history for this room; messageId and time are null for the newest page and
	// hold the saved cursor for older pages. The loading flag drops repeat calls until the current
	// request ends.
	private void loadMessages(final boolean showLoading,
			final boolean scrollToLastMessage, String messageId, String time) {
		if (!loading) {
			loading = true;
			RoomMessageTask task = new RoomMessageTask(RoomActivity.this,
					showLoading, roomId, messageId, time, roomFlag) {
				@Override
				protected void onSuccess(RoomMessageResponse response) {
					loading = false;
					if (response != null && response.code == 0
							&& response.data != null) {
						// One less than the size before the page is added; used below to find the
						// first row that was already shown.
						int originalSize = messages.size() - 1;
						for (int i = 0; i < response.data.size(); i++) {
							RoomMessageResponse.MessageResponse messageResponse = response.data
									.get(i);
							// Only types 1 to 6 are shown; any other type is skipped.
							if (!isDisplayableType(messageResponse)) {
								continue;
							}
							UserInfo userInfo = MemberStore
									.loadUserInfo(messageResponse.from);
							// Rows are deduplicated by unique_id, which is kept in iconToUrl.
							if (!hasMessage(messageResponse.unique_id)) {
								String path = "";
								// Voice rows, type 4, point at the local cache path for the url in
								// the JSON body; picture rows, type 5, point at pic.png under
								// storageDir.
								if (messageResponse.type == 4) {
									try {
										JSONObject responseObject = new JSONObject(
												messageResponse.body);
										String url = responseObject
												.optString("url");
										path = CacheFileUtils.buildCachePath(
												url, "amr");
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else if (messageResponse.type == 5) {
									path = storageDir + "/pic.png";
								}

								// Each row is inserted at the front, so later items of a page end
								// up above earlier ones; a time label is shown when the list was
								// empty or the gap to the current first row exceeds 60 seconds.
								if (messageResponse.from
										.equals(currentUser.uid)) {
									if (messages.size() != 0) {
										if (TimeFormatter
												.exceedsInterval(messages.get(0).time + "",
														messageResponse.send_time
																+ "", 60)) {
											messages.add(
													0,
													buildMessageFull(
															messageResponse.body,
															messageResponse.send_time,
															currentUser.nick_name,
															currentUser.avatar,
															currentUser.uid,
															messageResponse.type,
															true,
															messageResponse.unique_id,
															currentUser.level,
															path, false, "",
															true,
															currentUser.roles));
										} else {
											messages.add(
													0,
													buildMessageFull(
															messageResponse.body,
															messageResponse.send_time,
															currentUser.nick_name,
															currentUser.avatar,
															currentUser.uid,
															messageResponse.type,
															false,
															messageResponse.unique_id,
															currentUser.level,
															path, false, "",
															true,
															currentUser.roles));
										}
									} else {
										messages.add(
												0,
												buildMessageFull(
														messageResponse.body,
														messageResponse.send_time,
														currentUser.nick_name,
														currentUser.avatar,
														currentUser.uid,
														messageResponse.type,
														true,
														messageResponse.unique_id,
														currentUser.level, path,
														false, "", true,
														currentUser.roles));
									}

								} else {
									// A sender found in MemberStore is shown with name, avatar,
									// level and roles; any other sender gets a blank row and a
									// profile request, and the result later fills the row through
									// the handler.
									if (userInfo.uid != null) {
										if (messages.size() != 0) {
											if (TimeFormatter
													.exceedsInterval(messages.get(0).time + "",
															messageResponse.send_time
																	+ "", 60)) {

												messages.add(
														0,
														buildMessage(
																messageResponse.body,
																messageResponse.send_time,
																userInfo.nick_name,
																userInfo.avatar,
																messageResponse.from,
																messageResponse.type,
																true,
																messageResponse.unique_id,
																userInfo.level,
																path,
																userInfo.roles));
											} else {
												messages.add(
														0,
														buildMessage(
																messageResponse.body,
																messageResponse.send_time,
																userInfo.nick_name,
																userInfo.avatar,
																messageResponse.from,
																messageResponse.type,
																false,
																messageResponse.unique_id,
																userInfo.level,
																path,
																userInfo.roles));
											}
										} else {
											messages.add(
													0,
													buildMessage(
															messageResponse.body,
															messageResponse.send_time,
															userInfo.nick_name,
															userInfo.avatar,
															messageResponse.from,
															messageResponse.type,
															true,
															messageResponse.unique_id,
															userInfo.level,
															path, userInfo.roles));
										}

									} else {
										if (messages.size() != 0) {
											if (TimeFormatter
													.exceedsInterval(messages.get(0).time + "",
															messageResponse.send_time
																	+ "", 60)) {
												messages.add(
														0,
														buildMessage(
																messageResponse.body,
																messageResponse.send_time,
																"",
																null,
																messageResponse.from,
																messageResponse.type,
																true,
																messageResponse.unique_id,
																0, path, null));
											} else {
												messages.add(
														0,
														buildMessage(
																messageResponse.body,
																messageResponse.send_time,
																"",
																null,
																messageResponse.from,
																messageResponse.type,
																false,
																messageResponse.unique_id,
																0,
																path,
																null));
											}
										} else {
											messages.add(
													0,
													buildMessage(
															messageResponse.body,
															messageResponse.send_time,
															"",
															null,
															messageResponse.from,
															messageResponse.type,
															true,
															messageResponse.unique_id,
															0, path, null));
										}
										loadUserInfo(
												false,
												messageResponse.from,
												messageResponse.body,
												messageResponse.send_time + "");
									}
								}
							}
						}
						
						// Setting the adapter again and notifying it redraws the list after the
						// front inserts; the adapter keeps the same list object.
						messageList.setAdapter(chatAdapter);
						chatAdapter.setMessages(messages);
						chatAdapter.notifyDataSetChanged();
						// The first load jumps to the newest row, while an older page keeps the
						// reader in place: with 10 rows before and 5 added, originalSize is 9 and
						// the list moves to position 15 - 9 - 1 = 5, the first row that was
						// already shown.
						if (scrollToLastMessage) {
							scrollToFirst = true;
							scrollToPosition(messages.size() - 1);
						} else {
							scrollToPosition(messages.size() - originalSize
									- 1);
						}
						// The last item of the page becomes the cursor for the next older page; an
						// empty page keeps the previous cursor.
						if (response.data.size() > 0) {
							lastMessageId = response.data
									.get(response.data.size() - 1).id;
							lastSendTime = response.data.get(response.data
									.size() - 1).send_time + "";
						}
						refreshView.resetHeader();
					}
					// When the newest row is newer than the stored record and the user has not
					// left, that row's id and time are saved and the room's is_new_flag is
					// cleared.
					if (messages.size() > 0
							&& !leaving
							&& NewFlagStore.isNewer(roomId, messages.get(
									messages.size() - 1).time
									+ "")) {
						NewFlagStore.saveNewRecord(roomId, messages.get(
								messages.size() - 1).iconToUrl, messages.get(
								messages.size() - 1).time
								+ "");
						NewFlagStore.setRoomShown(roomId,
								"is_new_flag", false);
					}
				}

				@Override
				protected void showLoadingView() {
					// Ends the loading state and resets the pull-down header when the task shows
					// its loading view, so another load can start.
					loading = false;
					refreshView.resetHeader();
				}
			};
			task.executeTask(true);
		}
	}

	// Type 1 is a voice clip with its length in seconds, and type 2 is an image. An image row
	// appears at once with the local file and is not published yet; a voice row appears only after
	// the upload succeeds.
	private void uploadMedia(final String filePath, final int type, final float second) {
		// The same id names the local image row and its later publish, so both the content update
		// and the acknowledgement reach that row.
		final String idString = CacheFileUtils
				.generateUniqueName(currentUser.uid);
		if (type == 2) {
			sendChatMessage("", 5, filePath, idString, false);
		}
		com.a.a.b.b params = new com.a.a.b.b();
		params.a("type", type + "");
		params.a("file", new File(filePath), true);
		ChatUploadTask task = new ChatUploadTask(RoomActivity.this, false,
				params) {
			@Override
			protected void onSuccess(UploadResponse response) {
				// A non-zero code leaves an image row showing the local file and leaves the quotas
				// unchanged.
				if (response.code == 0) {
					JSONObject result = new JSONObject();
					try {
						result.put("url", response.data.url);
						if (type == 1) {
							// The recorded file is moved to the cache path built from the returned
							// url, the path that history and live rows use for that voice message;
							// the duration is rounded, so 3.6 seconds becomes "4".
							FileUtil.moveFile(filePath, CacheFileUtils
									.buildCachePath(response.data.url, "amr"));
							result.put("duration", Math.round(second) + "");
							sendChatMessage(
									result.toString(),
									4,
									CacheFileUtils.buildCachePath(
											response.data.url, "amr"),
									idString, true);
							voiceCount--;
							updateVoiceBadge();
						} else if (type == 2) {
							result.put("thumb_url", response.data.thumb_url);
							result.put("type",
									ImageUtils.getImageExtension(filePath));
							result.put("thumb_width", response.data.thumb_width);
							result.put("thumb_height",
									response.data.thumb_height);
							// The image row placed earlier receives the server url and thumbnail
							// data, and the same JSON is then published under the same id;
							// choosingPicture, set when the picker or camera was launched, is
							// reset.
							chatAdapter.updateContent(idString,
									result.toString());// 刷新发送方的图片
							pushChatMessage(result.toString(), 5, idString);
							XSHApplication.choosingPicture = false;
							picCount--;
							updatePicBadge();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		task.execute();
	}

	// Scans every row for a matching iconToUrl; rows the user sent carry an empty iconToUrl
	// instead of a server id.
	private boolean hasMessage(String id) {
		boolean result = false;
		for (int i = 0; i < messages.size(); i++) {
			if (id.equals(messages.get(i).iconToUrl)) {
				result = true;
			}
		}
		return result;
	}

	private boolean isDisplayableType(
			RoomMessageResponse.MessageResponse response) {
		return response.type == 1 || response.type == 2 || response.type == 3
				|| response.type == 4 || response.type == 5
				|| response.type == 6;
	}

	// Appends one live message at the end of the list, using the same dedup, path and sender rules
	// as loadMessages; here the time label compares against the last row instead of the first.
	private void appendIncoming(RoomMessageResponse.MessageResponse response) {
		if (!isDisplayableType(response)) {
			return;
		}
		if (!hasMessage(response.unique_id)) {
			String contentString = "";
			if (response.type == 4) {
				try {
					JSONObject responseObject = new JSONObject(response.body);
					String url = responseObject.optString("url");
					contentString = CacheFileUtils.buildCachePath(url, "amr");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (response.type == 5) {
				contentString = storageDir + "/pic.png";
			}
			// Locks on ChatInfo.class, the same lock sendChatMessage takes, around changes to the
			// list.
			synchronized (ChatInfo.class) {
				UserInfo userInfo = MemberStore.loadUserInfo(response.from);
				// A live message from the current user is built with an empty iconToUrl rather
				// than its unique_id.
				if (response.from.equals(currentUser.uid)) {
					if (messages.size() != 0) {
						if (TimeFormatter
								.exceedsInterval(response.send_time + "", messages
										.get(messages.size() - 1).time + "", 60)) {
							messages.add(buildMessageFull(response.body,
									response.send_time, currentUser.nick_name,
									currentUser.avatar, currentUser.uid,
									response.type, true, "",
									currentUser.level, contentString, false,
									null, false, currentUser.roles));
						} else {
							messages.add(buildMessageFull(response.body,
									response.send_time, currentUser.nick_name,
									currentUser.avatar, currentUser.uid,
									response.type, false, "",
									currentUser.level, contentString, false,
									null, false, currentUser.roles));

						}
					} else {
						messages.add(buildMessageFull(response.body,
								response.send_time, currentUser.nick_name,
								currentUser.avatar, currentUser.uid,
								response.type, true, "", currentUser.level,
								contentString, false, null, false,
								currentUser.roles));
					}

				} else {
					if (userInfo.uid != null) {
						if (messages.size() != 0) {

							if (TimeFormatter.exceedsInterval(response.send_time + "",
									messages.get(messages.size() - 1).time + "",
									60)) {

								messages.add(buildMessage(response.body,
										response.send_time, userInfo.nick_name,
										userInfo.avatar, response.from,
										response.type, true,
										response.unique_id, userInfo.level,
										contentString, userInfo.roles));
							} else {
								messages.add(buildMessage(response.body,
										response.send_time, userInfo.nick_name,
										userInfo.avatar, response.from,
										response.type, false,
										response.unique_id, userInfo.level,
										contentString, userInfo.roles));

							}
						} else {
							messages.add(buildMessage(response.body,
									response.send_time, userInfo.nick_name,
									userInfo.avatar, response.from,
									response.type, true, response.unique_id,
									userInfo.level, contentString,
									userInfo.roles));
						}

					} else {
						if (messages.size() != 0) {

							if (TimeFormatter.exceedsInterval(response.send_time + "",
									messages.get(messages.size() - 1).time + "",
									60)) {
								messages.add(buildMessage(response.body,
										response.send_time, "", null,
										response.from, response.type, true,
										response.unique_id, 0, contentString,
										null));
							} else {
								messages.add(buildMessage(response.body,
										response.send_time, "", null,
										response.from, response.type, false,
										response.unique_id, 0, contentString,
										null));
							}
						} else {
							messages.add(buildMessage(response.body,
									response.send_time, "", null,
									response.from, response.type, true,
									response.unique_id, 0, contentString, null));
						}
						loadUserInfo(false, response.from,
								response.body, response.send_time + "");
					}

				}
			}

			// appendIncoming drops the oldest row only while following the newest messages, so a
			// reader scrolled up keeps every row.
			if (autoScroll && messages.size() > maxMessages) {
				messages.remove(0);
			}
			chatAdapter.setMessages(messages);
			chatAdapter.notifyDataSetChanged();
			L.e("isAutoScroll", autoScroll);
			if (autoScroll)
				scrollToPosition(messages.size() - 1);
		}
		// The same new-record update as in loadMessages, run here even when the message was a
		// duplicate.
		if (messages.size() > 0 && !leaving) {
			if (NewFlagStore.isNewer(roomId, messages.get(messages.size() - 1).time
					+ "")) {
				NewFlagStore.saveNewRecord(roomId, messages.get(
						messages.size() - 1).iconToUrl, messages.get(
						messages.size() - 1).time
						+ "");
				NewFlagStore.setRoomShown(roomId,
						"is_new_flag", false);
			}
		}
	}

	// Adds the user's own row, stamped with the current time in seconds, with failed set true and
	// the id in remark, then publishes unless shouldPush is false, as it is for the image
	// placeholder; the input is cleared afterwards in every case.
	private synchronized void sendChatMessage(String text, int type,
			String path, String idString, boolean shouldPush) {
		synchronized (ChatInfo.class) {
			if (messages.size() != 0) {
				// The time label shows when the previous row is more than 60 seconds older than
				// now.
				if (TimeFormatter.exceedsInterval(
						(System.currentTimeMillis() / 1000) + "",
						messages.get(messages.size() - 1).time + "", 60)) {
					messages.add(buildMessageFull(text,
							(System.currentTimeMillis() / 1000),
							currentUser.nick_name, currentUser.avatar,
							currentUser.uid, type, true, "",
							currentUser.level, path, true, idString, false,
							currentUser.roles));
				} else {
					messages.add(buildMessageFull(text,
							(System.currentTimeMillis() / 1000),
							currentUser.nick_name, currentUser.avatar,
							currentUser.uid, type, false, "",
							currentUser.level, path, true, idString, false,
							currentUser.roles));
				}
			} else {
				messages.add(buildMessageFull(text,
						(System.currentTimeMillis() / 1000),
						currentUser.nick_name, currentUser.avatar,
						currentUser.uid, type, true, "", currentUser.level,
						path, true, idString, false, currentUser.roles));
			}
		}
		// Trims one oldest row past the cap whether or not the user is scrolled up.
		if (messages.size() > maxMessages) {
			messages.remove(0);
		}
		chatAdapter.setMessages(messages);
		chatAdapter.notifyDataSetChanged();
		scrollToPosition(messages.size() - 1);
		if (shouldPush) {
			pushChatMessage(text, type, idString);
		}
		inputEdit.setText("");
	}

	// Converts face tags to EmojiMap keys, wraps the body with the room id and type, and publishes
	// the Gson JSON. Flags 1 and 2 send with "groupchat" and flag 3 with "custom_service"; any
	// other flag publishes nothing. The callback is set before each publish so the acknowledgement
	// reaches onSuccess2.
	private void pushChatMessage(String text, int type, String idString) {
		String body = replaceFaceNames(text);
		Gson gson = new Gson();
		RoomMessageResponse.MessageResponse response = new RoomMessageResponse.MessageResponse();
		response.to = roomId;
		response.body = body;
		response.type = type;
		if (roomFlag == 1) {
			Pushservice.setPublishCallback(RoomActivity.this);
			Pushservice.publishMessage(RoomActivity.this,
					gson.toJson(response), "groupchat", idString);
		} else if (roomFlag == 2) {
			Pushservice.setPublishCallback(RoomActivity.this);
			Pushservice.publishMessage(RoomActivity.this,
					gson.toJson(response), "groupchat", idString);
		} else if (roomFlag == 3) {
			Pushservice.setPublishCallback(RoomActivity.this);
			Pushservice.publishMessage(RoomActivity.this,
					gson.toJson(response), "custom_service", idString);
		}
	}

	// Fetches one member's profile; the first record of a successful response is stored in
	// MemberStore with the fetch time and handed to the handler, which refreshes the adapter on
	// the handler's thread.
	private void loadUserInfo( boolean showLoading, String uid, String info,
			String time) {
		OAuthUsersTask task = new OAuthUsersTask(RoomActivity.this,
				showLoading, uid) {
			@Override
			protected void onSuccess(UserInfoResponse response) {
				if (response != null && response.code == 0
						&& response.data != null) {
					UserInfo info = new UserInfo();
					info.uid = response.data.get(0).uid;
					info.nick_name = response.data.get(0).nick_name;
					info.avatar = response.data.get(0).avatar;
					info.lastTime = System.currentTimeMillis();
					info.level = response.data.get(0).level;
					info.roles = response.data.get(0).roles;
					MemberStore.saveUser(info);
					Message msg = handler.obtainMessage(1);
					msg.obj = info;
					handler.sendMessage(msg);
				}
			}
		};
		task.execute();
	}

	// A successful response sets both quotas and redraws the badges; the picture and camera
	// entries appear only when pictures are enabled, while the envelope and audio entries always
	// appear. A failed call leaves the quotas as they were.
	private void loadChatConfig( boolean showLoading) {
		ChatTask task = new ChatTask(RoomActivity.this, showLoading) {
			@Override
			protected void onSuccess(ChatResponse response) {
				if (response != null && response.code == 0
						&& response.data != null) {
					voiceCount = response.data.voice.num;
					picCount = response.data.pic.num;
					if (response.data.pic.enable == 1) {
						picLayout.setVisibility(View.VISIBLE);
						cameraLayout.setVisibility(View.VISIBLE);
					}
					envelopeLayout.setVisibility(View.VISIBLE);
					audioLayout.setVisibility(View.VISIBLE);
					updateVoiceBadge();
					updatePicBadge();
				}
			}
		};
		task.executeTask(true);
	}

	// A positive quota shows a red count and enables recording; zero or less greys the button to
	// 0.65 alpha and disables it. The count is passed to the button in both cases.
	private void updateVoiceBadge() {
		if (voiceCount > 0) {
			voiceBadge.setBadgeColor(getResources().getColor(R.color.red));
			recordButton.setAlpha(1.0f);
			voiceBadge.setText(voiceCount + "");
			recordButton.setClickable(true);
			recordButton.setEnabled(true);
			recordButton.setMode(voiceCount);
		} else {
			voiceBadge.setBadgeColor(getResources().getColor(
					R.color.color_999999));
			recordButton.setAlpha(0.65f);
			voiceBadge.setText(voiceCount + "");
			recordButton.setClickable(false);
			recordButton.setEnabled(false);
			recordButton.setMode(voiceCount);
		}
	}

	// Picture and camera share one quota, so both badges and both entries switch together.
	private void updatePicBadge() {
		if (picCount > 0) {
			picBadge.setBadgeColor(getResources().getColor(R.color.red));
			picIcon.setAlpha(1.0f);
			picBadge.setText(picCount + "");
			picLayout.setClickable(true);
			picLayout.setEnabled(true);
			cameraBadge.setBadgeColor(getResources().getColor(R.color.red));
			cameraIcon.setAlpha(1.0f);
			cameraBadge.setText(picCount + "");
			cameraLayout.setClickable(true);
			cameraLayout.setEnabled(true);
		} else {
			picBadge.setBadgeColor(getResources().getColor(R.color.color_999999));
			picIcon.setAlpha(0.65f);
			picBadge.setText(picCount + "");
			picLayout.setClickable(false);
			picLayout.setEnabled(false);
			cameraBadge.setBadgeColor(getResources().getColor(R.color.color_999999));
			cameraIcon.setAlpha(0.65f);
			cameraBadge.setText(picCount + "");
			cameraLayout.setClickable(false);
			cameraLayout.setEnabled(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; request 2 is the camera and request 3 the gallery, as
		// launched from onClick.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 2:
				if (resultCode == RESULT_OK) {
					// The camera result is read from the fixed file the camera was told to write,
					// then compressed and uploaded as type 2.
					String file = ImageUtils.compressImageFile(
							Environment.getExternalStorageDirectory()
									+ "/pic.png").getAbsolutePath();
					uploadMedia(file, 2, 0);
					if (moreLayout != null
							&& moreLayout.getVisibility() == View.VISIBLE) {
						moreLayout.setVisibility(View.GONE);
						sendButton.startAnimation(hideAnim);
					}
				}
				break;
			case 3:
				if (data != null) {
					Uri selectedImage = data.getData();
					// The gallery Uri is resolved to a file path before compression.
					String uploadUrl = ImageUtils.getPathFromUri(this,
							selectedImage);
					String compressed = ImageUtils.compressImageFile(uploadUrl)
							.getAbsolutePath();
					uploadMedia(compressed, 2, 0);
					if (moreLayout != null
							&& moreLayout.getVisibility() == View.VISIBLE) {
						moreLayout.setVisibility(View.GONE);
						sendButton.startAnimation(hideAnim);
					}
				}
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Replaces each face tag with the key it maps to in EmojiMap
	private String replaceFaceNames(String message) {
		// body collects the replacements while the matcher keeps scanning the unchanged message,
		// so match positions stay valid.
		String body = message;
		String pattern = "(\\[face/png/f_static_)\\d{3}(.png\\])";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(message);
		while (m.find()) {
			String faceName = m.group();
			Iterator<Map.Entry<String, String>> iterator = EmojiMap.emojis
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator
						.next();
				String value = entry.getValue();
				// Example: "[face/png/f_static_012.png]" loses its first ten characters and its
				// closing bracket, giving "f_static_012.png", which is compared with each EmojiMap
				// value; on a match, every copy of the tag becomes that key, and a tag with no
				// entry stays as text.
				if (value.equals(faceName.substring(10, faceName.length() - 1))) {
					body = body.replace(faceName, entry.getKey());
					break;
				}
			}
		}
		return body;
	}

	@Override
	public void onRefresh(MyPullToRefreshView view) {
		// The refresh is routed through the handler, so the history load starts on the handler's
		// thread and not on this short worker thread.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1L);
					Message msg = handler.obtainMessage(0);
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onRefreshComplete(MyPullToRefreshView view) {

	}

	// Receives this app's room broadcasts and acts on the "type" extra; after that, two boolean
	// extras can also ask for a room refresh or a match reload.
	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Relayed "to" bodies are sent as type 2 and "envelope" bodies as type 6, and both are
			// published; "red" only shows the share badge again if its flag is still set.
			if ("to".equals(intent.getStringExtra("type"))) {
				sendChatMessage(
						intent.getStringExtra("body"),
						2,
						null,
						CacheFileUtils
								.generateUniqueName(currentUser.uid), true);
			} else if ("red".equals(intent.getStringExtra("type"))) {
				if (NewFlagStore.isShown(roomId, "is_new_o_flag")) {
					shareBadge.show();
				}
			} else if ("envelope".equals(intent.getStringExtra("type"))) {
				sendChatMessage(
						intent.getStringExtra("body"),
						6,
						null,
						CacheFileUtils
								.generateUniqueName(currentUser.uid), true);
				if (moreLayout != null
						&& moreLayout.getVisibility() == View.VISIBLE) {
					moreLayout.setVisibility(View.GONE);
					sendButton.startAnimation(hideAnim);
				}
			} else if ("message".equals(intent.getStringExtra("type"))) {
				RoomMessageResponse.MessageResponse messageResponse = (RoomMessageResponse.MessageResponse) intent
						.getSerializableExtra("messageResponse");
				// Room id "0" takes messages by sender; every other room takes the messages
				// addressed to it.
				if ("0".equals(roomId)) {
					if (roomId.equals(messageResponse.from))
						appendIncoming(messageResponse);
				} else {
					if (roomId.equals(messageResponse.to))
						appendIncoming(messageResponse);
				}
			} else if ("schedule".equals(intent.getStringExtra("type"))) {
				MatchesResponse.Items items = (MatchesResponse.Items) intent
						.getSerializableExtra("item");
				pinMatch(items);
			}
			// "isrefresh" runs the same checks as onResume, and "isrefreshFouce" reloads the
			// matches.
			if (intent.getBooleanExtra("isrefresh", false)) {
				refreshIfNeeded();
			}
			if (intent.getBooleanExtra("isrefreshFouce", false)) {
				loadMatches(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the face panel first, then the more panel, and leaves only when neither is
		// open.
		if (faceContainer != null && faceContainer.getVisibility() == View.VISIBLE) {
            faceHideFlag = false;
            faceToggle.setChecked(false);
            faceContainer.setVisibility(View.GONE);
        } else if (moreLayout != null && moreLayout.getVisibility()==View.VISIBLE) {
				moreLayout.setVisibility(View.GONE);
				sendButton.startAnimation(hideAnim);
		} else {
			leaving = true;
			super.onBackPressed();
		}

	}

	@Override
	public void onLoadMore(MyPullToRefreshView view) {

	}

	@Override
	public void onPullDown(MyPullToRefreshView view) {

	}

	@Override
	public void onPullUp(MyPullToRefreshView view) {

	}

	// Called by ChatAdapter with text to insert; the more panel is closed and insertIntoInput is
	// asked to toggle the keyboard.
	@Override
	public void insertMention(CharSequence faceText) {
		if (moreLayout.getVisibility() == View.VISIBLE) {
			moreLayout.setVisibility(View.GONE);
			sendButton.startAnimation(hideAnim);
		}
		insertIntoInput(faceText, true);
	}

	@Override
	public void onSuccess2(String idString) {
		Message msg = handler.obtainMessage(2);
		Bundle bundle = new Bundle();
		bundle.putString("loading_id", idString);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void onFailure2(String idString) {

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadMessages(false, false, lastMessageId, lastSendTime);
				break;
			case 1:
				UserInfo userInfo = (UserInfo) msg.obj;
				chatAdapter.updateUserInfo(userInfo);
				chatAdapter.notifyDataSetChanged();
				break;
			case 2:
				Bundle bundle = msg.getData();
				String idString = bundle.getString("loading_id");
				chatAdapter.setLoadingState(idString, false);
				break;
			default:
				break;
			}
		}
	};

}
