/*
 * Shows a pull-to-refresh list of shared member orders in one of three rankings, chosen by the
 * "flag" extra: 0 latest, 1 highest bonus, 2 highest return. Each ranking has its own
 * OrderQueryState holding paging direction and counters, while the loaded orders live in the
 * OperationDataManager singleton keyed by orderType, and AppState keeps a loaded flag per ranking.
 * setupViews wires the list listeners and starts the first fetch. Pull-down and scrolling near the
 * bottom both go through fetchOrders, whose task replaces or appends the stored list and rebinds
 * the adapter through refreshAdapter. The loading flag keeps one request running at a time, and
 * onDone posts message 0 so that onMessage ends the refresh animation.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.MemberOrderAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.ImageUtils;
import com.jalvirex.caipiao.commons.view.MyNoneDataView;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.module.OrderQueryState;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MemberOrderResponse;
import com.jalvirex.caipiao.task.MemberOrderListTask;
import com.jalvirex.caipiao.wxapi.WXEntryActivity;

public class MemberShareOrderNewActivity extends BasicActivity {
	private PullToRefreshListView orderListView;
	private MemberOrderAdapter amountAdapter;
	/**
	 * Each query state is captured by the list listeners and the task callbacks, so its direction
	 * and page fields are shared between scrolling, pull-down and the task.
	 */
	private OrderQueryState amountQuery = new OrderQueryState(null, null);
	private OrderQueryState bonusQuery = new OrderQueryState(null, "2");
	private OrderQueryState rateQuery = new OrderQueryState("3", null);
	private MemberOrderAdapter bonusAdapter;
	private MemberOrderAdapter rateAdapter;

	private Bitmap userIcon = null;

	/**
	 * Set from the "isrefersh" extra at start, on a new intent or on an activity result; onResume
	 * consumes it.
	 */
	private boolean needRefresh = false;

	private String roomId;
	private boolean showTitleRight = true;
	/**
	 * Values 1 and 2 select bonus and rate. Any other value falls to the amount branches in the
	 * fetch, adapter and name switches, but only 0 gets a title and listeners in
	 * setupForOrderType.
	 */
	private int orderType = 0;
	/**
	 * True while a MemberOrderListTask runs; both fetchOrders and the scroll listener check it,
	 * the latter before it alters any paging fields.
	 */
	private boolean loading = false;

	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.member_order_bonus, null);

		findViews(contentView);
		return contentView;
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setRightBackgroundRes(R.drawable.detele);

		orderType = getIntent().getIntExtra("flag", 0);
		needRefresh = getIntent().getBooleanExtra("isrefersh", false);

		showTitleRight = getIntent().getBooleanExtra("titleRight", true);

		setupForOrderType();
		if (showTitleRight) {
			setRightVisibility(View.VISIBLE);
		} else {
			setRightVisibility(View.GONE);
		}

		Intent intent = getIntent();
		roomId = intent.getStringExtra("room_id");

		userIcon = ImageUtils.cropToRoundedSquare(BitmapFactory
				.decodeResource(getResources(), R.drawable.user_icon));

		// The amount adapter is always attached first; for the bonus and rate rankings,
		// refreshAdapter swaps in their own adapter when the first non-empty page arrives.
		amountAdapter = new MemberOrderAdapter(MemberShareOrderNewActivity.this,
				"amount");
		orderListView.setAdapter(amountAdapter);
		// The first load passes lastId "0", as pull-down does, while later pages pass the id of
		// the last stored order.
		switch (orderType) {
		case 1:
			fetchOrders(bonusQuery, true, orderListView, getOrderTypeName(),
					"0");
			break;
		case 2:
			fetchOrders(rateQuery, true, orderListView, getOrderTypeName(),
					"0");
			break;
		default:
			fetchOrders(amountQuery, true, orderListView, getOrderTypeName(),
					"0");
			break;
		}
	}

	/**
	 * 根据orderType设置不同的标题和列表监听
	 * 
	 */
	private void setupForOrderType() {
		// There is no default branch, so flag values outside 0 to 2 leave the title and the list
		// listeners unset.
		switch (orderType) {
		case 0:
			setTitleText("最新晒单");
			setupListView(orderListView, amountQuery);
			break;
		case 1:
			setTitleText("最高奖金");
			setupListView(orderListView, bonusQuery);
			break;
		case 2:
			setTitleText("最高回报");
			setupListView(orderListView, rateQuery);
			break;
		}

	}

	private void findViews(View contentView) {
		// 下拉刷新的ListView
		orderListView = (PullToRefreshListView) contentView
				.findViewById(R.id.mylottery_userinfo_order_list1);
		noneDataView = (MyNoneDataView) contentView
				.findViewById(R.id.none_view);

	}

	private void setupListView(final PullToRefreshListView listView,
			final OrderQueryState orderQuery) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 skips the header row that the pull-to-refresh list places above the
				// items.
				openOrderDetail("订单详情",
						orderQuery.memberOrders.get(position - 1).lottery_status,
						orderQuery.memberOrders.get(position - 1).order_id,
						orderQuery.memberOrders.get(position - 1).uid,
						"http://app.lottery.example/v1.0/group/order_detail");
			}
		});

		// Both directions are enabled here, but the first response in fetchOrders switches the
		// mode to PULL_FROM_START; further pages come from the scroll listener, which is why
		// onPullUpToRefresh is empty.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// DirectionDown makes the success handler clear the stored list before adding, so
				// a pull replaces the content.
				orderQuery.direction = OrderQueryState.SortDirection.DirectionDown;
				orderQuery.pageIndex = 1;
				orderQuery.pageSize = 1;

				fetchOrders(orderQuery, false, listView, getOrderTypeName(),
						"0");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// 接近列表底部时加载下一页
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 20 items counted (header included) and a last visible position of
				// 18, 20 - 18 = 2 < 3, so the next page is requested.
				if (totalItemCount - view.getLastVisiblePosition() < 3
						&& !loading) {
					orderQuery.direction = OrderQueryState.SortDirection.DirectionUp;
					// pageSize saves the current index before it advances, and onDone copies it
					// back: with pageIndex 1, the request sees pageSize 1 and pageIndex 2, and
					// pageIndex returns to 1 afterwards.
					orderQuery.pageSize = orderQuery.pageIndex;
					orderQuery.pageIndex += 1;

					// With no stored orders for this ranking there is no last id, so no request is
					// made.
					if (OperationDataManager.getInstance()
							.getMemberOrders(orderType).size() != 0) {
						fetchOrders(
								orderQuery,
								false,
								listView,
								getOrderTypeName(),
								OperationDataManager.getInstance()
										.getMemberOrders(orderType)
										.get(OperationDataManager.getInstance()
												.getMemberOrders(orderType)
												.size() - 1).id);
					}
				}

			}
		});
	}

	@Override
	protected void onButtonClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	protected void onRightClick(View view) {
		System.out.println("--------------detele---------------");
	}

	// 页面上各种请求
	public void fetchOrders(final OrderQueryState orderQuery,
			final boolean refresh, final PullToRefreshListView listView,
			String listType, String lastId) {
		// A call made while another request is loading is dropped, not queued.
		if (!loading) {
			loading = true;
			new MemberOrderListTask(MemberShareOrderNewActivity.this, refresh,
					roomId, listType, lastId) {
				@Override
				protected void onSuccess(MemberOrderResponse orderResponse) {

					// The ranking is marked loaded on every response, including ones with an error
					// code or no data.
					markTabLoaded();

					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

					boolean success = false;
					// A page counts only when code is 0 and data is non-empty; otherwise the
					// stored list is left as it was.
					if (orderResponse != null && orderResponse.code == 0
							&& orderResponse.data.size() != 0) {
						loading = false;
						noneDataView.setVisibility(View.GONE);

						success = true;
						// Down (pull-down) replaces the shared list, and Up (scroll) appends to
						// it.
						if (orderQuery.direction == OrderQueryState.SortDirection.DirectionDown) {
							OperationDataManager.getInstance()
									.getMemberOrders(orderType).clear();
						}

						OperationDataManager.getInstance().addMemberOrders(
								orderResponse.data, orderType);
						refreshAdapter(orderType);

						listView.onRefreshComplete();
					} else {

						listView.onRefreshComplete();
						// The empty view, with the server message if there is one, appears only
						// when nothing is stored for this ranking, so a failed next page keeps the
						// existing rows visible.
						if (OperationDataManager.getInstance()
								.getMemberOrders(orderType).size() == 0) {
							noneDataView.setVisibility(View.VISIBLE);
							noneDataView.showMessage(orderResponse != null ? orderResponse.message : null);
						}
					}
				}

				@Override
				protected void onDone(MemberOrderResponse result) {
					super.onDone(result);
					loading = false;
					// Runs after success and failure alike and restores pageIndex from the value
					// saved in pageSize.
					orderQuery.pageIndex = orderQuery.pageSize;
					// Message 0 reaches onMessage, which completes the list refresh.
					messageHandler.sendEmptyMessage(0);
				};

			}.executeTask(true);
		}
	}

	/**
	 * The bonus and rate adapters are created on their first call and set on the list; later calls
	 * pass the query's list and notify. The amount adapter already exists, so its branch re-reads
	 * the stored list every time.
	 */
	private void refreshAdapter(int type) {
		switch (type) {
		case 1:
			if (bonusAdapter == null) {
				bonusAdapter = new MemberOrderAdapter(
						MemberShareOrderNewActivity.this, "bonus");
				bonusQuery.memberOrders = OperationDataManager.getInstance()
						.getMemberOrders(type);
				bonusAdapter.setOrders(bonusQuery.memberOrders);

				orderListView.setAdapter(bonusAdapter);
			} else {
				bonusAdapter.setOrders(bonusQuery.memberOrders);

				bonusAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (rateAdapter == null) {
				rateAdapter = new MemberOrderAdapter(
						MemberShareOrderNewActivity.this, "rate");
				rateQuery.memberOrders = OperationDataManager.getInstance()
						.getMemberOrders(type);
				rateAdapter.setOrders(rateQuery.memberOrders);
				orderListView.setAdapter(rateAdapter);
			} else {
				rateAdapter.setOrders(rateQuery.memberOrders);
				rateAdapter.notifyDataSetChanged();
			}
			break;
		default:

			amountQuery.memberOrders = OperationDataManager.getInstance()
					.getMemberOrders(type);

			amountAdapter.setOrders(amountQuery.memberOrders);
			amountAdapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");

		// Drops every stored ranking and loaded flag once, then resets the flag so that later
		// resumes keep the data.
		if (needRefresh) {
			clearRefreshFlags();
			OperationDataManager.getInstance().clearOrderLists();
			needRefresh = false;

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

		// Code 2 comes from openOrderDetail. Code 1 reads the refresh flag, closes the screen if
		// the user is no longer logged in, and then continues into the payment handling below.
		// Codes 2 and 3 stop here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				needRefresh = data.getBooleanExtra("isrefersh", false);
				if (!UserSession.isLoggedIn()) {
					finish();
				}
			} else if (requestCode == 2) {
				needRefresh = data.getBooleanExtra("isrefersh", false);
				return;
			} else if (requestCode == 3) {
				return;
			}
		}
		if (data == null) {
			return;
		}
		/*************************************************
		 * 处理银联手机支付控件返回的支付结果
		 ************************************************/
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String str = data.getExtras().getString("pay_result");
		// "success" checks the payment using the inherited tradeNo. "fail" and "cancel" show a
		// one-button dialog; any other non-empty value shows it with an empty message.
		if (!TextUtils.isEmpty(str)) {
			if (str.equalsIgnoreCase("success")) {
				// 获取用户刷卡结果
				checkPayStatus(tradeNo, "UnionPayMobileApp");
			} else {
				if (str.equalsIgnoreCase("fail")) {
					msg = "支付失败！";
				} else if (str.equalsIgnoreCase("cancel")) {
					msg = "用户取消了支付";
				}

				XSHAlertDialog.Builder dialog = new XSHAlertDialog.Builder(this);
				dialog.setMessage(msg);
				dialog.setInverseBackgroundForced(true);
				dialog.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
		}
	}

	private void openOrderDetail(String title, String orderStatus,
			String orderId, String uid, String url) {
		Intent intent = new Intent(this, WXEntryActivity.class);

		// uid and order_id are appended as query parameters of the detail page address.
		intent.putExtra("loadurl", url + "?uid=" + uid + "&order_id=" + orderId);
		intent.putExtra("titlecontent", title);
		intent.putExtra("from", "Room");
		intent.putExtra("orderId", orderId);
		intent.putExtra("uid", uid);
		intent.putExtra("orderStatus", orderStatus);
		// Request code 2 means that a RESULT_OK return only reads the refresh flag.
		startActivityForResult(intent, 2);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// As in onResume, the shared lists and flags are cleared on exit, so the next instance of
		// the screen starts empty.
		clearRefreshFlags();
		OperationDataManager.getInstance().clearOrderLists();

		if (userIcon != null && !userIcon.isRecycled()) {
			userIcon.recycle();
			userIcon = null;
		}

		if (rateAdapter != null) {
			rateAdapter.release();
		}

	}

	@Override
	public void onPayCallback(final Activity _activity,
			final String tradeNumber) {
		// Starts the UnionPay plug-in for the trade number; its "pay_result" extra comes back
		// through onActivityResult.
		UPPayAssistEx.startPayByJAR(_activity, PayActivity.class, null, null, tradeNumber,
				"00");
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);

		switch (msg.what) {
		case 0:
			// All three branches do the same thing.
			switch (orderType) {
			case 1:
				orderListView.onRefreshComplete();
				break;
			case 2:
				orderListView.onRefreshComplete();
				break;
			default:
				orderListView.onRefreshComplete();
				break;
			}
			break;
		}
	}

	@Override
	protected void onPayFinished() {
		super.onPayFinished();
	}

	/**
	 * Sets the loaded flag for the current ranking only; clearRefreshFlags resets all three
	 * together.
	 */
	private void markTabLoaded() {
		switch (orderType) {
		case 1:
			AppState.bonusOrdersLoaded = true;
			break;
		case 2:
			AppState.rateOrdersLoaded = true;
			break;
		default:
			AppState.amountOrdersLoaded = true;
			break;
		}
	}

	private void clearRefreshFlags() {
		AppState.rateOrdersLoaded = false;
		AppState.bonusOrdersLoaded = false;
		AppState.amountOrdersLoaded = false;
	}

	private MyNoneDataView noneDataView;

	/**
	 * The name is sent as listType to MemberOrderListTask and matches the adapter key used for
	 * each ranking.
	 */
	private String getOrderTypeName() {
		String listType = null;
		switch (orderType) {
		case 1:
			listType = "bonus";
			break;
		case 2:
			listType = "rate";
			break;
		default:
			listType = "amount";
			break;
		}
		return listType;
	}

}
