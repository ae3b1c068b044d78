/*
 * Shows the signed-in user's group orders in a single-page ViewPager whose page holds a
 * pull-to-refresh list. Orders come from GroupOrderListTask in pages of pageSize, keyed by
 * lastOrderId, and are stored in the shared OperationDataManager list, which refreshOrderList then
 * hands to the adapter. Pulling down reloads from the start and clears the cached list first;
 * scrolling near the end appends the next page after the last cached order. The static
 * AppState.ordersLoaded flag records that orders are cached, so onResume and page selection can
 * redisplay them without a request. Results from login, order-detail and payment screens come back
 * through onActivityResult.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.OrderLotteryAdapter;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.module.OrderQueryState;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.GroupResponse;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.task.GroupOrderListTask;
import com.jalvirex.caipiao.task.UserInfoTask;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;
import com.jalvirex.caipiao.commons.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class GroupOrderActivity extends BasicActivity{
	/**
	 * Posted when a list request starts; onMessage answers it by ending the list's refresh
	 * animation.
	 */
	private final static int NO_DATA_MESSAGE = 0;
	private ViewPager viewPager;
	private List<View> pageViews;
	private View pageView;
	/**
	 * Shared by the list listeners and refreshOrderList: its direction tells onSuccess whether to
	 * clear or append, and its groupOrders backs item clicks.
	 */
	private OrderQueryState orderState = new OrderQueryState(null, null);
	private Bitmap userIcon = null;
	/**
	 * Set from the "isrefersh" extra of the starting intent, a new intent or a child result;
	 * onResume consumes it by dropping cached orders and resetting it to false.
	 */
	private boolean needRefresh = false;
	private boolean titleRight = true;
	private int flag = 0;
	/**
	 * Set by a request-code-3 result; while true, each onResume that reuses cached orders also
	 * reloads user info.
	 */
	private boolean userInfoChanged = false;
	private static final int LEAGUE_DETAIL_CODE = 2;
	private int currentPage = 0;
	private OrderLotteryAdapter adapter;
	private PullToRefreshListView orderListView;
	private String uid;
	/**
	 * Starts true so scrolling cannot request more pages until a first non-empty page has arrived.
	 */
	private boolean isLoading = true;
	/**
	 * "0" asks for the newest orders; otherwise it holds the order_id of the last cached order, so
	 * the next request continues after it.
	 */
	private String lastOrderId = "0";
	private int pageSize = 20;
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.group_order);
		setRightBackgroundRes(R.drawable.detele);
		flag = getIntent().getIntExtra("flag", 0);
		viewPager.setCurrentItem(flag);
		needRefresh = getIntent().getBooleanExtra("isrefersh", false);
		titleRight = getIntent().getBooleanExtra("titleRight", true);
		uid = getIntent().getStringExtra("uid");
		if(titleRight){
			setRightVisibility(View.VISIBLE);
		}else{
			setRightVisibility(View.GONE);
		}
		initImageOptions();
		// The rounded icon is kept in userIcon and recycled in onDestroy.
		userIcon = ImageUtils.cropToRoundedSquare(BitmapFactory.decodeResource(this.getResources(), R.drawable.user_icon));
		adapter = new OrderLotteryAdapter(this);
		orderListView.setAdapter(adapter);
	}
	

	@Override
	public View createContentView() {
		View view = LayoutInflater.from(this).inflate(R.layout.group_order, null);
		initPageViews(view);
		return view;
	}

	/**
	 * Builds exactly one page, so the pager adapter's count is 1 and only page 0 is handled in
	 * PageChangeListener.
	 */
	private void initPageViews(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();
		pageView = getLayoutInflater().inflate(R.layout.diff_view1, null);
		orderListView = (PullToRefreshListView) pageView.findViewById(R.id.mylottery_userinfo_order_list1);
		setupListView(orderListView, orderState);
		pageViews.add(pageView);
		viewPager.setAdapter(new ListPagerAdapter(pageViews));
		viewPager.setCurrentItem(currentPage);
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	
	/**
	 * Item clicks open the order detail, pull-down reloads from the first order, and scrolling
	 * near the bottom loads the next page; pull-up does nothing.
	 */
	private void setupListView(final PullToRefreshListView listView, final OrderQueryState state) {
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeFormatter.now());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts its header at position 0, so row position 1 maps
				// to groupOrders index 0.
				openOrderDetail("订单详情", state.groupOrders.get(position-1).status,state.groupOrders.get(position-1).order_id, uid, "http://api.sample-lottery.example/v1.0/group/order_detail");
			}
		});
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				state.direction = OrderQueryState.SortDirection.DirectionDown;
				requestUserInfo(false);
				// lastOrderId is reset before requestOrders because the task receives it when
				// constructed.
				lastOrderId = "0";
				requestOrders(state, false, listView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads more when fewer rows remain below the last visible one than fit on screen:
				// with 22 rows, 10 visible and last visible position 15, 22 - 15 = 7 < 10 triggers
				// a request. isLoading is set at once so further scroll events do not send
				// duplicates.
				if ((totalItemCount - view.getLastVisiblePosition()) < visibleItemCount && !isLoading) {
					isLoading = true;
					state.direction = OrderQueryState.SortDirection.DirectionUp;
					// With an empty cache lastOrderId keeps its previous value.
					if (OperationDataManager.getInstance().getGroupOrderLotteryInfos().size() != 0) {
						lastOrderId = OperationDataManager.getInstance().getGroupOrderLotteryInfos().get(OperationDataManager.getInstance().getGroupOrderLotteryInfos().size() - 1).order_id;
					}
					requestOrders(state, false, listView);
				}
			}
		});
	}

	@Override
	protected void onButtonClick(View v) {
		switch (v.getId()) {
		}
	}
	
	@Override
	protected void onRightClick(View v) {
		System.out.println("--------------detele---------------");
	}
	
	/**
	 * Refreshes the stored user profile; only the first entry of response.data is saved and passed
	 * on.
	 */
	private void requestUserInfo(boolean cancelable) {
		new UserInfoTask(this, cancelable) {
			@Override
			protected void onSuccess(LoginResponse response) {
				if (response != null && response.code == 0 && response.data != null) {
					UserSession.saveUserInfo(response.data.get(0));
					onUserInfo(response.data.get(0));
				}
			}
		}.execute();
	}
	
	/**
	 * The request goes out with the current uid, lastOrderId and pageSize; onSuccess either
	 * replaces or extends the shared list depending on state.direction.
	 */
	private void requestOrders(final OrderQueryState state, boolean cancelable, final PullToRefreshListView listView) {
		new GroupOrderListTask(this, cancelable, uid, lastOrderId, pageSize) {
			@Override
			protected void showLoadingView() {
				messageHandler.sendEmptyMessage(NO_DATA_MESSAGE);
			}

			@Override
			protected void onSuccess(GroupResponse response) {
				// A failed or empty response only ends the refresh animation and leaves isLoading
				// as it was, so after an empty page further scrolling sends no request.
				if (response != null && response.code == 0 && response.data.size() != 0) {
					if (response.data.size() != 0) {
						isLoading = false;
					}
					// A pull-down replaces the cached orders; a scroll-triggered page is appended
					// after them.
					if (state.direction == OrderQueryState.SortDirection.DirectionDown) {
						OperationDataManager.getInstance().getGroupOrderLotteryInfos().clear();
					}
					OperationDataManager.getInstance().addGroupOrderLotteryInfos(response.data);
					refreshOrderList(currentPage);
					markOrdersLoaded();
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
				}
			}
		}.execute();
	}
	
	private void onUserInfo(UserInfo userInfo) {}
	
	private void refreshOrderList(int web) {
		// Points orderState at the same list the adapter shows, so click positions index the
		// displayed orders.
		orderState.groupOrders = OperationDataManager.getInstance().getGroupOrderLotteryInfos();
		adapter.setOrders(orderState.groupOrders);
		adapter.notifyDataSetChanged();
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			// For page 0, fetches orders only when none are cached, otherwise redisplays the
			// cache.
			currentPage = viewPager.getCurrentItem();
			switch (currentPage) {
			case 0:
				if (!AppState.ordersLoaded) {
					requestOrders(orderState, true, orderListView);
				} else {
					refreshOrderList(currentPage);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");
		// A logged-out user is sent to LoginActivity under request code 1; if the result comes
		// back still logged out, onActivityResult finishes this activity.
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(GroupOrderActivity.this, LoginActivity.class);
			intent.putExtra("willgotoactivity", 18);
			startActivityForResult(intent, 1);
		} else {
			onUserInfo(UserSession.getUserInfo());
			// Clearing the flag and lists here makes the check below fetch fresh orders.
			if (needRefresh) {
				clearOrdersLoaded();
				OperationDataManager.getInstance().clearOrderLists();
				needRefresh = false;
			}
			if (!isOrdersLoaded()) {
				requestUserInfo(true);
				requestOrders(orderState, true, orderListView);
			} else {
				refreshOrderList(currentPage);
				if (userInfoChanged) {
					requestUserInfo(false);
				}
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Logger.log("MyLotteryActivity...onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Logger.log("MyLotteryActivity...onStop");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("MyLotteryActivity...onNewIntent");
		needRefresh = intent.getBooleanExtra("isrefersh", false);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("MyLotteryActivity...onActivityResult");
		// Codes 2 and 3 return after recording their flags; code 1 and non-OK results fall through
		// to the payment check below.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				needRefresh = data.getBooleanExtra("isrefersh", false);
				if (!UserSession.isLoggedIn()) {
					finish();
				}
			} else if (requestCode == LEAGUE_DETAIL_CODE) {
				needRefresh = data.getBooleanExtra("isrefersh", false);
				return;
			}else if(requestCode == 3){
				userInfoChanged = data.getBooleanExtra("userinfo", false);
				return;
			}
		}
		
		// A "success" pay_result triggers checkPayStatus; any other non-empty value shows a
		// dialog, with a message only for "fail" or "cancel".
		if (data != null) {
			String msg = "";
	        String str = data.getExtras().getString("pay_result");
	        if(!TextUtils.isEmpty(str)){
	        	if (str.equalsIgnoreCase("success")) {
	        		checkPayStatus(tradeNo, "UnionPayMobileApp");
	            } else {
	            	if (str.equalsIgnoreCase("fail")) {
	            		msg = "支付失败！";
	            	} else if (str.equalsIgnoreCase("cancel")) {
	            		msg = "用户取消了支付";
	            	}
	            	XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
	            	builder.setMessage(msg);
	            	builder.setInverseBackgroundForced(true);
	            	builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
	            		@Override
	            		public void onClick(DialogInterface dialog, int which) {
	            			dialog.dismiss();
	            		}
	            	});
	            	builder.create().show();
	            }
	        }
		}
	}
	
	/**
	 * Appends uid and order_id as query parameters to url and opens the page in WXEntryActivity;
	 * its result arrives under LEAGUE_DETAIL_CODE and can set needRefresh for the next onResume.
	 */
	private void openOrderDetail(String title, String order_status, String orderId, String uid, String url){
		Intent intent = null;
		intent = new Intent(this, WXEntryActivity.class);
		String loadUrl = "";
		loadUrl = url + "?uid="+uid+"&order_id="+orderId;
		intent.putExtra("loadurl", loadUrl);
		intent.putExtra("titlecontent", title);
		intent.putExtra("from", "Room");
		intent.putExtra("orderId", orderId);
		intent.putExtra("uid", uid);
		intent.putExtra("orderStatus", order_status);
		this.startActivityForResult(intent,LEAGUE_DETAIL_CODE);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the loaded flag and the shared order lists so the next instance fetches again,
		// then recycles the icon bitmap.
		super.onDestroy();
		clearOrdersLoaded();
		OperationDataManager.getInstance().clearOrderLists();
		if(userIcon != null && !userIcon.isRecycled()){
			userIcon.recycle();
			userIcon = null;
		}
		adapter.clearOrders();
	}
	
	private void initImageOptions(){
	}
	
	@Override
	public void onPayCallback(Activity context, String tn) {
		// Starts the UnionPay payment for trade number tn from the given activity.
		UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, tn, "00");
	}
	
	@Override
	protected void onMessage(Message message) {
		super.onMessage(message);
		switch (message.what) {
			case NO_DATA_MESSAGE:
				orderListView.onRefreshComplete();
				break;
		}
	}


	@Override
	protected void onPayFinished() {
		super.onPayFinished();
		// After a payment the user profile is reloaded.
		requestUserInfo(true);
	}

	private void markOrdersLoaded(){
		// AppState.ordersLoaded is static, so it outlives this activity instance until
		// clearOrdersLoaded runs.
		AppState.ordersLoaded = true;
	}
	
	private void clearOrdersLoaded(){
		AppState.ordersLoaded = false;
	}
	
	private boolean isOrdersLoaded(){
		return AppState.ordersLoaded;
	}
	
	/**
	 * Serves a fixed list of prebuilt views; each page view itself is the key returned by
	 * instantiateItem.
	 */
	private class ListPagerAdapter extends PagerAdapter {
		
		private List<View> pages = null;
		
		private ListPagerAdapter(List<View> pages) {
			this.pages = pages;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view is returned as the page key so isViewFromObject can compare by identity.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
