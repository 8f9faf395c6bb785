package com.galteren.android.core.newdesign.events;

/**
 * A player fragment finished setting up for the dialog load with this timestamp; the host waits
 * for all of them before it posts EcVideoFragmentReadyCompleteEvent.
 */
public class EcFragmentReadyEvent extends EcBaseEvent {
    private final long dialogLoadTimestamp;
    private final String name;

    /**
     * Subscribers compare the timestamp with the current load's, so reports from an earlier load
     * are not counted.
     */
    public EcFragmentReadyEvent(long dialogLoadTimestamp, String name) {
        this.dialogLoadTimestamp = dialogLoadTimestamp;
        this.name = name;
    }

    public long getDialogLoadTimestamp() {
        return dialogLoadTimestamp;
    }

    public String getName() {
        return name;
    }
}
