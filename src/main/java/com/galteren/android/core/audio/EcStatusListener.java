package com.galteren.android.core.audio;

import com.galteren.android.core.speakresult.SpeakResult;

/**
 * Callbacks of an EcRecorder: the recognizer's result, an error or a cancel. They arrive on the
 * recorder's threads (onCancel on the caller of stop).
 */
public interface EcStatusListener {
    void onError(String message);

    void onComplete(SpeakResult result);

    void onCancel();
}
