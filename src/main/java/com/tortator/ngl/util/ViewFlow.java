package com.tortator.ngl.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Shows one view of its adapter at a time and tells a ViewSwitchListener (such as a
 * FlowIndicator) when the shown view changes.
 */
public class ViewFlow extends FrameLayout {

	/** 切换到另一个视图时回调 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter mAdapter;
	private int mCurrent;
	private ViewSwitchListener mViewSwitchListener;

	public ViewFlow(Context context) {
		super(context);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// A new adapter always starts at position 0.
		setSelection(0);
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		mViewSwitchListener = l;
	}

	public void setFlowIndicator(FlowIndicator indicator) {
		// The indicator replaces any listener set before.
		indicator.setViewFlow(this);
		mViewSwitchListener = indicator;
	}

	public int getSelectedItemPosition() {
		return mCurrent;
	}

	public void setSelection(int position) {
		// Only the current view is a child. With no adapter or no items the flow stays empty, and
		// mCurrent keeps its old value.
		removeAllViews();
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// This wraps any position into 0..count-1, negatives included. With 5 items, -1 gives 4
		// and 7 gives 2.
		mCurrent = ((position % mAdapter.getCount()) + mAdapter.getCount()) % mAdapter.getCount();
		// No convertView is passed, so every switch builds a new view.
		View v = mAdapter.getView(mCurrent, null, this);
		addView(v);
		if (mViewSwitchListener != null) {
			mViewSwitchListener.onSwitched(v, mCurrent);
		}
	}
}
