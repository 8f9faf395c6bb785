package com.galteren.android.core.newdesign.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.facebook.FacebookUtils;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.newdesign.events.EcDialogDetailRetryEvent;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcFacebookShareEvent;
import com.galteren.android.core.newdesign.events.EcFragmentReadyEvent;
import com.galteren.android.core.newdesign.events.EcKeyboardHideEvent;
import com.galteren.android.core.newdesign.events.EcLearnAnswerEvent;
import com.galteren.android.core.newdesign.events.EcLearnStatusUpdateEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcRecordErrorEvent;
import com.galteren.android.core.newdesign.events.EcRecordResultEvent;
import com.galteren.android.core.newdesign.events.EcReplyLineEvent;
import com.galteren.android.core.newdesign.events.EcSendGaModeButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcSlowSpeakClickedEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptLayoutMoveEvent;
import com.galteren.android.core.newdesign.events.EcTranscriptPauseVideoEvent;
import com.galteren.android.core.newdesign.events.EcUpdateVideoButtonModeInVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.newdesign.events.EcVideoFragmentReadyCompleteEvent;
import com.galteren.android.core.newdesign.events.EcVideoLineEndEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerFragmentFinishEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerShowThenHideViewShaderEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EventBus_Post_Word_Score;
import com.galteren.android.core.newdesign.fragment.EcFacebookLoginFragment;
import com.galteren.android.core.newdesign.server.PostSpeakResultServer;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.FadeAnimations;
import com.galteren.android.core.util.LetterGrade;
import com.galteren.android.core.util.NetworkHelper;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The lesson screen (new design). Started with the extras dialogId, courseId, taskId, status and
 * playerOrigin, it loads the dialog and its progress and posts them to its fragments: the header
 * (thumbnail, title, duration, difficulty) and the Watch / Learn / Speak buttons. Choosing a mode
 * shows the player fragments (video, status, line indicator, transcript, keyboard, study card) on
 * phones and opens EcVideoPlayerActivityTablet on tablets. As host it answers the events no
 * fragment handles: it starts the player once every player fragment is ready, saves watched lines,
 * learned words and scored lines, starts PostSpeakResultServer with each result, replays a line
 * for slow speak, shares on Facebook, moves the layout for the keyboard and finishes.
 */
@EActivity(resName = "ec_dialog_detail_activity")
public class EcDialogDetailActivity extends EcBaseActivity {
    /**
     * The same keys are put on the intent for EcVideoPlayerActivityTablet in startTabletPlayer.
     */
    public static final String EXTRA_DIALOG_ID = "dialogId";
    public static final String EXTRA_COURSE_ID = "courseId";
    public static final String EXTRA_TASK_ID = "taskId";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_ACTIVITY_TYPE = "activityType";

    /** Player fragments that report ready (EcBaseFragment.getName) before a mode starts playing. */
    static final Set<String> PLAYER_FRAGMENTS = new HashSet<String>(Arrays.asList(
            "EcVideoPlayerFragment", "EcVideoStatusFragment", "EcTranscriptFragment", "EcLineIndicatorFragment"));

    /**
     * These states go out in EcRecordResultEvent from lineState.
     */
    private static final String STATE_GOOD = "GOOD";
    private static final String STATE_OKAY = "OKAY";
    private static final String STATE_BAD = "BAD";
    /**
     * Length of the shader fade, in milliseconds.
     */
    private static final int SHADER_FADE_MS = 500;
    /**
     * Points passed to shareToFacebook with every share.
     */
    private static final int FACEBOOK_SHARE_POINTS = 60;

    @ViewById
    View ecDialogDetailContainer;

    @ViewById
    View ecDialogPlayerContainer;

    @ViewById
    View ecVideoShader;

    protected long dialogId;
    /**
     * -1 means no course. modesInCourse then counts every mode as part of the course.
     */
    protected long courseId = -1;
    protected int taskId = -1;
    protected int status = -1;
    /**
     * Passed on unchanged to the tablet player.
     */
    protected int playerOrigin;

