/*
 * Static helpers that read a model's progress and grade. Progress text comes from the stored
 * progress entry and numeric grades come from ModelHelper. Letter grades map that number through a
 * per-language threshold table loaded from the grades.json asset. The table is kept in a static
 * field shared by both getLetterGrade overloads, so the language is read only on the first
 * successful load. The overloads taking a database and ReflectionDB pass them on to the same
 * lookups.
 */
package com.galteren.android.core.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.data.models.ModelHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Progress {

	private static final String TAG = "GalteRen-Progress";
	
	private static JSONObject grades = null;
	
	/**
	 * Returns null when no progress entry exists, otherwise the entry's detail text.
	 */
	public static String getProgress(Context context, AbstractModel model, String progressName) {
		InternalModels.ProgressEntry p = InternalProgress.getProgressEntry(context, model, progressName);
		return p == null ? null : p.getProgressDetail();
	}
	public static String getProgress(Context context, SQLiteDatabase db, ReflectionDB reflectionDB, AbstractModel model, String progressName) {
		InternalModels.ProgressEntry p = InternalProgress.getProgressEntry(reflectionDB, db, context, model, progressName);
		return p == null ? null : p.getProgressDetail();
	}
	
	public static double getNumericGrade(Context context, AbstractModel model) {
		return ModelHelper.getNumericGrade(context, model);
	}
	public static double getNumericGrade(Context context, SQLiteDatabase db, ReflectionDB reflectionDB, AbstractModel model) {
		return ModelHelper.getNumericGrade(context, db, reflectionDB, model);
	}
	
	/**
	 * Loads the table before computing the grade because getGrade reads the static field directly.
	 */
	public static String getLetterGrade(Context context, AbstractModel model) {
		grades = getGradesFromJson(context);
		double numberGrade = getNumericGrade(context, model);
		
		return getGrade(numberGrade);
	}
	public static String getLetterGrade(Context context, SQLiteDatabase db, ReflectionDB reflectionDB, AbstractModel model) {
		grades = getGradesFromJson(context);
		double numberGrade = getNumericGrade(context, db, reflectionDB, model);
		
		return getGrade(numberGrade);
	}
	
	private static String getGrade(double numberGrade) {
		try {
			String grade = null;
			
			// Picks the grade with the highest threshold that does not exceed numberGrade.
			double currentMax = 0;
			// Take thresholds A=90, B=80, C=0 and a grade of 85: whatever the key order, C and B
			// qualify and B wins, while A exceeds 85. Thresholds below zero are never picked, a
			// grade below every threshold returns null, and equal thresholds go to the key seen
			// last.
			Iterator<?> i = grades.keys();
			while(i.hasNext()) {
				String key = i.next().toString();
				double d = grades.getDouble(key);
				if(d >= currentMax && d <= numberGrade) {
					currentMax = d;
					grade = key;
				}
			}
			return grade;
		} catch(JSONException jse) {
			Log.d(TAG, "Could not get letter grade", jse);
		}
		return null;
	}
	
	private static JSONObject getGradesFromJson(Context context) {
		// Only loads while the cache is null, so a failed read or parse leaves it null and the
		// next call tries again.
		if(grades == null) {
			InputStream is = null;
			ByteArrayOutputStream baos = null;
			try {
				is = context.getAssets().open("grades.json");
				byte[] buf = new byte[1024];
				int len;
				baos = new ByteArrayOutputStream(1024);
				// Copies the whole asset in 1024-byte chunks before decoding it as UTF-8.
				len = is.read(buf);
				while (len != -1) {
					baos.write(buf, 0, len);
					len = is.read(buf);
				}
				Preferences pref = new Preferences(context);
				String lang = pref.getLanguage();
				JSONObject languages = new JSONObject(baos.toString("UTF-8"));
				// The asset holds one object per language code. An unset language, or one missing
				// from the file, falls back to the "ja" table.
				if(lang == null || !languages.has(lang)) {
					grades = languages.getJSONObject("ja");
				} else {
					grades = languages.getJSONObject(lang);
				}
			} catch (IOException e) {
				Log.e(TAG, "Could not read from grades.json; is it in your assets folder?");
			} catch (JSONException e) {
				Log.e(TAG, "Could not parse JSON in grades.json, please verify.");
			}
			// Streams are closed after both the success path and the caught-failure paths.
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.d(TAG, "Could not close InputStream", e);
				}
			}
			if(baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					Log.d(TAG, "Could not close ByteArrayOutputStream", e);
				}
			}
		}
		return grades;
	}
	
	/**
	 * Names of progress states as string constants.
	 */
	public static final class States {
		public static final String BAD = "BAD";
		public static final String COMPLETE = "COMPLETE";
		public static final String DELETION = "DELETION";
		public static final String DIFFICULTY = "DIFFICULTY";
		public static final String FAILED = "FAILED";
		public static final String GOOD = "GOOD";
		public static final String INCOMPLETE = "INCOMPLETE";
		public static final String IN_PROGRESS = "IN_PROGRESS";
		public static final String OKAY = "OKAY";
		public static final String PERFECT = "PERFECT";
		public static final String REJECTED = "REJECTED";
		public static final String TOPICLIST = "TOPICLIST";
		public static final String VERYGOOD = "VERYGOOD";
	}
}
