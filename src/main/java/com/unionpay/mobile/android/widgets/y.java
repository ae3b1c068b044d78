/*
 * Builds a title bar as a RelativeLayout, with its height and background taken from b.a. It holds
 * a clickable left area with an image, a centred single-line title, and a right-aligned arrow with
 * a spacer image. A click on the left area goes through z to the listener's m(). j, and the left
 * drawable e and width h, must be set before b(title) runs, because b reads them while creating
 * the child views.
 */
package com.unionpay.mobile.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class y extends RelativeLayout {
	// 箭头图片
	private ImageView f;
	/**
	 * Read by z on each click. It may be null, in which case clicks do nothing.
	 */
	a k;

	// 左侧可点击区域
	private LinearLayout g;
	private Context a = null;
	// 右侧的文字
	private TextView b = null;
	// 填充用图片
	private ImageView c = null;

	// 标题
	private TextView d = null;
	// 左侧自定图片
	private Drawable e = null;

	// 左侧图片的宽度，为0时使用默认宽度
	private int h = 0;

	// 标题栏高度
	private int i = 0;
	// 边距
	private int j = 0;

	// 构造函数，使用默认左侧图片
	public y(Context context, String title, a listener) {
		// The byte argument only gives the private constructor a distinct signature.
		this(context, title, listener, (byte) 0);
	}

	// 构造函数，自定左侧图片
	public y(Context context, String title, Drawable dw, int leftWidth,
			a listener) {
		super(context);

		this.a = context;
		this.k = listener;

		// j is used by b() for the left area's padding and the right margins, so it must be
		// assigned first.
		j = com.unionpay.mobile.android.g.f.a(this.a, 10.0F);

		e = dw;
		// Assigned before b() so the left image uses the given drawable and width.
		h = leftWidth;

		b(title);
	}

	private y(Context context, String title, a listener, byte ignored) {
		super(context);

		this.a = context;
		this.k = listener;

		j = com.unionpay.mobile.android.g.f.a(this.a, 10.0F);

		b(title);
	}

	// 加载布局
	private void b(String title) {
		// The bar's height is also used as the title's height.
		i = com.unionpay.mobile.android.b.a.k;

		RelativeLayout.LayoutParams rlpParent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, i);

		setLayoutParams(rlpParent);

		setBackgroundColor(com.unionpay.mobile.android.b.a.L);

		// init
		com.unionpay.mobile.android.e.c imgHttpGet = com.unionpay.mobile.android.e.c.a(a);

		// * 返回键
		g = new LinearLayout(a);
		g.setOnClickListener(new z(this));

		g.setPadding(j, j, j, j);
		g.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams rlpLeftContainer = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// -1 is RelativeLayout.TRUE for rules that take no anchor view.
		rlpLeftContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		rlpLeftContainer.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		addView(g, rlpLeftContainer);

		// 设定height
		int height = com.unionpay.mobile.android.g.f.a(a, 20.0F);
		int width = com.unionpay.mobile.android.g.f.a(a, 11.0F);
		// A nonzero h replaces the default width. The height stays fixed.
		if (h != 0) {
			width = h;
		}

		ImageView leftImage = new ImageView(a);
		if (e != null) {
			leftImage.setBackgroundDrawable(e);
		} else {
			// Without a custom drawable, the image comes from the shared c instance.
			leftImage.setBackgroundDrawable(imgHttpGet.a(1029));
		}
		RelativeLayout.LayoutParams rlpLeftImage = new RelativeLayout.LayoutParams(
				width, height);

		rlpLeftImage.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		g.addView(leftImage, rlpLeftImage);

		// * 标题
		RelativeLayout.LayoutParams rlpTitle = new RelativeLayout.LayoutParams(
				com.unionpay.mobile.android.b.a.l, i);

		// The title gets the width b.a.l and is centred over the whole bar, independent of the
		// left area.
		rlpTitle.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

		d = new TextView(a);
		d.setTextSize(20);
		// -1 is 0xFFFFFFFF, which is opaque white.
		d.setTextColor(-1);
		d.setText(title);
		d.setGravity(Gravity.CENTER);
		d.setSingleLine(true);
		d.setEllipsize(TextUtils.TruncateAt.END);
		addView(d, rlpTitle);

		// * 右侧的文字和图片
		String str = null;
		if (!TextUtils.isEmpty(str)) {
			int marginRight = com.unionpay.mobile.android.b.a.e; // 右边距

			RelativeLayout.LayoutParams rlpRightText = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, i);

			rlpRightText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			rlpRightText.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			rlpRightText.rightMargin=marginRight;

			b = new TextView(a);
			b.setTextSize(16);
			b.setTextColor(-1);
			b.setText(str);
			b.setGravity(Gravity.CENTER_VERTICAL);
			b.setId(b.hashCode());

			addView(b, rlpRightText);

			height = com.unionpay.mobile.android.b.a.m;
			width = com.unionpay.mobile.android.b.a.H;

			RelativeLayout.LayoutParams rlpRightImage = new RelativeLayout.LayoutParams(
					width, height);

			rlpRightImage.addRule(RelativeLayout.LEFT_OF, b.getId());

			rlpRightImage.addRule(RelativeLayout.CENTER_VERTICAL, -1);
			rlpRightImage.rightMargin = marginRight; // 右边距

			ar rightImage = new ar(
					a,
					com.unionpay.mobile.android.b.a.M, 1);

			addView(rightImage, rlpRightImage);
		}

		// * 箭头
		int arrowMarginRight = j;

		RelativeLayout.LayoutParams rlpArrowImage = new RelativeLayout.LayoutParams(
				com.unionpay.mobile.android.b.a.E,
				com.unionpay.mobile.android.b.a.D);

		rlpArrowImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rlpArrowImage.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		rlpArrowImage.rightMargin = arrowMarginRight;

		Drawable arrowDrawable = imgHttpGet.a(1031);

		f = new ImageView(a);
		f.setBackgroundDrawable(arrowDrawable);

		// The spacer image below is right-aligned with the same margin and added later, so it
		// draws over the arrow's position.
		addView(f, rlpArrowImage);

		// * 填充用透明图片
		arrowMarginRight = j;

		RelativeLayout.LayoutParams rlpSpacerImage = new RelativeLayout.LayoutParams(
				com.unionpay.mobile.android.b.a.D,
				com.unionpay.mobile.android.b.a.D);

		rlpSpacerImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		rlpSpacerImage.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		rlpSpacerImage.rightMargin = arrowMarginRight;

		c = new ImageView(a);

		addView(c, rlpSpacerImage);
	}

	// 回调接口
	public interface a {
		void m();
	}

	// 隐藏左侧可点击区域
	public final void a() {
		// GONE removes the left area from layout and stops its clicks.
		if (g != null)
			g.setVisibility(View.GONE);
	}

	// setter
	public final void a(String title) {
		if (d != null)
			d.setText(title);
	}
}
