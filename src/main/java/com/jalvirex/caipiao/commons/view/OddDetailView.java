/*
 * A slide-in panel that shows one match's odds in two lists: a company list filled from the Odd
 * data and a detail list filled from OperationDataManager. bind stores the match data, inflates
 * the layout, replaces any earlier children and calls show. When the slide-in animation ends, show
 * builds both adapters through refreshOddLists and reports the selection to the listener. hide
 * slides the panel away and empties both adapters, and the shown flag makes repeated show or hide
 * calls do nothing. bind must run before show or hide, because setPanelVisible uses the views that
 * bind looks up.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.adapter.OddCompanyAdapter;
import com.jalvirex.caipiao.adapter.OddDetailAdapter;
import com.jalvirex.caipiao.commons.util.DeviceUtil;
import com.jalvirex.caipiao.operation.OperationDataManager;
import com.jalvirex.caipiao.response.MatchOddResponse;

/**
 * 滑动面板
 * 
 */
public class OddDetailView extends LinearLayout {

	/**
	 * Both constructors store this; bind and refreshOddLists inflate the layout and build adapters
	 * with it.
	 */
	private Context context;
	private TextView headerText;
	private TextView headerLeft,headerMid,headerRight;
	private LinearLayout contentLayout;
	private LinearLayout titleLayout;// 屏蔽掉父布局
	private LinearLayout oddSetLayout;
	private ListView firstList;
	private ListView secondList;
	View rootView = null;// 布局view

	private OddCompanyAdapter firstAdapter;
	private OddDetailAdapter secondAdapter;
	private MatchOddResponse.Odd odd;
	private String oddTypeName;
	private int oddType;
	private String matchCode;
	private String matchName;
	private int itemCount;
	private int matchNo;
	private boolean highlighted;

	/**
	 * This is read once, when the view is constructed. It is both the start offset for show and
	 * the end offset for hide.
	 */
	private int slideWidth = DeviceUtil.getScreenWidth();// 此动画滑出屏幕的距离是多少个像素
	private boolean shown = false;// 当前滑动窗口是否显示

	OddActionListener listener;

	public OddDetailView(Context context) {
		super(context);
		this.context = context;
	}

	public OddDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public interface OddActionListener {
		void onOddSelected(String matchCode, int oddType);

		void onCompanyClicked(String oddTypeName, int oddType);

	}

	/**
	 * 初始化时用
	 */
	public void bind(String matchCode, String matchName, int oddType,
			int itemCount, int matchNo, boolean highlighted,
			MatchOddResponse.Odd odd, OddActionListener listener) {

		this.matchCode = matchCode;
		this.matchName = matchName;
		this.oddType = oddType;
		this.itemCount = itemCount;
		this.matchNo = matchNo;
		this.highlighted = highlighted;
		this.odd = odd;
		this.listener = listener;

		// Only types 1 to 3 set a name. Any other type leaves oddTypeName unchanged, and
		// refreshOddLists then fills no rows.
		if (oddType == 1) {
			oddTypeName = "欧赔";
		} else if (oddType == 2) {
			oddTypeName = "亚赔";
		} else if (oddType == 3) {
			oddTypeName = "大小球";
		}

		// The layout is inflated without attaching it to a parent, and it is added by hand after
		// the old children are removed.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.odd_detail, null, false);
		if (rootView != null) {

			headerText = (TextView) rootView.findViewById(R.id.my_layout_tv);
			headerLeft = (TextView) rootView.findViewById(R.id.tv1);
			headerMid = (TextView) rootView.findViewById(R.id.tv2);
			headerRight = (TextView) rootView.findViewById(R.id.tv3);
			contentLayout = (LinearLayout) rootView.findViewById(R.id.my_layout);
			titleLayout = (LinearLayout) rootView.findViewById(R.id.title_layout);
			oddSetLayout = (LinearLayout) rootView.findViewById(R.id.match_detail_odd1_set);
			firstList = (ListView) rootView.findViewById(R.id.odd_detail_lv1);
			secondList = (ListView) rootView.findViewById(R.id.odd_detail_lv2);
			// This must follow the lookups above, because it sets listeners on oddSetLayout,
			// contentLayout and titleLayout.
			setClickListeners();
		}

		headerText.setText(oddTypeName);
		// Clearing the children first means calling bind again replaces the panel instead of
		// stacking a second layout.
		this.removeAllViews();
		OddDetailView.this.addView(rootView);

		// The panel is shown again for the new layout, so the lists are rebuilt and
		// onOddSelected fires even if it was already shown.
		shown = false;
		show();
	}

	public boolean getShown() {
		return shown;
	}

