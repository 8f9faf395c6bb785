package com.galteren.android.core.video.fragments;

import android.support.v4.app.Fragment;

import com.galteren.android.core.video.PlayerPM;

/**
 * Base of the fragments shown on the player and detail screens; when hosted by the player it
 * hands out the player's presentation model (which dialog, mode and line), otherwise null.
 */
public abstract class AbstractVideoFragment extends Fragment {

	public PlayerPM getPlayerPM() {
		// getActivity() is null before attach and after detach; instanceof is then false, so this
		// returns null.
		if (getActivity() instanceof PlayerPM.Holder) {
			return ((PlayerPM.Holder) getActivity()).getPlayerPM();
		}
		return null;
	}
}
