/*
 * Robolectric tests drive EcDialogDetailActivity_ through clicks and events posted on the default
 * EventBus, and idle the main looper each time so the posted work runs before the assertions.
 * Every test starts the stub servers and reaches the player through openMode, which reuses the
 * opening and waiting helpers of EcDialogDetailActivityTest. The tests cover the word study card,
 * the try-again and completed-all post-rolls, Facebook share with no Facebook reachable, finishing
 * twice, and the closed-caption choice. Reflection reads a private player index and swaps the
 * static Config.enableFacebookShare flag, which the After method writes back together with
 * clearing the Facebook session.
 */
package com.galteren.android.core.newdesign.activity;

import static com.galteren.android.core.newdesign.activity.EcDialogDetailActivityTest.open;
import static com.galteren.android.core.newdesign.activity.EcDialogDetailActivityTest.waitLoaded;
import static com.galteren.android.core.newdesign.activity.EcDialogDetailActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.events.EcPostRollShowCompletedAllActivitiesEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.fragment.EcPostRollCompletedAllActivitiesDialogFragment;
import com.galteren.android.core.util.Config;
import com.facebook.Session;
import com.facebook.SessionState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;

import de.greenrobot.event.EventBus;
import stubserver.StubServers;

/**
 * More jobs of the lesson screen: the word study card, the post-rolls, Facebook share and finishing.
 */
@RunWith(RobolectricTestRunner.class)
public class EcDialogDetailMoreJobsTest {

    @Before
    public void setUp() {
        StubServers.start();
    }

