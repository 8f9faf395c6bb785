/*
 * Plays a dialog video one cue-timed line at a time for watch, learn and speak activities, and
 * records, grades and replays the learner's speech in speak mode. An EcVideoPlayerUpdateUiEvent
 * supplies the dialog and activity type and sets the video source. The ready-complete event then
 * picks a start line from stored progress. To move to a line, currentLineIndex is set one below
 * the target and playNextLine increments it, seeks to a padded cue start and starts the video; a
 * 250 ms watcher then compares the position with the line's cue end. The mediaPlayerPrepared,
 * onSeek and call-on flags defer seeks and starts until the player is prepared or a seek finishes,
 * and a post-roll dialog summarising progress closes a pass through the lines.
 */
package com.galteren.android.core.newdesign.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.audio.EcAudioRecorder;
import com.galteren.android.core.audio.StatusListener;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderErrorEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderReadyEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.player.RAWAudioPlayer;
import com.galteren.android.core.audio.recognizer.SpeakResult;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcResult;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLogin;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcFeaturedWordStatusEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardDismissEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardShowEvent;
import com.galteren.android.core.newdesign.events.EcLearnComputePlayNext;
import com.galteren.android.core.newdesign.events.EcLearnPlayNextEvent;
import com.galteren.android.core.newdesign.events.EcLineIndicatorSelectedEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcPlaySpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcPostRollShowCompletedAllActivitiesEvent;
import com.galteren.android.core.newdesign.events.EcPostRollShowEvent;
import com.galteren.android.core.newdesign.events.EcPostRollTryAgainButtonEvent;
import com.galteren.android.core.newdesign.events.EcRecordErrorEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcRecordStartButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcRecordStopButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcReplyLineEvent;
import com.galteren.android.core.newdesign.events.EcRetryVideoLoadingEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.newdesign.events.EcStartSpeakRecordingEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPageSelectedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPauseVideoEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPlayVideoEvent;
import com.galteren.android.core.newdesign.events.EcUpdateVideoButtonModeInVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcVideoEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyCompleteEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineCueStarted;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPausedEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayNextLineEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerFragmentFinishEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateTranscriptEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcVideoPostRollTriggerEvent;
import com.galteren.android.core.newdesign.events.EcVideoSpeakResultPostAnimation;
import com.galteren.android.core.newdesign.events.EcVideoStartedEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowCloseCaptionEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusShowSmallCompareButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogEndTimeDurationEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateDialogStartTimeEvent;
import com.galteren.android.core.newdesign.events.EcVideoStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailHideEvent;
import com.galteren.android.core.newdesign.events.EcWordDetailShowEvent;
import com.galteren.android.core.newdesign.events.EcWordStudyCardPlayRecorderWordEvent;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.newrelic.util.EcNewRelicManager;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.LetterGrade;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.StopWatch;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;
import com.googlecode.androidannotations.annotations.res.StringRes;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * Fragment for Dialog Player
 */
