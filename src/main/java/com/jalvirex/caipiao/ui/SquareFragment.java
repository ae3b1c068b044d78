/*
 * Shows the square feed in a pull-to-refresh list that loads further pages as the user scrolls
 * near the end. All loading goes through handler messages: 9 is the first load, 3 reloads from id
 * "0", 2 loads the page after the last item's news_id, 1 builds a fresh adapter and 4 refreshes
 * the existing one. SquareTask stores results in OperationDataManager's shared squares list and
 * posts 1 or 4 depending on loading. The loading, firstPage, lastNewsId and canLoadMore fields are
 * shared state between the handler, the scroll listener and the task callbacks. A SQUARE broadcast
 * with doubleClick set scrolls back to the top.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.SquareAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.SquareResponse;
import com.jalvirex.caipiao.task.SquareTask;

public class SquareFragment extends Fragment {

	private MainFragmentActivity activity = null;
	//广场
	private TextView titleView;
	private PullToRefreshListView listView;
	private LinearLayout titleLeftLayout;
	private LinearLayout titleRightLayout;
	private SquareAdapter adapter;
	private SquareBroadcastReceiver squareReceiver;//广场接收广播
	private IntentFilter receiverFilter;
	private Handler handler;
	
	/**
	 * True only during next-page loads, so a successful fetch posts 4 (keep the adapter) rather
	 * than 1 (replace it).
	 */
	private boolean loading = false;
	/**
	 * Paging cursor; "0" requests the first page.
	 */
	private String lastNewsId = "0";
	/**
	 * The scroll listener starts paging only while canLoadMore is false and then sets it true,
	 * blocking repeats until the task sets it false again. firstPage is passed to
	 * adapter.setItems.
	 */
	private boolean canLoadMore = true, firstPage = true;
	
	/**
	 * 创建主线程Handler，处理广场列表的加载与刷新
	 */
	private Handler createHandler() {
		// Each call replaces the handler field with a new main-looper handler.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Builds a new adapter, fills it from the shared list, attaches it and ends
					// the refresh indicator, discarding the previous adapter.
					adapter = new SquareAdapter(activity);
					refreshList();
					listView.setAdapter(adapter);
					listView.onRefreshComplete();
					break;
				case 2:
					firstPage = false;
					loading = true;
					// The cursor is the news_id of the last cached item, e.g. index 19 with 20
					// items; with an empty list no request is made.
					if(OperationDataManager.getInstance().getSquares().size() > 0){
						lastNewsId = OperationDataManager.getInstance().getSquares().get(
								OperationDataManager.getInstance().getSquares().size() - 1).news_id;
						loadSquare(false, lastNewsId);
					}
					break;
				case 3:
					// A pull-down resets paging to the first page before reloading.
					loading = false;
					firstPage = true;
					lastNewsId = "0";
					loadSquare(false, lastNewsId);
					break;
				case 4:
					listView.onRefreshComplete();
					refreshList();
					break;
				case 9:
					// An empty cache triggers a fetch with a loading view; otherwise the cached
					// items are shown at once through message 1.
					if (OperationDataManager.getInstance().getSquares().size() == 0) {
						loadSquare(true, lastNewsId);
					} else {
						createHandler().sendEmptyMessage(1);
					}
					break;
				default:
					break;
				}
			}
		};
		return handler;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainFragmentActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
		View view = LayoutInflater.from(activity).inflate(R.layout.home_square,null, false);
		titleView = (TextView) view.findViewById(R.id.title_content);
		titleLeftLayout = (LinearLayout) view.findViewById(R.id.title_left_layout);
		titleRightLayout = (LinearLayout) view.findViewById(R.id.title_right_layout);
		listView = (PullToRefreshListView) view.findViewById(R.id.mylottery_userinfo_order_list1);
		adapter = new SquareAdapter(activity);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

    		@Override
    		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
    			// Triggers when fewer than 3 items lie beyond the last visible position, e.g. 20
    			// total with the last visible at 18 gives 2.
    			if (totalItemCount - view.getLastVisiblePosition() < 3 && !canLoadMore) {
    				canLoadMore = true;
	    		    createHandler().sendEmptyMessage(2);
    			}
    		}
		});
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				createHandler().sendEmptyMessage(3);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		titleView.setText("广场");
		titleLeftLayout.setVisibility(View.INVISIBLE);
		titleLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		titleRightLayout.setVisibility(View.GONE);
		// Starts the first load through message 9 after a 5ms delay, once the title setup is done.
		createHandler().sendEmptyMessageDelayed(9, 5);
		//注册广播
		squareReceiver = new SquareBroadcastReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.jalvirex.caipiao.SQUARE");
	    activity.registerReceiver(squareReceiver, receiverFilter);
	}
	
	/**
	 * 收到双击广播时，列表回到顶部
	 * 
	 */
	private class SquareBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getBooleanExtra("doubleClick", false)){
				// Scrolls the inner ListView to its first row.
				listView.getRefreshableView().setSelection(0);
			}
		}

	}
    
	@Override
	public void onResume() {
		Logger.log("MainFragmentThree...onResume");
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		activity.unregisterReceiver(squareReceiver);
		// Emptying the shared squares list makes message 9 fetch again the next time the view is
		// created.
		OperationDataManager.getInstance().getSquares().clear();
		if(adapter != null) {
			adapter.clearItems();
		}
	}
	
	private void loadSquare(boolean isLoading, String lastId) {
		
		new SquareTask(activity, isLoading, lastId) {
			@Override
			protected void showLoadingView() {
				// Re-enables scroll paging and ends the pull indicator as soon as the task shows
				// its loading view.
				canLoadMore = false;
				listView.onRefreshComplete();
			}
			
			@Override
			protected void onSuccess(SquareResponse response) {
				// An empty page stores and redraws nothing, but canLoadMore is still reset below
				// so a later scroll near the end can try again.
				if(response.data.size() != 0){
					OperationDataManager.getInstance().setSquares(response.data);
					if(loading){
						createHandler().sendEmptyMessage(4);
					}else{
						createHandler().sendEmptyMessage(1);
					}
				}
				canLoadMore = false;
			}
		}.executeTask(true);
	}
	
	private void refreshList() {
		// An empty shared list leaves the adapter's current items untouched.
		if(OperationDataManager.getInstance().getSquares().size() != 0){
			adapter.setItems(OperationDataManager.getInstance().getSquares(), firstPage);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
    public void onDestroy() {
        // Adds nothing to the default behaviour; cleanup is in onDestroyView.
        super.onDestroy();
    }

}
