/*
 * Shows a member's orders for one room in three swipeable tabs, each a pull-to-refresh list with
 * its own OrderQueryState and MemberOrderAdapter. createContentView builds the pager, tab labels
 * and highlight icons, then setupViews reads the launching intent. onResume checks the login, then
 * fetches the current tab's orders through MemberOrderListTask unless that tab's static AppState
 * flag says it has already loaded. Orders are cached per tab index in the OperationDataManager
 * singleton, and showTabContent hands those cached lists to the adapters. Results from the login
 * screen, the order detail screen, the user info screen and UnionPay all come back through
 * onActivityResult.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.MemberOrderAdapter;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.module.OrderQueryState;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.response.MemberOrderResponse;
import com.jalvirex.caipiao.task.MemberOrderListTask;
import com.jalvirex.caipiao.task.UserInfoTask;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class MemberShareOrderActivity extends BasicActivity{

	/**
	 * Pages in tab order: index 0 all orders, 1 waiting, 2 won. ViewPageAdapter reads this same
	 * list.
	 */
	private List<View> pageViews;
	
	private ViewPager viewPager;

	/** 全部订单按钮*/
	private TextView allTabText;
	
	/** 等待开奖按钮*/
	private TextView waitTabText;
	
	/** 中奖订单按钮*/
	private TextView winTabText;
	
	/** 全部订单按钮是否选中图标*/
	private ImageView allSelectIcon;
	
	/** 等待开奖按钮是否选中图标*/
	private ImageView waitSelectIcon;
	
	/** 中奖订单按钮是否选中图标*/
	private ImageView winSelectIcon;
	
	private View allPage;
	
	private View waitPage;
	
	private View winPage;

	private PullToRefreshListView allListView;
	
	private PullToRefreshListView waitListView;
	
	private PullToRefreshListView winListView;
	
	/**
	 * Comes from the "room_id" intent extra and is passed to every order list request.
	 */
	private String roomId;
	
	/**
	 * Adapter for tab 0, created in setupViews. The tab 1 and tab 2 adapters are created lazily,
	 * on the first showTabContent call for their tab.
	 */
	private MemberOrderAdapter amountAdapter;
	
	private MemberOrderAdapter rateAdapter;
	
	private MemberOrderAdapter bonusAdapter;
	
	/**
	 * Only moves the pager to a fixed tab. Loading and highlighting then happen in
	 * PageChangeListener.onPageSelected.
	 */
	private class TabClickListener implements View.OnClickListener {

		private int tabIndex = 0;
		
		public TabClickListener(int index) {
			tabIndex = index;
		}
		
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}

	}
	
	private DisplayImageOptions displayOptions;
	/**
	 * Per-tab request state, paired in initViewPager and showTabContent: amountQuery drives tab 0,
	 * bonusQuery tab 1 and rateQuery tab 2. Each holds the paging counters, the direction and the
	 * order list its adapter shows.
	 */
	private OrderQueryState amountQuery = new OrderQueryState(null,null);
	private OrderQueryState rateQuery = new OrderQueryState("3",null);
	private OrderQueryState bonusQuery = new OrderQueryState(null,"2");
	/**
	 * Rounded copy of the default user icon, made in setupViews and recycled in onDestroy.
	 */
	private Bitmap avatarBitmap = null;
	/**
	 * Set from an "isrefersh" extra (launch intent, onNewIntent, results of requests 1 and 2). The
	 * next onResume then clears every loaded flag and cached list, forcing a fresh fetch.
	 */
	private boolean refreshPending = false;
	private boolean showRightTitle = true;
	private  int initialTab = 0;
	/**
	 * Set by the result of request 3. When the current tab is already loaded, onResume then
	 * reloads the user info.
	 */
	private boolean userInfoChanged = false;
	/**
	 * Selected tab index, updated in onPageSelected. It chooses the list, query, sort key, loaded
	 * flag and highlight used by most methods.
	 */
	private int currentPage = 0;
	
	/**
	 * Guards scroll paging. It starts true, so no next-page request fires before the first
	 * non-empty response. It becomes false only on such a response and true again when a next-page
	 * request starts.
	 */
	private boolean loading = true;
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.orderform_member_order);
		setRightBackgroundRes(R.drawable.detele);

		// The "flag" extra picks the tab to show first, 0 when absent.
		initialTab = getIntent().getIntExtra("flag", 0);
		viewPager.setCurrentItem(initialTab);
		refreshPending = getIntent().getBooleanExtra("isrefersh", false);
		
		// The right title button stays visible unless the "titleRight" extra is false.
		showRightTitle = getIntent().getBooleanExtra("titleRight", true);
		if(showRightTitle){
			setRightVisibility(View.VISIBLE);
		}else{
			setRightVisibility(View.GONE);
		}
		
		roomId = getIntent().getStringExtra("room_id");
		
		initDisplayOptions();
		avatarBitmap = ImageUtils.cropToRoundedSquare(BitmapFactory.decodeResource(this.getResources(),R.drawable.user_icon));
	
		// Only tab 0 gets its adapter here; the other two are attached in showTabContent.
		amountAdapter = new MemberOrderAdapter(this, "amount");
		allListView.setAdapter(amountAdapter);
	}

	@Override
	public View createContentView() {

		View view = LayoutInflater.from(this).inflate(R.layout.member_order,
				null);
	
		// initTabs must run before initStatusIcons, because updateTabColors, called from
		// initStatusIcons, sets colors on the tab text views.
		initViewPager(view);
		initTabs(view);
		initStatusIcons(view);

		return view;
	}

	private void initViewPager(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();
		
		LayoutInflater inflater = getLayoutInflater();
		// All three pages inflate the same layout, so each list is found by the same id inside its
		// own page.
		allPage = inflater.inflate(R.layout.diff_view1, null);
		waitPage = inflater.inflate(R.layout.diff_view1, null);
		winPage = inflater.inflate(R.layout.diff_view1, null);
		allListView= (PullToRefreshListView) allPage.findViewById(R.id.mylottery_userinfo_order_list1);
		waitListView= (PullToRefreshListView) waitPage.findViewById(R.id.mylottery_userinfo_order_list1);
		winListView= (PullToRefreshListView) winPage.findViewById(R.id.mylottery_userinfo_order_list1);
		
		// Tab 1's list uses bonusQuery and tab 2's uses rateQuery, matching the adapters chosen in
		// showTabContent.
		setupListView(allListView,amountQuery);
		setupListView(waitListView,bonusQuery);
		setupListView(winListView,rateQuery);
		
		// 添加到我们的PageView容器中
		pageViews.add(allPage);
		pageViews.add(waitPage);
		pageViews.add(winPage);

		// 用容器填充我们的pageAdapter
		ViewPageAdapter pageAdapter = new ViewPageAdapter(pageViews);
		// 设置adapter为我们ViewPager控件的adapter
		viewPager.setAdapter(pageAdapter);
		// 设置初始显示的Page
		viewPager.setCurrentItem(currentPage);
		// 添加切换监听器
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}
	
	private void initStatusIcons(View view){
		allSelectIcon=(ImageView)view.findViewById(R.id.lottery_order_status_all_select);
		waitSelectIcon=(ImageView)view.findViewById(R.id.lottery_order_status_wait_select);
		winSelectIcon=(ImageView) view.findViewById(R.id.lottery_order_status_open_select);
		updateTabColors();
	}
	
	private void initTabs(View view) {
		allTabText = (TextView) view
				.findViewById(R.id.lottery_order_status_all_select_view);
		waitTabText = (TextView) view
				.findViewById(R.id.lottery_order_status_wait_select_view);
		winTabText = (TextView) view
				.findViewById(R.id.lottery_order_status_win_select_view);
		

		allTabText.setOnClickListener(new TabClickListener(0));

		waitTabText.setOnClickListener(new TabClickListener(1));

		winTabText.setOnClickListener(new TabClickListener(2));

	}

	/**
	 * Wires one tab's list so that an item click opens the order detail, pulling down reloads from
	 * the first page, and scrolling near the end requests the next page. The listeners capture
	 * this list and query.
	 */
	private void setupListView(final PullToRefreshListView listView,final OrderQueryState query){
		AdapterView.OnItemClickListener activityItemClickListener =  new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				
				String tempString2 = "订单详情";
				// The clicked position is one ahead of the order list: position 1 reads
				// memberOrders index 0.
				String lotteryStatus=query.memberOrders.get(position-1).lottery_status;
				String OrderId=query.memberOrders.get(position-1).order_id;
				String uid= query.memberOrders.get(position-1).uid;
				String urlstr2 = "http://app.lottery.example/v1.0/group/order_detail";
				// Opens the detail screen with request code 2; its result can set refreshPending.
				showOrderDetail(tempString2, lotteryStatus, OrderId, uid, urlstr2);
			}

		};
		listView.setOnItemClickListener(activityItemClickListener);
		// Pulling up does nothing here, because paging is driven by onScroll. After the first
		// response, loadOrders narrows the mode to PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> arg0) {
				// A pull resets the tab: direction Down makes the response replace the cached
				// list, the counters return to 1, and last id "0" asks for the start of the list.
				// User info is also refreshed without the refresh flag.
				query.direction = OrderQueryState.SortDirection.DirectionDown;
				query.pageIndex = 1;
				query.pageSize = 1;
				loadUserInfo(false);
				loadOrders(query,false,listView,getSortKey(),"0");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				
			}
		});
		/** 上滑获取更多 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires near the bottom. For example, with 20 items, the last visible at position
				// 17 and 5 visible: 20 - 17 = 3 < 5, so a request starts. Setting loading to true
				// blocks repeats until a non-empty success.
				if (totalItemCount - view.getLastVisiblePosition() < visibleItemCount && !loading) {
					loading = true;
					query.direction = OrderQueryState.SortDirection.DirectionUp;
					// pageSize keeps the index from before the increment. For example, pageIndex 2
					// becomes pageSize 2 and pageIndex 3; showLoadingView copies pageSize back
					// into pageIndex.
					query.pageSize = query.pageIndex;
					query.pageIndex++;
				
					// Reads the cached list of currentPage and sends the id of its last order as
					// lastId. With nothing cached, no request is made.
					if(OperationDataManager.getInstance().getMemberOrders(currentPage).size() != 0){
						loadOrders(query,false, listView ,getSortKey(),OperationDataManager.getInstance().getMemberOrders(currentPage).get(OperationDataManager.getInstance().getMemberOrders(currentPage).size() -1).id);
					}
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
	 * On code 0 with data, stores the first returned record in UserSession and passes it to
	 * updateUserInfo.
	 */
	public void loadUserInfo(boolean isrefersh) {
		new UserInfoTask(this, isrefersh) {

			@Override
			protected void onSuccess(LoginResponse response) {
				if (response != null && response.code == 0
						&& response.data != null) {
					UserSession.saveUserInfo(response.data.get(0));
					updateUserInfo(response.data.get(0));
				}
			}

		}.execute();
	}

	/**
	 * order is the tab's sort key. lastId is "0" for the first page, or the id of the last cached
	 * order when paging.
	 */
	public void loadOrders(final OrderQueryState query,
			boolean isrefersh, final PullToRefreshListView listView,final String order,final String lastId){

		// The tab showing when the request starts: the response belongs to it, even if another
		// tab shows by the time it arrives.
		final int page = currentPage;
		new MemberOrderListTask(this,isrefersh,roomId, order,lastId) {
			@Override
			protected void onSuccess(MemberOrderResponse response) {
				// The flag is set for the request's tab, even if the response is empty or failed.
				markTabLoaded(page);
				// After any response, pulling up is no longer offered on this list.
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// An empty or failed response ends the refresh indicator but leaves loading and
				// the cache as they were.
				if (response != null && response.code == 0
						&& response.data.size() != 0) {
					loading = false;
					// Down replaces the tab's cached orders; Up appends the new page after them.
					if (query.direction == OrderQueryState.SortDirection.DirectionDown)
						OperationDataManager.getInstance().getMemberOrders(page).clear();
					OperationDataManager.getInstance().addMemberOrders(response.data,page);
					// Uses the request's tab, so a late response redraws that tab's adapter even
					// when another tab is showing.
					showTabContent(page);
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
				}
			}

			@Override
			protected void showLoadingView() {
					// Puts pageIndex back to the value saved in pageSize, then posts message 0,
					// which stops the refresh indicator on the currently shown list.
					query.pageIndex = query.pageSize;
					messageHandler.sendEmptyMessage(0);
			}

		}.execute();
	}

	private void updateUserInfo(UserInfo userInfo) {
	
		}
	
	private void showTabContent(int tabIndex) {
	
		// The default branch covers tab 0 and any other index, always filling amountAdapter. For
		// tabs 1 and 2, the first call creates and attaches an adapter bound to the cached list;
		// later calls pass the list the query already holds and notify the adapter.
		switch (tabIndex) {
		default:
			amountQuery.memberOrders = OperationDataManager.getInstance().getMemberOrders(tabIndex);
			amountAdapter.setOrders(amountQuery.memberOrders);
			amountAdapter.notifyDataSetChanged();
			break;
		case 1:
			if (bonusAdapter == null) {
				bonusAdapter = new MemberOrderAdapter(this, "bonus");
				bonusQuery.memberOrders = OperationDataManager.getInstance().getMemberOrders(tabIndex);
				bonusAdapter.setOrders(bonusQuery.memberOrders);
				waitListView.setAdapter(bonusAdapter);
			}
			else {
				bonusAdapter.setOrders(bonusQuery.memberOrders);
				bonusAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (rateAdapter == null) {
				rateAdapter = new MemberOrderAdapter(this, "rate");
				rateQuery.memberOrders = OperationDataManager.getInstance().getMemberOrders(tabIndex);
				rateAdapter.setOrders(rateQuery.memberOrders);
				winListView.setAdapter(rateAdapter);
			}
			else {
				rateAdapter.setOrders(rateQuery.memberOrders);
				rateAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");
		// Not logged in: opens LoginActivity with request code 1, and its result is handled in
		// onActivityResult.
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(MemberShareOrderActivity.this,
					LoginActivity.class);
			intent.putExtra("willgotoactivity", 18);
			startActivityForResult(intent, 1);
		} else {
			updateUserInfo(UserSession.getUserInfo());
			if (refreshPending) {
				// Flags are cleared before the isTabLoaded check below, so a pending refresh
				// always refetches the current tab.
				clearTabLoaded();
				OperationDataManager.getInstance().clearOrderLists();
				refreshPending = false;
			}
			// Only the current tab is fetched here; the other tabs load when first selected.
			if (!isTabLoaded()) {
				loadUserInfo(true);
				switch (currentPage) {
				default:
					loadOrders(amountQuery, true, allListView,getSortKey(),"0");
					break;
				case 1:
					loadOrders(bonusQuery, true, waitListView,getSortKey(),"0");
					break;
				case 2:
					loadOrders(rateQuery, true, winListView,getSortKey(),"0");
					break;
				}
			} else {
				showTabContent(currentPage);
				if(userInfoChanged){
					loadUserInfo(false);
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
		// Only records the flag; the refetch happens in onResume.
		refreshPending = intent.getBooleanExtra("isrefersh", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("MyLotteryActivity...onActivityResult");
		// Request 1 falls through to the payment check below. Requests 2 and 3 return early. Other
		// codes, and results that are not OK, reach the payment check whenever data is non-null.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				refreshPending = data.getBooleanExtra("isrefersh", false);
				// Leaving the login screen while still logged out closes this screen too.
				if (!UserSession.isLoggedIn())
					finish();
			} else if(requestCode == 2){
				refreshPending = data.getBooleanExtra("isrefersh", false);
				return;
			}else if(requestCode == 3){
				userInfoChanged = data.getBooleanExtra("userinfo", false);
				return;
			}
		}
		// 银联支付返回结果
		if (data != null) {
			 String payMessage = "";
             // UnionPay reports "success", "fail" or "cancel" under "pay_result". Success checks
             // the payment status; fail or cancel shows a dialog with an OK button that only
             // dismisses it.
             String payResult = data.getExtras().getString("pay_result");
             if (!TextUtils.isEmpty(payResult)) {
                     if (payResult.equalsIgnoreCase("success")) {
                       
                     	checkPayStatus(tradeNo,"UnionPayMobileApp");
                             return;
                     } else {
                             if (payResult.equalsIgnoreCase("fail")) {
                                     payMessage = "支付失败！";
                             } else if (payResult.equalsIgnoreCase("cancel")) {
                                     payMessage = "用户取消了支付";
                             }
                             XSHAlertDialog.Builder dialogBuilder = new XSHAlertDialog.Builder(this);
                             dialogBuilder.setMessage(payMessage);
                             dialogBuilder.setInverseBackgroundForced(true);
                             dialogBuilder.setNegativeButton("确定",
                                             new DialogInterface.OnClickListener() {
                                                     @Override
                                                     public void onClick(DialogInterface dialog,
                                                                     int which) {
                                                             dialog.dismiss();
                                                     }
                                             });
                             XSHAlertDialog dialog = dialogBuilder.create();
                             dialog.show();
                     }
             }
		}
	}
	
	private void showOrderDetail(String title,String lotteryStatus,String oderId,String uid,String url){
		Intent intent2 = new Intent(MemberShareOrderActivity.this, WXEntryActivity.class);
		 // uid and order_id are appended as query parameters and also passed as separate extras.
		 intent2.putExtra("loadurl", url+"?uid="+uid+"&order_id="+oderId);
		 intent2.putExtra("titlecontent", title);
		intent2.putExtra("from", "Room");
		intent2.putExtra("orderId", oderId);
		intent2.putExtra("uid", uid);
		intent2.putExtra("orderStatus", lotteryStatus);
		startActivityForResult(intent2, 2);
	}
	
	 @Override
	protected void onDestroy() {
		super.onDestroy();
	
		// The loaded flags are static on AppState and the cached orders live in a singleton, so
		// both are reset for the next instance of this screen.
		clearTabLoaded();
		OperationDataManager.getInstance().clearOrderLists();
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		if(rateAdapter!=null){
			rateAdapter.release();
		}
	}
	
	
	 private void initDisplayOptions() {
			// Images are cached in memory and on disk, follow EXIF orientation and get a rounded
			// displayer with radius 90.
			displayOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(90))
					.delayBeforeLoading(0) 
					.build();
		}
	 
	 /**
		 * 实现PageChangeListener接口
		 */
		public class PageChangeListener implements ViewPager.OnPageChangeListener {

			// 当新的页面被选中时调用
			@Override
			public void onPageSelected(int arg0) {
				// On the first visit to a tab, its loaded flag is unset and the orders are
				// fetched. Later visits redraw from the cached list.
				currentPage = viewPager.getCurrentItem(); // 获取当前的页面index
				switch (currentPage) {
				case 0:
					if (!AppState.firstTabLoaded) {
						loadOrders(amountQuery, true, allListView,getSortKey(),"0");
					}
					else
						showTabContent(currentPage);
					break;
				case 1:
					if (!AppState.secondTabLoaded) {
						loadOrders(bonusQuery, true, waitListView,getSortKey(),"0");
					}
					else
						showTabContent(currentPage);
					break;
				case 2:
					if (!AppState.thirdTabLoaded) {
						loadOrders(rateQuery, true, winListView,getSortKey(),"0");
					}
					else
						showTabContent(currentPage);
					break;
				}

				// Runs after every selection, so the highlight follows swipes as well as tab
				// clicks.
				updateTabColors();

			}

			// 当滑动状态改变时调用
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			// 当当前页面被滑动时调用
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

		}

		/**
		 * ViewPage适配器，设置了最基本的一些函数重载
		 */
		public class ViewPageAdapter extends PagerAdapter {

			/**
			 * Shares the activity's page list. Pages are never recreated: destroyItem only
			 * detaches a view, and instantiateItem re-adds the same view.
			 */
			private List<View> pageViews;

			public ViewPageAdapter(List<View> pageViews) {
				this.pageViews = pageViews;
			}

			@Override
			public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
				arg0.removeView(pageViews.get(arg1));
			}

			@Override
			public Object instantiateItem(ViewGroup arg0, int arg1) {
				arg0.addView(pageViews.get(arg1), 0);
				return pageViews.get(arg1);
			}

			
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The view itself serves as the page key returned by instantiateItem.
				return arg0 == arg1;
			}

		}


		@Override
		public void onPayCallback(Activity context,String tn) {
			String mMode = "00";
	        // Starts the UnionPay payment for transaction number tn; the outcome arrives in
	        // onActivityResult under "pay_result".
	        UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null, tn, mMode);
		}


		@Override
		protected void onMessage(Message msg) {
			super.onMessage(msg);
			// Message 0 is posted by showLoadingView and stops the indicator on the current tab's
			// list.
			switch (msg.what) {
				case 0:
					switch (currentPage) {
					default:
						allListView.onRefreshComplete();
						break;
					case 1:
						waitListView.onRefreshComplete();
						break;
					case 2:
						winListView.onRefreshComplete();
						break;
					}
					break;
			}
		}


		@Override
		protected void onPayFinished() {
			super.onPayFinished();
			// Refreshes the user info once a payment completes.
			loadUserInfo(true);
		}
		
		private void markTabLoaded(int page) {
			// The default branch covers tab 0 and any other index.
			switch (page) {
				default:
					AppState.firstTabLoaded = true;
					break;
				case 1:
					AppState.secondTabLoaded = true;
					break;
				case 2:
					AppState.thirdTabLoaded = true;
			}
		}

		private void clearTabLoaded() {
			AppState.thirdTabLoaded = false;
			AppState.secondTabLoaded = false;
			AppState.firstTabLoaded = false;
		}

		/**
		 * Reports the loaded flag for currentPage; indices other than 1 and 2 read the tab 0 flag.
		 */
		private boolean isTabLoaded() {
			switch (currentPage) {
				default:
					return AppState.firstTabLoaded;
				case 1:
					return AppState.secondTabLoaded;
				case 2:
					return AppState.thirdTabLoaded;
			}
		}
		
		/**
		 * The selected tab gets color_518f5e text and icon, the others black text and a white
		 * icon. It runs at startup with currentPage 0 and on every page change.
		 */
		private void updateTabColors() {
			switch (currentPage) {
			default:
				allTabText.setTextColor(getResources().getColor(
						R.color.color_518f5e));
				waitTabText
						.setTextColor(getResources().getColor(R.color.black));
				winTabText
						.setTextColor(getResources().getColor(R.color.black));
				
				
				allSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.color_518f5e));
				waitSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.white));
				winSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.white));
				break;
			case 1:
				allTabText
						.setTextColor(getResources().getColor(R.color.black));
				waitTabText.setTextColor(getResources().getColor(
						R.color.color_518f5e));
				winTabText
						.setTextColor(getResources().getColor(R.color.black));
				
				allSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.white));
				waitSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.color_518f5e));
				winSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.white));
				break;
			case 2:
				allTabText
						.setTextColor(getResources().getColor(R.color.black));
				waitTabText
						.setTextColor(getResources().getColor(R.color.black));
				winTabText.setTextColor(getResources().getColor(
						R.color.color_518f5e));
				
				allSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.white));
				waitSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.white));
				winSelectIcon.setImageDrawable(getResources().getDrawable(
						R.color.color_518f5e));
				break;
			}

		}
		
		/**
		 * Sort key sent with each order request: tab 1 gives "bonus", tab 2 gives "rate", and any
		 * other index gives "amount".
		 */
		private String getSortKey() {
			switch (currentPage) {
				case 1:
					return "bonus";
				case 2:
					return "rate";
				default:
					return "amount";
			}
		}
}
