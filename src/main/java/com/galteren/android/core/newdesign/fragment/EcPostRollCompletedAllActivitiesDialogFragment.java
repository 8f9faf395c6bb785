/*
 * Displays a full-screen celebration dialog for finishing all activities: a rotating background, a
 * scaling sparkle layer, a points coin, an optional Facebook share button and a sound. newInstance
 * creates the annotation-generated subclass and applies a frameless full-screen style. The
 * arguments may carry a ready-made points string under WATCH_ONLY_ACTIVITY_POINTS; otherwise a
 * fixed total is shown. Close dismisses the dialog and posts EcVideoFinishActivityEvent, while the
 * Facebook button posts EcFacebookShareEvent and dismisses.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.audio.player.SimpleMediaPlayer;
import com.galteren.android.core.newdesign.events.EcFacebookShareEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;
import com.galteren.android.core.util.Config;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EFragment;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.AnimationRes;

import de.greenrobot.event.EventBus;

@EFragment(resName = "ec_post_roll_fragment_completed_all_activities")
public class EcPostRollCompletedAllActivitiesDialogFragment extends EcBaseDialogFragment {

    /**
     * Default points shown as "+60" when no points string is passed in the arguments.
     */
    private static final int TOTAL_POINTS = 60;

    /**
     * Bundle key for a caller-supplied points text that replaces the default total.
     */
    public static final String WATCH_ONLY_ACTIVITY_POINTS = "watcOnlyActivityPoints";

    @ViewById
    RelativeLayout ec_sparkle;

    @ViewById
    ImageView post_roll_bg;

    @ViewById
    TextView postroll_msg1;

    @ViewById
    TextView postroll_msg2;

    @ViewById
    Button btnClose;

    @ViewById
    ImageButton btnFacebook;

    @ViewById
    TextView coin_points;

    @ViewById
    TextView shareIt;

    @AnimationRes
    Animation ec_postroll_rotate, ec_postroll_scale;

    /**
     * Runs once the annotated views and animations are injected, so every field used here is
     * already set.
     */
    @AfterViews
    protected void initializeUi() {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        animateBackgrounds();

        // Points are shown only when the config enables mode points; otherwise the coin text and
        // background stay as the layout defines them.
        if (Config.getShowModePoints(getActivity())) {
            String watchOnyActivityPoints = null;
            if (getArguments() != null) {
                watchOnyActivityPoints = getArguments().getString(WATCH_ONLY_ACTIVITY_POINTS);
            }

            if (watchOnyActivityPoints != null) {
                coin_points.setText(watchOnyActivityPoints);
            } else {
                coin_points.setText("+" + TOTAL_POINTS);
            }

            coin_points.setBackgroundResource(R.drawable.coin_lg);
        }

        // Both the button and its label are removed together, so no share prompt remains when
        // sharing is disabled.
        if (!Config.getEnableFacebookShare(getActivity())) {
            btnFacebook.setVisibility(View.GONE);
            shareIt.setVisibility(View.GONE);
        }

        // The listener returns true for every key, so all key events are consumed; only back
        // dismisses, and unlike Close it posts no finish event.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    getDialog().dismiss();
                }
                return true;
            }
        });

        updateSparkleImages();
        SimpleMediaPlayer.play(getActivity(), R.raw.ec_sound_postroll);
    }

    /**
     * Decodes the sparkle bitmap once and assigns the same instance to every ImageView child of
     * the sparkle layout; other child types are left untouched.
     */
    private void updateSparkleImages() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ec_star_sparkle);
        for (int i = 0; i < ec_sparkle.getChildCount(); i++) {
            View v = ec_sparkle.getChildAt(i);
            if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                iv.setImageBitmap(bitmap);
            }
        }
    }

    public static EcPostRollCompletedAllActivitiesDialogFragment newInstance() {
        EcPostRollCompletedAllActivitiesDialogFragment ecPostRollFragment = new EcPostRollCompletedAllActivitiesDialogFragment_();
        // The style must be set before the dialog is created, which is why it is applied here
        // rather than in initializeUi.
        ecPostRollFragment.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        return ecPostRollFragment;
    }

    @Click(resName = "btnClose")
    protected void closeButtonClicked() {
        // Dismisses first, then posts the finish event for subscribers to end the activity flow.
        getDialog().dismiss();
        EventBus.getDefault().post(new EcVideoFinishActivityEvent());
    }

    @Click(resName = "btnFacebook")
    protected void facebookButtonClicked() {
        // Posts the share request before dismissing, the reverse of the close handler's order.
        EventBus.getDefault().post(new EcFacebookShareEvent());
        getDialog().dismiss();
    }

    private void animateBackgrounds() {
        // Both injected animations are given an 8000 ms duration before they start, overriding
        // whatever the animation resources define.
        ec_postroll_rotate.setDuration(8000);
        post_roll_bg.startAnimation(ec_postroll_rotate);

        ec_postroll_scale.setDuration(8000);
        ec_sparkle.startAnimation(ec_postroll_scale);
    }
}
