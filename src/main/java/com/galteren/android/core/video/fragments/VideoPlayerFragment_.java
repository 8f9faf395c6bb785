/*
 * Extends the video player fragment with view wiring and thread dispatch. The layout is inflated
 * in onCreateView unless the parent already supplies a view. Once onViewCreated runs, the widget
 * fields are looked up from that view, click listeners are attached to four buttons, and
 * afterViews is called. Several UI update methods are re-posted to a Handler, while the two
 * post-roll methods are handed to a background executor. In both cases the parent's method runs
 * later, and any RuntimeException it throws is logged rather than returned to the caller.
 */
package com.galteren.android.core.video.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galteren.android.core.R;
import com.galteren.android.core.video.VideoPlayerActivity;
import com.googlecode.androidannotations.api.BackgroundExecutor;

public final class VideoPlayerFragment_
    extends VideoPlayerFragment
{


    /**
     * Root view returned from onCreateView; findViewById searches only under it, so it must be set
     * before any lookup succeeds.
     */
    private View contentView_;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * every runnable posted through it runs on that thread.
     */
    private Handler handler_ = new Handler();

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds the widget fields and click handlers; it is called from onViewCreated, when
     * contentView_ is already set, because before that every lookup would return null. A missing
     * id leaves its field null rather than failing.
     */
    private void afterSetContentView_() {
        playButton = findViewById(R.id.playButton);
        loading = findViewById(R.id.loading);
        speakSmallComp = findViewById(R.id.speakSmallComp);
        videoView = ((VideoView) findViewById(R.id.videoView));
        recordButton = findViewById(R.id.recordButton);
        end_time = ((TextView) findViewById(R.id.end_time));
        compareButton = findViewById(R.id.compareButton);
        playAgain = findViewById(R.id.playAgain);
        bigText = ((TextView) findViewById(R.id.bigText));
        cc = findViewById(R.id.cc);
        speakSmallRec = findViewById(R.id.speakSmallRec);
        counter_text = ((TextView) findViewById(R.id.counter_text));
        speak_result = ((ImageView) findViewById(R.id.speak_result));
        speak_grade_text = ((TextView) findViewById(R.id.speak_grade_text));
        speak_grade = ((LinearLayout) findViewById(R.id.speak_grade));
        start_time = ((TextView) findViewById(R.id.start_time));
        // Clicks are wired only for ids present in the layout, and a missing view is skipped
        // without throwing. The playAgainButton and doneButton ids have no field and are looked up
        // only to attach their listeners.
        View view = findViewById(R.id.playButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerFragment_.this.playButton();
                }
            });
        }
        view = findViewById(R.id.playAgainButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerFragment_.this.playAgainButton();
                }
            });
        }
        view = findViewById(R.id.doneButton);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerFragment_.this.doneButton();
                }
            });
        }
        view = findViewById(R.id.cc);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerFragment_.this.cc();
                }
            });
        }
        // Runs last so the parent's setup code sees every field bound and every listener attached.
        afterViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used if it returns one; otherwise the fragment layout is inflated
        // with attachToRoot false, because the fragment framework adds the returned view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.ec_video_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding after the parent's onViewCreated keeps the order: parent first, then field
        // lookup and afterViews.
        afterSetContentView_();
    }

    /**
     * Searches the fragment's own root instead of an activity window, and returns null for every
     * id until onCreateView has stored that root.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    /**
     * The only way to obtain an instance from outside this class, since the builder's constructor
     * is private.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Posting instead of calling directly means the caller returns at once, and the parent's
     * update runs later on the handler's thread in the order posted. An exception thrown there is
     * logged and never reaches the caller.
     */
    @Override
    public void updateText(final String status, final boolean perfect) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.updateText(status, perfect);
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void hideRecordingControls() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.hideRecordingControls();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void recordStarted() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.recordStarted();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void setPosition() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.setPosition();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    @Override
    public void showIncompletePostRoll(final VideoPlayerActivity vpAct, final int numberOfQuizzableWords, final int numberOfWordsTaken, final String playerMode) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.showIncompletePostRoll(vpAct, numberOfQuizzableWords, numberOfWordsTaken, playerMode);
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Unlike the handler-posted methods above, this runs the parent's code on a background
     * executor thread, and the call returns before that code starts.
     */
    @Override
    public void showCompletePostRoll(final VideoPlayerActivity vpAct, final boolean isVideoAlreadyTaken) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.showCompletePostRoll(vpAct, isVideoAlreadyTaken);
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Also dispatched to the background executor, so it is not ordered against handler-posted
     * calls: a postRoll may run before an updateText posted earlier.
     */
    @Override
    public void postRoll() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    VideoPlayerFragment_.super.postRoll();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerFragment_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        });
    }

    /**
     * Holds the argument Bundle given to the fragments it builds. The Bundle starts empty and this
     * builder has no setters, so built fragments receive empty arguments.
     */
    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        public VideoPlayerFragment build() {
            // Creates this subclass, so the view wiring and thread dispatch above take effect,
            // while the declared return type stays the parent.
            VideoPlayerFragment_ fragment_ = new VideoPlayerFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }
    }

}
