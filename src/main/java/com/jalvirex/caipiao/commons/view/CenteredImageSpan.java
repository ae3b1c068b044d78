/*
 * Draws an ImageSpan's drawable vertically centered in its text line by translating the canvas to
 * the image top, drawing, then restoring the canvas.
 */
package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.jalvirex.caipiao.commons.util.DensityUtils;

/**
 * textview显示图片居中
 *
 */
public class CenteredImageSpan extends ImageSpan {
	private Context context;

	public CenteredImageSpan(Context context, Bitmap b) {
		super(context, b);
		this.context = context;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		int transY = 0;
		// The offset is half the free space plus top, and lines over 18 dp lose 3 dp first; with
		// dpToPx giving 36 and 6, top 0, bottom 60 and image bottom 30 give (60-6-30)/2 = 12.
		if (bottom - top > DensityUtils.dpToPx(18, context)) {
			transY = ((bottom - top - DensityUtils.dpToPx(3,context) - b.getBounds().bottom) / 2 + top);// 居中显示
		} else {
			transY = ((bottom - top - b.getBounds().bottom) / 2 + top);// 居中显示
		}
		if (transY < 0 && top == 0) {
			transY = 0;
		}
		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}

}
