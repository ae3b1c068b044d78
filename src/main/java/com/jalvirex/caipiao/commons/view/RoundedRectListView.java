/*
 * A ListView whose drawing is clipped to its own bounds with rounded top corners and square bottom
 * corners. onSizeChanged rebuilds the clip path for each new size, and dispatchDraw applies it to
 * the children.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class RoundedRectListView extends ListView{

	private Path clipPath;
	/**
	 * The values are x and y radius pairs for the top-left, top-right, bottom-right and
	 * bottom-left corners, so only the top two corners are rounded by 12 pixels.
	 */
	private final static float[] cornerRadii = {12,12,12,12,0,0,0,0};
	
	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStyle();
	}
	
	private void initStyle(){
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadii(cornerRadii);
		d.setColor(0x00000000);
		// A transparent cache colour hint and no vertical fading edge keep a solid colour from
		// being painted over the rounded area during scrolling.
		this.setCacheColorHint(0x00000000);
		this.setVerticalFadingEdgeEnabled(false);
	}
	
	/**
	 * 计算圆角矩形
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		
		// 添加裁剪的路径
		clipPath = new Path();
		RectF r = new RectF(0,0,w,h);
		clipPath.addRoundRect(r, cornerRadii, Path.Direction.CW);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas){
		// save and restore limit the clip to the children's drawing, leaving later drawing on this
		// canvas unclipped.
		canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