@EFragment(resName = "ec_video_player_fragment")
public class EcVideoPlayerFragment extends EcBaseFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Video state
     */
    public enum VIDEO_STATE {
        /**
         * Apart from restoring a saved bundle, PLAYING is set only by startVideo when no seek is
         * pending, PAUSED only by pauseVideo, and STOP at creation and in onDestroy.
         */
        STOP, PLAYING, PAUSED;
    }

    /**
     * Period of both the timerTic and videoPositionWatcher polls. It is also the tolerance for the
     * last line: within 250 ms of its cue end that line already counts as ended.
     */
    private static final int VIDEO_WATCHER_TIMEOUT_MSEC = 250;
    /**
     * Bundle keys written in onSaveInstanceState; the update-UI handler reads them back when the
     * fragment is recreated with a saved bundle.
     */
    private static final String CURRENT_LINE_INDEX_KEY = "currentLineIndex";
    private static final String VIDEO_STATE_KEY = "videoState";
    private static final String ACTIVITY_TYPE_KEY = "activityType";
    private static final String VIDEO_CURRENT_POSITION_KEY = "videoCurrentPosition";
    private static final String VIDEO_URI_KEY = "videoUri";
    /**
     * Fade-in length in milliseconds for the hint labels; the stop-record label uses four times
     * this, 2000 ms.
     */
    private static final int HINT_DURATION = 500;
    private static final String VIDEO_PLAYER_START_BUTTON_VISIBLE_KEY = "videoPlayerStartButton";
    private static final String WORD_DETAIL_SHOWING = "isWordDetailShowing";
    /**
     * Fragment-manager tags for the dialogs shown by this fragment; isPostRollVisible looks the
     * post-roll up by its tag.
     */
    private static final String VIDEO_LOADING_ERROR_TAG = "video_loading_error_tag";
    private static final String POST_ROLL_DIALOG_TAG = "post_roll";
    private static final String POST_ROLL_COMPLETED_DIALOG_TAG = "completed_post_roll";

    /**
     * A single fade_in instance is shared by the record, stop and compare labels, and each show
     * method sets its own duration, offset and fill before starting it.
     */
    @AnimationRes
    Animation fade_in, ec_pulse;
    @ViewById
    RelativeLayout ecVideoPlayerCompareButton;
    @ViewById
    TextView ecVideoPlayerCompareButtonLabel;
    @ViewById
    ImageView ecVideoPlayerSlowSpeak;
    @ViewById
    ImageView ecVideoPlayerPlayNext;
    @ViewById
    RelativeLayout ecVideoPlayerRecordButton;
    @ViewById
    TextView ecVideoPlayerRecordButtonLabel;
    @ViewById
    RelativeLayout ecVideoPlayerStopRecordButton;
    @ViewById
    TextView ecVideoPlayerStopRecordButtonLabel;
    @ViewById
    RelativeLayout comparePlayingProgress;
    @ViewById
    ImageView ecVideoPlayerPlayButton;
    @ViewById
    LinearLayout ecVideoPlayerLoadingContainer;
    @ViewById
    TextView ecVideoPlayerCounterText;
    @ViewById
    RelativeLayout ecSpeakGradeContainer;
    @ViewById
    ImageView ecLineGrade;
    @ViewById
    TextView ecAccumulatedLineGrade;
    @ViewById
    ImageView ecAccumulatedLineGradeBg;
    @ViewById
    FrameLayout ecVideoPlayerStartVideoContainer;
    @ViewById
    FrameLayout ecVideoPlayerLearnContainer;
    /**
     * The fragment registers itself as this view's prepared, completion and error listener in
     * initialize, and as seek-complete listener on the MediaPlayer passed to onPrepared.
     */
    @ViewById
    VideoView ecVideoPlayerView;
    /**
     * Messages picked by showToastBasedOnRejectionCode for recordings the recognizer rejects.
     */
    @StringRes
    String poorSnr;
    @StringRes
    String tooQuiet;
    @StringRes
    String tooLoud;
    @StringRes
    String junkNoise;
    @StringRes
    String emptyFile;
    @StringRes
    String defaultRecognizerError;
    @StringRes
    String whoopsThereWas_aProblem;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * True when setVideoUri resolved a local path that differs from the remote URI. onError then
     * drops that cache entry and reloads instead of showing the loading-error dialog.
     */
    private boolean videoFromCache = false;
    private EcDialog ecDialog;
    private EcAudioRecorder audioRecorder;
    private VIDEO_STATE videoState = VIDEO_STATE.STOP;
    /**
     * Index into getLines() of the line being played. setDefaults puts it at -1, and setNextLine
     * stores target minus one so the following playNextLine lands on the target.
     */
    private volatile int currentLineIndex = 0;
    /**
     * Reset to true on every line change so the watcher posts exactly one EcVideoLineCueStarted
     * per line once the position reaches its cue start.
     */
    private boolean notYetNotifiedForCueStart = true;
    /**
     * Runs videoPositionWatcher, postRollRunnable and the deferred start-button retry; setDefaults
     * clears its whole queue. timerHandler runs only timerTic.
     */
    private Handler handler;
    private Handler timerHandler;
    private String videoUri;
    /**
     * True from seekTo until onSeekComplete; while it is set, startVideo only records
     * callStartVideoOnSeekComplete and playerSeekTo drops new targets.
     */
    private boolean onSeek = false;
    private boolean callStartVideoOnSeekComplete = false;
    /**
     * Set with callSeekToMs when playerSeekTo is called before preparation; onPrepared performs
     * the stored seek.
     */
    private boolean callSeekAfterVideoOnPrepared = false;
    private int callSeekToMs = 0;
    /**
     * Bundle passed to onActivityCreated; non-null means the fragment is being rebuilt and the
     * update handler restores from it.
     */
    private Bundle savedInstanceState = null;
    private EcConstants.ActivityType activityType;
    /**
     * Position captured in onPause after pausing; when non-zero, the ready-complete handler seeks
     * back to it.
     */
    private int lastVideoPosition = 0;
    /**
     * Guard read by postRollRunnable so only one EcPostRollShowEvent is posted until an
     * EcPostRollResetFlagEvent changes it.
     */
    private boolean isPostRollShowing = false;
    /**
     * Both snapshots are taken before playback by checkifDialogOrModeIsAlreadyCompleted. They let
     * the post-roll tell a new completion from an earlier one, and the completion event is queued
     * only for a new one.
     */
    private boolean isDialogAlreadyCompleted = false;
    private boolean isCurrentActivityAlreadyCompleted = false;
    /**
     * Started on resume and for each new dialog, paused in onPause; its elapsed seconds go into
     * the completion event.
     */
    private StopWatch timeOnTaskStopWatch = new StopWatch();
    /**
     * -1 means no course. getLines then uses the dialog-wide featured lines, and featured-word
     * totals use the line's own matches.
     */
    private long courseId = -1;
    private Preferences pref;
    /**
     * Cleared by every setVideoUri and setDefaults; while false, playNextLine and playerSeekTo
     * only record what to do in onPrepared.
     */
    private boolean mediaPlayerPrepared = false;
    private boolean callPlayNextLineOnPrepared = false;
    private LetterGrade letterGrade;
    private MediaPlayer soundFxPlayer;
    private String speakLetterGrade;
    private Handler postRollHandler;
    private RAWAudioPlayer rawAudioPlayer;
    private ProgressDialog progressDialog;
    /**
     * Holds the play-on-load flag from the last update event. In landscape the ready-complete
     * handler passes it as playOnLoad; portrait always plays.
     */
    private boolean pauseOnCompleteReady = false;
    private Toast errorLoadingLinesToast;
    private Toast slowSpeakErrorToast;
    private RetryLoadDialogAsyncTask retryloadDialogTask;
    /**
     * isFromCreate is true from onActivityCreated until the first onPause, so the saved bundle is
     * restored only once per recreation.
     */
    private boolean isFromCreate;
    private boolean isFromSavedData;
    /**
     * isInitialized marks a fresh dialog setup and isFromSavedData a restore; the ready-complete
     * handler chooses its path by these two flags.
     */
    private boolean isInitialized;
    private boolean isWordDetailShowing;
    /**
     * Set by the tablet button event so the next update event reloads the dialog; cleared after
     * the ready-complete handler runs.
     */
    private boolean isFromTabletButton;
    /**
     * True between an EcTranscriptMoveEvent and an EcKeyboardHideEvent. While true, taps dismiss
     * the keyboard in learn mode and the resume path does not restart the video.
     */
    private boolean isTypingMode;
    /**
     * Listener for compare playback of the learner's recording through RAWAudioPlayer. Each
     * callback moves its view work onto the UI thread with runOnUiThread.
     */
    private StatusListener comparePlayerStatusListener = new StatusListener() {

        @Override
        public void onError(final String str) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
                    showComparePlayingProgress(false);
                    showCompareButton(true);
                    closeProgressDialog();
                }
            });
        }

        @Override
        public void onComplete(SpeakResult spekResult) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showComparePlayingProgress(false);
                    closeProgressDialog();
                    // setNextLine(i) stores i-1 and playNextLine increments it back to i, so after
                    // the recording finishes the same line replays from its padded cue start.
                    setNextLine(getCurrentLineIndex());
                    playNextLine();
                }
            });
        }

        @Override
        public void onCancel() {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showCompareButton(true);
                    showComparePlayingProgress(false);
                    closeProgressDialog();
                }
            });
        }
    };

    /**
     * Returns true at the first word whose status equals BAD; a line with no spoken words has no
     * error.
     */
    private boolean hasWordError(EcSpokenLine ecSpokenLine) {
        boolean hasError;
        for (EcSpokenWord word : ecSpokenLine.getSpokenWords()) {
            if (word.getStatus().intValue() == EcConstants.SpokenWordStatus.BAD.getValue()) {
                hasError = true;
                return hasError;
            }
        }
        hasError = false;
        return hasError;
    }

    /**
     * A grade starting with A or B, such as B+, counts as good only when no word is marked BAD; a
     * C never does.
     */
    private boolean hasGoodRecording(EcSpokenLine ecSpokenLine) {
        String grade = letterGrade.getLetterGrade(ecSpokenLine.getPointsScore());
        return (grade.startsWith("A") || grade.startsWith("B")) && !hasWordError(ecSpokenLine);
    }

    /**
     * Setting STOP ends the position watcher, which reposts itself only while PLAYING. Flagging
     * the retry task makes its onPostExecute ignore any late result.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoState = VIDEO_STATE.STOP;
        if (retryloadDialogTask != null) {
            retryloadDialogTask.setCanceled(true);
        }
    }

    /**
     * Runs after view injection. A recorder setup failure is only printed, which leaves
     * audioRecorder null; onResume then posts a finish event with the problem message.
     */
    @SuppressLint("NewApi")
    @AfterViews
    public void initialize() {
        handler = new Handler();
        timerHandler = new Handler();
        pref = new Preferences(getActivity());
        ecVideoPlayerView.setOnPreparedListener(this);
        ecVideoPlayerView.setOnCompletionListener(this);
        ecVideoPlayerView.setOnErrorListener(this);
        try {
            initializeRecorder();
        } catch (EcException e) {
            e.printStackTrace();
        }
        soundFxPlayer = new MediaPlayer();
        letterGrade = new LetterGrade();
        letterGrade.init(getActivity());
        postRollHandler = new Handler();
    }

    /**
     * Initialize audio recorder.
     *
     * @throws EcException
     */
    private void initializeRecorder() throws EcException {
        // With login disabled the account id stays 0. Otherwise an active login is required, and a
        // missing one throws before the recorder is built.
        long accountId = 0;
        if(!Config.getDisableLogin(getActivity())) {
            EcLogin ecLogin = EcAccountManager.getInstance().getActiveLogin(getActivity());
            if(getActivity() == null || ecLogin == null){
                throw new EcException(EcException.Code.UNHANDLED, "Null Pointer on ecLogin.");
            }
                accountId = ecLogin.getAccountId();
        }

        audioRecorder = new EcAudioRecorder(Config.getRecognizerUrl(getActivity()), (int) accountId,
                pref.getSiteLanguage(), Config.isRegionCDNChina(getActivity()));
    }

    /**
     * In speak mode the event also says whether a final recording exists for the line. If the
     * current line cannot be read, no event is posted.
     */
    private void sendVideoLineEndEvent() {
        EcLine line;
        try {
            line = getCurrentLine();
            if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                eventBus.post(new EcVideoLineEndEvent(line, getCurrentLineIndex(), hasAudio()));
            } else {
                eventBus.post(new EcVideoLineEndEvent(line, getCurrentLineIndex()));
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the current line with the last line by reference; any failure to read the lines
     * yields false.
     */
    private boolean isLastLine() {
        boolean retIsLastLine = false;
        try {
            EcLine lastLine = getLines().get(getLineCount() - 1);
            if (lastLine == getCurrentLine()) {
                retIsLastLine = true;
            } else {
                retIsLastLine = false;
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return retIsLastLine;
    }

    /**
     * Gets current line index
     *
     * @return index of current line that is playing in video
     */
    private int getCurrentLineIndex() {
        return this.currentLineIndex;
    }

    /**
     * Yields 0 when the current line cannot be read, for example while the index is -1;
     * isCurrentPositionOnLineEnd then treats the line as ended.
     */
    private int getCurrentLineCueEnd() {
        int cueLineEnd = 0;
        try {
            cueLineEnd = getCurrentLine().getCueEnd();
        } catch (EcException e) {
            e.printStackTrace();
        }
        return cueLineEnd;
    }

    public boolean isVideoOnStop() {
        return videoState == VIDEO_STATE.STOP;
    }

    public boolean isVideoOnPause() {
        return videoState == VIDEO_STATE.PAUSED;
    }

    public boolean isVideoOnPlay() {
        return videoState == VIDEO_STATE.PLAYING;
    }

    private void startVideo() {
        // While a seek is running, the start is deferred: onSeekComplete calls startVideo again
        // once the flag below is set.
        if (!onSeek) {
            try {
                // The started event carries the position before start, which after a seek is the
                // padded cue start.
                eventBus.post(new EcVideoStartedEvent(ecVideoPlayerView.getCurrentPosition(),
                        getCurrentLine(), getCurrentLineIndex()));
                callStartVideoOnSeekComplete = false;

                if (!ecVideoPlayerView.isPlaying()) {
                    ecVideoPlayerView.start();
                }

                videoState = VIDEO_STATE.PLAYING;
                hideOverlayedButtons();
            } catch (EcException e) {
                e.printStackTrace();
            }
        } else {
            callStartVideoOnSeekComplete = true;
        }
        // Both polls are scheduled even when the start is deferred; each checks the state again
        // when it runs.
        timerHandler.postDelayed(timerTic, VIDEO_WATCHER_TIMEOUT_MSEC);
        handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
    }

    private void hideOverlayedButtons() {
        showPlayButton(false);
        showStartRecordButton(false);
        showStopRecordButton(false);
        showCompareButton(false);
        showComparePlayingProgress(false);
        showLearnNextButton(false);
        showLearnSlowSpeakButton(false);
        // The start-video container may still be unbound; showStartVideoButton binds it lazily.
        if (ecVideoPlayerStartVideoContainer != null) {
            showStartVideoButton(false);
        }
    }

    private void pauseVideo() {
        // Does nothing unless the state is PLAYING and the player allows pausing, so STOP and
        // PAUSED states are left unchanged.
        if (isVideoOnPlay() && ecVideoPlayerView.canPause()) {
            try {
                eventBus.post(new EcVideoPausedEvent(ecVideoPlayerView.getCurrentPosition(), getCurrentLine()));
                ecVideoPlayerView.pause();
                videoState = VIDEO_STATE.PAUSED;
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All three activity types index getLines() the same way. An index of -1 or past the end
     * becomes an ASSERT EcException that callers catch and print.
     */
    private synchronized EcLine getCurrentLine() throws EcException {
        if (activityType == null) {
            throw new EcException(EcException.Code.ASSERT, "Activity type is null");
        }
        try {
            switch (activityType) {
                case DIALOG_WATCH:
                    return getLines().get(getCurrentLineIndex());
                case DIALOG_LEARN:
                    return getLines().get(getCurrentLineIndex());
                case DIALOG_SPEAK:
                    return getLines().get(getCurrentLineIndex());
                default:
                    throw new EcException(EcException.Code.ASSERT, "Invalid activity type: "
                            + activityType);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new EcException(EcException.Code.ASSERT, "Invalid current line index.", e);
        } catch (IndexOutOfBoundsException e) {
            throw new EcException(EcException.Code.ASSERT, "Invalid current line index.", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept so the next update event can restore type, state, index and position from it.
        this.savedInstanceState = savedInstanceState;
        isFromCreate = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A null recorder means initializeRecorder failed, and the hosting screen is asked to
        // finish with the problem message.
        if (audioRecorder == null) {
            EventBus.getDefault().post(new EcVideoPlayerFragmentFinishEvent(
                    getString(R.string.whoops_there_was_a_problem)));
        }
        // The spinner stays up until onPrepared, onSeekComplete or the position watcher hides it.
        showVideoSpinner(true);
        timeOnTaskStopWatch.start();
    }

    /**
     * True while a fragment carrying the post-roll tag is attached to this fragment's manager.
     */
    private boolean isPostRollVisible() {
        return getFragmentManager().findFragmentByTag(POST_ROLL_DIALOG_TAG) != null;
    }

    private void cancelRecording() {
        if (audioRecorder != null)
            audioRecorder.stopRecording(true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing before reading the position gives the ready-complete handler a stable point to
        // seek back to. The pending call-on flags are cleared so a later prepare or seek does not
        // restart playback.
        if (ecDialog != null) {
            callPlayNextLineOnPrepared = false;
            callPlayNextLineOnPrepared = false;
            callStartVideoOnSeekComplete = false;

            pauseVideo();

            lastVideoPosition = ecVideoPlayerView.getCurrentPosition();
        }
        // stopRecording(true) abandons an in-progress recording so no result arrives after the
        // fragment leaves the screen.
        cancelRecording();
        isFromCreate = false;
        timeOnTaskStopWatch.pause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // set saved parameters from video player here.
        outState.putString(VIDEO_URI_KEY, videoUri);
        // The position is read again here, after onPause has already paused the video.
        outState.putInt(VIDEO_CURRENT_POSITION_KEY, ecVideoPlayerView.getCurrentPosition());
        outState.putSerializable(VIDEO_STATE_KEY, videoState);
        outState.putInt(CURRENT_LINE_INDEX_KEY, currentLineIndex);
        outState.putSerializable(ACTIVITY_TYPE_KEY, activityType);
        outState.putBoolean(VIDEO_PLAYER_START_BUTTON_VISIBLE_KEY,
                ecVideoPlayerStartVideoContainer.isShown());
        outState.putBoolean(WORD_DETAIL_SHOWING, isWordDetailShowing);
    }

    /**
     * Even handler for when user touches the parent video container.
     */
    @Click(resName = "ecVideoPlayerContainer")
    public void videoContainerClicked() {
        // Taps on the container behave exactly like taps on the video.
        videoClicked();
    }

    /**
     * Event handler for when user touches the video itself.
     */
    @Click(resName = "ecVideoPlayerView")
    public void videoClicked() {
        // Taps are ignored until the player is prepared. Playing pauses and shows the play button.
        // Paused resumes only while the play button is visible. Stopped starts playback. In other
        // cases, learn mode while typing dismisses the keyboard.
        if (mediaPlayerPrepared) {
            if (isVideoOnPlay()) {
                pauseVideo();
                showPlayButton(true);
            } else if (isVideoOnPause()
                    && ecVideoPlayerPlayButton.getVisibility() == View.VISIBLE) {
                startVideo();
            } else if (isVideoOnStop()) {
                playVideo();
            } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN && isTypingMode) {
                EventBus.getDefault().post(new EcKeyboardDismissEvent());
            }
        }
    }

    private void showPlayButton(boolean show) {
        UITools.setVisibility(ecVideoPlayerPlayButton, show);
    }

    private void showLearnSlowSpeakButton(boolean show) {
        UITools.setVisibility(ecVideoPlayerSlowSpeak, show);
    }

    private void showLearnNextButton(boolean show) {
        ecVideoPlayerPlayNext.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Event handler for the play button
     */
    @Click(resName = "ecVideoPlayerPlayButton")
    public void videoPlayButtonClicked() {
        // In learn mode while paused, the play button also ends typing. At a line end it advances,
        // or triggers the post-roll after the last line; mid-line it resumes.
        if (activityType == EcConstants.ActivityType.DIALOG_LEARN && isVideoOnPause()) {
            if (getLines() == null || getLines().isEmpty() || getLineCount() <= getCurrentLineIndex()) {
                toastMessage(whoopsThereWas_aProblem);
            } else {
                if(isTypingMode) {
                    EventBus.getDefault().post(new EcKeyboardDismissEvent());
                }
                EventBus.getDefault().post(new EcKeyboardHideEvent());
                if (isCurrentPositionOnLineEnd() && hasNextLine()) {
                    playNextLineAndPostNextLineEventOrPostVideoEndEvent();
                } else if (isCurrentPositionOnLineEnd() && !hasNextLine()) {
                    EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
                } else {
                    startVideo();
                }
            }
        } else {
            try {
                // Outside that case, a current line whose cue end lies past the reported duration
                // cannot be reached, so the play button is hidden instead of starting.
                if (!isVideoDurationIncorrect()) {
                    startVideo();
                } else {
                    showPlayButton(false);
                }
            } catch (EcException e) {
                e.printStackTrace();
                toastMessage(whoopsThereWas_aProblem);
            }
        }
    }

    private boolean isCurrentPositionOnLineEnd() {
        // Starts as "at end". An index past the last line is clamped to it and reported as ended.
        // Otherwise the line is still running while the position is before its cue end, and either
        // more lines follow or at least 250 ms remain. Example: the last line ends at 10000 ms; at
        // 9800 ms only 200 ms remain, so it counts as ended. With a following line it runs until
        // 10000.
        boolean onLineEnd = true;
        if (getCurrentLineIndex() >= getLineCount()) {
            currentLineIndex = getLineCount() - 1;
        } else if (getCurrentLineCueEnd() > ecVideoPlayerView.getCurrentPosition()
                && (hasNextLine() || Math.abs(ecVideoPlayerView.getCurrentPosition()
                - getCurrentLineCueEnd()) >= VIDEO_WATCHER_TIMEOUT_MSEC)) {
            onLineEnd = false;
        }
        return onLineEnd;
    }

    private boolean isCurrentPositionOnAlmostLineEnd() {
        // True from the 80% point of the current line. Example: cue 2000 to 7000 gives 2000 + 5000
        // × 0.8 = 6000 ms. For the last line it is also true within 250 ms before that point, from
        // 5751 ms here. If the cue start cannot be read, 0 is used.
        int cueStart = 0;
        try {
            cueStart = getCurrentLineCueStart();
        } catch (EcException e) {
            e.printStackTrace();
        }
        int currentPosition = ecVideoPlayerView.getCurrentPosition();
        int lineDuration80Percent = (int) (cueStart
                + ((getCurrentLineCueEnd() - cueStart) * .8));
        return (lineDuration80Percent <= currentPosition)
                || (!hasNextLine() && Math.abs(currentPosition - lineDuration80Percent) < VIDEO_WATCHER_TIMEOUT_MSEC);
    }

    /**
     * Event handler for the Play Again button.
     */
    @Click(resName = "ecVideoPlayerPlayAgainButton")
    public void playAgainButtonClicked() {
        // Replays the current line: setNextLine stores index-1 and playNextLine steps back to it.
        setNextLine(getCurrentLineIndex());
        playNextLine();
    }

    /**
     * Event handler for the Done button.
     */
    @Click(resName = "ecVideoPlayerDoneButton")
    public void doneButtonClicked() {
    }

    /**
     * Event handler for the start recording button.
     */
    @Click(resName = "ecVideoPlayerRecordButton")
    public void recordButtonClicked() {
        // Recording needs a connection because the recognizer is remote. Without one, a toast is
        // shown and nothing is recorded.
        if (!NetworkHelper.verifyConnection(getActivity())) {
            toastMessage(getString(R.string.no_connection_videos));
        } else {

            try {
                // The recorder writes to the per-line .temp file and receives the dialog id, line,
                // start time, site language and a timeout of three times the line length. A false
                // return means the recording did not start.
                if (audioRecorder.start(getAudioFile(true), ecDialog.getDialogId().intValue(), getCurrentLine(),
                        System.currentTimeMillis(), pref.getSiteLanguage(),
                        getCurrentLineRecordTimeOut())) {
                    eventBus.post(new EcRecordStartButtonClickedEvent());
                    hideOverlayedButtons();
                    showStartRecordButton(false);
                    showStopRecordButton(true);
                    UITools.show(ecSpeakGradeContainer);
                    UITools.show(ecAccumulatedLineGrade);

                    // Starts a timer that measures how long speech feedback takes for this line.
                    EcGaManager.getInstance().startSpeedGaTrackingEvent("timeToGetSpeechFeedBack", "RecognitionRequest"
                            , EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(),
                            getCurrentLine().getLineId(), "RecordLine"));
                } else {
                    toastMessage(defaultRecognizerError);
                }
            } catch (EcException | IllegalStateException e) {
                toastMessage(defaultRecognizerError);
            }

            // Runs whenever a connection is present, even if the recording failed to start.
            try {
                EcGaManager.getInstance().sendGaEvent("Player", "Player", "RecordLine",
                        EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(), getCurrentLine().getLineId(), "Start"),
                        EcGaEventsUtil.getGaEventTimeStamp());
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread. The message width is measured with the grade label's paint and 70% of
     * it is used to offset the toast toward the centre. Example: a 1000 px view and 400 px of text
     * give 500 − 280 / 2 = 360 px from the left edge.
     */
    @UiThread
    public void toastMessage(String message) {
        {
            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
            Rect bounds = new Rect();
            ecAccumulatedLineGrade.getPaint().getTextBounds(message, 0, message.length(), bounds);
            int centerWidth = (int) ((getView().getWidth() / 2 - Math.abs((bounds.width() * 0.7)) / 2));
            toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, centerWidth, 0);
            toast.show();
        }
    }

    private int getCurrentLineRecordTimeOut() {
        // Allows three times the line's length, capped at the maximum. Example: a 3000 ms line
        // gets 9000 ms unless the cap is lower; an unreadable line gives 0.
        int totMsec = getCurrentLineLength() * 3;
        if (totMsec > EcConstants.MAX_SPEECH_TIMEOUT_MSEC) {
            totMsec = EcConstants.MAX_SPEECH_TIMEOUT_MSEC;
        }
        return totMsec;
    }

    private int getCurrentLineLength() {
        int lineLength = 0;
        try {
            EcLine line = getCurrentLine();
            lineLength = line.getCueEnd() - line.getCueStart();
        } catch (EcException e) {
            e.printStackTrace();
        }

        return lineLength;
    }

    /**
     * Builds cacheDir/speakmode/<lineId>.raw, with a .temp suffix for the recording in progress,
     * creating the folder if needed. The final file holds the accepted recording that hasAudio and
     * playback read.
     */
    public File getAudioFile(boolean temp) throws EcException {
        File dir = new File(getActivity().getCacheDir() + File.separator + "speakmode");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Context context = getActivity();
        if (context == null) {
            throw new EcException(EcException.Code.ASSERT, "No usable context.");
        }
        File file = new File(context.getCacheDir() + File.separator + "speakmode"
                + File.separator + getCurrentLine().getLineId() + ".raw"
                + (temp ? ".temp" : ""));
        return file;
    }

    /**
     * Event handler for the stop recording button.
     */
    @Click(resName = "ecVideoPlayerStopRecordButton")
    public void stopRecordButtonClicked() {
        // Acts only while recording. stopRecording(false) ends the recording and keeps its audio,
        // then a non-cancelable processing dialog is shown until a result, error or ready event
        // closes it.
        if (audioRecorder.isRecording()) {
            audioRecorder.stopRecording(false);
            // Starts the recording metric that the EcRecordResultEvent handler ends.
            EcNewRelicManager.getInstance().startRecord(getActivity(), EcNewRelicManager.EcNewRelicMetric.RECORDING);
            eventBus.post(new EcRecordStopButtonClickedEvent());
            showStopRecordButton(false);
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getActivity().getResources().getString(R.string.processing_audio), true, false);
            progressDialog.show();
        }
    }

    /**
     * Event handler for the compare button.
     */
    @Click(resName = "ecVideoPlayerCompareButton")
    public void compareButtonClicked() {

        // Start 0 and end -1 play the whole saved recording; its listener replays the line when
        // playback completes.
        playAudio(0, -1);

        try {
            // Analytics event for the speech-comparison action, sent even when no recording
            // exists.
            EcGaManager.getInstance().sendGaEvent("Player", "Player", "Select",
                    EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(), getCurrentLine().getLineId(), "SpeechComparison"),
                    EcGaEventsUtil.getGaEventTimeStamp());
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    private void playWordAudio(long startTime, long endTime) {
        // Uses the same 50 ms widening as playAudio, but with a listener that ignores every
        // callback, so no dialog or line replay follows. Example: start 30 becomes -20 and is
        // clamped to 0.
        if (hasAudio()) {
            if (startTime != 0) {
                startTime -= 50;
                if (startTime < 0) {
                    startTime = 0;
                }
            }

            try {
                if (endTime != -1) {
                    endTime += 50;
                }
                rawAudioPlayer = new RAWAudioPlayer(getAudioFile(false), new StatusListener() {
                    @Override
                    public void onError(String msg) {
                    }

                    @Override
                    public void onComplete(SpeakResult result) {
                    }

                    @Override
                    public void onCancel() {
                    }
                }, startTime, endTime);
                rawAudioPlayer.start();
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Play audio for given section of video
     *
     * @param startTime Start time
     * @param endTime   End Time
     */
    public void playAudio(long startTime, long endTime) {
        // Does nothing without a saved recording. A non-zero start moves 50 ms earlier, clamped at
        // 0, and an end other than -1 moves 50 ms later. Example: 1200 to 1800 becomes 1150 to
        // 1850.
        if (hasAudio()) {
            if (startTime != 0) {
                startTime -= 50;
                if (startTime < 0) {
                    startTime = 0;
                }
            }

            try {
                if (endTime != -1) {
                    endTime += 50;
                }
                // comparePlayerStatusListener closes the playing dialog and replays the line on
                // completion, or restores the compare button on error and cancel.
                rawAudioPlayer = new RAWAudioPlayer(getAudioFile(false), comparePlayerStatusListener,
                        startTime, endTime);
                rawAudioPlayer.start();
                showComparePlayingProgress(true);
                showCompareButton(false);
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Determine if recording contains audio for the active line
     *
     * @return true if has audio, false otherwise.
     */
    public boolean hasAudio() {
        // Only the final .raw file counts, not the .temp file; an unreadable current line gives
        // false.
        boolean foundAudio = false;
        try {
            foundAudio = getAudioFile(false).exists();
        } catch (EcException e) {
            e.printStackTrace();
        }
        return foundAudio;
    }

    /**
     * Show start recording button (and its text)
     */
    @UiThread
    protected void showStartRecordButton(boolean show) {
        // Runs on the UI thread. The label is hidden first and shown only when a hint applies. The
        // default hint is "tap and speak". Once any line has been spoken it becomes "speak the
        // line", and "try again" when this line's recording is not good. A good recording hides
        // the label.
        ecVideoPlayerRecordButtonLabel.clearAnimation();
        ecVideoPlayerRecordButton.clearAnimation();
        UITools.setVisibility(ecVideoPlayerRecordButton, show);
        UITools.setVisibility(ecVideoPlayerRecordButtonLabel, false);

        if (show) {
            String hint = getString(R.string.tap_and_speak_the_line);

            boolean showHint = true;
            try {
                EcActivityProgress activityProgress = EcProgressManager.getInstance()
                        .getDialogSpeakActivityProgress(getActivity(), ecDialog);
                // If speak progress is missing or cannot be loaded, the default hint is kept and
                // shown.
                if (activityProgress != null) {
                    if (activityProgress.getSpokenLines().size() > 0) {
                        hint = getString(R.string.speak_the_line);
                    }
                    for (EcSpokenLine spokenLine : activityProgress.getSpokenLines()) {
                        if (spokenLine.getLineId() == getCurrentLine().getLineId()
                                .longValue()) {
                            if (hasGoodRecording(spokenLine)) {
                                showHint = false;
                            } else {
                                hint = getString(R.string.try_again);
                            }
                            break;
                        }
                    }
                }
            } catch (EcException e) {
                e.printStackTrace();
            }

            ecVideoPlayerRecordButtonLabel.setText(hint);
            // The hint fades in over 500 ms after a one-second delay.
            if (showHint && show) {
                UITools.setVisibility(ecVideoPlayerRecordButtonLabel, show);
                fade_in.setDuration(HINT_DURATION);
                fade_in.setStartOffset(1000);
                ecVideoPlayerRecordButtonLabel.startAnimation(fade_in);
            }
        }
    }

    /**
     * Show video player start button (and its text)
     */
    @UiThread
    protected void showStartVideoButton(final boolean show) {
        // Runs on the UI thread. If the container is not bound yet, the call is retried every 50
        // ms, and the binding attempt just below usually lets the retry succeed.
        if (ecVideoPlayerStartVideoContainer != null)
            UITools.setVisibility(ecVideoPlayerStartVideoContainer, show);
        else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStartVideoButton(show);
                }
            }, 50);
        }
        if (ecVideoPlayerStartVideoContainer == null)
            setEcVideoPlayerStartVideoContainer();
    }

    private void setEcVideoPlayerStartVideoContainer() {
        // Looks the container up by id and wires its click to onStartVideoClick. If the view is
        // not in the layout yet, it stays null and the caller keeps retrying.
        if (ecVideoPlayerStartVideoContainer == null) {
            ecVideoPlayerStartVideoContainer = (FrameLayout) getView().findViewById(
                    R.id.ecVideoPlayerStartVideoContainer);
            if (ecVideoPlayerStartVideoContainer != null) {
                ecVideoPlayerStartVideoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onStartVideoClick();
                    }
                });
            }
        }
    }

    /**
     * Show stop recording button (and its text)
     */
    @UiThread
    protected void showStopRecordButton(boolean show) {
        // Runs on the UI thread. The stop label fades in over 2000 ms after one and a half times
        // the line length and then stays visible. Example: a 4000 ms line shows it after 6000 ms.
        ecVideoPlayerStopRecordButton.clearAnimation();
        ecVideoPlayerStopRecordButtonLabel.clearAnimation();
        UITools.setVisibility(ecVideoPlayerStopRecordButton, show);
        UITools.setVisibility(ecVideoPlayerStopRecordButtonLabel, show);

        if (show) {
            UITools.show(ecVideoPlayerStopRecordButtonLabel);
            fade_in.setDuration(HINT_DURATION * 4);
            fade_in.setStartOffset((long) (1.5 * getCurrentLineLength()));
            // fillAfter stays set on the shared fade_in object after this call.
            fade_in.setFillAfter(true);
            ecVideoPlayerStopRecordButtonLabel.startAnimation(fade_in);
        }
    }

    /**
     * Show compare button (and its text)
     */
    @UiThread
    protected void showCompareButton(boolean show) {
        // Runs on the UI thread. The compare label fades in over 500 ms after one second.
        ecVideoPlayerCompareButton.clearAnimation();
        ecVideoPlayerCompareButtonLabel.clearAnimation();
        UITools.setVisibility(ecVideoPlayerCompareButton, show);
        UITools.setVisibility(ecVideoPlayerCompareButtonLabel, false);

        if (show) {
            UITools.setVisibility(ecVideoPlayerCompareButtonLabel, show);
            fade_in.setDuration(HINT_DURATION);
            fade_in.setStartOffset(1000);
            ecVideoPlayerCompareButtonLabel.startAnimation(fade_in);
        }
    }

    private void showVideoSpinner(boolean show) {
        UITools.setVisibility(ecVideoPlayerLoadingContainer, show);
    }

    private void forceCompleteWatchMode() {
        // Runs when the last line's cue ends after the video, so those lines can never be watched
        // to their end. Lines are split at the video duration. A last reachable line that is only
        // STARTED joins the unreachable group. If every remaining reachable line has completed
        // watch progress, a line-end event is posted for each unreachable line. Example: duration
        // 60000 and ends 20000, 50000, 65000; line two STARTED; line one complete, so lines three
        // and two are reported.
        List<EcLine> ecLines = getLines();
        List<EcLine> tempLines = new ArrayList<EcLine>();
        List<EcLine> linesBeforeVideoCut = new ArrayList<EcLine>();
        boolean incompleteProgress = false;
        ProgressUtil.computeProgress(getActivity(), ecDialog);
        for (EcLine ecLine : ecLines) {
            if (ecLine.getCueEnd() < ecVideoPlayerView.getDuration()) {
                linesBeforeVideoCut.add(ecLine);
            } else {
                tempLines.add(ecLine);
            }
        }
        if (!linesBeforeVideoCut.isEmpty()) {
            boolean islastLineStarted = false;
            EcLine lastLineBeforeVideoCut = linesBeforeVideoCut.get(linesBeforeVideoCut.size() - 1);
            try {
                EcActivityProgress progress = EcProgressManager.getInstance()
                        .getDialogWatchActivityProgress(getActivity(), ecDialog);
                if (progress != null) {
                    for (EcWatchedLine watchedLine : progress.getWatchedLines()) {
                        if (watchedLine.getLineId() == lastLineBeforeVideoCut.getLineId()
                                .longValue()
                                && watchedLine.getProgressStatus().intValue()
                                == EcConstants.ProgressStatus.STARTED.getValue()) {
                            islastLineStarted = true;
                            break;
                        }
                    }
                }
                if (islastLineStarted) {
                    tempLines.add(lastLineBeforeVideoCut);
                    linesBeforeVideoCut.remove(lastLineBeforeVideoCut);
                }
            } catch (EcException e) {
                e.printStackTrace();
            }
        }
        for (EcLine lineBeforeCut : linesBeforeVideoCut) {
            if (!hasProgress(lineBeforeCut)) {
                incompleteProgress = true;
                break;
            }
        }
        if (!incompleteProgress) {
            for (EcLine cutLines : tempLines) {
                eventBus.post(new EcVideoLineEndEvent(cutLines));
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        eventBus.post(new EcVideoEndEvent());
        if (activityType != EcConstants.ActivityType.DIALOG_SPEAK) {
            // Only watch mode with lines that end past the video is force-completed.
            if (activityType == EcConstants.ActivityType.DIALOG_WATCH && getLines().size() != 0) {
                EcLine lastLine = getLines().get(getLineCount() - 1);
                if (lastLine.getCueEnd() > ecVideoPlayerView.getDuration()) {
                    forceCompleteWatchMode();
                }
            }
            eventBus.post(new EcVideoPostRollTriggerEvent(false));
        }

        Log.i(EcVideoPlayerFragment.class.getSimpleName(), "onCompletion()");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setOnSeekCompleteListener(this);

        // On the first prepare with a deferred action, the spinner is hidden here; otherwise a
        // seek or the watcher hides it.
        if (!mediaPlayerPrepared && (callPlayNextLineOnPrepared || callSeekAfterVideoOnPrepared)) {
            showVideoSpinner(false);
        }

        mediaPlayerPrepared = true;
        EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeWhenVideoStarts");
        // A deferred line start runs before a deferred seek. Each flag is cleared before its call
        // so the action runs once.
        if (callPlayNextLineOnPrepared) {
            callPlayNextLineOnPrepared = false;
            playNextLine();
        }
        if (callSeekAfterVideoOnPrepared) {
            callSeekAfterVideoOnPrepared = false;
            playerSeekTo(callSeekToMs);
        }
        // The real video duration is reported so the time display can show the end time.
        EventBus.getDefault()
                .post(new EcVideoStatusUpdateDialogEndTimeDurationEvent(mp.getDuration()));
        sendGaEvent("Success");
        Log.i(EcVideoPlayerFragment.class.getSimpleName(), "onPrepared()");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        EcGaManager.getInstance().cancelSpeedGaTrackingEvent("timeWhenVideoStarts");
        if (!videoFromCache) {
            showVideoLoadingErrorDialog();
        } else {
            if (getActivity() != null) {
                showVideoSpinner(true);

                AssetManager.getInstance()
                        .removeCache(AssetManager.createCacheIdForVideo(ecDialog),
                                ecDialog.getVideoUrl());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setVideoUri(videoUri);
                    }
                });
            }
        }
        sendGaEvent("Error");
        Log.i(EcVideoPlayerFragment.class.getSimpleName(), "onError()");
        showVideoSpinner(true);
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // onSeek is cleared before the deferred start because startVideo would defer again while
        // it is set.
        onSeek = false;
        if (callStartVideoOnSeekComplete) {
            startVideo();
        }
        showVideoSpinner(false);
        Log.i(EcVideoPlayerFragment.class.getSimpleName(), "onSeekComplete()");
    }

    /**
     * Seek video to given millisecond
     *
     * @param msec Millisecond location of video
     */
    public void playerSeekTo(int msec) {
        // Seeks at once when prepared and idle. Before preparation it stores the target for
        // onPrepared. While a seek is running, a new target is dropped. The spinner is shown in
        // every case.
        if (mediaPlayerPrepared && !onSeek) {
            ecVideoPlayerView.seekTo(msec);
            onSeek = true;
        } else if (!mediaPlayerPrepared) {
            callSeekAfterVideoOnPrepared = true;
            onSeek = false;
            callSeekToMs = msec;
        }
        showVideoSpinner(true);
    }

    /**
     * Sets the video source, using the cached copy when one is available.
     *
     * @param videoUri remote video uri
     */
    public void setVideoUri(String videoUri) {
        this.videoUri = videoUri;
        /** Checks if video is already in cache */
        String videoPath = AssetManager.getInstance().getOrCreateCache(
                AssetManager.createCacheIdForVideo(ecDialog), videoUri);
        if (Build.VERSION.SDK_INT < 17) {
            videoPath = videoPath.replace("file://", "");
        }
        ecVideoPlayerView.setVideoURI(Uri.parse(videoPath));
        mediaPlayerPrepared = false;
        // If the returned path equals the remote URI, ignoring case, playback is treated as
        // streaming.
        videoFromCache = videoPath.equalsIgnoreCase(videoUri) ? false : true;
    }

    /**
     * @return video Uri
     */
    public String getVideoUri() {
        return videoUri;
    }

    /**
     * Public method to expose {@link #startVideo()} to interested parties.
     */
    public void playVideo() {
        // Same deferral rules as startVideo: it waits for a running seek and polls from 250 ms on.
        startVideo();
    }

    private void pauseVideoAndShowPlayButton() {
        pauseVideo();
        showPlayButton(true);
    }

    /**
     * Shows a non-cancelable "playing your speech" dialog and keeps its reference so
     * closeProgressDialog can dismiss it.
     */
    private void showComparePlayingProgress(boolean show) {
        if (show) {
            progressDialog = ProgressDialog.show(getActivity(), null, getActivity().getResources()
                    .getString(R.string.playing_your_speech), true, false);
            progressDialog.show();
        } else {
            closeProgressDialog();
        }
    }

    /**
     * Clearing the reference makes repeated close calls from several events harmless.
     */
    private void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Event handler for the start video button in video player
     */
    @Click(resName = "ecVideoPlayerStartVideo")
    public void onStartVideoClick() {
        // Starts the pending line; setNextLine has already placed the index one before it.
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        showStartVideoButton(false);
    }

    private void playNextLineAndPostNextLineEventOrPostVideoEndEvent() {
        // EcVideoEndEvent is posted when playNextLine returns false, after it has moved onto the
        // last line (which still plays) or failed to read the line.
        try {
            if (!playNextLine()) {
                eventBus.post(new EcVideoEndEvent());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private void setNextLine(int nextLine) {
        // Example: setNextLine(3) stores 2 and the next playNextLine plays index 3; setNextLine(0)
        // stores -1 and plays index 0.
        this.currentLineIndex = nextLine - 1;
    }

    private boolean playNextLine() {
        // Before preparation the index is left unchanged and true is returned; onPrepared calls
        // this again. Otherwise it steps the index, announces the new line, hides word details,
        // rearms the cue-start notice and plays from the padded start.
        boolean hasPlayed = true;
        if (mediaPlayerPrepared) {
            try {
                incrementCurrentLineIndex();
                if (!hasNextLine()) {
                    hasPlayed = false;
                }
                eventBus.post(new EcVideoPlayNextLineEvent(getCurrentLine(), getCurrentLineIndex()));
                EventBus.getDefault().post(new EcWordDetailHideEvent());
                notYetNotifiedForCueStart = true;
                playVideoStartOnPosition(getCurrentLinePaddedCueStart());
            } catch (EcException e) {
                e.printStackTrace();
                hasPlayed = false;
            }
        } else {
            callPlayNextLineOnPrepared = true;
        }
        return hasPlayed;
    }

    private int getCurrentLinePaddedCueStart() {
        // Lead-in before the cue. The first line (previous end 0) starts at its cue. When the gap
        // after the previous line exceeds VIDEO_PADDING_MSEC, the start moves back by that
        // padding; otherwise it moves back half the gap. Example: cue 10000, previous end 9000,
        // padding 1000 or more gives 10000 − 500 = 9500. A negative result falls back to the cue.
        int cueStart = 0;
        try {
            cueStart = getCurrentLineCueStart();
        } catch (EcException e) {
            e.printStackTrace();
        }

        int paddedCueStart = cueStart - EcConstants.VIDEO_PADDING_MSEC;
        int prevLineEndAndStartLength = cueStart - getPrevLineEnd();

        int padding = cueStart;

        if (getPrevLineEnd() > 0) {
            if (prevLineEndAndStartLength > EcConstants.VIDEO_PADDING_MSEC) {

                padding = paddedCueStart;
            } else {
                padding = (int) (cueStart - (prevLineEndAndStartLength * .5));
            }
        }
        if (padding < 0) {
            padding = cueStart;
        }
        return padding;
    }

    private int getPrevLineEnd() {
        // Cue end of the line before the current one, or 0 at the first line or when there are no
        // lines.
        int prevLineEnd = 0;
        if (getCurrentLineIndex() > 0 && getLines().size() != 0) {
            prevLineEnd = getLines().get(
                    getLines().indexOf(getLines().get(getCurrentLineIndex())) - 1).getCueEnd();
        }
        return prevLineEnd;
    }

    private List<EcLine> getLines() {
        // Watch uses all lines. Learn uses the course's featured lines when a course is set and
        // has some, otherwise the dialog's featured lines. Speak does the same only when the
        // featured-only preference is on, otherwise all lines. Null becomes an empty list so
        // callers can size it.
        List<EcLine> lines = null;
        switch (activityType) {
            case DIALOG_WATCH:
                lines = ecDialog.getLines();
                break;
            case DIALOG_LEARN:
                if (courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                    lines = ecDialog.getFeaturedLines();
                } else {
                    lines = ecDialog.getCourseFeaturedLines(courseId);
                }
                break;
            case DIALOG_SPEAK:
                if (pref.getSpeakFeaturedLinesOnly()) {
                    if (courseId == -1 || ecDialog.getCourseFeaturedLines(courseId).isEmpty()) {
                        lines = ecDialog.getFeaturedLines();
                    } else {
                        lines = ecDialog.getCourseFeaturedLines(courseId);
                    }
                } else {
                    lines = ecDialog.getLines();
                }
                break;
            default:
                Log.w(EcVideoPlayerFragment.class.getSimpleName(), "Unrecognized activity type: "
                        + activityType);
                break;
        }
        if (lines == null) {
            Log.w(EcVideoPlayerFragment.class.getSimpleName(),
                    "lines is null value changing to empty list.");
            lines = Collections.emptyList();
        }
        return lines;
    }

    private void playVideoStartOnPosition(int startPosition) {
        // Pauses first, then seeks only when not already at the target and the player can seek
        // both ways. Because playerSeekTo sets onSeek, startVideo then waits for onSeekComplete.
        pauseVideo();
        if (ecVideoPlayerView.getCurrentPosition() != startPosition
                && ecVideoPlayerView.canSeekBackward() && ecVideoPlayerView.canSeekForward()) {
            playerSeekTo(startPosition);
        }
        startVideo();
    }

    private int getCurrentLineCueStart() throws EcException {
        // A null line becomes an ASSERT EcException, so callers handle it like an invalid index.
        EcLine line = getCurrentLine();
        if (line == null) {
            throw new EcException(EcException.Code.ASSERT,
                    "Retrieved a null line for getCurrentLine()");
        }
        return line.getCueStart();
    }

    private void incrementCurrentLineIndex() {
        this.currentLineIndex++;
    }

    private boolean hasNextLine() {
        // Example: with five lines, index 3 has a next line (4 < 5) and index 4 does not; with no
        // lines, index -1 gives 0 < 0, which is false.
        return currentLineIndex + 1 < getLineCount();
    }

    private int getLineCount() {
        return getLines().size();
    }

    private void sendGaEvent(String code) {
        // Sends a video-load analytics event with player version and connection type; skipped
        // without a dialog or context.
        Context context = getActivity();
        if (ecDialog != null && context != null) {
            EcGaManager.getInstance().sendGaEvent(context.getClass().getSimpleName(),
                    "Player", "VideoLoad",
                    EcGaEventsUtil.getGaVideoLoadEvent(ecDialog,
                            EcGaEventsUtil.getPlayerVersion(context),
                            NetworkHelper.getConnectivityType(context), code),
                    EcGaEventsUtil.getGaEventTimeStamp());
        }
    }

    private boolean isVideoDurationIncorrect() throws EcException {
        // True when the current line's cue ends after the reported video duration. With index -1
        // it stays false.
        boolean incorrect = false;
        if (activityType == null) {
            throw new EcException(EcException.Code.UNHANDLED, "ActivityType must not be null at this point");
        } else if (getCurrentLineIndex() != -1 && getCurrentLine() != null && ecVideoPlayerView != null) {
            incorrect = getCurrentLine().getCueEnd() > ecVideoPlayerView.getDuration() ? true : false;
        }
        return incorrect;
    }

    private void showVideoLoadingErrorDialog() {
        // The retry button of this dialog leads to EcRetryVideoLoadingEvent and
        // executeRetryLoadingDialog.
        EcErrorVideoLoadingDialogFragment videoError = new EcErrorVideoLoadingDialogFragment();
        videoError.show(getActivity().getSupportFragmentManager(), VIDEO_LOADING_ERROR_TAG);
    }

    /**
     * Event bus hook for handling the EcVideoPlayerUpdateUiEvent.
     *
     * @param event
     */
    public void onEventMainThread(final EcVideoPlayerUpdateUiEvent event) {
        // The condition groups as (no saved bundle and no URI) or (tablet button and not typing).
        // That case loads the dialog fresh, resets defaults and sets the source. A recreated
        // fragment's first update restores the saved type, state, index, word-detail flag and
        // position, and changes the source only if the saved URI differs.
        isInitialized = false;
        isFromSavedData = false;
        // The course is stored before any getLines call, because line selection depends on it.
        courseId = event.getCourseId();
        if (savedInstanceState == null && videoUri == null || isFromTabletButton && !isTypingMode) {
            ecDialog = event.getEcDialog();
            activityType = event.getActivityType();
            setDefaults();
            setVideoUri(ecDialog.getVideoUrl());
            showCompareButton(false);
            showStartRecordButton(false);
            isInitialized = true;
            timeOnTaskStopWatch.start();
        } else if (savedInstanceState != null && isFromCreate) {
            ecDialog = event.getEcDialog();
            activityType = (EcConstants.ActivityType) savedInstanceState
                    .getSerializable(ACTIVITY_TYPE_KEY);
            videoState = (VIDEO_STATE) savedInstanceState.getSerializable(VIDEO_STATE_KEY);
            currentLineIndex = savedInstanceState.getInt(CURRENT_LINE_INDEX_KEY);
            isWordDetailShowing = savedInstanceState.getBoolean(WORD_DETAIL_SHOWING);
            // Resetting the source clears the prepared state, so the source is replaced only when
            // the saved URI differs.
            if(videoUri == null) {
                setVideoUri(savedInstanceState.getString(VIDEO_URI_KEY));
            } else if (videoUri.compareToIgnoreCase(savedInstanceState.getString(VIDEO_URI_KEY)) != 0) {
                setVideoUri(savedInstanceState.getString(VIDEO_URI_KEY));
            }
            lastVideoPosition = savedInstanceState.getInt(VIDEO_CURRENT_POSITION_KEY);
            isFromSavedData = true;
        }
        // Kept for the ready-complete handler, where landscape uses it as the play-on-load choice.
        pauseOnCompleteReady = event.isPlayOnLoad();

        sendFragmentReady(event.getDialogLoadTimestamp(), getName());
        showVideoSpinner(true);
    }

    /**
     * Event bus hook for handling the EcVideoFragmentReadyCompleteEvent.
     *
     * @param event
     */
    public void onEventMainThread(final EcVideoFragmentReadyCompleteEvent event) {
        // Cases in order. A fresh dialog goes to the first unfinished line and snapshots
        // completion. A restore replays the saved line. A resume with a saved position seeks back
        // and restarts unless typing or word details are up. Otherwise landscape shows the start
        // button and portrait plays.
        if (isInitialized) {
            toUncompletedLineOrRestart(Config.isOrientationPortrait(getActivity()) ? true : pauseOnCompleteReady);
            checkifDialogOrModeIsAlreadyCompleted();
        } else if (isFromSavedData) {
            setNextLine(getCurrentLineIndex());
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else if (lastVideoPosition != 0) {
            pauseVideo();
            playerSeekTo(lastVideoPosition);
            if (!isTypingMode) {
                if (!isWordDetailShowing) {
                    startVideo();
                }
                EventBus.getDefault().post(new EcVideoPlayerUpdateTranscriptEvent(getCurrentLineIndex()));
            }
        } else if (!Config.isOrientationPortrait(getActivity())) {
            showStartVideoButton(true);
        } else {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        }
        isFromTabletButton = false;
    }

    public void onEventMainThread(EcWordDetailShowEvent event) {
        // Opening word details abandons any recording and hides the stop button.
        cancelRecording();
        showStopRecordButton(false);
        isWordDetailShowing = true;
    }

    public void onEventMainThread(EcWordDetailHideEvent event) {
        isWordDetailShowing = false;
    }

    private void toUncompletedLineOrRestart(boolean playOnLoad) {
        if (!isModeCompleted() && activityType == EcConstants.ActivityType.DIALOG_WATCH || activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
            moveToLineWithoutProgress(playOnLoad);
        } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN && !isModeCompleted()) {
            moveToLineWithIncorrectAnswer(playOnLoad);
        } else {
            startFromBeginningIfModeIsCompleted(playOnLoad);
        }
    }

    private void moveToLineWithIncorrectAnswer(boolean playOnLoad) {
        int lineIndexToStart = 0;
        try {
            EcActivityProgress progress = EcProgressManager.getInstance()
                    .getDialogLearnActivityProgress(getActivity(), ecDialog);
            List<EcLine> featuredLines;
            if (courseId == -1) {
                featuredLines = ecDialog.getFeaturedLines();
            } else {
                featuredLines = ecDialog.getCourseFeaturedLines(courseId);
            }
            if(progress != null && featuredLines != null){
                progress.resetLearnedLines();
                for (int i = 0; i < featuredLines.size(); i++) {
                    boolean isCompleted = false;
                    EcLine line = featuredLines.get(i);
                    for (EcLearnedLine learnedLine : progress.getLearnedLines()) {
                        if (learnedLine.getLineId() == line.getLineId()) {
                            if (learnedLine.isCompleted(ecDialog.getLineFeaturedWords(learnedLine.getLineId(), courseId))) {
                                isCompleted = true;
                                break;
                            }
                        }
                    }
                    if (!isCompleted) {
                        lineIndexToStart = i;
                        break;
                    }
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        // The index stays one before the chosen line so that either play path lands on it.
        setNextLine(lineIndexToStart);
        if (playOnLoad) {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else {
            showStartVideoButton(true);
        }
    }

    private void checkifDialogOrModeIsAlreadyCompleted() {
        // Taken before playback so the post-roll can tell a new completion from one that existed
        // before.
        try {
            EcDialogProgress ecDialogProgress = EcProgressManager.getInstance()
                    .loadDialogProgressFromCache(getActivity(), ecDialog);
            if (ecDialogProgress != null
                    && ecDialogProgress.getProgressStatus().intValue()
                    == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                isDialogAlreadyCompleted = true;
            } else {
                isDialogAlreadyCompleted = false;
            }
            isCurrentActivityAlreadyCompleted = isModeCompleted();
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    private boolean isModeCompleted() {
        // Picks the completion check for the current mode; an unknown type counts as not
        // completed.
        boolean watchCompleted;
        switch (activityType) {
            case DIALOG_WATCH:
                watchCompleted = isWatchCompleted();
                break;
            case DIALOG_LEARN:
                watchCompleted = isLearnCompleted();
                break;
            case DIALOG_SPEAK:
                watchCompleted = isSpeakCompleted();
                break;
            default:
                watchCompleted = false;
                break;
        }
        return watchCompleted;
    }

    private void startFromBeginningIfModeIsCompleted(boolean playOnLoad) {
        setNextLine(0);
        if (playOnLoad) {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else {
            showStartVideoButton(true);
        }
    }

    private void moveToLineWithoutProgress(boolean playOnLoad) {
        int lineIndex = 0;
        List<EcLine> lines = getLines();
        if (getLines().size() != 0)
            for (int i = 0; i < lines.size(); i++) {
                if (!hasProgress(lines.get(i))) {
                    lineIndex = i;
                    break;
                }
            }
        setNextLine(lineIndex);
        if (playOnLoad) {
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        } else {
            showStartVideoButton(true);
        }
    }

    private boolean hasProgress(EcLine ecLine) {
        // Watch needs a completed watched entry for the line. Learn and speak count any entry with
        // the line's id. Each branch first calls the progress object's reset method for that list.
        // Failures give false.
        boolean hasProgress = false;
        try {
            EcActivityProgress progress;
            switch (activityType) {
                case DIALOG_WATCH:
                    progress = EcProgressManager.getInstance().getDialogWatchActivityProgress(
                            getActivity(), ecDialog);
                    if (progress != null) {
                        progress.resetWatchedLines();
                        for (EcWatchedLine watchedLine : progress.getWatchedLines()) {
                            if (watchedLine.getLineId() == ecLine.getLineId()
                                    && watchedLine.isCompleted()) {
                                hasProgress = true;
                                break;
                            }
                        }
                    }
                    break;
                case DIALOG_LEARN:
                    progress = EcProgressManager.getInstance().getDialogLearnActivityProgress(
                            getActivity(), ecDialog);
                    if (progress != null) {
                        progress.resetLearnedLines();
                        for (EcLearnedLine learnedLine : progress.getLearnedLines()) {
                            if (learnedLine.getLineId() == ecLine.getLineId()) {
                                hasProgress = true;
                                break;
                            }
                        }
                    }
                    break;
                case DIALOG_SPEAK:
                    progress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(
                            getActivity(), ecDialog);
                    if (progress != null) {
                        progress.resetSpokenLines();
                        for (EcSpokenLine spokenLine : progress.getSpokenLines()) {
                            if (spokenLine.getLineId() == ecLine.getLineId()) {
                                hasProgress = true;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return hasProgress;
    }

    private boolean isSpeakCompleted() {
        // False when no speak progress exists or it cannot be loaded.
        boolean speakCompleted = false;
        try {
            EcActivityProgress progress = EcProgressManager.getInstance()
                    .getDialogSpeakActivityProgress(getActivity(), ecDialog);
            if (progress != null) {
                speakCompleted = progress.isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return speakCompleted;
    }

    private boolean isWatchCompleted() {
        // False when no watch progress exists or it cannot be loaded.
        boolean watchCompleted = false;
        try {
            EcActivityProgress progress = EcProgressManager.getInstance()
                    .getDialogWatchActivityProgress(getActivity(), ecDialog);
            if (progress != null) {
                watchCompleted = progress.isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return watchCompleted;
    }

    private boolean isLearnCompleted() {
        // False when no learn progress exists or it cannot be loaded.
        boolean learnkCompleted = false;
        try {
            EcActivityProgress progress = EcProgressManager.getInstance()
                    .getDialogLearnActivityProgress(getActivity(), ecDialog);
            if (progress != null) {
                learnkCompleted = progress.isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return learnkCompleted;
    }

    public void onEventMainThread(final EcTranscriptPageSelectedEvent event) {
        // Selecting the current page again is ignored. Other pages jump to that line, drop
        // anything queued on postRollHandler and abandon a running recording.
        if (event.getPageSelected() != getCurrentLineIndex()) {
            setNextLine(event.getPageSelected());
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            postRollHandler.removeCallbacksAndMessages(null);
            cancelRecording();
        }
    }

    public void onEventMainThread(EcStartSpeakRecordingEvent event) {
        // Lets other views start and replay recordings through the same paths as the overlay
        // buttons.
        recordButtonClicked();
    }

    public void onEventMainThread(EcPlaySpeakRecordingEvent event) {
        compareButtonClicked();
    }

    public void onEventMainThread(EcVideoStatusUpdateEvent event) {
        // After a learn answer, a CORRECT word state offers the next button; any other state
        // offers slow speak.
        hideOverlayedButtons();
        if (event.getWordState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
            showLearnNextButton(true);
        } else {
            showLearnSlowSpeakButton(true);
        }
    }

    @Click(resName = "ecVideoPlayerSlowSpeak")
    protected void slowSpeakButtonClicked() {
        // Requests slow-speak playback of the current line; the button hides only after the
        // request is posted.
        try {
            eventBus.post(new EcSlowSpeakClickedEvent(ecDialog, getCurrentLine(), null,
                    getCurrentLineIndex(), false));
            showLearnSlowSpeakButton(false);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    @Click(resName = "ecVideoPlayerPlayNext")
    protected void playNextButtonClicked() {
        // The play-next decision is delegated; the reply arrives as EcLearnPlayNextEvent.
        showLearnNextButton(false);
        EventBus.getDefault().post(new EcLearnComputePlayNext(getCurrentLineIndex()));
    }

    public void onEventMainThread(EcLearnPlayNextEvent event) {
        // Advances when asked and a line follows, triggers the post-roll at the last line, and
        // otherwise replays the current line.
        if (event.isPlayNextLine()) {
            if (hasNextLine()) {
                playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            } else {
                EventBus.getDefault().post(new EcVideoPostRollTriggerEvent(false));
            }
        } else {
            replayVideo();
        }
    }

    private void replayVideo() {
        // Replays the current line and drops anything queued on postRollHandler.
        setNextLine(getCurrentLineIndex());
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        postRollHandler.removeCallbacksAndMessages(null);
    }

    public void onEventMainThread(EcLineIndicatorSelectedEvent event) {
        // Jumps to the chosen line, drops queued post-roll work and abandons a running recording.
        setNextLine(event.getSelectedLineIndex());
        playNextLineAndPostNextLineEventOrPostVideoEndEvent();
        postRollHandler.removeCallbacksAndMessages(null);
        cancelRecording();
    }

    public void onEventMainThread(EcRecordResultEvent event) {
        // Ends the recording metric started when the stop button was pressed, then closes the
        // processing dialog before the grade animation.
        EcNewRelicManager.getInstance().endRecord(getActivity(), EcNewRelicManager.EcNewRelicMetric.RECORDING);
        closeProgressDialog();
        startSpeakGradeAnimation(event.getLineLetterGrade(), event.getAccumulatedLetterGrade(), event.getState());
    }

    public void onEventMainThread(EcRecordErrorEvent event) {
        // Returns the overlay to the before-recording layout: record shown, stop and compare
        // hidden.
        showStartRecordButton(true);
        showStopRecordButton(false);
        showVideoSpinner(false);
        showCompareButton(false);
    }

    public void onEventMainThread(EcTranscriptPauseVideoEvent event) {
        pauseVideoAndShowPlayButton();
        // In landscape, recording and slow-speak controls are hidden too. If the start-video
        // overlay is showing, the pending line is started.
        if (!Config.isOrientationPortrait(getActivity())) {
            showStartRecordButton(false);
            showStopRecordButton(false);
            showLearnSlowSpeakButton(false);
            if (ecVideoPlayerStartVideoContainer != null && ecVideoPlayerStartVideoContainer.isShown()) {
                playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            }
        }
    }

    public void onEventMainThread(EcTranscriptPlayVideoEvent event) {
        startVideo();
    }

    public void onEventMainThread(EcVideoStatusShowCloseCaptionEvent event) {
        // Ignored until the player is prepared.
        if (mediaPlayerPrepared) {
            pauseVideoAndShowPlayButton();
        }
    }

    public void onEventMainThread(EcFeaturedWordStatusEvent event) {
        showLearnNextButton(true);
    }

    public void onEventMainThread(EcKeyboardShowEvent event) {
        // Typing pauses playback. The play button is offered only mid-line, since resuming at a
        // line end would skip ahead.
        pauseVideo();
        hideOverlayedButtons();
        if (isCurrentPositionOnLineEnd()) {
            showPlayButton(false);
        } else {
            showPlayButton(true);
        }
    }

    public void onEventMainThread(EcDialogNextActivityEvent event) {
        showLearnNextButton(false);
    }

    public void onEventMainThread(EcAudioRecorderErrorEvent event) {
        showStartRecordButton(true);
        closeProgressDialog();
    }

    public void onEventMainThread(EcAudioRecorderReadyEvent event) {
        closeProgressDialog();
    }

    public void onEventMainThread(EcAudioRecorderStopEvent event) {
        // The stop handler acts only while still recording, so the processing dialog reappears
        // only when the recorder stopped by itself.
        closeProgressDialog();
        stopRecordButtonClicked();
        try {
            EcGaManager.getInstance().sendGaEvent("Player", "Player", "RecordLine",
                    EcGaEventsUtil.getGaRecordLineEvent(getActivity(), ecDialog.getDialogId(), getCurrentLine().getLineId(), "Stop"),
                    EcGaEventsUtil.getGaEventTimeStamp());
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(EcAudioRecorderCompleteEvent event) {
        closeProgressDialog();
        // Neither REJECTED nor FAILED means accepted, and the .temp recording becomes the line's
        // saved recording.
        if (event.getSpeakResult().getSpeakResultScore().getStatus() != EcConstants.SpokenLineStatus.REJECTED
                && event.getSpeakResult().getSpeakResultScore().getStatus() != EcConstants.SpokenLineStatus.FAILED) {
            // keep the new recording as the line's audio
            try {
                // The old file is deleted first because File.renameTo behaviour with an existing
                // target depends on the platform.
                if (hasAudio()) {
                    getAudioFile(false).delete();
                }
                getAudioFile(true).renameTo(getAudioFile(false));
            } catch (EcException e) {
                e.printStackTrace();
            }
        } else {
            // On rejection or failure the learner can record again, compare against an earlier
            // recording if one exists, and sees the reason.
            showStartRecordButton(true);
            if (hasAudio()) {
                EventBus.getDefault().post(new EcVideoStatusShowSmallCompareButtonEvent());
            }
            showToastBasedOnRejectionCode(event.getSpeakResult().getSpeakResultScore().getRejectionCode());
        }
    }

    public void onEventMainThread(EcPostRollTryAgainButtonEvent event) {
        toUncompletedLineOrRestart(true);
    }

    public void onEventMainThread(EcUpdateVideoButtonModeInVideoPlayerTabletEvent event) {
        // Read by the next update event to force a fresh load of the dialog.
        isFromTabletButton = true;
    }

    public void onEventMainThread(EcReplyLineEvent event) {
        // A normal replay request restarts the current line. A request from keyboard slow speak
        // only shows the error toast. Both paths write a crash-log line with the dialog and line
        // ids.
        if (!event.isFromKeyboardSlowSpeak()) {
            setNextLine(event.getCurrentLineIndex());
            playNextLineAndPostNextLineEventOrPostVideoEndEvent();
            postRollHandler.removeCallbacksAndMessages(null);
        } else {
            showSlowSpeakErrorToast();
        }
        try {
            Crashlytics.log("Slow Speak Audio not available.  DialogId=" + ecDialog.getDialogId() + " LineId="
                    + getCurrentLine().getLineId());
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    private void showSlowSpeakErrorToast() {
        // One toast instance is reused so repeated errors replace its text instead of queueing new
        // toasts.
        String errorMessage = getActivity().getString(R.string.playing_slow_speak_error_general);
        if (slowSpeakErrorToast != null) {
            slowSpeakErrorToast.setText(errorMessage);
        } else {
            slowSpeakErrorToast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
        }
        slowSpeakErrorToast.show();
    }

    @SuppressWarnings("unused")
    private void showErrorLoadingLinesToastThenCloseActivity(final String errorMsg) {
        if (errorLoadingLinesToast != null) {
            errorLoadingLinesToast.setText(errorMsg);
        } else {
            errorLoadingLinesToast = Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG);
        }
        errorLoadingLinesToast.show();
        getActivity().finish();
    }

    private void showToastBasedOnRejectionCode(int rejectionCode) {
        // Code 1 is too loud, 2 and 6 too quiet, 3 poor SNR, 4 junk noise and 5 an empty file. Any
        // other code shows the no-connection message when offline and the generic recognizer
        // message otherwise.
        String errorMsg = tooQuiet;
        switch (rejectionCode) {
            case 1:
                errorMsg = tooLoud;
                break;
            case 6:
            case 2:
                errorMsg = tooQuiet;
                break;
            case 3:
                errorMsg = poorSnr;
                break;
            case 4:
                errorMsg = junkNoise;
                break;
            case 5:
                errorMsg = emptyFile;
                break;
            default:
                if (!NetworkHelper.verifyConnection(getActivity())) {
                    errorMsg = getString(R.string.no_connection_videos);
                } else {
                    errorMsg = defaultRecognizerError;
                }
                break;
        }
        toastMessage(errorMsg);
    }

    public void onEventMainThread(EcRetryVideoLoadingEvent event) {
        // Sent from the loading-error dialog; reloads the dialog and its video source.
        executeRetryLoadingDialog();
    }

    /**
     * onPreExecute runs on the UI thread, posts a load event and reads the site language.
     * doInBackground loads the dialog by the id passed in and wraps either the dialog or the
     * exception.
     */
    private class RetryLoadDialogAsyncTask extends
            AsyncTask<Long, Void, EcResult<EcDialog, EcException>> {
        private boolean canceled;
        private String nativeLanguage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            EventBus.getDefault().post(new EcLoadDialogEvent());
            nativeLanguage = pref.getSiteLanguage();
        }

        @Override
        protected EcResult<EcDialog, EcException> doInBackground(Long... params) {
            EcResult<EcDialog, EcException> result;
            try {
                EcDialog ecDialog = EcContentManager.getInstance().loadDialog(getActivity(),
                        params[0], nativeLanguage);
                result = new EcResult<EcDialog, EcException>(ecDialog);
            } catch (EcException e) {
                result = new EcResult<EcDialog, EcException>(null, e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(EcResult<EcDialog, EcException> result) {
            super.onPostExecute(result);
            // After onDestroy the result is dropped. A loaded dialog replaces ecDialog and the
            // source and reports the fragment ready. A failure posts the exception and shows the
            // error dialog again.
            if (!canceled) {
                if (result != null && result.getResult() != null) {
                    ecDialog = result.getResult();
                    setVideoUri(ecDialog.getVideoUrl());
                    isFromSavedData = false;
                    sendFragmentReady(System.currentTimeMillis(), getName());
                } else if (result != null) {
                    EcException exception = result.getException();
                    EventBus.getDefault().post(new EcExceptionEvent(exception));
                    showVideoLoadingErrorDialog();
                }
            }
        }

        /**
         * Set from onDestroy so a late result does not touch the destroyed fragment.
         */
        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    public void onEventMainThread(EcWordStudyCardPlayRecorderWordEvent event) {
        // Plays the part of the saved recording that covers a word, with no dialog or line replay.
        playWordAudio(event.getStartTime(), event.getEndTime());
    }

    private void startSpeakGradeAnimation(final String lineLetterGrade,
                                          final String accumulatedLetterGrade, final String state) {
        // Timeline: the icon and sound run on the next UI loop, the grade colour at 1200 ms, and
        // the letter, compare button and post-animation event at 1600 ms.
        ecLineGrade.clearAnimation();
        ecSpeakGradeContainer.setVisibility(View.VISIBLE);
        ecAccumulatedLineGrade.setVisibility(View.VISIBLE);
        ecAccumulatedLineGradeBg.setVisibility(View.VISIBLE);

        getView().post(new Runnable() {
            int soundRawId = 0;

            @Override
            public void run() {

                // GOOD shows the done icon and sound, OKAY the incomplete ones, and any other
                // state the failed ones.
                if (state.equalsIgnoreCase("GOOD")) {
                    ecLineGrade.setImageResource(R.drawable.ec_icon_speak_done);
                    soundRawId = R.raw.ec_sound_good;
                } else if (state.equalsIgnoreCase("OKAY")) {
                    ecLineGrade.setImageResource(R.drawable.ec_icon_speak_incomplete);
                    soundRawId = R.raw.ec_sound_ok;
                } else {
                    ecLineGrade.setImageResource(R.drawable.ec_icon_speak_failed);
                    soundRawId = R.raw.ec_sound_bad;
                }

                // Makes the video view's background transparent and raises the icon so it shows
                // over the video.
                ecVideoPlayerView.setBackgroundColor(Color.argb(0, 0, 0, 0));
                ecLineGrade.setVisibility(View.VISIBLE);
                ecLineGrade.bringToFront();

                Animation lineGradeAnimation = AnimationUtils.loadAnimation(getActivity(),
                        R.animator.speak_grade_animation);
                // ecLineGradeAnimateListener hides the icon when the animation ends.
                lineGradeAnimation.setAnimationListener(ecLineGradeAnimateListener);
                ecLineGrade.startAnimation(lineGradeAnimation);
                AssetFileDescriptor afd = getActivity().getResources().openRawResourceFd(
                        soundRawId);
                // reset returns the shared MediaPlayer to idle, the only state in which
                // setDataSource is allowed.
                soundFxPlayer.reset();
                try {
                    soundFxPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                    soundFxPlayer.prepare();
                    soundFxPlayer.start();
                    afd.close();
                } catch (IllegalArgumentException e1) {
                    e1.printStackTrace();
                } catch (IllegalStateException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        });

        ecAccumulatedLineGradeBg.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Colours the background from the accumulated grade: green, yellow or red.
                setAccumulatedLineGradBg(accumulatedLetterGrade);
            }
        }, 1200);

        ecAccumulatedLineGrade.postDelayed(new Runnable() {
            @Override
            public void run() {
                ecAccumulatedLineGrade.setText(accumulatedLetterGrade);
                speakLetterGrade = accumulatedLetterGrade;
                // Only a BAD result brings back the compare button. The post-animation event can
                // then trigger the post-roll after the last line.
                if (state.equalsIgnoreCase("BAD")) {
                    showCompareButton(true);
                }
                eventBus.post(new EcVideoSpeakResultPostAnimation(state));
            }
        }, 1600);

    }

    private void setDefaults() {
        // Drops queued watcher and post-roll runs from an earlier dialog. The index of -1 and the
        // cleared prepared flag make the next line start wait for the new source.
        handler.removeCallbacksAndMessages(null);
        currentLineIndex = -1;
        mediaPlayerPrepared = false;
        // Speak mode shows the average grade of all stored spoken lines. Null entries add nothing
        // to the score but still count in the divisor. Example: scores 80 and 90 give 85, which
        // letterGrade turns into a letter. Without spoken lines, the grade views keep their
        // visibility.
        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {

            try {
                EcActivityProgress activityProgress = EcProgressManager.getInstance()
                        .getDialogSpeakActivityProgress(getActivity(), ecDialog);
                if (activityProgress != null && activityProgress.getSpokenLines().size() > 0) {
                    List<EcSpokenLine> lines = activityProgress.getSpokenLines();
                    double score = 0;
                    for (EcSpokenLine line : lines) {
                        if (line != null) {
                            score += line.getPointsScore();
                        }
                    }
                    speakLetterGrade = letterGrade.getLetterGrade((score / lines.size()));
                    ecAccumulatedLineGrade.setText(speakLetterGrade);
                    setAccumulatedLineGradBg(speakLetterGrade);
                    ecAccumulatedLineGrade.setVisibility(View.VISIBLE);
                    ecSpeakGradeContainer.setVisibility(View.VISIBLE);
                    return;
                }
            } catch (EcException e) {
                e.printStackTrace();
            }

        } else {
            ecAccumulatedLineGrade.setVisibility(View.GONE);
            ecSpeakGradeContainer.setVisibility(View.GONE);
        }
    }

    private void setAccumulatedLineGradBg(String speakLetterGrade) {
        // Example: "A-" and "B+" are green, "B" and "C+" yellow, "D" red.
        if (speakLetterGrade.startsWith("A") || speakLetterGrade.startsWith("B+")) {
            ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_green);
        } else if (speakLetterGrade.startsWith("B") || speakLetterGrade.startsWith("C")) {
            ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_yellow);
        } else {
            ecAccumulatedLineGradeBg.setImageResource(R.drawable.ec_grade_bg_red);
        }
    }

    public void onEventMainThread(final EcPostRollResetFlagEvent event) {
        // Lets the post-roll dialog report whether it is showing, and hides the record and compare
        // buttons behind it.
        isPostRollShowing = event.getIsPostRollShowing();
        showStartRecordButton(false);
        showCompareButton(false);
    }

    public void onEventMainThread(final EcVideoPostRollTriggerEvent event) {
        // A delayed trigger waits POST_ROLL_SHOW_WAITING_TIME; an immediate one pauses first. Both
        // go through postRollRunnable and its one-time guard.
        if (event.isDelayTrigger()) {
            handler.postDelayed(postRollRunnable, EcConstants.POST_ROLL_SHOW_WAITING_TIME);
        } else {
            pauseVideo();
            handler.post(postRollRunnable);
        }
    }

    public void onEventMainThread(EcVideoSpeakResultPostAnimation event) {
        // After the last line's grade animation, any result other than BAD opens the post-roll.
        if (!hasNextLine() && !event.getLineState().equalsIgnoreCase("BAD")) {
            eventBus.post(new EcVideoPostRollTriggerEvent(false));
        }
    }

    public void onEventMainThread(final EcPostRollShowCompletedAllActivitiesEvent event) {
        EcPostRollCompletedAllActivitiesDialogFragment completedAllActivitiesPostRoll = EcPostRollCompletedAllActivitiesDialogFragment
                .newInstance();
        // For a course with only a watch activity, the activity's points string goes to the
        // dialog, for example "+" followed by the points.
        if (courseId != -1 && ecDialog.hasWatchActivityForCourse(courseId)
                && !ecDialog.hasLearnActivityForCourse(courseId)
                && !ecDialog.hasSpeakActivityForCourse(courseId)) {
            Bundle bundle = new Bundle();
            String watchOnlyActivityPoints = "+" + activityType.getPoints();
            bundle.putString("watcOnlyActivityPoints", watchOnlyActivityPoints);
            completedAllActivitiesPostRoll.setArguments(bundle);
        }
        completedAllActivitiesPostRoll.show(getActivity().getSupportFragmentManager(),
                POST_ROLL_COMPLETED_DIALOG_TAG);
    }

    public void onEventMainThread(final EcPostRollShowEvent event) {
        EcPostRollDialogFragment
                postRoll = new EcPostRollDialogFragment_();
        // A watch-only course gets just the watch-only flag. Otherwise constructPostRollBundle
        // supplies counts and may queue the completion event.
        if (courseId != -1 && ecDialog.hasWatchActivityForCourse(courseId)
                && !ecDialog.hasLearnActivityForCourse(courseId)
                && !ecDialog.hasSpeakActivityForCourse(courseId)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(EcConstants.POST_ROLL_WATCH_ACTIVITY_ONLY_COMPLETED, true);
            postRoll.setArguments(bundle);
        } else {
            postRoll.setArguments(constructPostRollBundle());
        }
        postRoll.show(getActivity().getSupportFragmentManager(), POST_ROLL_DIALOG_TAG);
    }

    private void createCompleteActivityEvent(double score) {
        // Skipped when login is disabled. Learn and speak report the line count as both correct
        // and total. Speak also sends the letter for the average score. ASSERT errors are printed
        // but not sent to the crash log.
        if(!Config.getDisableLogin(getActivity())) {
            EcEvent ecEvent = null;
            try {
                long correctTotal = getLines().size();
                if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
                    ecEvent = EcProgressManager.createCompleteActivityWatchEvent(getActivity(),
                            timeOnTaskStopWatch.getElapsedSec(), ecDialog.getWatchActivity()
                                    .getActivityId());
                } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
                    ecEvent = EcProgressManager
                            .createCompleteActivityLearnEvent(getActivity(),
                                    timeOnTaskStopWatch.getElapsedSec(), correctTotal, correctTotal,
                                    ecDialog.getLearnActivity().getActivityId());
                } else if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                    ecEvent = EcProgressManager.createCompleteActivitySpeakEvent(getActivity(),
                            letterGrade.getLetterGrade(score), score,
                            timeOnTaskStopWatch.getElapsedSec(), correctTotal, correctTotal,
                            ecDialog.getSpeakActivity().getActivityId());
                }
                EcProgressManager.getInstance().queueEvent(getActivity(), ecEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (EcException e) {
                if (e.getCode() != EcException.Code.ASSERT) {
                    Crashlytics.logException(e);
                }
                e.printStackTrace();
            }
        }
    }

    private Bundle constructPostRollBundle() {
        // Recomputes progress first, then reads cached dialog progress. Counts watched, learned or
        // spoken lines for the mode. An activity counts as complete when its stored status is
        // COMPLETED or its count equals the line count.
        Bundle bundle = new Bundle();
        boolean activityCompleted = false;
        double score = 0;
        ProgressUtil.computeProgress(getActivity(), ecDialog, courseId);
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        EcDialogProgress ecDialogProgress = null;
        try {
            ecDialogProgress = ecProgressManager.loadDialogProgressFromCache(getActivity(),
                    ecDialog);
            if (ecDialogProgress != null
                    && ecDialogProgress.getProgressStatus().intValue()
                    == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                bundle.putBoolean(EcConstants.POST_ROLL_ALL_ACTIVITIES_COMPLETED, true);
            } else {
                bundle.putBoolean(EcConstants.POST_ROLL_ALL_ACTIVITIES_COMPLETED, false);
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        int lineCount;
        if (activityType == EcConstants.ActivityType.DIALOG_WATCH) {
            int numberOfLinesWatched = 0;
            lineCount = getLineCount();
            if (ecDialogProgress != null
                    && ecDialogProgress.getWatchActivityProgress() != null) {
                if (ecDialogProgress.getWatchActivityProgress().getProgressStatus().intValue()
                        == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                    activityCompleted = true;
                } else {
                    activityCompleted = false;
                }
                if (ecDialogProgress.getWatchActivityProgress().getWatchedLines() != null) {
                    List<EcWatchedLine> ecWatchedLines = ecDialogProgress
                            .getWatchActivityProgress().getWatchedLines();
                    // Only lines with COMPLETED status count as watched.
                    for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
                        if (ecWatchedLine.getProgressStatus().intValue()
                                == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                            numberOfLinesWatched++;
                        }
                    }
                }
                if (!activityCompleted) {
                    if (numberOfLinesWatched == lineCount) {
                        activityCompleted = true;
                    } else {
                        activityCompleted = false;
                    }
                }
            }
            bundle.putInt(EcConstants.POST_ROLL_NUMBER_OF_LINES_WATCHED, numberOfLinesWatched);
        } else if (activityType == EcConstants.ActivityType.DIALOG_LEARN) {
            int numberOfLearnedWords = 0;
            int numberOfLinesLearned = 0;
            lineCount = getLineCount();
            if (ecDialogProgress != null
                    && ecDialogProgress.getLearnActivityProgress() != null) {
                if (ecDialogProgress.getLearnActivityProgress().getProgressStatus().intValue()
                        == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                    activityCompleted = true;
                } else {
                    activityCompleted = false;
                }
                if (ecDialogProgress.getLearnActivityProgress().getLearnedLines() != null) {
                    List<EcLearnedLine> ecLearnedLines = ecDialogProgress
                            .getLearnActivityProgress().getLearnedLines();
                    // Get Number Of Lines Learned
                    for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
                        boolean isAFeaturedLine = false;
                        for(EcLine line : getLines()) {
                            if (line.getLineId() == ecLearnedLine.getLineId()) {
                                isAFeaturedLine = true;
                                break;
                            }
                        }
                        if(!isAFeaturedLine) {
                            continue;
                        }
                        if (ecLearnedLine.getProgressStatus().intValue()
                                == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                            numberOfLinesLearned++;
                        }
                        List<EcLearnedWord> ecLearnedWords = ecLearnedLine.getLearnedWords();
                        // Get Number Of Learned Words
                        if (ecLearnedWords != null) {
                            for (EcLearnedWord ecLearnedWord : ecLearnedWords) {
                                if (ecLearnedWord != null
                                        && ecLearnedWord.getState().intValue()
                                        == EcConstants.LearnedWordState.CORRECT.getValue()) {
                                    numberOfLearnedWords++;
                                }
                            }
                        }
                    }
                }
                if (!activityCompleted) {
                    if (numberOfLinesLearned == lineCount) {
                        activityCompleted = true;
                    } else {
                        activityCompleted = false;
                    }
                }
            }
            bundle.putInt(EcConstants.POST_ROLL_NUMBER_OF_LEARNED_WORDS, numberOfLearnedWords);
            bundle.putInt(EcConstants.POST_ROLL_NUMBER_OF_LINES_LEARNED, numberOfLinesLearned);
        } else {
            int numberOfSpokenLines = 0;
            boolean featuredLinesOnly = new Preferences(getActivity()).getSpeakFeaturedLinesOnly();
            lineCount = getLineCount();
            // The last accumulated grade shown on screen is passed to the post-roll.
            bundle.putString(EcConstants.POST_ROLL_SPEAK_GRADE, speakLetterGrade);
            if (ecDialogProgress != null
                    && ecDialogProgress.getSpeakActivityProgress() != null) {
                if (ecDialogProgress.getSpeakActivityProgress().getProgressStatus().intValue()
                        == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                    activityCompleted = true;
                } else {
                    activityCompleted = false;
                }
                List<EcSpokenLine> ecSpokenLines = ecDialogProgress.getSpeakActivityProgress()
                        .getSpokenLines();
                // With the featured-only preference, spoken entries for lines outside the featured
                // set are skipped. Each counted line adds its points to score.
                for (final EcSpokenLine ecSpokenLine : ecSpokenLines) {
                    if (ecDialogProgress.getSpeakActivityProgress().getSpokenLines() != null) {
                        boolean isAFeaturedLine = false;
                        if (featuredLinesOnly) {
                            for (final EcLine line : getLines()) {
                                if (line.getLineId() == ecSpokenLine.getLineId()) {
                                    isAFeaturedLine = true;
                                    break;
                                }
                            }
                        }
                        if (!isAFeaturedLine && featuredLinesOnly) {
                            continue;
                        }
                        numberOfSpokenLines++;
                        score += ecSpokenLine.getPointsScore();
                    }
                }
                if (!activityCompleted) {
                    if (numberOfSpokenLines == lineCount) {
                        activityCompleted = true;
                    } else {
                        activityCompleted = false;
                    }
                }
            }
            bundle.putInt(EcConstants.POST_ROLL_NUMBER_OF_SPOKEN_LINES, numberOfSpokenLines);
        }
        bundle.putSerializable(EcConstants.POST_ROLL_ACTIVITY_TYPE, activityType);
        bundle.putInt(EcConstants.POST_ROLL_TOTAL_NUMBER_OF_LINES, lineCount);
        int numOfFeaturedWords = 0;
        List<EcLine> ecLines = getLines();
        // The featured-word total uses the course's featured words per line when a course is set,
        // otherwise each line's own matches.
        for(EcLine ecLine : ecLines) {
            if(courseId == -1) {
                numOfFeaturedWords += ecLine.getLineFeaturedWordMatches().size();
            } else {
                numOfFeaturedWords += ecLine.getCourseLineFeaturedWords(courseId).size();
            }
        }
            bundle.putInt(EcConstants.POST_ROLL_NUMBER_OF_FEATURED_WORDS,
                    numOfFeaturedWords);
        bundle.putBoolean(EcConstants.POST_ROLL_ALL_ACTIVITY_ALREADY_COMPLETED,
                isDialogAlreadyCompleted);
        bundle.putBoolean(EcConstants.POST_ROLL_ACTIVITY_COMPLETED, activityCompleted);
        bundle.putBoolean(EcConstants.POST_ROLL_ACTIVITY_ALREADY_COMPLETED,
                isCurrentActivityAlreadyCompleted);

        // Only a completion that is new for this session is reported. The score is averaged over
        // the line count. Example: speak scores 80, 90, 70 and 100 over four lines give 85; watch
        // and learn send 0.
        if (activityCompleted && !isCurrentActivityAlreadyCompleted) {
            score = score / getLineCount();
            createCompleteActivityEvent(score);
        }
        return bundle;
    }

    /**
     * Posts the current position every 250 ms while the video plays, and stops rescheduling once
     * it is paused or stopped. In speak mode, a video that is not playing is checked for a line
     * that ends past the video.
     */
    private Runnable timerTic = new Runnable() {
        @Override
        public void run() {
            if (!isVideoOnPause()) {
                if (ecVideoPlayerView.isPlaying()) {
                    // Posting event for showing dialog length on the player
                    // screen
                    EventBus.getDefault().post(
                            new EcVideoStatusUpdateDialogStartTimeEvent(
                                    ecVideoPlayerView.getCurrentPosition()));
                    timerHandler.postDelayed(timerTic, VIDEO_WATCHER_TIMEOUT_MSEC);
                } else {
                    if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                        speakModeHandlingIfVideoDurationIsIncorrect();
                    }
                }
            }
        }
    };

    private Runnable postRollRunnable = new Runnable() {
        @Override
        public void run() {
            // At most one show event until the flag is reset by EcPostRollResetFlagEvent.
            if (!isPostRollShowing) {
                eventBus.post(new EcPostRollShowEvent());
                isPostRollShowing = true;
            }
        }
    };

    /**
     * When the current line ends after the video, the watcher never reaches its cue end. The
     * record button is shown here instead, and an end event is posted at the last line.
     */
    private void speakModeHandlingIfVideoDurationIsIncorrect() {
        try {
            if (isVideoDurationIncorrect()) {
                showStartRecordButton(true);
                if (!hasNextLine()) {
                    eventBus.post(new EcVideoEndEvent());
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.whoops_there_was_a_problem), Toast.LENGTH_SHORT).show();
        }
    }

    private final Animation.AnimationListener ecLineGradeAnimateListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ecLineGrade.setVisibility(View.GONE);
        }
    };
    /**
     * Runs every 250 ms after a start. It reposts itself only mid-line, after a watch-mode
     * advance, or after an exception, so non-watch modes stop polling at each line end until the
     * next start.
     */
    private Runnable videoPositionWatcher = new Runnable() {

        // Counts consecutive ticks stuck at the same position. Ten ticks of 250 ms, 2.5 s, count
        // as lagging.
        class PlayLagCounter {
            private long currentPosition = -1;
            private long lagCountPosition = 0;
            private static final int LAG_COUNT_THRESHOLD = 10;

            public void setCurrentPosition(long position) {
                if (position == currentPosition) {
                    lagCountPosition++;
                } else {
                    currentPosition = position;
                    lagCountPosition = 0;
                }
            }

            public boolean isLagging() {
                return lagCountPosition >= LAG_COUNT_THRESHOLD;
            }
        };

        private PlayLagCounter lagCounter = new PlayLagCounter();
        // Makes pause-each-line pause only once per line; cleared on the next mid-line tick.
        private boolean wasCurrentLinePaused;

        @Override
        public void run() {
            checkVideoPositionAndPostWatcher();
        }

        protected void checkVideoPositionAndPostWatcher() {
            try {
                // Watch mode reports a line as ended from its 80% point, and does so on each tick
                // until the line changes.
                if (activityType == EcConstants.ActivityType.DIALOG_WATCH && isVideoOnPlay()
                        && isCurrentPositionOnAlmostLineEnd()) {
                    sendVideoLineEndEvent();
                }
                if (isVideoOnPlay()) {
                    lagCounter.setCurrentPosition(ecVideoPlayerView.getCurrentPosition());
                    // Lagging shows the spinner. Otherwise the activity metric is ended and the
                    // spinner hidden.
                    if (lagCounter.isLagging()) {
                        showVideoSpinner(true);
                        Log.d("videoPositionWatcher", "video is lagging.");
                    } else {
                        EcNewRelicManager.getInstance().endRecord(getActivity(), activityType);
                        showVideoSpinner(false);
                    }
                }
                if (isVideoOnPlay() && isCurrentPositionOnLineEnd()) {
                    showVideoSpinner(false);
                    // Watch mode with pause-each-line pauses once at each line end except the
                    // last.
                    if (pref.getPauseEachLine()
                            && activityType == EcConstants.ActivityType.DIALOG_WATCH
                            && hasNextLine() && !wasCurrentLinePaused) {
                        pauseVideoAndShowPlayButton();
                        wasCurrentLinePaused = true;
                    } else {
                        // Other modes pause and report the line end. Watch mode moves to the next
                        // line without pausing and keeps polling. Speak mode then offers recording
                        // and posts the video end after the last line.
                        if (activityType != EcConstants.ActivityType.DIALOG_WATCH) {
                            pauseVideo();
                        }
                        if (activityType != EcConstants.ActivityType.DIALOG_WATCH) {
                            sendVideoLineEndEvent();
                        }
                        if (activityType == EcConstants.ActivityType.DIALOG_WATCH
                                && hasNextLine()) {
                            incrementCurrentLineIndex();
                            notYetNotifiedForCueStart = true;
                            eventBus.post(new EcVideoPlayNextLineEvent(getCurrentLine(),
                                    getCurrentLineIndex()));
                            handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
                        }
                        if (activityType == EcConstants.ActivityType.DIALOG_SPEAK) {
                            showStartRecordButton(true);
                            if (!hasNextLine()) {
                                eventBus.post(new EcVideoEndEvent());
                            }
                        }
                    }
                } else if (isVideoOnPlay()) {
                    wasCurrentLinePaused = false;
                    // Posts the cue-start notice once per line as the position passes the cue
                    // start, then polls again.
                    if (ecVideoPlayerView.getCurrentPosition() >= getCurrentLine().getCueStart()
                            && notYetNotifiedForCueStart) {
                        eventBus.post(new EcVideoLineCueStarted(getCurrentLine(),
                                getCurrentLineIndex()));
                        notYetNotifiedForCueStart = false;
                    }
                    handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
            } catch (EcException e) {
                e.printStackTrace();
                handler.postDelayed(videoPositionWatcher, VIDEO_WATCHER_TIMEOUT_MSEC);
            }
        }
    };

    public void onEventMainThread(EcKeyboardHideEvent event) {
        // Ends typing mode so taps and resume paths return to normal playback.
        isTypingMode =  false;
    }

    public void onEventMainThread(EcTranscriptMoveEvent event) {
        // A transcript move marks typing mode.
        isTypingMode = true;
    }

    /**
     * From API 11 on, the task runs on the thread pool executor, so it does not wait behind other
     * AsyncTasks on the serial default executor.
     */
    @SuppressLint("NewApi")
    private void executeRetryLoadingDialog() {
        retryloadDialogTask = new RetryLoadDialogAsyncTask();
        if(Build.VERSION.SDK_INT >= 11) {
            retryloadDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ecDialog.getDialogId());
        } else {
            retryloadDialogTask.execute(ecDialog.getDialogId());
        }
    }
}
