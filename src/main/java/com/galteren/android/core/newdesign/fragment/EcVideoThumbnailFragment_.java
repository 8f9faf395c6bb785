/*
 * Adds view binding and click wiring to the thumbnail fragment. onCreateView keeps the parent's
 * view or inflates ec_video_thumbnail_fragment into contentView_. onViewCreated, after the
 * parent's own, binds six views into parent fields, routes clicks on the play image and the
 * Facebook button to the parent's handlers, and finally calls showLoadingUi. builder() returns a
 * builder whose build() creates this subclass with an empty argument Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.galteren.android.core.R;

/**
 * Subclass that binds views and click handlers onto EcVideoThumbnailFragment (written out by hand in
 * place of generated code); create it with new EcVideoThumbnailFragment_() or builder().
 */
public final class EcVideoThumbnailFragment_ extends EcVideoThumbnailFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Fields are bound before any handler or showLoadingUi runs, so those parent methods see the
     * views; a missing id leaves its field null and skips its listener.
     */
    private void afterSetContentView_() {
        ecVideoThumbnailImage = ((ImageView) findViewById(R.id.ecVideoThumbnailImage));
        ecVideoThumbnailProgress = ((ProgressBar) findViewById(R.id.ecVideoThumbnailProgress));
        ecVideoThumbnailCompletedMessage = ((TextView) findViewById(R.id.ecVideoThumbnailCompletedMessage));
        ecVideoThumbnailPlay = ((ImageView) findViewById(R.id.ecVideoThumbnailPlay));
        ecVideoThumbnailProgressStatus = ((ImageView) findViewById(R.id.ecVideoThumbnailProgressStatus));
        ecVideoThumbnailFacebookButton = ((ImageButton) findViewById(R.id.ecVideoThumbnailFacebookButton));
        // Same view as ecVideoThumbnailPlay, looked up again; the null check guards layouts
        // without it.
        View view_ecVideoThumbnailPlay = findViewById(R.id.ecVideoThumbnailPlay);
        if (view_ecVideoThumbnailPlay != null) {
            view_ecVideoThumbnailPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    thumbnailClicked();
                }
            });
        }
        // The button is wired only if the layout has it; otherwise facebookButtonClicked is never
        // reached from here.
        View view_ecVideoThumbnailFacebookButton = findViewById(R.id.ecVideoThumbnailFacebookButton);
        if (view_ecVideoThumbnailFacebookButton != null) {
            view_ecVideoThumbnailFacebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    facebookButtonClicked();
                }
            });
        }
        // Last step, so the loading state is shown with every field and listener already in place;
        // moving it earlier would run the parent's method against unset fields.
        showLoadingUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching; the fragment machinery adds the view to the container.
            contentView_ = inflater.inflate(R.layout.ec_video_thumbnail_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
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
            args_ = new Bundle();
        }

        /**
         * Must be used, or new EcVideoThumbnailFragment_(), rather than the parent class, which
         * would get no binding.
         */
        public EcVideoThumbnailFragment build() {
            EcVideoThumbnailFragment_ fragment_ = new EcVideoThumbnailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    /**
     * Empty: no resources are read for this fragment.
     */
    private void init_(Bundle savedInstanceState) {
    }
}
