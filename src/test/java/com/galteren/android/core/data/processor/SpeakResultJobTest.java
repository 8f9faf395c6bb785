/*
 * Builds a small content database: an active email login for account 7, dialog 100 in English, and
 * a speak activity 500 linked to it. A recognizer result parsed from the shared XML fixture then
 * goes through EcProgressManager.processSpeakResultXml. The test checks the returned EcSpokenLine
 * and reloads the dialog progress for account 7 from EcProgressDb to see what was saved, down to
 * words and phonemes. It then scores the stored line a second time to show that no second row
 * appears.
 */
package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcDialogActivityMatch;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultXmlProcessor;
import com.galteren.android.core.speakresult.SpeakResultXmlPullParserTest;
import com.galteren.android.core.util.EcConstants;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeakResultJobTest {

    private Context context;
    private EcDialog dialog;

    @Before
    public void setUp() throws Exception {
        // Runs before the init calls so that isInited flags left set by an earlier test do not
        // stop these databases from opening for this application.
        ProgressRulesTest.openDatabases(EcContentDb.class, EcProgressDb.class);
        context = RuntimeEnvironment.getApplication();
        EcContentDb content = EcContentDb.getInstance();
        content.init(context);
        EcProgressDb.getInstance().init(context);

        // An active email login supplies account id 7, the account the progress is loaded for
        // below.
        EcLogin login = new EcLogin();
        login.setType(EcConstants.LoginType.EMAIL.getValue());
        login.setAccountId(7L);
        login.setIsActive(true);
        login.setAccessToken("token");
        login.setAccessSecret("secret");
        content.upsertLogin(login);

        EcDialog ecDialog = new EcDialog();
        ecDialog.setDialogId(100L);
        ecDialog.setLanguage("en");
        content.upsertDialog(ecDialog);
        content.upsertActivity(new EcActivity(500L, EcConstants.ActivityType.DIALOG_SPEAK.getValue(), 10));
        // Dialog 100 is linked to speak activity 500 through a match row, which gives the dialog a
        // speak activity for the result to be stored under.
        content.upsertDialogActivityMatchesInTx(Collections.singletonList(new EcDialogActivityMatch(null, 100L, 500L)));
        // Read back from the database, so the test works with the stored row and not the object it
        // built.
        dialog = content.loadDialog(100L);
    }

    /** A recognizer result is graded and stored with its words and phonemes under the dialog's speak progress. */
    @Test
    public void speakResultIsScoredAndStored() {
        SpeakResult xml = new SpeakResultXmlProcessor().parseXml(SpeakResultXmlPullParserTest.XML);
        EcProgressManager manager = EcProgressManager.getInstance();
        EcSpokenLine line;
        try {
            // The existing-line argument is null here and the stored line on the second call
            // below.
            line = manager.processSpeakResultXml(context, dialog, null, xml);
        } catch (Exception e) {
            // Checked exceptions are wrapped so the test needs no throws clause and still fails
            // with the cause.
            throw new AssertionError(e);
        }

        assertNotNull(line.getSpokenLineId());
        assertEquals(1001L, line.getLineId());
        assertEquals("B", line.getGrade());
        assertEquals(8, (int) line.getPoints());
        assertEquals(0.8d, line.getPointsScore(), 1e-9);
        assertEquals(EcConstants.SpokenLineStatus.GOOD.getValue(), (int) line.getStatus());
        assertEquals(EcConstants.ProgressStatus.COMPLETED.getValue(), (int) line.getProgressStatus());

        EcProgressDb db = EcProgressDb.getInstance();
        EcDialogProgress progress;
        try {
            // Loaded for dialog 100 under account 7, the active login set up above.
            progress = db.loadDialogProgress(100, 7);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        EcSpokenLine stored = progress.getSpeakActivityProgress().getSpokenLines().get(0);
        assertEquals(line.getSpokenLineId(), stored.getSpokenLineId());
        assertEquals("B", stored.getGrade());
        assertEquals(10, (int) stored.getMaxPoints());
        // Reset before reading so the words are fetched again and not taken from a list cached on
        // the object.
        stored.resetSpokenWords();
        List<EcSpokenWord> words = stored.getSpokenWords();
        assertEquals(2, words.size());
        // The two words may come back in either order, so the one with word root 51 is picked by
        // its id.
        EcSpokenWord hello = words.get(0).getWordRootId() == 51 ? words.get(0) : words.get(1);
        assertEquals(52L, hello.getWordInstanceId());
        assertEquals(1, (int) hello.getSequence());
        assertEquals(EcConstants.SpokenWordEvaluation.MATCH.getValue(), (int) hello.getEvaluation());
        hello.resetSpokenPhonemes();
        assertEquals(2, hello.getSpokenPhonemes().size());
        // The second phoneme of that word is marked BAD even though the word as a whole is a
        // MATCH.
        assertEquals(EcConstants.SpokenPhonemeStatus.BAD.getValue(), (int) hello.getSpokenPhonemes().get(1).getStatus());

        // Scoring the same line again updates it in place.
        try {
            manager.processSpeakResultXml(context, dialog, stored, xml);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Both lists are reset so the counts reflect the rows now stored: still one line with two
        // words, not doubled.
        progress.getSpeakActivityProgress().resetSpokenLines();
        assertEquals(1, progress.getSpeakActivityProgress().getSpokenLines().size());
        stored.resetSpokenWords();
        assertEquals(2, stored.getSpokenWords().size());
    }
}
