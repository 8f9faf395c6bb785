package com.galteren.android.core.newdesign.events;

/**
 * A line was chosen on the line indicator.
 */
public class EcLineIndicatorSelectedEvent extends EcBaseEvent {
    private int selectedLineIndex;

    /**
     * The index is not range-checked here.
     */
    public EcLineIndicatorSelectedEvent(int selectedLineIndex) {
        this.selectedLineIndex = selectedLineIndex;
    }

    public int getSelectedLineIndex() {
        return selectedLineIndex;
    }
}
