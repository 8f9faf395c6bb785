package com.galteren.android.core.newdesign.widgets;

import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the learn-mode boxes of the transcript: every featured word is registered under its view
 * id with the boxes of its parts, one of them is the word being typed (the current learn boxed
 * text), and one letter box of it takes the keys (the current box).
 */
public class EcBoxedTextManager {
    public static final int NO_WORD = -1;

    /**
     * Keyed by the word's view id. Each list holds the word's parts in order, and moving between
     * letters follows that order across parts.
     */
    private final Map<Integer, List<EcLearnModeBoxedText>> featuredWords = new HashMap<Integer, List<EcLearnModeBoxedText>>();
    private EcLearnModeBoxedText currentLearnBoxedText;
    private EditText currentBox;

    /**
     * Registers the boxes of a featured word; a word rendered again replaces its old boxes.
     */
    public void addFeaturedWord(int viewId, List<EcLearnModeBoxedText> boxes) {
        featuredWords.put(viewId, boxes);
        // Runs only when the current part is not in the new list. Re-adding the same list keeps
        // the current box.
        if (currentLearnBoxedText != null && currentLearnBoxedText.getId() == viewId && !boxes.isEmpty()
                && !boxes.contains(currentLearnBoxedText)) {
            // The word being typed was rendered again: typing goes on in its new boxes.
            setCurrentLearnBoxedText(boxes.get(0));
        }
    }

    public List<EcLearnModeBoxedText> getFeaturedWordList(int viewId) {
        // Null when no word is registered under this id.
        return featuredWords.get(viewId);
    }

    /** The part at index of the featured word viewId, or null. */
    public EcLearnModeBoxedText getLearnModeBoxedText(int index, int viewId) {
        List<EcLearnModeBoxedText> boxes = featuredWords.get(viewId);
        if (boxes == null || index < 0 || index >= boxes.size()) {
            return null;
        }
        return boxes.get(index);
    }

    public EcLearnModeBoxedText getCurrentLearnBoxedText() {
        return currentLearnBoxedText;
    }

    public void setCurrentLearnBoxedText(EcLearnModeBoxedText boxedText) {
        // Moving to a different part drops the current box; setting the same part keeps it. A new
        // part starts at its first empty letter. Null ends typing, and getCurrentBox then reports
        // no box.
        if (boxedText != currentLearnBoxedText) {
            currentBox = null;
        }
        currentLearnBoxedText = boxedText;
        if (boxedText != null && currentBox == null) {
            currentBox = boxedText.getFirstEmptyBox();
        }
    }

    /** The letter box that takes the next key, or null when no word is being typed. */
    public EditText getCurrentBox() {
        return currentLearnBoxedText == null ? null : currentBox;
    }

    public void setCurrentBox(EditText box) {
        // Not checked against the current part; select() sets the part first, then the box.
        currentBox = box;
    }

    /** View id of the word being typed, or NO_WORD. */
    public int getCurrentWordId() {
        return currentLearnBoxedText == null ? NO_WORD : currentLearnBoxedText.getId();
    }

    /** The boxes of the word being typed, or null. */
    public List<EcLearnModeBoxedText> getCurrentFeaturedWordList() {
        if (currentLearnBoxedText == null) {
            return null;
        }
        return featuredWords.get(currentLearnBoxedText.getId());
    }
}
