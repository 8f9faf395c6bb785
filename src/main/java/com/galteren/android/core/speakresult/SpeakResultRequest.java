/*
 * Holds the request data of one speak result as plain fields that SpeakResultXmlPullParser sets
 * from the child elements of session.request, one setter per element. The fields are boxed, so an
 * element that is missing or holds only whitespace leaves its field null rather than zero.
 */
package com.galteren.android.core.speakresult;

/**
 * The "session.request" element: what was recorded, for whom and in which dialog line.
 */
public class SpeakResultRequest {

	private String streamName;
	private String sessionLineTimeKey;
	private String sessionTimeKey;
	/**
	 * Parsed with Integer.valueOf from the sessionTypeID element, as are accountID, dialogID and
	 * dialogLineID below; text that is not a whole number throws NumberFormatException, which the
	 * parser logs and rethrows.
	 */
	private Integer sessionTypeId;
	private Integer accountId;
	private Integer dialogId;
	private Integer dialogLineId;
	private String nativeLanguage;
	/**
	 * Parsed the same way as the ids; gain and the two previous-level fields also stay null when
	 * absent, so unboxing them without a check throws NullPointerException.
	 */
	private Integer gain;
	private Integer previousAudioLevelCount;
	private Integer previousAverageVoiceLevel;

	public String getStreamName() {
		return streamName;
	}

	public void setStreamName(String streamName) {
		this.streamName = streamName;
	}

	public String getSessionLineTimeKey() {
		return sessionLineTimeKey;
	}

	public void setSessionLineTimeKey(String sessionLineTimeKey) {
		this.sessionLineTimeKey = sessionLineTimeKey;
	}

	public String getSessionTimeKey() {
		return sessionTimeKey;
	}

	public void setSessionTimeKey(String sessionTimeKey) {
		this.sessionTimeKey = sessionTimeKey;
	}

	public Integer getSessionTypeId() {
		return sessionTypeId;
	}

	public void setSessionTypeId(Integer sessionTypeId) {
		this.sessionTypeId = sessionTypeId;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public Integer getDialogId() {
		return dialogId;
	}

	public void setDialogId(Integer dialogId) {
		this.dialogId = dialogId;
	}

	public Integer getDialogLineId() {
		return dialogLineId;
	}

	public void setDialogLineId(Integer dialogLineId) {
		this.dialogLineId = dialogLineId;
	}

	public String getNativeLanguage() {
		return nativeLanguage;
	}

	public void setNativeLanguage(String nativeLanguage) {
		this.nativeLanguage = nativeLanguage;
	}

	public Integer getGain() {
		return gain;
	}

	public void setGain(Integer gain) {
		this.gain = gain;
	}

	public Integer getPreviousAudioLevelCount() {
		return previousAudioLevelCount;
	}

	public void setPreviousAudioLevelCount(Integer previousAudioLevelCount) {
		this.previousAudioLevelCount = previousAudioLevelCount;
	}

	public Integer getPreviousAverageVoiceLevel() {
		return previousAverageVoiceLevel;
	}

	public void setPreviousAverageVoiceLevel(Integer previousAverageVoiceLevel) {
		this.previousAverageVoiceLevel = previousAverageVoiceLevel;
	}
}
