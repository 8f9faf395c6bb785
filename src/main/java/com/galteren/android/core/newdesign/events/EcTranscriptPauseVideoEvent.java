/*
 * Carries no data; its type alone signals that playback should pause.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Pause the video.
 */
public class EcTranscriptPauseVideoEvent extends EcBaseEvent {
    public EcTranscriptPauseVideoEvent() {
    }
}
