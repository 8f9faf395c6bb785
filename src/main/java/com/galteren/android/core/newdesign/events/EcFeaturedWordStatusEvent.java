package com.galteren.android.core.newdesign.events;

import com.galteren.android.core.data.db.content.EcWord;

/**
 * The featured word of a line that the keyboard is about to ask for.
 */
public class EcFeaturedWordStatusEvent extends EcBaseEvent {
    private EcWord featuredWord;
    private int lineIndex;

    /**
     * featuredWord is not checked for null, and lineIndex is not range-checked.
     */
    public EcFeaturedWordStatusEvent(EcWord featuredWord, int lineIndex) {
        this.featuredWord = featuredWord;
        this.lineIndex = lineIndex;
    }

    public EcWord getFeaturedWord() {
        return featuredWord;
    }

    public int getLineIndex() {
        return lineIndex;
    }
}
