/*
 * Value object that records which transcript page was chosen; the index is fixed at construction
 * and is only read afterwards.
 */
package com.galteren.android.core.newdesign.events;

/**
 * A transcript page was selected.
 */
public class EcTranscriptPageSelectedEvent extends EcBaseEvent {
    private int pageSelected;

    public EcTranscriptPageSelectedEvent(int pageSelected) {
        this.pageSelected = pageSelected;
    }

    public int getPageSelected() {
        return pageSelected;
    }
}
