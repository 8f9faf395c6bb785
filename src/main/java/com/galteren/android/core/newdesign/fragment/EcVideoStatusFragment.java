/*
 * Drives the status strip under the dialog video player, reacting only to EventBus events
 * delivered on the main thread and to clicks. An EcVideoPlayerUpdateUiEvent stores the dialog,
 * course id and activity type, which the line-end, learn-answer and getLines() paths read later.
 * Word events store the current word and line index, which the dictionary click sends back out.
 * Recording events swap the status container for the VU meter. Speak results toggle the small
 * record and compare buttons and a random good or bad message. Learn answers fade a correct or
 * incorrect label and then post an animation-end event.
 */
package com.galteren.android.core.newdesign.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.audio.events.EcAudioRecorderVolumeEvent;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcLineIndicatorSelectedEvent;
import com.galteren.android.core.newdesign.events.EcPlaySpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcRecordStopButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcStartSpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoSpeakResultPostAnimation;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusAnimationEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowSmallCompareButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogEndTimeDurationEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogStartTimeEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.EventBus_Post_Word_Score;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.FadeAnimations;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.video.widget.VUMeterView;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Each public onEventMainThread overload is matched by event type, so adding a handler only needs
 * a new parameter type.
 */
@EFragment(resName = "ec_video_status_fragment")
public class EcVideoStatusFragment
    extends EcBaseFragment
{
  @ViewById
  RelativeLayout    statusContainer;
  @ViewById
  TextView          ecVideoStatusIncorrectText;
  @ViewById
  TextView          ecVideoStatusCorrectText;
  @ViewById
  TextView          ecVideoStatusText;
  @ViewById
  ImageView         ecVideoStatusDictionary;
  @ViewById
  VUMeterView       ecVideoStatusVuMeter;
  @ViewById
  TextView          ecVideoStatusStartTime;
  @ViewById
  TextView          ecVideoStatusEndTime;
  @ViewById
  ImageView         ecVideoStatusSpeakSmallCompare;
  @ViewById
  ImageView         ecVideoStatusSpeakSmallRecord;
  @ViewById
  ImageView         ecVideoStatusClosedCaption;
  @ViewById
  TextView          ecSpeakResultMessage;
  @ViewById
  TextView          ecVideoStatusLearnTip;

  private static final int FADE_OUT_DURATION = 1500;

  /**
   * Stays null until the first EcVideoPlayerUpdateUiEvent, so getLines() falls to its
   * featured-lines branch before then.
   */
  private EcConstants.ActivityType activityType;
  private EcDialog                 ecDialog;
  /**
   * Set by the status-update and featured-word events and read by dictionaryClicked.
   */
  private EcWord                   ecWord;
  private int                      lineIndex;
  /**
   * -1 means no course, which makes getLines() use the dialog's general featured lines instead of
   * a course's.
   */
  private long                     courseId  = -1;

  @Click(resName = "ecVideoStatusClosedCaption")
  public void closedCaptionClicked()
  {
    EventBus.getDefault().post(new EcVideoStatusShowCloseCaptionEvent());
  }

  @Click(resName = "ecVideoStatusLearnPlay")
  public void learnPlayClicked()
  {

  }

  @Click(resName = "ecVideoStatusLearnReplay")
  public void learnReplayClicked()
  {

  }

  @Click(resName = "ecVideoStatusDictionary")
  public void dictionaryClicked()
  {
    // Sends whichever word and line index the last status-update or featured-word event stored.
    EventBus.getDefault().post(new EcWordDetailShowEvent(ecWord, lineIndex, true));
  }

  @Click(resName = "ecVideoStatusSpeakSmallRecord")
  public void smallRecordClicked()
  {
    EventBus.getDefault().post(new EcStartSpeakRecordingEvent());
  }

  @Click(resName = "ecVideoStatusSpeakSmallCompare")
  public void smallCompareClicked()
  {
    EventBus.getDefault().post(new EcPlaySpeakRecordingEvent());
  }

  public void onEventMainThread(EcRecordStartButtonClickedEvent recordStartButtonClickedEvent)
  {
    // The meter and the status container are shown one at a time, so recording swaps which one is
    // visible.
    ecVideoStatusVuMeter.setVisibility(View.VISIBLE);
    statusContainer.setVisibility(View.GONE);
  }

  public void onEventMainThread(EcRecordStopButtonClickedEvent recordStopButtonClickedEvent)
  {
    ecVideoStatusVuMeter.setVisibility(View.GONE);
    statusContainer.setVisibility(View.VISIBLE);
  }

  public void onEventMainThread(EcAudioRecorderVolumeEvent audioRecorderVolumeEvent)
  {
    ecVideoStatusVuMeter.update(audioRecorderVolumeEvent.getVolume());
  }

  public void onEventMainThread(EcVideoPlayerUpdateUiEvent updateUiEvent)
  {
    // These three fields must be set before line-end and learn-answer events, which read ecDialog
    // and activityType.
    ecDialog = updateUiEvent.getEcDialog();
    courseId = updateUiEvent.getCourseId();
    activityType = updateUiEvent.getActivityType();
    hideOrShowClosedCaptionButton();

    // Each new dialog starts with the speak buttons and the meter hidden.
    showSmallSpeakCompare(false);
    showSmallSpeakRecord(false);
    ecVideoStatusVuMeter.setVisibility(View.GONE);

    sendFragmentReady(updateUiEvent.getDialogLoadTimestamp(), getName());
  }

  private void hideOrShowClosedCaptionButton()
  {
    // Only the watch activity offers closed captions; every other type, including null, hides the
    // button.
    if (activityType == EcConstants.ActivityType.DIALOG_WATCH)
    {
      showClosedCaption(true);
    }
    else
    {
      showClosedCaption(false);
    }
  }

  public void onEventMainThread(EcPostRollResetFlagEvent postRollResetFlagEvent)
  {
    showSmallSpeakCompare(false);
    showSmallSpeakRecord(false);
  }

  public void onEventMainThread(EcDialogNextActivityEvent nextActivityEvent)
  {
    hideLearnText();
    showDictionary(false);
  }

  public void onEventMainThread(EcVideoLineEndEvent videoLineEndEvent)
  {
    // Only the speak activity reacts to line ends; other types leave the buttons unchanged.
    if (activityType == EcConstants.ActivityType.DIALOG_SPEAK)
    {
      try
      {
        EcActivityProgress activityProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(getActivity(), ecDialog);
        if (activityProgress != null)
        {
          for (EcSpokenLine spokenLine : activityProgress.getSpokenLines())
          {
            // Reads the primitive value of the line's boxed id so that the comparison is by
            // number.
            if (spokenLine.getLineId() == videoLineEndEvent.getEcLine().getLineId().longValue())
            {
              if (videoLineEndEvent.getHasAudio())
              {
                showSmallSpeakCompare(true);
              }
              break;
            }
          }
        }
      }
      catch (EcException e)
      {
        e.printStackTrace();
      }
    }
  }

  public void onEventMainThread(EcVideoPlayNextLineEvent videoPlayNextLineEvent)
  {
    hideSpeakButtons();
  }

  public void onEventMainThread(EcRecordResultEvent recordResultEvent)
  {
    // The speak buttons are hidden before any message is shown, and the post-animation event
    // brings the record button back later.
    hideSpeakButtons();

    // Compared without regard to case. "OKAY" shows no message, "GOOD" shows a message from the
    // good array, and any other state shows one from the bad array.
    if (!recordResultEvent.getState().equalsIgnoreCase("OKAY")) {
      showSpeakGoodMessage(true, recordResultEvent.getState().equalsIgnoreCase("GOOD"));
    }
  }

  public void onEventMainThread(EcVideoSpeakResultPostAnimation speakResultPostAnimation)
  {
    hideSpeakButtons();
    // After the result animation, only the record button returns and the result message is
    // cleared.
    showSmallSpeakRecord(true);
    showSpeakGoodMessage(false);
  }

  /**
   * Hiding ignores the good or bad choice, so this overload just passes true.
   */
  private void showSpeakGoodMessage(boolean show)
  {
    showSpeakGoodMessage(show, true);
  }

  private void showSpeakGoodMessage(boolean show, boolean goodMessage)
  {
    int visibility = View.GONE;
    if (show)
    {
      visibility = View.VISIBLE;
    }
    ecSpeakResultMessage.setVisibility(visibility);

    if (show)
    {
      Random rand = new Random();
      int strArrayId;
      if (goodMessage) strArrayId = R.array.speak_mode_good_messages;
      else strArrayId = R.array.speak_mode_bad_messages;

      // The array is read on each call and one entry is picked at random. With 3 messages,
      // nextInt(3) picks index 0, 1 or 2, and a single message is used directly.
      String[] messages = getActivity().getResources().getStringArray(strArrayId);
      String lineMessage;
      if (messages.length > 1)
      {
        lineMessage = messages[rand.nextInt(messages.length)];
      }
      else
      {
        lineMessage = messages[0];
      }
      ecSpeakResultMessage.setText(lineMessage);
    }
  }

  private void hideSpeakButtons()
  {
    showSmallSpeakCompare(false);
    showSmallSpeakRecord(false);
  }

  private void showSmallSpeakCompare(boolean show)
  {
    int visibility = View.GONE;
    if (show)
    {
      visibility = View.VISIBLE;
    }
    // Uses GONE, so the hidden button gives up its layout space.
    ecVideoStatusSpeakSmallCompare.setVisibility(visibility);
  }

  private void showSmallSpeakRecord(boolean show)
  {
    int visibility = View.GONE;
    if (show)
    {
      visibility = View.VISIBLE;
    }
    ecVideoStatusSpeakSmallRecord.setVisibility(visibility);
  }

  private void showClosedCaption(boolean show)
  {
    int visibility = View.GONE;
    if (show)
    {
      visibility = View.VISIBLE;
    }
    ecVideoStatusClosedCaption.setVisibility(visibility);
  }

  public void updateStatusEndTime(int duration)
  {
    // The " / " prefix lets the end time read as a total after the start time shown beside it.
    ecVideoStatusEndTime.setText(" / " + ECStringUtils.formatTime(duration));
  }

  public void onEventMainThread(EcVideoStatusUpdateDialogStartTimeEvent startTimeEvent)
  {
    ecVideoStatusStartTime.setText(ECStringUtils.formatTime(startTimeEvent.getStartTime()));
  }

  public void onEventMainThread(EcVideoStatusUpdateDialogEndTimeDurationEvent durationUpdateEvent)
  {
    updateStatusEndTime(durationUpdateEvent.getDuration());
  }

  public void onEventMainThread(EcLearnAnswerEvent learnAnswerEvent)
  {
    // The base class handles the event first, then this fragment updates its own views.
    super.onEventMainThread(learnAnswerEvent);

    hideLearnText();
    showDuration(false);

    // Defaults to the incorrect label, and any word state other than CORRECT keeps it.
    View statusView = ecVideoStatusIncorrectText;
    // These finals shadow the fields and leave them unchanged. The fade listener captures them for
    // the animation-end event.
    final EcWord ecWord = learnAnswerEvent.getEcWord();
    final int lineIndex = learnAnswerEvent.getLineIndex();
    final int wordState = learnAnswerEvent.getWordState();
    if (wordState == EcConstants.LearnedWordState.CORRECT.getValue())
    {
      statusView = ecVideoStatusCorrectText;
    }

    // The score is posted right away with the line id, before the fade starts.
    EventBus.getDefault().post(
        new EventBus_Post_Word_Score(wordState, learnAnswerEvent.getEcLine().getLineId()));

    // The animation-end event is posted only once the 1500 ms fade finishes.
    FadeAnimations.fadeOut(statusView, new Animation.AnimationListener()
    {
      @Override
      public void onAnimationStart(Animation animation)
      {

      }

      @Override
      public void onAnimationRepeat(Animation animation)
      {

      }

      @Override
      public void onAnimationEnd(Animation animation)
      {
        EventBus.getDefault().post(new EcVideoStatusAnimationEndEvent(ecWord, lineIndex, wordState));
      }
    }, FADE_OUT_DURATION);

    // lineIndex indexes the list from getLines(), so it has to count lines under the same filter
    // (all, featured or course-featured) that the sender used. This path also needs ecDialog to be
    // set already.
    EcGaManager.getInstance().sendGaEvent(
        "Player",
        "Player",
        "LearnWord",
        EcGaEventsUtil.getGaEnterAnswerWordDetailEvent(getActivity().getApplicationContext(),
            ecDialog.getDialogId(), getLines().get(lineIndex).getLineId(), ecWord.getWordHeadId(),
            wordState), EcGaEventsUtil.getGaEventTimeStamp());
  }

  /**
   * Watch returns all lines, and so does speak when the featured-only preference is off. Every
   * other case returns featured lines, limited to the course when courseId is set. For example,
   * speak with featured-only on and courseId 12 returns getCourseFeaturedLines(12).
   */
  public List<EcLine> getLines()
  {
    List<EcLine> lines;
  
    if (activityType == EcConstants.ActivityType.DIALOG_WATCH ||
        (activityType == EcConstants.ActivityType.DIALOG_SPEAK && !new Preferences(getActivity()).getSpeakFeaturedLinesOnly()))
    {
      lines = ecDialog.getLines();
    }
    else
    {
      if (courseId == -1)
        lines = ecDialog.getFeaturedLines();
      else
        lines = ecDialog.getCourseFeaturedLines(courseId);
    }

    return lines;
  }

  public void onEventMainThread(EcVideoStatusUpdateEvent videoStatusUpdateEvent)
  {
    this.ecWord = videoStatusUpdateEvent.getEcWord();
    this.lineIndex = videoStatusUpdateEvent.getLineIndex();
    // Both word events show the word and the dictionary icon together and hide the timer in its
    // place.
    showFeaturedWord(ecWord.getOrthography());
    showDictionary(true);
    showDuration(false);
  }

  public void onEventMainThread(EcFeaturedWordStatusEvent featuredWordStatusEvent)
  {
    this.ecWord = featuredWordStatusEvent.getFeaturedWord();
    this.lineIndex = featuredWordStatusEvent.getLineIndex();
    showFeaturedWord(ecWord.getOrthography());
    showDictionary(true);
    showDuration(false);
  }

  public void onEventMainThread(EcKeyboardShowEvent keyboardShowEvent)
  {
    hideLearnText();
    showDictionary(false);
  }

  public void onEventMainThread(EcVideoStartedEvent videoStartedEvent)
  {
    // Playback clears any word or answer label and brings back the timer.
    hideLearnText();
    showDictionary(false);
    showDuration(true);
  }

  public void onEventMainThread(EcTranscriptPageSelectedEvent transcriptPageSelectedEvent)
  {
    // Transcript page changes, line indicator picks and word detail all end any VU-meter display
    // the same way.
    ecVideoStatusVuMeter.setVisibility(View.GONE);
    statusContainer.setVisibility(View.VISIBLE);
  }

  public void onEventMainThread(EcLineIndicatorSelectedEvent lineIndicatorSelectedEvent)
  {
    ecVideoStatusVuMeter.setVisibility(View.GONE);
    statusContainer.setVisibility(View.VISIBLE);
  }

  public void onEventMainThread(EcWordDetailShowEvent wordDetailShowEvent)
  {
    ecVideoStatusVuMeter.setVisibility(View.GONE);
    statusContainer.setVisibility(View.VISIBLE);
  }

  private void showDictionary(boolean show)
  {
    // INVISIBLE keeps the icon's layout space, unlike the GONE used for the speak buttons.
    int visibility = View.INVISIBLE;
    if (show)
      visibility = View.VISIBLE;
    ecVideoStatusDictionary.setVisibility(visibility);
  }

  private void showFeaturedWord(String word)
  {
    int visibility = View.VISIBLE;
    ecVideoStatusText.setVisibility(visibility);
    ecVideoStatusText.setText(word);
  }

  private void showDuration(boolean show)
  {
    // Start and end times are always shown or hidden together.
    ecVideoStatusStartTime.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    ecVideoStatusEndTime.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
  }

  private void hideLearnText()
  {
    // All three labels are cleared as well as hidden, so an old word or answer cannot show up
    // again when a label becomes visible.
    UITools.clearAndHide(ecVideoStatusText);
    UITools.clearAndHide(ecVideoStatusCorrectText);
    UITools.clearAndHide(ecVideoStatusIncorrectText);
  }

  public void onEventMainThread(
      EcVideoStatusShowSmallCompareButtonEvent videoStatusShowSmallCompareButtonEvent)
  {
    // Hiding and then showing leaves the compare button visible whatever its earlier state.
    showSmallSpeakCompare(false);
    showSmallSpeakCompare(true);
  }
}
