/*
 * Shows the analysis tab of a match detail screen: a notes section plus three sections (categories
 * "1", "2", "3" of analysis_data), each split into home and away lists by comparing each entry's
 * team id with the match's hid and vid. Loading starts from setUserVisibleHint, onResume or a
 * pull-to-refresh, and each time a new MatchAnalysisTask is built in loadAnalysis. onSuccess keeps
 * the first response element in analysis and sends message 1 (success) or 2 (failure) to the
 * handler made by getHandler. Message 1 fills headers and lists at once only if the tab is
 * visible; otherwise delayLoaded stays false and the next setUserVisibleHint(true) fills them.
 * TabStateStore page 15 records a stop while the app is in the background and drives the reload on
 * the next resume or show.
 */
package com.jalvirex.caipiao.commons.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvirex.caipiao.MyLayout;
import com.jalvirex.caipiao.MyPullToRefreshView;
import com.jalvirex.caipiao.NoScrollListview;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.AnalysisAdapter;
import com.jalvirex.caipiao.adapter.AnalysisNoteAdapter;
import com.jalvirex.caipiao.commons.dialog.AddAnalysisDialog;
import com.jalvirex.caipiao.commons.util.RefreshHeaderHelper;
import com.jalvirex.caipiao.commons.util.TabStateStore;
import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.task.MatchAnalysisTask;
import com.jalvirex.caipiao.response.MatchAnalysisResponse;
import com.jalvirex.caipiao.response.MatchAnalysisResponse.AnalysisData;
import com.jalvirex.caipiao.ui.AddNoteActivity;
import com.jalvirex.caipiao.ui.LoginActivity;
import com.jalvirex.caipiao.ui.MatchDetailLibFragmentActivity;

import java.util.ArrayList;

