/*
 * Shows the detail screen of a union room. Name, number, owner, title, bonus and order figures,
 * description, member total and avatars come from a RoomUnionDetailTask reply. The title image is
 * the picture of the cached room that matches the "rid" extra. onCreate builds the title image
 * options, finds roomPic, binds the views and calls loadDetail. A code-0 reply is stored in
 * roomDetail and posted as a what-1 message, which makes updateViews fill the screen. Joining is
 * confirmed in a dialog and leaving is not; either one publishes through Pushservice, updates
 * NewFlagStore and closes the screen. The two order layouts open order lists for the owner or for
 * the room's members.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.task.RoomUnionDetailTask;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.response.RoomListResponse;
import com.jalvirex.caipiao.response.RoomUnionDetail;

import java.util.List;

public class RoomUnionDetailActivity extends BasicActivityTwo {
	private TextView nameText,ridText;//联盟名称，编号
	private TextView ownerNickNameText;//会长昵称
	private TextView titleText,bonusMoneyText,orderMoneyText,bonusText,orderText,descriptionText,totalText,joinButtonText;
	/**
	 * Last code-0 detail reply. It is null until then, and every click branch except back checks
	 * it before use.
	 */
	private RoomUnionDetail roomDetail;
	private ImageView titleImage,ownerAvatar,memberAvatar1,memberAvatar2,memberAvatar3,memberAvatar4,memberAvatar5,memberAvatar6,joinButtonImage;
	private LinearLayout backLayout,ownerOrderLayout,memberOrderLayout,joinButtonLayout;
	/**
	 * Circle-cropped default icons for member slots without an avatar URL. They are kept for
	 * onDestroy to recycle and stay null for slots loaded through imageLoader.
	 */
	private Bitmap avatarBitmap1,avatarBitmap2,avatarBitmap3,avatarBitmap4,avatarBitmap5,avatarBitmap6;
	private ImageLoader imageLoader;// 图片管理器
	private DisplayImageOptions titleImageOptions;
	private String rid;
	private List<RoomListResponse.RoomResponse> rooms;
	/**
	 * Picture URL of the cached room whose rid matches, used as the title image. It stays null if
	 * no cached room matches.
	 */
	private String roomPic;
	private Handler handler;
	/**
	 * Set when the join button sends a logged-out user to LoginActivity. onRestart uses it to
	 * reload the detail once after login.
	 */
	private boolean loginPending;
	/**
	 * Member and owner avatars get a 360 px corner radius and are cached in memory and on disk.
	 */
	private DisplayImageOptions avatarOptions =  new DisplayImageOptions.Builder()
	.displayer(new RoundedBitmapDisplayer(360))
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_union_detail);
		imageLoader = ImageLoader.getInstance();
		// Built here rather than at the field because dpToPx needs this activity as a Context.
		// Title images get rounded corners of 2 dp.
		titleImageOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(null)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(DensityUtils.dpToPx(2, this)))
		.build();
		rid = this.getIntent().getStringExtra("rid");
		rooms = OperationDataManager.getInstance().getRooms();
		// The loop does not stop at the first match, so the last room with this rid supplies
		// roomPic.
		for (RoomListResponse.RoomResponse roomResponse : rooms) {
			if(rid.equals(roomResponse.rid)){
				roomPic = roomResponse.pic;
			}
		}
		backLayout = (LinearLayout) findViewById(R.id.title_left_layout);
		ownerOrderLayout=(LinearLayout) findViewById(R.id.o_order);
		memberOrderLayout=(LinearLayout) findViewById(R.id.m_order);
		joinButtonLayout=(LinearLayout) findViewById(R.id.but_layout);
		titleImage = (ImageView) findViewById(R.id.room_union_title_img);
		ownerAvatar = (ImageView) findViewById(R.id.o_avatar);
		memberAvatar1 = (ImageView) findViewById(R.id.m_avatar1);
		memberAvatar2 = (ImageView) findViewById(R.id.m_avatar2);
		memberAvatar3 = (ImageView) findViewById(R.id.m_avatar3);
		memberAvatar4 = (ImageView) findViewById(R.id.m_avatar4);
		memberAvatar5 = (ImageView) findViewById(R.id.m_avatar5);
		memberAvatar6 = (ImageView) findViewById(R.id.m_avatar6);
		joinButtonImage = (ImageView) findViewById(R.id.but_img);
		nameText = (TextView) findViewById(R.id.name);
		ridText = (TextView) findViewById(R.id.rid);
		ownerNickNameText = (TextView) findViewById(R.id.o_nick_name);
		titleText = (TextView) findViewById(R.id.title);
		bonusMoneyText = (TextView) findViewById(R.id.bonus_money);
		orderMoneyText = (TextView) findViewById(R.id.order_money);
		bonusText = (TextView) findViewById(R.id.bonus);
		orderText = (TextView) findViewById(R.id.order);
		descriptionText = (TextView) findViewById(R.id.description);
		totalText = (TextView) findViewById(R.id.total);
		joinButtonText = (TextView) findViewById(R.id.but_tv);
		// All four layouts share one listener, which switches on the view id.
		backLayout.setOnClickListener(onClickListener);
		ownerOrderLayout.setOnClickListener(onClickListener);
		memberOrderLayout.setOnClickListener(onClickListener);
		joinButtonLayout.setOnClickListener(onClickListener);
		// Shows the loading indicator. Join, both order buttons and the rest of the screen wait on
		// the reply.
		loadDetail(true);
	}
	/**
	 * Runs only from the handler after roomDetail is set. room_rid and room_nick_name are format
	 * strings, filled with rid and the owner's nickname. A has_joined of "1" shows the leave label
	 * and hides the button icon.
	 */
	private void updateViews(){
		nameText.setText(roomDetail.data.name);
		ridText.setText(String.format(getResources().getString(R.string.room_rid), rid));
		ownerNickNameText.setText(String.format(getResources().getString(R.string.room_nick_name), roomDetail.data.owner.nick_name));
		titleText.setText(roomDetail.data.title);
		bonusMoneyText.setText(roomDetail.data.bonus_money);
		orderMoneyText.setText(roomDetail.data.order_money);
		bonusText.setText(roomDetail.data.bonus);
		orderText.setText(roomDetail.data.order);
		descriptionText.setText(roomDetail.data.description);
		totalText.setText(roomDetail.data.total);
		System.out.println("---------joion--------"+roomDetail.data.has_joined);
		if(roomDetail.data.has_joined.equals("1")){
			joinButtonText.setText("退出联盟");
			joinButtonImage.setVisibility(View.GONE);
		}else{
			joinButtonText.setText("加入联盟");
			joinButtonImage.setVisibility(View.VISIBLE);
		}
		imageLoader.displayImage(roomPic, titleImage,titleImageOptions);
		// The owner avatar gets no empty-URL fallback; its URL goes straight to imageLoader.
		imageLoader.displayImage(roomDetail.data.owner.avatar, ownerAvatar,avatarOptions);
		// A slot is filled only if the member list reaches that index, so at most six members are
		// shown. A null or empty URL gets the circle-cropped default icon.
		if(roomDetail.data.members.size()>0){
			if(roomDetail.data.members.get(0).avatar!=null && !"".equals(roomDetail.data.members.get(0).avatar)){
				imageLoader.displayImage(roomDetail.data.members.get(0).avatar, memberAvatar1,avatarOptions);
			}else{
				avatarBitmap1 = ImageUtils.cropToCircle(BitmapFactory.decodeResource(getResources(),R.drawable.user_icon));
				memberAvatar1.setImageBitmap(avatarBitmap1);
			}
		}
		if(roomDetail.data.members.size()>1){
			if(roomDetail.data.members.get(1).avatar!=null && !"".equals(roomDetail.data.members.get(1).avatar)){
				imageLoader.displayImage(roomDetail.data.members.get(1).avatar, memberAvatar2,avatarOptions);
			}else{
				avatarBitmap2 = ImageUtils.cropToCircle(BitmapFactory.decodeResource(getResources(),R.drawable.user_icon));
				memberAvatar2.setImageBitmap(avatarBitmap2);
			}
		}
		if(roomDetail.data.members.size()>2){
			if(roomDetail.data.members.get(2).avatar!=null && !"".equals(roomDetail.data.members.get(2).avatar)){
				imageLoader.displayImage(roomDetail.data.members.get(2).avatar, memberAvatar3,avatarOptions);
			}else{
				avatarBitmap3 = ImageUtils.cropToCircle(BitmapFactory.decodeResource(getResources(),R.drawable.user_icon));
				memberAvatar3.setImageBitmap(avatarBitmap3);
			}
		}
		if(roomDetail.data.members.size()>3){
			if(roomDetail.data.members.get(3).avatar!=null && !"".equals(roomDetail.data.members.get(3).avatar)){
				imageLoader.displayImage(roomDetail.data.members.get(3).avatar, memberAvatar4,avatarOptions);
			}else{
				avatarBitmap4 = ImageUtils.cropToCircle(BitmapFactory.decodeResource(getResources(),R.drawable.user_icon));
				memberAvatar4.setImageBitmap(avatarBitmap4);
			}
		}
		if(roomDetail.data.members.size()>4){
			if(roomDetail.data.members.get(4).avatar!=null && !"".equals(roomDetail.data.members.get(4).avatar)){
				imageLoader.displayImage(roomDetail.data.members.get(4).avatar, memberAvatar5,avatarOptions);
			}else{
				avatarBitmap5 = ImageUtils.cropToCircle(BitmapFactory.decodeResource(getResources(),R.drawable.user_icon));
				memberAvatar5.setImageBitmap(avatarBitmap5);
			}
		}
		if(roomDetail.data.members.size()>5){
			if(roomDetail.data.members.get(5).avatar!=null && !"".equals(roomDetail.data.members.get(5).avatar)){
				imageLoader.displayImage(roomDetail.data.members.get(5).avatar, memberAvatar6,avatarOptions);
			}else{
				avatarBitmap6 = ImageUtils.cropToCircle(BitmapFactory.decodeResource(getResources(),R.drawable.user_icon));
				memberAvatar6.setImageBitmap(avatarBitmap6);
			}
		}
	}
	/**
	 * Every branch except back reads roomDetail, and does nothing until it is loaded.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.title_left_layout:
				RoomUnionDetailActivity.this.finish();
				break;
			case R.id.but_layout:
				// Login is checked first, so a logged-out tap opens login even before the detail
				// loads.
				if(UserSession.isLoggedIn()){
					if(roomDetail==null) break;
					// Only joining is confirmed. In the dialog the positive slot holds the cancel
					// label and merely closes the dialog. The negative slot holds the ok label; it
					// joins and then closes the screen.
					if(!roomDetail.data.has_joined.equals("1")){
						new XSHAlertDialog.Builder(RoomUnionDetailActivity.this)
						.setTitle2(R.string.prompt)
						.setMessage(R.string.jion_room_message)
						.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								joinOrLeaveRoom();
								RoomUnionDetailActivity.this.finish();
							}
						}).show();
					}else{
						// Leaving happens at once, without a dialog, and the screen closes without
						// waiting for an answer.
						joinOrLeaveRoom();
						RoomUnionDetailActivity.this.finish();
					}
				}else{
					intent = new Intent();
					intent.setClass(RoomUnionDetailActivity.this, LoginActivity.class);
					loginPending = true;
					startActivity(intent);
				}
				break;
			// Opens the owner's orders: GroupOrderActivity receives the owner's uid and the room's
			// start_time, with titleRight false.
			case R.id.o_order:
				if(roomDetail==null) break;
				intent = new Intent();
				intent.setClass(RoomUnionDetailActivity.this, GroupOrderActivity.class);
				intent.putExtra("uid", roomDetail.data.owner.uid);
				intent.putExtra("start_time", roomDetail.data.start_time);
				intent.putExtra("titleRight", false);
				startActivity(intent);
				break;
			// Opens the members' shared orders. It passes start_time and the rid from the reply
			// rather than from the intent extra.
			case R.id.m_order:
				if(roomDetail==null) break;
				intent = new Intent();
				intent.setClass(RoomUnionDetailActivity.this, MemberShareOrderActivity.class);
				intent.putExtra("start_time", roomDetail.data.start_time);
				intent.putExtra("room_id", roomDetail.data.rid);
				intent.putExtra("titleRight", false);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each call creates a new Handler on the calling thread's Looper and replaces the handler
	 * field. Only what 1 runs updateViews; the error code 2 falls to default.
	 */
	@SuppressLint("HandlerLeak")
	public Handler getHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					updateViews();
					break;
				default:
					break;
				}
			};
		};
		return handler;
	}
	//加载房间详情
	private void loadDetail(boolean showLoading) {
		// A non-zero code keeps the previous roomDetail and posts what 2. Code 0 stores the reply
		// and posts what 1. Unlike the match screen, this task is started with executeTask(true).
		new RoomUnionDetailTask(this, showLoading,rid) {
			@Override
			protected void onSuccess(RoomUnionDetail result) {
				if(result.code!=0){
					Message msg = getHandler().obtainMessage();
					msg.what = 2;
					getHandler().sendMessage(msg);
				}else{
					roomDetail = result;
					Message msg = getHandler().obtainMessage();
					msg.what = 1;
					getHandler().sendMessage(msg);
				}
			}
			@Override
			protected void showLoadingView() {
			}
		}.executeTask(true);
	}
	/**
	 * Chooses by has_joined from the last loaded detail. Leaving finishes any open RoomActivity,
	 * publishes "leave_room" and removes rid's record from NewFlagStore. Joining publishes
	 * "join_room", sets the "is_new_flag" all-shown value to false and clears every NewFlagStore
	 * record.
	 */
	private void joinOrLeaveRoom(){
		if(roomDetail.data.has_joined.equals("1")){
			if(RoomActivity.currentInstance!=null){
				RoomActivity.currentInstance.finish();
			}
			Pushservice.publishMessage(this, rid,"leave_room","");
			NewFlagStore.removeRecord(rid);
		}else{
			Pushservice.publishMessage(this, rid,"join_room","");
			NewFlagStore.setAllShown("is_new_flag", false);
			NewFlagStore.clearAllRecords();
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (loginPending && UserSession.isLoggedIn()) {
			loginPending = false;
			loadDetail(true);
		}
	}
	@Override
	protected void onDestroy() {
		// Recycles only the default-icon bitmaps this screen created; imageLoader keeps ownership
		// of the images it displayed. The isRecycled check keeps a bitmap from being recycled
		// twice.
		super.onDestroy();
		if(avatarBitmap1!=null && !avatarBitmap1.isRecycled()){
			avatarBitmap1.recycle();
			avatarBitmap1=null;
		}
		if(avatarBitmap2!=null && !avatarBitmap2.isRecycled()){
			avatarBitmap2.recycle();
			avatarBitmap2=null;
		}
		if(avatarBitmap3!=null && !avatarBitmap3.isRecycled()){
			avatarBitmap3.recycle();
			avatarBitmap3=null;
		}
		if(avatarBitmap4!=null && !avatarBitmap4.isRecycled()){
			avatarBitmap4.recycle();
			avatarBitmap4=null;
		}
		if(avatarBitmap5!=null && !avatarBitmap5.isRecycled()){
			avatarBitmap5.recycle();
			avatarBitmap5=null;
		}
		if(avatarBitmap6!=null && !avatarBitmap6.isRecycled()){
			avatarBitmap6.recycle();
			avatarBitmap6=null;
		}
	}
}
