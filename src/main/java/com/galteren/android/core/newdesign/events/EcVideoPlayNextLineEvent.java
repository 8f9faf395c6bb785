/*
 * Names the line the player moves to together with its index. The two values travel together and
 * cannot be changed after construction.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The player moves to a line.
 */
public class EcVideoPlayNextLineEvent extends EcBaseEvent {
    private EcLine ecLine;
    private int lineIndex;

    public EcVideoPlayNextLineEvent(EcLine ecLine, int lineIndex) {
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
