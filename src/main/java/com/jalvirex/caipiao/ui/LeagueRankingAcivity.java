/*
 * Shows the standings for the match whose id arrives in the "mid" extra. loadData runs
 * EventScoreTask and, on success, stores the result in eventItem and posts message 1 to a
 * main-looper handler that calls showRanking. showRanking shows either an expandable list of
 * groups or a flat ranking list, chosen by is_group. A pull-down on the flat list or the end of a
 * refresh in MyPullToRefreshView reloads the data.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.MyPullToRefreshView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.ExpandableEventScoreAdapter;
import com.jalvirex.caipiao.adapter.LeagueRankAdapter;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.view.MyNoneDataView;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.EventScoureResponse;
import com.jalvirex.caipiao.task.EventScoreTask;

/**
 * 积分板详情页
 */
public class LeagueRankingAcivity extends BasicActivity implements MyPullToRefreshView.RefreshListener{

	/**
	 * Read from the "mid", "hid", "vid" and "is_lib" extras in createContentView; the team ids are
	 * passed to the rank adapter and isLib to the request.
	 */
	private String matchId;
	private LeagueRankAdapter rankAdapter;
	private ExpandableListView expandableListView;
	private ExpandableEventScoreAdapter expandableAdapter;
	private MyPullToRefreshView pullToRefreshView;
	private MyNoneDataView noneView;
	private EventScoureResponse.EventScoureItem eventItem;
	private PullToRefreshListView listView;
	private String homeTeamId;
	private String awayTeamId;
	/**
	 * Replaced by a new handler on each createHandler call.
	 */
	private Handler handler;
	private boolean isLib;
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleText(getResources().getString(R.string.scoreboard_detail));
		setRightVisibility(View.GONE);
		// rankAdapter is created after this call. showRanking, which uses it, runs only from a
		// posted handler message.
		loadData(false, listView);
		rankAdapter = new LeagueRankAdapter(this, false);
		listView.setAdapter(rankAdapter);
	}

	
	@Override
	public View createContentView() {
		matchId = getIntent().getStringExtra("mid");
		homeTeamId = getIntent().getStringExtra("hid");
		awayTeamId = getIntent().getStringExtra("vid");
		isLib = getIntent().getBooleanExtra("is_lib", false);
		View view = LayoutInflater.from(this).inflate(R.layout.event_scoure, null, false);
		initViews(view);
		return view;
	}

	private void initViews(View view){
		listView = (PullToRefreshListView) view.findViewById(R.id.mylottery_userinfo_order_list1);
		setupListView(listView);
		pullToRefreshView = (MyPullToRefreshView) view.findViewById(R.id.pull_to_refreshview);
		expandableListView = (ExpandableListView) view.findViewById(R.id.expandable_listview);
		pullToRefreshView.setListener(this);
		noneView = (MyNoneDataView) view.findViewById(R.id.none_view);
	}
	
	/**
	 * Only pull-down is wired to a reload; item clicks and pull-up do nothing.
	 */
	private void setupListView(final PullToRefreshListView listView){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
			}
		});
		
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				loadData(false, listView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
	}
	
	/**
	 * A -200 code shows the server's message in noneView; code 0 with data stores it and schedules
	 * showRanking; every branch ends the list's refresh animation.
	 */
	public void loadData(boolean cancelable, final PullToRefreshListView listView) {
		new EventScoreTask(this, cancelable, matchId, isLib) {
			@Override
			protected void onSuccess(EventScoureResponse response) {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (response != null && response.code == -200) {
					noneView.setVisibility(View.VISIBLE);
					noneView.showMessage(response.message);
					listView.onRefreshComplete();
				} else if (response != null && response.code == 0 && response.data != null) {	
					noneView.setVisibility(View.GONE);
					eventItem = response.data;
					// Going through the main-looper handler runs showRanking in a later
					// main-thread message rather than inside this callback.
					createHandler().sendEmptyMessage(1);
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
				}
			}

			@Override
			protected void showLoadingView() {
				// Message 0 reaches the default branch of handleMessage and has no effect.
				createHandler().sendEmptyMessage(0);
			}
		}.execute();
	}
	
	@Override
	protected void onButtonClick(View v) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Assumes eventItem is set. When is_group is nonzero, the expandable list shows every group
	 * expanded; otherwise the flat list shows only the first item's ranking.
	 */
	private void showRanking(){
		if (eventItem.items.size() == 0) {
			noneView.setVisibility(View.VISIBLE);
			noneView.showMessage(getResources().getString(R.string.no_data));
		} else {
			noneView.setVisibility(View.GONE);
		}
		if (eventItem.is_group != 0){
			pullToRefreshView.setVisibility(View.VISIBLE);
			expandableListView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			expandableAdapter = new ExpandableEventScoreAdapter(this,eventItem.items);
			expandableListView.setAdapter(expandableAdapter);
			expandableAdapter.notifyDataSetChanged();
			// Expands each group so all standings are visible without tapping.
			for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {
				expandableListView.expandGroup(i);
			}
			pullToRefreshView.completeRefresh(TimeFormatter.now());
			pullToRefreshView.resetHeader();
		} else {
			listView.setVisibility(View.VISIBLE);
			pullToRefreshView.setVisibility(View.GONE);
			expandableListView.setVisibility(View.GONE);
			// With no items the flat list keeps whatever it last showed, and noneView above covers
			// the empty case.
			if (eventItem.items.size() != 0) {
				rankAdapter.setItems(eventItem.items.get(0).ranking, homeTeamId, awayTeamId);
				rankAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Each call builds a fresh Handler bound to the main looper and stores it in the handler
	 * field.
	 */
	private Handler createHandler(){
		
		handler = new Handler(Looper.getMainLooper() ){  
			@Override  
			public void handleMessage(Message msg) {  
				super.handleMessage(msg);  
				switch (msg.what) {
				case 1:
					showRanking();
					break;
				default:
					break;
				}
			}  
		};
		return handler;
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared squares list and both adapters before the superclass teardown.
		OperationDataManager.getInstance().getSquares().clear();
		rankAdapter.clearItems();
		if (expandableAdapter != null) {
			expandableAdapter.clearGroups();
		}
		super.onDestroy();
	}


	@Override
	public void onRefresh(MyPullToRefreshView view) {
	}


	@Override
	public void onRefreshComplete(MyPullToRefreshView view) {
		// Finishing a refresh in MyPullToRefreshView triggers a reload.
		loadData(false, listView);
	}


	@Override
	public void onLoadMore(MyPullToRefreshView view) {
	}


	@Override
	public void onPullDown(MyPullToRefreshView view) {
	}


	@Override
	public void onPullUp(MyPullToRefreshView view) {
	}

}
