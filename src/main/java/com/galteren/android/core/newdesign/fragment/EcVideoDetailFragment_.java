package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.galteren.android.core.R;

/**
 * Subclass that binds views onto EcVideoDetailFragment (written out by hand in
 * place of generated code); create it with new EcVideoDetailFragment_() or builder().
 */
public final class EcVideoDetailFragment_ extends EcVideoDetailFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * initializeUi() runs only after every field is bound. showLoadingUi() comes last, so each new
     * view starts in the loading state.
     */
    private void afterSetContentView_() {
        ecVideoDetailTitle = ((TextView) findViewById(R.id.ecVideoDetailTitle));
        ecVideoDetailViews = ((TextView) findViewById(R.id.ecVideoDetailViews));
        ecVideoDetailDuration = ((TextView) findViewById(R.id.ecVideoDetailDuration));
        ecVideoDetailDifficultyText = ((TextView) findViewById(R.id.ecVideoDetailDifficultyText));
        ecVideoDetailDifficultyIcon = ((ImageView) findViewById(R.id.ecVideoDetailDifficultyIcon));
        ecVideoDetailContainer = ((ViewGroup) findViewById(R.id.ecVideoDetailContainer));
        initializeUi();
        showLoadingUi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.ec_video_detail_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are not yet set while the parent's onViewCreated runs. They are rebound for
        // every new view.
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

        public EcVideoDetailFragment build() {
            EcVideoDetailFragment_ fragment_ = new EcVideoDetailFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    private void init_(Bundle savedInstanceState) {
    }
}
