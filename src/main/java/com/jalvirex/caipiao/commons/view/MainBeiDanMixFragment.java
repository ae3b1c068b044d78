/*
 * Shows a pull-to-refresh expandable list of games held in OperationDataManager's mixture group 2,
 * loaded by FootballBeidanTask. A successful load stores the data and sends message 1, whose
 * handler rebinds, force-expands and sets the purchase check. A failure sends message 2 and shows
 * the server message in the empty view. As in the other tabs, loaded, visible and pendingLoad make
 * loadRunnable, setUserVisibleHint and onResume bind the list once, then rebind or reload on
 * resume. This tab also asks MainFragmentActivity to refresh its purchase state on every resume
 * with cached data and on every task callback.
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
import com.jalvirex.caipiao.adapter.MixturePassAdapter3;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.task.FootballBeidanTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

public class MainBeiDanMixFragment extends Fragment implements SelectionListener, TopScrollView.ScrollListener {
	private View rootView;
	private MainFragmentActivity activity;
	private boolean loaded = false;
	private boolean visible = false;
	private boolean pendingLoad = false;
	private boolean firstExpand = true;
	private PullToRefreshExpandableListView listView;
	private Handler handler;
	private MixturePassAdapter3 adapter;
	private MyNoneDataView noneView;
	private LinearLayout loadingView;
	private View contentView;
	private MsgReceiver receiver;
	private IntentFilter filter;
	/**
	 * Posted with zero delay from onActivityCreated, so it runs after the adapter is attached. It
	 * binds only if the tab is already visible, and it always marks loaded.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			if(visible == true) {
				updateList(false);
				pendingLoad = true;
			}
			loaded = true;
		}
	};
	private int position;
	
	public static final MainBeiDanMixFragment newInstance(int position) {
		MainBeiDanMixFragment fragment = new MainBeiDanMixFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("key", position);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.main_fragment_one, container, false);
		initViews();
		position = getArguments().getInt("key");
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
		getHandler().postDelayed(loadRunnable, 0);
		adapter = new MixturePassAdapter3(activity);
		adapter.setListener(this);
		listView.getRefreshableView().setAdapter(adapter);
		receiver = new MsgReceiver();
		filter = new IntentFilter();
		filter.addAction("com.jalvirex.caipiao.MainBD");
		// The restore of cached BD passes runs only when the fragment is recreated from a saved
		// bundle; onSaveInstanceState writes an entry into that bundle.
		if(savedInstanceState != null) {
			LotteryCacheStore.restoreBdPasses();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("Crash", true);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		activity.registerReceiver(receiver, filter);
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// With cached games and the list already bound, it reloads when
		// TabStateStore.needsRefresh(0) is true, otherwise it rebinds and clears the purchase
		// check. refreshPurchase runs whenever cached games exist, even before the first bind.
		// With no cached games, only position 0 fetches.
		if(OperationDataManager.getInstance().getMixtureGroup2Sorted().size() != 0){
			if(pendingLoad == true) {
				if(TabStateStore.needsRefresh(0) == true) {
					loadData(false);
					TabStateStore.setPendingTabs(false);
					TabStateStore.setState(0, 1);
				} else {
					updateList(false);
					onSelectionChanged();
				}
			}
			activity.refreshPurchase();
		} else {
			if(position == 0) {
				loadData(false);
			}
		}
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
		if(adapter != null) {
			adapter.clearData();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	        if(loaded == true) {
	            // After loaded is set, only the first visible hint schedules a bind, 300 ms later,
	            // and sets pendingLoad at once so repeated hints in that window do not schedule a
	            // second bind.
	            if(pendingLoad == false) {
		            handler.postDelayed(new Runnable() {
			            @Override
			            public void run() {
							updateList(false);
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
	
	public void updateList(boolean forceExpand) {
		// Returns before any purchase change when no games are cached or the adapter does not
		// exist yet.
		if(OperationDataManager.getInstance().getMixtureGroup2Sorted().size() == 0 || adapter == null) {
			return;
		}
		adapter.setData(OperationDataManager.getInstance().getMixtureGroup2Sorted());
		adapter.notifyDataSetChanged();
		// groups are expanded only on request or on the first fill
		if(forceExpand || firstExpand) {
			for(int i = 0; i < adapter.getGroupCount(); i++) {
				listView.getRefreshableView().expandGroup(i);
			}
			firstExpand = false;
		}
		// Runs after every bind that passes the empty check, whether or not groups were expanded.
		// On message 1 it is followed by setPurchaseChecked(true).
		activity.setPurchaseEnabled(false);
	}
	
	// 1: data loaded, 2: load failed
	@SuppressLint("HandlerLeak")
	private Handler getHandler() {
		// Each call makes a new Handler on the current thread's looper and overwrites handler;
		// unlike the basketball tab, only codes 1 and 2 are handled here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					listView.getRefreshableView().setAdapter(adapter);
					updateList(true);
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
	
	public void loadData(boolean isLoadMore) {
		new FootballBeidanTask(activity, isLoadMore) {
			@Override
			protected void onSuccess(MixturePassResponse response) {
				// Called before the result is checked, so the purchase state refreshes on both
				// failure and success.
				activity.refreshPurchase();
				if(response.code != 0 || response.data == null) {
					Message msg = getHandler().obtainMessage();
					msg.what = 2;
					listView.setEmptyView(noneView);
					noneView.showMessage(response.message);
					getHandler().sendMessage(msg);
					return;
				}
				// The games are stored before message 1 is sent, so the handler's updateList(true)
				// reads the new data.
				OperationDataManager.getInstance().setMixtureGroup2(response.data, true);
				Message msg = getHandler().obtainMessage();
				msg.what = 1;
				getHandler().sendMessage(msg);
			}

			@Override
			protected void showLoadingView() {
				activity.refreshPurchase();
				listView.onRefreshComplete();
			}
		}.executeTask(true);
	}

	@Override
	public void onSelectionChanged() {
		activity.setPurchaseChecked(false);	
	}
	
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A doubleClick broadcast selects group 0; any other broadcast on this action rebinds
			// without forcing expansion.
			if(intent.getBooleanExtra("doubleClick", false) == true) {
				listView.getRefreshableView().setSelectedGroup(0);
			} else {
				updateList(false);
			}
		}
	}
}
