package com.galteren.android.core.newdesign.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.galteren.android.core.R;
import com.galteren.android.core.widget.FlowLayout;

/**
 * Subclass that binds views, click handlers and resources onto EcLineTranscriptFragment (written out by hand in
 * place of generated code); create it with new EcLineTranscriptFragment_() or builder().
 */
public final class EcLineTranscriptFragment_ extends EcLineTranscriptFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        ecLineTranscriptText = ((FlowLayout) findViewById(R.id.ecLineTranscriptText));
        ecLineTranslationText = ((TextView) findViewById(R.id.ecLineTranslationText));
        // The listener sits on the whole FlowLayout. Without this view there is no handler and no
        // crash.
        View view_ecLineTranscriptText = findViewById(R.id.ecLineTranscriptText);
        if (view_ecLineTranscriptText != null) {
            view_ecLineTranscriptText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    transcriptTextClicked();
                }
            });
        }
        // initialize comes last, after both views and the click handler are set.
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_line_transcript_fragment, container, false);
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

    /**
     * Bound to the looper of the constructing (main) thread; the overrides below run their
     * work there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void setTranscript() {
        // Each call posts its own run. Calls made in a row all run in order and are never merged
        // into one.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcLineTranscriptFragment_.super.setTranscript();
                } catch (RuntimeException e) {
                    Log.e("EcLineTranscriptFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcLineTranscriptFragment build() {
            EcLineTranscriptFragment_ fragment_ = new EcLineTranscriptFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        // The highlight is a single color int. The other four are ColorStateLists that keep a
        // color per view state.
        transcript_color_highlight = resources_.getColor(R.color.transcript_color_highlight);
        ec_transcript_green = resources_.getColorStateList(R.color.ec_transcript_green);
        ec_transcript_red = resources_.getColorStateList(R.color.ec_transcript_red);
        ec_transcript_yellow = resources_.getColorStateList(R.color.ec_transcript_yellow);
        ec_transcript_white = resources_.getColorStateList(R.color.ec_transcript_white);
    }
}
