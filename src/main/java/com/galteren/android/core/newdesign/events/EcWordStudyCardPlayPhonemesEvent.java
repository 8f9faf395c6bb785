package com.galteren.android.core.newdesign.events;

/**
 * The study card sound ended; play the next phoneme.
 */
public class EcWordStudyCardPlayPhonemesEvent extends EcBaseEvent {
    /**
     * No payload. The receiver has to track which phoneme comes next.
     */
    public EcWordStudyCardPlayPhonemesEvent() {
    }
}
