package com.galteren.android.core.newdesign.events;

/**
 * The player cannot go on; finish with this message.
 */
public class EcVideoPlayerFragmentFinishEvent extends EcBaseEvent {
    private String message;

    /**
     * message is kept as given. A null message is not replaced.
     */
    public EcVideoPlayerFragmentFinishEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
