/*
 * Extends VideoPlayerActivity to bind its layout and change where some of its methods run.
 * onCreate calls the superclass onCreate and then sets the video player layout. Every
 * setContentView overload then fills the inherited view and fragment fields, attaches click
 * listeners for five buttons and finally calls afterViews. Eight overridden methods post their
 * superclass body to a Handler, and four run theirs on BackgroundExecutor; all twelve catch and
 * log any RuntimeException. The nested IntentBuilder_ builds an explicit Intent for this activity
 * and launches it.
 */
package com.galteren.android.core.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galteren.android.core.R;
import com.galteren.android.core.fragments.VideoButtonsFragment;
import com.galteren.android.core.video.fragments.SwipeableTranscriptAreaFragment;
import com.galteren.android.core.video.fragments.VideoPlayerFragment;
import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.googlecode.androidannotations.api.SdkVersionHelper;

public final class VideoPlayerActivity_
    extends VideoPlayerActivity
{

    /**
     * Created when the object is built, so it uses the Looper of the constructing thread, which
     * for an activity started by the system is the main thread. Each posted body runs on a later
     * pass of that loop, after the calling method has returned.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and does nothing.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // This call goes through the overridden setContentView, which fills the view fields and
        // calls afterViews before onCreate returns. Because super.onCreate runs first, the fields
        // this class assigns are not yet set while it runs.
        setContentView(R.layout.ec_video_player);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * If a layout id names a view or fragment of another type, the casts throw ClassCastException.
     * If the id is not in the layout, the field is left null.
     */
    private void afterSetContentView_() {
        transcriptLeftCarrot = ((ImageView) findViewById(R.id.transcriptLeftCarrot));
        indicator = findViewById(R.id.indicator);
        transcriptRightCarrot = ((ImageView) findViewById(R.id.transcriptRightCarrot));
        transcriptFragment = ((SwipeableTranscriptAreaFragment) findSupportFragmentById(R.id.transcriptFragment));
        buttonsFragment = ((VideoButtonsFragment) findSupportFragmentById(R.id.buttonsFragment));
        videoFragment = ((VideoPlayerFragment) findSupportFragmentById(R.id.videoFragment));
        {
            // A null check lets the same binding work with layouts that lack this button; the
            // listener is simply not attached.
            View view = findViewById(R.id.stopRecordButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VideoPlayerActivity_ .this.stopRecordButton();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.compareButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VideoPlayerActivity_ .this.compareButton();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.recordButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VideoPlayerActivity_ .this.recordButton();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.speakSmallRec);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VideoPlayerActivity_ .this.speakSmallRec();
                    }

                }
                );
            }
        }
        {
            View view = findViewById(R.id.speakSmallComp);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        VideoPlayerActivity_ .this.speakSmallComp();
                    }

                }
                );
            }
        }
        // Called last so afterViews can use every field and listener above. Calling setContentView
        // again runs all of this, including afterViews, a second time.
        afterViews();
    }

    /**
     * Each of the three overloads first sets the content and then calls afterSetContentView_,
     * whichever one a caller uses.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The framework sends the back key to onBackPressed only from API level 5 on. On older
        // platforms, the first press (repeat count 0) calls it here. The event still goes on to
        // super.onKeyDown.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Typical use is intent(context).flags(f).start(), or get() to obtain the Intent itself.
     */
    public static VideoPlayerActivity_ .IntentBuilder_ intent(Context context) {
        return new VideoPlayerActivity_ .IntentBuilder_(context);
    }

    /**
     * Returns null when this is not a FragmentActivity, or when the support FragmentManager has no
     * fragment with that id.
     */
    private Fragment findSupportFragmentById(int id) {
        if (!(this instanceof FragmentActivity)) {
            return null;
        }
        return (Fragment)((FragmentActivity)this).getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void replaySection() {
        // The caller returns at once and replaySection runs later on the handler's thread. A
        // RuntimeException thrown inside is logged and swallowed, so the caller never sees it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.replaySection();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void learnModeJustPlay() {
        // Deferred onto the handler thread in the same way, so several posted calls run in the
        // order they were posted.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.learnModeJustPlay();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void uiInit() {
        // Because it is posted, uiInit has not yet run when this method returns. Code that calls
        // it and then reads state set by uiInit right away will see the old state.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.uiInit();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void pauseCorrectLearnMode(final int wordId) {
        // wordId is captured as a final copy, so the value passed at call time is used when the
        // runnable runs.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.pauseCorrectLearnMode(wordId);
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void learnModeResult(final Boolean correct, final int lineId) {
        // correct is a boxed Boolean and is passed on as given, null included.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.learnModeResult(correct, lineId);
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void learnModeTextEntryInternal(final int wordId) {
        // Same deferral as pauseCorrectLearnMode, with the word id captured at call time.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.learnModeTextEntryInternal(wordId);
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void toast(final String msg) {
        // Posting to the handler lets background work, such as the executor-run methods below,
        // show messages through the handler's thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.toast(msg);
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refreshTabletButtons() {
        // Runs on the handler thread after the current message finishes.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.refreshTabletButtons();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void initFragments() {
        // Runs on a BackgroundExecutor thread, not the handler's thread, and this method returns
        // before the work is done. Its order relative to posted UI work is not fixed.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.initFragments();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void trackSessionProgress() {
        // Also runs on BackgroundExecutor, and exceptions are logged rather than returned to the
        // caller.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.trackSessionProgress();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void clearAudioFiles() {
        // The work runs off the calling thread, so the files may still exist just after this
        // method returns.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.clearAudioFiles();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void clearTemporaryAudioFile() {
        // Like clearAudioFiles, the work runs off the calling thread and may not be finished when
        // this returns.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    VideoPlayerActivity_ .super.clearTemporaryAudioFile();
                } catch (RuntimeException e) {
                    Log.e("VideoPlayerActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    /**
     * Holds the starting Context and one explicit Intent aimed at this class. get(), start() and
     * startForResult() all use that same Intent.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, VideoPlayerActivity_ .class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces the flags rather than adding to them: flags(A).flags(B) leaves only B
         * set.
         */
        public VideoPlayerActivity_ .IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        /**
         * When context_ is not an Activity, the platform needs FLAG_ACTIVITY_NEW_TASK set through
         * flags(), or startActivity throws.
         */
        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                // With a non-Activity context, requestCode is ignored and the activity is started
                // with no result delivered.
                context_.startActivity(intent_);
            }
        }

    }

}
