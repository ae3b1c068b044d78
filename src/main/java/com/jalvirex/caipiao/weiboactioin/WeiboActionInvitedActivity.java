/*
 * Shows the invited friends passed in the intent in the same two-column grid, lets the user pick
 * exactly one, and on submit calls the finish endpoint and closes the screen. The list comes from
 * the "values" extra and is padded to an even size before the adapter is attached in setupViews.
 * createContentView must run first, since setupViews uses the grid and web view it assigns. The
 * pick is held in selectedAuthId and selectedUid; a tap on another friend replaces it, and the
 * adapter highlights only the matching cell.
 */
package com.jalvirex.caipiao.weiboactioin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.module.CustomWebViewClient;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.WeiboInvitedFriendsResponse;
import com.jalvirex.caipiao.response.WeiboInvitedFriendsResponse.InvitedFriendInfo;
import com.jalvirex.caipiao.task.UrlFetchTask;
import com.jalvirex.caipiao.ui.BasicActivity;

import java.util.List;

public class WeiboActionInvitedActivity extends BasicActivity {
	
	
	/**
	 * Help page for this screen, loaded into the web view area.
	 */
	private String helpUrl = "http://app.lottery.example/v1.0/help/help?type=weibo_act_invited_intro";
	private LinearLayout centerLayout;
	private GridView friendGrid;
	InvitedFriendAdapter friendAdapter;
	DisplayImageOptions imageOptions;
	private TextView titleRightText3;
	List<InvitedFriendInfo> invitedFriends;
	/**
	 * Null until the first tap on a friend with an auth id; selectedUid is always set in the same
	 * step.
	 */
	String selectedAuthId;
	String selectedUid;
	private String authId;
	private WebView adWebView;
	private RelativeLayout bottomLayout4;
	@Override
	public void setupViews(Bundle saveInstanceState) {
		
		// The "values" extra must be present and carry a non-null data list, because its size is
		// read at once.
		WeiboInvitedFriendsResponse resp = (WeiboInvitedFriendsResponse) getIntent().getSerializableExtra("values");
		// An odd count gets one blank entry; for example 3 invited friends become 4 entries,
		// filling two rows of two.
		invitedFriends = resp.data;
		// pad to an even count so the two-column grid stays filled
		if(invitedFriends.size() % 2 != 0)
			invitedFriends.add(new InvitedFriendInfo());
		
		// The current user's auth id, sent as auth_id when the invite is finished.
		authId = getIntent().getStringExtra("auth_id");
		setupWebView();  
        adWebView.loadUrl(helpUrl);
		initImageOptions();
		
		// Attached only after padding, so the first layout already sees the even-sized list.
		friendAdapter = new InvitedFriendAdapter();
		friendGrid.setAdapter(friendAdapter);
		
	}
	@Override
	protected void onMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			friendAdapter.notifyDataSetChanged();
			break;
			
