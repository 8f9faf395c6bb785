/*
 * Builds a full-screen post-roll dialog after a watch, learn or speak activity, choosing an
 * incomplete, first-completion or repeated layout from the fragment arguments. onCreateDialog
 * reads the flags and counts into fields, inflates the matching view and fills in messages, coin
 * points, grade and icons. For a completed activity it plays a sound and schedules
 * hidePostRollRunnable, which dismisses the dialog and then posts either the
 * all-activities-completed event or a finish event. That choice rests on the flags stored in
 * onCreateDialog. The incomplete view instead waits for Continue, Try Again or back. dismissDialog
 * clears customDialog and posts a reset-flag event each time it runs.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.SimpleMediaPlayer;
import com.galteren.android.core.newdesign.events.EcPostRollResetFlagEvent;
import com.galteren.android.core.newdesign.events.EcPostRollShowCompletedAllActivitiesEvent;
import com.galteren.android.core.newdesign.events.EcPostRollTryAgainButtonEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.UITools;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.res.AnimationRes;
import com.googlecode.androidannotations.annotations.res.ColorRes;

import de.greenrobot.event.EventBus;

@EFragment
public class EcPostRollDialogFragment extends EcBaseDialogFragment {

    /**
     * Coins awarded on a first completion per activity type; any other type gets 0.
     */
    private static final int WATCH_POINTS = 10;
    private static final int LEARN_POINTS = 20;
    private static final int SPEAK_POINTS = 30;

    /**
     * Flags set in onCreateDialog and read later by the timer and button handlers to route to the
     * next screen.
     */
    private boolean isActivityCompleted;
    private boolean isActivityPreviouslyCompleted;
    private boolean isAllActivitiesCompleted;
    private boolean isDialogAlreadyCompleted;
    private boolean isWatchActivityOnly;
    private Dialog customDialog;
    /**
     * Created in onCreateDialog and used only to post the delayed auto-hide.
     */
    private Handler handler;
    private View view;
    /**
     * Scratch reference reused for each view animateBackgrounds starts.
     */
    private View viewHolder;

    @ColorRes
    int watch_postroll_background, learn_postroll_background, speak_postroll_background;

    @AnimationRes
    Animation ec_postroll_rotate, ec_postroll_scale;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        handler = new Handler();
        customDialog = new Dialog(getActivity(), android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        Bundle bundle = getArguments();

        // The serialized type is overwritten with DIALOG_WATCH in the watch-only branch below.
        ActivityType activityType = (ActivityType) bundle.getSerializable(EcConstants.POST_ROLL_ACTIVITY_TYPE);

        isWatchActivityOnly = bundle.getBoolean(EcConstants.POST_ROLL_WATCH_ACTIVITY_ONLY_COMPLETED);
        // Watch-only passes no counts (0, 0, "") because the first-completion path hides the
        // message for watch-only and shows only "+10" coins.
        if (isWatchActivityOnly) {

            activityType = ActivityType.DIALOG_WATCH;
            view = getCompletedPostRollView(getActivity(), activityType,
                    isActivityPreviouslyCompleted, isWatchActivityOnly, 0, 0, "");

            // Forcing these flags makes the auto-hide route to the all-activities-completed event
            // rather than the finish event.
            isAllActivitiesCompleted = true;
            isDialogAlreadyCompleted = false;
            isActivityCompleted = true;

        } else {
            isActivityCompleted = bundle.getBoolean(EcConstants.POST_ROLL_ACTIVITY_COMPLETED);
            isActivityPreviouslyCompleted = bundle.getBoolean(EcConstants.POST_ROLL_ACTIVITY_ALREADY_COMPLETED);
            isDialogAlreadyCompleted = bundle.getBoolean(EcConstants.POST_ROLL_ALL_ACTIVITY_ALREADY_COMPLETED);
            isAllActivitiesCompleted = bundle.getBoolean(EcConstants.POST_ROLL_ALL_ACTIVITIES_COMPLETED);


            // Bundle.getInt returns 0 for a missing key, so absent counts become 0 rather than
            // null.
            Integer totalNumberOfLines = bundle.getInt(EcConstants.POST_ROLL_TOTAL_NUMBER_OF_LINES);
            Integer numberOfFeaturedWords = bundle.getInt(EcConstants.POST_ROLL_NUMBER_OF_FEATURED_WORDS);
            Integer wordsOrLinesCompleted;
            String speakGrade = null;

            // Any type other than watch or learn is read as speak, including its grade.
            if (activityType == ActivityType.DIALOG_WATCH) {
                wordsOrLinesCompleted = bundle.getInt(EcConstants.POST_ROLL_NUMBER_OF_LINES_WATCHED);
            } else if (activityType == ActivityType.DIALOG_LEARN) {
                wordsOrLinesCompleted = bundle.getInt(EcConstants.POST_ROLL_NUMBER_OF_LINES_LEARNED);
            } else {
                wordsOrLinesCompleted = bundle.getInt(EcConstants.POST_ROLL_NUMBER_OF_SPOKEN_LINES);
                speakGrade = bundle.getString(EcConstants.POST_ROLL_SPEAK_GRADE);
            }

            if (!isActivityCompleted) {
                // The total and completed counts go in as quizWordCount and numberOfLines, so with
                // 8 lines and 5 done the message is watch_repeated with (5, 8) for any type, since
                // 5 differs from 8.
                view = getInCompletePostRollView(getActivity(), customDialog, activityType,
                        totalNumberOfLines, wordsOrLinesCompleted);
            } else {
                // On a first completion the completed count is replaced by the featured-word
                // count.
                if (!isActivityPreviouslyCompleted) {
                    wordsOrLinesCompleted = numberOfFeaturedWords;
                }

                // Learn measures progress in featured words, so its total is replaced too.
                if (activityType == ActivityType.DIALOG_LEARN) {
                    totalNumberOfLines = numberOfFeaturedWords;
                }

                view = getCompletedPostRollView(getActivity(), activityType,
                        isActivityPreviouslyCompleted, isWatchActivityOnly,
                        wordsOrLinesCompleted, totalNumberOfLines, speakGrade);
            }

        }

        // The views are inflated without a parent, so layout params are set here to fill the
        // dialog.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        customDialog.setContentView(view);

        // Only completed activities get the sound and timed dismissal; the incomplete view stays
        // until a button or back is pressed.
        if (isActivityCompleted) {
            SimpleMediaPlayer.play(getActivity(), R.raw.ec_sound_postroll);
            handler.postDelayed(hidePostRollRunnable, EcConstants.POST_ROLL_HIDE_WAITING_TIME);
        }

        // Works for any of the three layouts because a missing sparkle container is skipped.
        updateSparkleImages(view);

        return customDialog;
    }

    private void updateSparkleImages(View view) {
        RelativeLayout ecSparkle = (RelativeLayout)
                view.findViewById(R.id.ec_sparkle);

        if (ecSparkle != null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ec_star_sparkle);
            for (int i = 0; i < ecSparkle.getChildCount(); i++) {
                View v = ecSparkle.getChildAt(i);
                if (v instanceof ImageView) {
                    ImageView iv = (ImageView) v;
                    iv.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * The customDialog parameter shadows the field and is final so the back-key listener can
     * capture it.
     */
    private View getInCompletePostRollView(Activity activity,
                                           final Dialog customDialog, ActivityType activityType,
                                           Integer quizWordCount, Integer numberOfLines) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View customView = inflater.inflate(R.layout.ec_video_incomplete_postroll, null);

        ImageView postroll_mode = (ImageView) customView.findViewById(R.id.postroll_mode);
        postroll_mode.setImageResource(getPostRollImageVideoJustTaken(activityType));

        TextView postroll_msg3 = (TextView) customView.findViewById(R.id.postroll_msg3);
        postroll_msg3.setText(getPostRollMessage(activity, quizWordCount, numberOfLines, activityType, false));

        // Continue posts a reset flag, routes onward with continueBtnPressed true and then
        // dismisses, and dismissDialog posts the reset flag a second time.
        customView.findViewById(R.id.btnContinue).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new EcPostRollResetFlagEvent(false));
                        showCompletedAllActivitiesPostRoll(true);
                        dismissDialog();
                    }
                });

        customView.findViewById(R.id.btnTryAgain)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new EcPostRollTryAgainButtonEvent());
                        dismissDialog();
                    }
                });

        // Every key event is consumed; back posts the finish event and dismisses directly, so the
        // customDialog field is not cleared and no reset flag is posted.
        customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    EventBus.getDefault().post(new EcVideoFinishActivityEvent());
                    customDialog.dismiss();
                }
                return true;
            }
        });

        return customView;
    }

    private View getCompletedPostRollView(Activity activity,
                                          ActivityType activityType, boolean isPreviouslyCompleted,
                                          boolean isWatchOnlyActivity, Integer quizWordCount,
                                          Integer numberOfLines, String speakGrade) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // First completion and repeat use different layouts, and the ids below must exist in both.
        View view = inflater.inflate(getResourceIfCompletedLayout(isPreviouslyCompleted), null);

        ImageView postRollMode = (ImageView) view.findViewById(R.id.postroll_mode);
        final TextView postRollMsg2 = (TextView) view.findViewById(R.id.postroll_msg2);
        TextView postRollCoinPoints = (TextView) view.findViewById(R.id.postroll_coin_points);
        view.findViewById(R.id.post_roll_mode_bg).setBackgroundColor(
                getPostRollModeColoredBackground(activityType));

        animateBackgrounds(view);

        // On a first completion the taken count is null, so getPostRollMessage skips its mismatch
        // branch and picks the learn or watch completed string from quizWordCount alone.
        if (!isPreviouslyCompleted) {

            if (isWatchOnlyActivity) {
                UITools.softHide(postRollMsg2);
            } else {
                postRollMsg2.setText(getPostRollMessage(activity, quizWordCount, null, activityType, isPreviouslyCompleted));
            }
            postRollCoinPoints.setText("+" + getCoinPoints(activityType));

            view.setBackgroundResource(R.drawable.post_roll_bg);

        } else {
            // A repeat passes the total twice with isPreviouslyCompleted true, giving
            // learn_repeated or watch_repeated with (n, n).
            postRollMsg2.setText(getPostRollMessage(activity, numberOfLines, numberOfLines, activityType, isPreviouslyCompleted));
        }

        // The postroll_speak_grade id is a TextView holding the grade in the first-completion
        // layout and an ImageView showing a grade drawable in the repeated layout.
        if (activityType == ActivityType.DIALOG_SPEAK) {
            if (!isPreviouslyCompleted) {
                TextView postRollSpeakGrade = (TextView) view
                        .findViewById(R.id.postroll_speak_grade);
                postRollSpeakGrade.setText(speakGrade);
                postRollSpeakGrade.setVisibility(View.VISIBLE);
            } else {
                ImageView postRollSpeakGrade = (ImageView) view
                        .findViewById(R.id.postroll_speak_grade);
                postRollSpeakGrade.setImageResource(getImageResources(speakGrade));
                postRollSpeakGrade.setVisibility(View.VISIBLE);
            }
            // Speak shows its grade instead of the message, so msg2 is hidden whatever was set
            // above.
            postRollMsg2.setVisibility(View.GONE);
        }

        if (!Config.getShowModePoints(activity)) {
            postRollCoinPoints.setVisibility(View.GONE);
        }

        postRollMode.setImageResource(getPostRollImage(activityType, isPreviouslyCompleted));
        return view;
    }

    private int getPostRollModeColoredBackground(ActivityType activityType) {
        // Other types get 0, which as a colour is fully transparent.
        return activityType == ActivityType.DIALOG_WATCH ? watch_postroll_background :
                activityType == ActivityType.DIALOG_LEARN ? learn_postroll_background :
                        activityType == ActivityType.DIALOG_SPEAK ? speak_postroll_background : 0;
    }

    private int getResourceIfCompletedLayout(boolean isPreviouslyCompleted) {
        return !isPreviouslyCompleted
                ? R.layout.ec_post_roll_fragment_completed
                : R.layout.ec_post_roll_fragment_repeated;
    }

    private int getImageResources(String speakGrade) {
        // Matching is exact and case-sensitive; any string not listed, such as "E" or "a", falls
        // through to grade_f.
        return speakGrade
                .equals("A") ? R.drawable.grade_a
                : speakGrade.equals("A+") ? R.drawable.grade_a_plus
                : speakGrade.equals("B") ? R.drawable.grade_b
                : speakGrade.equals("B+") ? R.drawable.grade_b_plus
                : speakGrade.equals("C") ? R.drawable.grade_c
                : speakGrade.equals("C+") ? R.drawable.grade_c_plus
                : speakGrade.equals("D") ? R.drawable.grade_d
                : speakGrade.equals("D+") ? R.drawable.grade_d_plus
                : R.drawable.grade_f;
    }

    private int getCoinPoints(ActivityType activityType) {
        return activityType == ActivityType.DIALOG_WATCH
                ? WATCH_POINTS : activityType == ActivityType.DIALOG_LEARN
                ? LEARN_POINTS : activityType == ActivityType.DIALOG_SPEAK
                ? SPEAK_POINTS : 0;
    }

    private int getPostRollImage(ActivityType activityType, boolean isPreviouslyCompleted) {
        return
                !isPreviouslyCompleted ? getPostRollImageVideoJustTaken(activityType)
                        : getPostRollImageAlreadyTaken(activityType);
    }

    public int getPostRollImageVideoJustTaken(ActivityType activityType) {
        // Any type other than watch or learn gets the speak icon.
        return activityType == ActivityType.DIALOG_WATCH
                ? R.drawable.watch_icon : activityType == ActivityType.DIALOG_LEARN
                ? R.drawable.learn_icon : R.drawable.speak_icon;
    }

    private int getPostRollImageAlreadyTaken(ActivityType activityType) {
        return activityType == ActivityType.DIALOG_WATCH
                ? R.drawable.postroll_watch
                : activityType == ActivityType.DIALOG_LEARN
                ? R.drawable.postroll_learn
                : R.drawable.postroll_speak;
    }

    private Spanned getPostRollMessage(Context ctx,
                                       Integer numberOfQuizzableWords,
                                       Integer numberOfWordsTaken, ActivityType activityTpe, boolean isPreviouslyCompleted) {
        // Checked first and regardless of type: whenever counts are given and differ on a
        // non-repeat, the watch_repeated string is used with (taken, total).
        if (numberOfWordsTaken != null && !isPreviouslyCompleted && !numberOfWordsTaken.equals(numberOfQuizzableWords)) {

            // this is repeated watch activity only if numberOfLineWatched is not
            // equal to the numberOfQuizzableWords
            return Html.fromHtml(ctx.getString(R.string.watch_repeated,
                    numberOfWordsTaken, numberOfQuizzableWords));
        } else if (activityTpe == ActivityType.DIALOG_LEARN) {
            if (!isPreviouslyCompleted) {
                return Html.fromHtml(ctx.getString(R.string.learn_completed,
                        numberOfQuizzableWords));
            } else {
                return Html.fromHtml(ctx.getString(R.string.learn_repeated,
                        numberOfQuizzableWords, numberOfQuizzableWords));
            }

        } else if (activityTpe == ActivityType.DIALOG_WATCH) {
            return !isPreviouslyCompleted ? Html.fromHtml(ctx.getString(
                    R.string.watch_completed, numberOfQuizzableWords)) : Html
                    .fromHtml(ctx.getString(R.string.watch_repeated,
                            numberOfQuizzableWords, numberOfWordsTaken));
        }

        // Reached for speak when the mismatch branch does not apply; callers hide or replace the
        // message in the speak completed case.
        return null;
    }

    private void animateBackgrounds(View view) {
        // Both the background and sparkle views must exist in the inflated layout; viewHolder ends
        // up pointing at the sparkle view.
        viewHolder = view.findViewById(R.id.post_roll_bg);
        viewHolder.startAnimation(ec_postroll_rotate);

        viewHolder = view.findViewById(R.id.ec_sparkle);
        viewHolder.startAnimation(ec_postroll_scale);
    }

    /**
     * Dismisses first, then routes, so the next screen's event is posted after the dialog is
     * closed.
     */
    private Runnable hidePostRollRunnable = new Runnable() {

        @Override
        public void run() {
            dismissDialog();
            showCompletedAllActivitiesPostRoll();
        }
    };

    private void showCompletedAllActivitiesPostRoll() {
        showCompletedAllActivitiesPostRoll(false);

    }
    private void showCompletedAllActivitiesPostRoll(boolean continueBtnPressed) {
        // The all-completed screen appears only when everything is done and the dialog was not
        // already completed; otherwise a finish event carries continueBtnPressed, which is false
        // from the timer.
        if (isAllActivitiesCompleted && !isDialogAlreadyCompleted) {
            EventBus.getDefault().post(new EcPostRollShowCompletedAllActivitiesEvent());
        } else {
            EventBus.getDefault()
                    .post(new EcVideoFinishActivityEvent(continueBtnPressed));
        }
    }

    /**
     * Clearing the field makes later calls skip the dismiss, but the reset-flag event is posted on
     * every call.
     */
    private void dismissDialog() {
        if (customDialog != null) {
            customDialog.dismiss();
            customDialog = null;
        }
        EventBus.getDefault().post(new EcPostRollResetFlagEvent(false));
    }
}