	/**
	 * 显示滑动窗口
	 */
	public void show() {
		System.out.println("-------show--------" + shown);
		if (!shown) {
			// The panel moves along x from one screen width to the right back to 0 over 300 ms,
			// and setFillAfter keeps it at its end position.
			TranslateAnimation animation = new TranslateAnimation(slideWidth,
					0, 0, 0);
			animation.setDuration(300);
			animation.setInterpolator(new LinearInterpolator());
			animation.setFillAfter(true);
			startAnimation(animation);
			setPanelVisible(true);
			// shown turns true before the animation finishes, so a second show during the slide is
			// ignored.
			shown = true;

			// 动画结束时触发
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// 初始化ListView
					refreshOddLists();
					// 通知其他监听者：view已经显示了
					if (listener != null) {
						// The first notification uses the bound matchCode as the selected id.
						// Later row clicks send the id taken from the row's tag instead.
						listener.onOddSelected(matchCode, oddType);
					}

				}
			});
		}
	}

	/**
	 * 隐藏滑动窗口
	 */
	public void hide() {
		System.out.println("-------hidden--------" + shown);
		if (shown) {
			TranslateAnimation animation = new TranslateAnimation(0, slideWidth,
					0, 0);
			// With a 1 ms duration the panel leaves almost at once. setPanelVisible then hides it
			// straight away.
			animation.setDuration(1);
			animation.setInterpolator(new LinearInterpolator());
			animation.setFillAfter(true);
			startAnimation(animation);
			setPanelVisible(false);
			shown = false;

			// The adapters are null until the first show animation ends. Clearing them means a
			// later show starts from empty lists until refreshOddLists runs again.
			if (firstAdapter != null) {
				firstAdapter.clearItems();
			}
			if (secondAdapter != null) {
				secondAdapter.clearItems();
			}
		}
	}

	/**
	 * 顺便改变子布局的visibility
	 */
	private void setPanelVisible(boolean visible) {
		if (visible) {
			setVisibility(View.VISIBLE);
			
			headerText.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			oddSetLayout.setVisibility(View.VISIBLE);
			firstList.setVisibility(View.VISIBLE);
			secondList.setVisibility(View.VISIBLE);

		} else {
			setVisibility(View.GONE);

			headerText.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			oddSetLayout.setVisibility(View.GONE);
			firstList.setVisibility(View.GONE);
			secondList.setVisibility(View.GONE);

		}
	}

	/**
	 * 设置各种点击事件
	 */
	private void setClickListeners() {
		oddSetLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The type name; both detail screens add "公司" for the title.
					listener.onCompanyClicked(oddTypeName, oddType);
				}
			}
		});

		// An empty listener still makes the layout clickable, so taps on it are consumed here
		// instead of reaching the views underneath.
		contentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		titleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * 刷新前后两个ListView
	 */
	private void refreshOddLists() {
		// New adapters are built on every show, replacing the ones that hide cleared.
		firstAdapter = new OddCompanyAdapter(context, oddType);
		firstList.setAdapter(firstAdapter);

		secondAdapter = new OddDetailAdapter(context, oddType);
		secondList.setAdapter(secondAdapter);

		// Each type chooses its own header labels, background colour and company rows. Only type 1
		// turns on fractions in the detail adapter.
		if (oddType == 1) {
			headerLeft.setText("主胜");
			headerMid.setText("平局");
			headerRight.setText("客胜");

			contentLayout.setBackgroundColor(getResources().getColor(R.color.color_ADD597));
			firstAdapter.setRows(odd.euro);
			secondAdapter.setShowFractions(true);
		} else if (oddType == 2) {
			headerLeft.setText("主水");
			headerMid.setText("让球");
			headerRight.setText("客水");

			contentLayout.setBackgroundColor(getResources().getColor(R.color.ll_blue));
			firstAdapter.setRows(odd.aisa);
			secondAdapter.setShowFractions(false);

		} else if (oddType == 3) {
			headerLeft.setText("大");
			headerMid.setText("盘口");
			headerRight.setText("小");
			contentLayout.setBackgroundColor(getResources().getColor(R.color.deep_blue));
			firstAdapter.setRows(odd.over_under);
			secondAdapter.setShowFractions(false);
		}

		firstAdapter.setSelectedId(matchCode);
		firstAdapter.notifyDataSetChanged();
		firstList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The company id is read from the tag of the row's text view. It becomes
						// the new selection and is passed to the listener.
						TextView companyView = (TextView) view
								.findViewById(R.id.odd_detail_tv);
						firstAdapter.setSelectedId((String) companyView
								.getTag());
						firstAdapter.notifyDataSetChanged();
						if (listener != null) {
							listener.onOddSelected((String) companyView
									.getTag(), oddType);
						}
					}
				});

	}

	public void updateSecondList() {
		// This does nothing until refreshOddLists has created secondAdapter, or while the manager
		// holds no details.
		if (OperationDataManager.getInstance().getOddDetails().size() == 0
				|| secondAdapter == null) {
			return;
		}
		secondAdapter.setOdds(OperationDataManager.getInstance()
				.getOddDetails());
		secondAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新前端公司,重新选择赔率公司
	 */
	public void reloadOdds() {
		// This runs only after the first show has built the adapters. It reloads rows from the
		// same Odd object for the current type.
		if (firstAdapter != null) {
			if (oddType == 1) {
				firstAdapter.setRows(odd.euro);
			} else if (oddType == 2) {
				firstAdapter.setRows(odd.aisa);
			} else if (oddType == 3) {
				firstAdapter.setRows(odd.over_under);
			}
			// The resolved id is written back into matchCode, so that later selections and
			// notifications use it.
			matchCode = firstAdapter.resolveSelectedId();
			firstAdapter.setSelectedId(matchCode);
			firstAdapter.notifyDataSetChanged();
		}
	}

}
