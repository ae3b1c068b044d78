/*
 * Runs the ticket-selection screen. A grid of lottery sub types sits above a ViewPager, and its
 * pages are built from the sub-type list for the current family: football mix (danType 0/1), code
 * 301 (danType 2) or basketball (danType 3/4). A right-hand drawer filters leagues, and a bottom
 * bar counts selections and gates the confirm button. Start-up runs through the handler:
 * MESSAGE_DATA_DETECTIVE polls OperationDataManager's load state every 5 ms, starts the match
 * download if none has begun, and once it ends fetches the sub-type menu, whose callbacks build
 * the pages through initPages. The family lives in the static XSHApplication.danType and
 * single-pass mode in XSHApplication.singlePassMode, and selections live in OperationDataManager's
 * maps, which this class counts, clears and, for an order opened from a web view, refills from the
 * order's stake detail. Header and list updates are posted as handler messages, so they run after
 * the current call returns.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.RefreshListener;
import com.jalvirex.caipiao.adapter.LeagueFilterAdapter;
import com.jalvirex.caipiao.adapter.LotteryTypeAdapter;
import com.jalvirex.caipiao.commons.model.OrderRequest;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.dialog.LotteryOptionsDialog;
import com.jalvirex.caipiao.commons.dialog.PromptDialog;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.update.UpdateAppManager;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.ShaiInfoStore;
import com.jalvirex.caipiao.commons.util.ShaiStore;
import com.jalvirex.caipiao.commons.view.MainBasketBallDXFFragment;
import com.jalvirex.caipiao.commons.view.MainBasketBallMixFragment;
import com.jalvirex.caipiao.commons.view.MainBasketBallSFCFragment;
import com.jalvirex.caipiao.commons.view.MainBeiDanMixFragment;
import com.jalvirex.caipiao.commons.view.MainGuessWinFragment;
import com.jalvirex.caipiao.commons.view.MainHalfFragment;
import com.jalvirex.caipiao.commons.view.MainScoreFragment;
import com.jalvirex.caipiao.commons.view.GoalsFragment;
import com.jalvirex.caipiao.commons.view.MixFragment;
import com.jalvirex.caipiao.core.AppConstants;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.entity.LotteryTypeEntity;
import com.jalvirex.caipiao.task.LotteryMenuTask;
import com.jalvirex.caipiao.task.MixturePassTask;
import com.jalvirex.caipiao.task.ServerAddressTask;
import com.jalvirex.caipiao.task.BasketballEventTask;
import com.jalvirex.caipiao.task.FootballBeidanTask;
import com.jalvirex.caipiao.module.LotteryTypeCache;
import com.jalvirex.caipiao.operation.ScoreCollector;
import com.jalvirex.caipiao.operation.ScoreHelper;
import com.jalvirex.caipiao.operation.entity.DanStatus;
import com.jalvirex.caipiao.operation.entity.LotteryDXFPassInfo;
import com.jalvirex.caipiao.operation.entity.LotteryGuessWinInfo;
import com.jalvirex.caipiao.operation.entity.LotteryHalfInfo;
import com.jalvirex.caipiao.operation.entity.LotteryInfo;
import com.jalvirex.caipiao.operation.entity.LotteryMixturePassInfo;
import com.jalvirex.caipiao.operation.entity.LotterySFCInfo;
import com.jalvirex.caipiao.operation.entity.LotteryScoreInfo;
import com.jalvirex.caipiao.operation.PlayStatusHelper;
import com.jalvirex.caipiao.operation.GoalsCollector;
import com.jalvirex.caipiao.operation.MixPlayStatusHelper;
import com.jalvirex.caipiao.operation.GuessWinTask;
import com.jalvirex.caipiao.operation.HalfPlaySorter;
import com.jalvirex.caipiao.operation.HalfPlayStore;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.operation.MixturePassSelectionD;
import com.jalvirex.caipiao.operation.MixturePassStatusD;
import com.jalvirex.caipiao.operation.MixturePassSelectionE;
import com.jalvirex.caipiao.operation.MixturePassStatusE;
import com.jalvirex.caipiao.operation.MixturePassSelectionC;
import com.jalvirex.caipiao.operation.MixturePassStatusB;
import com.jalvirex.caipiao.operation.SfcPlaySorter;
import com.jalvirex.caipiao.operation.SfcPlayStore;
import com.jalvirex.caipiao.operation.GameInfoAggregator;
import com.jalvirex.caipiao.operation.BasketballAggregator;
import com.jalvirex.caipiao.operation.MixDanHelper;
import com.jalvirex.caipiao.operation.PassDanHelper;
import com.jalvirex.caipiao.operation.DxfPassCollector;
import com.jalvirex.caipiao.operation.GuessWinCounter;
import com.jalvirex.caipiao.operation.OperationCallback;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.pay.request.GuessWinOrderBuilder;
import com.jalvirex.caipiao.response.LotteryTypeResponse;
import com.jalvirex.caipiao.response.MixturePassResponse;
import com.jalvirex.caipiao.response.OrderStakeDetailResponse;
import com.jalvirex.caipiao.response.ServerResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also serves as the click listener for the title and bottom-bar views, the refresh listener, the
 * drawer adapter's selection listener and the options dialog's callback, so one object receives
 * all of these events.
 */
public class MainTicketFragment extends Fragment implements View.OnClickListener, RefreshListener, LeagueFilterAdapter.SelectionListener, LotteryOptionsDialog.OnOptionSelectedListener {
	/**
	 * Set in onActivityCreated and cleared in onDestroyView, so it is null whenever this fragment
	 * has no view.
	 */
	public static MainTicketFragment instance;
	private MainFragmentActivity activity = null;
	private View rootView;
	private TextView allText;
	private RelativeLayout parentLayout;
	private GridView ticketTypeGrid;
	private LotteryTypeAdapter ticketTypeAdapter;
	private ViewPager viewPager;
	private TicketPagerAdapter pagerAdapter;
	/**
	 * Page list in pager order, rebuilt by initPages. The pager adapter keeps a reference to this
	 * same list, so clearing it here also changes what the adapter reports.
	 */
	private ArrayList<PageItem> fragmentItems = new ArrayList<PageItem>();
	/**
	 * initPages sets this to the subTypes index that matches currentType; onPageSelected sets it
	 * to the pager's item index.
	 */
	private int currentPage = 0;
	private LinearLayout lineLayout;
	private TextView deleteText;
	private ImageView danSetImage;
	/**
	 * Cached result of getSelectedCount, refreshed by updatePlayNumCount; onClick compares it with
	 * getMinSelectCount before going on.
	 */
	private int selectedCount = 0;
	/**
	 * Sub-type code of the page in use, 206 by default. The intent's "type" extra, page changes,
	 * resolveTitle and the header messages (which copy pendingType) all overwrite it.
	 */
	private int currentType = 206;
	/**
	 * Target sub type of a header switch. setMixHeader and the guess-win header copy it into
	 * currentType when their message runs.
	 */
	private int pendingType = currentType;
	/**
	 * When true, the next header message swaps the bottom bar between its count views and its
	 * amount views, then resets the flag so the swap happens once per switch.
	 */
	private boolean pendingSwitch = false;
	private TextView titleText;
	private LinearLayout fixedBar;
	private LinearLayout fixedBar2;
	private TextView playNumCenter1;
	private TextView playNumCenter2;
	private LinearLayout playNumLeftUp;
	private LinearLayout playNumLeftDown;
	private TextView playNumCenterText;
	private TextView selectOkText;

	/**
	 * Bet multiple from numberEdit, kept in 1..50000 by NumberTextWatcher.
	 */
	private int multiple = 1;
	/**
	 * Set by the GuessWinTask callback as multiple * code * 2; submitBet refuses amounts above
	 * 100000.
	 */
	private int totalAmount = 0;

	private DrawerLayout drawerLayout;
	private LinearLayout drawerView;
	private TextView shaiText;
	private TextView drawerShaiText;
	private ListView drawerList;
	private LeagueFilterAdapter drawerAdapter;
	private LinearLayout danLayout;
	private LinearLayout rightTitleLayout;
	private LinearLayout titleLeftLayout;
	private EditText numberEdit;
	private TextView leftTitleText;
	private LinearLayout leftTitleLayout;
	/**
	 * Becomes true the first time MESSAGE_DATA_DETECTIVE sees a finished load.
	 */
	private boolean dataLoaded = false;
	private TextView titleRightImageLr2;
	private MixFragment mixFragment;
	private GoalsFragment goalsFragment;
	private MainHalfFragment halfFragment;
	private MainScoreFragment scoreFragment;
	private MainBeiDanMixFragment beiDanFragment;
	private MainBasketBallMixFragment basketMixFragment;
	private MainBasketBallDXFFragment basketDxfFragment;
	private MainBasketBallSFCFragment basketSfcFragment;
	private ArrayList<LotteryTypeEntity.SubType> subTypes;
	/**
	 * initPages rebuilds the pages only while this is true, then resets it. Option changes and
	 * reloadForLotteryType set it again.
	 */
	private boolean needRefresh = true;
	/**
	 * The order being restored. handleIntent takes it from OperationDataManager when the intent
	 * comes from BasicWebviewActivity, and the restore methods read its events and bets.
	 */
	private OrderStakeDetailResponse.OrderStakeDetail stakeDetail;

	/**
	 * Labels the kind of page each PageItem holds.
	 */
	private enum PageType {
		MainMix, MainGoals, MainScore, MainHalf, MainGuss,MainBDMix,MainBASKETBALLMix,MainBASKETBALLSFC,MainBASKETBALLDXF
	}

	/**
	 * Pairs a page kind with its pre-built fragment; the pager adapter returns the fragment as is.
	 */
	private class PageItem implements Serializable {
		private static final long serialVersionUID = -5411699789349419853L;
		public PageType type;
		public Fragment fragment;
	}

