package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import com.galteren.android.core.R;

/**
 * Subclass that binds resources onto EcPostRollDialogFragment (written out by hand in
 * place of generated code); create it with new EcPostRollDialogFragment_() or builder().
 */
public final class EcPostRollDialogFragment_ extends EcPostRollDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns a builder whose build() gives an instance of this subclass, with an empty argument
     * Bundle, typed as the parent class.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcPostRollDialogFragment build() {
            EcPostRollDialogFragment_ fragment_ = new EcPostRollDialogFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    /**
     * Reads the colours and animations through getActivity(). onCreate comes after the fragment is
     * attached, so the activity is set here.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        watch_postroll_background = resources_.getColor(R.color.watch_postroll_background);
        learn_postroll_background = resources_.getColor(R.color.learn_postroll_background);
        speak_postroll_background = resources_.getColor(R.color.speak_postroll_background);
        ec_postroll_rotate = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_rotate);
        ec_postroll_scale = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_postroll_scale);
    }
}
