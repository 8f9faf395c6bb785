/*
 * Shows an on-screen QWERTY keyboard when an EcKeyboardShowEvent arrives and hides it on an
 * EcKeyboardHideEvent. The show event's dialog, line, word, line index and allowed letters are
 * kept in fields, and the keyboard is then rebuilt from them. Key presses are filtered against
 * those letters and posted on the EventBus as EcKeyboardEvent. The slow-speak button posts
 * whatever context the last show event stored, so before any show event it carries nulls and index
 * 0.
 */
package com.galteren.android.core.newdesign.fragment;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.events.EcKeyboardEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.util.EcKeyboardUtils;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.widget.EcKeyboardView;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_keyboard_fragment")
public class EcKeyboardFragment extends EcBaseFragment {

    @ViewById
    EcKeyboardView ecKeyboard;

    @ViewById
    ViewGroup ecKeyboardContainer;

    @ViewById
    ImageView ecKeyboardSlowSpeak;

    @ViewById
    ViewGroup ecKeyboardSlowSpeakContainer;

    /**
     * Context copied from the latest show event and replaced by the next one; read back only by
     * slowSpeakClicked.
     */
    private EcDialog ecDialog;
    private EcLine ecLine;
    private EcWord ecWord;
    private int lineIndex;
    /**
     * Letters the keyboard accepts for the current word, applied both as the view's allowable
     * chars and as the onKey filter.
     */
    private String enabledLetters;

    @Click(resName = "ecKeyboardSlowSpeak")
    public void slowSpeakClicked() {
        // The trailing true is passed unchanged to the event constructor along with the stored
        // context.
        EventBus.getDefault().post(new EcSlowSpeakClickedEvent(ecDialog, ecLine, ecWord, lineIndex, true));
    }

    private void initKeyBoard() {
        // A fresh Keyboard is built from the qwerty XML on every show event and replaces the
        // previous one.
        Keyboard kb = new Keyboard(getActivity(), R.xml.qwerty);
        ecKeyboard.setKeyboard(kb);
        ecKeyboard.setAllowableChars(enabledLetters);
        ecKeyboard.setPreviewEnabled(false);
        ecKeyboard.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onPress(int primaryCode) {

            }

            @Override
            public void onRelease(int primaryCode) {

            }

            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                // Only letters allowed for the current word, or function keys, are forwarded; keys
                // carry upper-case letters, so the letters are compared in upper case
                if (enabledLetters.toUpperCase(java.util.Locale.US).contains(String.valueOf(EcKeyboardUtils.getKeyLetter(primaryCode)))
                        || EcKeyboardUtils.isFunctionKey(primaryCode)) {
                    // For example, with enabledLetters "cat" the check runs against "CAT", so a
                    // key whose letter is A is posted and one whose letter is B is dropped unless
                    // it is a function key.
                    EventBus.getDefault().post(new EcKeyboardEvent(primaryCode));
                }
            }

            @Override
            public void onText(CharSequence charSequence) {

            }

            @Override
            public void swipeLeft() {

            }

            @Override
            public void swipeRight() {

            }

            @Override
            public void swipeDown() {

            }

            @Override
            public void swipeUp() {

            }
        });

        // Forces a redraw so the new keyboard and allowed characters are drawn at once.
        ecKeyboard.invalidate();
    }

    /**
     * The onEventMainThread name makes EventBus deliver this on the main thread, which the view
     * calls here require.
     */
    public void onEventMainThread(EcKeyboardShowEvent event) {
        ecDialog = event.getEcDialog();
        ecLine = event.getEcLine();
        lineIndex = event.getLineIndex();
        ecWord = event.getEcWord();
        enabledLetters = event.getEnabledLetters();
        // Fields are assigned before initKeyBoard because it reads enabledLetters.
        initKeyBoard();
        UITools.show(ecKeyboardContainer);
        // A clickable root consumes touches, so taps while the keyboard is visible do not reach
        // views beneath the fragment.
        getView().setClickable(true);
    }

    public void onEventMainThread(EcKeyboardHideEvent event) {
        UITools.hide(ecKeyboardContainer);
        // Undoes the show handler's clickable flag so touches pass through again once the keyboard
        // is hidden.
        getView().setClickable(false);
    }
}
