/*
 * Sets a fixed height on a ListView or ExpandableListView equal to all its adapter rows measured
 * one by one, plus dividers and a caller-given extra height, so the whole list shows without
 * scrolling itself. Both methods run the same steps and do nothing when the view has no adapter.
 */
package com.jalvirex.caipiao.commons.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

	public static void setListViewHeight(ListView listView,int heightS) {
		// 获取ListView对应的Adapter
		ListAdapter txlistAdapter = listView.getAdapter();
		if (txlistAdapter != null) {
			int totalHeight = 0;
			// Each row gets a new view from getView with no recycled view and is measured with
			// spec 0 (unspecified) in both directions, so its natural height counts regardless of
			// the list's width.
			for (int i = 0, len = txlistAdapter.getCount(); i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				// 临时定义一个View，用于存储每个遍里getView中的view
				View listItem = txlistAdapter.getView(i, null, listView);
				// 计算子项View的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// One divider between each pair of rows. Example: 3 rows of 40, divider 1 and heightS
			// 10 give 120 + 2 + 10 = 132. An empty adapter adds no divider height.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, txlistAdapter.getCount() - 1))+heightS;
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
			listView.requestLayout();
		}

	}

	public static void setExpandableListViewHeight(ExpandableListView listView,int heightS) {
		// 获取ListView对应的Adapter
		ListAdapter txlistAdapter = listView.getAdapter();
		if (txlistAdapter != null) {
			int totalHeight = 0;
			// Only the rows the adapter reports when this runs are counted; the height does not
			// update by itself later.
			for (int i = 0, len = txlistAdapter.getCount(); i < len; i++) {
				// listAdapter.getCount()返回数据项的数目
				// 临时定义一个View，用于存储每个遍里getView中的view
				View listItem = txlistAdapter.getView(i, null, listView);
				// 计算子项View的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Same sum as in setListViewHeight: all rows, one divider between each pair, then
			// heightS.
			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, txlistAdapter.getCount() - 1))+heightS;
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
			listView.requestLayout();
		}

	}
}
