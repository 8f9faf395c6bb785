package com.galteren.android.core.newdesign.events;

/**
 * Loading of the dialog started.
 */
public class EcLoadDialogEvent extends EcBaseEvent {
    /**
     * Carries no data; the type alone marks the start.
     */
    public EcLoadDialogEvent() {
    }
}
