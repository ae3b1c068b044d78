/*
 * Adds an inflated refresh header as the first child, hidden above the top by a negative top
 * margin equal to its measured height, and wraps an AdapterView or ScrollView declared in XML.
 * onInterceptTouchEvent takes a move when shouldIntercept sees the content at its top or bottom,
 * or sees a large sideways swipe. onTouchEvent then moves the header by 0.3 of the finger travel
 * and, on release, either starts a refresh or hides the header again. refreshState moves from the
 * idle value 2 to RELEASE_TO_REFRESH to REFRESHING, and resetHeader or completeRefresh returns it
 * to idle.
 */
package com.jalvirex.caipiao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvirex.caipiao.commons.util.TimeFormatter;
import com.jalvirex.caipiao.commons.util.DensityUtils;

/**
 * Touch事件拦截
 * 
 * 根据当前滑动的距离和方向,和AdapterView或ScrollView的滑动状态,设置mPullState拉取状态为:
 * 	(1)下拉拉取数据PULL_DOWN_TO_REFRESH
 * 	(2)上拉拉取数据PULL_UP_TO_REFRESH
 * 
 */
public class MyPullToRefreshView extends LinearLayout {

	private static final int PULL_UP_TO_REFRESH = 0;
	private static final int PULL_DOWN_TO_REFRESH = 1;
	/**
	 * Set by shouldIntercept and read by onTouchEvent and moveHeader. Its initial 0 equals
	 * PULL_UP_TO_REFRESH.
	 */
	private int pullState;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private int lastX;
	/**
	 * Re-armed on each ACTION_DOWN and cleared once a swipe is reported, so one gesture reports at
	 * most one horizontal swipe.
	 */
	private boolean flipped = false; // 记录执行状态
	private LayoutInflater inflater;
	private View headerView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView updatedText;
	private TextView pullText;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	private int lastY;
	private int otherState;
	/**
	 * 2 is the idle value; it is not one of the named constants.
	 */
	private int refreshState = 2;
	private int headerHeight;
	private AdapterView<?> contentAdapterView;
	private ScrollView scrollView;
	private boolean loadingMore = false;
	private int bounceHeight;
	private RefreshListener listener;

	/**
	 * * 刷新的回调接口
	 */
	public interface RefreshListener {
		// 松开刷新回调
		public void onRefresh(MyPullToRefreshView view);

		// 开始刷新时紧接着onRefresh回调
		public void onRefreshComplete(MyPullToRefreshView view);

		// 上拉加载更多回调
		public void onLoadMore(MyPullToRefreshView view);

		// 往左手势回调
		public void onPullUp(MyPullToRefreshView view);

		// 往右手势回调
		public void onPullDown(MyPullToRefreshView view);
	}

	public MyPullToRefreshView(Context context) {
		super(context);
		// This constructor always runs init. The attribute constructor skips it in edit mode,
		// which leaves the header fields null.
		init(context);
	}

