/*
 * Holds one learned-word progress row: a generated key, the root and head word ids it refers to, a
 * numeric state, an optional incorrect answer and the id of the learned line it belongs to. The
 * static create method fills either an existing instance or a new one from a JSON object plus a
 * state, answer and line id supplied by the caller. It leaves the key alone, so a row that is
 * already stored keeps its identity. equals and hashCode walk the same six fields in the same
 * order, which keeps the two consistent.
 */
package com.galteren.android.core.data.db.progress;

import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EqualsBuilder;
import com.galteren.android.core.util.HashCodeBuilder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table EC_LEARNED_WORD.
 */
public class EcLearnedWord implements Serializable {

    /**
     * Null until the row is inserted; the DAO then writes the generated key back here.
     */
    private Long learnedWordId;
    private long wordRootId;
    private long wordHeadId;
    /**
     * Holds the numeric value of a LearnedWordState rather than the enum itself, so it can be
     * stored in an INTEGER column; null is allowed.
     */
    private Integer state;
    private String incorrectAnswer;
    private long learnedLineId;

    private static final long serialVersionUID = 3658909957279251407L;

    public EcLearnedWord() {
    }

    public EcLearnedWord(Long learnedWordId) {
        this.learnedWordId = learnedWordId;
    }

    public EcLearnedWord(Long learnedWordId, long wordRootId, long wordHeadId, Integer state, String incorrectAnswer, long learnedLineId) {
        this.learnedWordId = learnedWordId;
        this.wordRootId = wordRootId;
        this.wordHeadId = wordHeadId;
        this.state = state;
        this.incorrectAnswer = incorrectAnswer;
        this.learnedLineId = learnedLineId;
    }

    public Long getLearnedWordId() {
        return learnedWordId;
    }

    public void setLearnedWordId(Long learnedWordId) {
        this.learnedWordId = learnedWordId;
    }

    public long getWordRootId() {
        return wordRootId;
    }

    public void setWordRootId(long wordRootId) {
        this.wordRootId = wordRootId;
    }

    public long getWordHeadId() {
        return wordHeadId;
    }

    public void setWordHeadId(long wordHeadId) {
        this.wordHeadId = wordHeadId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getIncorrectAnswer() {
        return incorrectAnswer;
    }

    public void setIncorrectAnswer(String incorrectAnswer) {
        this.incorrectAnswer = incorrectAnswer;
    }

    public long getLearnedLineId() {
        return learnedLineId;
    }

    public void setLearnedLineId(long learnedLineId) {
        this.learnedLineId = learnedLineId;
    }

    public static EcLearnedWord create(EcLearnedWord ecLearnedWord, JSONObject learnedWordJson, EcConstants.LearnedWordState state, String incorrectAnswer,
                                       long learnedLineId) throws JSONException {
        // Passing null builds a fresh entity, while passing an existing one updates it in place so
        // its learnedWordId survives. learnedWordJson must contain wordRootID and wordHeadID, or
        // getLong throws JSONException, possibly after the root id was already written to a reused
        // instance. state must be non-null because its value is read directly.
        if (ecLearnedWord == null)
            ecLearnedWord = new EcLearnedWord();
        ecLearnedWord.setWordRootId(learnedWordJson.getLong("wordRootID"));
        ecLearnedWord.setWordHeadId(learnedWordJson.getLong("wordHeadID"));
        ecLearnedWord.setState(state.getValue());
        ecLearnedWord.setIncorrectAnswer(incorrectAnswer);
        ecLearnedWord.setLearnedLineId(learnedLineId);
        return ecLearnedWord;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else {
                if (obj instanceof EcLearnedWord) {
                    // The exact-class check means an instance of a subclass is never equal to an
                    // instance of this class, which keeps equals symmetric.
                    if (obj.getClass() == this.getClass()) {
                        EcLearnedWord other = (EcLearnedWord) obj;
                        // The key is compared too, so an unsaved copy with a null id is not equal
                        // to the same data after insertion.
                        result = new EqualsBuilder().append(this.learnedWordId, other.learnedWordId).append(this.wordRootId, other.wordRootId).append(this.wordHeadId, other.wordHeadId).append(this.state, other.state).append(this.incorrectAnswer, other.incorrectAnswer).append(this.learnedLineId, other.learnedLineId).isEquals();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal entities hash alike. Because the key is
        // included, an entity placed in a hash-based collection before insertion hashes
        // differently once the key is assigned.
        return new HashCodeBuilder().append(this.learnedWordId).append(this.wordRootId).append(this.wordHeadId).append(this.state).append(this.incorrectAnswer).append(this.learnedLineId).toHashCode();
    }

}
