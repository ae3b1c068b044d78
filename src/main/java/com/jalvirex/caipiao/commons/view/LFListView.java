/*
 * Extends ListView with a pull-down header and a pull-up footer whose sizes follow the finger
 * during touch moves. onTouchEvent divides the vertical drag distance by 1.8 and applies it as the
 * header's visible height or the footer's bottom margin. On release it decides whether to enter
 * refreshing, then animates the header or footer back through a Scroller that computeScroll reads
 * each frame, with scrollTarget telling computeScroll which of the two to drive. The view installs
 * itself as its own scroll listener so it can record item counts, and forwards the events to the
 * listener given to setOnScrollListener. Refresh and load-more requests go out through
 * refreshListener callbacks.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class LFListView extends ListView implements AbsListView.OnScrollListener {
    // 滚动目标
    private int scrollTarget; // 0 header, 1 footer
    /**
     * Raw screen Y of the previous touch event; -1 means no gesture is in progress, so the next
     * event seeds it instead of producing a jump.
     */
    private float lastY = -1;
    private Scroller scroller;
    /**
     * Outside listener; setOnScrollListener stores it here instead of registering it with
     * ListView, so this class keeps receiving scroll callbacks itself and forwards them.
     */
    private OnScrollListener scrollListener;
    private ViewItemActionListener refreshListener;
   private LFListViewHeader header;
    private LFListViewFooter footer;
    // -- 变量
    private int totalCount;
    private int visibleCount;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing = false;
    private boolean loadingMore;
    private boolean footerAdded = false;
    private TextView headerTime;
    /**
     * Subtracted from refreshHeight only in the release check of onTouchEvent, so a positive value
     * lets a shorter pull start a refresh; moveHeader's ready threshold ignores it.
     */
    public int headerOffset = 0;
    RelativeLayout headerContent;
    /**
     * Only a listener that also implements ScrollTargetListener is told; this runs on each
     * animation step and each header drag.
     */
    private void notifyScroll() {
        if (scrollListener instanceof ScrollTargetListener) {
            ((ScrollTargetListener) scrollListener).onScrollTargetChanged(this);
        }
    }
    public LFListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public LFListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    /**
     * Adds deltaY to the header height (the header clamps below at 0) and, when not refreshing,
     * switches between ready and normal around refreshHeight; e.g. height 40, refreshHeight 60,
     * deltaY 30 gives 70 and STATE_READY.
     */
    private void moveHeader(float deltaY) {
        header.setVisibleHeight((int) deltaY + header.getVisibleHeight());
        if (pullRefreshEnabled && !refreshing) { // 未处于刷新状态
            if (header.getVisibleHeight() > refreshHeight) {
                header.setState(LFListViewHeader.STATE_READY);
            } else {
                header.setState(LFListViewHeader.STATE_NORMAL);
            }
        }
    }
    /**
     * Header height past which a release starts refreshing and at which a refreshing header
     * settles; package-visible, and the default 0 applies until it is assigned.
     */
    int refreshHeight;
    /**
     * headerContent must be found before setPullRefreshEnabled runs at the end, since that method
     * dereferences it; the footer is only created here and is added to the list in setAdapter.
     */
    private void init(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        super.setOnScrollListener(this);

        // 初始化头部
        header = new LFListViewHeader(context);
        headerContent = (RelativeLayout)header.findViewById(R.id.xlistview_header_content);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        this.addHeaderView(header, null, false);
        
        // 初始化尾部
        footer = new LFListViewFooter(context);

        header.getViewTreeObserver().addOnGlobalLayoutListener(new LFListViewGlobalLayoutListener(this));

        // 默认启用上拉加载和下拉刷新
        setPullLoadEnabled(true);
        setPullRefreshEnabled(true);
    }

    /**
     * Starts a 400 ms scroll to 0, or to refreshHeight when refreshing and pulled past it; returns
     * early when the header is hidden or is refreshing at or below refreshHeight. E.g. refreshing,
     * height 120, refreshHeight 60 scrolls by -60 to 60.
     */
    private void resetHeader() {
        int height = header.getVisibleHeight();
        if (height == 0) // 可见的头部高度
            return;
        // 刷新状态 而且完全可见
        if (refreshing && height <= refreshHeight) {
           return;
        }
        int finalHeight = 0; // 默认完全收起去
        if (refreshing && height > refreshHeight) {
            finalHeight = refreshHeight;
        }
        scrollTarget = 0; // 滚动目标为头部
        // 滚去目标值
        scroller.startScroll(0, height, 0, finalHeight - height, 400);
        // trigger computeScroll
        this.invalidate();
    }

    /**
     * Adds deltaY to the footer's bottom margin; once the total passes 50 pixels, loading starts
     * at once without waiting for release. A negative total is ignored by setBottomMargin, and
     * setSelection keeps the last row in view as the margin grows.
     */
    private void moveFooter(float deltaY) {
        int bottomMargin = footer.getBottomMargin() + (int) deltaY;
        if (pullLoadEnabled && !loadingMore) {
            if (bottomMargin > 50) { // 上拉超过阈值，开始加载更多
                startLoadMore();
            } else { // 恢复普通状态
                footer.setState(LFListViewFooter.STATE_NORMAL);
            }
        }
        footer.setBottomMargin(bottomMargin);
        this.setSelection(totalCount - 1);
    }

    /**
     * Animates the bottom margin back to 0 over 400 ms; nothing happens when it is already 0.
     */
    private void resetFooter() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            scrollTarget = 1;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
            // trigger computeScroll
            this.invalidate();
        }
    }

    /**
     * loadingMore stays true until setPullLoadEnabled(true) clears it, so moveFooter cannot
     * trigger a second load in the meantime.
     */
    final void startLoadMore() {
        loadingMore = true;
        footer.setState(LFListViewFooter.STATE_LOADING);
        if (refreshListener != null) {
        	refreshListener.onItemReleased(this);
        }
    }

    /**
     * Enabling also clears refreshing and rolls the header back, as setPullLoadEnabled does for
     * the footer.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        // Disabling only hides the header content; moveHeader still resizes the header when
        // dragged.
        pullRefreshEnabled = enabled;
        if (!pullRefreshEnabled) { // disable, hide the content
            headerContent.setVisibility(View.INVISIBLE);
        } else {
            // Clearing refreshing before resetHeader makes it collapse the header to 0 rather than
            // hold it at refreshHeight.
            refreshing = false;
            header.setState(LFListViewHeader.STATE_NORMAL);
            resetHeader();
            headerContent.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Disabling collapses the footer content to zero height and drops its click listener; enabling
     * clears loadingMore so another pull can start another load.
     */
    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
        if (!pullLoadEnabled) { // disable, hide the content
            footer.collapse();
            footer.setOnClickListener(null);
        } else {
            loadingMore = false;
            footer.expand();
            footer.setState(LFListViewFooter.STATE_NORMAL);
            footer.setOnClickListener(new LFListViewClickListener(this));
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation ends, which stops the
        // postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            if (scrollTarget == 0) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            notifyScroll();
        }
        super.computeScroll();
    }
