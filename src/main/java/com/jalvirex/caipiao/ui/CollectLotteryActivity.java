/*
 * Lists the user's collected lottery orders in a pull-to-refresh list inside a one-page ViewPager,
 * fetching them one page at a time with CollectListTask. Fetched items build up in the shared
 * OperationDataManager list, and refreshAdapter copies that list into CollectLotteryAdapter.
 * pageNumber and the loading flag decide when a scroll starts the next fetch. The shared list and
 * the AppState.collectListLoaded flag are cleared for every full reload (needRefresh or
 * onOrdersCleared) and on destroy. Login is enforced in onResume, and UnionPay payments started by
 * onPayCallback report back through onActivityResult.
 */
package com.jalvirex.caipiao.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.CollectLotteryAdapter;
import com.jalvirex.caipiao.commons.dialog.ConfirmDialog;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.view.MyNoneDataView;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.CollectLotteryResponse;
import com.jalvirex.caipiao.task.CollectListTask;

import java.util.ArrayList;
import java.util.List;

public class CollectLotteryActivity extends BasicActivity implements
		ConfirmDialog.ConfirmListener {

	/**
	 * Static handle to the most recently created instance, set in createContentView and set back
	 * to null in onDestroy.
	 */
	public static CollectLotteryActivity instance;
	private CollectLotteryAdapter listAdapter;
	private List<View> pageViews;
	private View listPage;
	private PullToRefreshListView listView;

	private ViewPager viewPager;
	/**
	 * Set from the isrefersh extra at launch, on a new intent or from some results, and consumed
	 * by onResume, which does one full reload and clears it.
	 */
	private boolean needRefresh = false;
	private boolean firstLoad = true;
	private MyNoneDataView emptyView;

	/**
	 * There is only one page, so the flag extra only has an effect as 0. pageIndex follows the
	 * selected page.
	 */
	private int tabIndex = 0;
	private boolean userInfoChanged = false;
	private int pageIndex = 0;
	/**
	 * Gate for scroll-triggered loads: true blocks them and false allows the next one. It starts
	 * true, so scrolling cannot start a load until showLoadingView or a non-empty page clears it.
	 */
	private boolean loading = true;
	/**
	 * 1-based page to request next; it goes up after each non-empty page and is reset to 1 for
	 * every full reload.
	 */
	private int pageNumber = 1;

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.collect_order);
		setRightVisibility(View.GONE);
		
		tabIndex = getIntent().getIntExtra("flag", 0);
		viewPager.setCurrentItem(tabIndex);
		needRefresh = getIntent().getBooleanExtra("isrefersh", false);
		listAdapter = new CollectLotteryAdapter(CollectLotteryActivity.this);
		listView.setAdapter(listAdapter);

		// First load: shows the loading view and, with isLoad true, replaces whatever the shared
		// list holds.
		loadData(true, listView, true);

	}

	@Override
	public View createContentView() {
		instance = this;
		LayoutInflater inflater = LayoutInflater.from(this);
		View mylottery = inflater.inflate(R.layout.collect_lottery, null);
		initViews(mylottery);
		// Empties the shared order lists before the first load, so entries from an earlier visit
		// are not shown.
		OperationDataManager.getInstance().clearOrderLists();
		return mylottery;
	}

	private void initViews(View mylottery) {
		viewPager = (ViewPager) mylottery.findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();

		listPage = getLayoutInflater().inflate(R.layout.diff_view1, null);
		listView = (PullToRefreshListView) listPage
				.findViewById(R.id.mylottery_userinfo_order_list1);

		emptyView = (MyNoneDataView) listPage.findViewById(R.id.none_view);
		setupListView(listView);
		pageViews.add(listPage);

		viewPager.setAdapter(new LotteryPagerAdapter(pageViews));
		viewPager.setCurrentItem(pageIndex);
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	private void setupListView(final PullToRefreshListView listView) {

		// Only pull-down is enabled. Later pages come from the scroll listener, which is why
		// onPullUpToRefresh is empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restarts from page 1. With isLoad true the success handler clears the shared
				// list before adding that page, so the old content is replaced.
				pageNumber = 1;
				loadData(false, listView, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Fires near the end of the list. For example, with 20 items, the last visible at
				// position 17 and 8 visible, 20 - 17 = 3, which is non-zero and below 8, so the
				// next page loads.
				if (totalItemCount - view.getLastVisiblePosition() != 0
						&& totalItemCount - view.getLastVisiblePosition() < visibleItemCount) {
					if (!loading) {
						// Setting loading first keeps the following onScroll calls, which come
						// many times per scroll, from starting duplicate requests before this one
						// answers.
						loading = true;
						loadData(false, listView, false);
					}
				}
			}
		});
	}

	@Override
	protected void onButtonClick(View v) {
		v.getId();
	}

	@Override
	protected void onRightClick(View view) {
		ConfirmDialog cfm;
	
		cfm = new ConfirmDialog(CollectLotteryActivity.this, 0, this);
		cfm.show();
	}
	
	/**
	 * showLoading is passed to CollectListTask. isLoad true makes a successful response replace
	 * the shared list rather than extend it. The listView parameter shadows the field of the same
	 * name, and every caller here passes the field.
	 */
	private void loadData(boolean showLoading, PullToRefreshListView listView, boolean isLoad) {
		new CollectListTask(CollectLotteryActivity.this, showLoading, pageNumber) {
			@Override
			protected void onSuccess(CollectLotteryResponse response) {
				// Runs on every onSuccess whatever the response code, so onPageSelected will not
				// reload after this.
				markLoaded();
				listView.onRefreshComplete();
				if ((response != null && (response.code == 0)
						&& (response.data != null))) {
					listView.onRefreshComplete();

					// An empty page keeps loading true, which stops scroll loading until a reload.
					// A non-empty page moves pageNumber on and opens the gate again.
					if (response.data.items.size() == 0) {
						loading = true;
					} else {
						pageNumber++;
						loading = false;
					}
					if (isLoad) {
						OperationDataManager.getInstance().clearOrderLists();
					}
					OperationDataManager.getInstance().addCollectLotteries(
							response.data.items);
					// Emptiness is judged on the whole list, not on this page. A later empty page
					// leaves earlier items on screen, while an empty first page shows emptyView
					// with the server message.
					if (OperationDataManager.getInstance()
							.getCollectLotteries().size() != 0) {
						emptyView.setVisibility(View.GONE);
						refreshAdapter(pageIndex);
					} else {
						listView.onRefreshComplete();
						CollectLotteryActivity.this.listView
								.setEmptyView(emptyView);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.showMessage(response.message);

					}

				}

			}

			@Override
			protected void showLoadingView() {
				// This hook clears loading and shows no view, so once the task calls it,
				// scroll-triggered loads are allowed again.
				loading = false;
			}
		}.executeTask(true);

		
	}

	private void updateUserInfo(UserInfo userInfo) {

	}

	private void refreshAdapter(int page) {
		listAdapter.setCollectLotteries(OperationDataManager.getInstance()
				.getCollectLotteries());
		listAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");
		if (!UserSession.isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("willgotoactivity", 18);
			this.startActivityForResult(intent, 1);
		} else {
			updateUserInfo(UserSession.getUserInfo());
			// Full reload: resets the loaded flag, the shared list and the page counter, and
			// clears needRefresh so the reload runs only once per request.
			if (needRefresh) {
				clearLoaded();
				OperationDataManager.getInstance().clearOrderLists();
				pageNumber = 1;
				needRefresh = false;
				loadData(true, listView, true);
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
		// onResume follows onNewIntent, so setting needRefresh here is enough to start the reload
		// there.
		super.onNewIntent(intent);
		Logger.log("MyLotteryActivity...onNewIntent");
		needRefresh = intent.getBooleanExtra("isrefersh", false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Logger.log("MyLotteryActivity...onActivityResult");

		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 1) {
				// Reading data assumes the login screen returns an intent with RESULT_OK; the flag
				// set here takes effect in the onResume that follows.
				needRefresh = data.getBooleanExtra("isrefersh", false);
				if (!UserSession.isLoggedIn()) {
					finish();
				}
			} else if (requestCode == 2) {
				needRefresh = data.getBooleanExtra("isrefersh", false);
				return;
			} else if (requestCode == 3) {
				userInfoChanged = data.getBooleanExtra("userinfo", false);
				return;
			}
			break;
		default:
			break;
		}

		// 银联支付结果回调：成功时检查交易状态，失败或取消时提示
		if (null != data) {
			String payResult = "";
			String str = "";
			Bundle bundle = data.getExtras();
			payResult = bundle.getString("pay_result");
			if (!TextUtils.isEmpty(payResult)) {
				if (payResult.equalsIgnoreCase("success")) {
					checkPayStatus(tradeNo, "UnionPayMobileApp");
					return;
				} else if (payResult.equalsIgnoreCase("fail")) {
					str = "支付失败！";
				} else if (payResult.equalsIgnoreCase("cancel")) {
					str = "用户取消了支付";
				}
				XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(this);
				builder.setMessage(str);
				builder.setInverseBackgroundForced(true);
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared state so that the next opening of this screen starts from an empty
		// list and page 1.
		clearLoaded();
		OperationDataManager.getInstance().clearOrderLists();
		pageNumber = 1;
		instance = null;

		listAdapter.clear();
	}

	public class LotteryPagerAdapter extends PagerAdapter {
		private List<View> pages;

		public LotteryPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page View is its own key object: it is added at index 0 and returned, which is
			// why isViewFromObject compares by identity.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Reads the current item and ignores arg0. Case 0 falls into default's break, so no
			// other page triggers anything.
			pageIndex = viewPager.getCurrentItem();
			switch (pageIndex) {
			case 0:
				if (!AppState.collectListLoaded) {
					loadData(true, listView, true);
				} else {
					refreshAdapter(pageIndex);
				}
			default:
				break;
			}
		}
	}

	@Override
	public void onPayCallback(Activity context, String tradeNo) {
		// Hands tradeNo to the UnionPay SDK; its result comes back through onActivityResult as the
		// pay_result extra.
		UPPayAssistEx.startPayByJAR(context, PayActivity.class, null, null,
				tradeNo, "00");
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		case 0:
			// A message with what 0 only stops the pull-to-refresh indicator.
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPayFinished() {
		super.onPayFinished();

	}

	private void markLoaded() {
		AppState.collectListLoaded = true;
	}

	private void clearLoaded() {
		AppState.collectListLoaded = false;
	}

	@Override
	public void onOrdersCleared(String type) {
		System.out.println("------refreshActivity-------");
		// needRefresh is set and then tested at once, so the reset always runs. The reload passes
		// isLoad false because the shared list is already empty.
		needRefresh = true;
		if (needRefresh) {
			clearLoaded();
			OperationDataManager.getInstance().clearOrderLists();
			needRefresh = false;
			pageNumber = 1;
		}
		loadData(true, listView, false);

	}

}
