package com.tortator.ngl.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Shows the fragment whose index is the index of the checked RadioButton in the group; fragments
 * are added to the container once and then shown or hidden. The first one is shown at once.
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private List<Fragment> fragments;
	private RadioGroup rgs;
	private FragmentActivity fragmentActivity;
	private int fragmentContentId;
	private int currentTab;
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener;

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<Fragment> fragments,
			int fragmentContentId, RadioGroup rgs) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;

		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// On recreation the fragments restored from the saved state are removed, so the new ones
		// are not added on top of them.
		for (int i = 0; i < fragments.size(); i++) {
			// The tags "tab" + index must match the ones used when fragments are added.
			Fragment restored = fragmentActivity.getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				ft.remove(restored);
			}
		}
		// Only the first fragment is added now; the others are added the first time their tab is
		// chosen.
		ft.add(fragmentContentId, fragments.get(0), "tab0");
		ft.commit();
		if (rgs.getChildCount() > 0) {
			// Checked before the listener is set, so no transaction runs for it; tab 0 was added
			// above.
			rgs.check(rgs.getChildAt(0).getId());
		}
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Bounded by both counts, so buttons without a fragment do nothing.
		for (int i = 0; i < rgs.getChildCount() && i < fragments.size(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				Fragment fragment = fragments.get(i);
				FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
				if (!fragment.isAdded()) {
					ft.add(fragmentContentId, fragment, "tab" + i);
				}
				for (int j = 0; j < fragments.size(); j++) {
					Fragment f = fragments.get(j);
					if (j == i) {
						ft.show(f);
					} else if (f.isAdded()) {
						ft.hide(f);
					}
				}
				ft.commit();
				// Set only on a match; it starts at 0, the tab shown first.
				currentTab = i;
				if (onRgsExtraCheckedChangedListener != null) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	public Fragment getCurrentFragment() {
		return fragments.get(currentTab);
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener l) {
		this.onRgsExtraCheckedChangedListener = l;
	}

	/**
	 * 切换 tab 后的额外回调，需要时重写
	 */
	public static class OnRgsExtraCheckedChangedListener {
		public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
		}
	}
}
