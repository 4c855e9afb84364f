package com.garleno.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helpers {

	/**
	 * Sets the list's height to the sum of its rows and dividers, so a ListView inside a scroll
	 * view shows every row instead of one.
	 */
	public static void getListViewSize(ListView listView, Context context) {
		ListAdapter adapter = listView.getAdapter();
		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, listView);
			row.measure(widthSpec, heightSpec);
			totalHeight += row.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
