/*
 * Shows a word study card that is driven by EventBus events. An EcShowWordStudyCardEvent fills the
 * card, auto-plays the word audio and re-enables the speaker button; an EcWordDetailHideEvent,
 * which the dismiss button also posts, hides the card and stops audio. A speaker tap disables the
 * button and plays the whole word, then each EcWordStudyCardPlayPhonemesEvent plays the next
 * phoneme sound and highlights its tile. When no phonemes are left, the whole word plays again and
 * the button is re-enabled. phonemeSoundIds and phonemeSoundIdsIndex are the shared cursor for
 * this sequence, and the show event must come first because it sets the tile, audio URL and ids
 * the other handlers read.
 */
package com.galteren.android.core.newdesign.fragment;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.WordDetailAudioPlayer;
import com.galteren.android.core.audio.player.WordStudyCardAudioPlayer;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcShowWordStudyCardEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayPhonemesEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayRecorderWordEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlaySingleWordRecordEvent;
import com.galteren.android.core.newdesign.widgets.EcWordPhonemeTile;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@EFragment(resName = "ec_word_study_card_fragment")
public class EcWordStudyCardFragment extends EcBaseFragment {

    @StringRes
    String ok;

    @StringRes
    String quiz_continue;

    @ViewById
    TextView ecWordTitle;

    @ViewById
    TextView ecWordDefinition;

    @ViewById
    TextView ecWordLocalizedDefinition;

    @ViewById
    TextView ecWordExample;

    @ViewById
    ImageView ecWordSpeaker;

    @ViewById
    LinearLayout ecPhonemesContainer;

    @ViewById
    TextView ecWordPartOfSpeech;

    @ViewById
    Button ecDismissStudyCard;

    @ViewById
    HorizontalScrollView ecPhonemesScrollView;

    @ViewById
    ViewGroup ecStudyCardContainer;

    /**
     * Sound ids of the current word's phonemes in tile order; rebuilt on each show event, and
     * filled on a speaker tap only if still empty.
     */
    private List<Integer> phonemeSoundIds = new ArrayList<Integer>();
    /**
     * Position of the next phoneme to play; it equals phonemeSoundIds.size() when the sequence is
     * done and returns to 0 whenever the speaker button is re-enabled.
     */
    private int phonemeSoundIdsIndex = 0;

    private long ecWordHeadId;

    private String audioUrl;

    private EcWordPhonemeTile ecWordPhonemeTile;

    private EcConstants.ActivityType activityType;

    /**
     * These ids are used only in the analytics event sent on speaker taps.
     */
    private long ecDialogId, ecLineId;

    private int lineIndex;

    private EcSpokenWord ecSpokenWord;

    /**
     * Copied from the show event and handed back in the hide event posted by the dismiss button.
     */
    private boolean showKeyBoardAfter;

    @Click(resName = "ecWordSpeaker")
    protected void wordAudioClicked() {
        // The button stays disabled until the phoneme sequence ends, so a second tap cannot
        // restart playback midway.
        setAudioButtonClickable(false);
        // Only an empty list is filled, so repeated taps never add the same ids twice.
        if (null != ecWordPhonemeTile && null != ecWordPhonemeTile.getPhonemeSoundIds() && phonemeSoundIds.size() == 0) {
            addAllPhonemeSoundsIdsToList();
        }
        //Always play the full word first.
        WordStudyCardAudioPlayer.play(getActivity(), audioUrl, true);
        // The analytics event is built from the dialog, line and word head ids recorded by the
        // last show event.
        sendGaEvent();
    }

    protected void setAudioButtonClickable(boolean isClickable) {
        // Re-enabling restarts the phoneme sequence from its first sound; disabling leaves the
        // index where it is.
        if (isClickable) {
            phonemeSoundIdsIndex = 0;
        }
        ecWordSpeaker.setClickable(isClickable);
    }

    @Click(resName = "ecDismissStudyCard")
    protected void dismissStudyCard() {
        // This fragment's own handler for this event hides the card, so posting it is how
        // dismissal happens.
        EventBus.getDefault().post(new EcWordDetailHideEvent(lineIndex, showKeyBoardAfter));
        stopWordAudio();
    }

