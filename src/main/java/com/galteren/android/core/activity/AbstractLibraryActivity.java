package com.galteren.android.core.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Base of the library's (old design) screens: an action bar activity whose home button goes up
 * when the subclass asks for it.
 */
public abstract class AbstractLibraryActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSupportActionBar returns null when the theme has no action bar, and the up setting is
		// then skipped.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp());
			// Both calls read the same hook, so the up caret and the clickable home button always
			// go together.
			actionBar.setHomeButtonEnabled(showHomeAsUp());
		}
	}

	/**
	 * Whether the action bar's home icon shows the "up" caret; off unless a screen overrides it.
	 */
	protected boolean showHomeAsUp() {
		return false;
	}
}