    protected EcDialog ecDialog;
    protected EcConstants.ActivityType activityType;
    private int watchProgress;
    private int learnProgress;
    private int speakProgress;
    /**
     * Tells the loads apart. Ready reports that carry another value belong to a player reload.
     */
    private long dialogLoadTimestamp;
    /**
     * Names of the fragments that reported ready for the current dialogLoadTimestamp.
     */
    private final Set<String> readyFragments = new HashSet<String>();
    private Map<EcLine, EcWatchedLine> watchProgressMap;
    private Map<EcLine, EcLearnedLine> learnProgressMap;
    private Map<EcLine, EcSpokenLine> spokenProgressMap;
    private LetterGrade letterGrade;
    private UiLifecycleHelper uiHelper;
    private FacebookUtils facebookUtils;
    private EcFacebookLoginFragment facebookLoginFragment;
    private LoadDialogTask loadDialogTask;
    /**
     * While true on a phone, back and the finish event go back to the details instead of
     * finishing.
     */
    private boolean playerShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras(getIntent());
        // Has to be initialised before a recording is graded.
        letterGrade = new LetterGrade();
        letterGrade.init(this);
        facebookUtils = new FacebookUtils();
        // The helper is handed every lifecycle call of this activity below.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);
    }

    /**
     * Reads the lesson to open; extras left out keep their defaults (no course, task or status).
     */
    protected void readExtras(Intent intent) {
        // A missing dialog id reads as 0.
        dialogId = intent.getLongExtra(EXTRA_DIALOG_ID, 0);
        courseId = intent.getLongExtra(EXTRA_COURSE_ID, -1);
        taskId = intent.getIntExtra(EXTRA_TASK_ID, -1);
        status = intent.getIntExtra(EXTRA_STATUS, -1);
        playerOrigin = intent.getIntExtra(EcConstants.PLAYER_ORIGIN, EcConstants.START_PLAYER_FROM_SELECTION);
    }

    @AfterViews
    protected void afterViews() {
        // The details are shown before loading, so the fragments can show the loading state.
        showDetails();
        loadDialog();
    }

    /**
     * The screen is reordered to front by the app: a new lesson replaces the one shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent then gives the new lesson, not the one the screen was started with.
        setIntent(intent);
        readExtras(intent);
        // Until the new load ends, events that need ecDialog are ignored rather than acting on the
        // previous lesson.
        ecDialog = null;
        showDetails();
        loadDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // A cancelled task's onPostExecute returns early, so a destroyed screen gets no result.
        if (loadDialogTask != null) {
            loadDialogTask.cancel(true);
        }
        uiHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login result goes to the open Facebook session, when there is one, as well as to the
        // helper.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
        uiHelper.onActivityResult(requestCode, resultCode, data, null);
    }

    @Override
    protected void finishOnInvalidToken() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // On tablets, or with the details already shown, back behaves as usual.
        if (playerShowing && isPhone()) {
            leavePlayer();
        } else {
            super.onBackPressed();
        }
    }

    protected boolean isPhone() {
        // "Phone" here means portrait orientation, so the same device may take either path.
        return Config.isOrientationPortrait(getApplicationContext());
    }

    public long getDialogId() {
        return dialogId;
    }

    public long getCourseId() {
        return courseId;
    }

    public EcDialog getEcDialog() {
        return ecDialog;
    }

    // ------------------------------------------------------------------ loading

    /**
     * Loads the dialog and its progress in the background; the fragments hear EcLoadDialogEvent
     * now and EcDialogDetailUpdateUiEvent (or EcExceptionEvent) when done.
     */
    protected void loadDialog() {
        // Only the newest load may reach onDialogLoaded; an older one still running is cancelled.
        if (loadDialogTask != null) {
            loadDialogTask.cancel(true);
        }
        EventBus.getDefault().post(new EcLoadDialogEvent());
        // The ids and language are copied into the task, so a later onNewIntent does not alter a
        // load already running.
        loadDialogTask = new LoadDialogTask(getApplicationContext(), dialogId, courseId,
                new Preferences(this).getSiteLanguage());
        // The thread pool lets this run beside other AsyncTasks rather than waiting on the serial
        // default.
        loadDialogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** What a load gives: the dialog and its mode percentages, or the error. */
    static class LoadResult {
        EcDialog ecDialog;
        int watchProgress;
        int learnProgress;
        int speakProgress;
        boolean speakCompleted;
        EcException exception;
    }

    private class LoadDialogTask extends AsyncTask<Void, Void, LoadResult> {
        private final Context context;
        private final long dialogId;
        private final long courseId;
        private final String siteLanguage;

        LoadDialogTask(Context context, long dialogId, long courseId, String siteLanguage) {
            this.context = context;
            this.dialogId = dialogId;
            this.courseId = courseId;
            this.siteLanguage = siteLanguage;
        }

        @Override
        protected LoadResult doInBackground(Void... params) {
            LoadResult result = new LoadResult();
            try {
                EcDialog dialog = EcContentManager.getInstance().loadDialog(context, dialogId, siteLanguage);
                result.ecDialog = dialog;
                EcDialogProgress progress;
                try {
                    // Progress from the server first.
                    progress = EcProgressManager.getInstance().loadDialogProgress(context, dialog);
                } catch (EcException e) {
                    // Offline or not logged in: the progress kept on the device.
                    progress = EcProgressManager.getInstance().loadDialogProgressFromCache(context, dialog);
                }
                // The percentages are taken from the cache after computeProgress has run on the
                // dialog.
                ProgressUtil.computeProgress(context, dialog, courseId);
                progress = EcProgressManager.getInstance().loadDialogProgressFromCache(context, dialog);
                // With no cached progress, all three percentages stay 0 and speakCompleted stays
                // false.
                if (progress != null) {
                    result.watchProgress = toPercentage(progress.getWatchActivityProgress());
                    result.learnProgress = toPercentage(progress.getLearnActivityProgress());
                    result.speakProgress = toPercentage(progress.getSpeakActivityProgress());
                    result.speakCompleted = progress.getSpeakActivityProgress() != null
                            && progress.getSpeakActivityProgress().isCompleted();
                }
            } catch (EcException e) {
                // A failure after the dialog itself loaded keeps the dialog, so onDialogLoaded
                // shows it with the percentages set so far.
                result.exception = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            // A dropped result leaves loadDialogTask set; the next loadDialog cancels it, which
            // does nothing to a finished task.
            if (isCancelled() || isFinishing()) {
                return;
            }
            // Cleared first, so a loadDialog started from onDialogLoaded's listeners does not
            // cancel a new task.
            loadDialogTask = null;
            onDialogLoaded(result);
        }
    }

    /**
     * An activity's progress (a fraction of its lines) as a whole percentage, 0-100.
     */
    static int toPercentage(EcActivityProgress activityProgress) {
        if (activityProgress == null || activityProgress.getProgress() == null) {
            return 0;
        }
        // E.g. 0.456 gives 46. Out-of-range values are clamped: 1.2 gives 100 and -0.1 gives 0.
        long percentage = Math.round(activityProgress.getProgress() * 100);
        return (int) Math.max(0, Math.min(100, percentage));
    }

    protected void onDialogLoaded(LoadResult result) {
        // Without a dialog an error is always posted; when the load gave no exception, an
        // UNHANDLED one is made.
        if (result.ecDialog == null) {
            EcException exception = result.exception != null ? result.exception
                    : new EcException(EcException.Code.UNHANDLED, "Dialog " + dialogId + " not loaded");
            EventBus.getDefault().post(new EcExceptionEvent(exception));
            return;
        }
        ecDialog = result.ecDialog;
        watchProgress = result.watchProgress;
        learnProgress = result.learnProgress;
        speakProgress = result.speakProgress;
        EventBus.getDefault().post(new EcDialogDetailUpdateUiEvent(ecDialog, true, watchProgress, learnProgress,
                speakProgress, result.speakCompleted, courseId));
        // Sent on every completed load, including the reload after leaving the player.
        EcGaManager.getInstance().sendGaEvent(getClass().getSimpleName(), "Player", "Show",
                EcGaEventsUtil.getGaVideoDetailShowEvent(dialogId), EcGaEventsUtil.getGaEventTimeStamp());
    }

    public void onEventMainThread(EcDialogDetailRetryEvent event) {
        loadDialog();
    }

    // ------------------------------------------------------------------ modes and player

    /**
     * The mode to play when the thumbnail is tapped: the first of Watch, Learn, Speak that the
     * course has and that is not complete; when all are complete, the mode asked for.
     */
    static EcConstants.ActivityType nextIncompleteMode(EcConstants.ActivityType requested, boolean[] inCourse,
                                                       int watch, int learn, int speak) {
        EcConstants.ActivityType[] modes = {EcConstants.ActivityType.DIALOG_WATCH,
                EcConstants.ActivityType.DIALOG_LEARN, EcConstants.ActivityType.DIALOG_SPEAK};
        int[] progress = {watch, learn, speak};
        // Checked in the order Watch, Learn, Speak. E.g. Watch 100, Learn 40, Speak 0 picks Learn;
        // only 100 counts as complete.
        for (int i = 0; i < modes.length; i++) {
            if (inCourse[i] && progress[i] < 100) {
                return modes[i];
            }
        }
        return requested;
    }

    private boolean[] modesInCourse() {
        // Without a course, or before the dialog has loaded, every mode counts as part of the
        // course.
        if (courseId == -1 || ecDialog == null) {
            return new boolean[] {true, true, true};
        }
        return new boolean[] {ecDialog.hasWatchActivityForCourse(courseId),
                ecDialog.hasLearnActivityForCourse(courseId), ecDialog.hasSpeakActivityForCourse(courseId)};
    }

    public void onEventMainThread(EcDialogStartPlayerEvent event) {
        // Taps before the dialog has loaded do nothing.
        if (ecDialog == null) {
            return;
        }
        EcConstants.ActivityType type = event.getActivityType();
        if (event.isUseLogicBasedActivity()) {
            type = nextIncompleteMode(type, modesInCourse(), watchProgress, learnProgress, speakProgress);
        }
        // The paywall is checked before choosing the phone or the tablet player, so both are held
        // to it.
        if (isPayWallHit(type)) {
            return;
        }
        if (isPhone()) {
            startPlayer(type);
        } else {
            startTabletPlayer(type);
        }
    }

    public void onEventMainThread(EcDialogStartVideoPlayerTabletEvent event) {
        // This event plays the mode asked for, without the logic-based choice.
        if (ecDialog != null && !isPayWallHit(event.getActivityType())) {
            startTabletPlayer(event.getActivityType());
        }
    }

    /**
     * The paywall, as in the old design: Learn or Speak behind it finish the screen with result
     * code 2 and start nothing; Watch always plays. A Learn or Speak that starts is recorded
     * against the free allowance.
     */
    private boolean isPayWallHit(EcConstants.ActivityType type) {
        if (type == EcConstants.ActivityType.DIALOG_WATCH) {
            return false;
        }
        if (EcAccountManager.getInstance().isPayWallHit(this, ecDialog)) {
            setResult(2, null);
            finish();
            return true;
        }
        // Recorded every time a Learn or Speak passes the check, repeats included.
        ProgressUtil.addDialogPaywallHit(this, ecDialog);
        return false;
    }

    protected void startTabletPlayer(EcConstants.ActivityType type) {
        Intent intent = new Intent(this, EcVideoPlayerActivityTablet.class);
        intent.putExtra(EXTRA_DIALOG_ID, dialogId);
        intent.putExtra(EXTRA_COURSE_ID, courseId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra(EXTRA_STATUS, status);
        // The enum goes as a Serializable extra.
        intent.putExtra(EXTRA_ACTIVITY_TYPE, type);
        intent.putExtra(EcConstants.PLAYER_ORIGIN, playerOrigin);
        startActivity(intent);
    }

    public void onEventMainThread(EcSendGaModeButtonClickedEvent event) {
        EcGaManager.getInstance().sendGaEvent(getClass().getSimpleName(), "Player", "Select",
                EcGaEventsUtil.getGaModeButtonsClickEvent(dialogId, EcGaEventsUtil.getPlayerVersion(this),
                        event.getActivityType(), NetworkHelper.getConnectivityType(this), null),
                EcGaEventsUtil.getGaEventTimeStamp());
    }

    /**
     * Shows the player and hands the dialog, the mode and the progress of its lines to the player
     * fragments; playing starts when they have all reported ready.
     */
    protected void startPlayer(EcConstants.ActivityType type) {
        // Set before the posts below, so handlers reached during them already see the new mode.
        activityType = type;
        showPlayer();
        // The player fragment takes a new dialog or mode only when told to reload (the flag the
        // tablet's mode buttons set); it stays the same fragment when a mode is chosen again.
        EventBus.getDefault().post(new EcUpdateVideoButtonModeInVideoPlayerTabletEvent());
        EventBus.getDefault().post(new EcDialogNextActivityEvent(type));
        EventBus.getDefault().post(new EcVideoPlayerUpdateButtonEvent(type));

        List<EcLine> lines = ecDialog.getLines();
        // The maps are rebuilt on every start; the progress handlers update the records held in
        // them.
        watchProgressMap = ProgressUtil.createWatchedLineMap(lines,
                ProgressUtil.getActivityProgress(this, ecDialog, EcConstants.ActivityType.DIALOG_WATCH));
        learnProgressMap = ProgressUtil.createLearnedLineMap(lines,
                ProgressUtil.getActivityProgress(this, ecDialog, EcConstants.ActivityType.DIALOG_LEARN));
        spokenProgressMap = ProgressUtil.createSpokenLineMap(lines,
                ProgressUtil.getActivityProgress(this, ecDialog, EcConstants.ActivityType.DIALOG_SPEAK));

        // A fresh timestamp, so ready reports from an earlier start are not counted toward this
        // one.
        dialogLoadTimestamp = System.currentTimeMillis();
        // Cleared before the post, because main-thread subscribers can report ready while the post
        // is still being delivered.
        readyFragments.clear();
        EcVideoPlayerUpdateUiEvent event = new EcVideoPlayerUpdateUiEvent(ecDialog, type, dialogLoadTimestamp, courseId);
        event.setWatchProgressMap(watchProgressMap);
        event.setLearnProgressMap(learnProgressMap);
        event.setSpokenProgressMap(spokenProgressMap);
        event.setPlayOnLoad(true);
        event.setFromResume(false);
        EventBus.getDefault().post(event);
    }

    /**
     * Collects the ready reports of one load; when the four player fragments have reported, the
     * player starts. A report of another load (the player reloading its video) starts it at once.
     */
    public void onEventMainThread(EcFragmentReadyEvent event) {
        // Of a report from another load, only the video fragment's is answered, under its own
        // timestamp.
        if (event.getDialogLoadTimestamp() != dialogLoadTimestamp) {
            if ("EcVideoPlayerFragment".equals(event.getName())) {
                EventBus.getDefault().post(new EcVideoFragmentReadyCompleteEvent(event.getDialogLoadTimestamp()));
            }
            return;
        }
        // A repeated report adds nothing to the set, so it posts no second completion.
        if (readyFragments.add(event.getName()) && readyFragments.containsAll(PLAYER_FRAGMENTS)) {
            EventBus.getDefault().post(new EcVideoFragmentReadyCompleteEvent(dialogLoadTimestamp));
        }
    }

    protected void showDetails() {
        // Back and finish events read this flag.
        playerShowing = false;
        UITools.show(ecDialogDetailContainer);
        UITools.hide(ecDialogPlayerContainer);
    }

    protected void showPlayer() {
        playerShowing = true;
        UITools.hide(ecDialogDetailContainer);
        UITools.show(ecDialogPlayerContainer);
    }

    public boolean isPlayerShowing() {
        return playerShowing;
    }

    public EcConstants.ActivityType getActivityType() {
        return activityType;
    }

    /**
     * Back from the player to the lesson's header and buttons, with its progress loaded again;
     * the Learn keyboard, which sits outside the player container, closes too.
     */
    protected void leavePlayer() {
        // The video is paused and the keyboard hidden before the player container goes away.
        EventBus.getDefault().post(new EcTranscriptPauseVideoEvent());
        EventBus.getDefault().post(new EcKeyboardHideEvent());
        if (ecDialogPlayerContainer != null) {
            // Undoes any shift made for the keyboard.
            ecDialogPlayerContainer.setTranslationY(0);
        }
        showDetails();
        // Reloading refreshes the percentages after playing.
        loadDialog();
    }

    public void onEventMainThread(EcVideoFinishActivityEvent event) {
        // Same rule as back.
        if (playerShowing && isPhone()) {
            leavePlayer();
        } else {
            finish();
        }
    }

    public void onEventMainThread(EcVideoPlayerFragmentFinishEvent event) {
        // The message is optional; the screen finishes either way.
        if (event.getMessage() != null) {
            showToast(event.getMessage());
        }
        finish();
    }

    /**
     * The keyboard needs room: the player moves up by the offset (0 moves it back).
     */
    public void onEventMainThread(EcTranscriptLayoutMoveEvent event) {
        if (ecDialogPlayerContainer != null) {
            // setTranslationY takes the offset in pixels.
            ecDialogPlayerContainer.setTranslationY(event.getOffset());
        }
    }

    public void onEventMainThread(EcVideoPlayerShowThenHideViewShaderEvent event) {
        if (ecVideoShader == null) {
            return;
        }
        // Shown, then faded out over SHADER_FADE_MS and hidden once the fade ends.
        UITools.show(ecVideoShader);
        FadeAnimations.fadeOut(ecVideoShader, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ecVideoShader.clearAnimation();
                UITools.hide(ecVideoShader);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        }, SHADER_FADE_MS);
    }

    /**
     * Slow speak: the line is played again by the player; from the keyboard, where the video is
     * not to move on, the player tells that no slow audio of the line is at hand.
     */
    public void onEventMainThread(EcSlowSpeakClickedEvent event) {
        // The line index and the keyboard flag are passed on unchanged.
        EventBus.getDefault().post(new EcReplyLineEvent(event.getLineIndex(), event.isFromKeyboard()));
    }

    // ------------------------------------------------------------------ progress

    private EcLine findLine(EcLine line, Long lineId) {
        // A given line wins. Otherwise the line is found by id, and the result is null when the
        // dialog is not loaded, the id is null or no line has it.
        if (line != null) {
            return line;
        }
        if (ecDialog == null || lineId == null) {
            return null;
        }
        for (EcLine candidate : ecDialog.getLines()) {
            if (lineId.equals(candidate.getLineId())) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * A line watched in Watch mode is saved as completed.
     */
    public void onEventMainThread(EcVideoLineEndEvent event) {
        // Saved only in Watch mode, and only after startPlayer has built the map.
        if (activityType != EcConstants.ActivityType.DIALOG_WATCH || ecDialog == null || watchProgressMap == null) {
            return;
        }
        EcWatchedLine watchedLine = watchProgressMap.get(event.getEcLine());
        // Lines missing from the map, or already completed, are not saved again.
        if (watchedLine != null && !watchedLine.isCompleted()) {
            ProgressUtil.updateWatchedLine(this, ecDialog, watchedLine, EcConstants.ProgressStatus.COMPLETED.getValue());
        }
    }

    /**
     * A checked learn answer is saved with its line; the line indicator hears how far the line is.
     */
    public void onEventMainThread(EcLearnAnswerEvent event) {
        if (ecDialog == null || learnProgressMap == null) {
            return;
        }
        EcLine line = event.getEcLine();
        EcLearnedLine learnedLine = learnProgressMap.get(line);
        // On a line's first answer a record is made and kept in the map, so later answers on that
        // line update the same record.
        if (learnedLine == null) {
            learnedLine = ProgressUtil.createNewLearnedLine(line.getLineId(),
                    ProgressUtil.getActivityProgress(this, ecDialog, EcConstants.ActivityType.DIALOG_LEARN));
            learnProgressMap.put(line, learnedLine);
        }
        // A failed save is only printed; the status below still comes from the in-memory record.
        try {
            ProgressUtil.updateLearnedLine(this, ecDialog, line, event.getEcWord(), learnedLine,
                    event.getCurrentAnswer(), event.getWordState(), courseId);
        } catch (EcException e) {
            e.printStackTrace();
        }
        List<EcWord> featuredWords = ecDialog.getLineFeaturedWords(line.getLineId(), courseId);
        EventBus.getDefault().post(new EcLearnStatusUpdateEvent(learnedLine.isCompleted(featuredWords),
                ProgressUtil.lineHasCorrectAnswer(learnedLine)));
    }

    /**
     * A learned word goes to the upload server as well.
     */
    public void onEventMainThread(EventBus_Post_Word_Score event) {
        // Word results use type code 2; line scores use 3.
        Intent intent = uploadIntent(event.getLineid(), 2);
        intent.putExtra("studyVobResult", event.getWordState());
        startService(intent);
    }

    private Intent uploadIntent(long dialogLineId, int typecode) {
        Intent intent = new Intent(this, PostSpeakResultServer.class);
        // PostSpeakResultServer reads the dialog id under "dialogid".
        intent.putExtra("dialogid", dialogId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra("dialogLineId", dialogLineId);
        intent.putExtra("typecode", typecode);
        return intent;
    }

    /**
     * How a scored line is shown: GOOD for an A or B grade, OKAY for such a grade with a badly
     * spoken word, else BAD (the rule the line indicator applies to saved lines).
     */
    static String lineState(String lineLetterGrade, boolean hasWordErrors) {
        // Only the first letter counts, so "A-" and "B+" qualify while "C" or a null grade gives
        // BAD.
        if (lineLetterGrade != null && (lineLetterGrade.startsWith("A") || lineLetterGrade.startsWith("B"))) {
            return hasWordErrors ? STATE_OKAY : STATE_GOOD;
        }
        return STATE_BAD;
    }

    /**
     * The recognizer scored a recording: the line is saved with its words, the player shows the
     * line's grade and the grade of all spoken lines, and the score goes to the upload server.
     * Rejected and failed recordings are left to the player, which tells why.
     */
    public void onEventMainThread(EcAudioRecorderCompleteEvent event) {
        SpeakResult speakResult = event.getSpeakResult();
        if (speakResult == null || ecDialog == null) {
            return;
        }
        SpeakResultScore score = speakResult.getSpeakResultScore();
        // With no score, or a rejected or failed one, nothing is saved or uploaded.
        if (score == null || score.getStatus() == EcConstants.SpokenLineStatus.REJECTED
                || score.getStatus() == EcConstants.SpokenLineStatus.FAILED) {
            return;
        }
        try {
            Integer dialogLineId = speakResult.getSpeakResultRequest() == null ? null
                    : speakResult.getSpeakResultRequest().getDialogLineId();
            Long lineId = dialogLineId == null ? null : dialogLineId.longValue();
            // The line comes from the request's line id; without one it is null.
            EcLine line = findLine(null, lineId);
            // A speak result can arrive before startPlayer has built the map.
            if (spokenProgressMap == null) {
                spokenProgressMap = new HashMap<EcLine, EcSpokenLine>();
            }
            // With no known line, a null record goes in and the result is not kept in the map.
            EcSpokenLine spokenLine = line == null ? null : spokenProgressMap.get(line);
            spokenLine = EcProgressManager.getInstance().processSpeakResultXml(this, ecDialog, spokenLine, speakResult);
            if (line != null) {
                spokenProgressMap.put(line, spokenLine);
            }
            // A missing score counts as 0.
            double lineScore = spokenLine.getScore() == null ? 0 : spokenLine.getScore();
            String lineGrade = letterGrade.getLetterGrade(lineScore);
            String state = lineState(lineGrade, ProgressUtil.hasWordErrors(spokenLine));
            EventBus.getDefault().post(new EcRecordResultEvent(lineGrade, accumulatedGrade(), state));

            // A missing line id goes up as 0.
            Intent intent = uploadIntent(lineId == null ? 0 : lineId, 3);
            intent.putExtra("score", lineScore);
            startService(intent);
        } catch (EcException e) {
            e.printStackTrace();
            // On failure the player hears the error and nothing is uploaded.
            EventBus.getDefault().post(new EcRecordErrorEvent(e.getMessage()));
        }
    }

    /**
     * Grade of all spoken lines: the average of their points scores.
     */
    private String accumulatedGrade() throws EcException {
        EcActivityProgress speakProgress = EcProgressManager.getInstance().getDialogSpeakActivityProgress(this, ecDialog);
        // With no spoken lines the overall grade is empty.
        if (speakProgress == null || speakProgress.getSpokenLines().isEmpty()) {
            return "";
        }
        double total = 0;
        List<EcSpokenLine> spokenLines = speakProgress.getSpokenLines();
        for (EcSpokenLine spokenLine : spokenLines) {
            // A null entry adds nothing but still counts in the divisor: 80, 60 and a null give
            // 140 / 3, about 46.7.
            if (spokenLine != null) {
                total += spokenLine.getPointsScore();
            }
        }
        return letterGrade.getLetterGrade(total / spokenLines.size());
    }

    // ------------------------------------------------------------------ Facebook

    /**
     * Shares the lesson when logged in to Facebook, else logs in first (the login fragment posts
     * the share again once the session is open).
     */
    public void onEventMainThread(EcFacebookShareEvent event) {
        if (ecDialog == null) {
            return;
        }
        if (facebookUtils.isUserLoggedInToFacebook(this)) {
            facebookUtils.shareToFacebook(this, uiHelper, ecDialog.getDialogUrl(), ecDialog.getThumbnailUrl(),
                    FACEBOOK_SHARE_POINTS, ecDialog.getTitle());
        } else {
            // The login fragment has no view. It is added once under "facebook_login" and reused
            // for later shares.
            if (facebookLoginFragment == null) {
                facebookLoginFragment = new EcFacebookLoginFragment();
                getSupportFragmentManager().beginTransaction().add(facebookLoginFragment, "facebook_login").commit();
            }
            // Set again on each share, before the login starts.
            facebookLoginFragment.setActivity(this);
            facebookLoginFragment.beginLoginToFacebook();
        }
    }
}
