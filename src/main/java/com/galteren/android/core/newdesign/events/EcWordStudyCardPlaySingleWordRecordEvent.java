package com.galteren.android.core.newdesign.events;

/**
 * The study card sound ended; play the user's own recording of the word.
 */
public class EcWordStudyCardPlaySingleWordRecordEvent extends EcBaseEvent {
    /**
     * No payload. Which word to play is not carried with the event.
     */
    public EcWordStudyCardPlaySingleWordRecordEvent() {
    }
}
