package com.galteren.android.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time zone helpers shared by the processors.
 */
public class DateHelper {

	/** The servers' date-time form: UTC with milliseconds and a literal Z, e.g. 2015-03-03T14:05:00.000Z. */
	public static final String SERVER_DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	/** The servers' plain date form, read as midnight UTC. */
	public static final String SERVER_DATE_PATTERN = "yyyy-MM-dd";

	private static final DateHelper INSTANCE = new DateHelper();

	private DateHelper() {
	}

	public static DateHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * The device's time zone id (e.g. "Asia/Shanghai"), sent to the server as the account's time zone.
	 */
	public String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Parses a date the server sent: first the UTC date-time form, then the plain date form (both
	 * read as UTC, whatever the device's zone).
	 *
	 * @throws ParseException when the text is in neither form
	 */
	public Date parseServerDate(String text) throws ParseException {
		// A new format per call: SimpleDateFormat keeps state while parsing, so a shared one would
		// break across threads.
		SimpleDateFormat parser = new SimpleDateFormat(SERVER_DATE_TIME_PATTERN, Locale.US);
		parser.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Strict: out-of-range fields such as month 13 throw instead of rolling over.
		parser.setLenient(false);
		try {
			return parser.parse(text);
		} catch (ParseException e) {
			// Zone and strictness carry over; e.g. "2015-03-03" becomes midnight UTC.
			parser.applyPattern(SERVER_DATE_PATTERN);
			return parser.parse(text);
		}
	}
}
