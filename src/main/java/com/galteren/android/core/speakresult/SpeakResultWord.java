/*
 * Holds one recognized word with its phonemes, built by SpeakResultXmlPullParser from a
 * session.result.words.word element and added to the result's word list when that element closes.
 * The boxed ids and score stay null when their elements are absent, while the primitive times and
 * flags fall back to 0 and false.
 */
package com.galteren.android.core.speakresult;

import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * One "word" element of the result: the recognized word, its ids, timing, score and phonemes.
 * The phoneme list starts empty so a word without a phonemes element still iterates safely.
 */
public class SpeakResultWord {

	private String label;
	private EcConstants.SpokenWordStatus status;
	private EcConstants.SpokenWordEvaluation evaluation;
	/**
	 * Read with Long.parseLong; a word without startTime or endTime keeps 0, which looks the same
	 * as a real time of 0.
	 */
	private long startTime;
	private long endTime;
	private Integer wordId;
	private Integer wordRootId;
	private Integer wordInstanceId;
	private Integer pronunciationId;
	/**
	 * True only when the trimmed element text is exactly "true", so "TRUE" or "1" leave it false;
	 * hidden is read the same way.
	 */
	private boolean ignoreWord;
	private boolean hidden;
	private Double score;
	/**
	 * Replaced by a fresh list when the parser meets a phonemes element, so a word with two such
	 * elements keeps only the second one's phonemes.
	 */
	private List<SpeakResultPhoneme> phonemes = new ArrayList<SpeakResultPhoneme>();

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public EcConstants.SpokenWordStatus getStatus() {
		return status;
	}

	public void setStatus(EcConstants.SpokenWordStatus status) {
		this.status = status;
	}

	public EcConstants.SpokenWordEvaluation getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(EcConstants.SpokenWordEvaluation evaluation) {
		this.evaluation = evaluation;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public Integer getWordId() {
		return wordId;
	}

	public void setWordId(Integer wordId) {
		this.wordId = wordId;
	}

	public Integer getWordRootId() {
		return wordRootId;
	}

	public void setWordRootId(Integer wordRootId) {
		this.wordRootId = wordRootId;
	}

	public Integer getWordInstanceId() {
		return wordInstanceId;
	}

	public void setWordInstanceId(Integer wordInstanceId) {
		this.wordInstanceId = wordInstanceId;
	}

	public Integer getPronunciationId() {
		return pronunciationId;
	}

	public void setPronunciationId(Integer pronunciationId) {
		this.pronunciationId = pronunciationId;
	}

	public boolean isIgnoreWord() {
		return ignoreWord;
	}

	public void setIgnoreWord(boolean ignoreWord) {
		this.ignoreWord = ignoreWord;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public Double getScore() {
		return score;
	}

	public void setScore(Double score) {
		this.score = score;
	}

	public List<SpeakResultPhoneme> getPhonemes() {
		return phonemes;
	}

	public void setPhonemes(List<SpeakResultPhoneme> phonemes) {
		this.phonemes = phonemes;
	}
}