/** 这是一个Fragment,此为信息库的第三个tab 分析。 */
public class MatchAnalysisFragment2 extends Fragment implements
		MyPullToRefreshView.RefreshListener {

	/**
	 * Cached instance shared through the class: newInstance overwrites it, getInstance returns it
	 * if set, and onDestroyView clears it so the next getInstance call builds a new fragment.
	 */
	private static MatchAnalysisFragment2 fragment;
	// 所属的MatchDetailLibFragmentActivity的实例
	private MatchDetailLibFragmentActivity activity;

	// 本fragment的位置
	private int position;
	private View rootView; // 此fragment的布局
	/**
	 * dataLoaded turns true once message 1 is handled. activityCreated turns true once
	 * onActivityCreated has built the lists. userVisible follows setUserVisibleHint. delayLoaded
	 * means the current lists have been filled with the latest loaded data.
	 */
	private boolean dataLoaded = false, activityCreated = false, userVisible = false,delayLoaded= false;
	/**
	 * Set only inside getHandler. setUserVisibleHint posts to it only after dataLoaded is true,
	 * and dataLoaded is set only while this handler runs, so it is already assigned by then.
	 */
	private Handler handler;
	/**
	 * First element of the last successful response's data list; updateHeaders and the fill
	 * methods read it, so they must not run before a code-0 response arrives.
	 */
	private MatchAnalysisResponse.Analysis analysis;
	/**
	 * Section headers found in bindViews; their list content is attached later in
	 * initAnalysisViews.
	 */
	private MyLayout strengthHeader, dataHeader, recordHeader,noteHeader;
	private NoScrollListview strengthHomeListView, strengthAwayListView,
			dataHomeListView, dataAwayListView, recordHomeListView,
			recordAwayListView,noteListView; // 实力分析、数据分析、 往绩近况 (主队列表、客队列表)
	private AnalysisAdapter strengthHomeAdapter, strengthAwayAdapter,
			dataHomeAdapter, dataAwayAdapter, recordHomeAdapter,
			recordAwayAdapter; // 实力分析、数据分析、 往绩近况 (主队适配器、客队适配器)
	private AnalysisNoteAdapter noteAdapter;
	/**
	 * Hidden on a code-0 response and shown with the server message for any other code.
	 */
	private MyNoneDataView noneDataView;	
	private LinearLayout addNoteLayout;

	// 加号按钮的布局
	private LinearLayout addButtonLayout;

	/**
	 * Pull-to-refresh container; when its getRefreshState() returns 2, a loading header is
	 * attached to loadingLayout before a load.
	 */
	private MyPullToRefreshView refreshView;

	/** 加号按钮和添加注要按钮的点击事件 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				// 加号按钮的事件
			case R.id.match_detail_class3_add:
	
				//如果没登录，跳转至登录
				if(!UserSession.isLoggedIn()){
					Intent intent=new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
				else{
					//当前登录的情况，弹出对话框
					AddAnalysisDialog dialog=new AddAnalysisDialog(activity, activity.getMatch().mid, activity.getMatch().hid, activity.getMatch().vid);
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
				break;
	
				// "添加注要"按钮的事件
			case R.id.match_detail_class3_addnote:
				if(!UserSession.isLoggedIn()){
					//没有登录，跳转到登录页
					Intent intent=new Intent();
					intent.setClass(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
				else{
					//当前登录了，跳转到注要添加的页面
					Intent intent=new Intent();
					intent.setClass(activity, AddNoteActivity.class);
					Bundle bundle=new Bundle();
					// Only the match id is passed, under the key "mid".
					bundle.putString("mid", activity.getMatch().mid);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
				break;
			}
		}
	};
	
	/**
	 * Stores num under "key", which onCreateView reads back into position; the new fragment also
	 * replaces the cached static instance.
	 */
	public static final Fragment newInstance(int num) {

		Fragment f = new MatchAnalysisFragment2();
		Bundle bundle = new Bundle();
		bundle.putInt("key", num);
		f.setArguments(bundle);
		fragment = (MatchAnalysisFragment2) f;
		return f;

	}

	/**
	 * The position argument only matters when no instance is cached; otherwise the cached fragment
	 * is returned with its original "key".
	 */
	public static MatchAnalysisFragment2 getInstance(int position) {

		if (null == fragment)
			fragment = (MatchAnalysisFragment2) newInstance(position);
		return fragment;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView must be set before bindViews, which looks up every view inside it.
		rootView = inflater.inflate(R.layout.match_detail_view3, container,false);
		bindViews();
		position = getArguments().getInt("key");
		return rootView;

	}

	@Override
	public void onDestroyView() {
		// Drops the adapters' items and clears delayLoaded, so after a new view is built the next
		// setUserVisibleHint(true) fills the lists again.
		if (null != strengthHomeAdapter)
			strengthHomeAdapter.clearItems();
		if (null != dataHomeAdapter)
			dataHomeAdapter.clearItems();
		if (null != recordHomeAdapter)
			recordHomeAdapter.clearItems();
		if(null != noteAdapter)
			noteAdapter.clearNotes();
		delayLoaded = false;
		fragment = null;
		super.onDestroyView();
	}

	/** 初始化分析页中的列表*/
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The host must be a MatchDetailLibFragmentActivity; otherwise this cast throws
		// ClassCastException.
		activity = ((MatchDetailLibFragmentActivity) getActivity());

		// Relies on bindViews having found the headers in onCreateView, which runs before
		// onActivityCreated.
		initAnalysisViews();

		// analyseLoaded stays false until a response or showLoadingView sets it; activityCreated
		// lets setUserVisibleHint start loading from now on.
		activity.analyseLoaded = false;
		activityCreated = true;

		if (userVisible) {
			if (refreshView.getRefreshState() == 2) {
				// 用户可见时，显示载入的界面
				loadingAnimView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
				
			}
		}
	}

	@Override
	public void onResume() {
		// Loads when the tab is visible but nothing has loaded yet. Otherwise refreshIfNeeded runs
		// if page 15 was marked stopped, or if this fragment's position equals the activity's
		// currentPage.
		if (userVisible && !dataLoaded) {
			loadAnalysis(false, activity.getRequestId(), false);
		} else {
			if (TabStateStore.getStoppedPage() == 15) {
				refreshIfNeeded();
			} else {
				if (activity.currentPage == position) {
					if (TabStateStore.getStoppedPage() != 15) {
						refreshIfNeeded();
					}
				}
			}
		}
		super.onResume();
	}

	private void refreshIfNeeded() {
		// Loads only when tab 15 is flagged for refresh and isLib() is false. The flag
		// is cleared and the tab state set to 1 before the request, so a second call does not load
		// again.
		if (TabStateStore.needsRefresh(15) && !activity.isLib()) {
			TabStateStore.setPendingTabs(false);
			TabStateStore.setState(15, 1);
			loadAnalysis(false, activity.getRequestId(), false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Marks page 15 as stopped only when the app left the foreground; onResume and
		// refreshIfNeeded read this mark back through TabStateStore.
		if (!activity.isAppForeground()) {
			TabStateStore.markStopped(15);
		}
		super.onStop();
	}

	/** Item被选中的时候，加载数据*/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before the view exists; activityCreated keeps the load branch from
		// touching refreshView or activity too early.
		if (isVisibleToUser) {
			// 如果数据加载完了
			if (dataLoaded) {
				refreshIfNeeded();

				if (!delayLoaded) {
					// The fill runs as a posted task with a 1 ms delay. delayLoaded is set at
					// once, so repeated hints before it runs do not queue a second fill.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							updateHeaders();
							fillAllLists();

							RefreshHeaderHelper.removeRefreshHeader(
									loadingLayout, loadingAnimView);
						}
					}, 1);
					delayLoaded = true;
				} else {
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout,
							loadingAnimView);
				}

			} else {
				// 数据还没加载，且本Fragemt被选中了，开始从后台拉取
				if (activityCreated) {
					if (refreshView.getRefreshState() == 2) {
						loadingAnimView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
						
					}
					loadAnalysis(false, activity.getRequestId(), false);
				}
			}
			// userVisible is updated only after the branches above, and message 1 reads it later
			// to decide whether to fill the lists now.
			userVisible = true;
		} else {
			userVisible = false;
		}
	}

	
	/** 绑定views*/
	private void bindViews() {

		// Stores each header, button and container from rootView, then registers this fragment as
		// the refresh listener and clickListener for both buttons.
		lineLayout = (LinearLayout) rootView.findViewById(R.id.line_3);
		noteHeader = (MyLayout) rootView.findViewById(R.id.match_detail_class3_head);
		strengthHeader = (MyLayout) rootView.findViewById(R.id.match_detail_class3_head1);
		dataHeader = (MyLayout) rootView.findViewById(R.id.match_detail_class3_head2);
		recordHeader = (MyLayout) rootView.findViewById(R.id.match_detail_class3_head3);
		
		addButtonLayout = (LinearLayout) rootView.findViewById(R.id.match_detail_class3_add);
		addNoteLayout = (LinearLayout) rootView.findViewById(R.id.match_detail_class3_addnote);
		
		refreshView = (MyPullToRefreshView) rootView.findViewById(R.id.home_schedule_listview_refreshview2);
		refreshView.setListener(this);

		noneDataView = (MyNoneDataView) rootView.findViewById(R.id.none_view);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading);
		addButtonLayout.setOnClickListener(clickListener);
		addNoteLayout.setOnClickListener(clickListener);		
	}
	
	/** 绑定分析页中的views*/
	private void initAnalysisViews() {

		// Each section's content is inflated without a parent and handed to its header through
		// addContent; the note list is built the same way.
		View noteView = LayoutInflater.from(activity).inflate(R.layout.match_detail_analysis, null,false);
		noteListView=(NoScrollListview)noteView.findViewById(R.id.match_detail_analysis1_lv1);
		noteHeader.addContent(noteView);
		noteHeader.setHeaderColor(R.color.color_ff9933);
		initNoteAdapter();

		
		View strengthView = LayoutInflater.from(activity).inflate(R.layout.match_detail_analysis1, null,false);
		strengthHomeListView = (NoScrollListview) strengthView.findViewById(R.id.match_detail_analysis1_lv1);
		strengthAwayListView = (NoScrollListview) strengthView.findViewById(R.id.match_detail_analysis1_lv2);
		strengthHeader.addContent(strengthView);
		initStrengthAdapters();

		View dataView = LayoutInflater.from(activity).inflate(R.layout.match_detail_analysis2, null,false);
		dataHomeListView = (NoScrollListview) dataView.findViewById(R.id.match_detail_analysis2_lv1);
		dataAwayListView = (NoScrollListview) dataView.findViewById(R.id.match_detail_analysis2_lv2);
		dataHeader.addContent(dataView);
		dataHeader.setHeaderColor(R.color.ll_blue);
		initDataAdapters();

		View recordView = LayoutInflater.from(activity).inflate(R.layout.match_detail_analysis3, null,false);
		recordHomeListView = (NoScrollListview) recordView.findViewById(R.id.match_detail_analysis3_lv1);
		recordAwayListView = (NoScrollListview) recordView.findViewById(R.id.match_detail_analysis3_lv2);
		recordHeader.addContent(recordView);
		recordHeader.setHeaderColor(R.color.deep_blue);
		initRecordAdapters();
	}
	
	private void initNoteAdapter() {
		noteAdapter = new AnalysisNoteAdapter(activity);
		noteListView.setAdapter(noteAdapter);
	}

	/** 初始化主队,客队的适配器*/
	private void initStrengthAdapters() {
		strengthHomeAdapter = new AnalysisAdapter(activity);
		strengthAwayAdapter = new AnalysisAdapter(activity);
		strengthHomeListView.setAdapter(strengthHomeAdapter);
		strengthAwayListView.setAdapter(strengthAwayAdapter);
	}

	private void initDataAdapters() {
		dataHomeAdapter = new AnalysisAdapter(activity);
		dataAwayAdapter = new AnalysisAdapter(activity);
		dataHomeListView.setAdapter(dataHomeAdapter);
		dataAwayListView.setAdapter(dataAwayAdapter);
	}

	private void initRecordAdapters() {
		recordHomeAdapter = new AnalysisAdapter(activity);
		recordAwayAdapter = new AnalysisAdapter(activity);
		recordHomeListView.setAdapter(recordHomeAdapter);
		recordAwayListView.setAdapter(recordAwayAdapter);
	}

	/**
	 * Requires analysis to be set. show_add_button equal to 1 shows the add button and any other
	 * value hides it; the section titles are set on every call.
	 */
	private void updateHeaders() {

		
		
		if(analysis.show_add_button==1){
			addButtonLayout.setVisibility(View.VISIBLE);
		}
		else{
			addButtonLayout.setVisibility(View.GONE);
		}
		
		
		// The add-note button is hidden while isLib() is true; the failed-response
		// branch of loadAnalysis applies the same rule.
		if(activity.isLib()){
			addNoteLayout.setVisibility(View.GONE);
		}
		else{
			addNoteLayout.setVisibility(View.VISIBLE);
		}
		
		noteHeader.setTitle(activity.getResources().getString(R.string.note));
		strengthHeader.setTitle("实力分析");
		dataHeader.setTitle("数据分析");
		recordHeader.setTitle("往绩近况");
	}

	/**
	 * Fills the four sections in turn, then removes the loading header even if a section had
	 * nothing to show.
	 */
	private void fillAllLists() {
		fillNoteList();
		fillStrengthList();
		fillDataList();
		fillRecordList();
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingAnimView);
	}
	
	/**
	 * Copies analysis_note into a new list. A null or empty list hides both the note header and
	 * the divider line, and the empty list still goes to the adapter, so old notes are cleared.
	 */
	private void fillNoteList(){
		if (null != activity.getMatch()) {
			ArrayList<AnalysisData> noteData = new ArrayList<AnalysisData>();
			if (analysis.analysis_note != null && analysis.analysis_note.size() != 0) {
					for (int i = 0; i < analysis.analysis_note.size(); i++) {
						noteData.add(analysis.analysis_note.get(i));
					}
				}			
			if (noteData.size() == 0) {
				// 有头部，但是没数据的特殊情况
				noteHeader.setVisibility(View.GONE);
				lineLayout.setVisibility(View.GONE);
			} else {
				noteHeader.setVisibility(View.VISIBLE);
				lineLayout.setVisibility(View.VISIBLE);
			}

			noteAdapter.setNotes(noteData);
			noteAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Divider shown and hidden together with the note header.
	 */
	private LinearLayout lineLayout;

	/** 本方法填充实力分析段的数据*/
	private void fillStrengthList() {
		if (null != activity.getMatch()) {
			ArrayList<AnalysisData> strHomeAnalysisData = new ArrayList<AnalysisData>();
			ArrayList<AnalysisData> strAwayAnalysisData = new ArrayList<AnalysisData>();

			if(analysis.analysis_data.size() != 0){
				for (int i = 0; i < analysis.analysis_data.size(); i++) {

					String category = analysis.analysis_data.get(i).getCategory();
					String teamId = analysis.analysis_data.get(i).getTeam_id();

					if ("1".equals(category)) {
						if (teamId.equals(activity.getMatch().hid)) {
							strHomeAnalysisData.add(analysis.analysis_data.get(i));
						} else if (teamId.equals(activity.getMatch().vid)) {
							strAwayAnalysisData.add(analysis.analysis_data.get(i));
						}
					}
				}

				if (strHomeAnalysisData.size() == 0 && strAwayAnalysisData.size() == 0) {
					// 有头部，但是没数据的特殊情况
					strengthHeader.setVisibility(View.GONE);
				} else {
					strengthHeader.setVisibility(View.VISIBLE);
				}

				// The home adapter is highlighted and the away adapter is not; the data and record
				// sections use the same split.
				strengthHomeAdapter.setHighlight(true);
				strengthHomeAdapter.setAnalysisData(strHomeAnalysisData);
				strengthHomeAdapter.notifyDataSetChanged();

				strengthAwayAdapter.setHighlight(false);
				strengthAwayAdapter.setAnalysisData(strAwayAnalysisData);
				strengthAwayAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same split as fillStrengthList but for category "2"; the header is hidden when neither team
	 * has a matching entry.
	 */
	private void fillDataList() {
		if (null != activity.getMatch()) {
			ArrayList<AnalysisData> dataHomeAnalysisData = new ArrayList<AnalysisData>();
			ArrayList<AnalysisData> dataAwayAnalysisData = new ArrayList<AnalysisData>();

			if(analysis.analysis_data.size() != 0){
				for (int i = 0; i < analysis.analysis_data.size(); i++) {

					String category = analysis.analysis_data.get(i).getCategory();
					String teamId = analysis.analysis_data.get(i).getTeam_id();

					if ("2".equals(category)) {
						if (teamId.equals(activity.getMatch().hid)) {
							dataHomeAnalysisData.add(analysis.analysis_data.get(i));
						} else if (teamId.equals(activity.getMatch().vid)) {
							dataAwayAnalysisData.add(analysis.analysis_data.get(i));
						}
					}
				}

				if (dataHomeAnalysisData.size() == 0 && dataAwayAnalysisData.size() == 0) {
					dataHeader.setVisibility(View.GONE);
				} else {
					dataHeader.setVisibility(View.VISIBLE);
				}

				dataHomeAdapter.setHighlight(true);
				dataHomeAdapter.setAnalysisData(dataHomeAnalysisData);
				dataHomeAdapter.notifyDataSetChanged();
				dataAwayAdapter.setHighlight(false);
				dataAwayAdapter.setAnalysisData(dataAwayAnalysisData);
				dataAwayAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Same split as fillStrengthList but for category "3", feeding the recent-record lists.
	 */
	private void fillRecordList() {
		if (null != activity.getMatch()) {
			ArrayList<AnalysisData> recordHomeAnalysisData = new ArrayList<AnalysisData>();
			ArrayList<AnalysisData> recordAwayAnalysisData = new ArrayList<AnalysisData>();

			if(analysis.analysis_data.size() != 0){
				for (int i = 0; i < analysis.analysis_data.size(); i++) {

					String category = analysis.analysis_data.get(i).getCategory();
					String teamId = analysis.analysis_data.get(i).getTeam_id();

					if ("3".equals(category)) {
						if (teamId.equals(activity.getMatch().hid)) {
							recordHomeAnalysisData.add(analysis.analysis_data.get(i));
						} else if (teamId.equals(activity.getMatch().vid)) {
							recordAwayAnalysisData.add(analysis.analysis_data.get(i));
						}
					}
				}

				if (recordHomeAnalysisData.size() == 0
						&& recordAwayAnalysisData.size() == 0) {
					// 有头部，但是没数据的特殊情况
					recordHeader.setVisibility(View.GONE);
				} else {
					recordHeader.setVisibility(View.VISIBLE);
				}

				recordHomeAdapter.setHighlight(true);
				recordHomeAdapter.setAnalysisData(recordHomeAnalysisData);
				recordHomeAdapter.notifyDataSetChanged();
				recordAwayAdapter.setHighlight(false);
				recordAwayAdapter.setAnalysisData(recordAwayAnalysisData);
				recordAwayAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Each call builds a new Handler and stores it in the field. Message 1 is success, 2 is
	 * failure and 3 asks for a reload with the loading header.
	 */
	@SuppressLint("HandlerLeak")
	public Handler getHandler() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 1:

					// delayLoaded is reset first, so when the tab is hidden the next
					// setUserVisibleHint(true) fills the lists with this new data.
					delayLoaded = false;
					if (userVisible) {
						updateHeaders();
						fillAllLists();
						delayLoaded = true;
					}

					dataLoaded = true;
					// 标记此段数据加载完成
					activity.analyseLoaded = true;
					activity.loadCurrentTab();
					// 更新刷新头上的文字
					refreshView.completeRefresh(TimeFormatter.now());
					// 然后更改刷新头
					refreshView.resetHeader();
					
					// msg.obj carries the pullDown Boolean set in onSuccess; every header is
					// expanded after a successful load.
					setHeadersLoading((Boolean) (msg.obj));
					
					break;
				// A failed response still marks the tab as loaded so loadCurrentTab can continue,
				// but dataLoaded stays false and a later show loads again.
				case 2:
					activity.analyseLoaded = true;
					activity.loadCurrentTab();
					refreshView.resetHeader();
					break;
				case 3:
					if (refreshView.getRefreshState() == 2) {
						loadingAnimView = RefreshHeaderHelper.attachRefreshHeader(activity, loadingLayout);
					}
					loadAnalysis(false, activity.getRequestId(), false);
					break;
				}

			}
		};
		return handler;

	}

	/**
	 * needFresh and isLib() go to the task unchanged; pullDown only travels into message 1.
	 */
	private void loadAnalysis(final boolean needFresh, String requestId, final boolean pullDown) {
		// A null or empty requestId makes no request and leaves the screen as it is.
		if (null != requestId && !"".equals(requestId)) {
			
			//每一次调用loadAnalysis都重新生成一个task来后台访问接口
			MatchAnalysisTask analysisTask = new MatchAnalysisTask(activity, needFresh, requestId, activity.isLib()) {

				@Override
				protected void onSuccess(MatchAnalysisResponse result) {
					
					if(MatchAnalysisFragment2.this.userVisible){
						RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingAnimView);
					}

					// Code 0 counts as success. Any other code shows the server message but still
					// reads data.get(0), so a failed response must carry at least one element.
					if (result.code == 0) {
						noneDataView.setVisibility(View.GONE);
						analysis = result.data.get(0);

						// Message 1 carries pullDown, which marks a refresh the user started by
						// pulling.
						Message msg = getHandler().obtainMessage();
						msg.what = 1;
						msg.obj = pullDown;// 标记是否是主动刷新
						getHandler().sendMessage(msg);
					} else {
						noneDataView.setVisibility(View.VISIBLE);
						noneDataView.showMessage(result.message);

						if (result.data.get(0).show_add_button == 1) {
							addButtonLayout.setVisibility(View.VISIBLE);
						} else {
							addButtonLayout.setVisibility(View.GONE);
						}
						
						if(activity.isLib()){
							addNoteLayout.setVisibility(View.GONE);
						}
						else{
							addNoteLayout.setVisibility(View.VISIBLE);
						}

						Message msg = getHandler().obtainMessage();
						msg.what = 2;
						getHandler().sendMessage(msg);
					}
				}

				// Ends the loading state the same way message 1 does (loaded flag, loadCurrentTab,
				// refresh header reset) but fills no lists.
				@Override
				protected void showLoadingView() {
					// 去除刷新头
					RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingAnimView);
					
					
					// 标记此段数据加载完成
					activity.analyseLoaded = true;
					activity.loadCurrentTab();
					// 更新刷新头上的文字
					refreshView.completeRefresh(TimeFormatter.now());
					// 然后更改刷新头
					refreshView.resetHeader();
				}
			};

			analysisTask.execute();		
		}
	}

	/**
	 * Container for the loading header. loadingAnimView holds the view returned by
	 * attachRefreshHeader so the same view can be removed later.
	 */
	private LinearLayout loadingLayout;
	private View loadingAnimView;
	/** 展开所有头部 */
	private void setHeadersLoading(boolean pullDown) {
		
			
			
			noteHeader.setExpanded(true);
			strengthHeader.setExpanded(true);
			dataHeader.setExpanded(true);
			recordHeader.setExpanded(true);
			
	}

	/**
	 * Only removes the loading header; the reload itself starts in onRefreshComplete.
	 */
	@Override
	public void onRefresh(MyPullToRefreshView view) {
		RefreshHeaderHelper.removeRefreshHeader(loadingLayout, loadingAnimView);
	}

	/**
	 * pullDown is true here, so message 1 receives it as a refresh the user started.
	 */
	@Override
	public void onRefreshComplete(MyPullToRefreshView view) {
		// 下拉刷新时，从后台拉取数据
		loadAnalysis(false, activity.getRequestId(), true);
	}

	/**
	 * Pull gestures and load-more need no action on this tab.
	 */
	@Override
	public void onPullDown(MyPullToRefreshView view) {

	}

	@Override
	public void onPullUp(MyPullToRefreshView view) {

	}

	@Override
	public void onLoadMore(MyPullToRefreshView view) {

	}
	
	
}
