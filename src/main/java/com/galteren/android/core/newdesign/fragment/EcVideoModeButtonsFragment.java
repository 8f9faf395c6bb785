/*
 * Shows three mode buttons (watch, learn, speak) for one dialog, each with a progress wheel and a
 * status badge, and turns their clicks into player-start events on the EventBus. On creation the
 * buttons are disabled and shown with gray icons. When an EcDialogDetailUpdateUiEvent arrives for
 * a complete dialog, updateUi fills in points and progress, buttons the course lacks are hidden,
 * and the buttons are enabled. The course id and dialog are then stored in fields that later
 * highlight events read. Loading and exception events switch between the spinner, the button
 * container and the retry container.
 */
package com.galteren.android.core.newdesign.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.newdesign.events.EcDialogDetailRetryEvent;
import com.galteren.android.core.newdesign.events.EcDialogDetailUpdateUiEvent;
import com.galteren.android.core.newdesign.events.EcDialogNextActivityEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartPlayerEvent;
import com.galteren.android.core.newdesign.events.EcDialogStartVideoPlayerTabletEvent;
import com.galteren.android.core.newdesign.events.EcExceptionEvent;
import com.galteren.android.core.newdesign.events.EcLoadDialogEvent;
import com.galteren.android.core.newdesign.events.EcSendGaModeButtonClickedEvent;
import com.galteren.android.core.newdesign.events.EcVideoPlayerUpdateButtonEvent;
import com.galteren.android.core.newdesign.util.ProgressUtil;
import com.galteren.android.core.newrelic.util.EcNewRelicManager;
import com.galteren.android.core.newrelic.util.EcNewRelicManager.EcNewRelicMetric;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.UITools;
import com.galteren.android.core.widget.progress.ProgressWheel;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_video_mode_buttons_fragment")
public class EcVideoModeButtonsFragment extends EcBaseFragment {

    /**
     * Clears the status badge text whenever an icon (done, caret, incomplete) carries the meaning
     * instead of a number.
     */
    private static final String BLANK = "";
    /**
     * Prefixes the points on a gold coin, so a completed mode with 10 points reads "+10".
     */
    private static final String PLUS_SIGN = "+";

    @ViewById
    ViewGroup ecVideoModeButtonWatch;

    @ViewById
    ViewGroup ecVideoModeButtonLearn;

    @ViewById
    ViewGroup ecVideoModeButtonSpeak;

    @ViewById
    ViewGroup ecVideoModeButtonsContainer;

    @ViewById
    ProgressBar ecVideoModeButtonsProgress;

    @ViewById
    ViewGroup ecVideoModeButtonsRetryContainer;

    /**
     * Reassigned for each button as it is drawn, so after a full update it holds the speak
     * button's icon.
     */
    private ImageView imageHolder;

    /**
     * Set per button in setModePointsUi; it points at the status badge of the last button
     * processed.
     */
    private TextView modeButtonStatus;

    /**
     * Also reused across buttons: setModePointsUi compares its stored progress with the new
     * percentage to decide whether to animate the wheel.
     */
    private ProgressBar modeButtonStatusProgress;

    /**
     * The wheel works in degrees, so percentages are scaled onto 0..360.
     */
    private final int PROGRESS_WHEEL_FULL_PROGRESS = 360;

    /**
     * Becomes true after the first complete dialog is shown; from then on exception events no
     * longer replace the buttons with the retry UI.
     */
    private boolean activated;

    private EcDialog ecDialog;

    /**
     * -1 means no course is known; in that case neither course-based hiding nor the selection
     * fallback runs.
     */
    private long courseId = -1;

    @Click(resName = "ecVideoModeButtonWatch")
    public void watchClicked() {
        // Starts the player first, then posts the click event carrying the same activity type.
        executePlayer(EcConstants.ActivityType.DIALOG_WATCH);

        EventBus.getDefault().post(new EcSendGaModeButtonClickedEvent(EcConstants.ActivityType.DIALOG_WATCH));
    }

    @Click(resName = "ecVideoModeButtonLearn")
    public void learnClicked() {
        executePlayer(EcConstants.ActivityType.DIALOG_LEARN);

        EventBus.getDefault().post(new EcSendGaModeButtonClickedEvent(EcConstants.ActivityType.DIALOG_LEARN));
    }

