/*
 * Carries no data; its type alone asks playback to resume.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Resume the video.
 */
public class EcTranscriptPlayVideoEvent extends EcBaseEvent {
    public EcTranscriptPlayVideoEvent() {
    }
}
