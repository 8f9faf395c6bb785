package com.tortator.ngl.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 首页广告栏：一次滑一张；显示期间每 5 秒自动换到下一张（最后一张之后回到第一张）；destroy 停止自动换图
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {
	private static final long INTERVAL = 5000;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDestroyed = false;

	/**
	 * While attached and not destroyed, this reschedules itself every INTERVAL. With one item or
	 * none it only reschedules.
	 */
	private final Runnable mNext = new Runnable() {
		@Override
		public void run() {
			if (mDestroyed) {
				return;
			}
			int count = getCount();
			if (count > 1) {
				// After the last item it wraps to the first: with 4 items, position 3 goes to 0.
				int next = (getSelectedItemPosition() + 1) % count;
				setSelection(next, true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first keeps a reattach from queuing a second timer.
		mHandler.removeCallbacks(mNext);
		if (!mDestroyed) {
			mHandler.postDelayed(mNext, INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// The timer stops while detached and restarts on the next attach.
		mHandler.removeCallbacks(mNext);
		super.onDetachedFromWindow();
	}

	/** 一次只滑过一张 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling becomes a single D-pad step. A positive velocityX moves to the previous item and
		// a negative one to the next, so one fling never skips items.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}

	public void destroy() {
		// This is final: onAttachedToWindow will not restart the timer afterwards.
		mDestroyed = true;
		mHandler.removeCallbacks(mNext);
	}
}