@Override
public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount) {
  // These counts feed the drag callbacks and the footer position checks in onTouchEvent.
  totalCount  = totalItemCount;
  visibleCount = visibleItemCount;
    if (scrollListener != null) {
        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
    }
}
@Override
public void onScrollStateChanged(AbsListView view, int scrollState) {
    if (scrollListener != null) {
        scrollListener.onScrollStateChanged(view, scrollState);
    }
}
    /**
     * The event is always passed on to ListView afterwards, so normal list scrolling continues
     * alongside the header and footer handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Seeds lastY when no ACTION_DOWN was seen, so the first move gives a delta of 0 rather
        // than one measured from -1.
        if (lastY == -1) {
            lastY = event.getRawY();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
                case MotionEvent.ACTION_MOVE:

                    final float deltaY = event.getRawY() - lastY;
                	
                	// A move of more than 30 pixels in one event fires onItemDragged downward or
                	// onItemLongPressed upward, but only while not every item is visible.
                	if(refreshListener != null && event.getRawY() - lastY > 30 && visibleCount!=totalCount){
                		this.refreshListener.onItemDragged(this);
                	}else if(refreshListener != null && lastY - event.getRawY() > 30 && visibleCount!=totalCount) {
                		this.refreshListener.onItemLongPressed(this);
                	}
                    lastY = event.getRawY();
                    // Dividing by 1.8 makes the header trail the finger: a 90-pixel drag adds 50
                    // pixels of height.
                    if (getFirstVisiblePosition() == 0
                            && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                        // first item is showing, header has shown or pull down.
                        moveHeader(deltaY / 1.8f);
                       notifyScroll();
                    } else if (getLastVisiblePosition() == totalCount - 1
                            && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                        // last item, already pulled up or want to pull up.
                        moveFooter(-deltaY / 1.8f);
                    }
                    break;
                    // Every other action, such as ACTION_UP or ACTION_CANCEL, ends the gesture.
                    default:
                lastY = -1; // reset
                if (getFirstVisiblePosition() == 0) {
                    // invoke refresh
                    if (pullRefreshEnabled
                            && header.getVisibleHeight() > refreshHeight-headerOffset) {
                        refreshing = true;
                        header.setState(LFListViewHeader.STATE_REFRESHING);
                       if (refreshListener != null) {
                        	refreshListener.onItemPressed(this);
                       }
                    }
                    resetHeader();
                } else if (getLastVisiblePosition() == totalCount - 1) {
                    // invoke load more.
                    resetFooter();
                }
                break;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Maps list positions before ListView dispatches them and swallows clicks on the header and
     * footer rows. With one header and 5 data rows, positions 1–5 become 0–4, position 0 and
     * position 6 return true without dispatch.
     */
    @Override
	public boolean performItemClick(View view, int position, long id) {
    	// adjust position
        if (getAdapter() instanceof HeaderViewListAdapter) {
    		HeaderViewListAdapter ha = ((HeaderViewListAdapter)getAdapter());
    		int footerCount = ha.getFootersCount();
    		int headerCount = ha.getHeadersCount();
    		int dataCount = ha.getCount() - headerCount - footerCount;
    		if (position == headerCount-1) // header clicked
    			return true;
    		if (position >= headerCount && position < dataCount+headerCount)
    			position--;
    		else if (position == dataCount+headerCount) // footer clicked
    			return true;
    		else if (position > dataCount+headerCount)
    			position -= 2;
    	}
		return super.performItemClick(view, position, id);
	}

	/**
	 * footerAdded stops later calls from adding the footer again; with header or footer views
	 * present, ListView wraps the adapter in a HeaderViewListAdapter, which performItemClick
	 * checks for.
	 */
	@Override
    public void setAdapter(ListAdapter adapter) {
        // must add footer before setting adapter
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }
    
    /**
     * Storing the listener instead of passing it to super keeps the registration made in init in
     * place.
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

	
}
