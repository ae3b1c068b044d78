/*
 * Shows the signed-in user's lottery orders on four swipeable pages (all, waiting, "3" and "0"
 * status filters), each a pull-to-refresh list with its own OrderQueryState. A tab index from 0 to
 * 3 links each page position to its query state, list view, adapter, cached row list in
 * OperationDataManager and loaded flag in AppState. Resuming or changing page calls loadOrders
 * only when AppState says that tab has not loaded. Otherwise showTabContent rebinds the cached
 * rows. Tapping an order opens WXEntryActivity, and payment results come back through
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.MyLotteryAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.dialog.ConfirmDialog;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.util.OrderUtil;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.module.OrderQueryState;
import com.jalvirex.caipiao.module.OrderQueryState.SortDirection;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.request.MyLotteryRequest;
import com.jalvirex.caipiao.response.Body;
import com.jalvirex.caipiao.response.MyLotteryResponse;
import com.jalvirex.caipiao.task.BaseAsyncTask;
import com.jalvirex.caipiao.task.MyLotteryTask;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.List;

public class MyLotteryActivity extends BasicActivity implements ConfirmDialog.ConfirmListener

{
	/**
	 * Static reference to the live activity, set in createContentView and reset to null in
	 * onDestroy.
	 */
	public static MyLotteryActivity instance;
	/**
	 * TAB的底下图标
	 */
	private ImageView	allSelectIcon; // 全部
	private ImageView	waitSelectIcon; // 待开奖
	private ImageView	winSelectIcon; // 已开奖
	private ImageView noPaySelectIcon;
	/**
	 * Built in initImageOptions with memory and disk caching and a rounded displayer.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * page的四个view
	 */
	private View			 allPage;     
	private View			 waitPage;
	private View			 winPage;
	private View 			 noPayPage;
	private PullToRefreshListView allOrderList;
	private PullToRefreshListView waitOrderList;
	private PullToRefreshListView winOrderList;
	private PullToRefreshListView noPayOrderList;
	private MyLotteryAdapter allAdapter;
	private MyLotteryAdapter winAdapter;
	private MyLotteryAdapter waitAdapter;
	private MyLotteryAdapter noPayAdapter;

	/**
	 * One query state per tab. loadOrders maps them to tabs by identity (all 0, wait 1, win 2,
	 * noPay 3). Each holds the paging counters, the hasMore scroll guard and the row list its
	 * adapter shows.
	 */
	private OrderQueryState  allQuery  = new OrderQueryState(null, null);
	private OrderQueryState  winQuery  = new OrderQueryState("3", null);
	private OrderQueryState  waitQuery = new OrderQueryState(null, "2");
	private OrderQueryState noPayQuery = new OrderQueryState("0", null);

	private ViewPager viewPager;
	private List<View> pageViews;
	private Bitmap avatarBitmap = null;

	/**
	 * Comes from the "isrefersh" extra in setupViews, onNewIntent or the results of requests 1 and
	 * 2. When true at onResume, every loaded flag and cached list is cleared so the current tab
	 * reloads.
	 */
	private boolean refreshPending = false;
	private boolean showRightTitle = true; // default can see the button.
	/**
	 * Used as the first ViewPager page index in setupViews.
	 */
	private int startFlag = 0; // page shown first: 0: the first page, 1: the second page
	/**
	 * When 1, showOrderDetail sends the serialized orderBody and "RoomS" instead of the uid.
	 */
	private int fromFlag = 0; // 1: from the Room
	private boolean userInfoChanged = false;
	private TextView allTabText;
	private TextView waitTabText;
	private TextView winTabText;
	private TextView noPayTabText;
	/**
	 * Index of the selected page, 0–3. It drives updateTabColors, isTabLoaded, onMessage and which
	 * query onResume loads.
	 */
	private int currentTab = 0;
	/**
	 * Shared by all four lists and refilled on each item click, just before showOrderDetail may
	 * serialize it.
	 */
	private Body orderBody = new Body();

	/**
	 * Uses the pager, tab texts and icons, so createContentView must have built them first.
	 */
	@Override
	public void setupViews(Bundle savedState) {
		setTitleRes(R.string.orderform_my_order);
		setRightBackgroundRes(R.drawable.detele_order);
		
		startFlag = getIntent().getIntExtra("flag", 0);
		// Removes the listener added in initViewPager before jumping to startFlag, so the jump
		// fires no onPageSelected and starts no load (onResume loads instead). A single new
		// listener is added afterwards.
		this.viewPager.clearOnPageChangeListeners();
		this.viewPager.setCurrentItem(startFlag);
		// ViewPager clamps the index to its page range, so reading it back keeps currentTab within
		// 0–3 even for an out-of-range flag.
		currentTab = this.viewPager.getCurrentItem();
		updateTabColors();
		this.viewPager.addOnPageChangeListener(new PageChangeListener());
		refreshPending = getIntent().getBooleanExtra("isrefersh", false);
		showRightTitle = getIntent().getBooleanExtra("titleRight", true);
		if (showRightTitle) {
			this.setRightVisibility(View.VISIBLE);
		} else {
			this.setRightVisibility(View.GONE);
		}
		fromFlag = getIntent().getIntExtra("fromFlag", 0);

		this.initImageOptions();
		// Recycled in onDestroy.
		avatarBitmap = ImageUtils.cropToRoundedSquare(BitmapFactory.decodeResource(this.getResources(), R.drawable.user_icon));
		// Created eagerly because the tab-0 branch of showTabContent uses allAdapter without a
		// null check. The other three adapters are created lazily there.
		allAdapter = new MyLotteryAdapter(MyLotteryActivity.this);
		allOrderList.setAdapter(allAdapter);
	}

	@Override
	public View createContentView() {
		instance = this;
		View view = LayoutInflater.from(this).inflate(R.layout.mylottery, null);
		initViewPager(view);
		initTabs(view);
		initStatusIcons(view);
		// Starts with empty per-tab order lists in OperationDataManager.
		OperationDataManager.getInstance().clearOrderLists();
		return view;
	}

	/**
	 * 初始化Viewpager页
	 */
	private void initViewPager(View parentView) {
		viewPager = (ViewPager) parentView.findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();
		
		LayoutInflater mLi = getLayoutInflater();
		allPage         = mLi.inflate(R.layout.diff_view1, null);
		waitPage        = mLi.inflate(R.layout.diff_view1, null);
		winPage         = mLi.inflate(R.layout.diff_view1, null);
		noPayPage 		= mLi.inflate(R.layout.diff_view1, null);
		allOrderList   = (PullToRefreshListView)allPage.findViewById(R.id.mylottery_userinfo_order_list1);
		waitOrderList  = (PullToRefreshListView)waitPage.findViewById(R.id.mylottery_userinfo_order_list1);
		winOrderList   = (PullToRefreshListView)winPage.findViewById(R.id.mylottery_userinfo_order_list1);
		noPayOrderList = (PullToRefreshListView)noPayPage.findViewById(R.id.mylottery_userinfo_order_list1);
		
		setupListView(allOrderList,allQuery);
		setupListView(waitOrderList,waitQuery);
		setupListView(winOrderList,winQuery);
		setupListView(noPayOrderList,noPayQuery);
		
		// The add order fixes the tab indices used by TabClickListener, loadOrders,
		// showTabContent, markTabLoaded and isTabLoaded.
		pageViews.add(allPage);
		pageViews.add(waitPage);
		pageViews.add(winPage);   
		pageViews.add(noPayPage);
		viewPager.setAdapter(new PageViewAdapter(pageViews));
		viewPager.setCurrentItem(currentTab);
		// setupViews removes this listener again and adds a fresh one.
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}
	
	private void initStatusIcons(View parentView) {
		allSelectIcon = (ImageView) parentView.findViewById(R.id.lottery_order_status_all_select);
		waitSelectIcon= (ImageView) parentView.findViewById(R.id.lottery_order_status_wait_select);
		winSelectIcon = (ImageView) parentView.findViewById(R.id.lottery_order_status_open_select);
		noPaySelectIcon		= (ImageView) parentView.findViewById(R.id.lottery_order_status_no_pay_select);
		// Sets the tab text colors too, so initTabs must run first, as createContentView does.
		updateTabColors();
	}
	
	private void initTabs(View parentView) {
		/* Tab初始化 */
		allTabText = (TextView) parentView.findViewById(R.id.lottery_order_status_all_select_view);
		waitTabText = (TextView) parentView.findViewById(R.id.lottery_order_status_wait_select_view);
		winTabText = (TextView) parentView.findViewById(R.id.lottery_order_status_win_select_view);
		noPayTabText = (TextView) parentView.findViewById(R.id.lottery_order_status_nopay_select_view);
		// Each click only moves the pager. PageChangeListener then loads and recolors.
		allTabText.setOnClickListener(new TabClickListener(0));
		waitTabText.setOnClickListener(new TabClickListener(1));
		winTabText.setOnClickListener(new TabClickListener(2));
		noPayTabText.setOnClickListener(new TabClickListener(3));
	}
	
	/**
	 * Wires one list to its query state: item click opens the order, pull-down reloads page 1, and
	 * scrolling near the end fetches the next page. All three listeners capture this list and
	 * state.
	 */
	private void setupListView(final PullToRefreshListView listView,final OrderQueryState state){
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh header takes position 0 of the inner list, so row n maps to
				// lotteryOrders index n - 1.
				orderBody.bonus = state.lotteryOrders.get(position - 1).lottery_total_bonus;
		        orderBody.uid = UserSession.getUserInfo().uid;
		        orderBody.order_id = state.lotteryOrders.get(position - 1).order_id;
		        orderBody.lotteryStatus = state.lotteryOrders.get(position - 1).lottery_status;
		        // The amount string is parsed and truncated toward zero, e.g. "12.80" becomes 12.
		        // A non-numeric amount throws NumberFormatException.
		        double dd = Double.parseDouble(state.lotteryOrders.get(position - 1).amount);
		        orderBody.amount = (int)dd;
		        // The order detail address carries the uid and order id as query parameters.
		        orderBody.orderDetailUrl = "http://app.lottery.example/v1.0/group/order_detail?uid=" + UserSession.getUserInfo().uid + "&order_id=" + state.lotteryOrders.get(position - 1).order_id;
		        orderBody.state = state.lotteryOrders.get(position - 1).show_status;
		        orderBody.playType = state.lotteryOrders.get(position - 1).description;
				showOrderDetail("订单详情", state.lotteryOrders.get(position - 1).status, state.lotteryOrders.get(position - 1).order_id, "http://app.lottery.example/v1.0/order/detail", OrderUtil.getDescription(MyLotteryActivity.this, state.lotteryOrders.get(position - 1)), OrderUtil.getTitle(MyLotteryActivity.this, state.lotteryOrders.get(position - 1)));
			}
		});
		// Only pulling from the top is enabled. The next page is fetched by onScroll, so the
		// pull-up handler does nothing.
		listView.setMode(Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// DirectionDown makes onSuccess replace the tab's cached list rather than append.
				// Setting both counters to 1 restarts from the first page.
				state.direction = SortDirection.DirectionDown;
					state.pageIndex = 1;
					state.pageSize = 1;
				loadOrders(state,false,listView);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到底部后自动加载，判断listview已经滑到最后一个item
				if ((totalItemCount - view.getLastVisiblePosition() != 0) && (totalItemCount - view.getLastVisiblePosition() < visibleItemCount) && !state.hasMore) {
					// Setting hasMore blocks further scroll loads until onSuccess or
					// showLoadingView clears it.
					state.hasMore = true;
					state.direction = SortDirection.DirectionUp;
					// pageSize saves the current page so showLoadingView can roll pageIndex back
					// to it. For example, page 2 stores 2 and requests page 3. showLoadingView
					// restores 2, and a successful reply sets the page_number it returned.
					state.pageSize = state.pageIndex;
					state.pageIndex++;
					loadOrders(state,false,listView);
				}
			}
		});
	}
	
	@Override
	protected void onButtonClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}
	
	@Override
	protected void onRightClick(View v) {
		// The activity itself is passed as the dialog's ConfirmListener.
		ConfirmDialog dialog = new ConfirmDialog(this, 0, this);
		dialog.show();
	}

	/* 加载数据和展示数据 */
	public void loadOrders(final OrderQueryState state,final boolean needRefreshMyInfo,final PullToRefreshListView listView) {
		// Identity comparison against the four fields. Any other state falls back to tab 0.
		final int tab = state == waitQuery ? 1 : state == winQuery ? 2 : state == noPayQuery ? 3 : 0;
		new MyLotteryTask(this,needRefreshMyInfo) {
			
			@Override
			protected void onSuccess(MyLotteryResponse result) {
				// Marks the requested tab as loaded even when the response fails, so a later tab
				// switch shows the cache instead of requesting again.
				markTabLoaded(tab);
				if (result != null && result.code == 0 && result.data != null) {
					// On the last page hasMore is left as onScroll set it, so scrolling stops
					// requesting. On other pages it is cleared only if rows came back.
					if (result.data.page_number == result.data.page_count) {
						listView.setMode(Mode.PULL_FROM_START);
					} else if (result.data.rows.size() != 0) {
						state.hasMore = false;
					}
					// A pull-down replaces the cached rows. A scroll load appends and records the
					// page the server returned.
					if (state.direction == SortDirection.DirectionDown) {
						OperationDataManager.getInstance().getOrderLotteryInfos(tab).clear();
					} else {
						state.pageIndex = result.data.page_number;
					}
					// Appends the rows to the tab's list in OperationDataManager, which
					// showTabContent then binds to the adapter.
					OperationDataManager.getInstance().addOrderLotteryInfos(result.data.rows,tab);
					showTabContent(tab);
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
				}
			}
			
			@Override
			protected void showLoadingView() {
				// Reopens the scroll guard and rolls pageIndex back to the saved page. Message 0
				// makes onMessage end the refresh on the current tab's list, which is not
				// necessarily this request's list.
				state.hasMore = false;
				state.pageIndex = state.pageSize;
				messageHandler.sendEmptyMessage(0);
			}
			
		}.executeOnExecutor(BaseAsyncTask.executor, new MyLotteryRequest[] { new MyLotteryRequest(state.pageIndex,state.keyword,state.accountName) });
	}

	private void updateUserInfo(final UserInfo userInfo) {
	}

	/**
	 * For tabs 1–3, the first call creates the adapter and stores OperationDataManager's list for
	 * that tab in the query state. Later calls reuse that stored reference, so new rows appear
	 * only while it is the same list object OperationDataManager fills. Tab 0 fetches the list
	 * again on every call.
	 */
	private void showTabContent(int index) {
		switch (index) {
		case 1:
			if(waitAdapter == null){
				waitAdapter = new MyLotteryAdapter(MyLotteryActivity.this);
				waitQuery.lotteryOrders = OperationDataManager.getInstance().getOrderLotteryInfos(index);
				waitAdapter.setOrders(waitQuery.lotteryOrders);
				waitOrderList.setAdapter(waitAdapter);
			}else{
				waitAdapter.setOrders(waitQuery.lotteryOrders);
				waitAdapter.notifyDataSetChanged();
			};
			break;
		case 2:
			if(winAdapter == null){
				winAdapter = new MyLotteryAdapter(MyLotteryActivity.this);
				winQuery.lotteryOrders = OperationDataManager.getInstance().getOrderLotteryInfos(index);
				winAdapter.setOrders(winQuery.lotteryOrders);
				winOrderList.setAdapter(winAdapter);
			}else{
				winAdapter.setOrders(winQuery.lotteryOrders);
				winAdapter.notifyDataSetChanged();
			};
			break;
		case 3:
			if(noPayAdapter == null){
				noPayAdapter = new MyLotteryAdapter(MyLotteryActivity.this);
				noPayQuery.lotteryOrders = OperationDataManager.getInstance().getOrderLotteryInfos(index);
				noPayAdapter.setOrders(noPayQuery.lotteryOrders);
				noPayOrderList.setAdapter(noPayAdapter);
			}else{
				noPayAdapter.setOrders(noPayQuery.lotteryOrders);
				noPayAdapter.notifyDataSetChanged();
			};
			break;
		default:
			allQuery.lotteryOrders = OperationDataManager.getInstance().getOrderLotteryInfos(index);
			allAdapter.setOrders(allQuery.lotteryOrders);
			allAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * 按下一个状态后其它状态的字体和图片变暗
	 */
	
	private void updateTabColors(){
		switch(currentTab){
		case 1:
			allTabText.setTextColor(this.getResources().getColor(R.color.black));
			waitTabText.setTextColor(this.getResources().getColor(R.color.color_518f5e));
			winTabText.setTextColor(this.getResources().getColor(R.color.black));
			noPayTabText.setTextColor(this.getResources().getColor(R.color.black));
			
			allSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			waitSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_518f5e));
			winSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			noPaySelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			
			break;
		case 2:
			allTabText.setTextColor(this.getResources().getColor(R.color.black));
			waitTabText.setTextColor(this.getResources().getColor(R.color.black));
			winTabText.setTextColor(this.getResources().getColor(R.color.color_518f5e));
			noPayTabText.setTextColor(this.getResources().getColor(R.color.black));
			
			allSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			waitSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			winSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_518f5e));
			noPaySelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			
			
			break;
			
		case 3:
			allTabText.setTextColor(this.getResources().getColor(R.color.black));
			waitTabText.setTextColor(this.getResources().getColor(R.color.black));
			winTabText.setTextColor(this.getResources().getColor(R.color.black));
			noPayTabText.setTextColor(this.getResources().getColor(R.color.color_518f5e));

			allSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			waitSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			winSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			noPaySelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_518f5e));
			break;
		default:
			allTabText.setTextColor(this.getResources().getColor(R.color.color_518f5e));
			waitTabText.setTextColor(this.getResources().getColor(R.color.black));
			winTabText.setTextColor(this.getResources().getColor(R.color.black));
			noPayTabText.setTextColor(this.getResources().getColor(R.color.black));

			allSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.color_518f5e));
			waitSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			winSelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			noPaySelectIcon.setImageDrawable(this.getResources().getDrawable(R.color.white));
			break;
		
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("willgotoactivity", 18);
			startActivityForResult(intent, 1);
		} else {
			this.updateUserInfo(UserSession.getUserInfo());
			if (refreshPending) {
				// Flags and lists are cleared together so isTabLoaded returns false and forces a
				// reload below.
				clearTabLoaded();
				OperationDataManager.getInstance().clearOrderLists();
				refreshPending = false;
			}
			if(!isTabLoaded()){
				switch (currentTab) {
				case 1:
					waitQuery.pageIndex = 1;
					waitQuery.pageSize = 1;
					loadOrders(waitQuery,true,waitOrderList);
					break;
				case 2:
					winQuery.pageIndex = 1;
					winQuery.pageSize = 1;
					loadOrders(winQuery,true,winOrderList);
					break;
				case 3:
					noPayQuery.pageIndex = 1;
					noPayQuery.pageSize = 1;
					loadOrders(noPayQuery,true,noPayOrderList);
					break;
				default:
					allQuery.pageIndex = 1;
					allQuery.pageSize = 1;
					loadOrders(allQuery,true,allOrderList);
					break;
				}
			}else{
				showTabContent(currentTab);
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
		// Only records the flag. The onResume that follows does the reload.
		refreshPending = intent.getBooleanExtra("isrefersh", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log("MyLotteryActivity...onActivityResult");
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				refreshPending = data.getBooleanExtra("isrefersh", false);
				if (!UserSession.isLoggedIn()) {
					finish();
				}
			} else if (requestCode == 2) {
				refreshPending = data.getBooleanExtra("isrefersh", false);
				return;
			}else if (requestCode == 3) {
				userInfoChanged=data.getBooleanExtra("userinfo", false);
				return;
			}
			
		}
		if (data != null) {
			String str = "";
			// The payment plugin reports "success", "fail" or "cancel". Any other non-empty value
			// shows the dialog with an empty message.
			String pay_result = data.getExtras().getString("pay_result");
			if (!TextUtils.isEmpty(pay_result)) {
				if (pay_result.equalsIgnoreCase("success")) {
					//支付成功后，判断是否支付成功
					checkPayStatus(tradeNo, "UnionPayMobileApp");
				} else {
					if (pay_result.equalsIgnoreCase("fail")) {
						str = "支付失败！";
					} else if (pay_result.equalsIgnoreCase("cancel")) {
						str = "用户取消了支付";
					}
					XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
					builder.setMessage(str);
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
	 * Both branches open WXEntryActivity with request code 2 and the endpoint plus order_id. Only
	 * the fromFlag 1 branch adds the JSON of orderBody, and only the other branch adds the uid.
	 */
	private void showOrderDetail(final String name, final String orderStatus, final String orderId, final String urlPath, String description, String title){
		if(fromFlag==1){
			Intent intent = new Intent(this, WXEntryActivity.class);
			intent.putExtra("loadurl", urlPath + "?" + "order_id=" + orderId);
			intent.putExtra("titlecontent", name);
			intent.putExtra("from", "RoomS");
			intent.putExtra("orderId", orderId);
			intent.putExtra("orderStatus", orderStatus);
			intent.putExtra("body", new Gson().toJson(orderBody));
			intent.putExtra("title", title);
			intent.putExtra("description", description);
			startActivityForResult(intent, 2);
		}else{
			Intent intent = new Intent(this, WXEntryActivity.class);
			intent.putExtra("loadurl", urlPath + "?" + "order_id=" + orderId);
			intent.putExtra("titlecontent", name);
			intent.putExtra("from", "MyLottery");
			intent.putExtra("orderId", orderId);
			intent.putExtra("uid", UserSession.getUserId());
			intent.putExtra("orderStatus", orderStatus);
			intent.putExtra("title", title);
			intent.putExtra("description", description);
			startActivityForResult(intent, 2);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTabLoaded();
		OperationDataManager.getInstance().clearOrderLists();
		// The isRecycled check keeps the bitmap from being recycled twice.
		if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		if(winAdapter != null) {
			winAdapter.release();
		}
		if(pageViews != null) {
			pageViews.clear();
		}
		instance = null;
	}

	/**
	 * Enables memory and disk caching and EXIF orientation, with rounded corners of radius 90 and
	 * no loading delay.
	 */
	private void initImageOptions() {
		imageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(90))
			.delayBeforeLoading(0)
			.build();
	}

	@Override
	public void onPayCallback(Activity activity, String tn) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, "00");
	}

	/**
	 * Serves the four prebuilt pages. instantiateItem returns the view itself as the page key, so
	 * isViewFromObject is an identity check.
	 */
	public class PageViewAdapter extends PagerAdapter{
		
		private List<View> views;
	    public PageViewAdapter(List<View> views){
	        this.views = views;
	    }
	 
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        container.removeView(views.get(position));
	    }
	 
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        container.addView(views.get(position), 0);
	        return views.get(position);
	    }
	 
	    @Override
	    public int getCount() {
	        return views.size();
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	    
	}

	public class PageChangeListener implements OnPageChangeListener {
	    public void onPageScrollStateChanged(int arg0) {
	    }
	 
	    public void onPageScrolled(int arg0, float arg1, int arg2) {
	    }
	 
	    /**
	     * Loads the newly selected tab only if AppState marks it unloaded, otherwise it rebinds
	     * the cache. Unlike onResume, it keeps the query's existing pageIndex.
	     */
	    public void onPageSelected(int arg0) {
	    	currentTab = viewPager.getCurrentItem();
		   switch(currentTab){
		   		case 0:
					if(!isTabLoaded()){
						loadOrders(allQuery,true,allOrderList);
					}else {
						showTabContent(currentTab);
					}
		   			break;
		   		case 1:
					if(!isTabLoaded()){
						loadOrders(waitQuery,true,waitOrderList);
					}
					else {
						showTabContent(currentTab);
					}
		   			break;
		   		case 2:
					if(!isTabLoaded()){
						loadOrders(winQuery,true,winOrderList);
					}else {
						showTabContent(currentTab);
					}
		   			break;
		   		case 3:
					if(!isTabLoaded()){
						loadOrders(noPayQuery,true,noPayOrderList);
					}else {
						showTabContent(currentTab);
					}
		   			break;
		   }
		   updateTabColors();
		   
	    }
	}
	
	/**
	 * Holds a fixed page index. The listener only moves the pager, and PageChangeListener does the
	 * rest.
	 */
	private class TabClickListener implements OnClickListener {
		
		private int index = 0;
		public TabClickListener(int i){
			index = i;
		}
		
		@Override
		public void onClick(View v) {
			MyLotteryActivity.this.viewPager.setCurrentItem(index);
		}
	};

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 0:
			switch(currentTab){
				case 1:
					waitOrderList.onRefreshComplete();
					break;
				case 2:
					winOrderList.onRefreshComplete();
					break;
				case 3:
					noPayOrderList.onRefreshComplete();
					break;
				default:
					 allOrderList.onRefreshComplete();
					 break;
			}
			break;
		}
	}

	@Override
	protected void onPayFinished() {
		super.onPayFinished();
	}
	
	/* 标记指定tab的数据已加载 */
	private void markTabLoaded(int tab){
		switch (tab) {
		case 1:
			AppState.waitOrdersLoaded = true;
			break;
		case 2:
			AppState.winOrdersLoaded = true;
			break;
		case 3:
			AppState.noPayOrdersLoaded = true;
			break;
		default:
			AppState.allOrdersLoaded = true;
			break;
		}
	}
	
	private void clearTabLoaded(){
		AppState.winOrdersLoaded = false;
		AppState.waitOrdersLoaded = false;
		AppState.noPayOrdersLoaded = false;
		AppState.allOrdersLoaded = false;
	}
	
	/**
	 * Reads the flag for currentTab, not for a passed-in tab.
	 */
	private boolean isTabLoaded(){		
		switch (currentTab) {
		case 1:
			return AppState.waitOrdersLoaded;
		case 2:
			return AppState.winOrdersLoaded;
		case 3:
			return AppState.noPayOrdersLoaded;
		default:
			return AppState.allOrdersLoaded;
		}
	}
	
	@Override
	public void onOrdersCleared(String type) {
		refreshPending = true;
		if (refreshPending) {
			clearTabLoaded();
			OperationDataManager.getInstance().clearOrderLists();
			refreshPending = false;
		}
		switch (currentTab) {
		case 1:
			waitQuery.pageIndex = 1;
			waitQuery.pageSize = 1;
			loadOrders(waitQuery,true,waitOrderList);
			break;
		case 2:
			winQuery.pageIndex = 1;
			winQuery.pageSize = 1;
			loadOrders(winQuery,true,winOrderList);
			break;
		case 3:
			noPayQuery.pageIndex = 1;
			noPayQuery.pageSize = 1;
			loadOrders(noPayQuery,true,noPayOrderList);
			break;
		default:
			allQuery.pageIndex = 1;
			allQuery.pageSize = 1;
			loadOrders(allQuery,true,allOrderList);
			break;
		}
	}
}
