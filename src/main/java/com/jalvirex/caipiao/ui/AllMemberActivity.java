/*
 * Member list for the record given by the "rid" extra, shown as the single page of a ViewPager and
 * filled through MemberListTask. Paging uses a cursor: lastId "0" asks for the first page,
 * pull-down resets it and replaces the list, and scrolling near the end sets it to the last
 * member's id and appends. The loading field stops overlapping requests; it is cleared on a
 * success that brings data, or in showLoadingView, which also sends message 0 so onMessage ends
 * the refresh indicator on the main thread.
 */
package com.jalvirex.caipiao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.MemberListAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.view.MyNoneDataView;
import com.jalvirex.caipiao.response.MemberResponse;
import com.jalvirex.caipiao.task.MemberListTask;

import java.util.ArrayList;
import java.util.List;

/*****************************************************
 * @描述：成员列表
 ******************************************************/
public class AllMemberActivity extends BasicActivity {
	private ViewPager viewPager;
	/**
	 * Shared with the adapter through setMembers; cleared on a reload and on destroy.
	 */
	private ArrayList<MemberResponse.MemberResp> members = new ArrayList<>();
	private MemberListAdapter memberAdapter;
	private  PullToRefreshListView listView;
	private int currentPage = 0;
	/**
	 * Request guard; onSuccess only clears it when data came back, so after an empty response
	 * scroll-triggered loads stop until showLoadingView clears it.
	 */
	private boolean loading = false;
	private List<View> pageViews;
	private View listPage;
	private MyNoneDataView emptyView;


	/**
	 * Number of members asked for in each request.
	 */
	private int pageSize = 20;
	/**
	 * Paging cursor: "0" means start from the first member, otherwise the id of the last member
	 * already loaded.
	 */
	private String lastId = "0";

	private String recordId;

	/**
	 * createContentView has already run here, so listView exists; recordId must be read before the
	 * first load, which shows the loading dialog and replaces the list.
	 */
	@Override public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.all_member);
		recordId = getIntent().getStringExtra("rid");
		setRightVisibility(View.GONE);
		memberAdapter = new MemberListAdapter(this);
		listView.setAdapter(memberAdapter);
		loadMembers(true, listView, true);
	}

	@Override public View createContentView() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.group_order, null);
		initPager(contentView);
		return contentView;
	}

	private void initPager(View contentView) {
		viewPager = (ViewPager) contentView.findViewById(R.id.vPager);

		pageViews = new ArrayList<View>(); // 装入pageView

		listPage = getLayoutInflater().inflate(R.layout.diff_view1, null);
		listView = (PullToRefreshListView) listPage.findViewById(R.id.mylottery_userinfo_order_list1);
        emptyView = (MyNoneDataView) listPage.findViewById(R.id.none_view);
		setupListView(listView);
		pageViews.add(listPage);
		viewPager.setAdapter(new MemberPagerAdapter(pageViews));
		viewPager.setCurrentItem(currentPage);
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	private void setupListView(final PullToRefreshListView listView) {
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(TimeFormatter.now());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			}
		});
		// Only pull-down refresh is enabled; further pages come from the scroll listener, not
		// pull-up.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The cursor is reset before the load so the first page is fetched again and
				// replaces the list.
				lastId = "0";
				loadMembers(false, listView, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads more when fewer than one screenful of rows remains below the last visible
				// one: with 20 items, 8 visible and last visible position 13, 20 - 13 = 7 < 8
				// triggers a load, while position 11 gives 9 and does not.
				if (totalItemCount - view.getLastVisiblePosition() < visibleItemCount) {
					if (!loading && members.size() != 0) {
						// The next page starts after the id of the last member held.
						lastId = members.get(members.size() - 1).id;
						loadMembers(false, listView, false);
					}
				}
			}
		});
	}

	@Override protected void onButtonClick(View clickedView) {
		int id = clickedView.getId();

	}


	@Override protected void onRightClick(View clickedView) {
		System.out.println("--------------detele---------------");
	}

	/**
	 * The loading parameter only tells the task whether to show its dialog; this.loading is the
	 * separate request guard.
	 */
	private void loadMembers(boolean loading, final PullToRefreshListView listView, final boolean clearAll) {
		if (!this.loading) {
			this.loading = true;
			new MemberListTask(this, loading, recordId, lastId, pageSize) {
				@Override protected void onSuccess(MemberResponse resp) {
					// Data is added only when the response has code 0 and a non-empty list;
					// otherwise the empty view with the server message appears only when nothing
					// is loaded yet, and existing rows are kept.
					if (resp != null && resp.code == 0 && resp.data.size() != 0) {
						emptyView.setVisibility(View.GONE);
						if (clearAll) {
							members.clear();
						}
						members.addAll(resp.data);
						refreshAdapter(currentPage);
						if (resp.data.size() != 0) {
							AllMemberActivity.this.loading = false;
						}
						listView.onRefreshComplete();
					} else if (members.size() == 0) {
						emptyView.setVisibility(View.VISIBLE);
						emptyView.showMessage(resp.message);
						listView.onRefreshComplete();
					}
				}

				// Clears the guard and sends message 0 through messageHandler, so
				// onRefreshComplete runs on the main thread.
				@Override protected void showLoadingView() {
					AllMemberActivity.this.loading = false;
					messageHandler.sendEmptyMessage(0);
				}
			}.execute();
		}
	}

	/**
	 * The adapter gets the same list object each time, then is told to redraw.
	 */
	private void refreshAdapter(int currentPage) {
		this.memberAdapter.setMembers(members);
		this.memberAdapter.notifyDataSetChanged();


	}

	@Override protected void onResume() {
		super.onResume();
		Logger.log("MyLotteryActivity...onResume");
	}

	@Override protected void onPause() {
		super.onPause();
		Logger.log("MyLotteryActivity...onPause");
	}

	@Override protected void onStop() {
		super.onStop();
		Logger.log("MyLotteryActivity...onStop");
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * The list is cleared and the adapter released after super.onDestroy has dismissed any loading
	 * dialog.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		members.clear();
		if (memberAdapter != null) {
			memberAdapter.release();
		}
	}

	/**
	 * Message 0 ends the pull-to-refresh animation; both branches pick the same list because there
	 * is only one page.
	 */
	@Override protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
			case 0:
				PullToRefreshListView tempListView;
				if (currentPage == 0) {
					tempListView = listView;
				} else {
					tempListView = listView;
				}
				tempListView.onRefreshComplete();
				break;
			default:
				break;
		}
	}


	// 页卡切换监听
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override public void onPageSelected(int index) {
			currentPage = viewPager.getCurrentItem();
			switch (index) {
				case 0:
					break;
			}

		}

		@Override public void onPageScrollStateChanged(int arg0) {

		}

		@Override public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	/**
	 * Serves a fixed list of page views: each view is added to the container at index 0 and
	 * returned as its own key, so isViewFromObject is an identity check.
	 */
	private class MemberPagerAdapter extends PagerAdapter {
		private List<View> pages;

		private MemberPagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override public Object instantiateItem(ViewGroup container, int position) {

			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override public int getCount() {
			return pages.size(); // 返回页卡数量
		}

		@Override public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override protected void onPayFinished() {
		super.onPayFinished();
	}
}