	private PageItem createPageItem(PageType pt, Fragment fragm) {
		PageItem pi = new PageItem();
		pi.type = pt;
		pi.fragment = fragm;
		return pi;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast needs the host to be a MainFragmentActivity; any other host throws
		// ClassCastException here.
		activity = (MainFragmentActivity) getActivity();

	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned root becomes this fragment's view and is the
		// source of every findViewById below.
		rootView = LayoutInflater.from(activity).inflate(R.layout.main, null);
		parentLayout = (RelativeLayout) rootView
				.findViewById(R.id.parent_layout);
		topLayout = (LinearLayout) rootView
				.findViewById(R.id.main_top_layout);
		leftTitleLayout = (LinearLayout) rootView
				.findViewById(R.id.title_left_layout1);
		ticketTypeGrid = (GridView) rootView.findViewById(R.id.ticket_type);
		viewPager = (ViewPager) rootView.findViewById(R.id.vPager);
		titleLeftLayout = (LinearLayout) rootView
				.findViewById(R.id.title_left_layout);
		titleRightImageLr2 = (TextView) rootView
				.findViewById(R.id.title_right_image_lr2);
		titleRightImageLr2.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(R.id.title_content);
		playNumLeftUp = (LinearLayout) rootView
				.findViewById(R.id.select_play_num_left_up);
		playNumLeftUp.setOnClickListener(this);
		playNumLeftDown = (LinearLayout) rootView
				.findViewById(R.id.select_play_num_left_down);
		playNumCenter1 = (TextView) rootView
				.findViewById(R.id.main_select_game_num_center_1);
		playNumCenter2 = (TextView) rootView
				.findViewById(R.id.main_select_game_num_center_2);
		fixedBar = (LinearLayout) rootView.findViewById(R.id.fixedbar);
		fixedBar2 = (LinearLayout) rootView.findViewById(R.id.fixedbar2);
		playNumCenterText = (TextView) rootView
				.findViewById(R.id.main_select_game_num_center);
		selectOkText = (TextView) rootView
				.findViewById(R.id.main_select_lottery_ok);
		selectOkText.setOnClickListener(this);

		rightTitleLayout = (LinearLayout) rootView
				.findViewById(R.id.title_right3);
		rightTitleLayout.setVisibility(View.VISIBLE);
		rightTitleLayout.setOnClickListener(this);
		leftTitleText = (TextView) rootView
				.findViewById(R.id.title_left_text1);
		leftTitleLayout.setVisibility(View.VISIBLE);
		leftTitleLayout.setOnClickListener(this);

		numberEdit = (EditText) rootView
				.findViewById(R.id.lottery_select_edittext_num);
		// Keeps the multiple within range and posts an amount update on every edit.
		numberEdit.addTextChangedListener(new NumberTextWatcher(numberEdit));

		// Makes the edit field focusable only once it is touched. Returning false lets the
		// EditText still handle the touch itself (cursor and keyboard).
		numberEdit.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				numberEdit.setFocusable(true);
				numberEdit.setFocusableInTouchMode(true);
				numberEdit.requestFocus();
				numberEdit.findFocus();

				return false;
			}
		});

		// A third of the screen height is the threshold the layout listener compares against the
		// drop of the bottom edge.
		final int screenHeight = activity.getWindowManager()
				.getDefaultDisplay().getHeight();
		final int keyboardHeight = screenHeight / 3;

		parentLayout
				.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						if (bottom != 0 && oldBottom != 0
								&& oldBottom - bottom > keyboardHeight
								|| oldBottom == 0 || bottom != 0) {

						}

					}
				});

		ticketTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A grid position is an index in subTypes: the pager shows that sub type's page.
				viewPager.setCurrentItem(pageOf(Integer.parseInt(subTypes.get(position).lottery_sub_type)));
			}
		});
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Published before any load starts, so code that reaches this fragment through instance
		// during the first loads finds it.
		instance = this;
		// subTypes must exist before initTicketTypeAdapter and initPages read it; it comes from
		// the cache or, failing that, from the resource arrays.
		subTypes = loadSubTypes();
		titleLeftLayout.setVisibility(View.GONE);
		if (activity.getIntent() != null) {
			// Without a "type" extra the screen starts on 206.
			currentType = activity.getIntent().getIntExtra("type", 206);
		}

		setPlayNumText("0");

		// initDrawer must run before the danType branch at the end of this method, because that
		// branch uses shaiText, which initDrawer assigns.
		initTicketTypeAdapter();
		initDrawer();
		if (activity.getIntent() != null) {
			// May set danType and start restoring an order's selections through
			// reloadForLotteryType.
			handleIntent(activity.getIntent());
		}
		if (savedInstanceState != null) {
			// Runs after handleIntent, so a saved family replaces the one handleIntent chose.
			XSHApplication.danType = savedInstanceState.getInt("dan_type");
			System.out.println("------XSHApplication.danType------"
					+ XSHApplication.danType);
		}
		PromptDialog dialog = new PromptDialog(activity, 1);
		// The prompt shows unless both prompt flags in UserSession are already set.
		if (!UserSession.isMainPrompt() || !UserSession.isMainJczclPromptShown()) {
			dialog.show();
		}
		// 数据初始化,5毫秒后检查数据加载情况
		handler.sendEmptyMessageDelayed(MESSAGE_DATA_DETECTIVE, 5);

		// The confirm button starts disabled and grey; updatePlayNumCount enables it once the
		// count reaches the minimum.
		selectOkText.setEnabled(false);
		selectOkText
				.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);
		// UpdateApp
		UpdateAppManager.sendCheckBroadcast(activity, false, false);
		// check weburl
		loadAppConfig(false);
		// Left title and filter label by family: 0 and 1 share the mixed label, 2 has its own, and
		// 3/4 hide the filter label. Any other value leaves both unchanged.
		if (XSHApplication.danType == 1) {
			leftTitleText.setText(getResources().getString(R.string.hun_he));
			shaiText.setVisibility(View.VISIBLE);
		} else if (XSHApplication.danType == 0) {
			leftTitleText.setText(getResources().getString(R.string.hun_he));
			shaiText.setVisibility(View.VISIBLE);
		} else if (XSHApplication.danType == 2) {
			leftTitleText.setText(getResources().getString(R.string.bei_dan));
			shaiText.setVisibility(View.VISIBLE);
		} else if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {
			leftTitleText.setText(getResources().getString(R.string.basketball));
			shaiText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved so onActivityCreated can bring the family back after the fragment is recreated.
		outState.putInt("dan_type", XSHApplication.danType);
		super.onSaveInstanceState(outState);
	}

	/**
	 * init ViewPager pages
	 */
	private void initPages() {
		System.out.println("------isRefesh------" + needRefresh);
		// Only one rebuild per needRefresh; later menu callbacks reuse the existing pages until
		// needRefresh is set again.
		if (needRefresh) {
			needRefresh = false;
			fragmentItems.clear();
			// Only codes of the current family get a page, so page index and subTypes index can
			// differ. For example, with danType 2 and subTypes [206, 301] there is one page, for
			// 301, at page 0 but at subTypes index 1. Each page gets its subTypes index i as its
			// argument.
			for (int i = 0; i < subTypes.size(); i++) {
				if (XSHApplication.danType == 0 || XSHApplication.danType == 1) {
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 206) {
						mixFragment = MixFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainMix,
								mixFragment));
					}
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 204) {
						goalsFragment = GoalsFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainGoals,
								goalsFragment));
					}
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 205) {
						halfFragment = MainHalfFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainHalf,
								halfFragment));
					}
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 203) {
						scoreFragment = MainScoreFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainScore,
								scoreFragment));
					}
				}
				if (XSHApplication.danType == 2) {
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 301) {
						beiDanFragment = MainBeiDanMixFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainBDMix,
								beiDanFragment));
					}
				}
				if(XSHApplication.danType == 3 || XSHApplication.danType == 4){
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 401) {
						basketMixFragment = MainBasketBallMixFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainBASKETBALLMix,
								basketMixFragment));
					}
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 403) {
						basketDxfFragment = MainBasketBallDXFFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainBASKETBALLDXF,
								basketDxfFragment));
					}
					if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 402) {
						basketSfcFragment = MainBasketBallSFCFragment.newInstance(i);
						fragmentItems.add(createPageItem(PageType.MainBASKETBALLSFC,
								basketSfcFragment));
					}
				}
				// currentPage takes the subTypes index, not the page index.
				if (currentType == Integer.parseInt(subTypes.get(i).lottery_sub_type)) {
					currentPage = i;
				}
			}
			// Falls back to 0 if the index is out of range.
			if (currentPage > subTypes.size() - 1) {
				currentPage = 0;
			}
			// The guess-win page, when present, is appended after all family pages, so it is
			// always last.
			if (hasGuessWin()) {
				fragmentItems.add(createPageItem(PageType.MainGuss,
						MainGuessWinFragment.newInstance()));
			}
			// Uses the child fragment manager, so the pages are nested inside this fragment's
			// lifecycle.
			pagerAdapter = new TicketPagerAdapter(getChildFragmentManager(),
					fragmentItems);
			// Keeps up to four pages on each side alive, so their state survives swiping between
			// them.
			viewPager.setOffscreenPageLimit(4);
			viewPager.setAdapter(pagerAdapter);
			// The pager opens on page 0, so currentType is forced to the first sub type. For
			// example, an intent type of 204 with subTypes starting at 206 makes currentType 206,
			// queues the 206 header, highlights it in the grid and resolves the title.
			if (currentType != Integer.parseInt(subTypes.get(0).lottery_sub_type))
			{
				pendingSwitch = true;
				pendingType = Integer.parseInt(subTypes.get(0).lottery_sub_type);
				currentType = pendingType;
				sendTypeMessage(pendingType);
				ticketTypeAdapter.setSelectedSubType(currentType);
				ticketTypeAdapter.notifyDataSetChanged();
				this.resolveTitle();
			}
			viewPager.setCurrentItem(0);
			// Registered after setCurrentItem(0), so that initial selection does not run
			// onPageSelected.
			viewPager.addOnPageChangeListener(new PageChangeListener());
		}
	}

	/**
	 * init drawer
	 */
	private void initDrawer() {
		drawerLayout = (DrawerLayout) rootView
				.findViewById(R.id.drawer_layout);
		drawerView = (LinearLayout) rootView.findViewById(R.id.drawer_view);
		shaiText = (TextView) rootView.findViewById(R.id.shai);
		danLayout = (LinearLayout) rootView.findViewById(R.id.dan);
		lineLayout = (LinearLayout) rootView.findViewById(R.id.line);
		deleteText = (TextView) rootView.findViewById(R.id.detele);
		danSetImage = (ImageView) rootView.findViewById(R.id.dan_set);
		drawerShaiText = (TextView) rootView
				.findViewById(R.id.drawLayout_shai);
		allText = (TextView) rootView.findViewById(R.id.all);
		drawerList = (ListView) rootView.findViewById(R.id.left_drawer);
		// The drawer list shows leagues; this fragment hears selection changes through
		// onSelectionChanged and onSelectionCommitted.
		drawerAdapter = new LeagueFilterAdapter(activity);
		drawerAdapter.setSelectionListener(this);
		drawerList.setAdapter(drawerAdapter);

		allText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selects every league in the adapter.
				drawerAdapter.selectAll();
			}
		});
		drawerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(Gravity.END);
			}
		});

		// A transparent scrim leaves the page behind the open drawer fully visible.
		drawerLayout.setScrimColor(getResources().getColor(
				R.color.transparent));
		// Locked closed, so the user cannot swipe the drawer open; openDrawer from the filter
		// label still opens it.
		drawerLayout.setDrawerLockMode(
				DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		drawerLayout.closeDrawer(Gravity.END);
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@SuppressLint("NewApi")
			@Override
			public void onDrawerSlide(View drawerView, float d) {
				// While the drawer is less than 8% open, the outer filter label stays visible;
				// past that, both labels are hidden.
				if (d < 0.08) {
					shaiText.setAlpha(1f);
					drawerShaiText.setAlpha(0f);
				} else {
					shaiText.setAlpha(0f);
					drawerShaiText.setAlpha(0f);
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		shaiText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.END);
			}
		});
		drawerShaiText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(Gravity.END);
			}
		});

		danLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles single-pass mode between 0 and 1 and updates the icon. onPlayModeChanged
				// then refreshes the pages and the list, which recomputes danType and the minimum
				// count.
				if (XSHApplication.singlePassMode == 0) {
					XSHApplication.singlePassMode = 1;
					danSetImage
							.setImageResource(R.drawable.radio_check);
				} else {
					XSHApplication.singlePassMode = 0;
					danSetImage
							.setImageResource(R.drawable.radio_uncheck);
				}
				onPlayModeChanged();
			}
		});
	}

	/**
	 * Whether the sub types contain the guess-win play (208).
	 */
	private boolean hasGuessWin() {
		// Scans the whole list; any entry equal to 208 makes the result true.
		boolean showGuessWin = false;
		for (int i = 0; i < subTypes.size(); i++) {
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 208) {
				showGuessWin = true;
			}
		}
		return showGuessWin;
	}

	/**
	 * Refills football selections from the order. Each order event is matched by id against the
	 * sorted match list, and each bet code becomes a status index: spf "3"/"1"/"0" map to 3/4/5
	 * and rqspf to 0/1/2. For example, spf ["3","0"] sets statuses 3 and 5. A dan value of "1"
	 * marks the match CHECKED in both dan stores; anything else marks it INVALID.
	 */
	private void restoreMixSelections() {
		final List<MixturePassResponse.GameInfo> gameList = OperationDataManager
				.getInstance().getMixtureGroup1Sorted();
		int size = stakeDetail.event.size();

		int size2 = gameList.size();
		// With no matches loaded, nothing is restored and the select screen is not opened.
		if (size2 > 0) {
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < size2; j++) {
					if (gameList.get(j).event_id.equals(stakeDetail.event
							.get(i).id)) {
						if (stakeDetail.event.get(i).bet.spf != null) {
							int size3 = stakeDetail.event.get(i).bet.spf
									.size();
							for (int k = 0; k < size3; k++) {

								if ("3".equals(stakeDetail.event.get(i).bet.spf
										.get(k))) {
									MixturePassStatusB.setPlayStatus(
											gameList.get(j), 3);// 设置胜赔多选状态
								}
								if ("1".equals(stakeDetail.event.get(i).bet.spf
										.get(k))) {
									MixturePassStatusB.setPlayStatus(
											gameList.get(j), 4);// 设置平赔多选状态
								}
								if ("0".equals(stakeDetail.event.get(i).bet.spf
										.get(k))) {
									MixturePassStatusB.setPlayStatus(
											gameList.get(j), 5);// 设置负赔多选状态
								}

							}
						}
						if (stakeDetail.event.get(i).bet.rqspf != null) {
							int size4 = stakeDetail.event.get(i).bet.rqspf
									.size();
							for (int k = 0; k < size4; k++) {
								if ("3".equals(stakeDetail.event.get(i).bet.rqspf
										.get(k)))// 设置勾选 后跳转 恢复选中
								{
									MixturePassStatusB.setPlayStatus(
											gameList.get(j), 0);

								}
								if ("1".equals(stakeDetail.event.get(i).bet.rqspf
										.get(k))) {
									MixturePassStatusB.setPlayStatus(
											gameList.get(j), 1);
								}
								if ("0".equals(stakeDetail.event.get(i).bet.rqspf
										.get(k))) {
									MixturePassStatusB.setPlayStatus(
											gameList.get(j), 2);
								}
							}
						}
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixturePassStatusB.setDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
							MixDanHelper.setMixDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
						} else {
							MixturePassStatusB.setDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.INVALID);
						}
					}
				}
				// Goal bets are passed as their integer values, one call per value.
				if(stakeDetail.event.get(i).bet.goals!=null){
				for (int j = 0; j < size2; j++) {
					if (gameList.get(j).event_id.equals(stakeDetail.event
							.get(i).id)) {
						int size5 = stakeDetail.event.get(i).bet.goals.size();
						for (int k = 0; k < size5; k++) {
							MixPlayStatusHelper.setMixPlayStatus(
									gameList.get(j),
									stakeDetail.event.get(i).bet.goals.get(k).intValue());
						}
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixPlayStatusHelper.setMixPlayDanStatus(
									gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
							MixDanHelper.setMixDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
						} else {
							MixPlayStatusHelper.setMixPlayDanStatus(
									gameList.get(j),
									DanStatus.LotteryDanStatus.INVALID);
						}
					}
				}
				}
				// Each half bet code is matched by position in AppConstants.HALF_OPTIONS, and that
				// index becomes the status. For example, a code equal to HALF_OPTIONS[2] sets
				// status 2. One LotteryHalfInfo per matched match is then stored.
				if (stakeDetail.event.get(i).bet.half_aud != null) {
					for (int j = 0; j < size2; j++) {
						if (gameList.get(j).event_id.equals(stakeDetail.event
								.get(i).id)) {
							int size6 = stakeDetail.event.get(i).bet.half_aud
									.size();
							LotteryHalfInfo mHalfInfo = new LotteryHalfInfo(
									gameList.get(j));
							for (int p = 0; p < AppConstants.HALF_OPTIONS.length; p++) {
								for (int k = 0; k < size6; k++) {
									if (stakeDetail.event.get(i).bet.half_aud
											.get(k)
											.equals(AppConstants.HALF_OPTIONS[p])) {
										mHalfInfo.setStatus(p);
									}
								}
							}
							HalfPlayStore.addHalfPlay(mHalfInfo);

							if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
								HalfPlayStore.setDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.CHECKED);
								MixDanHelper.setMixDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.CHECKED);
							} else {
								HalfPlayStore.setDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.INVALID);
							}
						}
					}
				}
				// Each score code is looked up in the three score arrays. The row is 0 for win, 1
				// for draw and 2 for lose, and the column is the index within that array.
				if (stakeDetail.event.get(i).bet.score != null) {
					for (int j = 0; j < size2; j++) {
						if (gameList.get(j).event_id.equals(stakeDetail.event
								.get(i).id)) {
							int size7 = stakeDetail.event.get(i).bet.score
									.size();
							LotteryScoreInfo mScoreinfo = new LotteryScoreInfo(
									gameList.get(j));
							for (int p = 0; p < AppConstants.SCORE_WIN_OPTIONS.length; p++) {
								for (int k = 0; k < size7; k++) {
									if (stakeDetail.event.get(i).bet.score
											.get(k)
											.equals(AppConstants.SCORE_WIN_OPTIONS[p])) {
										mScoreinfo.setStatus(0, p);
									}
								}
							}

							for (int m = 0; m < AppConstants.SCORE_DRAW_OPTIONS.length; m++) {
								for (int n = 0; n < size7; n++) {
									if (stakeDetail.event.get(i).bet.score
											.get(n)
											.equals(AppConstants.SCORE_DRAW_OPTIONS[m])) {
										mScoreinfo.setStatus(1, m);
									}
								}
							}
							for (int x = 0; x < AppConstants.SCORE_LOSE_OPTIONS.length; x++) {
								for (int y = 0; y < size7; y++) {
									if (stakeDetail.event.get(i).bet.score
											.get(y)
											.equals(AppConstants.SCORE_LOSE_OPTIONS[x])) {
										mScoreinfo.setStatus(2, x);
									}
								}
							}
							ScoreHelper.saveScoreInfo(mScoreinfo);
							if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
								ScoreHelper.setDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.CHECKED);
								MixDanHelper.setMixDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.CHECKED);
							} else {
								ScoreHelper.setDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.INVALID);
							}
						}
					}
				}
			}
			// resolveTitle can move currentType to the sub type that now has selections; the grid
			// highlight, the header and the pager then follow that value.
			resolveTitle();
			ticketTypeAdapter.setSelectedSubType(currentType);
			ticketTypeAdapter.notifyDataSetChanged();
			pendingSwitch = true;
			pendingType = currentType;
			sendTypeMessage(pendingType);
			// The pager moves to the page of the resulting sub type.
			viewPager.setCurrentItem(pageOf(pendingType));
			// Only 206 keeps single-pass state in the order: selected_tab "1" turns it on, and any
			// other value turns it off.
			if ((pendingType == 206)) {// 其它彩種無需設置
				if ("1".equals(stakeDetail.selected_tab)) {// 恢复 单关保八 状态
					XSHApplication.singlePassMode = 1;
					danSetImage.setImageResource(R.drawable.radio_check);
				} else {
					XSHApplication.singlePassMode = 0;
					danSetImage.setImageResource(R.drawable.radio_uncheck);
				}
				onPlayModeChanged();
			}
			// Opens the select screen with "to" set to 1; onClick passes 0.
			startSelectActivity(1);

		}
	}

	/**
	 * Refills basketball selections from the order. jclq_sf "3"/"0" map to statuses 2/3 and
	 * jclq_rfsf "3"/"0" to 0/1 on the mixed store. jclq_dxf "1"/"2" map to 0/1 in
	 * PlayStatusHelper. jclq_sfc codes take their index in AppConstants.SFC_OPTIONS. A dan value
	 * of "1" also marks PassDanHelper CHECKED.
	 */
	private void restoreJclqSelections() {
		final List<MixturePassResponse.GameInfo> gameList = OperationDataManager
				.getInstance().getMixtureGroup3Sorted();
		int size = stakeDetail.event.size();

		int size2 = gameList.size();
		if (size2 > 0) {
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < size2; j++) {
					if (gameList.get(j).event_id.equals(stakeDetail.event
							.get(i).id)) {
						if (stakeDetail.event.get(i).bet.jclq_sf != null) {
							int size3 = stakeDetail.event.get(i).bet.jclq_sf
									.size();
							for (int k = 0; k < size3; k++) {

								if ("3".equals(stakeDetail.event.get(i).bet.jclq_sf
										.get(k))) {
									MixturePassStatusE.setPlayStatus(
											gameList.get(j), 2);// 设置胜赔多选状态
								}
								if ("0".equals(stakeDetail.event.get(i).bet.jclq_sf
										.get(k))) {
									MixturePassStatusE.setPlayStatus(
											gameList.get(j), 3);// 设置负赔多选状态
								}

							}
						}
						if (stakeDetail.event.get(i).bet.jclq_rfsf != null) {
							int size4 = stakeDetail.event.get(i).bet.jclq_rfsf
									.size();
							for (int k = 0; k < size4; k++) {
								if ("3"
										.equals(stakeDetail.event.get(i).bet.jclq_rfsf
												.get(k)))// 设置让胜
								{
									MixturePassStatusE.setPlayStatus(
											gameList.get(j), 0);

								}
								if ("0"
										.equals(stakeDetail.event.get(i).bet.jclq_rfsf
												.get(k))) {// 让负
									MixturePassStatusE.setPlayStatus(
											gameList.get(j), 1);
								}

							}
						}
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixturePassStatusE.setDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
							PassDanHelper.setPassDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
						} else {
							MixturePassStatusE.setDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.INVALID);
						}
					}
				}
				// This loop runs for every event, even when it has no jclq_dxf bets, so the dan
				// status in PlayStatusHelper is set for every matched match.
				for (int j = 0; j < size2; j++) {
					if (gameList.get(j).event_id.equals(stakeDetail.event
							.get(i).id)) {
						if (stakeDetail.event.get(i).bet.jclq_dxf != null) {
							int size5 = stakeDetail.event.get(i).bet.jclq_dxf
									.size();
							for (int k = 0; k < size5; k++) {
								if ("1".equals(stakeDetail.event.get(i).bet.jclq_dxf
										.get(k)))// 设置大分多选状态
								{
									PlayStatusHelper.setPlayStatus(
											gameList.get(j), 0);
								}
								if ("2".equals(stakeDetail.event.get(i).bet.jclq_dxf
										.get(k))) {// 设置小分多选状态
									PlayStatusHelper.setPlayStatus(
											gameList.get(j), 1);
								}
							}
						}
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							PlayStatusHelper.setPlayDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
							PassDanHelper.setPassDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
						} else {
							PlayStatusHelper.setPlayDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.INVALID);
						}
					}
				}

				if (stakeDetail.event.get(i).bet.jclq_sfc != null) {
					for (int j = 0; j < size2; j++) {
						if (gameList.get(j).event_id.equals(stakeDetail.event
								.get(i).id)) {
							int size6 = stakeDetail.event.get(i).bet.jclq_sfc
									.size();

							LotterySFCInfo mSfcInfo = new LotterySFCInfo(
									gameList.get(j));
							for (int p = 0; p < AppConstants.SFC_OPTIONS.length; p++) {
								for (int k = 0; k < size6; k++) {
									if (stakeDetail.event.get(i).bet.jclq_sfc
											.get(k).equals(AppConstants.SFC_OPTIONS[p])) {
										mSfcInfo.setStatus(p);
									}
								}
							}

							SfcPlayStore.addSfcPlay(mSfcInfo);
							if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
								SfcPlayStore.setDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.CHECKED);
								PassDanHelper.setPassDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.CHECKED);
							} else {
								SfcPlayStore.setDanStatus(gameList.get(j),
										DanStatus.LotteryDanStatus.INVALID);
							}
						}
					}
				}
			}
			resolveTitle();
			ticketTypeAdapter.setSelectedSubType(currentType);
			ticketTypeAdapter.notifyDataSetChanged();
			pendingSwitch = true;
			pendingType = currentType;
			sendTypeMessage(pendingType);
			viewPager.setCurrentItem(pageOf(pendingType));
			if ((pendingType == 206)) {// 其它彩種無需設置
				if ("1".equals(stakeDetail.selected_tab)) {// 恢复 单关保八 状态
					XSHApplication.singlePassMode = 1;
					danSetImage.setImageResource(R.drawable.radio_check);
				} else {
					XSHApplication.singlePassMode = 0;
					danSetImage.setImageResource(R.drawable.radio_uncheck);
				}
				onPlayModeChanged();
			}
			startSelectActivity(1);

		}
	}

	/**
	 * Refills selections for code 301 from the order. The fourth comma-separated field of the
	 * match's spf (index 3) is read as an integer line; split with -1 keeps empty fields, so the
	 * index exists once the string has three commas, and a non-numeric field throws. A line of 0
	 * maps "3"/"1"/"0" to statuses 3/4/5; any other line maps them to 0/1/2.
	 */
	private void restoreBdSelections() {
		final List<MixturePassResponse.GameInfo> gameList = OperationDataManager
				.getInstance().getMixtureGroup2Sorted();
		int size = stakeDetail.event.size();

		int size2 = gameList.size();
		if (size2 > 0) {
			for (int i = 0; i < size; i++) {
				for (int j = 0; j < size2; j++) {
					if (gameList.get(j).event_id.equals(stakeDetail.event
							.get(i).id)) {
						if (stakeDetail.event.get(i).bet.bd_spf != null) {
							int size3 = stakeDetail.event.get(i).bet.bd_spf
									.size();
							int goal_line = Integer.parseInt(gameList.get(j).spf
									.split(",", -1)[3]);
							if (goal_line == 0) {
								for (int k = 0; k < size3; k++) {
									if ("3".equals(stakeDetail.event.get(i).bet.bd_spf
											.get(k))) {
										MixturePassStatusD.setPlayStatus(
												gameList.get(j), 3);// 设置胜赔多选状态
									}
									if ("1".equals(stakeDetail.event.get(i).bet.bd_spf
											.get(k))) {
										MixturePassStatusD.setPlayStatus(
												gameList.get(j), 4);// 设置平赔多选状态
									}
									if ("0".equals(stakeDetail.event.get(i).bet.bd_spf
											.get(k))) {
										MixturePassStatusD.setPlayStatus(
												gameList.get(j), 5);// 设置负赔多选状态
									}
								}
							} else {
								for (int k = 0; k < size3; k++) {
									if ("3".equals(stakeDetail.event.get(i).bet.bd_spf
											.get(k))) {
										MixturePassStatusD.setPlayStatus(
												gameList.get(j), 0);// 设置胜赔多选状态
									}
									if ("1".equals(stakeDetail.event.get(i).bet.bd_spf
											.get(k))) {
										MixturePassStatusD.setPlayStatus(
												gameList.get(j), 1);// 设置平赔多选状态
									}
									if ("0".equals(stakeDetail.event.get(i).bet.bd_spf
											.get(k))) {
										MixturePassStatusD.setPlayStatus(
												gameList.get(j), 2);// 设置负赔多选状态
									}
								}
							}
						}
						// Here dan is recorded only in MixturePassStatusD, and no single-pass
						// state is restored.
						if ("1".equals(stakeDetail.event.get(i).bet.dan)) {
							MixturePassStatusD.setDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.CHECKED);
						} else {
							MixturePassStatusD.setDanStatus(gameList.get(j),
									DanStatus.LotteryDanStatus.INVALID);
						}
					}
				}
			}
			resolveTitle();
			ticketTypeAdapter.setSelectedSubType(currentType);
			ticketTypeAdapter.notifyDataSetChanged();
			pendingSwitch = true;
			pendingType = currentType;
			sendTypeMessage(pendingType);
			viewPager.setCurrentItem(pageOf(pendingType));

			startSelectActivity(1);

		}
	}

	/**
	 * On a success with code 0 and data, saves the first entry as the publish address and posts
	 * PUSH_BROADCAST. The showLoadingView override posts the same message, so either callback
	 * leads to starting the push service on the handler.
	 */
	private void loadAppConfig(boolean refresh) {
		new ServerAddressTask(activity, refresh) {
			@Override
			protected void onSuccess(ServerResponse response) {
				if (response != null && response.code == 0
						&& response.data != null) {
					UserSession.savePublishAddress(response.data.get(0));
					Message msg = handler.obtainMessage();
					msg.what = PUSH_BROADCAST;
					handler.sendMessage(msg);
				}
			}

			@Override
			protected void showLoadingView() {
				Message msg = handler.obtainMessage();
				msg.what = PUSH_BROADCAST;
				handler.sendMessage(msg);
			}
		}.executeTask(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both title buttons open the options dialog (mode 1 on the left, mode 0 on the right);
		// the choice comes back through onOptionSelected.
		case R.id.title_left_layout1:
			new LotteryOptionsDialog(activity, 1, this).show();
			break;
		case R.id.title_right_image_lr2:
			// Opens the help page in the activity's web view.
			activity.openWebView(activity, "帮助信息",
					"http://app.example/v1.0/help/help?type=home_206_help");
			break;
		case R.id.title_right3:
			new LotteryOptionsDialog(activity, 0, this).show();
			break;
		case R.id.select_play_num_left_up:
			Logger.log("clean play info");
			// Clears every selection and broadcasts a refresh so the pages redraw.
			clearSelections(true);
			break;
		case R.id.main_select_lottery_ok:
			// For 208, a logged-out user is sent to login and a logged-in one pays directly. For
			// other types, any guess-win selection shows the guess dialog instead of opening the
			// select screen.
			if (selectedCount >= getMinSelectCount()) {
				if (208 == currentType) {
					if (!UserSession.isLoggedIn()) {
						handler.sendEmptyMessage(MESSAGE_JUMP_LOGIN);
					} else {
						submitBet(totalAmount, multiple);
					}
				} else {
					if (GuessWinCounter.countSelectedGuessWins() > 0) {
						showGuessDialog(activity);
					} else {
						startSelectActivity(0);
					}
				}
			} else {
				// The toast depends only on the type: the "at least one" message for 208 and the
				// "at least two" message for all others.
				if (208 == currentType) {
					activity.showToast(R.string.lottery_select_least_one);
				} else {
					activity.showToast(R.string.lottery_select_least_two);
				}
			}
			break;
		}
	}

	/**
	 * Picks the select screen from the family and from which maps hold selections. Because
	 * putExtra("title", resolveTitle()) runs before the "type" extra is read, any change
	 * resolveTitle makes to currentType is already in that extra. A danType outside 0..4 opens
	 * nothing.
	 */
	private void startSelectActivity(int show) {
		if((XSHApplication.danType==1||XSHApplication.danType==0)){// 混合投注 
			// Football: mix, goals or half selections open LotterySelectActivity; otherwise score
			// selections open the score screen, which gets no "type" extra; with neither,
			// LotterySelectActivity opens anyway.
			if(MixturePassSelectionC.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap1()).size()>0
					||GoalsCollector.collectSelectedGoalsPlays(OperationDataManager.getInstance().getGoalsInfoMap()).size()>0
					||HalfPlaySorter.sortedSelectedPlays(OperationDataManager.getInstance().getHalfInfoMap()).size()>0){
				Intent intent = new Intent(activity, LotterySelectActivity.class);
				intent.putExtra("title", resolveTitle());
				intent.putExtra("type", currentType);
				intent.putExtra("to", show);
				startActivity(intent);
			}else{
				if(ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()).size()>0){
					Intent intent = new Intent(activity, LotteryScoreSelectActivity.class);
					intent.putExtra("title", resolveTitle());
					intent.putExtra("to", show);
					startActivity(intent);
				}else{
					Intent intent = new Intent(activity, LotterySelectActivity.class);
					intent.putExtra("title", resolveTitle());
					intent.putExtra("type", currentType);
					intent.putExtra("to", show);
					startActivity(intent);
				}
			}
		}else if((XSHApplication.danType==2)){// 北单

			// For danType 2 the same order applies, with the map for code 301 checked first.
			if(MixturePassSelectionD.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap2()).size()>0){
				Intent intent = new Intent(activity, LotteryBDSelectActivity.class);
				intent.putExtra("title", resolveTitle());
				intent.putExtra("type", currentType);
				intent.putExtra("to", show);
				startActivity(intent);
			}else{
				if(ScoreCollector.collectSelectedScorePlays(OperationDataManager.getInstance().getScoreInfoMap()).size()>0){
					Intent intent = new Intent(activity, LotteryScoreSelectActivity.class);
					intent.putExtra("title", resolveTitle());
					intent.putExtra("to", show);
					startActivity(intent);
				}else{
					Intent intent = new Intent(activity, LotteryBDSelectActivity.class);
					intent.putExtra("title", resolveTitle());
					intent.putExtra("type", currentType);
					intent.putExtra("to", show);
					startActivity(intent);
				}
			}
			}else if((XSHApplication.danType==3||XSHApplication.danType==4)){// 篮球

				// Basketball opens the same activity with the same extras in both branches.
				if(MixturePassSelectionE.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap3()).size()>0
						||DxfPassCollector.collectSelectedDxfPlays(OperationDataManager.getInstance().getDxfPassInfoMap()).size()>0
						||SfcPlaySorter.sortedSfcPlays(OperationDataManager.getInstance().getSfcInfoMap()).size()>0){
					Intent intent = new Intent(activity, LotteryBasketballSelectActivity.class);
					intent.putExtra("title", resolveTitle());
					intent.putExtra("type", currentType);
					intent.putExtra("to", show);
					startActivity(intent);
				}else{
					Intent intent = new Intent(activity, LotteryBasketballSelectActivity.class);
					intent.putExtra("title", resolveTitle());
					intent.putExtra("type", currentType);
					intent.putExtra("to", show);
					startActivity(intent);
				}
			}
	}

	private void clearSelections(boolean refresh) {
		// The maps are cleared only when something is selected; the count, the grid and the
		// optional broadcast are refreshed in every case.
		if (selectedCount > 0 || GuessWinCounter.countSelectedGuessWins() > 0) {
			selectOkText.setEnabled(false);
			selectOkText
					.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);
			setPlayNumText("0");
			// Clears the maps of all families, not just the current one.
			OperationDataManager.getInstance()
					.clearMixturePassInfoMap1();
			OperationDataManager.getInstance()
			.clearMixturePassInfoMap3();
			OperationDataManager.getInstance()
			.clearMixturePassInfoMap2();
			OperationDataManager.getInstance().clearScoreInfoMap();
			OperationDataManager.getInstance().clearHalfInfoMap();
			OperationDataManager.getInstance().clearSfcInfoMap();
			OperationDataManager.getInstance().clearGoalsInfoMap();
			OperationDataManager.getInstance().clearGuessWinInfoMap();
			OperationDataManager.getInstance().clearDxfPassInfoMap();
		}
		// Recomputes selectedCount and the button state from the now-empty maps.
		updatePlayNumCount();
		ticketTypeAdapter.notifyDataSetChanged();
		if (refresh) {
			sendRefreshBroadcasts();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	private void sendRefreshBroadcasts() {
		// Sends one broadcast per known sub type found in subTypes, with an action named after
		// that page kind, so duplicate entries send duplicate broadcasts. The guess-win broadcast
		// follows when 208 is present.
		for (int i = 0; i < subTypes.size(); i++) {
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 206) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainMix"));
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 204) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainGoals"));
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 205) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainHalf"));
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 203) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainScore"));
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 301) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainBD"));
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 401) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainBasketballMix"));
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 403) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainBasketballDXF"));
			}
			if (Integer.parseInt(subTypes.get(i).lottery_sub_type) == 402) {
				activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainBasketSFC"));
			}
		}
		if (hasGuessWin()) {
			activity.sendBroadcast(new Intent("com.jalvirex.caipiao.MainGuss"));
		}

	}

	/**
	 * Serves the pre-built fragments from the shared page list instead of creating new ones in
	 * getItem.
	 */
	private class TicketPagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<PageItem> items;

		private TicketPagerAdapter(FragmentManager fm,
				ArrayList<PageItem> items) {
			super(fm);
			this.items = items;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the stored fragment; the position must be within the page list.
			return items.get(position).fragment;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Pages have no titles; the grid above the pager does the labelling.
			return null;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reads the pager's current item rather than the parameter.
			currentPage = viewPager.getCurrentItem();
			// Any page change turns single-pass mode off, so it never carries over from one page
			// to another.
			resetDanSetting();
			// Only a real change of sub type switches the header, grid highlight, count and list.
			// For example, moving from page 0 (206) to the goals page sets currentType to 204 and
			// posts MESSAGE_SET_HEADER.
			if (currentType != pageSubType(position)) {
				pendingSwitch = true;
				pendingType = pageSubType(position);
				currentType = pendingType;
				sendTypeMessage(pendingType);
				ticketTypeAdapter.setSelectedSubType(currentType);
				ticketTypeAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(MESSAGE_SET_HEADER);
				updatePlayNumCount();
				refreshPlayList(false);
			}
			// The pages are refreshed on every selection, even when the type does not change.
			sendRefreshBroadcasts();
			// The dan toggle is shown for 206, 401 and 403 only when their match group is
			// non-empty; an empty group leaves its visibility as it was, and every other type
			// hides it.
			if (currentType == 206) {
				if (OperationDataManager.getInstance()
						.getMixtureGroup1Sorted().size() != 0) {// 有开售一场 or 没有
					setDanVisibility(true);
				}
			} else if (currentType == 401) {
				if (OperationDataManager.getInstance()
						.getMixtureGroup3Sorted().size() != 0) {// 有开售一场 or 没有
					setDanVisibility(true);
				}
			} else if (currentType == 403) {
				if (OperationDataManager.getInstance()
						.getMixtureGroup3Sorted().size() != 0) {// 有开售一场
					setDanVisibility(true);
				}
			} else {
				setDanVisibility(false);
			}


		}
	}

	/**
	 * The sub type of a pager page. Pages follow subTypes filtered by family (each built with its
	 * subTypes index as "key"), and the guess-win page, built without one, is last.
	 */
	private int pageSubType(int position) {
		Bundle args = fragmentItems.get(position).fragment.getArguments();
		// For example, a page built with key 2 where subTypes[2] is "205" gives 205; a page
		// without arguments gives 208.
		return args != null && args.containsKey("key")
				? Integer.parseInt(subTypes.get(args.getInt("key")).lottery_sub_type) : 208;
	}

	/** The pager page of a sub type; the page on screen when it has none (210). */
	private int pageOf(int subType) {
		// Linear scan over the pages; the first match wins.
		for (int i = 0; i < fragmentItems.size(); i++) {
			if (pageSubType(i) == subType) {
				return i;
			}
		}
		return viewPager.getCurrentItem();
	}

	private void initTicketTypeAdapter() {
		// The grid adapter gets the same list object as subTypes; later loads replace it through
		// setSubTypes.
		ticketTypeAdapter = new LotteryTypeAdapter(activity, subTypes);
		ticketTypeGrid.setAdapter(ticketTypeAdapter);
	}

	private void markDataLoaded() {
		// Set from the handler once the first load finishes.
		dataLoaded = true;
	}

	/**
	 * Handler message codes; each must be distinct because the handler switches on them.
	 */
	final static int PUSH_BROADCAST = 11;
	final static int MESSAGE_REFRESH_BEGIN = 1;
	final static int MESSAGE_REFRESH_FINISH = 2;
	final static int MESSAGE_SET_MIX_HEADER = 4;
	final static int MESSAGE_SET_GOALS_HEADER = 5;
	final static int MESSAGE_SET_HALF_HEADER = 6;
	final static int MESSAGE_SET_HEADER = 7;
	final static int MESSAGE_SET_GUESS_WIN_HEADER = 3;
	final static int MESSAGE_REFRESH_PLAY_LIST = 8;
	final static int MESSAGE_DATA_DETECTIVE = 9;
	final static int MESSAGE_AMOUNT_UPDATE = 10;

	final static int MESSAGE_JUMP_LOGIN = 1000;

	/**
	 * A Handler made with no looper is bound to the thread that builds this fragment, so messages
	 * posted from task callbacks run there later.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PUSH_BROADCAST:
				// Starts the push service after the config request reports back.
				Pushservice.startPushService(activity, true);
				break;
			case MESSAGE_REFRESH_BEGIN:
				// A full reload of the league list.
				refreshPlayList(true);
				break;
			// Header for 206 and 301: the count bar is shown, the amount bar hidden, and
			// setMixHeader commits pendingType.
			case MESSAGE_REFRESH_FINISH:
				topLayout
						.setBackgroundResource(R.drawable.topbar_vs_bg);
				fixedBar2.setVisibility(View.GONE);
				fixedBar.setVisibility(View.VISIBLE);
				setMixHeader(false);
				break;
			// Header for 208: on a pending switch, shows the amount bar and views instead of the
			// count views and resets the amount to 0..0.
			case MESSAGE_SET_GUESS_WIN_HEADER:
				currentType = pendingType;
				topLayout
						.setBackgroundResource(R.drawable.topbar_vs_bg);
				ticketTypeAdapter.setSelectedSubType(currentType);
				ticketTypeAdapter.notifyDataSetChanged();
				setTitle("足彩通");
				if (pendingSwitch) {
					pendingSwitch = false;
					playNumCenter1.setVisibility(View.GONE);
					playNumCenter2.setVisibility(View.VISIBLE);
					playNumLeftUp.setVisibility(View.GONE);
					playNumLeftDown.setVisibility(View.VISIBLE);
					fixedBar2.setVisibility(View.VISIBLE);
					fixedBar.setVisibility(View.GONE);
					showAmount(0, 0);
				}
				break;
			// Header for 203: hides both fixed bars before committing the type.
			case MESSAGE_SET_MIX_HEADER:
				topLayout
						.setBackgroundResource(R.drawable.topbar_vs_bg);
				fixedBar.setVisibility(View.GONE);
				fixedBar2.setVisibility(View.GONE);
				setMixHeader(true);
				break;
			case MESSAGE_SET_GOALS_HEADER:
				fixedBar2.setVisibility(View.GONE);
				topLayout
						.setBackgroundResource(R.drawable.topbar_vs_bg);
				fixedBar.setVisibility(View.GONE);
				setMixHeader(false);
				break;
			case MESSAGE_SET_HALF_HEADER:
				topLayout
						.setBackgroundResource(R.drawable.topbar_vs_bg);
				fixedBar2.setVisibility(View.GONE);
				fixedBar.setVisibility(View.GONE);
				setMixHeader(false);
				break;
			// Dispatches by pendingType: 203 uses the mix header, 204 and 401..403 the goals
			// header, 205 the half header, and 206 and 301 the refresh-finish header. 208 and
			// unknown codes post nothing here.
			case MESSAGE_SET_HEADER:
				switch (pendingType) {
				case 203:// 比分
					handler.sendEmptyMessage(MESSAGE_SET_MIX_HEADER);
					break;
				case 204:
					handler.sendEmptyMessage(MESSAGE_SET_GOALS_HEADER);
					break;
				case 205:
					handler.sendEmptyMessage(MESSAGE_SET_HALF_HEADER);
					break;
				case 206:
					handler.sendEmptyMessage(MESSAGE_REFRESH_FINISH);
					break;
				case 301:
					handler.sendEmptyMessage(MESSAGE_REFRESH_FINISH);
					break;
				case 401:
					handler.sendEmptyMessage(MESSAGE_SET_GOALS_HEADER);
					break;
				case 402:
					handler.sendEmptyMessage(MESSAGE_SET_GOALS_HEADER);
					break;
				case 403:
					handler.sendEmptyMessage(MESSAGE_SET_GOALS_HEADER);
					break;
				}
				break;
			case MESSAGE_REFRESH_PLAY_LIST:
				onRefreshRequested();
				break;

			// Shows loading and checks the load state. If no load has started, it hides progress,
			// starts the download and stops polling, because the download's callbacks post this
			// message again. While the load is running, it checks again in 5 ms. Once the load has
			// ended, it loads the sub-type menu, so this step repeats each time this message
			// arrives after a finished load.
			case MESSAGE_DATA_DETECTIVE:
				activity.showLoading();
				// 检查
				if (OperationDataManager
						.getInstance().getLoadState() == OperationDataManager.LoadState.LOADNOSTART) {
					// 启动加载
					hideProgress();
					loadMixturePass(true, 206);
					break;
				}
				if (OperationDataManager
						.getInstance().getLoadState() != OperationDataManager.LoadState.LOADEND) {
					// 延时检查 5毫秒
					handler.sendEmptyMessageDelayed(MESSAGE_DATA_DETECTIVE, 5);
					break;
				}
				// 显示界面
				loadLotteryTypes(false, false);
				if(!dataLoaded){
					markDataLoaded();
				}
				break;
			case MESSAGE_AMOUNT_UPDATE:
				// Only 208 has a bet amount to recompute.
				if (currentType == 208)
					updateBetAmount();
				break;
			case MESSAGE_JUMP_LOGIN:
				Intent in = new Intent(activity, LoginActivity.class);
				// The login screen gets the target code 19 and is started for a result with
				// request code 0.
				in.putExtra("willgotoactivity", 19);
				startActivityForResult(in, 0);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	int counter = 0;

	/**
	 * Commits pendingType to currentType, highlights it in the grid and resets the title. On a
	 * pending switch, it shows the count and clear views and hides the amount views.
	 */
	private void setMixHeader(boolean hhun) {
		currentType = pendingType;
		ticketTypeAdapter.setSelectedSubType(currentType);
		ticketTypeAdapter.notifyDataSetChanged();
		setTitle("足彩通");
		if (pendingSwitch) {
			pendingSwitch = false;
			playNumCenter1.setVisibility(View.VISIBLE);
			playNumCenter2.setVisibility(View.GONE);
			playNumLeftUp.setVisibility(View.VISIBLE);
			playNumLeftDown.setVisibility(View.GONE);
		}
	}

	/**
	 * Tells each page of the family that its refresh is done, skipping the page at index except.
	 * Football uses 0 mix, 1 goals, 2 half and 3 score; basketball uses 0 mix, 1 big/small and 2
	 * win margin. Only the mix page receives the refresh value; the others get true. An except
	 * outside these indices skips none.
	 */
	public void refreshPageFragments(boolean refresh,int except){
		if(XSHApplication.danType==0||XSHApplication.danType==1){
		if(except!=0)
		mixFragment.setRefreshComplete(refresh);
		if(except!=1)
		goalsFragment.setRefreshComplete(true);
		if(except!=2)
		halfFragment.setRefreshComplete(true);
		if(except!=3)
		scoreFragment.setRefreshComplete(true);
		}
		if(XSHApplication.danType==3||XSHApplication.danType==4){
			if(except!=0)
			basketMixFragment.finishRefresh(true);
			if(except!=1)
			basketDxfFragment.finishRefresh(true);
			if(except!=2)
			basketSfcFragment.completeRefresh(true);
		}
	}
	@Override
	public void onRefreshRequested() {
		refreshPlayList(false);
	}

	/**
	 * Recomputes danType within the family, reloads the drawer's leagues from the family's match
	 * group, and sets the filter label, the count text and, for 208, the amount. reload is passed
	 * on to the drawer adapter.
	 */
	void refreshPlayList(boolean reload) {
		if((XSHApplication.danType==1||XSHApplication.danType==0)){
    	   adjustLotteryType();
    	   drawerAdapter.loadLeagues(OperationDataManager.getInstance().getMixtureGroup1Sorted(), currentType, reload);
    	   shaiText.setVisibility(View.VISIBLE);
       }else if((XSHApplication.danType==2)){
    	   drawerAdapter.loadLeagues(OperationDataManager.getInstance().getMixtureGroup2Sorted(), currentType, reload);
    	   shaiText.setVisibility(View.VISIBLE);
    	   }else if((XSHApplication.danType==3||XSHApplication.danType==4)){
    		   adjustLotteryType();
           	drawerAdapter.loadLeagues(OperationDataManager.getInstance().getMixtureGroup3Sorted(), currentType, reload);
           	shaiText.setVisibility(View.GONE);
       }
		drawerAdapter.notifyDataSetChanged();

		updatePlayNumCount();
		setPlayNumText(selectedCount + "");
		if (currentType == 208) {
			updateBetAmount();
		}

	}

	private void updatePlayNumCount() {
		// Example: currentType 206 with single-pass mode 1 and a valid selection gives a minimum
		// of 1, so one selected event enables the button.
		selectedCount = getSelectedCount();
		int min = getMinSelectCount();
		playNumCenter1.setText(getString(R.string.select_play_num, min));
		if (selectedCount < min) {
			selectOkText.setEnabled(false);
			selectOkText
					.setBackgroundResource(R.drawable.lottery_main_commit_button_gray);
		} else {
			selectOkText.setEnabled(true);
			selectOkText
					.setBackgroundResource(R.drawable.lottery_main_commit_button_yellow);
		}
	}

	private void updateBetAmount() {
		// With nothing selected, the amount shows 0..0 and no task runs.
		if (selectedCount == 0) {
			showAmount(0, 0);
			setPlayNumText("0");
		} else {
			GuessWinTask sca = new GuessWinTask(
					OperationDataManager.getInstance().getGuessWinInfoMap());
			sca.setListener(new OperationCallback() {
				@Override
				public void onOddsReceived(double[] params) {
					// Scales the per-unit range by multiple * 2. For example, params {1.5, 3.0}
					// with multiple 2 shows 6.0 to 12.0.
					showAmount(params[0] * multiple * 2,
							params[1] * multiple * 2);
				}

				@Override
				public void onCodeReceived(int code) {
					// Example: code 3 with multiple 2 gives a totalAmount of 12.
					totalAmount = multiple * code * 2;
				}
			});
			sca.execute();
		}
	}

	private int getSelectedCount() {
		int count = 0;
		// The football codes share one event counter and the basketball codes another; 208 and 301
		// have their own. An unknown code counts 0.
		switch (currentType) {
		case 206:
			count = GameInfoAggregator.countSelectedEvents();
			break;
		case 204:
			count = GameInfoAggregator.countSelectedEvents();
			break;
		case 205:
			count = GameInfoAggregator.countSelectedEvents();
			break;
		case 203:
			count = GameInfoAggregator.countSelectedEvents();
			break;
		case 208:
			count = GuessWinCounter.countSelectedGuessWins();
			break;
		case 301:
			count = MixturePassSelectionD.countSelectedPlays();
			break;
		case 401:
			count = BasketballAggregator.countSelectedBasketEvents();
			break;
		case 402:
			count = BasketballAggregator.countSelectedBasketEvents();
			break;
		case 403:
			count = BasketballAggregator.countSelectedBasketEvents();
			break;
		}
		return count;
	}

	private int getMinSelectCount() {
		// 206, 401 and 403 need 1 only when single-pass mode is on and the selection is valid.
		// 204, 205, 203 and 402 need 1 whenever the selection is valid. Otherwise 2 are needed,
		// and 208 always needs 1.
		switch (currentType) {
		case 206:
			return (isSelectionValid()) ? (XSHApplication.singlePassMode == 1 ? 1
					: 2) : 2;
		case 204:
			return (isSelectionValid()) ? 1 : 2;
		case 205:
			return (isSelectionValid()) ? 1 : 2;
		case 203:
			return (isSelectionValid()) ? 1 : 2;
		case 401:
			return (isSelectionValid()) ? (XSHApplication.singlePassMode == 1 ? 1
					: 2) : 2;
		case 402:
			return (isSelectionValid()) ? 1 : 2;
		case 403:
			return (isSelectionValid()) ? (XSHApplication.singlePassMode == 1 ? 1
					: 2) : 2;
		case 208:
			return 1;
		}
		// Reached by 301 and unknown codes: danType 1, 2 or 4 needs 1, and anything else needs 2.
		// For example, 301 under danType 2 needs 1.
		return (XSHApplication.danType==1||XSHApplication.danType==2||XSHApplication.danType==4) ? 1 : 2;
	}

	/**
	 * Returns false if any selected play in the family's maps has a non-empty play string whose
	 * last flag is not set. With no selections, or for danType 2, it returns true.
	 */
	public boolean isSelectionValid() {
		boolean isSelectionValid = true;
		
		if (XSHApplication.danType == 1||XSHApplication.danType==0) {
			// Iterates a copy of each map, so changes to the map made during the loop do not
			// affect the iteration.
			for (LotteryInfo lottery : new HashMap<>(OperationDataManager
					.getInstance().getMixturePassInfoMap1()).values()) {
				if (lottery.isSelectPlay()) {
					JSONArray cells = new JSONArray();
					JSONArray eventIds = new JSONArray();
					// toJson fills two arrays. A non-empty first entry in the first array checks
					// rqspf and rfsf; one in the second array checks spf and sf. A JSONException
					// is printed and that play is passed over.
					try {
						((LotteryMixturePassInfo) lottery).toJson(cells,
								eventIds);
						if (cells.optString(0) != null
								&& !"".equals(cells.optString(0))) {
							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().rqspf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().rqspf)) {
								isSelectionValid = false;
							}

							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().rfsf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().rfsf)) {
								isSelectionValid = false;
							}

						}
						if (eventIds.optString(0) != null
								&& !"".equals(eventIds.optString(0))) {
							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().spf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().spf)) {
								isSelectionValid = false;
							}

							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().sf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().sf)) {
								isSelectionValid = false;
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// The big/small plays are checked for football families as well as basketball ones.
			for (LotteryInfo lottery : new HashMap<>(OperationDataManager
					.getInstance().getDxfPassInfoMap()).values()) {
				if (lottery.isSelectPlay()) {
					JSONArray bet = new JSONArray();
					((LotteryDXFPassInfo) lottery).toJson(bet);
					if (bet.optString(0) != null
							&& !"".equals(bet.optString(0))) {
						if (!CommonUtils.isLastFlagSet(lottery.getPlayInfo().dxf)) {
							isSelectionValid = false;
						}

					}
				}
			}
		}
		if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {
			for (LotteryInfo lottery : new HashMap<>(OperationDataManager
					.getInstance().getMixturePassInfoMap3()).values()) {
				if (lottery.isSelectPlay()) {
					JSONArray bet = new JSONArray();
					JSONArray bet1 = new JSONArray();
					try {
						((LotteryMixturePassInfo) lottery).toJson(bet, bet1);
						if (bet.optString(0) != null
								&& !"".equals(bet.optString(0))) {
							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().rqspf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().rqspf)) {
								isSelectionValid = false;
							}

							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().rfsf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().rfsf)) {
								isSelectionValid = false;
							}

						}
						if (bet1.optString(0) != null
								&& !"".equals(bet1.optString(0))) {
							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().spf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().spf)) {
								isSelectionValid = false;
							}

							if (!CommonUtils.isNullOrEmpty(lottery
									.getPlayInfo().sf)
									&& !CommonUtils.isLastFlagSet(lottery
											.getPlayInfo().sf)) {
								isSelectionValid = false;
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			for (LotteryInfo lottery : new HashMap<>(OperationDataManager
					.getInstance().getDxfPassInfoMap()).values()) {
				if (lottery.isSelectPlay()) {
					JSONArray bet = new JSONArray();
					((LotteryDXFPassInfo) lottery).toJson(bet);
					if (bet.optString(0) != null
							&& !"".equals(bet.optString(0))) {
						if (!CommonUtils.isLastFlagSet(lottery.getPlayInfo().dxf)) {
							isSelectionValid = false;
						}

					}
				}
			}
		}
		return isSelectionValid;
	}

	/**
	 * Rewrites danType only within its pair, never across families: 0↔1 for football and 3↔4 for
	 * basketball. The second value of each pair means the selection is valid. For example,
	 * currentType 204 with a valid selection gives 1. 206 and 401 defer to setLotteryTypeByMode,
	 * and 403 uses the same single-pass rule inline. 208, 301 and non-matching pairs leave danType
	 * unchanged.
	 */
	private void adjustLotteryType() {

		if (currentType == 206 && (XSHApplication.danType == 1||XSHApplication.danType==0)) {
			setLotteryTypeByMode(MODE_MIX_NOTE);
		} else if (currentType == 204 && (XSHApplication.danType == 1||XSHApplication.danType==0)) {
			if (isSelectionValid()) {
				XSHApplication.danType = 1;
			} else {
				XSHApplication.danType = 0;
			}
		} else if (currentType == 205 && (XSHApplication.danType == 1||XSHApplication.danType==0)) {
			if (isSelectionValid()) {
				XSHApplication.danType = 1;
			} else {
				XSHApplication.danType = 0;
			}
		} else if (currentType == 203 && (XSHApplication.danType == 1||XSHApplication.danType==0)) {
			if (isSelectionValid()) {
				XSHApplication.danType = 1;
			} else {
				XSHApplication.danType = 0;
			}
		} else if (currentType == 401 && (XSHApplication.danType == 3 || XSHApplication.danType == 4)) {
			setLotteryTypeByMode(MODE_MIX_BASKETBALL);
		} else if (currentType == 403 && (XSHApplication.danType == 3 || XSHApplication.danType == 4)) {
			if(XSHApplication.singlePassMode == 1){
				if (isSelectionValid()) {
					XSHApplication.danType = 4;
				} else {
					XSHApplication.danType = 3;
				}
			}else{
				XSHApplication.danType = 3;
			}
		} else if (currentType == 402 && (XSHApplication.danType == 3 || XSHApplication.danType == 4)) {
			if (isSelectionValid()) {
				XSHApplication.danType = 4;
			} else {
				XSHApplication.danType = 3;
			}
		}
	}

	/**
	 * Modes understood by setLotteryTypeByMode.
	 */
	final static int MODE_MIX_NOTE = 0;
	final static int MODE_MIX_BASKETBALL = 1;

	/**
	 * Single-pass mode must be on and the selection valid to pick 1 (football) or 4 (basketball);
	 * otherwise it picks 0 or 3. An unknown mode changes nothing.
	 */
	private void setLotteryTypeByMode(int mode) {
		if (mode == MODE_MIX_NOTE) {// 混合投注
			if (XSHApplication.singlePassMode == 1) {
				if (isSelectionValid())
					XSHApplication.danType = 1;
				else
					XSHApplication.danType = 0;
			} else {
				XSHApplication.danType = 0;
			}
		} else if (mode == MODE_MIX_BASKETBALL) {// 篮球混合投注
			if (XSHApplication.singlePassMode == 1) {
				if (isSelectionValid())
					XSHApplication.danType = 4;
				else
					XSHApplication.danType = 3;
			} else {
				XSHApplication.danType = 3;
			}
		}
	}

	private void setPlayNumText(String num) {
		int size24 = getResources().getDimensionPixelSize(R.dimen.text_size_32);
		String format = getResources().getString(
				R.string.select_play_num_left, num);

		// Colors the characters from index 3 to 3 plus the length of num, so the resource string
		// is expected to put the number at index 3. For example, num "12" colors the span [3, 5).
		CommonUtils.setColoredText(playNumCenterText,
				getResources().getColor(R.color.color_ff9933), format, 3, 3
						+ num.length(), size24);
	}

	private void sendTypeMessage(int type) {
		// Maps a type to its header message. Unlike MESSAGE_SET_HEADER, it posts nothing for
		// 401..403 or unknown codes.
		switch (type) {
		case 206:
			handler.sendEmptyMessage(MESSAGE_REFRESH_FINISH);
			break;
		case 204:
			handler.sendEmptyMessage(MESSAGE_SET_GOALS_HEADER);
			break;
		case 205:
			handler.sendEmptyMessage(MESSAGE_SET_HALF_HEADER);
			break;
		case 208:
			handler.sendEmptyMessage(MESSAGE_SET_GUESS_WIN_HEADER);
			break;
		case 301:// 北单
			handler.sendEmptyMessage(MESSAGE_REFRESH_FINISH);
			break;
		case 203:// 比分
			handler.sendEmptyMessage(MESSAGE_SET_MIX_HEADER);
			break;
		}
	}

	private void showAmount(double min, double max) {
		String resultText = CommonUtils.formatRange(activity, min, max);
		// Colors everything after the first ':'. Without a ':', indexOf gives -1 and the whole
		// string is colored.
		int start = resultText.indexOf(":");
		CommonUtils.setColoredText(playNumCenter2,
				getResources().getColor(R.color.color_ff9933), resultText,
				start + 1, resultText.length(), 0);
	}

	private void submitBet(int totalAmount, int multiple) {
		// Amounts above 100000 stop with a prompt, and no order is built.
		if (totalAmount > 100000) {
			activity.showPromptRes(R.string.bel_money_max);
			return;
		}
		// Order for sub type 208 under lottery type 2 with method "winner". The amount comes from
		// the totalAmount field, and the builder turns the guess-win map into the order handed to
		// the activity's payOrder.
		OrderRequest param = new OrderRequest();
		param.setLotteryType(2);
		param.setLotterySubType(208);
		param.setMultiple(multiple);
		param.setAmount(this.totalAmount);
		param.setMethod("winner");
		GuessWinOrderBuilder ark = new GuessWinOrderBuilder(OperationDataManager
				.getInstance().getGuessWinInfoMap(), param);
		activity.payOrder(ark.build());
	}

	/**
	 * Update title text based on current lottery type
	 * 
	 * @return current title text
	 */
	private String resolveTitle() {
		String title = null;
		// When the family's select screen reports selections, currentType moves to a sub type that
		// has them. The checks run in order and the last match wins: if goals and score are both
		// selected, currentType ends at 203.
		if (XSHApplication.danType == 0 || XSHApplication.danType == 1) {
			if (LotterySelectActivity.countChuanTypes() > 0) {
				if (GoalsCollector.collectSelectedGoalsPlays(OperationDataManager
								.getInstance().getGoalsInfoMap()).size() > 0
						&& currentType != 204) {// 进球
					currentType = 204;
				}
				if (HalfPlaySorter
						.sortedSelectedPlays(OperationDataManager
								.getInstance().getHalfInfoMap()).size() > 0
						&& currentType != 205) {// 半场
					currentType = 205;
				}
				if (MixturePassSelectionC
						.sortedSelectedPlays(OperationDataManager
								.getInstance().getMixturePassInfoMap1()).size() > 0
						&& currentType != 206) {// 混合投注
					currentType = 206;
				}
				if (ScoreCollector.collectSelectedScorePlays(OperationDataManager
								.getInstance().getScoreInfoMap()).size() > 0
						&& currentType != 203) {// 比分
					currentType = 203;
				}
			}
		}else if (XSHApplication.danType == 3 || XSHApplication.danType == 4) {// 篮球
			if (LotteryBasketballSelectActivity.countGroupTypes() > 0) {
				if (MixturePassSelectionE
						.sortedSelectedPlays(OperationDataManager
								.getInstance().getMixturePassInfoMap3()).size() > 0
						&& currentType != 401) {// 混合投注
					currentType = 401;
				}
				if (DxfPassCollector.collectSelectedDxfPlays(OperationDataManager
								.getInstance().getDxfPassInfoMap()).size() > 0
						&& currentType != 403) {// 大小分
					currentType = 403;
				}
				if (SfcPlaySorter
						.sortedSfcPlays(OperationDataManager
								.getInstance().getSfcInfoMap()).size() > 0
						&& currentType != 402) {// 胜分差
					currentType = 402;
				}
			}
		}else if (XSHApplication.danType == 2) {
			if (LotteryBDSelectActivity.getSelectionFlag() == 1) {
				if (MixturePassSelectionD.sortedSelectedPlays(OperationDataManager.getInstance().getMixturePassInfoMap2()).size() > 0&& currentType != 301) {// 北单
					currentType = 301;
				}
			}
		}
		// The header switch is posted for pendingType, not for the currentType just chosen.
		handler.sendEmptyMessage(MESSAGE_SET_HEADER);
		// The returned title is the name of the first entry whose code equals currentType, or null
		// if there is none.
		for (LotteryTypeEntity.SubType subtype : subTypes) {
			if (currentType == Integer.parseInt(subtype.lottery_sub_type)) {
				title = subtype.lottery_sub_name;
				break;
			}
		}
		System.out.println("current title : " + title+currentType);
		// Called last, so danType reflects the currentType picked above.
		adjustLotteryType();
		return title;
	}

	private LinearLayout topLayout;

	void handleIntent(Intent intn) {
		// Only an intent from BasicWebviewActivity restores an order. lottery_type "3" maps to
		// danType 2, "2" to 0 and "4" to 3; other values change nothing.
		String from = intn.getStringExtra("from");
		if("BasicWebviewActivity".equals(from)){
			stakeDetail =  OperationDataManager.getInstance().getOrderStakeDetail();
			if(stakeDetail!=null){
				if("3".equals(stakeDetail.lottery_type)){
					XSHApplication.danType=2;
					reloadForLotteryType();
				}else if("2".equals(stakeDetail.lottery_type)){
					XSHApplication.danType=0;
					reloadForLotteryType();
				}else if("4".equals(stakeDetail.lottery_type)){
					XSHApplication.danType=3;
					reloadForLotteryType();
				}
			}
		}
		
	}
	private void reloadForLotteryType() {
		// Clears the filter data and forces a page rebuild, then loads the menu with fetchMixture
		// true, so the order's selections are restored after the pages exist. It also clears
		// current selections without a broadcast and posts a list refresh.
		ShaiInfoStore.clearShaiData();
		needRefresh = true;
		loadLotteryTypes(false, true);
		if (XSHApplication.danType == 1) {
			leftTitleText.setText(getResources().getString(R.string.hun_he));
			shaiText.setVisibility(View.VISIBLE);
		} else if (XSHApplication.danType == 2) {
			leftTitleText.setText(getResources().getString(R.string.bei_dan));
			shaiText.setVisibility(View.VISIBLE);
		} else if(XSHApplication.danType == 3||XSHApplication.danType == 4){
			leftTitleText.setText(getResources().getString(R.string.basketball));
			shaiText.setVisibility(View.GONE);
		} else{
			leftTitleText.setText(getResources().getString(R.string.hun_he));
			shaiText.setVisibility(View.VISIBLE);
		}
		clearSelections(false);
		handler.sendEmptyMessage(MESSAGE_REFRESH_BEGIN);
	}

	/**
	 * onSuccess with code 0 caches the family's sub-type list and reads it back, so the grid and
	 * the pages always come from the cache. showLoadingView uses whatever is cached and does
	 * nothing when the cache is empty. Both callbacks rebuild the pages, optionally fetch the
	 * family's matches for restoring, set the dan toggle and post a list refresh.
	 */
	private void loadLotteryTypes(boolean isForSelect, final boolean fetchMixture) {
		LotteryMenuTask lotteryTypeTask = new LotteryMenuTask(activity,
				isForSelect) {
			@Override
			protected void onSuccess(
					LotteryTypeResponse response) {
				hideProgress();
				if (response != null && response.code == 0) {
					if (XSHApplication.danType==2) {
						LotteryTypeCache.saveSubTypes(activity,response.data.get(0).bd_football.lottery_sub_list);
					}else if (XSHApplication.danType==0||XSHApplication.danType==1) {// 混合投注
						LotteryTypeCache.saveSubTypes(activity,response.data.get(0).jc_football.lottery_sub_list);
					}else if (XSHApplication.danType == 3||XSHApplication.danType == 4) {
						LotteryTypeCache.saveSubTypes(activity,response.data.get(0).jc_basketball.lottery_sub_list);
					}
					subTypes = LotteryTypeCache.loadSubTypes(activity);
					ticketTypeAdapter.setSubTypes(subTypes);
					ticketTypeAdapter.notifyDataSetChanged();
					initPages();
					// 恢复订单中的选项
					if(fetchMixture){
						if (XSHApplication.danType==2) {
							fetchBdPass(true);
						}else if (XSHApplication.danType==0||XSHApplication.danType==1) {// 混合投注
							fetchMixturePass(true);
						}else if (XSHApplication.danType == 3||XSHApplication.danType == 4) {
							fetchJclqPass(true);
						}
					}
					if (currentType == 206) {
						if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
							setDanVisibility(true);
						}
					} else if (currentType == 401) {
						if (OperationDataManager.getInstance().getMixtureGroup3Sorted().size() != 0) {
							setDanVisibility(true);
						}
					} else if (currentType == 403) {
						if (OperationDataManager.getInstance().getMixtureGroup3Sorted().size() != 0) {
							setDanVisibility(true);
						}
					} else
						setDanVisibility(false);
					handler.sendEmptyMessage(MESSAGE_REFRESH_BEGIN);
				}
			}

			@Override
			protected void showLoadingView() {
				hideProgress();
				subTypes = LotteryTypeCache.loadSubTypes(activity);
				if (subTypes != null) {
					ticketTypeAdapter.setSubTypes(subTypes);
					ticketTypeAdapter.notifyDataSetChanged();
					initPages();
					if(fetchMixture){
						// 恢复订单中的选项
						if (XSHApplication.danType==2) {
						fetchBdPass(true);
						}else if (XSHApplication.danType==0||XSHApplication.danType==1) {// 混合投注
							fetchMixturePass(true);
						}else if (XSHApplication.danType == 3||XSHApplication.danType == 4) {
							fetchJclqPass(true);
						}
					}
					if (currentType == 206) {
						if (OperationDataManager.getInstance().getMixtureGroup1Sorted().size() != 0) {
							setDanVisibility(true);
						}
					} else if (currentType == 401) {
						if (OperationDataManager.getInstance().getMixtureGroup3Sorted().size() != 0) {
							setDanVisibility(true);
						}
					} else if (currentType == 403) {
						if (OperationDataManager.getInstance().getMixtureGroup3Sorted().size() != 0) {
							setDanVisibility(true);
						}
					} else
						setDanVisibility(false);
					handler.sendEmptyMessage(MESSAGE_REFRESH_BEGIN);
				}
			}
		};
		lotteryTypeTask.executeTask(true);
	}

	/**
	 * Falls back to the resource arrays, pairing name and code by index, with sort set to i + 1
	 * and hidden set to "0". The code array must be at least as long as the name array.
	 */
	private ArrayList<LotteryTypeEntity.SubType> loadSubTypes() {
		ArrayList<LotteryTypeEntity.SubType> subTypes = LotteryTypeCache
				.loadSubTypes(activity);
		if (subTypes == null) {
			subTypes = new ArrayList<LotteryTypeEntity.SubType>();
			String lotteryTypeText[] = getResources().getStringArray(
					R.array.titke_type);
			int lotteryTypeCodes[] = getResources().getIntArray(
					R.array.titke_type_code);

			for (int i = 0; i < lotteryTypeText.length; i++) {
				LotteryTypeEntity.SubType subType = new LotteryTypeEntity.SubType();
				subType.lottery_sub_name = lotteryTypeText[i];
				subType.lottery_sub_type = String.valueOf(lotteryTypeCodes[i]);
				subType.lottery_sub_sort = String.valueOf(i + 1);
				subType.hidden = "0";
				subTypes.add(subType);
			}
		}
		return subTypes;
	}

	/**
	 * Requests the mixture pass match list.
	 * 
	 * @param isForSelect
	 */
	private void loadMixturePass(boolean isForSelect, final int type) {
		MixturePassTask mixtureTask = new MixturePassTask(activity,
				isForSelect) {
			@Override
			protected void onSuccess(MixturePassResponse response) {
				OperationDataManager
						.getInstance().setLoadState(OperationDataManager.LoadState.LOADEND);
				handler.sendEmptyMessageDelayed(MESSAGE_DATA_DETECTIVE, 5);
				if (response.code == 0 && response.data != null) {
					OperationDataManager
							.getInstance().setMixtureGroup1(response.data, true);
					if (type == pendingType)
						handler.sendEmptyMessage(MESSAGE_SET_HEADER);
				}
			}

			@Override
			protected void showLoadingView() {
				// This path also ends the load and posts the header at once.
				OperationDataManager
						.getInstance().setLoadState(OperationDataManager.LoadState.LOADEND);
				handler.sendEmptyMessage(MESSAGE_SET_HEADER);
				handler.sendEmptyMessageDelayed(MESSAGE_DATA_DETECTIVE, 5);
			}
		};
		mixtureTask.executeTask(true);
	}
	/**
	 * Stores the football matches and then restores the order into them; a non-zero code restores
	 * nothing.
	 */
	private void fetchMixturePass(boolean isForSelect) {
		MixturePassTask mixtureTask = new MixturePassTask(activity,
				isForSelect) {
			@Override
			protected void onSuccess(MixturePassResponse response) {
				if (response.code == 0 && response.data != null) {
					OperationDataManager
							.getInstance().setMixtureGroup1(response.data, true);
					restoreMixSelections();
				
				}
			}

			@Override
			protected void showLoadingView() {

			}
		};
		mixtureTask.executeTask(true);
	}
	/**
	 * Same as fetchMixturePass, for the match group of code 301.
	 */
	private void fetchBdPass(boolean isForSelect) {
		FootballBeidanTask mixtureTask = new FootballBeidanTask(activity,
				isForSelect) {
			@Override
			protected void onSuccess(MixturePassResponse response) {
				if (response.code == 0 && response.data != null) {
					OperationDataManager
					.getInstance().setMixtureGroup2(response.data, true);
					restoreBdSelections();
					
				}
			}

			@Override
			protected void showLoadingView() {

			}
		};
		mixtureTask.executeTask(true);
	}
	/**
	 * Same as fetchMixturePass, for the basketball match group.
	 */
	private void fetchJclqPass(boolean isForSelect) {
		BasketballEventTask mixtureTask = new BasketballEventTask(activity,
				isForSelect) {
			@Override
			protected void onSuccess(MixturePassResponse response) {
				if (response.code == 0 && response.data != null) {
					OperationDataManager
					.getInstance().setMixtureGroup3(response.data, true);
					restoreJclqSelections();
					
				}
			}

			@Override
			protected void showLoadingView() {

			}
		};
		mixtureTask.executeTask(true);
	}

	void hideProgress() {
		// Hides the loading view the activity shows.
		activity.dismissLoading2();
	}

	private class NumberTextWatcher implements TextWatcher {
		private EditText editText;

		public NumberTextWatcher(EditText editText) {
			super();
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Clamps the multiple to 1..50000. setText runs this watcher again, and that second
			// pass stops because the value is then in range. For example, "0" becomes "1" with the
			// cursor after it, and "60000" becomes "50000".
			String txt = editText.getText().toString();
			if (!TextUtils.isEmpty(txt)) {
				int target = Integer.valueOf(txt);
				if (target == 0) {
					target = 1;
					editText.setText(String.valueOf(target));
					editText.setSelection(1);
				} else if (target > 50000) {
					target = 50000;
					editText.setText(String.valueOf(target));
				}
				multiple = target;
			}
			// Posted even when the field is empty; multiple then keeps its last value.
			handler.sendEmptyMessage(MESSAGE_AMOUNT_UPDATE);
			Logger.log("editText input value : " + multiple);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onResume() {
		Logger.log("MainFragmentOne...onResume");
		super.onResume();
		// wasForeground is set on the first resume only.
		if (!activity.wasForeground) {
			Logger.log("MainFragmentOne -- onResume -- request configuration url");
			activity.wasForeground = true;
		}

		Logger.log("MainFragmentOne---onResume " + currentType);
		// Restores the grid highlight and the title each time the fragment resumes.
		ticketTypeAdapter.setSelectedSubType(currentType);
		ticketTypeAdapter.notifyDataSetChanged();
		setTitle("足彩通");
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * True only when 16 or more are already selected and eventId is not among them, or when
	 * lotteryType is any value besides 0, 1 and 5. For example, with 16 football events selected,
	 * a new event gives true and an already selected one gives false; with 15 selected, the result
	 * is false. 0 counts all football events, 1 the mixed map and 5 guess-win.
	 */
	public static boolean canSelectEvent(String eventId, int lotteryType) {
		boolean can = false;
		if (lotteryType == 0) {
			if (GameInfoAggregator.countSelectedEvents() >= 16) {
				can = true;
				for (LotteryInfo info : GameInfoAggregator
						.collectSelectedLotteries()) {
					if (info.getPlayInfo().event_id.equals(eventId)) {
						can = false;
						break;
					}
				}
			}
		} else if (lotteryType == 1) {
			if (MixturePassSelectionC.countSelectedPlays() >= 16) {
				can = true;
				for (MixturePassResponse.GameInfo item : MixturePassSelectionC
						.sortedSelectedPlays(OperationDataManager
								.getInstance().getMixturePassInfoMap1())) {
					if (item.event_id.equals(eventId)) {
						can = false;
						break;
					}
				}
			}
		}else if (lotteryType == 5) {
			if (GuessWinCounter.countSelectedGuessWins() >= 16) {
				can = true;
				for (LotteryGuessWinInfo guessWinInfo : OperationDataManager
						.getInstance().getGuessWinInfoMap().values()) {
					if (guessWinInfo.winInfo.event_id.equals(eventId)) {
						can = false;
					}
				}
			}
		} else {
			can = true;
		}
		return can;
	}
	/**
	 * Same rule as canSelectEvent, counting basketball events for 0 and the basketball mixed map
	 * for 1.
	 */
	public static boolean canSelectBdEvent(String eventId, int lotteryType) {
		boolean can = false;
		if (lotteryType == 0) {
			if (BasketballAggregator.countSelectedBasketEvents() >= 16) {
				can = true;
				for (LotteryInfo info : BasketballAggregator
						.collectBasketballSelections()) {
					if (info.getPlayInfo().event_id.equals(eventId)) {
						can = false;
						break;
					}
				}
			}
		} else if (lotteryType == 1) {
			if (MixturePassSelectionE.countSelectedPlays() >= 16) {
				can = true;
				for (MixturePassResponse.GameInfo item : MixturePassSelectionE
						.sortedSelectedPlays(OperationDataManager
								.getInstance().getMixturePassInfoMap3())) {
					if (item.event_id.equals(eventId)) {
						can = false;
						break;
					}
				}
			}
		} else {
			can = true;
		}
		return can;
	}
	/**
	 * Same 16-selection rule, counted over the map for code 301.
	 */
	public static boolean canSelectBasketEvent(String eventId, int lotteryType) {
		boolean can = false;
		if (MixturePassSelectionD.countSelectedPlays() >= 16) {
			can = true;
				for (MixturePassResponse.GameInfo item : MixturePassSelectionD
						.sortedSelectedPlays(OperationDataManager
								.getInstance().getMixturePassInfoMap2())) {
					if (item.event_id.equals(eventId)) {
						can = false;
						break;
					}
				}
		
		} 
		return can;
	}
	public static boolean hasSelections() {
		// Counts football events only.
		if (GameInfoAggregator.countSelectedEvents() > 0) {
			return true;
		}
		return false;
	}

	public static void showOverDialog(Context context, int playtype) {
		String message = "";
		// Only playtype 0 gets a message; any other value shows the dialog with an empty message.
		if (playtype == 0) {
			message = context.getResources().getString(R.string.over_message);
		}
		XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(context);
		// The OK listener does nothing.
		builder.setMessage(message).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	public static void showGuessDialog(Context context) {
		String message = context.getResources().getString(
				R.string.guess_message);
		// Its OK listener does nothing as well.
		new XSHAlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	private void onPlayModeChanged() {
		// Refreshes the pages and reloads the list so the new mode changes danType and the minimum
		// count.
		sendRefreshBroadcasts();
		handler.sendEmptyMessage(MESSAGE_REFRESH_BEGIN);
	}

	private void resetDanSetting() {
		// Turns single-pass mode off and unchecks the icon.
		XSHApplication.singlePassMode=0;
		danSetImage.setImageResource(R.drawable.radio_uncheck);
	}

	void setDanVisibility(boolean isVisible) {
		// Visible shows the dan toggle and its line and hides the clear text while keeping its
		// space (INVISIBLE). Hidden removes the toggle and line from the layout and shows the
		// clear text.
		if (isVisible) {
			danLayout.setVisibility(View.VISIBLE);
			lineLayout.setVisibility(View.VISIBLE);
			deleteText.setVisibility(View.INVISIBLE);
		} else {
			danLayout.setVisibility(View.GONE);
			lineLayout.setVisibility(View.GONE);
			deleteText.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * MainFragmentActivity.setPurchaseEnabled: the pages enable the confirm button after their
	 * first load; onClick still checks the minimum count.
	 */
	void setEnabledState(boolean enabled) {
		// Changes only the enabled flag; the background is left as it is.
		selectOkText.setEnabled(enabled);
	}

	private void setTitle(String title) {
		// Titles are cut to 9 characters by the helper; test builds add a suffix.
		if (AppConstants.isTestVersion()) {
			titleText.setText(CommonUtils.ellipsize(title, 9) + "(测试版)");
		} else {
			titleText.setText(CommonUtils.ellipsize(title, 9));
		}
	}

	@Override
	public void onOptionSelected(int optionId) {
		// Options 1/2, 3 and 4 first clear the football, 301 or basketball match list. Each then
		// clears the filter, forces a page rebuild, shows loading and reloads the menu without
		// restoring. After that it sets the left title from danType and clears the selections
		// without a broadcast.
		if (optionId == 1 || optionId == 2) {
			OperationDataManager
					.getInstance().clearMixtureGroup1List();
			ShaiInfoStore.clearShaiData();
			needRefresh = true;
			activity.showLoading();
			loadLotteryTypes(false, false);
			if (XSHApplication.danType == 1) {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			} else if (XSHApplication.danType == 2) {
				leftTitleText.setText(getResources().getString(R.string.bei_dan));
				shaiText.setVisibility(View.VISIBLE);
			} else if(XSHApplication.danType == 3||XSHApplication.danType == 4){
				leftTitleText.setText(getResources().getString(R.string.basketball));
				shaiText.setVisibility(View.GONE);
			} else {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			}
			clearSelections(false);
		} else if (optionId == 3) {
			OperationDataManager
					.getInstance().clearMixtureGroup2List();
			ShaiInfoStore.clearShaiData();
			needRefresh = true;
			activity.showLoading();
			loadLotteryTypes(false, false);
			if (XSHApplication.danType == 1) {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			} else if (XSHApplication.danType == 2) {
				leftTitleText.setText(getResources().getString(R.string.bei_dan));
				shaiText.setVisibility(View.VISIBLE);
			} else if(XSHApplication.danType == 3||XSHApplication.danType == 4){
				leftTitleText.setText(getResources().getString(R.string.basketball));
				shaiText.setVisibility(View.GONE);
			} else {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			}
			clearSelections(false);
		} else if (optionId == 4) {
			OperationDataManager
					.getInstance().clearMixtureGroup3List();
			ShaiInfoStore.clearShaiData();
			needRefresh = true;
			activity.showLoading();
			loadLotteryTypes(false, false);
			if (XSHApplication.danType == 1) {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			} else if (XSHApplication.danType == 2) {
				leftTitleText.setText(getResources().getString(R.string.bei_dan));
				shaiText.setVisibility(View.VISIBLE);
			} else if(XSHApplication.danType == 3||XSHApplication.danType == 4){
				leftTitleText.setText(getResources().getString(R.string.basketball));
				shaiText.setVisibility(View.GONE);
			} else {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			}
			clearSelections(false);
		}else if(optionId == 0){
			needRefresh = true;
			if (XSHApplication.danType == 1) {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			} else if (XSHApplication.danType == 2) {
				leftTitleText.setText(getResources().getString(R.string.bei_dan));
				shaiText.setVisibility(View.VISIBLE);
			} else if(XSHApplication.danType == 3||XSHApplication.danType == 4){
				leftTitleText.setText(getResources().getString(R.string.basketball));
				shaiText.setVisibility(View.GONE);
			} else {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			}
			sendRefreshBroadcasts();
			handler.sendEmptyMessage(MESSAGE_REFRESH_BEGIN);
		} else {
			// Any other option only resets the title and clears the selections.
			if (XSHApplication.danType == 1) {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			} else if (XSHApplication.danType == 2) {
				leftTitleText.setText(getResources().getString(R.string.bei_dan));
				shaiText.setVisibility(View.VISIBLE);
			} else if(XSHApplication.danType == 3||XSHApplication.danType == 4){
				leftTitleText.setText(getResources().getString(R.string.basketball));
				shaiText.setVisibility(View.GONE);
			} else {
				leftTitleText.setText(getResources().getString(R.string.hun_he));
				shaiText.setVisibility(View.VISIBLE);
			}
			clearSelections(false);
		}
	}

	@Override
	public void onSelectionChanged(List<String> selectionsUnmodifiable,
			List<String> allItemsUnmodifiable) {

		// The label reads "全不选" when nothing is selected or when ShaiInfoStore finds none of the
		// selections among all items; otherwise it reads "全  选".
		if (selectionsUnmodifiable.size() == 0
				|| !ShaiInfoStore.containsAnyShai(selectionsUnmodifiable,
						allItemsUnmodifiable)) {
			allText.setText("全不选");
		} else {
			allText.setText("全  选");
		}
	}

	@Override
	public void onSelectionCommitted() {
		// A committed filter change refreshes every page.
		sendRefreshBroadcasts();
	}

	/**
	 * Returns whether the drawer was open before closing, so a caller can tell whether anything
	 * was closed; it returns false while the drawer views are missing.
	 */
	public boolean closeDrawer() {
		boolean isOpen = false;
		if (drawerLayout != null && drawerView != null) {
			isOpen = drawerLayout.isDrawerOpen(drawerView);
			drawerLayout.closeDrawer(Gravity.END);
		}
		return isOpen;
	}

	@Override
	public void onDestroyView() {
		// Clears the filter list, drops the static instance, and empties the grid adapter, the
		// sub-type list and the page list, which the pager adapter shares.
		super.onDestroyView();

		ShaiStore.clearShaiList();
		instance = null;
		if (ticketTypeAdapter != null) {
			ticketTypeAdapter.clear();
		}
		if (subTypes != null) {
			subTypes.clear();
		}
		if (fragmentItems != null) {
			fragmentItems.clear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
