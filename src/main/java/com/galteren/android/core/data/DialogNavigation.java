package com.galteren.android.core.data;

import android.content.Context;

/**
 * Lets the host app say which dialog comes before and after the one being played (the detail
 * screen's next-video button asks it). No callback means no next dialog.
 */
public class DialogNavigation {

	public interface DialogCallback {
		DialogNavigationIds getNextAndPreviousDialogIds(Context context, int currentId);
	}

	public static class DialogNavigationIds {
		private final Integer previous;
		private final Integer next;

		public DialogNavigationIds(Integer previous, Integer next) {
			this.previous = previous;
			this.next = next;
		}

		public Integer getPrevious() {
			return previous;
		}

		public Integer getNext() {
			return next;
		}
	}

	/**
	 * One static callback for the whole process. Setting null clears it.
	 */
	private static DialogCallback callback;

	/**
	 * Null until the host app sets one.
	 */
	public static DialogCallback getCallback() {
		return callback;
	}

	public static void setCallback(DialogCallback dialogCallback) {
		callback = dialogCallback;
	}
}
