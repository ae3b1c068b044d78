/*
 * Shows a pull-to-refresh expandable list of basketball games, taken from OperationDataManager's
 * mixture group 3 and loaded by BasketballEventTask. The task stores its result in
 * OperationDataManager and reports back with a Handler message. The handler then rebinds the
 * adapter, expands the groups and updates the purchase state in MainFragmentActivity. The flags
 * loaded, visible and pendingLoad are shared by loadRunnable, setUserVisibleHint and onResume, so
 * the list is bound once when the tab is both ready and visible, and later resumes either rebind
 * or reload. A broadcast receiver, registered between onStart and onStop, rebinds the list or
 * jumps to its first group.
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
import com.jalvirex.caipiao.adapter.MixturePassExpandableAdapter;
import com.jalvirex.caipiao.commons.util.LotteryCacheStore;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.task.BasketballEventTask;
import com.jalvirex.caipiao.ui.MainFragmentActivity;

public class MainBasketBallSFCFragment extends Fragment implements SelectionListener, TopScrollView.ScrollListener {
	private View rootView;
	private MainFragmentActivity activity;
	/**
	 * loaded becomes true only inside loadRunnable, which is posted through getHandler, so handler
	 * is non-null whenever setUserVisibleHint reads it after loaded is set.
	 */
	private boolean loaded = false;
	private boolean visible = false;
	/**
	 * pendingLoad is set once the list has been bound for display, either by loadRunnable or by
	 * the delayed post in setUserVisibleHint; onResume rebinds or reloads only after that.
	 */
	private boolean pendingLoad = false;
	private boolean firstExpand = true;
	private PullToRefreshExpandableListView listView;
	private Handler handler;
	private MixturePassExpandableAdapter adapter;
	private MyNoneDataView noneView;
	private LinearLayout loadingView;
	private View contentView;
	private MsgReceiver receiver;
	private IntentFilter filter;
	/**
	 * This runs after onActivityCreated has built the handler and adapter. If the tab is already
	 * on screen, the list is bound here and setting pendingLoad stops setUserVisibleHint from
	 * scheduling another bind.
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
	
	public static final MainBasketBallSFCFragment newInstance(int position) {
		MainBasketBallSFCFragment fragment = new MainBasketBallSFCFragment();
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
		adapter = new MixturePassExpandableAdapter(activity, getHandler());
		adapter.setListener(this);
		listView.getRefreshableView().setAdapter(adapter);
		receiver = new MsgReceiver();
		filter = new IntentFilter();
		filter.addAction("com.jalvirex.caipiao.MainBasketSFC");
		if(savedInstanceState != null) {
			LotteryCacheStore.restoreBasketballPasses();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Puts a boolean into outState before the superclass saves its state; when the fragment is
		// recreated with a saved bundle, onActivityCreated takes the restore branch for cached
		// basketball passes.
		outState.putBoolean("Crash", true);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		// Pairs with the unregister in onStop, so broadcasts reach the list only while the
		// fragment is started.
		activity.registerReceiver(receiver, filter);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		activity.unregisterReceiver(receiver);
		super.onStop();
	}
	
	@Override
	public void onResume() {
		// There are three cases. With cached games and the list already bound, it reloads if
		// TabStateStore.needsRefresh(0) is true, otherwise it rebinds without expanding and clears
		// the purchase check. With cached games but no bind yet, it does nothing and leaves
		// binding to the visibility path. With no cached games, only the fragment at position 0
		// fetches.
		if(OperationDataManager.getInstance().getMixtureGroup3Sorted().size() != 0){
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
	public void onDestroy() {
		// adapter stays null if the fragment is destroyed before onActivityCreated has run.
		if(adapter != null) {
			adapter.clearData();
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	    super.setUserVisibleHint(isVisibleToUser);
	    if (isVisibleToUser) {
	        // Until loaded is true, loadRunnable binds on its own if visible is already set. Once
	        // loaded, the first visible hint binds after 300 ms and later hints only remove the
	        // refresh header.
	        if(loaded == true) {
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
	
	public void updateList(boolean expand) {
		// Returns without touching the adapter when no games are cached or onActivityCreated has
		// not yet created the adapter.
		if(OperationDataManager.getInstance().getMixtureGroup3Sorted().size() == 0 || adapter == null) {
			return;
		}
		adapter.setGames(OperationDataManager.getInstance().getMixtureGroup3Sorted());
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
	
	// 1: data loaded, 2: load failed, 8: refresh list from cached data
	@SuppressLint("HandlerLeak")
	private Handler getHandler() {
		// Each call creates a new Handler on the calling thread's looper and stores it in handler;
		// a message is handled by the instance it was obtained from.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// Reattaching the adapter and then calling updateList(true) forces every group
					// open after each successful load, not only the first.
					listView.getRefreshableView().setAdapter(adapter);
					updateList(true);
					activity.setPurchaseChecked(true);
					listView.onRefreshComplete();
					activity.setPurchaseMode(true, 2);
					break;
				case 2:
					listView.onRefreshComplete();
					break;
				case 8:
					updateList(false);
					onSelectionChanged();
					break;
				}
			}
		};
		return handler;
	}
	
	public void loadData(boolean isLoadMore) {
		new BasketballEventTask(activity, isLoadMore) {
			@Override
			protected void onSuccess(MixturePassResponse response) {
				// A non-zero code or missing data counts as failure: the server message goes into
				// the empty view and message 2 ends the refresh animation.
				if(response.code != 0 || response.data == null) {
					Message msg = getHandler().obtainMessage();
					msg.what = 2;
					listView.setEmptyView(noneView);
					noneView.showMessage(response.message);
					getHandler().sendMessage(msg);
					return;
				}
				// The games are stored before message 1 is sent, so updateList reads the new data
				// when the handler runs.
				OperationDataManager.getInstance().setMixtureGroup3(response.data, true);
				Message msg = getHandler().obtainMessage();
				msg.what = 1;
				getHandler().sendMessage(msg);
			}

			@Override
			protected void showLoadingView() {
				listView.onRefreshComplete();
			}
		}.executeTask(true);
	}
	
	public void completeRefresh(boolean success) {
		if(listView != null) {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onSelectionChanged() {
		activity.setPurchaseChecked(false);	
	}
	
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast with doubleClick true selects group 0; any other broadcast on this
			// action rebinds without forcing expansion.
			if(intent.getBooleanExtra("doubleClick", false) == true) {
				listView.getRefreshableView().setSelectedGroup(0);
			} else {
				updateList(false);
			}
		}
	}
}
