/*
 * Shows a two-page pager: page 0 is a pull-to-refresh room list, and page 1 is a "my tips" entry
 * that opens the system message room once the user is logged in. RoomListTask fetches rooms and
 * stores them in the shared OperationDataManager list. updateRoomView then pushes that list into
 * RoomListAdapter and shows or hides badges from the NewFlagStore flags and the static
 * selectedTab. A broadcast with the ROOMLISTBROADCAST action either redraws from the cached list
 * or triggers a silent reload. The receiver is registered in onActivityCreated and unregistered in
 * onDestroyView, which also empties the shared room list and resets the AppState loading flags so
 * the next view creation fetches again.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.RoomListAdapter;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.DensityUtils;
import com.jalvirex.caipiao.commons.util.NewFlagStore;
import com.jalvirex.caipiao.commons.view.BadgeView;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.RoomListResponse;
import com.jalvirex.caipiao.task.RoomListTask;

import java.util.ArrayList;
import java.util.List;

public class RoomChatFragment extends Fragment implements View.OnClickListener{

	/**
	 * Cast in onCreate, so the host activity must be a MainFragmentActivity or a
	 * ClassCastException is thrown.
	 */
	private MainFragmentActivity activity = null;
	private List<View> pages = null;
	private ViewPager viewPager = null;
	private PullToRefreshListView roomListView;
	//我的tips
	private LinearLayout roomRedLayout;
	private LinearLayout tipLayout;
	private TextView allTab = null, winTab = null, titleContent = null;
	private BadgeView roomBadge = null, unionBadge = null, matchBadge = null, systemBadge = null;

	private LinearLayout titleLeftLayout = null,titleRightLayout = null;
	private LinearLayout unionLayout = null, matchLayout = null, systemLayout = null;//房间模块
	private ImageView allIcon = null, openIcon = null;
	private RoomListAdapter adapter;
	private List<RoomListResponse.RoomResponse> roomList;
	
	private View listPage, tipPage;
	/**
	 * initialTab stays 0. currentTab follows the pager: 0 means the room list page and 1 means the
	 * tips page, matching the order pages are added in initPager.
	 */
	private int initialTab = 0;
	private int currentTab = 0;
	private Bitmap bitmap = null;
	/**
	 * Set in onActivityCreated and cleared to null in onDestroyView, so it is non-null only while
	 * the view exists.
	 */
	public static RoomChatFragment instance;
	private RoomBroadcastReceiver roomReceiver;//房间里面接收广播
	private IntentFilter receiverFilter;
	//联合房间为1，比分房间为2，系统房间为3
	public static int selectedTab = 1;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainFragmentActivity) getActivity();
	}

	@Override
	public void onClick(View v) {

	}
    
	/**
	 * 创建主线程Handler，消息0时结束房间列表的下拉刷新
	 * 
	 */
	private Handler createHandler() {
		// Each call replaces the handler field with a new main-looper handler. For message 0, the
		// refresh indicator is completed unless the tips page (currentTab 1) is showing.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					switch (currentTab) {
					case 1:
						break;
					default:
						roomListView.onRefreshComplete();
						break;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		selectedTab = 1;
		View view = LayoutInflater.from(activity).inflate(R.layout.room, null);
		titleContent = (TextView) view.findViewById(R.id.title_content);
		titleLeftLayout = (LinearLayout) view.findViewById(R.id.title_left_layout);
		titleRightLayout = (LinearLayout) view.findViewById(R.id.title_right_image);
		// initStatusIcons and initTabButtons colour the tabs from currentTab, which is still 0
		// here, so the list tab starts highlighted.
		initPager(view);
		initBadges(view);
		initStatusIcons(view);
		initTabButtons(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		titleContent.setText(activity.getResources().getString(R.string.chat_room));
		titleLeftLayout.setVisibility(View.INVISIBLE);
		titleRightLayout.setVisibility(View.INVISIBLE);
		viewPager.setCurrentItem(initialTab);
		// The adapter is created only here, so updateRoomView, which calls adapter.setRooms, must
		// not run before onActivityCreated; onResume and broadcasts come after it.
		adapter = new RoomListAdapter(activity);
		roomListView.setAdapter(adapter);
		//注册广播
		roomReceiver = new RoomBroadcastReceiver();
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.jalvirex.caipiao.ROOMLISTBROADCAST");
        // Registered on the activity rather than the fragment; the matching unregisterReceiver
        // call is in onDestroyView.
        activity.registerReceiver(roomReceiver, receiverFilter);
	}
	
	/**
	 * 接收房间列表的更新广播
	 * 
	 */
	private class RoomBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("------onReceive---------");
			// The two extras are independent. new_message redraws from cached data without a
			// network call, and isRefresh refetches with no loading view (isLoading false). A
			// single intent can trigger both.
			if(intent.getBooleanExtra("new_message", false)){
				//更新房间的数据列表
			   updateRoomView();
			}
			if(intent.getBooleanExtra("isRefresh", false)){
				loadRooms(false, roomListView);
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
	    Logger.log("ChatRoomActivity...onResume");
		// With no cached rooms, a fetch with a loading view starts only when the activity's
		// currentTab is 3. With cached rooms, the list and badges are redrawn without a fetch.
		if(OperationDataManager.getInstance().getRooms().size() == 0) {
			if(activity.currentTab == 3){
				loadRooms(true, roomListView);
			}
		}else {
			updateRoomView();
		}
	}

	/**
	 * 初始化ViewPager
	 * 
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void initPager(View view) {
		viewPager = (ViewPager) view.findViewById(R.id.vPager);
		pages = new ArrayList<View>();
		LayoutInflater mInflater = activity.getLayoutInflater();
		listPage = mInflater.inflate(R.layout.diff_view2, null);
		tipPage = mInflater.inflate(R.layout.room_message_item, null);
		roomListView = (PullToRefreshListView) listPage.findViewById(R.id.mylottery_userinfo_order_list1);
		setupListView(roomListView);
		roomRedLayout = (LinearLayout) tipPage.findViewById(R.id.room_red);
		tipLayout = (LinearLayout) tipPage.findViewById(R.id.my_tip);
		roomBadge = new BadgeView(activity, roomRedLayout);
		// Shifts the tips badge 2dp horizontally and 0 vertically, using DensityUtils to convert
		// to pixels.
		roomBadge.setOffset(DensityUtils.dpToPx(2, activity), 0);
		//点击系统消息,是需要验证登陆的
		tipLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch event, so this listener alone handles
				// pressed colouring and navigation. DOWN darkens the row, MOVE keeps it dark, and
				// any other action except UP restores the colour.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tipLayout.setBackgroundColor(getResources().getColor(R.color.color_DFDFDF));
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					tipLayout.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
					// Not logged in: only the login screen opens, and the badge and the stored red
					// flag are left untouched.
					if(!UserSession.isLoggedIn()) {
						Intent intent = new Intent(activity, LoginActivity.class);
						RoomChatFragment.this.startActivity(intent);
					}else{
						// The persisted red flag is cleared only when the badge is actually
						// visible; the badge is hidden in either case.
						if(roomBadge.isShown()) {
							//如果使用，则不显示红点标记
							NewFlagStore.setSystemRedFlag(false);
						}
						roomBadge.hide();
			 			//进入 系统消息界面
			 			Intent intent = new Intent();
			 			intent.setClass(activity, RoomActivity.class);
			 			intent.putExtra("rid", "0");
			 			intent.putExtra("roomFlag", 3);
			 			activity.startActivity(intent);
					}
					break;
				default:
					tipLayout.setBackgroundColor(getResources().getColor(R.color.color_F5F4F3));
					break;
				}
				return true;
			}
		});
		// Page order fixes the indices: 0 is listPage and 1 is tipPage, which TabClickListener and
		// onPageSelected rely on.
		pages.add(listPage);
		pages.add(tipPage);
		viewPager.setAdapter(new RoomPagerAdapter(pages));
		viewPager.setCurrentItem(currentTab);
		viewPager.addOnPageChangeListener(new RoomPageChangeListener());
	}
  
	private void initBadges(View view) {

		unionLayout = (LinearLayout) view.findViewById(R.id.union);
		unionBadge = new BadgeView(activity, unionLayout);
		// Each badge is offset horizontally by a quarter of its layout's current width (e.g. 200px
		// gives 50px) and vertically by 4dp.
		unionBadge.setOffset(unionLayout.getWidth() / 4, unionBadge.dpToPx(4));

		matchLayout = (LinearLayout) view.findViewById(R.id.match);
		matchBadge = new BadgeView(activity, matchLayout);
		matchBadge.setOffset(matchLayout.getWidth() / 4, matchBadge.dpToPx(4));
		
		systemLayout = (LinearLayout) view.findViewById(R.id.system);
		systemBadge = new BadgeView(activity, systemLayout);
		systemBadge.setOffset(systemLayout.getWidth() / 4, systemBadge.dpToPx(4));
	}
    
	//页签指示图标
	private void initStatusIcons(View view) {
		allIcon = (ImageView) view.findViewById(R.id.lottery_order_status_all_select);
		openIcon = (ImageView) view.findViewById(R.id.lottery_order_status_open_select);
		updateTabIcons();
	}
	
	private void initTabButtons(View view) {
		allTab = (TextView) view.findViewById(R.id.lottery_order_status_all_select_view);
		winTab = (TextView) view.findViewById(R.id.lottery_order_status_win_select_view);
		updateTabTextColors();
		// Tab indices 0 and 1 are the pager page indices, so a click just selects the page and
		// onPageSelected does the rest.
		allTab.setOnClickListener(new TabClickListener(0));
		winTab.setOnClickListener(new TabClickListener(1));
	}
	
	//点击页签切换ViewPager的页面
	private class TabClickListener implements View.OnClickListener{
		
		private int tabIndex = 0;
		public TabClickListener(int tabIndex){
			this.tabIndex = tabIndex;
		}
		
		@Override
		public void onClick(View paramView) {
			viewPager.setCurrentItem(tabIndex);
		}
	} 
	
	//对<房间列表>做相应的切换
	private class RoomPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			currentTab = viewPager.getCurrentItem();
			switch (currentTab) {
			// Page 0 redraws from cache if the list was already loaded, or else fetches silently.
			// Setting newFlagEnabled false keeps updateRoomView from showing the union badge
			// again.
			case 0:
				if(AppState.roomListLoaded){
					updateRoomView();
				}else{
					loadRooms(false, roomListView);
				}
				selectedTab = 1;
				unionBadge.hide();
				NewFlagStore.newFlagEnabled = false;
				break;
			default:
				// currentTab is 1 here, so markLoading sets AppState.roomTipLoaded; the system
				// badge and its enable flag are switched off.
				markLoading();
				selectedTab = 3;
				systemBadge.hide();
				NewFlagStore.redDotEnabled = false;
				break;
			}
			// Icon and text colours are both derived from the currentTab just read, so they always
			// agree with the selected page.
			updateTabIcons();
			updateTabTextColors();
		}
	};
	
	private void setupListView(final PullToRefreshListView listView) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int paramInt, long paramLong) {
			}
		});
		
		// Only pull-down is enabled, so in practice refreshes arrive through onPullDownToRefresh;
		// both callbacks do the same silent reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRooms(false, listView);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRooms(false, listView);
			}
		});
	}

	/**
	 * Wraps a fixed list of prebuilt views. instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject is a plain identity check.
	 */
	private class RoomPagerAdapter extends PagerAdapter {

		private List<View> views;

		private RoomPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the same instance stays in the list and is re-added when the
			// page is instantiated again.
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
   
	//刷新房间列表界面
	void refresh() {
		updateRoomView();
	}
	
	/**
	 * isLoading is passed to RoomListTask to choose whether a loading view is used. On success,
	 * rooms are stored and redrawn only when code is 0 and data is non-null, and the refresh
	 * indicator is completed in both branches.
	 */
	private void loadRooms(boolean isLoading, final PullToRefreshListView listView) {
		new RoomListTask(activity, isLoading) {
			@Override
			protected void onSuccess(RoomListResponse response) {
				// The flag set depends on currentTab at completion time, so a fetch started on
				// page 0 marks roomTipLoaded if the user has moved to page 1 meanwhile.
				markLoading();
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if (response != null && response.code == 0 && response.data != null) {
					OperationDataManager.getInstance().setRooms(response.data);
					//更新房间列表
					updateRoomView();
					listView.onRefreshComplete();
				} else {
					listView.onRefreshComplete();
				}
			}

			@Override
			protected void showLoadingView() {
				// Posts message 0 so the pull-to-refresh indicator is completed as soon as the
				// task shows its loading view, except on the tips page.
				createHandler().sendEmptyMessage(0);
			}
		}.executeTask(true);
	}
	
	/**
	 * Redraws from the shared room list rather than from any task result, so broadcasts, onResume
	 * and page changes all produce the same view.
	 */
	private void updateRoomView() {
		updateTipBadge();
		roomList = OperationDataManager.getInstance().getRooms();
		adapter.setRooms(roomList);
		adapter.notifyDataSetChanged();
		// Badge pattern: if a kind has new content and its enable flag is true, the badge shows
		// unless that tab is selected, and then the flag is turned off instead. Example:
		// selectedTab 1 with new union rooms sets newFlagEnabled false, so later calls skip the
		// union badge until the flag is set true again.
		if (NewFlagStore.hasNewRoomFlag(OperationDataManager.getInstance().getRooms(), 1) && NewFlagStore.newFlagEnabled) {
			if (selectedTab != 1) {
				unionBadge.show();
			} else {
				NewFlagStore.newFlagEnabled = false;
			}
		}
		if (NewFlagStore.hasNewRoomFlag(
				OperationDataManager.getInstance().getRooms(), 2)
				&& NewFlagStore.showNewEnabled) {
			if (selectedTab != 2) {
				matchBadge.show();
			} else {
				NewFlagStore.showNewEnabled = false;
			}
		}
		//系统通知用有红点标记
		if (NewFlagStore.isSystemRedFlag() && NewFlagStore.redDotEnabled) {
			if (selectedTab != 3) {
				systemBadge.show();
			} else {
				NewFlagStore.redDotEnabled = false;
			}
		}
	}
	
	//第二页，更新我的提示窗口，其中如果存在红点，则正常出现红点
	private void updateTipBadge() {
		if (NewFlagStore.isSystemRedFlag()) {
			roomBadge.show();
		} else {
			roomBadge.hide();
		}
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing the loading flags and the shared room list means the next created view
		// refetches in onPageSelected and onResume instead of showing stale data.
		activity.unregisterReceiver(roomReceiver);
		clearLoadingFlags();
		OperationDataManager.getInstance().getRooms().clear();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		if(adapter != null) {
			adapter.clearRooms();
		}
		if(pages != null) {
			pages.clear();
		}
		if(roomList != null) {
			roomList.clear();
		}
		instance = null;
	}
	
	/**
	 * Maps currentTab 1 to the tips-loaded flag; any other value marks the room list as loaded.
	 */
	private void markLoading() {
		switch (currentTab) {
		case 1:
			AppState.roomTipLoaded = true;
			break;
		default:
			AppState.roomListLoaded = true;
			break;
		}
	}
	
	private void clearLoadingFlags() {
		AppState.roomTipLoaded = false;
		AppState.roomListLoaded = false;
	}
	
	private void updateTabIcons() {
		// The selected tab's indicator gets color_518f5e and the other becomes white;
		// updateTabTextColors follows the same rule for the labels.
		switch (currentTab) {
		case 1:
			allIcon.setImageDrawable(getResources().getDrawable(R.color.white));
			openIcon.setImageDrawable(getResources().getDrawable(R.color.color_518f5e));
			break;
		default:
			allIcon.setImageDrawable(getResources().getDrawable(
					R.color.color_518f5e));
			openIcon.setImageDrawable(getResources().getDrawable(R.color.white));
			break;
		}
	}
	
	private void updateTabTextColors() {
		switch (currentTab) {
		case 1:
			allTab.setTextColor(getResources().getColor(R.color.color_bottom_gary));
			winTab.setTextColor(getResources().getColor(R.color.color_518f5e));
			break;
		default:
			allTab.setTextColor(getResources().getColor(R.color.color_518f5e));
			winTab.setTextColor(getResources().getColor(R.color.color_bottom_gary));
			break;
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
