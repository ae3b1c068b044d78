/*
 * Footer row for LFListView. It inflates a layout with a hint text and a progress bar, and exposes
 * the bottom margin of its content, which the list uses as the pull-up distance. It also has a
 * state setter and expand/collapse for turning load-more on and off. LFListView changes the margin
 * while dragging and animating, and calls setState when loading starts or is reset.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

/**
 * 
 * ListView底部视图
 */
public class LFListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;
    private Context context;
    private View contentView;
    private View progressBar;
    private TextView hintView;
    public LFListViewFooter(Context context) {
        super(context);
        init(context);
    }

    public LFListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context=context;
        // The layout is inflated without a parent, so its layout params are set explicitly after
        // it is added.
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(context).inflate(
                R.layout.xlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        contentView = moreView.findViewById(R.id.xlistview_footer_content);
        progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
    }

    /**
     * LFListView reads this as the current pull-up distance, both while dragging and before
     * animating back.
     */
    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * set bottom margin of listView footerview
     * 
     * @param height
     */
    public void setBottomMargin(int height) {
        // Negative values are ignored and the old margin is kept, so the margin never drops below
        // 0.
        if (height < 0)
            return ;
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * 设置listview底部是否显示
     * 
     * @param state
     */
    public void setState(int state) {
        // Both children are hidden first so each branch turns on only what it needs; STATE_NORMAL,
        // or any other value, hides the whole content view.
        hintView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (state == STATE_READY) {
        	hintView.setVisibility(View.VISIBLE);
        	hintView.setText(R.string.xlistview_footer_hint_ready);
            contentView.setVisibility(View.VISIBLE);
        } else if (state == STATE_LOADING) {
        	progressBar.setVisibility(VISIBLE);
        	hintView.setVisibility(View.VISIBLE);
        	// Loading shows the header's loading text resource.
        	hintView.setText(R.string.xlistview_header_hint_loading);
            contentView.setVisibility(View.VISIBLE);
        } else {
            hintView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
        }
    }

    public void expand() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
    }

    /**
     * Zero height hides the footer content while the footer row stays in the list; expand restores
     * wrap-content height.
     */
    public void collapse() {
        LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
        
    }
}
