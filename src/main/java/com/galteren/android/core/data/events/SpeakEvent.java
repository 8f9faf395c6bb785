/*
 * Builds the "Speak" progress event from its 23 parameters, putting each into a flat JSON object
 * under its own key; only the class id arrays are converted.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

/**
 * One spoken line with the recognizer's score.
 */
public class SpeakEvent extends AbstractProgressEvent {

	public SpeakEvent(Double lineScore, String serverDomainName, int accountID, String serverInstanceName, String sessionTimeKey,
			int recordingLineCount, Integer pointsLine, boolean recordingComplete, int pointsTotal, String sessionLineTimeKey,
			String xmlURL, Integer pointsLineDelta, int dialogID, int sessionTypeID, int dialogLineID, Integer pointsMax,
			int warningCode, int errorCode, int rejectionCode, String grade, int[] classIds, int[] classGroupIds, long responseTime)
			throws JSONException {
		super("Speak");
		// lineScore, pointsLine, pointsLineDelta and pointsMax are boxed; org.json drops a key
		// whose value is put as null, so a missing score leaves the field out instead of sending
		// null.
		json.put("lineScore", lineScore);
		json.put("serverDomainName", serverDomainName);
		json.put("accountID", accountID);
		json.put("serverInstanceName", serverInstanceName);
		json.put("sessionTimeKey", sessionTimeKey);
		json.put("recordingLineCount", recordingLineCount);
		json.put("pointsLine", pointsLine);
		json.put("recordingComplete", recordingComplete);
		json.put("pointsTotal", pointsTotal);
		json.put("sessionLineTimeKey", sessionLineTimeKey);
		json.put("xmlURL", xmlURL);
		json.put("pointsLineDelta", pointsLineDelta);
		json.put("dialogID", dialogID);
		json.put("sessionTypeID", sessionTypeID);
		json.put("dialogLineID", dialogLineID);
		json.put("pointsMax", pointsMax);
		json.put("warningCode", warningCode);
		json.put("errorCode", errorCode);
		json.put("rejectionCode", rejectionCode);
		json.put("grade", grade);
		// Null class arrays become empty JSON arrays through ints.
		json.put("classIDs", ints(classIds));
		json.put("classGroupIDs", ints(classGroupIds));
		json.put("responseTime", responseTime);
	}
}
