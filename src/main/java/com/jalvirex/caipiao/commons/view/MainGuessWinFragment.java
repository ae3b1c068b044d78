/*
 * Shows a pull-to-refresh expandable list of guess-win ranking data, fetched by GuessWinRankTask
 * as soon as the activity is created. Only the first element of a successful response is stored in
 * OperationDataManager. Message 1 then posts loadRunnable, so loaded becomes true only after a
 * successful load. bindAndExpand reattaches the adapter and opens every group each time it runs,
 * while updateList, used by broadcasts, expands only on request or on the first fill. A broadcast
 * receiver, registered between onStart and onStop, triggers those broadcast rebinds.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.SelectionListener;
import com.jalvirex.caipiao.adapter.GuessWinAdapter;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.GuessWinResponse;
import com.jalvirex.caipiao.task.GuessWinRankTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

public class MainGuessWinFragment extends Fragment implements SelectionListener, TopScrollView.ScrollListener {
	private View rootView;
	private MainFragmentActivity activity;
	private boolean loaded = false, visible = false, pendingLoad = false, firstExpand = true;
	private PullToRefreshExpandableListView listView;
	private Handler handler;
	private GuessWinAdapter adapter;
	private MyNoneDataView noneView;
	private LinearLayout loadingView;
	/**
	 * Each newInstance call overwrites this with the fragment it creates.
	 */
	private static MainGuessWinFragment instance;
	private View contentView;
	private MsgReceiver receiver;
	private IntentFilter filter;
	/**
	 * Posted only from message 1 handling, so it runs once per successful load and rebinds each
	 * time the tab is visible.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			if(visible == true) {
				bindAndExpand();
				pendingLoad = true;
			}
			loaded = true;
		}
	};
	
	public static MainGuessWinFragment newInstance() {
		instance = new MainGuessWinFragment();
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment_one, container, false);
		initViews();
		return rootView;
	}
	
    @Override  
    public void onDestroyView() {
    	super.onDestroyView();
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainFragmentActivity) getActivity();
		adapter = new GuessWinAdapter(activity);
		adapter.setListener(this);
		listView.getRefreshableView().setAdapter(adapter);
		// Loading starts here rather than in onResume, and the handler that receives the result is
		// created inside the task callback through getHandler.
		loadData(false);
		// The receiver is registered in onStart, after the adapter is created, so updateList from
		// a broadcast sees a non-null adapter.
		receiver = new MsgReceiver();
		filter = new IntentFilter();
		filter.addAction("com.jalvirex.caipiao.MainGuss");
	}
	
	@Override
	public void onStart() {
		activity.registerReceiver(receiver, filter);
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// Each resume only clears the purchase check; no reload or rebind happens here.
		onSelectionChanged();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		activity.unregisterReceiver(receiver);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		adapter.clearData();
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	        // Before the first successful load, loaded is false, so a visible hint only records
	        // visible and leaves binding to loadRunnable.
	        if(loaded == true) {
	            if(pendingLoad == false) {
		            handler.postDelayed(new Runnable() {
			            @Override
			            public void run() {
							bindAndExpand();
							RefreshHeaderHelper.removeRefreshHeader(loadingView, contentView);
			            }
		            }, 300);
	            	pendingLoad = true;
	            } else {
		            RefreshHeaderHelper.removeRefreshHeader(loadingView, contentView);	            	
	            }
	        }
	        visible = true;
	    } else {
	    	visible = false;
	    }
	}
	
	private void initViews() {
		listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.expandable_list);
		setupRefresh(listView);
		loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
		noneView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
	}
	
	private void setupRefresh(PullToRefreshExpandableListView listView) {
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				ShaiInfoStore.clearShaiData();
				loadData(false);
			}
		});
	}
	
	/**
	 * Unlike updateList, this reattaches the adapter and expands every group on each call, without
	 * reading or clearing firstExpand.
	 */
	private void bindAndExpand() {
		listView.getRefreshableView().setAdapter(adapter);
		adapter.addGroup(OperationDataManager.getInstance().getGuessWinInfo());
		adapter.notifyDataSetChanged();
		for(int i = 0; i < adapter.getGroupCount(); i++) {
			listView.getRefreshableView().expandGroup(i);
		}
	}
	
	public void updateList(boolean expand) {
		adapter.addGroup(OperationDataManager.getInstance().getGuessWinInfo());
		adapter.notifyDataSetChanged();
		// groups are expanded only on request or on the first fill
		if(expand != true && firstExpand == false) {
			return;
		}
		for(int i = 0; i < adapter.getGroupCount(); i++) {
			listView.getRefreshableView().expandGroup(i);
		}
		firstExpand = false;
	}
	
	// 1: data loaded, 2: load failed
	@SuppressLint("HandlerLeak")
	private Handler getHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Runs on the handler's thread after the load succeeds; getHandler replaces
					// handler, and the new instance is the one setUserVisibleHint later posts to.
					getHandler().postDelayed(loadRunnable, 0);
					activity.setPurchaseChecked(true);
					listView.onRefreshComplete();
					break;
				case 2:
					listView.onRefreshComplete();
					break;
				}
			}
		};
		return handler;
	}
	
	private void loadData(boolean isLoadMore) {
		new GuessWinRankTask(activity, isLoadMore) {
			@Override
			protected void onSuccess(GuessWinResponse response) {
				// An error code, null data or an empty list all count as failure; only message 2
				// is sent, which ends the refresh animation without showing the empty view.
				if(response.code != 0 || response.data == null || response.data.isEmpty()) {
					Message msg = getHandler().obtainMessage();
					msg.what = 2;
					getHandler().sendMessage(msg);
					return;
				}
				
				// Only the first element of the response list is stored; the rest are not read.
				OperationDataManager.getInstance().setGuessWinInfo(response.data.get(0));
				Message msg = getHandler().obtainMessage();
				msg.what = 1;
				getHandler().sendMessage(msg);
			}

			@Override
			protected void showLoadingView() {
				listView.onRefreshComplete();
			}
		}.execute();
	}
	
	@Override
	public void onSelectionChanged() {
		activity.setPurchaseChecked(false);
	}
	
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast on this action rebinds without forcing expansion, and the intent's
			// extras are not read.
			updateList(false);
		}
	}
}
