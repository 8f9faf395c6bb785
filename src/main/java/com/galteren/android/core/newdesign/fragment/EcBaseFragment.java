package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcFragmentReadyEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the dialog screen's fragments: each one is an EventBus subscriber from the time its
 * views are bound (onActivityCreated comes after the generated subclass's onViewCreated) until it
 * is destroyed, so every fragment, line fragments included, receives the events it handles.
 */
public class EcBaseFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check keeps a repeated onActivityCreated from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // This runs after registration, so an override already receives events.
        onViewStateRestored(savedInstanceState);
    }

    /**
     * Called once the fragment's saved state (null on a first creation) is back, right after
     * onActivityCreated; this fragment library has no such step of its own.
     */
    public void onViewStateRestored(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        // Registration outlives onDestroyView, so handlers can run while the views are gone.
        // Unregistering here drops the reference EventBus holds.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Fragments hosted inside this one (the transcript's line pages) live in the activity's
     * fragment manager.
     */
    public FragmentManager getChildFragmentManager() {
        return getFragmentManager();
    }

    /**
     * Tells the host that this fragment is set up for the dialog loaded at dialogLoadTimestamp.
     */
    protected void sendFragmentReady(long dialogLoadTimestamp, String name) {
        // The name lets the host tell which fragment became ready. The timestamp lets it ignore
        // reports from an earlier load.
        EventBus.getDefault().post(new EcFragmentReadyEvent(dialogLoadTimestamp, name));
    }

    /**
     * The fragment's own class name; for a generated subclass (Name_) the name of the class it
     * extends, so both report the same name.
     */
    public String getName() {
        Class<?> type = getClass();
        // Example: EcKeyboardFragment_ reports EcKeyboardFragment. Any class without the trailing
        // underscore keeps its own name.
        if (type.getSimpleName().endsWith("_") && type.getSuperclass() != null) {
            type = type.getSuperclass();
        }
        return type.getSimpleName();
    }

    /**
     * The dialog (re)loaded; subclasses that show it override this and call super.
     */
    public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {
    }

    /**
     * A learn answer was checked; subclasses that show it override this and call super.
     */
    public void onEventMainThread(EcLearnAnswerEvent event) {
    }
}
