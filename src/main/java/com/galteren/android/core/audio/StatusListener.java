package com.galteren.android.core.audio;

import com.galteren.android.core.audio.recognizer.SpeakResult;

/**
 * Callbacks of a recording or a playback; they may arrive on a worker thread.
 */
public interface StatusListener {
    void onError(String message);

    /**
     * RAWAudioPlayer passes null here, because a playback has no result.
     */
    void onComplete(SpeakResult result);

    void onCancel();
}
