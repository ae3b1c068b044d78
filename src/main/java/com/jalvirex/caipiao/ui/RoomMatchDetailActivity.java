/*
 * Shows the detail screen of a match chat room. Team names, score, state, time and flags come from
 * the cached room list, matched by the "rid" extra. Member total, description, joined status and
 * up to six member avatars come from a RoomUnionDetailTask reply. onCreate reads the cached
 * fields, binds the views and calls loadDetail. A code-0 reply is stored in roomDetail and posted
 * as a what-1 message, which makes updateViews fill the screen. The join button publishes a join
 * or leave message through Pushservice and closes the screen, or sends a logged-out user to login,
 * after which onRestart reloads the detail.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.task.RoomUnionDetailTask;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.response.RoomListResponse;
import com.jalvirex.caipiao.response.RoomUnionDetail;

import java.util.List;

public class RoomMatchDetailActivity extends BasicActivityTwo{
	private LinearLayout joinButtonLayout;//加入/退出聊天,or加入、退出圈子
	private ImageView memberAvatar1,memberAvatar2,memberAvatar3,memberAvatar4,memberAvatar5,memberAvatar6;//会员的头像
	private ImageView joinButtonImage,homeFlagImage,visitFlagImage;// 加入按钮图标，主客队队标
	private TextView descriptionText,totalText,joinButtonText,homeNameText,visitNameText,scoreText,stateText,timeText;//描述，圈子数，加入/退出聊天，主客队名，比分，状态，日期
	private Button backButton;//返回
	private RoomUnionDetail roomDetail;// 房间详情类
	/**
	 * Circle-cropped copies of the default user icon, made only for member slots whose avatar URL
	 * is null or empty. They are kept so onDestroy can recycle them; slots filled through
	 * imageLoader leave them null.
	 */
	private Bitmap avatarBitmap1,avatarBitmap2,avatarBitmap3,avatarBitmap4,avatarBitmap5,avatarBitmap6;
	private ImageLoader imageLoader;// 图片管理器
	/**
	 * Team flags show no failure image, are cached in memory and on disk, and are drawn without
	 * rounding.
	 */
	private DisplayImageOptions flagOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(null)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	/**
	 * Member avatars get a 360 px corner radius and memory and disk caching; missing avatars get
	 * the same round look from ImageUtils.cropToCircle instead.
	 */
	private DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()//圆形
			.displayer(new RoundedBitmapDisplayer(360))
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
	/**
	 * Room id from the launching intent. It picks the cached room, and it is the target of the
	 * detail request and of the push messages.
	 */
	private String rid;
	/**
	 * Cached room list from OperationDataManager, read only in onCreate.
	 */
	private List<RoomListResponse.RoomResponse> rooms;
	private String homeName;//主客队名称
	private String visitName;
	private String homeScore;// 比分
	private String visitScore;
	private String homeFlag;//队标
	private String visitFlag;
	private String state;//状态
	private String matchTime;//日期
	/**
	 * The handler most recently built by getHandler; every call replaces it.
	 */
	private Handler handler;
	/**
	 * Set when the join button sends a logged-out user to LoginActivity, so that onRestart reloads
	 * the detail once after a successful login.
	 */
	private boolean loginPending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_match_detail);
		imageLoader = ImageLoader.getInstance();
		rid = this.getIntent().getStringExtra("rid");
		rooms = OperationDataManager.getInstance().getRooms();
		// The loop scans every room without stopping, so if several rooms share the rid the last
		// one wins. If none matches, all match fields stay null.
		for (RoomListResponse.RoomResponse roomResponse : rooms) {
			if(rid.equals(roomResponse.rid)){
				homeName = roomResponse.ext.hn;
				visitName = roomResponse.ext.vn;
				homeScore = roomResponse.ext.hg;
				visitScore = roomResponse.ext.vg;
				homeFlag = roomResponse.ext.hflag;
				visitFlag = roomResponse.ext.vflag;
				state = roomResponse.ext.state;
				matchTime = roomResponse.ext.mt;
			}
		}
		joinButtonImage = (ImageView) findViewById(R.id.but_img);
		descriptionText = (TextView) findViewById(R.id.description);
		memberAvatar1 = (ImageView) findViewById(R.id.m_avatar1);
		memberAvatar2 = (ImageView) findViewById(R.id.m_avatar2);
		memberAvatar3 = (ImageView) findViewById(R.id.m_avatar3);
		memberAvatar4 = (ImageView) findViewById(R.id.m_avatar4);
		memberAvatar5 = (ImageView) findViewById(R.id.m_avatar5);
		memberAvatar6 = (ImageView) findViewById(R.id.m_avatar6);
		joinButtonLayout = (LinearLayout) findViewById(R.id.but_layout);
		homeFlagImage = (ImageView) findViewById(R.id.match_detail_title_hflag);
		visitFlagImage = (ImageView) findViewById(R.id.match_detail_title_vflag);
		totalText = (TextView) findViewById(R.id.total);
		joinButtonText = (TextView) findViewById(R.id.but_tv);
		homeNameText = (TextView) findViewById(R.id.match_detail_title_hn);
		visitNameText = (TextView) findViewById(R.id.match_detail_title_vn);
		scoreText = (TextView) findViewById(R.id.match_detail_title_score);
		stateText = (TextView) findViewById(R.id.match_detail_title_state);
		timeText = (TextView) findViewById(R.id.match_detail_title_time);
		backButton =(Button) findViewById(R.id.titile_left_button);
		// Both views share one listener, which switches on the view id.
		joinButtonLayout.setOnClickListener(onClickListener);
		backButton.setOnClickListener(onClickListener);
		// Shows the task's loading indicator. Until the reply arrives, the screen has no detail
		// data and a logged-in tap on join does nothing.
		loadDetail(true);
	}

	/**
	 * Runs only from the handler after roomDetail has been set. The score reads home:visit, so "2"
	 * and "1" show as "2:1". A has_joined of "1" means joined: the button offers leaving and hides
	 * its icon. Any other value offers joining.
	 */
	private void updateViews(){
		totalText.setText(roomDetail.data.total);
		descriptionText.setText(roomDetail.data.description);
		if(roomDetail.data.has_joined.equals("1")){
			joinButtonText.setText("退出聊天");
			joinButtonImage.setVisibility(View.GONE);
		}else{
			joinButtonText.setText("加入聊天");
			joinButtonImage.setVisibility(View.VISIBLE);
		}
		homeNameText.setText(homeName);
		visitNameText.setText(visitName);
		scoreText.setText(homeScore+":"+visitScore);
		stateText.setText(state);
		timeText.setText(TimeFormatter.formatTime(matchTime));
		imageLoader.displayImage(homeFlag, homeFlagImage,flagOptions);
		imageLoader.displayImage(visitFlag, visitFlagImage,flagOptions);
		// A slot is filled only when the list reaches that index. Members past the sixth are not
		// shown, and slots without a member keep the layout's image. A null or empty URL falls
		// back to the circle-cropped default icon.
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
	 * Join/leave needs roomDetail to be loaded, because joinOrLeaveRoom() reads has_joined. A
	 * logged-in user's request is published and the screen closes without waiting for a reply. A
	 * logged-out user is sent to LoginActivity, and this screen stays open and loads the detail
	 * again once the user comes back logged in.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			//返回
			case R.id.titile_left_button:
				RoomMatchDetailActivity.this.finish();
				break;
			//加入/退出聊天，加入/退出圈子按钮
			case R.id.but_layout:
				// Login is checked first, so a logged-out tap opens login even before the detail
				// has loaded.
				if(UserSession.isLoggedIn()){
					if(roomDetail==null){
						break;
					}
					joinOrLeaveRoom();
					// The screen closes right after publishing; it does not wait for the join or
					// leave to be answered.
					RoomMatchDetailActivity.this.finish();
				}else{
					intent = new Intent();
					intent.setClass(RoomMatchDetailActivity.this, LoginActivity.class);
					loginPending = true;
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call creates a new Handler bound to the calling thread's Looper and overwrites the
	 * handler field. Only what 1 is acted on, by running updateViews. Other codes, such as the 2
	 * posted for an error reply, reach default and are ignored.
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
		// Fetches the detail for rid. A non-zero code leaves roomDetail unchanged and posts what
		// 2. Code 0 stores the reply and posts what 1, so updateViews runs on the handler's
		// thread. showLoadingView is overridden to do nothing.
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
		}.execute();
	}

	/**
	 * Chooses by has_joined from the last loaded detail. When leaving, an open RoomActivity is
	 * finished before "leave_room" is published for rid. Otherwise roomFlag is set and "join_room"
	 * is published.
	 */
	private void joinOrLeaveRoom(){
		if(roomDetail.data.has_joined.equals("1")){
			if(RoomActivity.currentInstance!=null){
				RoomActivity.currentInstance.finish();
			}
			Pushservice.publishMessage(this, rid,"leave_room","");
		}else{
			Pushservice.roomFlag = 2; // the room the answer opens is a match room (also when this screen came from a push)
			Pushservice.publishMessage(this, rid,"join_room","");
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
		// Only the default-icon bitmaps made by updateViews are recycled here; images shown
		// through imageLoader stay with its caches. The isRecycled check keeps a bitmap from being
		// recycled twice.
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
