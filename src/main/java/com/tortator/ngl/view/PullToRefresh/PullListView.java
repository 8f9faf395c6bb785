package com.tortator.ngl.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshLayout 里的列表：告诉外层现在能否下拉（已在顶部）或上拉（已到底部）
 */
public class PullListView extends ListView {
	public PullListView(Context context) {
		super(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean canPullDown() {
		// An empty list can always be pulled either way.
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// The first row must be at position 0 and not scrolled above the top edge.
		return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	public boolean canPullUp() {
		if (getCount() == 0) {
			return true;
		}
		View last = getChildAt(getChildCount() - 1);
		// The last row must be the last item, with its bottom inside the measured height.
		return getLastVisiblePosition() == getCount() - 1
				&& (last == null || last.getBottom() <= getMeasuredHeight());
	}
}
