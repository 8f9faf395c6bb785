/*
 * Binds the video-mode buttons screen to its layout and runs its UI-update calls later through a
 * message queue. onCreateView returns the superclass view or, when that is null, inflates
 * ec_video_mode_buttons_fragment and keeps it in contentView_, which findViewById searches. After
 * onViewCreated, afterSetContentView_ assigns the inherited view fields, attaches click listeners
 * that call the inherited speak, watch, retry and learn handlers, and only then calls init(). The
 * four overridden UI methods post the superclass call to handler_ so it runs later on that
 * handler's thread, logging rather than propagating any RuntimeException. builder() creates
 * instances with an empty argument Bundle.
 */
package com.galteren.android.core.newdesign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;

public final class EcVideoModeButtonsFragment_ extends EcVideoModeButtonsFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ receives the saved state before the superclass handles it; its body is empty, so
        // this call has no effect.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs once the view exists, so every lookup searches contentView_; an id missing from the
     * layout leaves its field null and skips its listener. init() is called last so it sees all
     * fields and listeners in place.
     */
    private void afterSetContentView_() {
        ecVideoModeButtonsProgress = ((ProgressBar) findViewById(R.id.ecVideoModeButtonsProgress));
        ecVideoModeButtonSpeak = ((ViewGroup) findViewById(R.id.ecVideoModeButtonSpeak));
        ecVideoModeButtonsContainer = ((ViewGroup) findViewById(R.id.ecVideoModeButtonsContainer));
        ecVideoModeButtonWatch = ((ViewGroup) findViewById(R.id.ecVideoModeButtonWatch));
        ecVideoModeButtonsRetryContainer = ((ViewGroup) findViewById(R.id.ecVideoModeButtonsRetryContainer));
        ecVideoModeButtonLearn = ((ViewGroup) findViewById(R.id.ecVideoModeButtonLearn));
        // Looked up again as a plain View so the listener can be attached without the ViewGroup
        // cast; the null check keeps a layout without this id from throwing.
        View ecVideoModeButtonSpeak = findViewById(R.id.ecVideoModeButtonSpeak);
        if (ecVideoModeButtonSpeak != null) {
            ecVideoModeButtonSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    speakClicked();
                }
            });
        }
        View ecVideoModeButtonWatch = findViewById(R.id.ecVideoModeButtonWatch);
        if (ecVideoModeButtonWatch != null) {
            ecVideoModeButtonWatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    watchClicked();
                }
            });
        }
        // The retry button is not stored in a field; only its click listener is wired.
        View ecVideoModeButtonsRetryButton = findViewById(R.id.ecVideoModeButtonsRetryButton);
        if (ecVideoModeButtonsRetryButton != null) {
            ecVideoModeButtonsRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    retryClicked();
                }
            });
        }
        View ecVideoModeButtonLearn = findViewById(R.id.ecVideoModeButtonLearn);
        if (ecVideoModeButtonLearn != null) {
            ecVideoModeButtonLearn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    learnClicked();
                }
            });
        }
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept; otherwise the layout is inflated with
        // attachToRoot false, because the fragment's container adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_mode_buttons_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first, then the bindings; until this point the view fields hold null, so code
        // that reads them earlier sees null.
        afterSetContentView_();
    }

    public View findViewById(int id) {
        // Before onCreateView has stored a view, lookups return null instead of throwing.
        if (contentView_ == null)
            return null;
        return contentView_.findViewById(id);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this fragment, so posted
     * work runs on that thread; constructing it on a thread without a Looper throws.
     */
    private Handler handler_ = new Handler();

    /**
     * Returns at once; the superclass call runs when the handler processes the message, and a
     * RuntimeException there is logged under this class's tag and dropped.
     */
    @Override
    public void showRetryUi() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.showRetryUi();
                } catch (RuntimeException e) {
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * The final parameters are captured by the runnable, so the superclass receives exactly the
     * values passed at call time.
     */
    @Override
    public void updateUi(final EcDialog ecDialog, final int watchProgress, final int learnProgress, final int speakProgress, final boolean speakFeatureProgressCompleted) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.updateUi(ecDialog, watchProgress, learnProgress, speakProgress, speakFeatureProgressCompleted);
                } catch (RuntimeException e) {
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void enableModeButtons(final boolean enable) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.enableModeButtons(enable);
                } catch (RuntimeException e) {
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void updateInitialUi(final Context context) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoModeButtonsFragment_.super.updateInitialUi(context);
                } catch (RuntimeException e) {
                    Log.e("EcVideoModeButtonsFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * Each builder owns one fresh Bundle that build() sets as the fragment's arguments; nothing
     * adds entries, so the arguments stay empty, and calling build() twice hands the same Bundle
     * to both fragments.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcVideoModeButtonsFragment build() {
            EcVideoModeButtonsFragment_ fragment_ = new EcVideoModeButtonsFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    private void init_(Bundle savedInstanceState) {
    }

}
