package com.galteren.android.core.newdesign.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.galteren.android.core.R;
import com.galteren.android.core.video.widget.EcKeyboardView;

/**
 * Subclass that binds views and click handlers onto EcKeyboardFragment (written out by hand in
 * place of generated code); create it with new EcKeyboardFragment_() or builder().
 */
public final class EcKeyboardFragment_ extends EcKeyboardFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are read before super.onCreate so they are ready when the parent uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
        // A view of another type under one of these ids throws ClassCastException. A missing id
        // just leaves the field null.
        ecKeyboard = ((EcKeyboardView) findViewById(R.id.ecKeyboard));
        ecKeyboardContainer = ((ViewGroup) findViewById(R.id.ecKeyboardContainer));
        ecKeyboardSlowSpeak = ((ImageView) findViewById(R.id.ecKeyboardSlowSpeak));
        ecKeyboardSlowSpeakContainer = ((ViewGroup) findViewById(R.id.ecKeyboardSlowSpeakContainer));
        // The view is looked up again for the listener. Without this view the layout gets no
        // handler and does not crash.
        View view_ecKeyboardSlowSpeak = findViewById(R.id.ecKeyboardSlowSpeak);
        if (view_ecKeyboardSlowSpeak != null) {
            view_ecKeyboardSlowSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slowSpeakClicked();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A layout returned by the parent takes precedence.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated unattached (false) because the fragment manager adds the returned
        // view to container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_keyboard_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, so the parent's onViewCreated sees the fields still unbound.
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

        public EcKeyboardFragment build() {
            // The arguments stay empty because the builder sets no values.
            EcKeyboardFragment_ fragment_ = new EcKeyboardFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    private void init_(Bundle savedInstanceState) {
    }
}
