package com.galteren.android.core.newdesign.activity;

import static com.galteren.android.core.newdesign.activity.EcDialogDetailActivityTest.open;
import static com.galteren.android.core.newdesign.activity.EcDialogDetailActivityTest.waitLoaded;
import static com.galteren.android.core.newdesign.activity.EcDialogDetailActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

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
        EcWord word = activity.getEcDialog().getLines().get(0).getLineFeaturedWordMatches().get(0).getEcWord();

        EventBus.getDefault().post(new EcWordDetailShowEvent(word, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.ecStudyCardContainer).getVisibility());
        assertEquals(word.getOrthography(),
                ((TextView) activity.findViewById(R.id.ecWordTitle)).getText().toString());
        int phonemes = word.getPronunciation().trim().split("\\s+").length;
        assertTrue(phonemes > 1);
        assertEquals(phonemes, ((ViewGroup) activity.findViewById(R.id.ecPhonemesContainer)).getChildCount());

        activity.findViewById(R.id.ecDismissStudyCard).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.ecStudyCardContainer).getVisibility() != View.VISIBLE);
    }
}