	public MyPullToRefreshView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	/**
	 * * 初始化界面
	 * 
	 * @param context
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);

		/*
		 * 箭头动画效果
		 */
		// 逆时针旋转180度
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Both flips take 250 ms at a linear rate. Fill-after holds the arrow at its end angle
		// until the next flip.
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		flipAnimation.setFillAfter(true);
		// 顺时针旋转180度
		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250);
		reverseFlipAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(getContext());

		initHeader(context);

	}

	/**
	 * * 初始化header里边的内容
	 */
	private void initHeader(Context context) {
		// Inflated with no parent, so it has no layout params and measureHeader falls back to its
		// 50 dp default.
		headerView = inflater
				.inflate(R.layout.refresh_header, null, false);
		arrowImage = (ImageView) headerView
				.findViewById(R.id.pull_to_refresh_image);
		pullText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_text);
		updatedText = (TextView) headerView
				.findViewById(R.id.pull_to_refresh_updated_at);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.pull_to_refresh_progress);

		// The header must be measured before any layout pass, because its height is needed to hide
		// it.
		measureHeader(headerView, context);
		headerHeight = headerView.getMeasuredHeight();

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				headerHeight);

		// A negative top margin equal to the header height places it just above the visible area.
		lp.topMargin = -(headerHeight);
		// XML children are added only after the constructor returns, so the header ends at index 0
		// with the declared children after it.
		removeAllViews();
		addView(headerView, 0, lp);
		setUpdatedText(TimeFormatter.now());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs after the XML children are added, so the child count here includes the header.
		initChildViews();
	}

	/**
	 * * 对子view进行处理
	 */
	private void initChildViews() {
		int childCount = getChildCount();
		// The header counts as one child, so a single XML child passes this check. If several
		// children match a type, the last one of each type is kept.
		if (childCount >= 2) {
			for (int i = 0; i < childCount; i++) {
				View view = getChildAt(i);
				if (view instanceof AdapterView) {
					contentAdapterView = (AdapterView<?>) view;
				}
				if (view instanceof ScrollView) {
					scrollView = (ScrollView) view;
				}

			}
			if (contentAdapterView == null && scrollView == null) { // 还没有找到AdapterView，报错
				throw new IllegalArgumentException(
						"must contain a AdapterView or ScrollView in this layout!");
			}
		} else { // 不足两个子view，报错
			throw new IllegalArgumentException(
					"This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
	}

	/**
	 * * 计算当前header的长度
	 * 
	 * @param child
	 * @param context
	 */
	private void measureHeader(View child, Context context) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					DensityUtils.dpToPx(50, context));
		}
		// The parent spec 0 is UNSPECIFIED with size 0, so the width is left unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive height, such as the 50 dp fallback, is measured EXACTLY. Otherwise the header
		// takes its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		int x = (int) ev.getRawX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN is never intercepted, so the children always receive it.
			lastY = y;
			lastX = x;
			flipped = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX and lastY are not updated here, so these deltas are measured from the down
			// point. For example, down at 400 and a move at 420 gives deltaY 20.
			int deltaY = y - lastY;
			int deltaX = x - lastX;
			System.out.println("------11-------");
			if (shouldIntercept(deltaY, deltaX)) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		System.out.println("------onTouchEvent----");
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// 下拉时根据移动距离调整头部
			int deltaY = y - lastY;
			System.out.println("------mPullState-------" + pullState);
			if (pullState == PULL_DOWN_TO_REFRESH) {
				updatePullHeader(deltaY);
			}
			lastY = y;

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (pullState == PULL_DOWN_TO_REFRESH) {
				// A top margin of 0 or more means the header is fully visible, so the release
				// refreshes. Anything less hides the header again.
				if (topMargin >= 0) {
					// 开始刷新
					startRefresh();
				} else {
					// 还没有执行刷新，重新隐藏
					setHeaderTopMargin(-headerHeight);
				}
			} else if (pullState == PULL_UP_TO_REFRESH) {
				// Hides the header unless its margin is at least headerHeight plus bounceHeight
				// away from zero.
				if (Math.abs(topMargin) < headerHeight + bounceHeight) {
					setHeaderTopMargin(-headerHeight);
				}
			}

			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * * 判断是否该拦截此事件去处理刷新
	 * 
	 * @param deltaY
	 * @param deltaX
	 * @return
	 */
	private boolean shouldIntercept(int deltaY, int deltaX) {
		boolean intercepted = true;
		// No new gesture is intercepted while a refresh is running.
		if (refreshState != REFRESHING && otherState != REFRESHING) {
			// A swipe of more than 120 px sideways is reported, and intercepted stays true, so the
			// gesture is still taken from the children.
			if (deltaX > 120) { // 手势往右滑动
				if (flipped) {
					notifyPullDown();
					flipped = false;
				}
			} else if (deltaX < -120) { // 手势往左滑动
				if (flipped) {
					notifyPullUp();
					flipped = false;
				}
			} else {
				if (contentAdapterView != null) {
					if (deltaY > 0) { // 下拉时候条件判断
						View child = contentAdapterView.getChildAt(0);
						// An empty list counts as being at the top.
						if (child == null) {
							pullState = PULL_DOWN_TO_REFRESH;
							return true;
						}
						if (contentAdapterView.getFirstVisiblePosition() == 0
								&& child.getTop() == 0) {
							pullState = PULL_DOWN_TO_REFRESH;
							return true;
						}
						int top = child.getTop();
						int padding = contentAdapterView.getPaddingTop();
						// Allows the first row to sit within 8 px of the list's top padding.
						if (contentAdapterView.getFirstVisiblePosition() == 0
								&& Math.abs(top - padding) <= 8) {
							pullState = PULL_DOWN_TO_REFRESH;
							return true;
						}
					} else if (deltaY < 0) { // 上拉时候条件判断
						View child = contentAdapterView
								.getChildAt(contentAdapterView.getChildCount() - 1);
						if (child == null) {
							// 如果没有子视图，则不进行上拉操作
							return false;
						}
						// Near the end means the last row's bottom divided by 2 is within this
						// layout's height and the last visible position is within 10 of the count.
						// For example, with count 30 a last visible position of 21 qualifies.
						// Returning false leaves the move with the list, and onLoadMore fires on
						// every move that still qualifies.
						if (child.getBottom() / 2 <= getHeight()
								&& contentAdapterView.getLastVisiblePosition() >= contentAdapterView
										.getCount() - 10) {
							pullState = PULL_UP_TO_REFRESH;
							loadingMore = true;
							if (loadingMore) {
								notifyLoadMore();
								loadingMore = false;
								pullState = PULL_DOWN_TO_REFRESH;
							}
							return false;
						}
					}
				}
				if (scrollView != null) {
					View child = scrollView.getChildAt(0);
					if (deltaY > 0 && scrollView.getScrollY() == 0) {
						pullState = PULL_DOWN_TO_REFRESH;
						return true;
					}
					// The bottom of the ScrollView is reached when its child is no taller than
					// this layout's height plus the scroll offset.
					if (deltaY < 0
							&& child.getMeasuredHeight() <= getHeight()
									+ scrollView.getScrollY()) {
						pullState = PULL_UP_TO_REFRESH;
						return true;
					}
				}
				intercepted = false;
			}
		} else {
			intercepted = false;
		}
		return intercepted;
	}

	/**
	 * * 下拉刷新时候的headview状态改变
	 * 
	 * @param deltaY
	 */
	private void updatePullHeader(int deltaY) {
		// The arrow flips once on first reaching the fully shown state. It reverses only when
		// leaving RELEASE_TO_REFRESH.
		int newTopMargin = moveHeader(deltaY);
		// 当header view的topMargin>=0时，说明已经完全显示出来了，此时应该显示松开刷新内容
		if (newTopMargin >= 0 && refreshState != RELEASE_TO_REFRESH) {
			pullText.setText("松开后刷新");
			updatedText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipAnimation);
			refreshState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && newTopMargin > -headerHeight) { // 拖动时没有释放
			if (refreshState == RELEASE_TO_REFRESH) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(reverseFlipAnimation);
			}
			pullText.setText("下拉刷新");
			refreshState = 2;
		}
	}

	/**
	 * 
	 * * 顶部滑动
	 * 
	 * @param deltaY
	 * @return
	 */
	private int moveHeader(int deltaY) {
		LayoutParams hp = (LayoutParams) headerView.getLayoutParams();

		// 头部按移动距离的0.3倍移动
		float newTopMargin = hp.topMargin + deltaY * 0.3f;

		if (deltaY > 0 && pullState == PULL_UP_TO_REFRESH
				&& Math.abs(hp.topMargin) <= headerHeight) {
			return hp.topMargin;
		}
		// Blocks an upward move once the header is fully hidden, for example at topMargin
		// -headerHeight.
		if (deltaY < 0 && pullState == PULL_DOWN_TO_REFRESH
				&& Math.abs(hp.topMargin) >= headerHeight) {
			return hp.topMargin;
		}
		hp.topMargin = (int) newTopMargin;

		headerView.setLayoutParams(hp);
		invalidate();

		return hp.topMargin;
	}

	/**
	 * * 开始刷新
	 */
	public void startRefresh() {
		// REFRESHING is set before the callbacks, so shouldIntercept refuses new pulls until the
		// header is reset.
		refreshState = REFRESHING;
		setHeaderTopMargin(0);
		arrowImage.setVisibility(View.GONE);
		arrowImage.clearAnimation();
		arrowImage.setImageDrawable(null);
		progressBar.setVisibility(View.VISIBLE);
		pullText.setText("正在刷新...");
		if (listener != null) { // 回调
			listener.onRefresh(this);
			// Both callbacks run back to back. The header keeps its refreshing look until
			// completeRefresh or resetHeader is called.
			listener.onRefreshComplete(this);
		}
	}

	/**
	 * * 通知上拉加载更多
	 */
	private void notifyLoadMore() {
		if (listener != null) {
			listener.onLoadMore(this);

		}
	}

	/**
	 * * 通知手势往右滑动
	 */
	private void notifyPullDown() {
		if (listener != null) {
			listener.onPullDown(this);
		}
	}

	/**
	 * * 通知手势往左滑动
	 */
	private void notifyPullUp() {
		if (listener != null) {
			listener.onPullUp(this);
		}
	}

	// 设置header的topMargin
	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();
	}

	/*
	 * 重置header
	 */
	public void resetHeader() {
		setHeaderTopMargin(-headerHeight);
		arrowImage.setVisibility(View.VISIBLE);
		// Restores the arrow image that startRefresh cleared.
		arrowImage.setImageResource(R.drawable.default_ptr_rotate);
		pullText.setText("下拉刷新");
		progressBar.setVisibility(View.GONE);
		refreshState = 2;
		setUpdatedText(TimeFormatter.now());
	}

	/*
	 * 获取刷新状态
	 */
	public int getRefreshState() {
		return refreshState;
	}

	/*
	 * 设置刷新时间
	 */
	public void setUpdatedText(CharSequence text) {
		// A null text hides the update line instead of showing an empty one.
		if (text != null) {
			updatedText.setVisibility(View.VISIBLE);
			updatedText.setText(text);
		} else {
			updatedText.setVisibility(View.GONE);
		}
	}

	/**
	 * * 刷新完毕
	 * 
	 * @param text
	 */
	public void completeRefresh(CharSequence text) {
		resetHeader();
		// Overrides the current time that resetHeader just wrote. Passing null hides the line.
		setUpdatedText(text);
	}

	/*
	 * 返回header 的topMargin
	 */
	private int getHeaderTopMargin() {
		LayoutParams params = (LayoutParams) headerView.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(RefreshListener listener) {
		this.listener = listener;
	}
}
