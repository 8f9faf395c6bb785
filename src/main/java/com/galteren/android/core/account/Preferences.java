/*
 * Persists app and user settings as key-value pairs in two stores. Most getters and setters pass
 * appContext and a key constant to EcAccountManager's typed preference calls. A smaller group
 * reads and writes the private SharedPreferences file named by PREF_SETTINGS directly. Each getter
 * supplies its own default, so an unset key yields a fixed value such as false, 0, "" or null. A
 * few methods do more than one lookup: getLanguage checks the current account first, and the
 * site-language pair falls back to the local file when the manager call throws
 * NullPointerException. The password and token-state methods convert values on the way in and out,
 * and no values are cached, so every getter reads its store afresh.
 */
package com.galteren.android.core.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.constants.Constants;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.util.CipherUtil;

import java.util.Date;
import java.util.Locale;

/**
 * Typed accessors over stored settings; each pair of methods shares one key constant and, apart
 * from the site-language pair, one store, so a value written by a setter is read back by its
 * getter from the same place.
 */
public class Preferences {
	/**
	 * Holds the application-level context taken in the constructor, so keeping a Preferences
	 * instance does not keep the caller's activity or other short-lived context alive.
	 */
	private Context appContext;

	/** Used only in non-Account-specific settings settingsPreference */
	private SharedPreferences settingsPreference;

	/**
	 * The string values below are the keys under which data is actually saved; changing one makes
	 * previously stored values unreachable under the new key.
	 */
	private static final String CHARACTER_ID = "chracterId";
	private static final String ENABLE_HIDDEN_CHALLENGE = "enableHiddenChallenge";
	private static final String BROWSE_TAB_POSITION = "browseTabPosition";
	private static final String MY_VIDEOS_TAB_POSITION = "myVideosTabPosition";
	private static final String MY_COURSES_TAB_POSITION = "myCoursesTabPosition";
	private static final String CLASS_VIDEOS_TAB_POSITION = "myClassVideosTabPosition";
	private static final String CLASS_COURSES_TAB_POSITION = "myClassCoursesTabPosition";
	private static final String USER_LOGGED_IN = "UserLoggedIn";
	private static final String IS_ACCOUNT_ACTIVATED = "isAccountActivated";
	private static final String PAY_WALL_HIT_TIMESTAMP = "paywallHitTimeStamp";
	private static final String APP_ENTRY_COUNT = "appEntryCount";
	private static final String WLS_COMPLETED_DIALOG_IDS = "wlsCompletedDialogIds";
	private static final String LOGIN_TYPE = "loginType";
	private static final String ENABLE_ROLE_PLAY = "enableRolePlay";
	private static final String ENGLISH_TRANSCRIPT = "EnglishTranscript";
	private static final String LOCAL_TRANSCRIPT = "LocalTranscript";
	private static final String FB_ACCESS_TOKEN = "fbAccessToken";
	private static final String PREF_SETTINGS = "pref_settings";
	private static final String TUTORIAL_COMPLETION = "tutorialCompletion";
	private static final String CONFIGURE_COMPLETION = "configureCompletion";
	private static final String APPLICATION_VERSION_CODE = "applicationVersionCode";
	private static final String IS_VERSION_2DOT1 = "version2dot1";
	private static final String SELECTED_TOPICLIST = "topiclistposition";
	private static final String SERVICE_KEY = "serviceKey";
	private static final String IS_LT_COMPLETED = "isLTCompleted";
	private static final String LT_LAST_SEEN = "ltLastSeen";
	private static final String SPEAK_FEATURED_LINE = "speak_only_the_featured_lines";
	private static final String FILTER_COMPLETED_DIALOGS = "filter_completed_dialogs";
	private static final String FB_USER_ID = "fbUserId";
	private static final String IS_FIRST_TIME_OPENED = "isFirstTimeOpened";
	private static final String SHOW_FACEBOOK_SHARE = "isShowFacebookShare";
	private static final String LTSCHEDULE_COUNTRY = "ltCountry";
	private static final String LTSCHEDULE_CONTACTNUMBER = "ltContactNumber";
	private static final String LTSCHEDULE_TIMEZONE = "ltTimezone";
	private static final String LTSCHEDULE_TIME = "ltTime";
	private static final String LTSCHEDULE_DATE = "ltDate";
	private static final String IS_APP_REVIEWED = "isAppReviewed";
	private static final String PAUSE_AFTER_EVERY_LINE = "pause_after_every_line";
	private static final String PARTNER_ID = "PartnerId";
	private static final String LAST_SYNC_DIALOG_MACRO_SESSION_TIME_KEY = "lastSyncMacroDateKey";
	private static final String LATEST_SYNC_DIALOG_SESSION_TIME_KEY = "latestDialogSessionTimeKey";
	private static final String EARLIEST_SYNC_DIALOG_SESSION_TIME_KEY = "earliestDialogSessionTimeKey";
	private static final String LATEST_SYNC_COURSE_SESSION_TIME_KEY = "lastCourseSessionTimeKey";
	private static final String EARLIEST_SYNC_COURSE_SESSION_TIME_KEY = "earliestCourseSessionTimeKey";
	private static final String INITIAL_SYNC_FINISHED = "initialSyncFinished";
	private static final String DB_MIGRATION_100 = "dbMigration100";
	/**
	 * Joined with a class id to form one key per class, so class id 42 is stored under "class-42".
	 */
	private static final String CLASS_ID_PREFIX = "class-";
	private static final String IS_1234_ACTIVITY = "is1234Activity";
	private static final String SITE_LANGUAGE = "SiteLanguage";
	private static final String USER_EMAIL = "UserEmail";
    private static final String LOGGED_IN_DATE = "loggedInDate";
	private static final String SESSION_TIME_KEY = "sessionTimeKey";
    private static final String TOKEN_STATE_KEY = "tokenState";
    private static final String LAST_ACTIVITY = "lastActivity";
    private static final String SHOW_LINE_GRADES = "show_line_grades";
	private static final String USER_LANGUAGE = "UserLanguage";
	// DailyTrendingVideo
	private static final String DAILY_TRENDING_VIDEOS = "daily_trending_videos";

