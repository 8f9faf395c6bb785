/*
 * Holds the scoring block of a speak result, set by SpeakResultXmlPullParser from the children of
 * session.result.score. Every field is boxed or an enum and stays null when its element is absent
 * or blank.
 */
package com.galteren.android.core.speakresult;

import com.galteren.android.core.util.EcConstants;

/**
 * The "session.result.score" element: the line's status, codes, points and score.
 */
public class SpeakResultScore {

	/**
	 * Set through SpokenLineStatus.valueOf, so the text must match a constant name exactly; any
	 * other text throws IllegalArgumentException out of the parse.
	 */
	private EcConstants.SpokenLineStatus status;
	private Integer warningCode;
	private Integer errorCode;
	private Integer rejectionCode;
	private Integer linePoints;
	private Integer maxPoints;
	/**
	 * The only fractional field here; the points and codes above are parsed as whole numbers.
	 */
	private Double lineScore;

	public EcConstants.SpokenLineStatus getStatus() {
		return status;
	}

	public void setStatus(EcConstants.SpokenLineStatus status) {
		this.status = status;
	}

	public Integer getWarningCode() {
		return warningCode;
	}

	public void setWarningCode(Integer warningCode) {
		this.warningCode = warningCode;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public Integer getRejectionCode() {
		return rejectionCode;
	}

	public void setRejectionCode(Integer rejectionCode) {
		this.rejectionCode = rejectionCode;
	}

	public Integer getLinePoints() {
		return linePoints;
	}

	public void setLinePoints(Integer linePoints) {
		this.linePoints = linePoints;
	}

	public Integer getMaxPoints() {
		return maxPoints;
	}

	public void setMaxPoints(Integer maxPoints) {
		this.maxPoints = maxPoints;
	}

	public Double getLineScore() {
		return lineScore;
	}

	public void setLineScore(Double lineScore) {
		this.lineScore = lineScore;
	}
}
