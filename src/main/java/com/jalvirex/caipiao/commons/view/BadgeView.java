package com.jalvirex.caipiao.commons.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A red mark (a dot, or a pill with a count) drawn over the top right corner of a target view.
 * It is drawn in the target's overlay, so the target's layout is left as it is. Hidden until
 * show() is called.
 */
public class BadgeView extends TextView {

	/** Corner radius, width and height in dp; a width of 0 fits the text. */
	public int cornerRadius = 4;
	public int badgeWidth = 8;
	public int badgeHeight = 8;

	private final View target;
	private final GradientDrawable background = new GradientDrawable();
	private int offsetX = 0;
	private int offsetY = 0;
	private boolean shown = false;

	private final Drawable overlayDrawable = new Drawable() {
		@Override
		public void draw(Canvas canvas) {
			drawBadge(canvas);
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	};

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		background.setColor(Color.RED);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setIncludeFontPadding(false);
	}

	public void show() {
		if (!shown) {
			shown = true;
			target.getOverlay().add(overlayDrawable);
		}
		target.invalidate();
	}

	public void hide() {
		if (shown) {
			shown = false;
			target.getOverlay().remove(overlayDrawable);
		}
		target.invalidate();
	}

	@Override
	public boolean isShown() {
		return shown;
	}

	public void setBadgeColor(int color) {
		background.setColor(color);
		target.invalidate();
	}

	/** Distance in pixels from the target's right edge (x) and top edge (y). */
	public void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
		target.invalidate();
	}

	public int dpToPx(int dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void drawBadge(Canvas canvas) {
		int height = dpToPx(badgeHeight);
		int width = dpToPx(badgeWidth);
		if (badgeWidth == 0) {
			width = Math.max(height, (int) getPaint().measureText(getText().toString()) + height / 2);
		}
		background.setCornerRadius(dpToPx(cornerRadius));
		measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		layout(0, 0, width, height);
		canvas.save();
		canvas.translate(target.getWidth() - offsetX - width, offsetY);
		draw(canvas);
		canvas.restore();
	}
}
