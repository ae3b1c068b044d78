/*
 * ScrollView that never scrolls by itself to bring a focused child into view and otherwise acts
 * like a plain ScrollView. A ScrollListener can be stored, though that interface declares no
 * methods.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class TopScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getScrollY();
        }
    };

    public interface ScrollListener {
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    public TopScrollView(Context context) {
        super(context, null);
    }

    public TopScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        event.getAction();
        return super.onTouchEvent(event);
    }
}
