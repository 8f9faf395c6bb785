/*
 * Wraps one EcRecorder per successful start call and turns its callbacks into EventBus posts: an
 * error event, a completion event followed by ready(true), a ready(false) on cancel, and scaled
 * volume events. After starting the recorder, start arms a main-looper timer that posts a stop
 * event after postRecordTime milliseconds. stopRecording clears that timer and stops the recorder.
 * The recorder field is replaced on each successful start, so stopRecording and isRecording act on
 * the most recent recording.
 */
package com.galteren.android.core.audio;

import android.os.Handler;
import android.os.Looper;

import com.galteren.android.core.audio.events.EcAudioRecorderCompleteEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderErrorEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderReadyEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderStopEvent;
import com.galteren.android.core.audio.events.EcAudioRecorderVolumeEvent;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultScore;
import com.galteren.android.core.util.EcConstants;

import de.greenrobot.event.EventBus;

import java.io.File;

public class EcAudioRecorder implements VolumeListener{
	
    private EventBus eventBus = EventBus.getDefault();
    private EcRecorder recorder;
    /**
     * Running peak used to scale volume. It starts at 25, and volumeChanged only ever raises it.
     */
    private double lastMaxPercentage = 25;
    private boolean isChina = false;
    private String recognizerUrl;

    private String language;
    private int accountId;
    
	public EcAudioRecorder(String recognizerUrl, int accountId, String language, boolean isChina) {
		this.recognizerUrl = recognizerUrl;
		this.accountId = accountId;
		this.language = language;
		this.isChina = isChina;
	}

	/**
	 * Returns false without posting anything if the EcRecorder constructor throws. If the
	 * microphone did not initialize, it posts ready(false) and returns false. The error and
	 * completion callbacks below run on the recorder's own threads; cancel runs on whichever
	 * thread calls stopRecording.
	 */
	public boolean start(final File file, final int dialogId, final EcLine line,
            final long sessionTime, final String langCode, final int postRecordTime) {
        EcRecorder tmpRecorder;
        try {
            tmpRecorder = new EcRecorder(dialogId,
                    line.getLineId().intValue(),
                    sessionTime, accountId, language,
                    recognizerUrl, isChina);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (tmpRecorder != null && tmpRecorder.isInitialized()) {
            recorder = tmpRecorder;
            recorder.setVolumeListener(this);
            tmpRecorder.start(file, new EcStatusListener() {

				@Override
                public void onError(String msg) {
                    eventBus.post(new EcAudioRecorderErrorEvent(msg));
                }

				@Override
                public void onComplete(SpeakResult result) {
                    EcAudioRecorderCompleteEvent event = new EcAudioRecorderCompleteEvent(result);
                    // A null upload result is reported as a rejected score with rejection code 10,
                    // so subscribers always receive a non-null SpeakResult.
                    if(result == null) {
                        SpeakResult tempResult = new SpeakResult();
                        SpeakResultScore speakResultScore = new SpeakResultScore();
                        speakResultScore.setStatus(EcConstants.SpokenLineStatus.REJECTED);
                        speakResultScore.setRejectionCode(10);
                        tempResult.setSpeakResultScore(speakResultScore);
                        event.setSpeakResult(tempResult);
                    }
                    eventBus.post(event);
                    // Ready(true) is posted after the completion event, in that order.
                    eventBus.post(new EcAudioRecorderReadyEvent(true));
                    
                    //stop speedgaTracking
                    EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeToGetSpeechFeedBack",null);
                }

				@Override
                public void onCancel() {
                    eventBus.post(new EcAudioRecorderReadyEvent(false));

                    //cancel speedgaTracking
                    EcGaManager.getInstance().cancelSpeedGaTrackingEvent("timeToGetSpeechFeedBack");
                }

            });
            startTimer(postRecordTime);
            return true;
        } else {
            eventBus.post(new EcAudioRecorderReadyEvent(false));
            return false;
        }
    }
	
	/**
	 * Bound to the main looper, so the stop event is posted from the main thread whichever thread
	 * called start.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
    private void startTimer(int time) {
        handler.postDelayed(stopRecordRunnable, time);
    }
    
    private Runnable stopRecordRunnable = new Runnable() {
		@Override
		public void run() {
			eventBus.post(new EcAudioRecorderStopEvent());
		}
	};

    /**
     * Scales each level against the highest level seen so far. Example: with the peak at 25, an
     * input of 10 gives 40; a later 50 raises the peak and gives 100; a 25 after that gives 50.
     * Non-negative inputs therefore map into 0..100.
     */
    public void volumeChanged(double volPercentage) {
        if (lastMaxPercentage < volPercentage) {
            lastMaxPercentage = volPercentage;
        }
        volPercentage = volPercentage / lastMaxPercentage * 100;
        
        eventBus.post(new EcAudioRecorderVolumeEvent((int)volPercentage));
    }

    public void stopRecording(boolean cancel) {
        // Removing all pending callbacks first keeps the timer from posting a stop event after the
        // recording has already been stopped or cancelled.
        handler.removeCallbacksAndMessages(null);
        if(recorder != null) {
            recorder.stop(cancel);
        }
    }

    public boolean isRecording() {
        if (recorder != null) {
            return recorder.isRecording();
        }
        return false;
    }
}
