/*
 * Records where playback started: a position, the line then playing and that line's index. The
 * single constructor sets all three and the class offers only getters, so the values stay
 * together.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video started at position on a line.
 */
public class EcVideoStartedEvent extends EcBaseEvent {
    private int position;
    private EcLine ecLine;
    private int lineIndex;

    public EcVideoStartedEvent(int position, EcLine ecLine, int lineIndex) {
        this.position = position;
        this.ecLine = ecLine;
        this.lineIndex = lineIndex;
    }

    public int getPosition() {
        return position;
    }

    public EcLine getEcLine() {
        return ecLine;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
