package com.galteren.android.core.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Device facts the library adapts to.
 */
public final class LibUtils {

	private LibUtils() {
	}

	/**
	 * True on a large or extra-large screen (about 7 inches and up), where the library picks the
	 * tablet layout and the medium-size video.
	 */
	public static boolean isTablet(Context context) {
		// The mask keeps only the size bits of screenLayout and drops the other layout flags.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Both LARGE and XLARGE pass this test.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
