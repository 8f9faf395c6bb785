/*
 * Fills the post-roll dialog fragment's fields in a fixed order. onCreate loads the two animations
 * into the parent's fields, onCreateView supplies the layout, and onViewCreated binds eight views
 * and two click listeners before handing over to the parent's initializeUi. The parent's fields
 * are the only state the two classes share. The parent may read them only after the step that
 * fills them.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galteren.android.core.R;

/**
 * Subclass that binds views, click handlers and resources onto EcPostRollCompletedAllActivitiesDialogFragment (written out by hand in
 * place of generated code); create it with new EcPostRollCompletedAllActivitiesDialogFragment_() or builder().
 */
public final class EcPostRollCompletedAllActivitiesDialogFragment_ extends EcPostRollCompletedAllActivitiesDialogFragment {

    /**
     * Root view set in onCreateView; every lookup done by afterSetContentView_ searches only under
     * it.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Each cast must match the view type in the layout or a ClassCastException is thrown. An id
     * absent from the layout leaves its field null.
     */
    private void afterSetContentView_() {
        ec_sparkle = ((RelativeLayout) findViewById(R.id.ec_sparkle));
        post_roll_bg = ((ImageView) findViewById(R.id.post_roll_bg));
        postroll_msg1 = ((TextView) findViewById(R.id.postroll_msg1));
        postroll_msg2 = ((TextView) findViewById(R.id.postroll_msg2));
        btnClose = ((Button) findViewById(R.id.btnClose));
        btnFacebook = ((ImageButton) findViewById(R.id.btnFacebook));
        coin_points = ((TextView) findViewById(R.id.coin_points));
        shareIt = ((TextView) findViewById(R.id.shareIt));
        // The button is looked up again as a plain View, and the listener is attached only when
        // the id exists, so a layout without it gets no handler.
        View view_btnClose = findViewById(R.id.btnClose);
        if (view_btnClose != null) {
            view_btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delegates to the inherited handler; the same pattern follows for the share
                    // button.
                    closeButtonClicked();
                }
            });
        }
        View view_btnFacebook = findViewById(R.id.btnFacebook);
        if (view_btnFacebook != null) {
            view_btnFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    facebookButtonClicked();
                }
            });
        }
        // Runs last, so it sees every field and both listeners already in place.
        initializeUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view itself; the
        // container is passed only to supply layout parameters.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_post_roll_fragment_completed_all_activities, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated finishes before any field is bound, so it must not rely on
        // these views.
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Looks the id up in the inflated layout; null before onCreateView.
     */
    public View findViewById(int id) {
        if (contentView_ == null)
            return null;
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            // The builder has no setters, so every fragment it builds gets this empty bundle as
            // its arguments.
            args_ = new Bundle();
        }

        public EcPostRollCompletedAllActivitiesDialogFragment build() {
            EcPostRollCompletedAllActivitiesDialogFragment_ fragment_ = new EcPostRollCompletedAllActivitiesDialogFragment_();
            // Arguments are set on a fresh, unattached instance.
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is non-null here because onCreate runs only after the fragment is
        // attached.
        Resources resources_ = this.getActivity().getResources();
        ec_postroll_rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_rotate);
        ec_postroll_scale = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_scale);
    }
}
