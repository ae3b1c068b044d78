/*
 * Square feed list with pull-to-refresh and paging through HomeSquareRequestCallback, all driven
 * by handler messages. initViews posts 9, which loads when the shared LotteryCache square list is
 * empty and otherwise posts 1. Message 1 makes a new adapter and fills it from the cache, 3
 * restarts from id "0", and 2 asks for the page after the last cached square's news_id. isRefresh
 * is passed to the adapter with each fill.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.jalvirex.caipiao.PullRefreshListener;
import com.jalvirex.caipiao.PullToRefreshView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.SquareAdapter;
import com.jalvirex.caipiao.commons.util.DateUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.data.LotteryCache;

public class HomeSquareActivity1 extends BasicActivity implements
		PullRefreshListener {

	PullToRefreshView refreshView;
	private ListView listView;
	private SquareAdapter squareAdapter;
	boolean loadingMore = false;

	/**
	 * Reset to "0" on every pull-to-refresh, the id used for a fresh load.
	 */
	private String lastNewsId = "0";
	boolean hasMore = true;
	private boolean isRefresh = true;

	private void loadSquare(boolean forceReload, String lastId) {
		new HomeSquareRequestCallback(this, this, forceReload, lastId).execute();
	}

	@Override
	protected void onViewClick(View v) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		uiHandler.sendEmptyMessage(3);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderPullDown(PullToRefreshView view) {

	}

	@Override
	public void onFooterPullUp(PullToRefreshView view) {

	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setTitleContent("广场");
		setTitleLeftVisibility(View.GONE);
		setTitleRightLayoutVisibility(View.GONE);
		uiHandler.sendEmptyMessageDelayed(9, 5);
	}

	@Override
	protected void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			// A new adapter replaces the one from createContentView, so the list is refilled from
			// the cache.
			squareAdapter = new SquareAdapter(this);
			showCachedSquares();
			listView.setAdapter(squareAdapter);
			refreshView.onHeaderRefreshComplete(DateUtils.getUpdateTimeText());
			refreshView.onHeaderRefreshComplete();
			break;
		case 4:
			showCachedSquares();
			break;
		case 3:
			isRefresh = true;
			loadingMore = false;
			lastNewsId = "0";
			loadSquare(false, lastNewsId);
			break;
		case 2:
			isRefresh = false;
			loadingMore = true;
			// The cache must hold at least one square, since get(size - 1) throws on an empty
			// list; with 20 cached, index 19's news_id is used.
			lastNewsId = LotteryCache.getInstance().getSquares().get(
					LotteryCache.getInstance().getSquares().size() - 1).news_id;
			loadSquare(false, lastNewsId);
			break;
		case 9:
			if (LotteryCache.getInstance().getSquares().size() == 0) {
				// forceReload is true only for this first load into an empty cache.
				loadSquare(true, lastNewsId);
			} else {
				uiHandler.sendEmptyMessage(1);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing on an empty cache, so the list keeps its rows.
	 */
	private void showCachedSquares() {
		if (LotteryCache.getInstance().getSquares().size() != 0) {
			squareAdapter.setSquares(LotteryCache.getInstance().getSquares(), isRefresh);
			squareAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public View createContentView() {

		bottomVisible = true;
		tabIndex = 3;
		NewFlagStore.newCount = 3;
		View view = LayoutInflater.from(this).inflate(R.layout.home_square,
				null, false);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.home_square_listview_refreshview);
		listView = (ListView) view.findViewById(R.id.home_square_show_listview);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setLastUpdated(DateUtils.getUpdateTimeText());
		squareAdapter = new SquareAdapter(this);
		listView.setAdapter(squareAdapter);
		listView.setOnScrollListener(new HomeSquareScrollListener(this));
		return view;
	}

	@Override
	protected void onDestroy() {

		// Emptying the shared cache makes the next instance fetch again on message 9.
		LotteryCache.getInstance().getSquares().clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		NewFlagStore.newCount = 3;
		super.onResume();
	}

}
