/*
 * Hosts four pages in a ViewPager and keeps a row of four clickable tab headers in step with the
 * visible page. Tab clicks move the pager, and swipes report back through the page-change
 * listener; both paths go through changeStatus, which moves the highlight from the tab index
 * stored in nCurSelect to the new one. The adapter creates each child page once and keeps it in
 * this fragment's fields, and the root view is inflated once and reused each time the view is
 * recreated. Resume and pause bracket a page-view statistic under a fixed name.
 */
package com.tortator.ngl.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.ui.BaseFragment;
import com.tortator.ngl.ui.hotcourse.Child_Fragment;
import com.tortator.ngl.ui.hotcourse.High_Fragment;
import com.tortator.ngl.ui.hotcourse.Middle_Fragment;
import com.tortator.ngl.ui.hotcourse.Small_Fragment;

public class Boutique_Fragment extends BaseFragment {
	/**
	 * Clickable container for each tab; kid1 to kid4 map to pager positions 0 to 3.
	 */
	private RelativeLayout layout_kid1, layout_kid2, layout_kid3, layout_kid4;

	/**
	 * Tail image per tab; changeStatus switches its background, together with its title's, between
	 * the normal and selected drawables.
	 */
	private ImageView tailView_kid1, tailView_kid2, tailView_kid3,
			tailView_kid4;

	private TextView textView_kid1, textView_kid2, textView_kid3, textView_kid4;

	private ViewPager pager;

	/**
	 * Inflated once and kept across onCreateView calls; onDestroyView detaches it from its parent
	 * so it can be returned again.
	 */
	private View rootView;

	/**
	 * Child pages cached by MyPagerAdapter.getItem, so each position gets the same instance for
	 * the life of this fragment object.
	 */
	private Fragment childe, small, middle, high;

