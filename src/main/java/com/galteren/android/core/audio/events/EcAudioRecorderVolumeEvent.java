package com.galteren.android.core.audio.events;

/**
 * Input level while recording, 0-100 relative to the loudest so far.
 */
public class EcAudioRecorderVolumeEvent {
    private final int volume;

    /**
     * The level is a whole number, so any fraction is dropped by the sender.
     */
    public EcAudioRecorderVolumeEvent(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }
}
