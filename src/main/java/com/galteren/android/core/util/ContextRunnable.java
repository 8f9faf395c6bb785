package com.galteren.android.core.util;

import android.content.Context;

/**
 * A task run with the Context it needs (dialog actions, the event senders).
 */
public interface ContextRunnable {
	/**
	 * The caller supplies the Context at run time, so the task need not keep one.
	 */
	void run(Context context);
}
