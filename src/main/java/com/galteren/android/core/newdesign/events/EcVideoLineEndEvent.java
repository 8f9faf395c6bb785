/*
 * Reports a line's end with up to three details. Each constructor fills only the fields it takes,
 * and any field it leaves out keeps its default.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * A line (mostly) played; hasAudio tells whether it was already spoken. Forms without index give -1.
 */
public class EcVideoLineEndEvent extends EcBaseEvent {
    private EcLine ecLine;
    private int lineIndex = -1;
    /**
     * Stays false unless the three-argument constructor sets it; for example, new
     * EcVideoLineEndEvent(line, 3) reports index 3 and hasAudio false.
     */
    private boolean hasAudio;

    public EcVideoLineEndEvent(EcLine ecLine, int lineIndex, boolean hasAudio) {
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
        this.hasAudio = hasAudio;
    }

    public EcVideoLineEndEvent(EcLine ecLine, int lineIndex) {
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
    }

    public EcVideoLineEndEvent(EcLine ecLine) {
        this.ecLine = ecLine;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public boolean getHasAudio() {
        return hasAudio;
    }
}
