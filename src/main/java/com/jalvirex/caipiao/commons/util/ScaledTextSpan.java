/*
 * A replacement span that measures and draws its text with a copy of the line's paint, resized to
 * a size given in dp. It shifts the baseline so the text sits centred between the line's top and
 * bottom.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;

/**
 * 以指定字号绘制文字并在行内垂直居中的Span
 */

public class ScaledTextSpan extends ReplacementSpan {

	private int textSize;
	private Context context;

	public ScaledTextSpan(int textSize, Context context) {
		this.textSize = textSize;
		this.context = context;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		CharSequence sText = text.subSequence(start, end);
		Paint p = createScaledPaint(paint);
		// Reports the width measured at the scaled size to layout. fm is not changed, so the line
		// height comes from the surrounding text.
		return (int) p.measureText(sText.toString());
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		CharSequence sText = text.subSequence(start, end);
		Paint p = createScaledPaint(paint);

		Paint.FontMetricsInt fm = p.getFontMetricsInt();
		String mText = sText.toString();

		// Moves the text's vertical centre onto the line centre. With top 0, bottom 40, y 30,
		// ascent -20 and descent 5, the baseline becomes 30-((-20+30+30+5)/2-20) = 30-(22-20) =
		// 28.
		canvas.drawText(mText, x, y - ((fm.ascent + y + y + fm.descent) / 2 - (bottom + top) / 2), p);
	}

	private TextPaint createScaledPaint(Paint paint) {
		TextPaint p = new TextPaint(paint);
		// textSize is in dp and is converted to pixels with DensityUtils.dpToPx on every call.
		p.setTextSize(DensityUtils.dpToPx((float) textSize, context));
		return p;
	}
}
