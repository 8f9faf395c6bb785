/*
 * Binds the video player screen to its layout, loads its text and animation resources, and routes
 * button-visibility and toast calls through a message queue. onCreate first fills the inherited
 * message strings and the pulse and fade-in animations from the activity's resources, then lets
 * the superclass run. onCreateView keeps the superclass view or inflates ec_video_player_fragment
 * into contentView_, and onViewCreated then binds nineteen view fields, attaches click listeners
 * for eleven ids to the inherited handlers, and calls initialize() last. The five overridden show
 * and toast methods post the superclass call to handler_, logging any RuntimeException instead of
 * throwing it.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;

public final class EcVideoPlayerFragment_ extends EcVideoPlayerFragment {

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Resources are loaded before super.onCreate, so the superclass's onCreate can already
        // read the strings and animations.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs from onViewCreated after contentView_ is set; each cast throws ClassCastException if
     * the view under that id has a different type, and a missing id leaves the field null.
     */
    private void afterSetContentView_() {
        ecVideoPlayerPlayButton = (ImageView) findViewById(R.id.ecVideoPlayerPlayButton);
        ecVideoPlayerStopRecordButton = (RelativeLayout) findViewById(R.id.ecVideoPlayerStopRecordButton);
        ecVideoPlayerSlowSpeak = (ImageView) findViewById(R.id.ecVideoPlayerSlowSpeak);
        ecVideoPlayerLearnContainer = (FrameLayout) findViewById(R.id.ecVideoPlayerLearnContainer);
        ecVideoPlayerPlayNext = (ImageView) findViewById(R.id.ecVideoPlayerPlayNext);
        ecVideoPlayerRecordButton = (RelativeLayout) findViewById(R.id.ecVideoPlayerRecordButton);
        ecVideoPlayerView = (VideoView) findViewById(R.id.ecVideoPlayerView);
        ecVideoPlayerStopRecordButtonLabel = (TextView) findViewById(R.id.ecVideoPlayerStopRecordButtonLabel);
        ecLineGrade = (ImageView) findViewById(R.id.ecLineGrade);
        ecVideoPlayerLoadingContainer = (LinearLayout) findViewById(R.id.ecVideoPlayerLoadingContainer);
        ecAccumulatedLineGradeBg = (ImageView) findViewById(R.id.ecAccumulatedLineGradeBg);
        ecVideoPlayerCompareButtonLabel = (TextView) findViewById(R.id.ecVideoPlayerCompareButtonLabel);
        ecVideoPlayerRecordButtonLabel = (TextView) findViewById(R.id.ecVideoPlayerRecordButtonLabel);
        ecAccumulatedLineGrade = (TextView) findViewById(R.id.ecAccumulatedLineGrade);
        ecVideoPlayerCompareButton = (RelativeLayout) findViewById(R.id.ecVideoPlayerCompareButton);
        ecVideoPlayerStartVideoContainer = (FrameLayout) findViewById(R.id.ecVideoPlayerStartVideoContainer);
        ecSpeakGradeContainer = (RelativeLayout) findViewById(R.id.ecSpeakGradeContainer);
        ecVideoPlayerCounterText = (TextView) findViewById(R.id.ecVideoPlayerCounterText);
        comparePlayingProgress = (RelativeLayout) findViewById(R.id.comparePlayingProgress);
        // Listeners are attached through fresh lookups; an id with no matching view is skipped, so
        // that control simply gets no handler.
        View ecVideoPlayerStopRecordButton = findViewById(R.id.ecVideoPlayerStopRecordButton);
        if (ecVideoPlayerStopRecordButton != null) {
            ecVideoPlayerStopRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopRecordButtonClicked();
                }
            });
        }
        // Start video, play again, the player container and done get listeners only; no field is
        // assigned for them here.
        View ecVideoPlayerStartVideo = findViewById(R.id.ecVideoPlayerStartVideo);
        if (ecVideoPlayerStartVideo != null) {
            ecVideoPlayerStartVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onStartVideoClick();
                }
            });
        }
        View ecVideoPlayerPlayAgainButton = findViewById(R.id.ecVideoPlayerPlayAgainButton);
        if (ecVideoPlayerPlayAgainButton != null) {
            ecVideoPlayerPlayAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playAgainButtonClicked();
                }
            });
        }
        // The container and the VideoView each get their own listener, so a tap handled by the
        // VideoView's listener calls videoClicked while taps elsewhere on the container call
        // videoContainerClicked.
        View ecVideoPlayerContainer = findViewById(R.id.ecVideoPlayerContainer);
        if (ecVideoPlayerContainer != null) {
            ecVideoPlayerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoContainerClicked();
                }
            });
        }
        View ecVideoPlayerSlowSpeak = findViewById(R.id.ecVideoPlayerSlowSpeak);
        if (ecVideoPlayerSlowSpeak != null) {
            ecVideoPlayerSlowSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slowSpeakButtonClicked();
                }
            });
        }
        View ecVideoPlayerViewView = findViewById(R.id.ecVideoPlayerView);
        if (ecVideoPlayerViewView != null) {
            ecVideoPlayerViewView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoClicked();
                }
            });
        }
        View ecVideoPlayerPlayButton = findViewById(R.id.ecVideoPlayerPlayButton);
        if (ecVideoPlayerPlayButton != null) {
            ecVideoPlayerPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoPlayButtonClicked();
                }
            });
        }
        View ecVideoPlayerRecordButton = findViewById(R.id.ecVideoPlayerRecordButton);
        if (ecVideoPlayerRecordButton != null) {
            ecVideoPlayerRecordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordButtonClicked();
                }
            });
        }
        View ecVideoPlayerCompareButton = findViewById(R.id.ecVideoPlayerCompareButton);
        if (ecVideoPlayerCompareButton != null) {
            ecVideoPlayerCompareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    compareButtonClicked();
                }
            });
        }
        View ecVideoPlayerPlayNext = findViewById(R.id.ecVideoPlayerPlayNext);
        if (ecVideoPlayerPlayNext != null) {
            ecVideoPlayerPlayNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playNextButtonClicked();
                }
            });
        }
        View ecVideoPlayerDoneButton = findViewById(R.id.ecVideoPlayerDoneButton);
        if (ecVideoPlayerDoneButton != null) {
            ecVideoPlayerDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doneButtonClicked();
                }
            });
        }
        // initialize() runs only after every field and listener is set, so it can rely on them.
        initialize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null superclass view is kept; otherwise the layout is inflated without attaching,
        // since the container adds the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_player_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    /**
     * Returns null until contentView_ exists, which is why each binding above checks for null
     * before attaching a listener.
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
     * Bound to the Looper of the thread constructing the fragment; all five overridden methods
     * post here, so their superclass calls run on that thread.
     */
    private Handler handler_ = new Handler();

    /**
     * Posting defers the superclass call; the caller returns before the view changes, and calls
     * posted from one thread run in the order posted.
     */
    @Override
    public void showStartVideoButton(final boolean show) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.showStartVideoButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showStartRecordButton(final boolean show) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.showStartRecordButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showCompareButton(final boolean show) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.showCompareButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * message is captured by the runnable and passed unchanged; the toast appears only when the
     * queued message runs, and a RuntimeException from it is logged, not thrown to the caller.
     */
    @Override
    public void toastMessage(final String message) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.toastMessage(message);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    @Override
    public void showStopRecordButton(final boolean show) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    EcVideoPlayerFragment_.super.showStopRecordButton(show);
                } catch (RuntimeException e) {
                    Log.e("EcVideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        });
    }

    /**
     * build() hands the builder's single empty Bundle to the new fragment as its arguments;
     * nothing adds entries to it.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public EcVideoPlayerFragment build() {
            EcVideoPlayerFragment_ fragment_ = new EcVideoPlayerFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

    /**
     * getActivity() must be non-null here; onCreate follows attachment to an activity, and a null
     * activity would throw NullPointerException before any field is set.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        // Each inherited string field is filled on every onCreate from the activity's current
        // resources, so a recreated fragment gets the strings for its new configuration.
        junkNoise = resources_.getString(R.string.junk_noise);
        defaultRecognizerError = resources_.getString(R.string.default_recognizer_error);
        whoopsThereWas_aProblem = resources_.getString(R.string.whoops_there_was_a_problem);
        poorSnr = resources_.getString(R.string.poor_snr);
        emptyFile = resources_.getString(R.string.empty_file);
        tooLoud = resources_.getString(R.string.too_loud);
        tooQuiet = resources_.getString(R.string.too_quiet);
        // ec_pulse comes from this app's resources and fade_in from the platform's android.R; both
        // Animation objects are created anew on each onCreate.
        ec_pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.ec_pulse);
        fade_in = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
    }

}
