/*
 * Carries the recognizer's SpeakResult for a finished recording to the event's receivers; the
 * result can be replaced after construction through the setter.
 */
package com.galteren.android.core.audio.events;

import com.galteren.android.core.speakresult.SpeakResult;

/**
 * The recognizer answered for a recording.
 */
public class EcAudioRecorderCompleteEvent {
    private SpeakResult speakResult;

    public EcAudioRecorderCompleteEvent(SpeakResult speakResult) {
        this.speakResult = speakResult;
    }

    public SpeakResult getSpeakResult() {
        return speakResult;
    }

    public void setSpeakResult(SpeakResult speakResult) {
        this.speakResult = speakResult;
    }
}
