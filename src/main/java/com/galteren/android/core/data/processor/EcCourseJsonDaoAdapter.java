/*
 * Turns one course JSON object into a stored EcCourse. getEcCourse reads courseID, loads the
 * matching row from ecContentDb or inserts a new one holding only that id, copies the JSON fields
 * onto it, and writes it back with updateCourse. The result is cached until setCourseJson supplies
 * new JSON, which clears it so the next getEcCourse rebuilds and rewrites the course.
 */
package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcCourse;
import com.galteren.android.core.util.JsonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EcCourseJsonDaoAdapter {
	
	private static final String COURSE_ID = "courseID";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String NATIVE_LANGUAGE = "nativeLanguage";
	private static final String LANGUAGE = "language";
	private static final String DIFFICULTY = "difficulty";
	private static final String BANNER_URL = "bannerURL";
	private static final String LOGO_URL = "logoURL";
	private static final String KEY_TOPICS = "keyTopics";
	private static final String GOAL_ID = "goalID";
	private static final String ACCESS_ACCOUNT = "accessCount";
	private static final String PRODUCT_ID = "productID";
	private static final String DIALOG_COUNT = "dialogCount";
	private static final String UNIT_COUNT = "unitCount";
	private static final String CLIPLIST_COUNT = "cliplistCount";
	private static final String DATE_MODIFIED = "dateModified";
	private static final String TYPE = "type";
	
	private EcContentDb ecContentDb;
	
	private JSONObject courseJson;
	
	/**
	 * Cached result of getEcCourse; null means it is not yet built or has been invalidated.
	 */
	private EcCourse ecCourse;
	
	public EcCourseJsonDaoAdapter(JSONObject courseJson, EcContentDb ecContentDb) {
		super();
		setCourseJson(courseJson);
		this.ecContentDb = ecContentDb;
	}
	
	public JSONObject getCourseJson() {
		return courseJson;
	}

	/**
	 * Clearing ecCourse here makes the next getEcCourse parse the new JSON instead of returning
	 * the course built from the old one.
	 */
	public void setCourseJson(JSONObject courseJson) {
		this.courseJson = courseJson;
		ecCourse = null;
	}

	/**
	 * On a JSONException or ParseException the cache is cleared and the error is wrapped as
	 * UNHANDLED, so the next call tries again from scratch.
	 */
	public EcCourse getEcCourse() throws EcException {
		if (ecCourse == null) {
			try {
				long courseId = courseJson.getLong(COURSE_ID);
				String nativeLanguage = JsonUtil.optString(courseJson, NATIVE_LANGUAGE, null);
				ecCourse = getOrCreateEcCourse(courseId, nativeLanguage);
				
				// Update course with json data
				updateEcCourseWithJson();
			} catch (JSONException e) {
				ecCourse = null;
				throw new EcException(EcException.Code.UNHANDLED, "JSONException: " + e.getMessage(), e);
			} catch (ParseException e) {
				ecCourse = null;
				throw new EcException(EcException.Code.UNHANDLED, "JSONException: " + e.getMessage(), e);
			}
		}
		return ecCourse;
	}
	
	private void updateEcCourseWithJson() throws JSONException, ParseException {
		// Keys read with getString, getInt or getLong are required and throw JSONException when
		// missing: name, difficulty, dateModified, type, productID, dialogCount, unitCount and
		// cliplistCount. The other keys go through JsonUtil with a null or 0 fallback.
		ecCourse.setName(courseJson.getString(NAME));
		ecCourse.setDescription(JsonUtil.optString(courseJson, DESCRIPTION, null));
		ecCourse.setNativeLanguage(JsonUtil.optString(courseJson, NATIVE_LANGUAGE, null));
		ecCourse.setLanguage(JsonUtil.optString(courseJson, LANGUAGE, null));
		ecCourse.setDifficulty(courseJson.getInt(DIFFICULTY));
		ecCourse.setBannerUrl(JsonUtil.optString(courseJson, BANNER_URL, null));
		ecCourse.setLogoUrl(JsonUtil.optString(courseJson, LOGO_URL, null));
		ecCourse.setKeyTopics(JsonUtil.optString(courseJson, KEY_TOPICS, null));
		ecCourse.setGoalID(JsonUtil.optInt(courseJson, GOAL_ID, null));
		ecCourse.setAccessCount(JsonUtil.optInt(courseJson, ACCESS_ACCOUNT, null));
		// The pattern quotes Z as a literal, so the timestamp is read in the device's default time
		// zone. A value without the milliseconds part throws ParseException.
		SimpleDateFormat stringDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		Date dateModified = stringDateParser.parse(courseJson.getString(DATE_MODIFIED));
		ecCourse.setDateModified(dateModified);
		ecCourse.setTimeToLiveTimestamp(JsonUtil.optLong(courseJson, "timeToLive", 0L));
		ecCourse.setTimeFetchTimestamp(JsonUtil.optLong(courseJson, "timeToFetch", 0L));
		ecCourse.setType(courseJson.getString(TYPE));
        ecCourse.setProductId(courseJson.getLong(PRODUCT_ID));
		ecCourse.setDialogCount(courseJson.getInt(DIALOG_COUNT));
		ecCourse.setUnitCount(courseJson.getInt(UNIT_COUNT));
		ecCourse.setCliplistCount(courseJson.getInt(CLIPLIST_COUNT));
		
		// Optional keys missing from the JSON have already set their fields to null or 0 on this
		// object before it is saved.
		ecContentDb.updateCourse(ecCourse);
	}
	
	/**
	 * The bare course is inserted before any other JSON field is read. A later parse failure
	 * therefore leaves a row holding only the id.
	 */
	private EcCourse getOrCreateEcCourse(long courseId, String nativeLanguage) {
		EcCourse ecCourse = null;
		ecCourse = ecContentDb.loadCourse(courseId);
		if (ecCourse == null) {
			ecCourse = new EcCourse();
			ecCourse.setCourseId(courseId);
			ecContentDb.insertCourse(ecCourse);
		}
		return ecCourse;
	}
}