    public void onEventMainThread(EcShowWordStudyCardEvent event) {
        UITools.show(ecStudyCardContainer);
        // The root view is clickable while the card is shown and made unclickable again by the
        // hide handler.
        getView().setClickable(true);
        // Resets the index to 0, so a new word's phonemes start from the first tile.
        setAudioButtonClickable(true);
        EcWord ecWord = event.getEcWord();
        activityType = event.getActivityType();
        ecDialogId = event.getEcDialogId();
        ecLineId = event.getEcLineId();
        ecWordHeadId = ecWord.getWordHeadId();
        lineIndex = event.getEcLineIndex();

        showKeyBoardAfter = event.getShowKeyBoardAfter();

        ecSpokenWord = event.getEcSpokenWord();
        // A recorded spoken word switches the speaker icon to the compare image.
        if (null != ecSpokenWord) {
            ecWordSpeaker.setImageResource(R.drawable.compare);
        } else {
            ecWordSpeaker.setImageResource(R.drawable.hearword_normal);
        }

        audioUrl = ecWord.getAudioUrl();
        // Words without an audio URL are shown without auto-play.
        if (null != audioUrl) {
            playWordAudio(audioUrl);
        }
        ecDismissStudyCard.setText(getStudyCardDismissButtonText(event.getActivityType()));
        setStudyCardDetails(ecWord, event.getEcSpokenWord());
    }

    private void stopWordAudio() {
        WordStudyCardAudioPlayer.stop();
    }

    /**
     * Runs for every hide event, whether posted by the dismiss button or elsewhere.
     */
    public void onEventMainThread(EcWordDetailHideEvent event) {
        getView().setClickable(false);
        stopWordAudio();
        UITools.hide(ecStudyCardContainer);
    }

    public void onEvent(EcWordStudyCardPlayPhonemesEvent event) {
        // Example: with three ids, the first three events play and highlight tiles 0, 1 and 2
        // while the index advances; the fourth finds index 3 equal to the size, replays the whole
        // word and re-enables the speaker, which resets the index to 0.
        if (phonemeSoundIds.size() != phonemeSoundIdsIndex) {
            playWordAudio(phonemeSoundIds.get(phonemeSoundIdsIndex));
            ecWordPhonemeTile.highLightCurrentPhonemeTile(phonemeSoundIdsIndex);
            phonemeSoundIdsIndex++;
        } else {
            WordStudyCardAudioPlayer.play(getActivity(), audioUrl, false);
            setAudioButtonClickable(true);
        }
    }

    public void onEvent(EcWordStudyCardPlaySingleWordRecordEvent event) {
        // Only dialog-speak cards request the recorded segment, using start and end times from the
        // spoken word saved by the show event.
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
            EventBus.getDefault().post(new EcWordStudyCardPlayRecorderWordEvent(ecSpokenWord.getStartTime(), ecSpokenWord.getEndTime()));
        }
    }

    private void setStudyCardDetails(EcWord ecWord, EcSpokenWord ecSpokenWord) {
        // The previous word's ids and tile are cleared first so nothing carries over between
        // words.
        phonemeSoundIds.clear();
        if (ecWordPhonemeTile != null) {
            ecWordPhonemeTile.clearPhonemeContainer();
            ecWordPhonemeTile = null;
        }
        // A word without a pronunciation gets no tile, which leaves ecWordPhonemeTile null and
        // phonemeSoundIds empty.
        if (ecWord.getPronunciation() != null) {
            ecWordPhonemeTile = new EcWordPhonemeTile(getActivity(), ecPhonemesScrollView, ecPhonemesContainer, activityType, ecWord, ecSpokenWord);
            addAllPhonemeSoundsIdsToList();
        }
        ecWordDefinition.setText(ecWord.getDefinition());
        ecWordTitle.setText(ecWord.getOrthography());
        ecWordExample.setText(ecWord.getExample());
        String partOfSpeech =  ECStringUtils.getPartsOfSpeech(getActivity(),ecWord.getPartOfSpeech());
        ecWordPartOfSpeech.setText(partOfSpeech + " ");
        // Stops any study-card playback left over from the previous word.
        stopWordAudio();
    }

    private void addAllPhonemeSoundsIdsToList() {
        phonemeSoundIds.addAll(ecWordPhonemeTile.getPhonemeSoundIds());
    }

    private String getStudyCardDismissButtonText(EcConstants.ActivityType activityType) {

        // DIALOG_SPEAK cards show the ok string; every other activity type shows quiz_continue.
        return  (activityType == EcConstants.ActivityType.DIALOG_SPEAK) ? ok : quiz_continue;
    }

    /**
     * URL audio goes through WordDetailAudioPlayer, while the resource-id overload below uses
     * WordStudyCardAudioPlayer.
     */
    private void playWordAudio(String audioUrl) {
        WordDetailAudioPlayer.play(getActivity(), audioUrl);
    }

    private void sendGaEvent() {

        EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select",
                EcGaEventsUtil.getGaShowWordDetailEvent(ecDialogId, ecLineId, ecWordHeadId,
                        EcGaEventsUtil.getPlayerVersion(getActivity()), activityType, NetworkHelper.getConnectivityType(getActivity())),
                EcGaEventsUtil.getGaEventTimeStamp());
    }

    private void playWordAudio(int soundResId) {
        WordStudyCardAudioPlayer.play(getActivity(), soundResId);
    }
}
