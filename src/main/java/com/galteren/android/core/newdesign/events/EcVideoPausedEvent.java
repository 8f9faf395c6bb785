/*
 * Snapshot of where the video paused: the position and the line current at that moment, both fixed
 * at construction with no setters.
 */
package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcLine;

/**
 * The video paused at position.
 */
public class EcVideoPausedEvent extends EcBaseEvent {
    private int position;
    private EcLine ecLine;

    public EcVideoPausedEvent(int position, EcLine ecLine) {
        this.position = position;
        this.ecLine = ecLine;
    }

    public int getPosition() {
        return position;
    }

    public EcLine getEcLine() {
        return ecLine;
    }
}
