package com.tortator.ngl.view.pullExpandable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around one refreshable view (mRefreshableView). Pulling the view past its
 * top or its end by more than a threshold and letting go calls the OnRefreshListener; a line
 * above the view shows the state until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 可以下拉 / 上拉的控件本身 */
	public T mRefreshableView;

	private OnRefreshListener<T> mOnRefreshListener;
	private final TextView mHeader;
	private boolean mRefreshing = false;
	private boolean mReady = false;
	private float mDownY;
	private final float mThreshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The threshold is 60 dp in pixels. Half the finger travel is compared with it, so at
		// density 1 it takes 120 px of travel.
		mThreshold = 60 * context.getResources().getDisplayMetrics().density;
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This call runs inside this constructor, before any field initializers of the subclass
		// have run.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 makes the view fill all height left under the header.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 控件已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 控件已到底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 进入刷新状态并回调 onRefresh */
	public void setRefreshing() {
		// A second call while refreshing does not call the listener again.
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mHeader.setVisibility(View.VISIBLE);
		mHeader.setText("正在加载...");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mReady = false;
		mHeader.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mReady = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing) {
				float dy = ev.getY() - mDownY;
				// The direction of the pull decides which edge must be reached: top for a pull
				// down, end for a pull up.
				boolean edge = dy > 0 ? isReadyForPullStart() : isReadyForPullEnd();
				if (edge && dy != 0) {
					// Half the finger travel must reach the threshold. One header line shows the
					// state for both directions.
					mReady = Math.abs(dy) / 2 >= mThreshold;
					mHeader.setVisibility(View.VISIBLE);
					mHeader.setText(mReady ? "松开加载" : (dy > 0 ? "下拉加载" : "上拉加载"));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go past the threshold starts the refresh. Otherwise the header hides, unless
			// a refresh is running.
			if (mReady && !mRefreshing) {
				setRefreshing();
			} else if (!mRefreshing) {
				mHeader.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
