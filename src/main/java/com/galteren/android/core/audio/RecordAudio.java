/*
 * Drives a Recorder for a VideoPlayerActivity screen. start builds a recorder for one dialog line
 * and forwards its error, complete and cancel callbacks to the caller's StatusListener,
 * re-enabling recording and transcript swiping after each. It also arms a timer that calls the
 * activity's stopRecord after postRecordTime milliseconds. Volume callbacks are smoothed and
 * posted to the handler, which adds them to a running level shown on the activity's VU meter.
 * Every UI call casts the activity to VideoPlayerActivity, so any other activity type fails with
 * ClassCastException.
 */
package com.galteren.android.core.audio;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.galteren.android.core.audio.recognizer.SpeakResult;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.video.VideoPlayerActivity;

import java.io.File;

public class RecordAudio {
    private Recorder recorder;
    private int lastVolume = 0;
    private int volumeValue;
    private FragmentActivity fragmentActivity;

    /**
     * Rises to a new level at once but falls by at most 5 per callback. Example: from 0, a level
     * of 30 posts +30; a following 10 posts -5, leaving lastVolume at 25. An unchanged level posts
     * nothing.
     */
    private VolumeListener volumeListener = new VolumeListener() {
        @Override
        public void volumeChanged(double volumeDouble) {
            if (lastVolume != volumeDouble) {
                int volume = (int) (volumeDouble - lastVolume);
                if (volume < 0) {
                    volume = -5;
                }
                lastVolume += volume;
                final int finalVolume = volume;

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateVolume(finalVolume);
                    }
                });
            }
        }
    };

    public RecordAudio(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public Recorder getRecorder() {
        return recorder;
    }

    public RecordAudio start(final FragmentActivity activity, final File file,
            final StatusListener listener, final int dialogId, final InternalModels.Line line,
            final long sessionTime, final int accountId, final String langCode, final int postRecordTime) {
        // start returns a fresh RecordAudio that owns the new recorder and timer. The callbacks
        // and the failure branch below update the UI through this instance's activity instead.
        final RecordAudio recordAudio = new RecordAudio(activity);
        Recorder tmpRecorder = null;
        try {
            tmpRecorder = new Recorder(dialogId,
                    line.getId(),
                    sessionTime, accountId, langCode,
                    Config.getRecognizerUrl(activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tmpRecorder != null && tmpRecorder.isInitialized()) {
            recordAudio.recorder = tmpRecorder;
            recordAudio.recorder.setVolumeListener(recordAudio.volumeListener);
            tmpRecorder.start(file, new StatusListener() {

                @Override
                public void onError(String msg) {
                    listener.onError(msg);
                    enableRecording(true);
                    enableSwipeTranscript(true);
                }

                @Override
                public void onComplete(final SpeakResult result) {
                    listener.onComplete(result);
                    enableRecording(true);
                    enableSwipeTranscript(true);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                    enableRecording(true);
                    enableSwipeTranscript(true);
                }

            });
            recordAudio.startTimer(postRecordTime);
        } else {
            // On failure the UI is re-enabled at once and null is returned, so callers must check
            // the result.
            enableRecording(true);
            enableSwipeTranscript(true);
            return null;
        }
        return recordAudio;
    }

    private void enableRecording(boolean isEnabled) {
        ((VideoPlayerActivity) fragmentActivity).setRecordingEnabled(isEnabled);
    }

    private void enableSwipeTranscript(boolean isEnabled) {
        ((VideoPlayerActivity) fragmentActivity).setSwipeTranscriptEnabled(isEnabled);
    }

    /**
     * recorder is set only on an instance returned by start, so this must be called on that
     * instance.
     */
    public void stopRecording(boolean cancel) {
        handler.removeCallbacksAndMessages(null);
        recorder.stop(cancel);

    }

    private void startTimer(int time) {
        handler.postDelayed(stopRecordRunnable, time);
    }

    /**
     * volumeValue sums the posted differences, so starting from 0 it follows lastVolume.
     */
    private void updateVolume(int diff) {
        volumeValue += diff;
        ((VideoPlayerActivity) fragmentActivity).updateVuMeter(volumeValue);
    }

    /**
     * new Handler() binds to the looper of the thread constructing this object, so volume updates
     * and the stop timer run on that thread.
     */
    private Handler handler = new Handler();
    private Runnable stopRecordRunnable = new Runnable() {

        @Override
        public void run() {
            ((VideoPlayerActivity) fragmentActivity).stopRecord();

        }
    };
}
