/*
 * Mutable event that carries one line-state string, set at construction and replaceable through
 * its setter.
 */
package com.galteren.android.core.newdesign.events;

public class EcVideoSpeakResultPostAnimation extends EcBaseEvent {
    private String lineState;

    public EcVideoSpeakResultPostAnimation(String lineState) {
        this.lineState = lineState;
    }

    public String getLineState() {
        return lineState;
    }

    public void setLineState(String lineState) {
        this.lineState = lineState;
    }
}