	private static final String GCM_REGISTRATION_ID = "gcmRegistrationId";
	private static final String GCM_REGISTRATION_ID_APP_VERSION = "gcmRegistrationIdAppVersion";
	private static final String USER_PASSWORD = "UserPassword";

	/**
	 * The context must be non-null, since getApplicationContext is called on it. The PREF_SETTINGS
	 * file is opened once here in MODE_PRIVATE and reused by every direct read and write below.
	 */
	public Preferences(Context context) {
		this.appContext = context.getApplicationContext();
		this.settingsPreference = this.appContext.getSharedPreferences(
				PREF_SETTINGS, Context.MODE_PRIVATE);
	}

	/**
	 * Stored through EcAccountManager; isHiddenChallenge reads false until this has been called.
	 */
	public void setHiddenChallengeMode(boolean isHiddenChallenge) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, ENABLE_HIDDEN_CHALLENGE, isHiddenChallenge);
    }

	public boolean isHiddenChallenge() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, ENABLE_HIDDEN_CHALLENGE, false);
    }

	/**
	 * The int is widened to long for storage; getCharacterId narrows it back, so any int
	 * round-trips unchanged.
	 */
	public void setCharacterId(int characterId) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, CHARACTER_ID, characterId);
    }

	/**
	 * Writes only to the local settings file and uses commit, which writes synchronously before
	 * returning; its boolean result is not checked.
	 */
	public void setLanguage(String lang) {
		settingsPreference.edit().putString(
				USER_LANGUAGE, lang).commit();
	}

	/**
	 * Looks up in order: the current account's language if the account and its language are both
	 * non-null, then the locally stored USER_LANGUAGE, then "en". For example, with no account and
	 * nothing stored, the result is "en". While an account supplies a language, a value saved with
	 * setLanguage is not returned.
	 */
	public String getLanguage() {
		String language = "en";
		Models.Account a = AccountAccess.getCurrentAccount(appContext);
		if ((a != null) && (a.getLanguage() != null)) {
			return a.getLanguage();
    }

		language = settingsPreference.getString(USER_LANGUAGE, language);
		return language;
	}

	/**
	 * Returns -1 when no character id has been stored; the boxed result is never null because it
	 * comes from a primitive cast.
	 */
	public Integer getCharacterId() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, CHARACTER_ID, -1);
    }

	public void setIsRolePlay(boolean isRolePlay) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, ENABLE_ROLE_PLAY, isRolePlay);
    }

	public boolean isRolePlay() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, ENABLE_ROLE_PLAY, false);
    }

	/**
	 * Both transcript flags default to true, so they read as enabled until explicitly set to
	 * false.
	 */
	public void setEnglishTranscript(boolean enabled) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, ENGLISH_TRANSCRIPT, enabled);
    }

	public boolean isEnglishTranscriptEnabled() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, ENGLISH_TRANSCRIPT, true);
    }

	public void setLocalTranscript(boolean enabled) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, LOCAL_TRANSCRIPT, enabled);
    }

	public boolean isLocalTranscriptEnabled() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, LOCAL_TRANSCRIPT, true);
    }

	/**
	 * Token and expiry are written in two separate calls under two keys. The expiry key is an
	 * inline literal that must match the one read in getFBSessionTokenExpiryDate.
	 */
	public void setFbAccessTokenAndExpiryDate(String session, String expiryDate) {
        EcAccountManager.getInstance().setPreferenceString(appContext, FB_ACCESS_TOKEN, session);
        EcAccountManager.getInstance().setPreferenceString(appContext, "fbAccessTokenExpiryDate", expiryDate);
    }

	/**
	 * Tab positions are stored as longs and read back with an int cast; every position getter
	 * defaults to 0.
	 */
	public void setSelectedBrowseTabPosition(int position) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, BROWSE_TAB_POSITION, position);
    }

	public void setSelectedMyVideosTabPosition(int position) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, MY_VIDEOS_TAB_POSITION, position);
    }

	public void setSelectedMyCoursesTabPosition(int position) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, MY_COURSES_TAB_POSITION, position);
    }
	

    public void setSelectedClassVideosTabPosition(int position) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, CLASS_VIDEOS_TAB_POSITION, position);
    }
	

    public void setSelectedClassCoursesTabPosition(int position) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, CLASS_COURSES_TAB_POSITION, position);
    }

    public void setServiceKey(String serviceKey) {
        EcAccountManager.getInstance().setPreferenceString(appContext, SERVICE_KEY, serviceKey);
    }
	

	public int getSelectedBrowseTabPosition() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, BROWSE_TAB_POSITION, 0);
    }

	public int getSelectedMyVideosTabPosition() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, MY_VIDEOS_TAB_POSITION, 0);
    }

	public int getSelectedMyCoursesTabPosition() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, MY_COURSES_TAB_POSITION, 0);
    }
	
    public int getSelectedClassVideosTabPosition() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, CLASS_VIDEOS_TAB_POSITION, 0);
    }

    public int getSelectedClassCoursesTabPosition() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, CLASS_COURSES_TAB_POSITION, 0);
    }
	
	/**
	 * Takes no argument and only ever stores true; no method here sets the flag back to false.
	 */
	public void setIsVersion2Dot1() {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, IS_VERSION_2DOT1, true);
    }
	
	/**
	 * Reads false until setIsVersion2Dot1 or setSelectedTopicPosition has run once.
	 */
	public boolean getIsVersion2Dot1() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, IS_VERSION_2DOT1, false);
    }

	/**
	 * One-way flag in the local file: it can only be set to true here and reads false until then.
	 */
	public void setTutorialCompletion() {
		settingsPreference.edit().putBoolean(TUTORIAL_COMPLETION, true).commit();
	}

	public boolean getTutorialCompletion() {
		return settingsPreference.getBoolean(TUTORIAL_COMPLETION, false);
	}

	/**
	 * Same one-way pattern as the tutorial flag, under its own key in the local file.
	 */
	public void setConfigureCompletion() {
		settingsPreference.edit().putBoolean(CONFIGURE_COMPLETION, true).commit();
	}

	public boolean getConfigureCompletion() {
		return settingsPreference.getBoolean(CONFIGURE_COMPLETION, false);
	}

	/**
	 * Returns 0 when no version code has been saved yet.
	 */
	public int getApplicationVersionCode() {
		return settingsPreference.getInt(APPLICATION_VERSION_CODE, 0);
	}

	public void setApplicationVersionCode(int versionCode) {
		settingsPreference.edit().putInt(APPLICATION_VERSION_CODE, versionCode).commit();
	}

	/**
	 * Besides storing the position, this marks the version flag, so any topic selection makes
	 * getIsVersion2Dot1 return true from then on.
	 */
	public void setSelectedTopicPosition(int position) {		
        EcAccountManager.getInstance().setPreferenceLong(appContext, SELECTED_TOPICLIST, position);
        setIsVersion2Dot1();
    }
	
	public int getSelectedTopicPosition() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, SELECTED_TOPICLIST, 0);
    }

	/**
	 * Returns null when no service key has been stored.
	 */
	public String getServiceKey() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, SERVICE_KEY, null);
    }

	public void setIsLTCompleted(boolean isLTCompleted) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, IS_LT_COMPLETED, isLTCompleted);
    }

	public boolean getIsLTCompleted() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, IS_LT_COMPLETED, false);
    }

	public void setLTLastSeen(String date) {
        EcAccountManager.getInstance().setPreferenceString(appContext, LT_LAST_SEEN, date);
    }

	/**
	 * Defaults to the string "0", not null, when nothing has been stored.
	 */
	public String getLTLastSeen() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, LT_LAST_SEEN, "0");
    }

	/**
	 * Returns the app's default SharedPreferences, a store separate from the PREF_SETTINGS file;
	 * none of this class's own keys are written there.
	 */
	public SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager
				.getDefaultSharedPreferences(appContext);
	}

	public void setPauseEachLine(boolean flag) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, PAUSE_AFTER_EVERY_LINE, flag);
    }
	
	public boolean getPauseEachLine() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, PAUSE_AFTER_EVERY_LINE, false);
    }
	
	public void setSpeakFeaturedLinesOnly(boolean flag) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, SPEAK_FEATURED_LINE, flag);
    }
	
	/**
	 * Defaults to true, unlike the other playback flags, so only featured lines are spoken until
	 * this is turned off.
	 */
	public boolean getSpeakFeaturedLinesOnly() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, SPEAK_FEATURED_LINE, true);
    }
	
	public void setFbUserId(String fbUserId) {
        EcAccountManager.getInstance().setPreferenceString(appContext, FB_USER_ID, fbUserId);
    }
	
	/**
	 * The Facebook user id, access token and expiry getters all return "0" when unset, so callers
	 * test against "0" rather than null.
	 */
	public String getFbUserId() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, FB_USER_ID, "0");
    }
	
	public void setFbAccessToken(String fbAccessToken) {
        EcAccountManager.getInstance().setPreferenceString(appContext, FB_ACCESS_TOKEN, fbAccessToken);
    }
	
	public String getFbAccessToken() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, FB_ACCESS_TOKEN, "0");
    }
	
	public String getFBSessionTokenExpiryDate() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, "fbAccessTokenExpiryDate", "0");
    }
	
	/**
	 * Stores false despite the setter's name. The getter defaults to true, so it reports true
	 * until this is called once and false from then on.
	 */
	public void setIsAppFirstTimeOpened() {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, IS_FIRST_TIME_OPENED, false);
    }
	
	public boolean getIsAppFirstTimeOpened() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, IS_FIRST_TIME_OPENED, true);
    }

	public void setShowFacebookShare(boolean flag) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, SHOW_FACEBOOK_SHARE, flag);
    }

	public boolean getShowFacebookShare() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, SHOW_FACEBOOK_SHARE, false);
    }
	
	public void setLTScheduleCountry(String country) {
        EcAccountManager.getInstance().setPreferenceString(appContext, LTSCHEDULE_COUNTRY, country);
    }
	
	/**
	 * The schedule country, contact number, timezone and time getters return "" when unset, while
	 * getLTScheduleDate returns "0".
	 */
	public String getLTScheduleCountry() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, LTSCHEDULE_COUNTRY, "");
    }
	
	public void setLTScheduleContactNumber(String contactNumber) {
        EcAccountManager.getInstance().setPreferenceString(appContext, LTSCHEDULE_CONTACTNUMBER, contactNumber);
    }
	
	public String getLTScheduleContactNumber() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, LTSCHEDULE_CONTACTNUMBER, "");
    }
	
	public void setLTScheduleTimezone(String timezone) {
        EcAccountManager.getInstance().setPreferenceString(appContext, LTSCHEDULE_TIMEZONE, timezone);
    }
	
	public String getLTScheduleTimezone() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, LTSCHEDULE_TIMEZONE, "");
    }
	
	public void setLTScheduleTime(String time) {
        EcAccountManager.getInstance().setPreferenceString(appContext, LTSCHEDULE_TIME, time);
    }
	
	public String getLTScheduleTime() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, LTSCHEDULE_TIME, "");
    }
	
	public void setLTScheduleDate(String date) {
        EcAccountManager.getInstance().setPreferenceString(appContext, LTSCHEDULE_DATE, date);
    }
	
	public String getLTScheduleDate() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, LTSCHEDULE_DATE, "0");
    }
	
	public void setIsAppReviewed(boolean isAppReviewed) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, IS_APP_REVIEWED, isAppReviewed);
    }

	public boolean isAppReviewed() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, IS_APP_REVIEWED, false);
    }

	
	public void setIsAccountActivated(boolean isAccountActivated) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, IS_ACCOUNT_ACTIVATED, isAccountActivated);
    }

	
	public boolean isAccountActivated() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, IS_ACCOUNT_ACTIVATED, false);
    }

	
	/**
	 * Kept as a long with no narrowing; getPayWallHitTimeStamp returns 0 when no timestamp was
	 * stored.
	 */
	public void setPayWallHitTimeStamp(long timeStamp) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, PAY_WALL_HIT_TIMESTAMP, timeStamp);
    }

	public long getPayWallHitTimeStamp() {
        return EcAccountManager.getInstance().getPreferenceLong(appContext, PAY_WALL_HIT_TIMESTAMP, 0);
    }

	/**
	 * Stores the given count as is in the local file; advancing it means reading getAppEntryCount,
	 * adding one and passing the sum here.
	 */
	public void setAppEntryCount(int appEntryCount) {
		settingsPreference.edit().putInt(APP_ENTRY_COUNT, appEntryCount).commit();
	}

	public int getAppEntryCount() {
		return settingsPreference.getInt(APP_ENTRY_COUNT, 0);
	}
	
	public void setWlsCompletedDialogIds(String wlsCompletedDialogIds) {
        EcAccountManager.getInstance().setPreferenceString(appContext, WLS_COMPLETED_DIALOG_IDS, wlsCompletedDialogIds);
    }

	public String getWlsCompletedDialogIds() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, WLS_COMPLETED_DIALOG_IDS, "");
    }

	/**
	 * loginType must be non-null, because toString is called on it; the enum's string form is what
	 * gets stored.
	 */
	public void setLoginType(Constants.LoginType loginType) {
        EcAccountManager.getInstance().setPreferenceString(appContext, LOGIN_TYPE, loginType.toString());
    }

	/**
	 * Passes the stored string, or null when none was saved, to Constants.LoginType.toLoginType
	 * for conversion back to the enum.
	 */
	public Constants.LoginType getLoginType() {
        return Constants.LoginType
                .toLoginType(EcAccountManager.getInstance()
                        .getPreferenceString(appContext, LOGIN_TYPE, null));
    }

	/**
	 * A null id removes the key, so getPartnerId then returns its default of 2. Otherwise the int
	 * is stored as a long; for example, setPartnerId(null) followed by getPartnerId() yields 2.
	 */
	public void setPartnerId(Integer id) {
		if (id == null) {
			EcAccountManager.getInstance().removePreference(appContext, PARTNER_ID);
		} else {
        EcAccountManager.getInstance().setPreferenceLong(appContext, PARTNER_ID, id.intValue());
		}
    }

	public int getPartnerId() {
        return (int) EcAccountManager.getInstance().getPreferenceLong(appContext, PARTNER_ID, 2);
    }

	/**
	 * A null argument removes the key rather than storing false, so isUserLoggedIn then falls back
	 * to its default of false.
	 */
	public void setUserLoggedIn(Boolean isLoggedIn) {
        SharedPreferences.Editor editor = settingsPreference.edit();
		if (isLoggedIn == null) {
			EcAccountManager.getInstance().removePreference(appContext, USER_LOGGED_IN);
		} else {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, USER_LOGGED_IN, isLoggedIn);
    }
        editor.commit();
	}

	public boolean isUserLoggedIn() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, USER_LOGGED_IN, false);
    }

	/**
	 * Kept in the local settings file; getUserEmail returns null until an email is set.
	 */
	public void setUserEmail(String email) {
		settingsPreference.edit().putString(USER_EMAIL, email).commit();
	}

	public String getUserEmail() {
		return settingsPreference.getString(USER_EMAIL, null);
	}
	
	/**
	 * The value is encrypted with CipherUtil before storage. If encryption throws, the stack trace
	 * is printed and nothing is written, so any previously stored password stays in place.
	 */
	public void setUserEncryptedPassword(String password) {
		//Save encrypted password in storage
		try {
			EcAccountManager.getInstance().setPreferenceString(appContext, USER_PASSWORD, CipherUtil.encrypt(appContext, password));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When nothing is stored, pass stays null and no decryption is attempted.
	 */
	public String getUserDecryptedPassword() {
		//if decryption fails, the stored value is returned as it is
		String pass = EcAccountManager.getInstance().getPreferenceString(appContext, USER_PASSWORD, null);
		if (pass != null) {
			try {
				pass = CipherUtil.decrypt(appContext, pass);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pass;
	}
	
	public void setSessionTimeKey(String sessionTimeKey) {
        EcAccountManager.getInstance().setPreferenceString(appContext, SESSION_TIME_KEY, sessionTimeKey);
    }

	/**
	 * Returns null when no session time key has been stored.
	 */
	public String getSessionTimeKey() {
        return EcAccountManager.getInstance().getPreferenceString(appContext, SESSION_TIME_KEY, null);
    }
	
	public void setIs1234Activity(boolean isFrom1234Screen) {
        // Stored through EcAccountManager; is1234Activity reads false until this is called with
        // true.
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, IS_1234_ACTIVITY, isFrom1234Screen);
		}
	
	public boolean is1234Activity() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, IS_1234_ACTIVITY, false);
	}
	
	public void resetSettingsPreferences(Context context){
        EcAccountManager.getInstance().clearPreference(appContext);
    }


    /**
     * Removes the token and user id, so their getters return "0" again. The expiry entry written
     * by setFbAccessTokenAndExpiryDate is left in place.
     */
    public void resetFbCredentials() {
        EcAccountManager.getInstance().removePreference(appContext, FB_ACCESS_TOKEN);
        EcAccountManager.getInstance().removePreference(appContext, FB_USER_ID);
    }

	/**
	 * Tries the EcAccountManager store first. Only when that call throws NullPointerException is
	 * the language written to the local file under the same key.
	 */
	public void setSiteLanguage(String lang) {

		try {
            EcAccountManager.getInstance().setPreferenceString(appContext, SITE_LANGUAGE, lang);
        } catch (NullPointerException e) {
			settingsPreference.edit().putString(SITE_LANGUAGE, lang).commit();
        }

	}

	/**
	 * Mirrors setSiteLanguage: it reads from EcAccountManager and switches to the local file only
	 * on NullPointerException. The default is the device locale's language code, for example "en".
	 * A value saved through the fallback is returned only while the manager call keeps throwing.
	 */
	public String getSiteLanguage() {
		String preferenceString;
		try {
            preferenceString = EcAccountManager.getInstance()
                    .getPreferenceString(appContext, SITE_LANGUAGE, Locale.getDefault().getLanguage());
        } catch (NullPointerException e) {
            preferenceString = settingsPreference.getString(SITE_LANGUAGE, Locale.getDefault().getLanguage());
        }
        return preferenceString;
    }

	
	/**
	 * Any exception from the write is printed and swallowed, so the setting may not be saved while
	 * the caller continues. isFilterCompletedDialogs has no such guard.
	 */
	public void setFilterCompletedDialogs(boolean filter){
		try {
            EcAccountManager.getInstance().setPreferenceBoolean(appContext, FILTER_COMPLETED_DIALOGS, filter);
        } catch (Exception e) {
			e.printStackTrace();
        }
	}
	
	public boolean isFilterCompletedDialogs(){
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, FILTER_COMPLETED_DIALOGS, false);
    }


    /**
     * Same swallow-and-print handling as setFilterCompletedDialogs; isShowLineGrades defaults to
     * false.
     */
    public void setShowLineGrades(boolean show) {
        try {
            EcAccountManager.getInstance().setPreferenceBoolean(appContext, SHOW_LINE_GRADES, show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowLineGrades() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, SHOW_LINE_GRADES, false);
    }

    public void setDailyTrendingVideos(boolean show) {
        try {
            EcAccountManager.getInstance().setPreferenceBoolean(appContext, DAILY_TRENDING_VIDEOS, show);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getDailyTrendingVideos() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, DAILY_TRENDING_VIDEOS, false);
    }

    /**
     * Tells "never set" apart from "set to false", which getDailyTrendingVideos cannot, since it
     * returns false in both cases.
     */
    public boolean hasDailyTrendingVideos() {
        return EcAccountManager.getInstance().hasPreference(appContext, DAILY_TRENDING_VIDEOS);
    }

	/**
	 * The course and dialog sync bounds are kept as longs under separate latest and earliest keys;
	 * each getter returns 0 when its bound was never stored.
	 */
	public long getLatestSyncCourseSessionTimeKey() {
        return EcAccountManager.getInstance().getPreferenceLong(appContext, LATEST_SYNC_COURSE_SESSION_TIME_KEY, 0);
    }

    public void setLatestSyncCourseSessionTimeKey(long latestCourseSessionTimeKey) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, LATEST_SYNC_COURSE_SESSION_TIME_KEY, latestCourseSessionTimeKey);
    }

	public long getEarliestSyncCourseSessionTimeKey() {
        return EcAccountManager.getInstance().getPreferenceLong(appContext, EARLIEST_SYNC_COURSE_SESSION_TIME_KEY, 0);
    }

    public void setEarliestSyncCourseSessionTimeKey(long earliestCourseSessionTimeKey) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, EARLIEST_SYNC_COURSE_SESSION_TIME_KEY, earliestCourseSessionTimeKey);
    }

	public long getLatestSyncDialogSessionTimeKey() {
        return EcAccountManager.getInstance().getPreferenceLong(appContext, LATEST_SYNC_DIALOG_SESSION_TIME_KEY, 0);
    }

    public void setLatestSyncDialogSessionTimeKey(long latestDialogSessionTimeKey) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, LATEST_SYNC_DIALOG_SESSION_TIME_KEY, latestDialogSessionTimeKey);
    }

    public long getEarliestSyncDialogSessionTimeKey() {
        return EcAccountManager.getInstance().getPreferenceLong(appContext, EARLIEST_SYNC_DIALOG_SESSION_TIME_KEY, 0);
    }

    public void setEarliestSyncDialogSessionTimeKey(long earliestDialogSessionTimeKey) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, EARLIEST_SYNC_DIALOG_SESSION_TIME_KEY, earliestDialogSessionTimeKey);
    }

    /**
     * The macro sync time has its own key, independent of the latest and earliest dialog bounds
     * above.
     */
    public void setLastSyncDialogMacroSessionTimeKey(long lastSyncDialogMacroSessionTimeKey) {
        EcAccountManager.getInstance().setPreferenceLong(appContext, LAST_SYNC_DIALOG_MACRO_SESSION_TIME_KEY, lastSyncDialogMacroSessionTimeKey);
    }

	public long getLastSyncDialogMacroSessionTimeKey() {
        return EcAccountManager.getInstance().getPreferenceLong(appContext, LAST_SYNC_DIALOG_MACRO_SESSION_TIME_KEY, 0);
    }

	/**
	 * Defaults to false, so getInitialSyncFinished reports an unfinished sync until this stores
	 * true.
	 */
	public void setInitialSyncFinished(boolean finished) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, INITIAL_SYNC_FINISHED, finished);
    }

    public boolean getInitialSyncFinished() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, INITIAL_SYNC_FINISHED, false);
    }

	/**
	 * Reads false until setDbMigration100 stores true.
	 */
	public boolean getDbMigration100() {
        return EcAccountManager.getInstance().getPreferenceBoolean(appContext, DB_MIGRATION_100, false);
    }

	public void setDbMigration100(boolean success) {
        EcAccountManager.getInstance().setPreferenceBoolean(appContext, DB_MIGRATION_100, success);
    }
	
	/**
	 * Looks up the per-class key, e.g. "class-42" for id 42, and returns "" when no arrival id was
	 * saved for that class.
	 */
	public String getArrivalIdForClassId(long classId) {
		return settingsPreference.getString(CLASS_ID_PREFIX + classId, "");
    }
	
	/**
	 * Writing the same class id again overwrites the earlier arrival id, since the key depends
	 * only on the id.
	 */
	public void setArrivalIdForClassId(long classId, String arrivalId) {
		settingsPreference.edit().putString(CLASS_ID_PREFIX + classId, arrivalId).commit();
    }

	/**
	 * An unset key reads as 0 milliseconds, so the result is a Date at the epoch rather than null.
	 */
	public Date getLoggedInDate(){
		Date date = new Date(settingsPreference.getLong(LOGGED_IN_DATE, 0));
		return date;
	}

	/**
	 * date must be non-null; only its millisecond value is stored, and getLoggedInDate rebuilds a
	 * new Date from it.
	 */
	public void setLoggedInDate(Date date){
		settingsPreference.edit().putLong(LOGGED_IN_DATE, date.getTime()).commit();
	}

	/**
	 * Stores the enum's integer value from getValue; getTokenState converts it back with fromInt.
	 */
	public void setTokenState(EcSessionManager.TOKEN_STATE tokenState){
		settingsPreference.edit().putInt(TOKEN_STATE_KEY, tokenState.getValue()).commit();
	}

	/**
	 * An unset key is read as 0 and goes through the same fromInt conversion. If fromInt throws
	 * EcException, the exception is printed and logged to Crashlytics, and INVALID is returned
	 * instead of propagating the error.
	 */
	public EcSessionManager.TOKEN_STATE getTokenState(){
		EcSessionManager.TOKEN_STATE tokenState;
		try {
			tokenState = EcSessionManager.TOKEN_STATE.fromInt(settingsPreference.getInt(TOKEN_STATE_KEY, 0));
		} catch(EcException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			tokenState = EcSessionManager.TOKEN_STATE.INVALID;	
		}
		return tokenState;
	}

	/**
	 * The registration id and its app version live in the local file and default to "" and 0 when
	 * never stored.
	 */
	public String getGcmRegistrationId() {
		return settingsPreference.getString(GCM_REGISTRATION_ID, "");
	}

	public void setGcmRegistrationId(String registrationId){
		settingsPreference.edit().putString(GCM_REGISTRATION_ID, registrationId).commit();
	}

	public int getGcmRegistrationIdAppVersion(){
		return settingsPreference.getInt(GCM_REGISTRATION_ID_APP_VERSION, 0);
	}

	public void setGcmRegistrationIdAppVersion(int appVersion){
		settingsPreference.edit().putInt(GCM_REGISTRATION_ID_APP_VERSION, appVersion).commit();
	}

	/**
	 * Stores the name as given in the local file; getLastActivity returns "" until a name has been
	 * saved.
	 */
	public void setLastActivity(String activityName) {
		settingsPreference.edit().putString(LAST_ACTIVITY, activityName).commit();
	}

	public String getLastActivity() {
        return settingsPreference.getString(LAST_ACTIVITY, "");
    }
}
