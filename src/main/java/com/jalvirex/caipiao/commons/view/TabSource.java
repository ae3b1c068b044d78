/*
 * Describes tabs by count, per-position title and current position.
 */
package com.jalvirex.caipiao.commons.view;

public interface TabSource {

	int getCount();

	String getTitle(int position);

	int getCurrent();

}