    @Click(resName = "ecVideoModeButtonSpeak")
    public void speakClicked() {
        executePlayer(EcConstants.ActivityType.DIALOG_SPEAK);
        // Points the shared progress field at the speak button's status progress bar; the next
        // setModePointsUi call overwrites it with whichever button it draws.
        modeButtonStatusProgress = (ProgressBar) ecVideoModeButtonSpeak.findViewById(R.id.ecVideoModeButtonStatusProgress);

        EventBus.getDefault().post(new EcSendGaModeButtonClickedEvent(EcConstants.ActivityType.DIALOG_SPEAK));
    }

    @AfterViews
    public void init() {
        // Buttons stay disabled until a complete dialog arrives; courseId is still -1 here, so no
        // buttons are hidden yet.
        enableModeButtons(false);
        updateInitialUi(getActivity());
    }

    private void executePlayer(ActivityType activityType) {
        // Portrait posts the phone player event; any other orientation posts the tablet video
        // player event with a false flag and logs the type name at error level.
        if (Config.isOrientationPortrait(getActivity())) {
            EventBus.getDefault().post(new EcDialogStartPlayerEvent(activityType));
        } else {
            Log.e("MODE BUTTONS :", activityType.name());
            EventBus.getDefault().post(new EcDialogStartVideoPlayerTabletEvent(activityType, false));
        }
    }

    @Click(resName = "ecVideoModeButtonsRetryButton")
    public void retryClicked() {
        // Only posts the retry event; the fragment stays on the retry UI until a loading or update
        // event arrives.
        EventBus.getDefault().post(new EcDialogDetailRetryEvent());
    }

    @UiThread
    public void updateUi(EcDialog ecDialog, int watchProgress, int learnProgress, int speakProgress, boolean speakFeatureProgressCompleted) {
        Context context = getActivity();

        boolean isLearnAlreadyStarted = false;
        // The started check only runs when learn progress is zero; any nonzero progress leaves the
        // flag false.
        if (learnProgress == 0) {
            isLearnAlreadyStarted = ProgressUtil.isLearnAlreadyStarted(getActivity(), ecDialog);
        }

        boolean isLearnCompleted = false;
        boolean isWatchCompleted = false;
        // A cache failure is printed and both completion flags stay false, so the buttons still
        // update from the given percentages.
        try {
            EcDialogProgress ecDialogProgress = EcProgressManager.getInstance().loadDialogProgressFromCache(context, ecDialog);
            if (ecDialogProgress != null) {
                if (ecDialogProgress.getLearnActivityProgress() != null)
                    isLearnCompleted = ecDialogProgress.getLearnActivityProgress().isCompleted();
                if (ecDialogProgress.getWatchActivityProgress() != null)
                    isWatchCompleted = ecDialogProgress.getWatchActivityProgress().isCompleted();
            }
        } catch (EcException e) {
            e.printStackTrace();
        }

        // The watch completion flag goes through the eight-argument overload, which passes
        // forceComplete as false and delivers the flag as setModePointsUi's started parameter.
        updateButton(
                ecVideoModeButtonWatch,
                ecDialog.getWatchActivity().getPoints(),
                R.drawable.watch_icon,
                R.drawable.ec_circular_watch_progress,
                context.getString(R.string.watch_video),
                watchProgress,
                isWatchCompleted, getResources().getColor(R.color.watch_high_light));

        // Arguments map by position: the cached learn completion becomes forceComplete and the
        // started flag becomes the started parameter of setModePointsUi.
        updateButton(
                ecVideoModeButtonLearn,
                ecDialog.getLearnActivity().getPoints(),
                R.drawable.learn_icon,
                R.drawable.ec_circular_learn_progress,
                context.getString(R.string.learn_video),
                learnProgress,
                isLearnCompleted, isLearnAlreadyStarted,
                getResources().getColor(R.color.learn_high_light));

        // For speak the feature completion flag becomes forceComplete, and the started parameter
        // is always false.
        updateButton(
                ecVideoModeButtonSpeak,
                ecDialog.getSpeakActivity().getPoints(),
                R.drawable.speak_icon,
                R.drawable.ec_circular_speak_progress,
                context.getString(R.string.speak_video),
                speakProgress,
                speakFeatureProgressCompleted, false, getResources().getColor(R.color.speak_high_light));
    }

    @UiThread
    public void updateInitialUi(Context context) {

        // Each button gets its title and icon with a gray filter, and zero points and zero
        // percent, so the status shows a grey coin or a caret and the wheel is left untouched.
        updateButtonInitialUi(
                ecVideoModeButtonWatch,
                R.drawable.watch_icon,
                R.drawable.ec_circular_watch_progress,
                context.getString(R.string.watch_video),
                getResources().getColor(R.color.watch_high_light));

        updateButtonInitialUi(
                ecVideoModeButtonLearn,
                R.drawable.learn_icon,
                R.drawable.ec_circular_learn_progress,
                context.getString(R.string.learn_video),
                getResources().getColor(R.color.learn_high_light));

        updateButtonInitialUi(
                ecVideoModeButtonSpeak,
                R.drawable.speak_icon,
                R.drawable.ec_circular_speak_progress,
                context.getString(R.string.speak_video),
                getResources().getColor(R.color.speak_high_light));

    }

