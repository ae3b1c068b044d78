/*
 * Inflates a refresh header into the given wrapper and shows it in its "refreshing" state, with
 * the progress bar and the current time. The view it returns is the handle that
 * removeRefreshHeader needs later.
 */
package com.jalvirex.caipiao.commons.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class RefreshHeaderHelper {

	public static View attachRefreshHeader(Context context,
										   LinearLayout contentWrapper) {

		contentWrapper.setVisibility(View.VISIBLE);

		// Inflating with a null root attaches no layout params, so the fallback below is the path
		// normally taken.
		View refreshHeader = LayoutInflater.from(context.getApplicationContext())
				.inflate(R.layout.refresh_header, null, false);

		ImageView refreshImageView = (ImageView) refreshHeader
				.findViewById(R.id.pull_to_refresh_image);
		TextView refreshTextView = (TextView) refreshHeader
				.findViewById(R.id.pull_to_refresh_text);
		TextView refreshUpdatedAtTextView = (TextView) refreshHeader
				.findViewById(R.id.pull_to_refresh_updated_at);
		ProgressBar refreshProgressBar = (ProgressBar) refreshHeader
				.findViewById(R.id.pull_to_refresh_progress);

		ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
		if (lp == null) {
			// The fallback height comes from DensityUtils.dpToPx(50, ...). It is positive, so the
			// height is measured EXACTLY at that pixel value.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					DensityUtils.dpToPx(50, context.getApplicationContext()));
		}

		int pHeight = lp.height;
		int pHeightSpec;
		int pWidthSpec;

		// 测量刷新头高度，用于初始隐藏在顶部
		pWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		if (pHeight > 0) {
			pHeightSpec = View.MeasureSpec.makeMeasureSpec(pHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			pHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		refreshHeader.measure(pWidthSpec, pHeightSpec);

		int measuredHeight = refreshHeader.getMeasuredHeight();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight);

		// A negative top margin equal to the height places the header just above the wrapper's top
		// edge.
		params.topMargin = -measuredHeight;

		// Every existing child of the wrapper is removed, so the header becomes the wrapper's only
		// child.
		contentWrapper.removeAllViews();
		contentWrapper.addView(refreshHeader, 0, params);

		// 将顶部边距归零，使刷新头完全显示
		LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) refreshHeader
				.getLayoutParams();
		// The margin is reset right after the add, so the header ends up fully visible rather than
		// hidden.
		lp2.topMargin = 0;
		refreshHeader.setLayoutParams(lp2);

		contentWrapper.invalidate();

		refreshImageView.setVisibility(View.GONE);
		refreshImageView.clearAnimation();
		refreshImageView.setImageDrawable(null);
		refreshProgressBar.setVisibility(View.VISIBLE);

		// 设置更新状态文字内容
		refreshTextView.setText("正在刷新...");
		refreshUpdatedAtTextView.setVisibility(View.VISIBLE);
		refreshUpdatedAtTextView.setText(TimeFormatter.now());

		return refreshHeader;
	}

	/**
	 * A null header is ignored, so calling this before attachRefreshHeader, or twice, does
	 * nothing.
	 */
	public static void removeRefreshHeader(LinearLayout contentWrapper,
			View refreshHeader) {
		if (refreshHeader != null) {
			contentWrapper.removeView(refreshHeader);
		}
	}

}
