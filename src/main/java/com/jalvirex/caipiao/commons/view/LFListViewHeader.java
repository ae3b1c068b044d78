/*
 * Pull-down header for LFListView: a container whose height is the pulled distance, with an arrow,
 * a hint text and a progress bar that show one of three states. The list reads and sets that
 * height through getVisibleHeight and setVisibleHeight while dragging and animating. setState
 * swaps the visuals and rotates the arrow, choosing the animation from the previous state, so the
 * state should change only through it.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class LFListViewHeader extends LinearLayout {
    private LinearLayout container;
    private ImageView arrow;
    private TextView hintView;

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;
    /**
     * Last state applied; setState compares against it to skip repeats and to pick the arrow
     * animation.
     */
    private int state = STATE_NORMAL;
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    private final int animationDuration = 180;
    private ProgressBar progressBar;
   
    public LFListViewHeader(Context context) {
        super(context);
        init(context);
    }
    
    public LFListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // 初始时头部高度为0
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (LayoutParams.FILL_PARENT, 0);
        container = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.xlistview_header, null);
        addView(container, lp);
		// Bottom gravity places the container at the bottom edge of this header.
		setGravity(Gravity.BOTTOM);
        // 箭头
        arrow = (ImageView) findViewById(R.id.xlistview_header_arrow);
        // 提示文字
        hintView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        progressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);

        // Both rotations pivot at the arrow's centre and keep their end angle (fillAfter), so the
        // arrow stays flipped while READY until rotated back.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, 
        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(animationDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
        		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(animationDuration);
        rotateDownAnimation.setFillAfter(true);
    }
    /**
     * Returns the laid-out height, so a value just set by setVisibleHeight shows up only after the
     * next layout pass.
     */
    public int getVisibleHeight() {
        return container.getHeight();
    }
    /**
     * A repeated state returns at once, so arrow animations run only on real transitions.
     */
    public void setState(int state) {
    	if (state == this.state) return ;
    	
    	if (state == STATE_REFRESHING) {
    		arrow.clearAnimation();
    		arrow.setVisibility(View.INVISIBLE);
    		progressBar.setVisibility(View.VISIBLE);
    	} else {
    		arrow.setVisibility(View.VISIBLE);
    		progressBar.setVisibility(View.INVISIBLE);
    	}

    	switch(state) {
        	case STATE_NORMAL:
        		// From READY the arrow rotates back down; from REFRESHING its animation is cleared
        		// and it reappears unrotated.
        		if (this.state == STATE_READY) {
        			arrow.startAnimation(rotateDownAnimation);
        		}
        		if (this.state == STATE_REFRESHING) {
        			arrow.clearAnimation();
        		}
    			hintView.setText(R.string.xlistview_header_hint_normal);
    			break;
        	case STATE_READY:
        		if (this.state != STATE_READY) {
        			arrow.clearAnimation();
        			arrow.startAnimation(rotateUpAnimation);
    				hintView.setText(R.string.xlistview_header_hint_ready);
        		}
    			break;
        	case STATE_REFRESHING:
    			hintView.setText(R.string.xlistview_header_hint_loading);
        		break;
            default:
    	}
    	
        this.state = state;
    }
    /**
     * Negative heights clamp to 0, so a drag that overshoots upward just hides the header.
     */
    public void setVisibleHeight(int height) {
        if (height < 0)
            height = 0;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container
                .getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }
}