    /**
     * Both events go through updateSelectedButtonUi, so the next activity and the player's current
     * activity are highlighted the same way.
     */
    public void onEventMainThread(EcDialogNextActivityEvent ecDialogNextActivityEvent) {
        updateSelectedButtonUi(ecDialogNextActivityEvent.getActivityType());
    }

    public void onEventMainThread(EcVideoPlayerUpdateButtonEvent ecVideoPlayerUpdateButtonEvent) {
        updateSelectedButtonUi(ecVideoPlayerUpdateButtonEvent.getActivityType());
    }

    private void updateSelectedButtonUi(ActivityType activityType) {
        // All three buttons are reset before one is highlighted, so at most one shows a selected
        // background.
        setBackground(ecVideoModeButtonWatch, R.drawable.ec_mode_button_bg);
        setBackground(ecVideoModeButtonLearn, R.drawable.ec_mode_button_bg);
        setBackground(ecVideoModeButtonSpeak, R.drawable.ec_mode_button_bg);

        // Fall back speak -> learn -> watch -> none when the course lacks the activity
        if (courseId != -1 && ecDialog != null) {
            // The checks run in sequence, so a fallback can cascade: speak requested on a course
            // with no speak and no learn ends at watch, and with no watch either nothing is
            // highlighted.
            if ((activityType == ActivityType.DIALOG_SPEAK) && !ecDialog.hasSpeakActivityForCourse(courseId)) {
                activityType = ActivityType.DIALOG_LEARN;
            }

            if ((activityType == ActivityType.DIALOG_LEARN) && !ecDialog.hasLearnActivityForCourse(courseId)) {
                activityType = ActivityType.DIALOG_WATCH;
            }

            if ((activityType == ActivityType.DIALOG_WATCH) && !ecDialog.hasWatchActivityForCourse(courseId)) {
                activityType = null;
            }
        }

        // A null type, given directly or produced by the fallback, leaves every button on the
        // default background.
        if (activityType == null) {
            return;
        }

        switch (activityType) {
            case DIALOG_WATCH:
                setBackground(ecVideoModeButtonWatch, R.drawable.ec_watch_mode_selected_state);
                break;
            case DIALOG_LEARN:
                setBackground(ecVideoModeButtonLearn, R.drawable.ec_learn_mode_selected_state);
                break;
            case DIALOG_SPEAK:
                setBackground(ecVideoModeButtonSpeak, R.drawable.ec_speak_mode_selected_state);
                break;
            default:
                break;
        }
    }

    /**
     * Covers callers with no separate force flag; their isComplete lands in the later boolean slot
     * of the nine-argument form.
     */
    private void updateButton(View buttonView, int points, int imageResourceId, int modeButtonStatusDrawable, String title, int percentage, boolean isComplete, int color) {
        updateButton(buttonView, points, imageResourceId, modeButtonStatusDrawable, title, percentage, false, isComplete, color);
    }

    private void updateButton(View buttonView, int points, int imageResourceId, int modeButtonStatusDrawable, String title, int percentage, boolean forceComplete, boolean isComplete, int color) {
        TextView titleText = (TextView) buttonView.findViewById(R.id.ecVideoModeButtonLabel);
        titleText.setText(title);

        imageHolder = (ImageView) buttonView.findViewById(R.id.ecVideoModeButtonIcon);
        imageHolder.setImageResource(imageResourceId);
        // Removes the gray filter that updateButtonInitialUi put on the icon.
        imageHolder.clearColorFilter();

        setModePointsUi(buttonView, modeButtonStatusDrawable, points, percentage, forceComplete, isComplete, color);
    }

    private void updateButtonInitialUi(View buttonView, int imageResourceId, int modeButtonStatusDrawable, String title, int color) {
        TextView titleText = (TextView) buttonView.findViewById(R.id.ecVideoModeButtonLabel);
        titleText.setText(title);

        imageHolder = (ImageView) buttonView.findViewById(R.id.ecVideoModeButtonIcon);
        imageHolder.setImageResource(imageResourceId);
        imageHolder.setColorFilter(getGrayFilter());

        // Zero points and zero percent give the not-started badge and skip the wheel block
        // entirely.
        setModePointsUi(buttonView, modeButtonStatusDrawable, 0, 0, false, false, color);
    }

