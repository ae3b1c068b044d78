/*
 * Shows a two-column grid of Weibo friends fetched with the stored Weibo token, lets the user
 * toggle eligible friends into a selection set, and submits the selected auth ids as one invite
 * request. createContentView must run before setupViews, because setupViews uses the web view and
 * button fields it assigns. The friends list and the selectedAuthIds set are shared by the click
 * listener, the buttons, the adapter and the message handler. Message 0 redraws the grid after a
 * load, and message 1 clears the selection after a successful submit or a tap on the clear button.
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
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.module.CustomWebViewClient;
import com.jalvirex.caipiao.module.WeiboTokenStore;
import com.jalvirex.caipiao.request.WeiboSubmitRequest;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.WeiboActionFriendResponse;
import com.jalvirex.caipiao.response.WeiboActionFriendResponse.AttentionFriendInfo;
import com.jalvirex.caipiao.task.ActFriendsTask;
import com.jalvirex.caipiao.task.SubmitInviteTask;
import com.jalvirex.caipiao.ui.BasicActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class WeiboActionActivity extends BasicActivity {
	
	/**
	 * Help page shown in the web view area above the friend grid.
	 */
	private String helpUrl = "http://app.lottery.example/v1.0/help/help?type=weibo_act_intro";
	private LinearLayout centerLayout;
	private GridView friendGrid;
	private FriendAdapter friendAdapter;
	private DisplayImageOptions imageOptions;
	private TextView titleRightText2;
	private TextView bottomLeftText;
	private TextView bottomCenterText;
	private WebView adWebView;
	/**
	 * Null until the friends request succeeds, and set back to null in release; after a load it
	 * may hold one extra blank entry used as padding.
	 */
	private List<AttentionFriendInfo> friends;
	/**
	 * Auth ids of the selected friends; being a set, a repeated tap cannot add an id twice, so its
	 * size is the selected count shown in the bottom bar.
	 */
	private HashSet<String> selectedAuthIds;
	private Oauth2AccessToken accessToken;
	@Override
	public void setupViews(Bundle saveInstanceState) {
		
        // Settings and clients are applied before loadUrl so they already hold for the first page
        // load.
        setupWebView();  
        adWebView.loadUrl(helpUrl);
		// Created before updateButtons and before any tap, since both read it.
		selectedAuthIds = new HashSet<String>();
		initImageOptions();
		// Asynchronous; the grid stays empty until the response posts message 0.
		loadFriends();
		
		// With the set still empty, this starts the submit and clear buttons disabled and the
		// count at 0.
		updateButtons();
		
	}
	@Override
	protected void onMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			friendAdapter.notifyDataSetChanged();
			break;
			
		case 1:
			selectedAuthIds.clear();
			updateButtons();
			friendAdapter.notifyDataSetChanged();
		// Case 1 falls through into default, which only breaks, so nothing extra runs.
		default:
			break;
		}
	}
	@Override
	public View createContentView() {
		
		View view = LayoutInflater.from(this).inflate(R.layout.weibo_action_friends, null);
		
		view.findViewById(R.id.weibo_action_title_layout_left).setOnClickListener(this);
		

		titleRightText2 = (TextView) view.findViewById(R.id.weibo_action_title_layout_right);
		titleRightText2.setOnClickListener(this);
		
		bottomLeftText = (TextView) view.findViewById(R.id.weibo_action_bottom_layout_left);
		bottomLeftText.setOnClickListener(this);
		view.findViewById(R.id.weibo_action_bottom_layout_right).setOnClickListener(this);
		
		centerLayout = (LinearLayout) view.findViewById(R.id.weibo_action_center_layout);
		bottomCenterText = (TextView) view.findViewById(R.id.weibo_action_bottom_layout_center);
		
		friendGrid = (GridView) view.findViewById(R.id.weibo_action_friend_gridview);
		
		adWebView= (WebView)view.findViewById(R.id.weibo_action_ad_area);
		
		// The adapter reads the friends field on each call, so it can be attached before any data
		// has loaded.
		friendAdapter = new FriendAdapter();
		
		
		friendGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The grid position indexes friends directly, because the adapter shows the list
				// in order.
				AttentionFriendInfo auth = friends.get(index);
				// Only friends with an auth id whose is_send_invite, is_bind and comment_status
				// are all not "1" can be toggled; tapping any other cell, including the blank
				// padding cell, changes nothing.
				if(TextUtils.isEmpty(auth.auth_id) == false && 
						auth.is_send_invite.equals("1") == false && 
						auth.is_bind.equals("1") == false && auth.comment_status.equals("1") == false){
					String authId = friends.get(index).auth_id;
					// Toggle: a second tap on the same friend removes it from the selection.
					if(selectedAuthIds.contains(authId)){
						selectedAuthIds.remove(authId);
					} else {
						selectedAuthIds.add(authId);
					}
					
					updateButtons();
					friendAdapter.notifyDataSetChanged();
				}
				
			}});
		
		friendGrid.setAdapter(friendAdapter);

		return view;
	}

	@Override
	protected void onButtonClick(View button) {

		switch (button.getId()) {
		case R.id.weibo_action_title_layout_left:
			finish();
			break;
			
		case R.id.weibo_action_title_layout_right:
			// Submitting needs at least one selected id, which submitSelection relies on when it
			// trims the trailing comma.
			if(selectedAuthIds.isEmpty() == false)
				submitSelection();
			else 
				showPrompt("请至少选择一位好友才能提交");
			break;
			
		case R.id.weibo_action_bottom_layout_left:
			// Clearing goes through case 1 of onMessage, the same path a successful submit uses.
			messageHandler.sendEmptyMessage(1);
			break;
		
		// Select all: the set is cleared first, so afterwards it holds exactly the eligible
		// friends, using the same test as a tap.
		case R.id.weibo_action_bottom_layout_right :
			selectedAuthIds.clear();
			// Before the list has loaded, this leaves the selection empty.
			if(friends != null) for(AttentionFriendInfo info : friends){
				if(TextUtils.isEmpty(info.auth_id) == false && 
						info.is_send_invite.equals("1") == false && 
						info.is_bind.equals("1") == false && info.comment_status.equals("1") == false)
					selectedAuthIds.add(info.auth_id);
			}
			updateButtons();
			friendAdapter.notifyDataSetChanged();
			break;
		}

	}

	private void loadFriends() {

		StringBuilder builder = new StringBuilder();
		
		// Kept in a field because submitSelection later sends this token's uid.
		accessToken = WeiboTokenStore.loadToken(WeiboActionActivity.this);
		String authId = accessToken.getUid();
		String token = accessToken.getToken();

		// The prompt appears only when both uid and token are empty; if just one is empty, the
		// request is still sent.
		if (TextUtils.isEmpty(authId) && TextUtils.isEmpty(token)) {
			showPrompt("未绑定微博");
		} else {
			// Gives a query such as "?auth_id=123&token=abc", with the values appended as they
			// are.
			builder.append("?auth_id=" + authId).append("&token=" + token);
			new ActFriendsTask(this, builder.toString()) {

				@Override
				protected void onSuccess(WeiboActionFriendResponse resp) {

					// Any other result, such as a nonzero code or missing data, shows the server's
					// message and leaves the current list in place.
					if (resp.code == 0 && resp.data != null) {
						friends = resp.data;
						// pad to an even count so the two-column grid stays filled
						if(friends.size() % 2 != 0)
							friends.add(new AttentionFriendInfo());
						// The grid is redrawn through case 0 of onMessage rather than by calling
						// the adapter here.
						messageHandler.sendEmptyMessage(0);
					} else
						showPrompt(resp.message);
				}

			}.execute();
		}

	}

	private void submitSelection(){
		// Joins the ids with commas and then drops the last character; for {"a","b"} the builder
		// holds "a,b," and "a,b" is sent, in the set's iteration order.
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = selectedAuthIds.iterator();
		while(it.hasNext()){
			String authId = it.next();
			sb.append(authId+",");
		}
		new SubmitInviteTask(this){

			@Override
			protected void onSuccess(BasicResponse t) {
				// Only code 0 clears the selection; the server message is shown whether or not the
				// code is 0, as long as a response arrives.
				if(t != null){
					if(t.code == 0)
						messageHandler.sendEmptyMessage(1);
					showPrompt(t.message);
				}
			}
			
		}.execute(new WeiboSubmitRequest(accessToken.getUid(), sb.substring(0, sb.length() - 1).toString()));
	}
	
	private void initImageOptions(){
		
		// The same placeholder drawable covers loading, an empty URI and a failed load; avatars
		// are cached in memory and on disk and drawn with a corner radius of 90 pixels.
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
	 * Keeps the submit and clear buttons and the count text in step with the selection; it must
	 * run after every change to selectedAuthIds.
	 */
	private void updateButtons(){
		if(selectedAuthIds.isEmpty()){
			titleRightText2.setEnabled(false);
			bottomLeftText.setEnabled(false);
			titleRightText2.setTextColor(getResources().getColor(R.color.color_666666));
			bottomLeftText.setTextColor(getResources().getColor(R.color.color_666666));
			bottomCenterText.setText(getString(R.string.weibo_action_select_num, "0"));
		} else {
			titleRightText2.setEnabled(true);
			bottomLeftText.setEnabled(true);
			titleRightText2.setTextColor(getResources().getColor(R.color.color_ff9933));
			bottomLeftText.setTextColor(getResources().getColor(R.color.color_ff9933));
			bottomCenterText.setText(getString(R.string.weibo_action_select_num, selectedAuthIds.size()));
		}
	}
	
	/**
	 * Renders friends in list order, one cell per entry, with blank padding entries drawn as empty
	 * white cells.
	 */
	public class FriendAdapter extends BaseAdapter{
		
			@Override
			public int getCount() {
				return friends != null ? friends.size() : 0;
			}

			@Override
			public Object getItem(int index) {
				return friends != null ? friends.get(index) : null;
			}

			@Override
			public long getItemId(int index) {
				return index;
			}

			@Override
			public View getView(int position, View view, ViewGroup group) {
				FriendViewHolder holder = null;
				
				// getCount returns 0 while friends is null, so this only runs once the list
				// exists.
				if(friends.size() == 0){
					view = null;
				} else {
					if (view == null) {
						view = LayoutInflater.from(WeiboActionActivity.this).inflate(R.layout.weibo_action_friends_item, null);
						holder = new FriendViewHolder();
						holder.itemLayout = (RelativeLayout) view.findViewById(R.id.weibo_action_friend_gridview_item_layout);
						holder.avatarView = (ImageView) view.findViewById(R.id.weibo_action_friend_gridview_image);
						holder.nameView = (TextView) view.findViewById(R.id.weibo_action_friend_gridview_name);
						holder.messageView = (TextView) view.findViewById(R.id.weibo_action_friend_gridview_message);
						view.setTag(holder);
					} else
						holder = (FriendViewHolder) view.getTag();

					AttentionFriendInfo friend = friends.get(position);
					// Cells are recycled, so every branch resets the name, message, background and
					// image to avoid showing another friend's content.
					if(TextUtils.isEmpty(friend.auth_id) == false){
						holder.nameView.setText(friend.auth_name);
						// Selected friends get an orange background and white name; all others get
						// white and black.
						if(selectedAuthIds.contains(friend.auth_id)){
							holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.color_ff9933));
							holder.nameView.setTextColor(getResources().getColor(R.color.white));
						} else {
							holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
							holder.nameView.setTextColor(getResources().getColor(R.color.black));
						}
						holder.messageView.setText(friend.message);
						
						ImageLoader.getInstance().displayImage(friend.auth_avatar, holder.avatarView, imageOptions);
					} else {
						holder.nameView.setText("");
						holder.messageView.setText("");
						// A null URI makes the loader show the empty-URI placeholder and replaces
						// any avatar left from the cell's earlier use.
						ImageLoader.getInstance().displayImage(null, holder.avatarView, imageOptions);
						holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.white));
					}
				}

				return view;
			}

		}

	/**
	 * Caches a cell's child views in its tag so recycled cells skip findViewById.
	 */
	public class FriendViewHolder{
			RelativeLayout itemLayout;
			ImageView avatarView;
			TextView nameView;
			TextView messageView;
		}
	@SuppressLint("SetJavaScriptEnabled")  
    private void setupWebView() {   
    	// JavaScript, automatic window opening and DOM storage are on; zoom is off.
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
		    	// The view is detached from its parent before it is stopped and destroyed.
		    	centerLayout.removeView(adWebView);
		    	adWebView.stopLoading();
		    	adWebView.removeAllViews();
		    	adWebView.destroy();
		    	// Setting the field to null makes a second call to release skip this block.
		    	adWebView=null;
		    }
		    if (friends != null) {
		    	// Once friends is null, the adapter reports zero items.
		    	friends.clear();
		    	friends = null;
		    }
		  }
}