		default:
			break;
		}
	}
	@Override
	public View createContentView() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.weibo_action_friends, null);
		view.findViewById(R.id.weibo_action_title_layout_left).setOnClickListener(this);
		titleRightText3 = (TextView) view.findViewById(R.id.weibo_action_title_layout_right);
		titleRightText3.setOnClickListener(this);
		// The bottom bar, which holds the clear, select-all and count views on the other screen,
		// is hidden here because only one friend can be picked.
		bottomLayout4 = (RelativeLayout) view.findViewById(R.id.weibo_action_bottom_layout);
		bottomLayout4.setVisibility(View.GONE);
		centerLayout = (LinearLayout) view.findViewById(R.id.weibo_action_center_layout);
		friendGrid = (GridView) view.findViewById(R.id.weibo_action_friend_gridview);
		adWebView= (WebView)view.findViewById(R.id.weibo_action_ad_area);
		
		friendGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int index, long arg3) {
				
				InvitedFriendInfo auth = invitedFriends.get(index);
				// Blank padding cells have no auth id, so tapping them does not change the pick.
				if(TextUtils.isEmpty(auth.auth_id) == false){
					selectedAuthId = auth.auth_id;
					selectedUid = auth.uid;
					friendAdapter.notifyDataSetChanged();
				}
				
			}});

		return view;
	}

	@Override
	protected void onButtonClick(View button) {

		switch (button.getId()) {
		case R.id.weibo_action_title_layout_left:
			finish();
			break;
			
		case R.id.weibo_action_title_layout_right:
			// Submitting needs a picked friend; selectedUid is passed as stored, even if it is
			// empty.
			if(TextUtils.isEmpty(selectedAuthId) == false)
				finishInvite(selectedAuthId, selectedUid);
			else 
				showPrompt("请至少选择一位好友才能提交");
			break;
		}

	}
	
	private void finishInvite(String selectedAuthId, String selectedUid) {
		// The parts are joined in order; for authId "A", user id 7 and a friend with auth id "B"
		// and uid "u9", the URL ends "/act/finish?auth_id=A&uid=7&invite_auth_id=B&invite_uid=u9".
		String auth_id = "?auth_id=" + authId;
		String uid = "&uid=" + UserSession.getUserId();
		String invite_auth_id = "&invite_auth_id=" + selectedAuthId;
		String invite_uid = "&invite_uid=" + selectedUid;

		new UrlFetchTask(this,"http://app.lottery.example/v1.0/act/finish" + auth_id + uid +invite_auth_id + invite_uid){

			@Override
			protected void onSuccess(BasicResponse resp) {
					// The message is shown and the screen closes whatever code the response
					// carries.
					showToastText(resp.message);
					finish();
			}
		}.execute();
	};

	private void initImageOptions() {
		
		// The same avatar settings as the friend-selection screen: one placeholder for loading,
		// empty URI and failure, cached, with rounded corners.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(getResources().getDrawable(R.drawable.country_mask))
		.showImageForEmptyUri(getResources().getDrawable(R.drawable.country_mask))
		.showImageOnFail(getResources().getDrawable(R.drawable.country_mask))
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(90))
		.delayBeforeLoading(0)
		.build();
	}
	
	/**
	 * Renders invited friends in list order; a padding entry becomes an empty white cell.
	 */
	public class InvitedFriendAdapter extends BaseAdapter{
		
			@Override
			public int getCount() {
				return invitedFriends != null ? invitedFriends.size() : 0;
			}

			@Override
			public Object getItem(int index) {
				return invitedFriends != null ? invitedFriends.get(index) : null;
			}

			@Override
			public long getItemId(int index) {
				return index;
			}

			@Override
			public View getView(int position, View view, ViewGroup group) {
				InvitedViewHolder holder = null;
				
				if(invitedFriends.size() == 0){
					view = null;
				} else {
					if (view == null) {
						view = LayoutInflater.from(WeiboActionInvitedActivity.this).inflate(R.layout.weibo_action_friends_item, null);
						holder = new InvitedViewHolder();
						holder.itemLayout = (RelativeLayout) view.findViewById(R.id.weibo_action_friend_gridview_item_layout);
						holder.avatarView = (ImageView) view.findViewById(R.id.weibo_action_friend_gridview_image);
						holder.nameView = (TextView) view.findViewById(R.id.weibo_action_friend_gridview_name);
						holder.messageView = (TextView) view.findViewById(R.id.weibo_action_friend_gridview_message);
						view.setTag(holder);
					} else
						holder = (InvitedViewHolder) view.getTag();

					// Applied to every cell, because this screen shows no per-friend message.
					holder.messageView.setVisibility(View.GONE);
					InvitedFriendInfo friend = invitedFriends.get(position);
					
					if(TextUtils.isEmpty(friend.auth_id) == false){
						holder.nameView.setText(friend.auth_screen_name);
						// Only the cell whose auth id equals the single pick is highlighted;
						// before any pick, all cells are white.
						if(TextUtils.isEmpty(selectedAuthId) == false && selectedAuthId.equals(friend.auth_id)){
							holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.color_ff9933));
							holder.nameView.setTextColor(getResources().getColor(R.color.white));
						} else {
							holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
							holder.nameView.setTextColor(getResources().getColor(R.color.black));
						}
						
						ImageLoader.getInstance().displayImage(friend.auth_avatar, holder.avatarView, imageOptions);
					} else {
						holder.nameView.setText("");
						// Cancelling the pending load before clearing the image keeps a late
						// avatar from an earlier use of this recycled cell from appearing in a
						// blank cell.
						ImageLoader.getInstance().cancelDisplayTask(holder.avatarView);
						holder.avatarView.setImageDrawable(null);
						holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}

				return view;
			}

		}

	public class InvitedViewHolder{
			RelativeLayout itemLayout;
			ImageView avatarView;
			TextView nameView;
			TextView messageView;
		}

	@SuppressLint("SetJavaScriptEnabled")  
    private void setupWebView() {   
    	// JavaScript, automatic window opening and DOM storage are on, zoom is off, and page
    	// console output goes to Logger.
    	WebSettings webSettings = adWebView.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
		webSettings.setBuiltInZoomControls(false);
		
		webSettings.setSupportZoom(false);
		
		webSettings.setDomStorageEnabled(true);
		adWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		adWebView.requestFocus();
		adWebView.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				String msg = consoleMessage.message();
		        int lineNumber = consoleMessage.lineNumber();
		        String sourceId = consoleMessage.sourceId();
		        Logger.log("[%s] sourceID: %s lineNumber: %d message: %s", consoleMessage.messageLevel(), sourceId, lineNumber,msg);
		        return super.onConsoleMessage(consoleMessage);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				Logger.log("sourceID: %s lineNumber: %d message: %s", sourceID, lineNumber,message);
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
		});
		adWebView.setWebViewClient(new CustomWebViewClient(this)); 
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy so the web view and the list are released last.
		release();
		
	}
	
	 public void release() {
		    if (adWebView != null) {
		    	// Detaches the web view before stopping and destroying it; nulling the field makes
		    	// a repeat call skip this block.
		    	centerLayout.removeView(adWebView);
		    	adWebView.stopLoading();
		    	adWebView.removeAllViews();
		    	adWebView.destroy();
		    	adWebView=null;
		    }
		    // After this, the adapter's getCount returns 0.
		    if (invitedFriends != null) {
		    	invitedFriends.clear();
		    	invitedFriends = null;
		    }
		  }
}