    /**
     * The parameter named isLearnAlreadyStarted receives whatever boolean the caller passed as
     * isComplete; it only chooses between the not-started and in-progress badges when percentage
     * is zero or less.
     */
    private void setModePointsUi(View buttonView, int modeButtonStatusDrawable, final int points, final int percentage, boolean forceComplete, boolean isLearnAlreadyStarted, final int color) {
        modeButtonStatus = (TextView) buttonView.findViewById(R.id.ecVideoModeButtonStatus);
        modeButtonStatusProgress = (ProgressBar) buttonView.findViewById(R.id.ecVideoModeButtonStatusProgress);

        // The config flag picks between two wheel views in the button layout, one drawn with
        // points and one without.
        final boolean showModePoints = Config.getShowModePoints(getActivity());
        final ProgressWheel progressWheel;
        if (showModePoints) {
            progressWheel = (ProgressWheel) buttonView.findViewById(R.id.ecProgressWheelWithPoints);
        } else {
            progressWheel = (ProgressWheel) buttonView.findViewById(R.id.ecProgressWheel);
        }

        progressWheel.setBarColor(color);

        // Integer math truncates: 50 percent gives 50*360/100 = 180, and 33 percent gives
        // 11880/100 = 118.
        final int finalPercentage = percentage * PROGRESS_WHEEL_FULL_PROGRESS / 100;

        Runnable progressWheelRunnable = null;
        // At exactly 100 the wheel is filled at once and no runnable is built, so
        // progressWheelRunnable stays null.
        if (percentage == 100) {
            progressWheel.setProgress(PROGRESS_WHEEL_FULL_PROGRESS);
        } else {
            // Otherwise the count is reset and the runnable steps the wheel finalPercentage+1
            // times with 5 ms sleeps on a background thread; for 50 percent that is 181 steps,
            // roughly 0.9 s.
            progressWheel.resetCount();
            progressWheelRunnable = new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    while (i < finalPercentage + 1) {
                        progressWheel.incrementProgress();
                        i++;
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (percentage == 100) {
                        progressWheel.setRimColor(color);
                    }
                }
            };
        }

