/*
 * A data-free signal; only the event's type carries meaning.
 */
package com.galteren.android.core.newdesign.events;

/**
 * Recording started.
 */
public class EcRecordStartButtonClickedEvent extends EcBaseEvent {
    public EcRecordStartButtonClickedEvent() {
    }
}
