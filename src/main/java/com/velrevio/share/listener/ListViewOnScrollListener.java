/*
 * Switches the adapter's thumbnail loading off during a fling and back on when the list comes to
 * rest, then rebinds the visible rows.
 */
package com.velrevio.share.listener;

import android.widget.AbsListView;

import com.velrevio.share.custom.adapter.MyBaseAdapter;

/**
 * Stops thumbnail loading while the list flings and redraws the rows once it rests.
 */
public class ListViewOnScrollListener implements AbsListView.OnScrollListener {
	private MyBaseAdapter adapter;

	public ListViewOnScrollListener(MyBaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling matches neither branch and leaves the loading setting as it was.
		if (scrollState == SCROLL_STATE_FLING) {
			adapter.setShouldLoad(false);
		} else if (scrollState == SCROLL_STATE_IDLE) {
			adapter.setShouldLoad(true);
			// Rows bound while loading was off get bound again with loading on.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