        // The badge has three states: 100 or more is complete (gold coin with +points, or a done
        // icon), zero or less and not started is the default, and anything else is in progress.
        if (percentage >= 100) {
            if (showModePoints) {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_gold_coin);
                modeButtonStatus.setTextColor(getResources().getColor(R.color.coin_text_color));
                modeButtonStatus.setText(PLUS_SIGN + String.valueOf(points));
            } else {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_icon_done);
                modeButtonStatus.setText(BLANK);
            }
        } else if (percentage <= 0 && !isLearnAlreadyStarted) {
            if (showModePoints) {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_grey_coin);
                modeButtonStatus.setTextColor(getResources().getColor(R.color.gray));
                // A zero point value shows an empty grey coin rather than "0".
                modeButtonStatus.setText(points == 0 ? BLANK : String.valueOf(points));
            } else {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_icon_default_caret);
                modeButtonStatus.setText(BLANK);
            }
        } else {
            if (showModePoints) {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_grey_coin);
                modeButtonStatus.setTextColor(getResources().getColor(R.color.gray));
                modeButtonStatus.setText(points == 0 ? BLANK : String.valueOf(points));
            } else {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_icon_learn_incomplete);
                modeButtonStatus.setText(BLANK);
            }

        }

        // forceComplete overrides the badge chosen above with the completed look, whatever the
        // percentage.
        if (forceComplete) {
            if (showModePoints) {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_gold_coin);
                modeButtonStatus.setTextColor(getResources().getColor(R.color.coin_text_color));
                modeButtonStatus.setText(PLUS_SIGN + String.valueOf(points));
            } else {
                modeButtonStatus.setBackgroundResource(R.drawable.ec_icon_done);
                modeButtonStatus.setText(BLANK);
            }
        }

        // At zero percent the wheel's visibility and progress are left as they were.
        if (percentage != 0) {
            UITools.setVisibility(progressWheel, true);

            // The wheel is animated from zero only when the percentage differs from the one stored
            // last time; otherwise it jumps straight to the scaled value. At 100 the runnable is
            // null, so the started thread has no work to do, and the wheel was already filled
            // above.
            if (modeButtonStatusProgress.getProgress() != percentage) {
                Thread thread = new Thread(progressWheelRunnable);
                thread.start();
            } else {
                progressWheel.setProgress(finalPercentage);
            }

            // Storing the percentage lets the next update with the same value skip the animation.
            modeButtonStatusProgress.setProgress(percentage);
        }
    }

    /**
     * Clears any running animation before starting the rotate animation, so rotations don't stack.
     */
    private void animateProgress(ProgressBar progressBar) {
        progressBar.clearAnimation();
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_progress_rotate);
        progressBar.startAnimation(animation);
    }

    /**
     * Shows the spinner together with the button container and hides the retry UI.
     */
    private void showLoadingUi() {
        UITools.setVisibility(ecVideoModeButtonsProgress, true);
        UITools.setVisibility(ecVideoModeButtonsContainer, true);

        UITools.softHide(ecVideoModeButtonsRetryContainer);
    }

    /**
     * Lint's NewApi warning is suppressed because the call is guarded by the SDK check below.
     */
    @SuppressLint("NewApi")
    private void setBackground(View view, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public void onEventMainThread(final EcLoadDialogEvent ecDialogEvent) {
        showLoadingUi();
    }

    public void onEventMainThread(EcDialogDetailUpdateUiEvent event) {
        // The base class handles the event first.
        super.onEventMainThread(event);

        // A partial dialog that is not yet completely loaded changes nothing, so the loading UI
        // stays until a later event.
        if (event.getEcDialog().isComplete()) {
            UITools.softHide(ecVideoModeButtonsProgress);
            UITools.softHide(ecVideoModeButtonsRetryContainer);
            UITools.setVisibility(ecVideoModeButtonsContainer, true);

            updateUi(event.getEcDialog(), event.getWatchProgress(), event.getLearnProgress(), event.getSpeakProgress(), event.isSpeakFeatureProgressCompleted());
            if (event.getCourseId() != -1) {
                // Hides buttons for the new course right away, because enableModeButtons below
                // still reads the old courseId and ecDialog fields; on the first event those are
                // -1 and null, so it hides nothing.
                hideButtonsBasedOnCourseActivity(event.getEcDialog(), event.getCourseId());
            }
            enableModeButtons(true);
            activated = true;
            // Saved after enabling; later highlight events and enableModeButtons calls use these
            // values.
            this.courseId = event.getCourseId();
            ecDialog = event.getEcDialog();

            // Ends the metric record for this screen once the buttons are shown.
            EcNewRelicManager.getInstance().endRecord(getActivity(), EcNewRelicMetric.VIDEO_THUMBNAIL);
        } else if (event.isCompletelyLoadedData()) {
            showRetryUi();
        }
    }

    private void hideButtonsBasedOnCourseActivity(EcDialog ecDialog, long courseId) {
        getActivity();

        // Each button whose activity the course lacks is soft-hidden; nothing in this method makes
        // a button visible again.
        if (!ecDialog.hasWatchActivityForCourse(courseId)) {
            UITools.softHide((ecVideoModeButtonWatch));
        }

        if (!ecDialog.hasLearnActivityForCourse(courseId)) {
            UITools.softHide((ecVideoModeButtonLearn));
        }

        if (!ecDialog.hasSpeakActivityForCourse(courseId)) {
            UITools.softHide((ecVideoModeButtonSpeak));
        }
    }

    public void onEventMainThread(final EcExceptionEvent ecException) {
        // Exceptions only replace the UI before the first complete dialog; afterwards the shown
        // buttons stay.
        if (!activated) {
            showRetryUi();
        }
    }

    @UiThread
    protected void showRetryUi() {
        // INVISIBLE rather than GONE keeps the space these views take up while the retry container
        // is shown.
        ecVideoModeButtonsProgress.setVisibility(View.INVISIBLE);
        ecVideoModeButtonsContainer.setVisibility(View.INVISIBLE);

        ecVideoModeButtonsRetryContainer.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void enableModeButtons(boolean enabled) {
        ecVideoModeButtonWatch.setEnabled(enabled);
        ecVideoModeButtonWatch.setClickable(enabled);

        ecVideoModeButtonLearn.setEnabled(enabled);
        ecVideoModeButtonLearn.setClickable(enabled);

        ecVideoModeButtonSpeak.setEnabled(enabled);
        ecVideoModeButtonSpeak.setClickable(enabled);

        // Hiding is reapplied only when enabling with a known course, using the stored dialog.
        if (courseId != -1 && enabled) {
            hideButtonsBasedOnCourseActivity(ecDialog, courseId);
        }
    }

    private ColorMatrixColorFilter getGrayFilter() {
        // Saturation 0 turns the icon grayscale; a new filter is built on every call.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);

        return colorMatrixColorFilter;
    }

}
