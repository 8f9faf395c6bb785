package com.galteren.android.core.newdesign.events;

/**
 * Every player fragment reported ready for the load with this timestamp.
 */
public class EcVideoFragmentReadyCompleteEvent extends EcBaseEvent {
    private long dialogLoadTimestamp;

    /**
     * This form leaves dialogLoadTimestamp at 0, Java's default for a long field.
     */
    public EcVideoFragmentReadyCompleteEvent() {
    }

    public EcVideoFragmentReadyCompleteEvent(long dialogLoadTimestamp) {
        this.dialogLoadTimestamp = dialogLoadTimestamp;
    }

    public long getDialogLoadTimestamp() {
        return dialogLoadTimestamp;
    }
}
