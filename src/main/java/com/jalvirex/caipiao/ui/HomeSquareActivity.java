/*
 * Web-view square tab that passes content creation and view setup unchanged to
 * BasicWebviewActivity.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.view.View;

public class HomeSquareActivity extends BasicWebviewActivity {

	@Override
	public View createContentView() {
		return super.createContentView();
	}

	@Override
	public void setupViews(Bundle savedInstanceState) {
		super.setupViews(savedInstanceState);
	}

}
