package com.tortator.ngl.view.pullExpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 可下拉 / 上拉加载的 ExpandableListView
 */
public class PullToRefreshExpandableListView extends PullToRefreshBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		ExpandableListView lv = new ExpandableListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// An empty list counts as being at its top.
		if (mRefreshableView.getCount() == 0) {
			return true;
		}
		View first = mRefreshableView.getChildAt(0);
		return mRefreshableView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		int count = mRefreshableView.getCount();
		if (count == 0) {
			// An empty list counts as being at its end.
			return true;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		// The last row's bottom must be inside the list's height.
		return mRefreshableView.getLastVisiblePosition() == count - 1
				&& (last == null || last.getBottom() <= mRefreshableView.getHeight());
	}
}
