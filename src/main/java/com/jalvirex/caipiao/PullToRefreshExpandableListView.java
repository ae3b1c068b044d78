/*
 * An ExpandableListView that puts an inflated header in front of all its rows and runs a
 * pull-to-refresh state machine from touch and scroll callbacks. onScroll moves refreshState
 * between completed, pull and release by checking where the header sits, while onTouchEvent
 * records the down position, stretches the header's top padding during moves and, on release,
 * either hides the header again or enters refreshing and notifies the RefreshListener. The state
 * stays refreshing until the caller invokes onRefreshComplete. Scroll callbacks reach this view
 * first and are then forwarded to any listener given through setOnScrollListener.
 */
package com.jalvirex.caipiao;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Possible values of refreshState; the view starts in, and returns to, REFRESH_COMPLETED.
     */
    private static final int REFRESH_COMPLETED = 1;
    private static final int REFRESH_PULL = 2;
    private static final int REFRESH_RELEASE = 3;
    private static final int REFRESH_REFRESHING = 4;

    /**
     * Natural height of the header, measured once in initHeader and used as the pull distance that
     * separates pull from release.
     */
    private int headerHeight;
    private int scrollState;
    /**
     * Y of the last ACTION_DOWN; the origin for the padding computed in applyHeaderPadding.
     */
    private int lastMotionY;
    private int refreshState;
    /**
     * Top padding from the layout, restored whenever the header is reset.
     */
    private int headerPaddingTop;

    private RefreshListener refreshListener;
    /**
     * Listener supplied by callers; the view itself is the listener registered with the superclass
     * and forwards each callback here.
     */
    private OnScrollListener scrollListener;

    private LayoutInflater inflater;
    private LinearLayout refreshView;
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView statusText, updatedAtText;

    private RotateAnimation flipUpAnimation;
    private RotateAnimation flipDownAnimation;

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        // Arrow flip from 0 to -180 degrees about its centre in 250 ms; setFillAfter keeps the
        // flipped pose after it ends.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setInterpolator(new LinearInterpolator());
        flipUpAnimation.setDuration(250);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setInterpolator(new LinearInterpolator());
        flipDownAnimation.setDuration(250);
        flipDownAnimation.setFillAfter(true);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as parent with attachToRoot false gives the header list-compatible layout
        // params without adding it; addHeaderView adds it below.
        refreshView = (LinearLayout) inflater.inflate(R.layout.pull_to_refresh_header, this, false);

        statusText = (TextView) refreshView.findViewById(R.id.pull_to_refresh_text);
        arrowImage = (ImageView) refreshView.findViewById(R.id.pull_to_refresh_image);
        progressBar = (ProgressBar) refreshView.findViewById(R.id.pull_to_refresh_progress);
        updatedAtText = (TextView) refreshView.findViewById(R.id.pull_to_refresh_updated_at);
        arrowImage.setMinimumHeight(50);

        //记录头部初始的paddingTop，复位时使用
        headerPaddingTop = refreshView.getPaddingTop();

        refreshState = REFRESH_COMPLETED;

        addHeaderView(refreshView);
        //滚动回调先由自身处理，再转给外部监听
        super.setOnScrollListener(this);
        // Measured before any layout pass so headerHeight is already known when the first drag
        // arrives.
        measureView(refreshView);
        headerHeight = refreshView.getMeasuredHeight();
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Parent spec 0 is UNSPECIFIED, so a match or wrap width is left unconstrained, while a
        // fixed positive width from the params stays exact.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is forced; 0, MATCH_PARENT and WRAP_CONTENT all measure
        // unspecified, giving the header's natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Replays the batched historical samples of a move event and, only while in the release state,
     * sets the header's top padding from each one; the last sample and pointer processed decide
     * the final padding, and an event with no history changes nothing.
     */
    private void applyHeaderPadding(MotionEvent ev) {
        int pointerCount = 1;
        int historySize = ev.getHistorySize();

        /**通过反射调用MotionEvent的getPointerCount()方法*/
        try {
            // If getPointerCount is not found, pointerCount keeps its default of 1.
            Method method = MotionEvent.class.getMethod("getPointerCount");
            pointerCount = (Integer) method.invoke(ev);
        } catch (NoSuchMethodException nsme) {

        } catch (IllegalArgumentException e) {
            throw e;
        } catch (IllegalAccessException e) {
            System.err.println("unexpected " + e);
        } catch (InvocationTargetException e) {
            System.err.println("unexpected " + e);
        }

        for (int p = 0; p < historySize; p++) {
            for (int i = 0; i < pointerCount; i++) {
                if (refreshState == REFRESH_RELEASE) {
                    //暂时取消垂直滚动条
                    if (isVerticalFadingEdgeEnabled()) {
                        setVerticalScrollBarEnabled(false);
                    }

                    int historicalY = 0;
                    /**通过反射调用getHistoricalY(int, int)*/
                    try {
                        Method method = MotionEvent.class.getMethod("getHistoricalY", Integer.TYPE, Integer.TYPE);
                        // On an access or invocation error historicalY stays 0 for this sample.
                        historicalY = ((Float) method.invoke(ev, i, p)).intValue();
                    } catch (NoSuchMethodException nsme) {
                        /**没有多点版本时退回单点的历史坐标*/
                        historicalY = (int) ev.getHistoricalY(p);
                    } catch (IllegalArgumentException e) {
                        throw e;
                    } catch (IllegalAccessException e) {
                        System.err.println("unexpected " + e);
                    } catch (InvocationTargetException e) {
                        System.err.println("unexpected " + e);
                    }

                    //按1.7的阻尼系数计算头部的顶部padding
                    int topPadding = (int) (((historicalY - lastMotionY - headerHeight) / 1.7));
                    Log.d("out", "PullToRefreshExpandableListView--- applyHeaderPadding historicalY : " + historicalY + " mLastMotionY :" + lastMotionY + " topPadding :" + topPadding);
                    refreshView.setPadding(refreshView.getPaddingLeft(), topPadding, refreshView.getPaddingRight(), refreshView.getPaddingBottom());
                }
            }
        }
    }

    private void resetHeaderPadding() {
        refreshView.setPadding(refreshView.getPaddingLeft(), headerPaddingTop, refreshView.getPaddingRight(), refreshView.getPaddingBottom());
    }

    /**
     * Does nothing when already completed, so repeated calls are harmless; otherwise restores
     * padding and the tap label and hides the arrow and spinner.
     */
    private void resetHeader() {
        if (refreshState != REFRESH_COMPLETED) {
            refreshState = REFRESH_COMPLETED;
            resetHeaderPadding();

            statusText.setText(R.string.pull_to_refresh_tap_label);
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the refreshing look and state without calling the listener; onTouchEvent pairs it with
     * notifyRefresh.
     */
    public void setRefreshing() {
        resetHeaderPadding();
        arrowImage.setVisibility(View.GONE);
        arrowImage.setImageDrawable(null);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.pull_to_refresh_refreshing_label);
        refreshState = REFRESH_REFRESHING;
    }

    public void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefreshRequested();
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Ends the refreshing state, resets the header and hides it if it is on screen.
     */
    public void onRefreshComplete() {
        resetHeader();
        // Scrolls past the header only when the header row is on screen, so a user who has
        // scrolled down is not moved.
        if (getFirstVisiblePosition() == 0) {
            setSelection(1);
        }
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        //跳过下拉刷新头部
        setSelection(1);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // State changes happen only while a finger drags the list, and never while a refresh is
        // running.
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && refreshState != REFRESH_REFRESHING) {
            if (firstVisibleItem == 0) {
                arrowImage.setVisibility(View.VISIBLE);
                // With headerHeight 60 and state pull, a header bottom of 85 exceeds 80, so the
                // else branch flips the arrow and enters release. Once in release, refreshState !=
                // REFRESH_PULL is true and the inner check needs completed, so release persists
                // until the header is reset.
                if (refreshView.getBottom() <= headerHeight + 20 && refreshView.getTop() < 0 || refreshState != REFRESH_PULL) {
                    if (refreshView.getBottom() < headerHeight + 20 && refreshState == REFRESH_COMPLETED) {
                        statusText.setText(R.string.pull_to_refresh_pull_label);
                        refreshState = REFRESH_PULL;
                        arrowImage.clearAnimation();
                    }
                } else {
                    statusText.setText(R.string.pull_to_refresh_release_label);
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(flipUpAnimation);
                    refreshState = REFRESH_RELEASE;
                }
            } else {
                // Header row scrolled out of view, so any pull in progress is abandoned.
                arrowImage.setVisibility(View.GONE);
                resetHeader();
            }
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING && firstVisibleItem == 0 && refreshState != REFRESH_REFRESHING) {
            // A fling that lands on the header snaps back to the first real row instead of
            // exposing it.
            setSelection(1);
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored so onScroll can tell a touch drag from a fling.
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                L.d("current y pos :    " + y);
                lastMotionY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Restores the scroll bar that applyHeaderPadding may disable during a pull.
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }
                if (getFirstVisiblePosition() == 0 && refreshState != REFRESH_REFRESHING) {
                    // A refresh starts only from release with the header fully shown; otherwise a
                    // partly hidden header is reset and scrolled away.
                    if ((refreshView.getBottom() <= headerHeight
                            && refreshView.getTop() < 0) || refreshState != REFRESH_RELEASE) {
                        if (refreshView.getBottom() < headerHeight
                                || refreshView.getTop() < 0) {
                            resetHeader();
                            //未达到释放状态时复位头部并跳过头部
                            setSelection(1);
                        }
                    } else {
                        // The state is set here and again inside setRefreshing, before the
                        // listener is called, so a listener that calls onRefreshComplete straight
                        // away still resets correctly.
                        refreshState = REFRESH_REFRESHING;
                        setRefreshing();
                        notifyRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                L.d("mRefreshView.getBottom() : " + refreshView.getBottom() + "  mRefreshView.getTop() : " + refreshView.getTop() + "  mRefreshViewHeight : " + headerHeight);
                //根据移动的历史坐标调整头部的顶部padding
                applyHeaderPadding(event);
                break;
            default:
                break;
        }
        // The event always reaches the superclass as well, so normal scrolling and item clicks
        // keep working alongside the header logic.
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the listener without passing it to super, which keeps this view registered as the
        // list's own scroll listener.
        scrollListener = l;
    }

}
