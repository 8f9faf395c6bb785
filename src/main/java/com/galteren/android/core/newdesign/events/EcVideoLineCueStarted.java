/*
 * Pairs the line whose cue the video reached with that line's index. Both values are stored as
 * passed and never change afterwards.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video reached the cue of a line.
 */
public class EcVideoLineCueStarted extends EcBaseEvent {
    private EcLine ecLine;
    private int lineIndex;

    public EcVideoLineCueStarted(EcLine ecLine, int lineIndex) {
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
