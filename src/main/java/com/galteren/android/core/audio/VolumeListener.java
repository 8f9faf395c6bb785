package com.galteren.android.core.audio;

/**
 * Receives the input level while recording, as a percentage of the largest sample value.
 */
public interface VolumeListener {
    /**
     * Recorder reports 0 for silence and about 100 at full scale, once for each read.
     */
    void volumeChanged(double volumePercentage);
}
