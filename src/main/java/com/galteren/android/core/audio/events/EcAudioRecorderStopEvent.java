package com.galteren.android.core.audio.events;

/**
 * The longest recording time for the line has passed; stop recording.
 */
public class EcAudioRecorderStopEvent {
}
