package com.galteren.android.core.newdesign.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.newdesign.fragment.EcTranscriptFragment;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One part of a featured word in Learn mode (a word like "a lot" has two parts), drawn as one box
 * per character. Letters are typed by the learn keyboard into the current box, which then moves
 * on to the next empty letter; characters that are not letters (like the ' of "'ll") are shown and
 * not typed. Delete clears the box, or the one before when it is empty. Done checks the whole
 * word (all its parts, joined by a space) against the word without case, colours each letter
 * right or wrong and hands the answer to the transcript (EcTranscriptFragment.updateAnswer), whose
 * listeners save it and show the result.
 */
public class EcLearnModeBoxedText extends LinearLayout {

    private final EcTranscriptFragment transcriptFragment;
    private final EcLine ecLine;
    private final EcWord ecWord;
    private final String part;
    private final String wholeLearnWord;
    private final int partIndex;
    private final List<EditText> editTextList = new ArrayList<EditText>();
    private boolean firstWord;
    private boolean lastWord;
    private boolean completed;
    private int boxColorRes;

    public EcLearnModeBoxedText(EcTranscriptFragment transcriptFragment, EcLine ecLine, EcWord ecWord, int viewId,
                                String part, String wholeLearnWord, int partIndex) {
        super(transcriptFragment.getActivity());
        this.transcriptFragment = transcriptFragment;
        this.ecLine = ecLine;
        this.ecWord = ecWord;
        // A null part becomes empty, which gives a part with no boxes.
        this.part = part == null ? "" : part;
        this.wholeLearnWord = wholeLearnWord;
        this.partIndex = partIndex;
        setId(viewId);
        setOrientation(HORIZONTAL);
        setFocusable(true);
        // The letters take focus before the layout itself; requestFocus below picks which letter.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        for (int i = 0; i < this.part.length(); i++) {
            editTextList.add(createBox(transcriptFragment.getActivity(), this.part.charAt(i)));
        }
    }

    private EditText createBox(Context context, char expected) {
        final EditText box = new EditText(context);
        box.setGravity(Gravity.CENTER);
        box.setSingleLine(true);
        box.setMinEms(1);
        box.setPadding(4, 2, 4, 2);
        // Each box holds one character, so a key on a full box is dropped.
        box.setFilters(new InputFilter[] {new InputFilter.LengthFilter(1)});
        // The system keyboard is not shown; the keys come from the learn keyboard.
        box.setShowSoftInputOnFocus(false);
        box.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Disabled boxes are skipped by every walk over letters (the isEnabled checks). setEnabled
        // below never enables them.
        if (!Character.isLetter(expected)) {
            // Shown as given; the keyboard types letters only.
            box.setText(String.valueOf(expected));
            box.setEnabled(false);
            // Colour 0 is fully transparent, so the character shows without a box.
            box.setBackgroundColor(0);
        } else {
            box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            box.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only a letter put into the current box moves the cursor on. Filling other
                    // boxes from code does not, and emptying a box never does.
                    if (s.length() > 0 && box == getManager().getCurrentBox()) {
                        moveToNextBox(box);
                    }
                }
            });
            box.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Other keys get their default handling. Delete is consumed on both down and
                    // up, so the box never deletes on its own as well.
                    if (keyCode != KeyEvent.KEYCODE_DEL) {
                        return false;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        deleteFrom(box);
                    }
                    return true;
                }
            });
            box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        checkAnswer();
                        return true;
                    }
                    return false;
                }
            });
            box.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // isEnabled() is this layout's state. The touch is always consumed, so a touch
                    // never moves the cursor or focus by itself; the transcript decides what
                    // happens on ACTION_UP.
                    if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && !completed) {
                        transcriptFragment.boxedTextTouched();
                    }
                    return true;
                }
            });
        }
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return box;
    }

    private EcBoxedTextManager getManager() {
        return transcriptFragment.getBoxedTextManager();
    }

    /** The boxes of all parts of this word, in order. */
    private List<EcLearnModeBoxedText> getWordParts() {
        // Falls back to this part alone when the manager has no list for the id, or when its list
        // does not hold this part.
        List<EcLearnModeBoxedText> parts = getManager().getFeaturedWordList(getId());
        if (parts == null || !parts.contains(this)) {
            parts = new ArrayList<EcLearnModeBoxedText>();
            parts.add(this);
        }
        return parts;
    }

    private List<EditText> getWordLetterBoxes() {
        List<EditText> boxes = new ArrayList<EditText>();
        for (EcLearnModeBoxedText wordPart : getWordParts()) {
            for (EditText box : wordPart.editTextList) {
                if (box.isEnabled()) {
                    boxes.add(box);
                }
            }
        }
        return boxes;
    }

    private EcLearnModeBoxedText partOf(EditText box) {
        for (EcLearnModeBoxedText wordPart : getWordParts()) {
            if (wordPart.editTextList.contains(box)) {
                return wordPart;
            }
        }
        // Falls back to this part when the box belongs to no registered part.
        return this;
    }

    private void select(EditText box) {
        EcBoxedTextManager manager = getManager();
        manager.setCurrentLearnBoxedText(partOf(box));
        manager.setCurrentBox(box);
        box.requestFocus();
    }

    /**
     * Looks only forward, across parts. In "a lot", filling "a" moves to the "l" of the second
     * part. Earlier empty letters are not revisited.
     */
    private void moveToNextBox(EditText box) {
        List<EditText> boxes = getWordLetterBoxes();
        int index = boxes.indexOf(box);
        for (int i = index + 1; i < boxes.size(); i++) {
            if (boxes.get(i).length() == 0) {
                select(boxes.get(i));
                return;
            }
        }
        // The last letter stays current: further keys are ignored by its length filter.
    }

    /**
     * A filled box is cleared and stays current. An empty box clears the letter before it,
     * possibly in the previous part, and moves there. On the first letter, or for a box not in the
     * word, nothing happens.
     */
    private void deleteFrom(EditText box) {
        if (box.length() > 0) {
            box.setText("");
            return;
        }
        List<EditText> boxes = getWordLetterBoxes();
        int index = boxes.indexOf(box);
        if (index > 0) {
            EditText previous = boxes.get(index - 1);
            previous.setText("");
            select(previous);
        }
    }

    /** What was typed into this part (non-letters as shown, empty letters as blanks). */
    String getTypedPart() {
        // For "don't" with only d and o typed this gives "do'" followed by two blanks. Blanks keep
        // every character at its index.
        StringBuilder typed = new StringBuilder();
        for (EditText box : editTextList) {
            typed.append(box.getText().length() == 0 ? " " : box.getText().toString());
        }
        return typed.toString();
    }

    /**
     * The answer of the whole word: its parts joined by a space, trailing blanks dropped.
     */
    String getAnswer() {
        // Parts "a" and "lot" typed as "a" and "lo" give "a lo". trim drops leading and trailing
        // blanks only; a gap in the middle stays, so such an answer never matches.
        StringBuilder answer = new StringBuilder();
        for (EcLearnModeBoxedText wordPart : getWordParts()) {
            if (answer.length() > 0) {
                answer.append(' ');
            }
            answer.append(wordPart.getTypedPart().trim());
        }
        return answer.toString();
    }

    private String getCorrectAnswer() {
        StringBuilder correct = new StringBuilder();
        for (EcLearnModeBoxedText wordPart : getWordParts()) {
            if (correct.length() > 0) {
                correct.append(' ');
            }
            correct.append(wordPart.part);
        }
        return correct.toString();
    }

    static boolean isCorrect(String answer, String correct) {
        // Lower-casing uses US rules, so a locale-specific mapping such as the Turkish dotless i
        // does not change the result.
        return answer.trim().toLowerCase(Locale.US).equals(correct.trim().toLowerCase(Locale.US));
    }

    private void checkAnswer() {
        String answer = getAnswer();
        String correct = getCorrectAnswer();
        EcConstants.LearnedWordState state = isCorrect(answer, correct)
                ? EcConstants.LearnedWordState.CORRECT : EcConstants.LearnedWordState.INCORRECT;
        // Every part gets its letters coloured, but only a correct answer locks the parts.
        for (EcLearnModeBoxedText wordPart : getWordParts()) {
            wordPart.showLetterStatus();
            if (state == EcConstants.LearnedWordState.CORRECT) {
                wordPart.setCompleted(true);
            }
        }
        // Typing ends before updateAnswer, so code run from it sees no word being typed.
        getManager().setCurrentLearnBoxedText(null);
        // The word passed on is wholeLearnWord when it is set, otherwise the parts joined by
        // spaces.
        transcriptFragment.updateAnswer(ecLine, ecWord, answer, wholeLearnWord == null ? correct : wholeLearnWord, state);
    }

    public List<EditText> getEditTextList() {
        return editTextList;
    }

    public void setFirstWord(boolean firstWord) {
        this.firstWord = firstWord;
    }

    public boolean isFirstWord() {
        return firstWord;
    }

    public void setLastWord(boolean lastWord) {
        this.lastWord = lastWord;
    }

    public boolean isLastWord() {
        return lastWord;
    }

    public int getPartIndex() {
        return partIndex;
    }

    /** Puts a saved answer of this part into the boxes, letter by letter. */
    public void setText(String text) {
        // i counts every box, non-letters included, so the text is indexed like the part. The
        // getTypedPart form of "don't", "do'" followed by two blanks, fills d and o and leaves n
        // and t empty, because a blank is trimmed to nothing.
        int i = 0;
        for (EditText box : editTextList) {
            if (box.isEnabled()) {
                box.setText(text != null && i < text.length() ? String.valueOf(text.charAt(i)).trim() : "");
            }
            i++;
        }
    }

    /** Empties the letters (unless the word is done) and clears their colours. */
    public void reset() {
        // A completed part keeps its letters and colours.
        if (completed) {
            return;
        }
        for (EditText box : editTextList) {
            if (box.isEnabled()) {
                box.setText("");
                box.setTextColor(getResources().getColor(R.color.ec_learn_letter_typed));
            }
        }
        // Puts back the last background set; 0 means none has been set yet.
        if (boxColorRes != 0) {
            setBoxColor(boxColorRes);
        }
    }

    /** As reset, and no letter keeps the focus. */
    public void resetWithoutFocus() {
        reset();
        for (EditText box : editTextList) {
            box.clearFocus();
        }
    }

    /** Background of every letter box. */
    public void setBoxColor(int drawableRes) {
        boxColorRes = drawableRes;
        for (EditText box : editTextList) {
            // Non-letter boxes get the background only once the part is completed.
            if (box.isEnabled() || completed) {
                box.setBackgroundResource(drawableRes);
            }
        }
    }

    /** Colours each typed letter right (green) or wrong (red) against the word. */
    public void showLetterStatus() {
        int right = getResources().getColor(R.color.ec_learn_letter_correct);
        int wrong = getResources().getColor(R.color.ec_learn_letter_incorrect);
        for (int i = 0; i < editTextList.size(); i++) {
            EditText box = editTextList.get(i);
            if (!Character.isLetter(part.charAt(i))) {
                continue;
            }
            String typed = box.getText().toString();
            // Right only when the box holds exactly the expected letter, ignoring case; an empty
            // box counts as wrong.
            boolean ok = typed.length() == 1 && Character.toLowerCase(typed.charAt(0)) == Character.toLowerCase(part.charAt(i));
            box.setTextColor(ok ? right : wrong);
        }
    }

    /** A word answered right is shown with its letters and cannot be typed into again. */
    public void setCompleted(boolean completed) {
        // Passing false only clears the flag; the letters and focusability are left as they are.
        this.completed = completed;
        if (completed) {
            setText(part);
            showLetterStatus();
            for (EditText box : editTextList) {
                box.setFocusable(false);
            }
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (EditText box : editTextList) {
            // There is one box per character of part, so the box's index gives its expected
            // character. Non-letter boxes stay disabled.
            if (Character.isLetter(part.charAt(editTextList.indexOf(box)))) {
                box.setEnabled(enabled);
            }
        }
    }

    /** The first letter box without a letter (or the last letter box). */
    EditText getFirstEmptyBox() {
        // Null when the part has no enabled letter box, for example an empty part or one made only
        // of non-letters.
        EditText last = null;
        for (EditText box : editTextList) {
            if (box.isEnabled()) {
                last = box;
                if (box.length() == 0) {
                    return box;
                }
            }
        }
        return last;
    }

    /**
     * Focus on this part goes to its first empty letter, which becomes the box the keyboard
     * types into.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        EditText box = getFirstEmptyBox();
        if (box == null) {
            // With no letter to type into, focus is handled by the layout as usual.
            return super.requestFocus(direction, previouslyFocusedRect);
        }
        EcBoxedTextManager manager = getManager();
        manager.setCurrentLearnBoxedText(this);
        manager.setCurrentBox(box);
        box.requestFocus();
        // Reports the focus as taken even if the letter box refuses it; the manager has already
        // moved to this part.
        return true;
    }
}
