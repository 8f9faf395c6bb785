/*
 * A data-free signal; subscribers act on its type alone.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Recording stopped.
 */
public class EcRecordStopButtonClickedEvent extends EcBaseEvent {
    public EcRecordStopButtonClickedEvent() {
    }
}
