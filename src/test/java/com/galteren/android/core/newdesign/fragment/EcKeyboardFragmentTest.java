/*
 * A Robolectric test attaches EcKeyboardFragment_ to a bare FragmentActivity, shows it with an
 * EcKeyboardShowEvent on the default EventBus, and feeds keys straight to the KeyboardView's
 * action listener. The Keys subscriber records each EcKeyboardEvent the fragment posts, so the
 * recorded list shows which keys passed the filter; it is registered only after the fragment is
 * attached and unregistered after the test.
 */
package com.galteren.android.core.newdesign.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galteren.android.core.R;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The learn keyboard lets through the letters of the word and its distractors, and Done and
 * Delete; other letters do nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EcKeyboardFragmentTest {

    /** Hears the keys the keyboard passes on. */
    public static class Keys {
        /**
         * Key codes in the order their events arrive.
         */
        final List<Integer> codes = new ArrayList<Integer>();

        public void onEvent(EcKeyboardEvent event) {
            codes.add(event.getKeyCode());
        }
    }

    private final Keys keys = new Keys();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(keys);
    }

    @Test
    public void onlyTheWordsLettersAndItsDistractorsAreTyped() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EcKeyboardFragment_ keyboard = new EcKeyboardFragment_();
        // executePendingTransactions runs the add now, so the fragment's views exist before
        // findViewById.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, keyboard).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault().register(keys);

        // The word as spelled in the lesson, then its upper-case distractors.
        EventBus.getDefault().post(new EcKeyboardShowEvent(null, null, null, 0, "morning" + "XQ"));
        shadowOf(Looper.getMainLooper()).idle();
        View container = activity.findViewById(R.id.ecKeyboardContainer);
        assertEquals(View.VISIBLE, container.getVisibility());

        KeyboardView view = (KeyboardView) activity.findViewById(R.id.ecKeyboard);
        // getOnKeyboardActionListener is protected in KeyboardView, so reflection reaches the
        // listener the fragment set.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keyListener = (KeyboardView.OnKeyboardActionListener) listener.invoke(view);
        // M, O and R are in the lower-case word and X is a distractor, so they pass; Z and A are
        // in neither and must be dropped, giving MORX.
        for (char c : "MORXZA".toCharArray()) {
            keyListener.onKey(c, new int[] {c});
        }
        keyListener.onKey(Keyboard.KEYCODE_DELETE, null);
        // Delete and key code 10 are not letters yet both pass through.
        keyListener.onKey(10, null);

        List<Integer> expected = new ArrayList<Integer>();
        for (char c : "MORX".toCharArray()) {
            expected.add((int) c);
        }
        expected.add(Keyboard.KEYCODE_DELETE);
        expected.add(10);
        assertEquals(expected, keys.codes);
    }
}