    /**
     * Opens lesson dialogId and waits for it to load, then clicks the mode button and idles the
     * main looper so the click's posted work runs. It returns only once ecLineTranscriptText
     * exists, so callers can look up the player views at once; the caller picks the mode by the
     * button id.
     */
    private static EcDialogDetailActivity_ openMode(long dialogId, int button) throws Exception {
        final EcDialogDetailActivity_ activity = open(dialogId);
        waitLoaded(activity);
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.ecLineTranscriptText) != null;
            }
        });
        return activity;
    }

    @Test
    public void tappingAFeaturedWordShowsItsStudyCardWithPhonemeTiles() throws Exception {
        EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonWatch);
        // Takes the first featured word of the first line, so lesson 1101 must have one there or
        // get(0) throws.
        EcWord word = activity.getEcDialog().getLines().get(0).getLineFeaturedWordMatches().get(0).getEcWord();

        // Posting the event does the work of the tap on the word; the idle lets the subscriber lay
        // out the card before it is checked.
        EventBus.getDefault().post(new EcWordDetailShowEvent(word, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecStudyCardContainer).getVisibility());
        assertEquals(word.getOrthography(),
                ((TextView) activity.findViewById(R.id.ecWordTitle)).getText().toString());
        // One tile per whitespace-separated sound of the pronunciation; trim drops edge spaces so
        // split yields no empty first token, e.g. three sounds separated by one or two spaces
        // count 3.
        int phonemes = word.getPronunciation().trim().split("\\s+").length;
        // With a single sound the tile count would prove little, so the word must have two or
        // more.
        assertTrue(phonemes > 1);
        assertEquals(phonemes, ((ViewGroup) activity.findViewById(R.id.ecPhonemesContainer)).getChildCount());

        activity.findViewById(R.id.ecDismissStudyCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The check accepts the card hidden either as GONE or as INVISIBLE.
        assertTrue(activity.findViewById(R.id.ecStudyCardContainer).getVisibility() != View.VISIBLE);
    }

    /** The line the player plays next (it keeps the index before it: playing increments first). */
    private static int nextLine(EcDialogDetailActivity activity) throws Exception {
        Object player = activity.getSupportFragmentManager().findFragmentById(R.id.ecVideoPlayerFragment);
        // currentLineIndex is read from the superclass of the fragment's runtime class, so the
        // player found by id must directly extend the class declaring that field, else
        // getDeclaredField throws NoSuchFieldException.
        Field index = player.getClass().getSuperclass().getDeclaredField("currentLineIndex");
        index.setAccessible(true);
        // Example: before any line plays the index is -1, giving 0; after the try-again below it
        // is 0, giving 1.
        return index.getInt(player) + 1;
    }

    /** A lesson no other test watches (with 1101 this failed after EcDialogDetailActivityTest had watched it all). */
    @Test
    public void anIncompleteModeEndsOnTheTryAgainPostRollWhichGoesBackToTheFirstLineLeft() throws Exception {
        EcDialogDetailActivity_ activity = openMode(1102, R.id.ecVideoModeButtonWatch);
        int lines = activity.getEcDialog().getLines().size();
        EventBus.getDefault().post(new EcVideoLineEndEvent(activity.getEcDialog().getLines().get(0), 0));
        EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment postRoll = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("post_roll");
        Bundle bundle = postRoll.getArguments();
        assertFalse(bundle.getBoolean("activityCompleted"));
        assertEquals(1, bundle.getInt("numberOfLinesWatched"));
        // The expected text fills watch_repeated with 1 watched and the line count, then strips
        // anything shaped like a tag, since the TextView holds plain text.
        assertEquals(activity.getString(R.string.watch_repeated, 1, lines).replaceAll("<[^>]*>", ""),
                ((TextView) postRoll.getDialog().findViewById(R.id.postroll_msg3)).getText().toString());

        assertEquals(0, nextLine(activity));
        postRoll.getDialog().findViewById(R.id.btnTryAgain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back to the first line not yet watched.
        assertEquals(1, nextLine(activity));
        // After dismissal the fragment's dialog can be null, so a null dialog counts as not
        // showing.
        assertFalse(postRoll.getDialog() != null && postRoll.getDialog().isShowing());
        assertTrue(activity.isPlayerShowing());
    }

    /**
     * Posts the completed-all event and returns the fragment tagged completed_post_roll, or null
     * when none was added.
     */
    private static DialogFragment completedAll(EcDialogDetailActivity_ activity) {
        EventBus.getDefault().post(new EcPostRollShowCompletedAllActivitiesEvent());
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("completed_post_roll");
    }

    @Test
    public void allModesCompletedShowsTheCelebrationAndCloseLeavesThePlayer() throws Exception {
        // The celebration opens from the event in Speak mode here, and in Watch mode in the
        // Facebook test.
        EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonSpeak);
        DialogFragment postRoll = completedAll(activity);
        assertTrue(postRoll instanceof EcPostRollCompletedAllActivitiesDialogFragment);
        assertTrue(postRoll.getDialog().isShowing());

        postRoll.getDialog().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(postRoll.getDialog() != null && postRoll.getDialog().isShowing());
        // Close leaves the player for the lesson screen without finishing the activity.
        assertFalse(activity.isPlayerShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Value of the static Config.enableFacebookShare saved by the Facebook test before it forces
     * the flag on; the After method writes it back.
     */
    private Object facebookShare;

    @After
    public void restoreFacebookShare() throws Exception {
        // Writes back the saved flag, clears the Facebook session left in CLOSED_LOGIN_FAILED so
        // no later test reads it, then calls EcDialogDetailActivityTest.closeAll.
        facebookShareField().set(null, facebookShare);
        Session.setActiveSession(null);
        EcDialogDetailActivityTest.closeAll();
    }

    private static Field facebookShareField() throws Exception {
        // enableFacebookShare is static, so get and set take null as the object; setAccessible
        // allows the access whatever its visibility.
        Field field = Config.class.getDeclaredField("enableFacebookShare");
        field.setAccessible(true);
        return field;
    }

    @Test
    public void facebookShareFailsGracefullyAndFinishingReturnsToTheCaller() throws Exception {
        // Save the flag before forcing it on, so the After method can restore it.
        facebookShare = facebookShareField().get(null);
        facebookShareField().set(null, Boolean.TRUE);
        EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonWatch);
        DialogFragment postRoll = completedAll(activity);

        View facebook = postRoll.getDialog().findViewById(R.id.btnFacebook);
        // With the flag set to TRUE the Facebook button is visible.
        assertEquals(View.VISIBLE, facebook.getVisibility());
        facebook.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No Facebook here: the login session closes, nothing is shared, the lesson stays open.
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertTrue(activity.isPlayerShowing());
        assertFalse(activity.isFinishing());

        // Finishing from the player returns to the lesson; finishing from the lesson returns to the app.
        EventBus.getDefault().post(new com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isPlayerShowing());
        // A second finish event, now with the player closed, finishes the activity itself.
        EventBus.getDefault().post(new com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closedCaptionsCanShowOnlyTheChineseTranscript() throws Exception {
        EcDialogDetailActivity_ activity = openMode(1101, R.id.ecVideoModeButtonWatch);
        // The closed-caption button opens a two-choice list dialog under the tag Close Caption.
        activity.findViewById(R.id.ecVideoStatusClosedCaption).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((DialogFragment) activity
                .getSupportFragmentManager().findFragmentByTag("Close Caption")).getDialog();
        android.widget.ListView choices = dialog.getListView();
        assertEquals(2, choices.getCount());

        Preferences preferences = new Preferences(activity);
        try {
            // English off, Chinese stays on.
            choices.performItemClick(choices.getChildAt(0), 0, 0);
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(preferences.isEnglishTranscriptEnabled());
            assertTrue(preferences.isLocalTranscriptEnabled());
            assertEquals(View.GONE, activity.findViewById(R.id.ecLineTranscriptText).getVisibility());
            TextView chinese = (TextView) activity.findViewById(R.id.ecLineTranslationText);
            assertEquals(View.VISIBLE, chinese.getVisibility());
            assertEquals(activity.getEcDialog().getLines().get(0).getTranslation(), chinese.getText().toString());
        } finally {
            // Both transcripts are turned back on even when an assertion fails, so the next test
            // starts with both shown.
            preferences.setEnglishTranscript(true);
            preferences.setLocalTranscript(true);
        }
    }
}
