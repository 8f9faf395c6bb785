package com.tortator.ngl.view.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a PullListView: pulling down at the top of the list past a threshold and letting go
 * refreshes, pulling up at its end loads more. The layout shows the state in a header or footer
 * line until refreshFinish / loadMoreFinish is called.
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * PULL is below the threshold and RELEASE at or past it. REFRESHING and LOADING last until the
	 * matching finish call. DONE is while the result text shows.
	 */
	private static final int INIT = 0, PULL = 1, RELEASE = 2, REFRESHING = 3, LOADING = 4, DONE = 5;
	private static final long DONE_SHOWN_MS = 800;

	private OnRefreshListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private PullListView mList;
	private int state = INIT;
	private float downY;
	private float pullDistance;
	private boolean pullingDown;
	private boolean pullingUp;
	private final float threshold;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is 60 dp in pixels, e.g. 120 px at density 2.
		threshold = 60 * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If several children are PullListViews, the last one wins. With none, mList stays null
		// and pulls are allowed at any scroll position.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof PullListView) {
				mList = (PullListView) getChildAt(i);
			}
		}
		mHeader = makeLine();
		mFooter = makeLine();
		// The header goes above the list at index 0 and the footer after it.
		addView(mHeader, 0);
		addView(mFooter);
	}

	private TextView makeLine() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setVisibility(View.GONE);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullDistance = 0;
			pullingDown = pullingUp = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// While refreshing or loading, moves change nothing until refreshFinish or
			// loadMoreFinish.
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			// dy is measured from the down point. Moving back past that point within one gesture
			// switches from pulling down to pulling up.
			float dy = ev.getY() - downY;
			if (dy > 0 && (mList == null || mList.canPullDown())) {
				pullingDown = true;
				pullingUp = false;
			} else if (dy < 0 && (mList == null || mList.canPullUp())) {
				pullingUp = true;
				pullingDown = false;
			}
			if (pullingDown || pullingUp) {
				// Only half the finger travel counts. At density 2, 240 px of travel reaches the
				// 120 px threshold.
				pullDistance = Math.abs(dy) / 2;
				state = pullDistance >= threshold ? RELEASE : PULL;
				TextView line = pullingDown ? mHeader : mFooter;
				line.setVisibility(View.VISIBLE);
				if (pullingDown) {
					line.setText(state == RELEASE ? "释放立即刷新" : "下拉刷新");
				} else {
					line.setText(state == RELEASE ? "释放立即加载" : "上拉加载更多");
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go past the threshold starts the action. Letting go below it hides the
			// lines.
			if (state == RELEASE && pullingDown) {
				autoRefresh();
			} else if (state == RELEASE && pullingUp) {
				autoLoad();
			} else if (state == PULL) {
				hideLines();
			}
			pullingDown = pullingUp = false;
			break;
		default:
			break;
		}
		// Events are always passed on, so the list still scrolls during a pull.
		return super.dispatchTouchEvent(ev);
	}

	/** 立即进入刷新状态并回调 onRefresh */
	public void autoRefresh() {
		state = REFRESHING;
		mHeader.setVisibility(View.VISIBLE);
		mHeader.setText("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	/** 立即进入加载状态并回调 onLoadMore */
	public void autoLoad() {
		state = LOADING;
		mFooter.setVisibility(View.VISIBLE);
		mFooter.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore(this);
		}
	}

	public void refreshFinish(boolean succeed) {
		finish(mHeader, succeed ? "刷新成功" : "刷新失败");
	}

	public void loadMoreFinish(boolean succeed) {
		finish(mFooter, succeed ? "加载成功" : "加载失败");
	}

	/**
	 * The result shows for DONE_SHOWN_MS and then hides. A refresh or load started in that time
	 * keeps its line, because hideLines skips while REFRESHING or LOADING.
	 */
	private void finish(TextView line, String text) {
		state = DONE;
		line.setText(text);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				hideLines();
			}
		}, DONE_SHOWN_MS);
	}

	private void hideLines() {
		if (state == REFRESHING || state == LOADING) {
			return;
		}
		state = INIT;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	public boolean isRefreshing() {
		return state == REFRESHING;
	}

	public boolean isLoading() {
		return state == LOADING;
	}
}
