/*
 * Text, time and file helpers for the app's screens, all exposed as static methods on one class.
 * Some methods share cached state: the IPA phoneme map is loaded lazily on first use, one shared
 * Paint is re-sized on each measurement, and one custom typeface is cached. The time and session
 * methods all read the same shared-preferences file. It holds a server clock offset, added to the
 * device clock, and an activity session id. That id is created by getActivitySessionId or
 * setActivitySessionId and cleared by deleteActivitySessionId.
 */
package com.galteren.android.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.download.Download;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.data.models.InternalModels;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ECStringUtils {

	/**
	 * Single Paint shared by every guessPixelWidth call; each call overwrites its text size before
	 * measuring.
	 */
	private static final Paint paint = new Paint();
	private static Typeface font = null;

	/**
	 * Phoneme-to-IPA map, null until the first pronunciation lookup fills it from the ipaCharset
	 * array resource.
	 */
	private static HashMap<String, String> ipaCharset = null;
	private static final String CSV_SEPARATOR = ",";
	private static final String SETTINGS_OAUTH_PREFS = "OAUTH_PREFS";

	/**
	 * Maps a difficulty level to the beginner, intermediate or advanced label.
	 * @param ctx
	 * @param difficultyInt
	 * @return
	 */
	public static String getDifficultyString(Context ctx, int difficultyInt) {
		// Levels below 3 map to index 0, 3 and 4 to index 1, and 5 or more to index 2; for
		// example, 4 gives the intermediate label.
		int index = 0;
		if (difficultyInt < 3)
			index = 0;
		else if (difficultyInt < 5)
			index = 1;
		else
			index = 2;
		// getStringArray fills slots 0 to 2 with the beginner, intermediate and advanced tab
		// labels, which is what this index selects.
		return getStringArray(ctx, 3, "DIFFICULTY")[index];
	}

	public static String formatTime(long elapsedTime) {
		// Builds the format string "%02d", so each field is zero-padded to two digits.
		String format = String.format(Locale.ENGLISH, "%%0%dd", 2);
		elapsedTime = elapsedTime / 1000;
		String seconds = String.format(format, elapsedTime % 60);
		// Hours are dropped and minutes wrap at 60: 3725000 ms becomes 3725 s, giving minutes
		// (3725 % 3600) / 60 = 2 and seconds 5, so "02:05".
		String minutes = String.format(format, (elapsedTime % 3600) / 60);
		String time = minutes + ":" + seconds;
		return time;
	}

	/**
	 * Gets IPA pronunciation based on the ipaCharset array resource
	 * @param ctx the Context
	 * @param pron the pronunciation String
	 * @return the IPA pronunciation
	 */
	public static String getPronuncation(Context ctx, String pron) {
		if (pron == null || pron.length() == 0)
			return "";
		// Lazily loads the shared map on first call; later calls reuse it.
		if (ipaCharset == null)
			loadCharset(ctx);
		// Each whitespace-separated token is looked up on its own. A token with no mapping is
		// copied as is. The results are joined with no separator and wrapped in slashes.
		String phonemes[] = pron.split("\\s+");
		String result = "/";
		for (String phoneme : phonemes) {
			if (phoneme == null || phoneme.trim().length() <= 0)
				continue;

			String pn = ipaCharset.get(phoneme);
			if (pn == null)
				result += phoneme;
			else
				result += pn;
		}
		result += "/";
		return result;
	}
	
	
	/**
	 * Gets single IPA phoneme based on the ipaCharset array resource
	 * @param ctx the Context
	 * @param pron the pronunciation String
	 * @return the IPA pronunciation
	 */
	public static String getSinglePhoneme(Context ctx, String pron) {
		// Unlike getPronuncation, the whole string is one lookup key, and null or blank input
		// returns "" rather than slashes.
		if (ipaCharset == null)
			loadCharset(ctx);

		String result = "";

		if (pron != null && pron.trim().length() > 0) {
			String pn = ipaCharset.get(pron);
			if (pn == null)
				result = pron;
			else
				result = pn;
		}
		return result;
	}
	
	/**
	 * Load values of the ipaCharset array resource into HashMap
	 * @param ctx Context
	 */
	private static void loadCharset(Context ctx) {
		// Each resource entry is expected as "key|value", split on the literal pipe character.
		String arr[] = ctx.getResources().getStringArray(R.array.ipaCharset);

		if (arr == null)
			arr = new String[] {};

		ipaCharset = new HashMap<String, String>(arr.length);

		for (String val : arr) {
			String item[] = val.split("\\|");
			// An entry without a pipe maps its whole text to a single space, so that token still
			// renders as something.
			if (item == null || item.length < 2)
				ipaCharset.put(item[0], " ");
			else
				ipaCharset.put(item[0], item[1]);
		}

	}

	/**
	 * Returns one underscore per character, so the result always has the same length as word.
	 */
	public final static String blankWord(String word) {
		int len = word.length();
		StringBuffer sb = new StringBuffer(len);
		for (int i = 0; i < word.length(); i++) {
			sb.append('_');
		}
		return sb.toString();
	}

	/**
	 * Returns the part of searchIn up to the end of the word in which all
	 * characters of searchFor have been matched in order (case-insensitive)
	 * 
	 * @param searchFor
	 * @param searchIn
	 * @return
	 */
	public static String findStringBefore(String searchFor, String searchIn) {
		// Matching is a case-insensitive subsequence search: characters of searchIn that don't
		// match the next needed character are skipped.
		String serverWord = searchFor.toUpperCase();
		int serverWordIndex = 0;
		for (int i = 0; i < searchIn.length(); i++) {
			char prettyChar = searchIn.charAt(i);
			// The match position only moves forward and never resets. For example, searchFor "ab"
			// in "xAyb cd" matches 'A' at 1 and 'b' at 3.
			if (Character.toUpperCase(prettyChar) == serverWord.charAt(serverWordIndex)) {
				serverWordIndex++;
				if (serverWordIndex == serverWord.length()) {
					int end = i + 1;
					// After the last match the cut is extended to the next whitespace, so the word
					// is kept whole; in the example above the end is 4, giving "xAyb".
					while ((end < searchIn.length()) && (!Character.isWhitespace(searchIn.charAt(end))))
						end++;
					return searchIn.substring(0, end);
				}
			}
		}
		// Returned when the characters of searchFor never all appear in order.
		return "";
	}

	public static String removeSymbol(String symbol, String rawString) {
		// symbol is treated as a regular expression, so characters such as '.' or '?' have their
		// regex meaning.
		return rawString.replaceAll(symbol, "");
	}

	/**
	 * Keeps the text from the first letter onward: "...hi!" becomes "hi!". A word with no letters
	 * gives "".
	 */
	public static String removeStartSymbols(String word) {
		for (int index = 0; index <= word.length() - 1; index++) {
			if (Character.isLetter(word.charAt(index))) {
				return word.substring(index, word.length());
			}
		}
		return "";
	}

	/**
	 * Keeps the text up to the last letter: "...hi!" becomes "...hi". A word with no letters gives
	 * "".
	 */
	public static String removeEndSymbols(String word) {
		for (int index = word.length() - 1; index >= 0; index--) {
			if (Character.isLetter(word.charAt(index))) {
				return word.substring(0, index + 1);
			}
		}
		return "";
	}

	public static String removeEdgeSymbols(String word) {
		word = removeStartSymbols(word);
		word = removeEndSymbols(word);
		return word;
	}

	/**
	 * Returns the trailing non-letters: "hi!?" gives "!?". A word with no letters is returned
	 * whole, unlike removeEndSymbols, which returns "".
	 */
	public static String getEndSymbols(String word) {
		for (int index = word.length() - 1; index >= 0; index--) {
			if (Character.isLetter(word.charAt(index))) {
				return word.substring(index + 1, word.length());
			}
		}
		return word;
	}

	/**
	 * Returns the leading non-letters: "\"hi" gives "\"". A word with no letters is returned
	 * whole.
	 */
	public static String getStartSymbols(String word) {
		for (int index = 0; index <= word.length() - 1; index++) {
			if (Character.isLetter(word.charAt(index))) {
				return word.substring(0, index);
			}
		}
		return word;
	}

	public static String[] getSeparatedStrings(String word) {
		return word.split("\\s+");
	}

	/**
	 * Guesses pixel width
	 * 
	 * @param textSize
	 * @param s
	 * @return
	 */
	public static final float guessPixelWidth(float textSize, String s) {

		// Because the paint is shared static state, concurrent callers could overwrite each
		// other's text size between these two lines.
		paint.setTextSize(textSize);
		// Adds a 10% margin to the measured width.
		float factor = 1.1F;
		return (paint.measureText(s) * factor);
	}

	/**
	 * Unlike the long overload, hours are kept: 3725000 ms gives "1:02:05", while 125000 ms gives
	 * "02:05" with no hours field.
	 */
	public static String formatTime(int timeMs) {
		String time = null;
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		StringBuilder formatBuilder = new StringBuilder();
		formatBuilder.setLength(0);

		Formatter formatter = new Formatter();
		if (hours > 0) {
			time = formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		else {
			time = formatter.format("%02d:%02d", minutes, seconds).toString();
		}
		formatter.close();
		return time;
	}
	
	public static String getSpeakResultMessage(Context ctx, String status, boolean definitelyCorrect) {
		int count = 0;
		String[] msgs;

		// Starts from 6 or 8 depending on definitelyCorrect; BAD and OKAY then override it with 1
		// and 8.
		count = (definitelyCorrect) ? 6 : 8;
		if ("BAD".equals(status)) {
			count = 1;
		}
		else if ("OKAY".equals(status)) {
			count = 8;
		}
		msgs = getStringArray(ctx, count, status);

		// Picks an index uniformly from 0 up to length minus 1.
		int idx = (int) (Math.random() * msgs.length);

		return msgs[idx];
	}

	public static String[] getStringArray(Context ctx, int count, String prefix) {
		// The array length comes from count, and only slots 0 to 2 are assigned, so count must be
		// at least 3 to avoid an index error.
		String strings[] = new String[count];
		strings[0] = ctx.getString(R.string.browse_beginner_tab);
		strings[1] = ctx.getString(R.string.browse_intermediate_tab);
		strings[2] = ctx.getString(R.string.browse_advanced_tab);
		return strings;
	}

	/**
	 * Formats UTC Long time to Pattern
	 * 
	 * @param time
	 * @param pattern
	 * @return
	 */
	public static String formatLongToDate(Long time, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
		// Formats in UTC with English month and day names; a null time formats the current moment.
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format((time == null ? new Date() : new Date(time)));
	}

	/**
	 * Requires exactly two digits per field; matches() must cover the whole string.
	 */
	private static final Pattern TIME_PATTERN = Pattern.compile("(\\d{2}):(\\d{2}):(\\d{2})");

	public static long parseStringTimeToLong(String timeString) {
		final Matcher matcher = TIME_PATTERN.matcher(timeString);

		boolean matchFound = matcher.matches();
		if (matchFound) {
			// For example, "01:02:03" gives 3600000 + 120000 + 3000 = 3723000 ms.
			return Long.parseLong(matcher.group(1)) * 60 * 60 * 1000 + Long.parseLong(matcher.group(2)) * 60 * 1000
					+ Long.parseLong(matcher.group(3)) * 1000;
		}
		else {
			throw new IllegalArgumentException("Invalid format " + timeString);
		}
	}

	public static String getSynchronizedDateString(Context ctx, String pattern) {
		// serverTimeDiff is the stored offset between server and device clocks, 0 if never saved;
		// adding it estimates the server's current time.
		long serverTimeDiff = ctx.getApplicationContext()
				.getSharedPreferences(SETTINGS_OAUTH_PREFS, 0).getLong("serverTimeDiff", 0);
		Date synchedDate = new Date(System.currentTimeMillis() + serverTimeDiff);

		// Uses the default locale but formats in UTC.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(synchedDate);
	}

	public static long getSynchronizedDateLong(Context ctx, String dateString, String pattern)
			throws ParseException {
		// No time zone is set here, so dateString is parsed in the device's default zone before
		// the offset is added.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		long serverTimeDiff = ctx.getApplicationContext()
				.getSharedPreferences(SETTINGS_OAUTH_PREFS, 0).getLong("serverTimeDiff", 0);
		return sdf.parse(dateString).getTime() + serverTimeDiff;
	}

	public static long getSynchronizedDateLong(Context ctx) {
		long serverTimeDiff = ctx.getApplicationContext().getSharedPreferences(SETTINGS_OAUTH_PREFS, 0)
				.getLong("serverTimeDiff", 0);
		return System.currentTimeMillis() + serverTimeDiff;
	}

	public static long getDateLong(String dateString, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		return sdf.parse(dateString).getTime();
	}

	public static boolean isReadyToQuiz(Context ctx, String readyDate, String pattern) {

		// A missing ready date means the quiz is available now.
		if (readyDate == null) {
			return true;
		}
		else {

			// Both dates go through the same pattern, so they are compared at the precision the
			// pattern keeps.
			SimpleDateFormat sdf = new SimpleDateFormat(pattern);
			String serverDate = getSynchronizedDateString(ctx, pattern);

			try {
				Date sDate = sdf.parse(serverDate);
				Date rDate = sdf.parse(readyDate);
				// The comparison is strict: a ready date equal to the server date gives false.
				return rDate.before(sDate);
			}
			catch (ParseException e) {
				e.printStackTrace();
				// Any unparsable date blocks the quiz.
				return false;
			}
		}
	}

	public static String getActivitySessionId(Context ctx, int activityId, int accountId) {

		// The stored id has the form "activityId-accountId-timestamp", as written by
		// setActivitySessionId.
		String activitySessionId = ctx.getApplicationContext().getSharedPreferences(SETTINGS_OAUTH_PREFS, 0)
				.getString("activitySessionId", null);
		if (activitySessionId == null) {
			activitySessionId = setActivitySessionId(ctx, activityId, accountId, System.currentTimeMillis());
		}
		else {
			String[] parts = activitySessionId.split("-");
			// The id is reused only while both the activity and the account match; otherwise a new
			// one is created and saved, replacing the old one.
			if (Integer.parseInt(parts[0]) != activityId || Integer.parseInt(parts[1]) != accountId) {
				activitySessionId = setActivitySessionId(ctx, activityId, accountId, System.currentTimeMillis());
			}
		}

		return activitySessionId;
	}

	public static String setActivitySessionId(Context ctx, int activityId, int accountId, long timestamp) {
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(SETTINGS_OAUTH_PREFS, 0);
		String activitySessionId = new StringBuilder(String.valueOf(activityId)).append("-").append(accountId)
				.append("-").append(timestamp).toString();
		// commit() writes synchronously, so a following getActivitySessionId sees the new value.
		prefs.edit().putString("activitySessionId", activitySessionId).commit();
		return activitySessionId;

	}

	public static void deleteActivitySessionId(Context ctx) {
		SharedPreferences prefs = ctx.getApplicationContext().getSharedPreferences(SETTINGS_OAUTH_PREFS, 0);
		prefs.edit().remove("activitySessionId").commit();
	}

	public static String getGrade(float score) {
		String grade = null;
		// Checked from the highest threshold down, so the first match wins: 0.87 gives "B+". A
		// negative score matches no branch and returns null.
		if (score >= 0.99) {
			grade = "A+";
		}
		else if (score >= 0.90f) {
			grade = "A";
		}
		else if (score >= 0.85) {
			grade = "B+";
		}
		else if (score >= 0.80) {
			grade = "B";
		}
		else if (score >= 0.70f) {
			grade = "C+";
		}
		else if (score >= 0.60) {
			grade = "C";
		}
		else if (score >= 0.40) {
			grade = "D";
		}
		else if (score >= 0.00) {
			grade = "F";
		}
		return grade;
	}

	/**
	 * @param ctx
	 * @param words : word list
	 * @return a comma separated list of word.wordHeadId
	 */
	public static String getWordHeadIdCSV(Context ctx, List<AbstractModel> words) {
		StringBuffer sb = new StringBuffer();
		for (AbstractModel word : words) {

			// todo : this is dependent on the implementations on AbstractModel subclasses, change move this to InternalModels.
			int wordHeadId = ((InternalModels.RootQuizWord) word).getWordDetail(ctx).getWordHeadId();
			// Ids of 0 or less are left out: ids 5, 0 and 7 give "5,7".
			if (wordHeadId > 0) {
				sb.append(wordHeadId).append(CSV_SEPARATOR);
			}
		}
		// drop the trailing separator
		if (sb.length() > 0)
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	/**
	 * Load font
	 * 
	 * @param context
	 * @return
	 */
	public static Typeface getCustomFont(Context context) {
		// Cached in a field on top of the Typefaces cache, so later calls skip even the
		// synchronized lookup.
		if (font == null) {
			font = Typefaces.get(context, "DroidSansFallback");
		}
		return font;
	}

	

	/**
	 * Reads the whole stream into a String
	 * 
	 * @param inputStream
	 * @return
	 */
	public static String convertStreamToString(InputStream inputStream) {
		// The "\\A" delimiter matches only at the start of input, so the whole stream comes back
		// as one token; an empty stream gives "".
		Scanner s = new Scanner(inputStream).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/**
	 * Get Temp File content
	 * 
	 * @param ctx
	 * @param file
	 * @return
	 */
	public static String getTmpFile(Context ctx, File file) {
		String content = null;
		// Returns null when the file is null, does not exist, or cannot be read.
		if (file != null && file.exists()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				content = convertStreamToString(fis);
			}
			catch (Exception e) {
			}
			try {
				fis.close();
			}
			catch (Exception io) {

			}
		}
		return content;
	}

	/**
	 * Save Temp File
	 * 
	 * @param ctx
	 * @param content
	 * @param filename
	 * @return
	 */
	public static File saveTmpFile(Context ctx, String content, String filename) {

		File tmpFile = new File(Download.getLocalFolder(ctx, "ectemp"), filename);

		// Deletes any existing file first, so the new content is never appended.
		tmpFile.delete();
		PrintWriter pw = null;
		try {
			pw = new PrintWriter(tmpFile);
			pw.write(content);
		}
		catch (Exception e) {
			e.printStackTrace();
			// On a write failure the partial file is deleted, but the same File object is still
			// returned, and it then points to nothing.
			tmpFile.delete();
		}

		if (pw != null)
			pw.close();

		return tmpFile;
	}

	/**
	 * Static class that caches fonts loaded from assets
	 */
	public static class Typefaces {
		private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

		public static Typeface get(Context context, String name) {
			// The lock makes the check and insert one step, so each font asset is loaded at most
			// once.
			synchronized (cache) {
				if (!cache.containsKey(name)) {
					// The asset path is "fonts/<name>.ttf" under the app's assets.
					Typeface t = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s.ttf", name));
					cache.put(name, t);
				}
				return cache.get(name);
			}
		}
	}

	
	public static Spanned getPostRollMessage(Context ctx, 
			Integer numberOfQuizzableWords,
			Integer numberOfWordsTaken, String playerMode, boolean isAlreadyTaken) {
		// Checked first, before any mode: a partial run not taken before, for example 3 of 10
		// words, shows watch_repeated with 3 and 10 in either mode.
		if (numberOfWordsTaken != null && !isAlreadyTaken
				&& !numberOfWordsTaken.equals(numberOfQuizzableWords)) {
			return Html.fromHtml(ctx.getString(R.string.watch_repeated,
					numberOfWordsTaken, numberOfQuizzableWords));
		}
		// A null playerMode throws here unless the first branch already returned.
		if (playerMode.equals("LEARN")) {
			if (!isAlreadyTaken)
				return Html.fromHtml(ctx.getString(R.string.learn_completed, numberOfQuizzableWords));
			return Html.fromHtml(ctx.getString(R.string.learn_repeated,numberOfQuizzableWords, numberOfQuizzableWords));
		}
		if (playerMode.equals("WATCH")) {
			if (!isAlreadyTaken)
				return Html.fromHtml(ctx.getString(R.string.watch_completed, numberOfQuizzableWords));
			return Html.fromHtml(ctx.getString(R.string.watch_repeated,numberOfQuizzableWords,numberOfWordsTaken));
		}
		// Any mode other than LEARN or WATCH yields null.
		return null;
	}

	public static String arrayToCsv(List<Integer> values) {
		StringBuffer sb = new StringBuffer();
		// The separator goes between items only: [1, 2, 3] gives "1,2,3", and an empty list gives
		// "".
		for (int i=0;i<values.size();i++) {
			sb.append(values.get(i));
			if (i!=values.size()-1)
				sb.append(CSV_SEPARATOR);
		}
		
		return sb.toString();
	}

	public static String[] csvToArray(String csvString) {
		return csvString.split(CSV_SEPARATOR);
	}
	
	public static List<Integer> csvToIntArray(String csvString) {
		List<Integer> holderList = new ArrayList<Integer>();
		// Blank input gives an empty list, not a list holding one parse failure.
		if (csvString.trim().equals(""))
			return holderList;
		
		String[] stringValues = csvToArray(csvString);
		for (String value : stringValues) {
			// Elements are not trimmed, so "1, 2" throws NumberFormatException on " 2".
			holderList.add(Integer.parseInt(value));
		}
		return holderList;
	}
	/**
	 * Replaces http:// with https:// in the given string
	 */
	public static String makeHttps(String temp) {
		// Replaces every occurrence, not just a leading scheme.
		return temp.replace("http://", "https://");
	}
	
	public static boolean isBlank(String temp) {
		return temp == null || temp.trim().length() == 0  ;
	}

	public static String getPartsOfSpeech(Context context, String partsOfSpeech) {
		 try {
			// An unknown value makes getByValue throw EcException, and the catch below then
			// returns the input unchanged.
			EcConstants.PartsOfSpeech partsOfSpeechEnum = EcConstants.PartsOfSpeech.getByValue(partsOfSpeech);
			
			switch (partsOfSpeechEnum) {
			case NOUN:
				partsOfSpeech = context.getString(R.string.parts_of_speech_noun);
				break;
			case PRONOUN:
				partsOfSpeech = context.getString(R.string.parts_of_speech_pronoun);
				break;
			case ADVERB:
				partsOfSpeech = context.getString(R.string.parts_of_speech_adverb);
				break;
			case ADJECTIVE:
				partsOfSpeech = context.getString(R.string.parts_of_speech_adjective);
				break;
			case PREPOSITION:
				partsOfSpeech = context.getString(R.string.parts_of_speech_preposition);
				break;
			case CONJUNCTION:
				partsOfSpeech = context.getString(R.string.parts_of_speech_conjunction);
				break;
			case VERB:
				partsOfSpeech = context.getString(R.string.parts_of_speech_verb);
				break;
			case INTERJECTION:
				partsOfSpeech = context.getString(R.string.parts_of_speech_interjection);
				break;
			case ARTICLE:
				partsOfSpeech = context.getString(R.string.parts_of_speech_article);
				break;
			default:
				// Enum values without a label here give an empty string.
				partsOfSpeech = "";
				break;
			}
			
			
		} catch (EcException e) {
			
			e.printStackTrace();
		}
		
		return partsOfSpeech;
	}
}
