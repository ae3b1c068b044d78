package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.view.View;

import com.jalvirex.caipiao.R;

/**
 * Web page screen with no back button in the title bar.
 */
public class HomePlayActivity extends BasicWebviewActivity {
	
	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitleLeftVisibility(View.GONE);
		setTitleRightLayoutVisibility(View.VISIBLE);
		setTitleRightBackground(R.drawable.icon_repeat);
	}
	
	@Override
	protected void onTitleRightClick(View v) {
		// The right title button reloads the current page.
		webView.reload();
	}
	
	@Override
	public View createContentView() {
		return  super.createContentView();
	}
}
