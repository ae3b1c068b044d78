/*
 * Shows the inherited web view screen with the title bar's left area hidden and a right-side
 * repeat icon that reloads the page.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.view.View;

import com.jalvirex.caipiao.R;

public class HomePlayActivity extends BasicWebviewActivity {
	
	@Override
	public void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
		findViewById(R.id.title_left_layout).setVisibility(View.GONE);
		setRightVisibility(View.VISIBLE);
		setRightBackgroundRes(R.drawable.icon_repeat);
	}
	
	@Override
	protected void onRightClick(View v) {
		// The parent's right-click handling is replaced, since super is not called.
		webView.reload();
	}
	
	@Override
	public View createContentView() {
		return  super.createContentView();
	}
}
