/*
 * Pull-to-refresh header whose visible size comes only from the height of one inflated container,
 * which starts at 0 and is resized through setHeaderHeight as the list is dragged. setState moves
 * among three states (0 normal, 1 ready to refresh, 2 loading). It rotates the arrow up or down,
 * and swaps the arrow for a progress spinner while loading. Any nonzero height also sets the
 * locked flag, which isLocked exposes.
 */
package com.jalvirex.caipiao.commons.lfwidget;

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

/**
 * XListView下拉更新的Header
 */
public class XListViewHeader extends LinearLayout {
	
	private LinearLayout headerContainer;
	private ProgressBar progressBar;
	private ImageView arrowImageView;
	private TextView hintTextView;
	private boolean locked = false;
	private int state = 0;		//0-正常，1-准备刷新，2-正在加载
	private final int animationDuration = 180;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		//初始化Header容器
		LayoutParams headerContainerLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		// The container is inflated with no parent, and the zero-height params given to addView
		// below make the header start hidden.
		headerContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(headerContainer, headerContainerLayoutParams);
		// Aligns the container to the bottom edge of this layout.
		setGravity(Gravity.BOTTOM);
		
		//初始化控件
		arrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		
		//初始化动画
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(animationDuration);
		// Fill-after holds the arrow at its end angle once the rotation stops, so it stays
		// pointing up for the whole of state 1.
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(animationDuration);
		rotateDownAnimation.setFillAfter(true);
	}
	
	public void setState(int state){
		if(state == this.state){
			// Repeated calls with an unchanged state return here, so the arrow animation is not
			// restarted on every drag event.
			return;
		}
		//显示或隐藏刷新箭头
		if(state == 2){
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}else{
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case 0://正常状态
			// Only a change from 1 to 0 animates the arrow back down. Coming from 2, the arrow was
			// already cleared and hidden.
			if(this.state == 1){
				arrowImageView.startAnimation(rotateDownAnimation);
			}
			if(this.state == 2){
				arrowImageView.clearAnimation();
			}
			hintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1://准备刷新
			if(this.state != 1){
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateUpAnimation);
				hintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2://正在刷新
			hintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			break;
		}
		this.state = state;
	}
	
	public int getState(){
		return this.state;
	}

	/**
	 * 设置header的高度
	 */
	public void setHeaderHeight(int height){
		// Negative drag offsets clamp to 0, so -15 becomes 0 and the header unlocks.
		height = height < 0 ? 0 : height;
		if(height == 0){ // 未处于刷新状态
			setLocked(false);
		}else{ // 处于刷新状态
			setLocked(true);
		}
		LayoutParams layoutParams = (LayoutParams) headerContainer.getLayoutParams();
		layoutParams.height = height;
		headerContainer.setLayoutParams(layoutParams);
	}

	public int getHeaderHeight(){
		// Gives the height from the last layout pass, which can differ from a value just passed to
		// setHeaderHeight until the view is laid out again.
		return headerContainer.getHeight();
	}
	
	private void setLocked(boolean locked){
		this.locked = locked;
	}
	
	protected boolean isLocked() {
		return locked;
	}

}