	/**
	 * Index of the highlighted tab, 0 to 3, or -1 for none; starts at 0 by field default.
	 */
	private int nCurSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.new_hot, null);
		}
		// Views are looked up again on every call, even when rootView is reused, so the fields
		// always point at the views of the returned root.
		findViewById();
		setOnClickListener();
		pager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		pager.setCurrentItem(0, true);
		// With four pages, a limit of 3 keeps every other page alive, so no child page's view is
		// torn down while swiping.
		pager.setOffscreenPageLimit(3);
		// Set after setCurrentItem(0), so the initial selection is not reported here and the first
		// tab is highlighted directly below.
		pager.setOnPageChangeListener(new GuidePageChangeListener());
		// Clear the tab left highlighted on the cached root view, then select the first tab.
		changeStatus(-1);
		changeStatus(0);
		return rootView;
	}

	private void findViewById() {

		tailView_kid1 = (ImageView) rootView.findViewById(R.id.image_kid1);
		tailView_kid2 = (ImageView) rootView.findViewById(R.id.image_kid2);
		tailView_kid3 = (ImageView) rootView.findViewById(R.id.image_kid3);
		tailView_kid4 = (ImageView) rootView.findViewById(R.id.image_kid4);

		textView_kid1 = (TextView) rootView.findViewById(R.id.title_kid1);
		textView_kid2 = (TextView) rootView.findViewById(R.id.title_kid2);
		textView_kid3 = (TextView) rootView.findViewById(R.id.title_kid3);
		textView_kid4 = (TextView) rootView.findViewById(R.id.title_kid4);

		// One typeface, loaded through StringUtils with the key "hk", is applied to all four
		// titles.
		Typeface typeface = StringUtils.get(getActivity(), "hk");

		textView_kid1.setTypeface(typeface, Typeface.NORMAL);
		textView_kid2.setTypeface(typeface, Typeface.NORMAL);
		textView_kid3.setTypeface(typeface, Typeface.NORMAL);
		textView_kid4.setTypeface(typeface, Typeface.NORMAL);

		layout_kid1 = (RelativeLayout) rootView.findViewById(R.id.layout_kid1);
		layout_kid2 = (RelativeLayout) rootView.findViewById(R.id.layout_kid2);
		layout_kid3 = (RelativeLayout) rootView.findViewById(R.id.layout_kid3);
		layout_kid4 = (RelativeLayout) rootView.findViewById(R.id.layout_kid4);

		pager = (ViewPager) rootView.findViewById(R.id.pager);
	}

	private void setOnClickListener() {
		layout_kid1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Highlight first, then move the pager; when the page actually changes,
				// onPageSelected calls changeStatus with the same index, which just reapplies the
				// same backgrounds.
				changeStatus(0);
				pager.setCurrentItem(0, true);
			}
		});
		layout_kid2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStatus(1);
				pager.setCurrentItem(1, true);
			}
		});
		layout_kid3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStatus(2);
				pager.setCurrentItem(2, true);
			}
		});
		layout_kid4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeStatus(3);
				pager.setCurrentItem(3, true);
			}
		});
	}
	
	/**
	 * Clears the old highlight before setting the new one, so at most one tab is drawn selected.
	 * Example: with nCurSelect 2 and nSelect 0, tab 3 is reset to normal, tab 1 is marked selected
	 * and 0 is stored. Any index outside 0 to 3, such as -1, only clears and leaves no tab
	 * selected.
	 */
	private void changeStatus(int nSelect) {
		if (nCurSelect == 0) {
			tailView_kid1.setBackgroundResource(R.drawable.tab_tail_normal);
			textView_kid1.setBackgroundResource(R.drawable.tab_normal);
		} else if (nCurSelect == 1) {
			tailView_kid2.setBackgroundResource(R.drawable.tab_tail_normal);
			textView_kid2.setBackgroundResource(R.drawable.tab_normal);
		} else if (nCurSelect == 2) {
			tailView_kid3.setBackgroundResource(R.drawable.tab_tail_normal);
			textView_kid3.setBackgroundResource(R.drawable.tab_normal);
		} else if (nCurSelect == 3) {
			tailView_kid4.setBackgroundResource(R.drawable.tab_tail_normal);
			textView_kid4.setBackgroundResource(R.drawable.tab_normal);
		}
		if (nSelect == 0) {
			tailView_kid1.setBackgroundResource(R.drawable.tab_tail_select);
			textView_kid1.setBackgroundResource(R.drawable.tab_select);
		} else if (nSelect == 1) {
			tailView_kid2.setBackgroundResource(R.drawable.tab_tail_select);
			textView_kid2.setBackgroundResource(R.drawable.tab_select);
		} else if (nSelect == 2) {
			tailView_kid3.setBackgroundResource(R.drawable.tab_tail_select);
			textView_kid3.setBackgroundResource(R.drawable.tab_select);
		} else if (nSelect == 3) {
			tailView_kid4.setBackgroundResource(R.drawable.tab_tail_select);
			textView_kid4.setBackgroundResource(R.drawable.tab_select);
		}
		// Stored even when out of range, so after -1 the next call has nothing to clear.
		nCurSelect = nSelect;
	}

	/**
	 * Four fixed pages; the titles length drives getCount and must match the four getItem cases
	 * and the four tabs.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		private final String[] titles = { "幼儿", "学前", "小学", "初中" };

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case 0:
				// FragmentPagerAdapter calls getItem only when its FragmentManager holds no
				// fragment for the position; the outer field still keeps one instance per
				// position.
				if (childe == null) {
					childe = new Child_Fragment();
				}
				fragment = childe;
				break;

			case 1:
				if (small == null) {
					small = new Small_Fragment();
				}
				fragment = small;
				break;

			case 2:
				if (middle == null) {
					middle = new Middle_Fragment();
				}
				fragment = middle;
				break;
			case 3:
				if (high == null) {
					high = new High_Fragment();
				}
				fragment = high;
				break;
			}
			// Null for any position outside 0 to 3.
			return fragment;
		}
	}

	/**
	 * Removes the cached root view from its parent so the next onCreateView can return it; a view
	 * that still has a parent cannot be added to another.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// While a page scrolls, asks the pager's ancestors not to intercept touch events, so
			// horizontal swipes stay with this pager.
			pager.getParent().requestDisallowInterceptTouchEvent(true);
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab highlight in step with swipes.
			changeStatus(position);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		FrontiaStatistics stat = Frontia.getStatistics();
		// Paired with pageviewEnd in onPause under the same name, so each resume-to-pause period
		// is recorded as one page view.
		stat.pageviewStart(this, "Boutique_Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this, "Boutique_Fragment");
	}

}
