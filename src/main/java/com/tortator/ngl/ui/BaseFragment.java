package com.tortator.ngl.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 主界面各 tab 与精品各学段页的基类
 */
public class BaseFragment extends Fragment {

	/**
	 * The support library served here (r7) has no nested fragments, so the pages a fragment shows
	 * in its own ViewPager are kept by the activity's FragmentManager.
	 */
	public FragmentManager getChildFragmentManager() {
		// This returns the activity's manager, so tags and ids of the pages share one space with
		// top-level fragments.
		return getFragmentManager();
	}
}
