/*
 * A collapsible section that inflates my_layout into itself: a clickable header row with an arrow
 * and a title, above a content container. Clicking the header flips the content between VISIBLE
 * and GONE and swaps the arrow bitmap to match. Callers fill the section through addContent and
 * setTitle. Only the two-argument constructor inflates and looks up the views, so the other
 * methods need an instance built that way.
 */
package com.jalvirex.caipiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * * 可收缩的布局
 * 
 */
public class MyLayout extends LinearLayout {
	private ImageView arrowImage;
	private TextView titleText;
	/**
	 * Starts true, so the first header click collapses the content.
	 */
	private boolean expanded = true;
	private Bitmap arrowBitmap;
	private LinearLayout parentLayout;
	private LinearLayout headerLayout;
	private LinearLayout contentLayout;
	/**
	 * Kept for the resource lookups in setExpanded and setHeaderColor.
	 */
	private Context context;

	public MyLayout(Context context) {
		super(context);
	}

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true the return value is this layout itself, so the lookups below
		// search the inflated children.
		View v = inflater.inflate(R.layout.my_layout, this, true);

		parentLayout = (LinearLayout) v.findViewById(R.id.my_parent);
		headerLayout = (LinearLayout) v.findViewById(R.id.my_layout);
		contentLayout = (LinearLayout) v.findViewById(R.id.my_layout_content);

		arrowImage = (ImageView) v.findViewById(R.id.my_layout_iv);
		titleText = (TextView) v.findViewById(R.id.my_layout_tv);

		// The default header colour is applied before the click listener is attached.
		setHeaderColor(R.color.color_ADD597);
		headerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!expanded) {
					setExpanded(true);
				} else {
					setExpanded(false);
				}

			}
		});

	}

	/*
	 * 展开或收缩
	 */
	public void setExpanded(boolean expanded) {
		if (expanded) {
			// A new bitmap is decoded from resources on every call: expend_w while expanded,
			// unexpend_w while collapsed.
			arrowBitmap = BitmapFactory.decodeResource(this.context
					.getResources(), R.drawable.expend_w);
			contentLayout.setVisibility(View.VISIBLE);
			this.expanded = true;
		} else {
			arrowBitmap = BitmapFactory.decodeResource(this.context
					.getResources(), R.drawable.unexpend_w);

			// GONE takes the content out of layout entirely, so only the header row keeps its
			// height.
			contentLayout.setVisibility(View.GONE);
			this.expanded = false;
		}
		arrowImage.setImageBitmap(arrowBitmap);
	}

	// 设置标题
	public void setTitle(String title) {
		titleText.setText(title);
	}

	// 设置头部的背景颜色
	public void setHeaderColor(int res) { // R.color.*
		// res must be a colour resource ID, not a colour value, because it is resolved through
		// getColor.
		headerLayout.setBackgroundColor(this.context.getResources().getColor(
				res));
	}

	//为layout添加内容
	public void addContent(View v) {
		contentLayout.addView(v);
	}

}
