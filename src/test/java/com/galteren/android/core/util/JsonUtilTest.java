/*
 * Tests the opt helpers of JsonUtil and the server-date parsing of DateHelper. A missing key, a
 * JSON null or an empty date string gives the caller's default. A present value is converted to
 * the requested type, and a present value that can't be read throws. The last test sets the
 * default zone far from UTC and checks that server dates still parse as UTC.
 */
package com.galteren.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
// Plain application: these rules need none of the app's start-up.
@Config(application = Application.class)
public class JsonUtilTest {

	@Test
	public void missingOrNullKeysGiveTheDefault() throws Exception {
		// A JSON null and an empty date string count as missing, just like keys that are not there
		// at all.
		JSONObject json = new JSONObject("{\"goalID\":null,\"title\":null,\"dateModified\":\"\"}");
		assertNull(JsonUtil.optInt(json, "goalID", null));
		assertNull(JsonUtil.optInt(json, "difficulty", null));
		assertNull(JsonUtil.optString(json, "title", null));
		assertEquals(Long.valueOf(7), JsonUtil.optLong(json, "facebookID", 7L));
		assertEquals(Boolean.FALSE, JsonUtil.optBoolean(json, "isTeacher", false));
		assertNull(JsonUtil.optBoolean(json, "isPromotionalDialog", null));
		assertNull(JsonUtil.optDouble(json, "activityProgress", null));
		assertNull(JsonUtil.optDate(json, "dateModified", null));
	}

	@Test
	public void presentKeysAreRead() throws Exception {
		// wordRootID is 12345678901, above the int maximum of 2147483647, so it only fits through
		// optLong.
		JSONObject json = new JSONObject("{\"goalID\":3,\"seriesID\":\"4\",\"title\":\"Hi\",\"wordRootID\":12345678901,"
				+ "\"isStudiable\":true,\"activityProgress\":0.5,\"dateModified\":\"2015-03-03T14:05:00.000Z\"}");
		assertEquals(Integer.valueOf(3), JsonUtil.optInt(json, "goalID", null));
		// A numeric string is converted, not rejected.
		assertEquals(Integer.valueOf(4), JsonUtil.optInt(json, "seriesID", null));
		assertEquals("Hi", JsonUtil.optString(json, "title", "x"));
		assertEquals(Long.valueOf(12345678901L), JsonUtil.optLong(json, "wordRootID", null));
		assertEquals(Boolean.TRUE, JsonUtil.optBoolean(json, "isStudiable", false));
		assertEquals(0.5, JsonUtil.optDouble(json, "activityProgress", null), 0);
		assertEquals(1425391500000L, JsonUtil.optDate(json, "dateModified", null).getTime());
	}

	@Test
	public void unreadableValuesThrow() throws Exception {
		// These values are present but can't be read, so unlike the null and empty cases above
		// they throw instead of giving the default.
		JSONObject json = new JSONObject("{\"goalID\":\"many\",\"dateModified\":\"yesterday\"}");
		try {
			JsonUtil.optInt(json, "goalID", 1);
			fail();
		} catch (JSONException expected) {
		}
		try {
			JsonUtil.optDate(json, "dateModified", new Date());
			fail();
		} catch (ParseException expected) {
		}
	}

	@Test
	public void serverDatesAreUtcWhateverTheDeviceZone() throws Exception {
		// The default zone is saved here and restored in finally, so later tests see the original
		// zone.
		TimeZone saved = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			DateHelper helper = DateHelper.getInstance();
			assertEquals("Asia/Shanghai", helper.getTimeZoneId());
			// The .123 fraction survives as the last three digits. With the zone at UTC+8, a
			// local-time reading would be off by 28800000 ms. The plain-date value 1425340800000
			// is 16497 × 86400000, a whole number of days.
			assertEquals(1425391500123L, helper.parseServerDate("2015-03-03T14:05:00.123Z").getTime());
			// The plain date form is midnight UTC.
			assertEquals(1425340800000L, helper.parseServerDate("2015-03-03").getTime());
			try {
				// A slash-separated date is not one of the accepted forms.
				helper.parseServerDate("03/03/2015");
				fail();
			} catch (ParseException expected) {
			}
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
