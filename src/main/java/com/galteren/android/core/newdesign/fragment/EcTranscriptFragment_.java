package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import com.galteren.android.core.R;

/**
 * Subclass that binds views and resources onto EcTranscriptFragment (written out by hand in
 * place of generated code); create it with new EcTranscriptFragment_() or builder().
 */
public final class EcTranscriptFragment_ extends EcTranscriptFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from onViewCreated, so findViewById sees the inflated layout. Every field is assigned
     * before initialize() runs, so it can use all of them.
     */
    private void afterSetContentView_() {
        ecTranscriptPager = ((ViewPager) findViewById(R.id.ecTranscriptPager));
        ecTranscriptCaretLeft = ((ImageView) findViewById(R.id.ecTranscriptCaretLeft));
        ecTranscriptCaretRight = ((ImageView) findViewById(R.id.ecTranscriptCaretRight));
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.ec_transcript_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound after the parent's onViewCreated returns, so these fields are not
        // yet set while it runs. This runs for every new view, so the fields are rebound each time
        // the view is recreated.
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

        public EcTranscriptFragment build() {
            EcTranscriptFragment_ fragment_ = new EcTranscriptFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        // loadAnimation returns a new Animation on each call, so every fragment instance gets its
        // own animations.
        ec_blink = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_blink);
        ec_fade_out = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_fade_out);
    }
}
