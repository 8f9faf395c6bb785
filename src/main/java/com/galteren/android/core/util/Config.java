/*
 * Loads app settings from manifest metadata into a private shared-preference file and serves them
 * back through static getters, along with endpoint URLs and IDs picked from string resources by
 * environment and region. configure is the entry point. On first run, or once the installed
 * version code rises above the stored one, it clears the file, rewrites every setting from
 * metadata through one editor and records completion. Otherwise it only starts the Crashlytics and
 * New Relic agents from the stored flags. Each getter caches its value in a static field on first
 * read, and the setters update that cache and the file together.
 */
package com.galteren.android.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.asset.AssetManager;
import com.galteren.android.core.data.EcAccountManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcPostOfficeManager;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.EcPurchaseManager;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.ga.util.EcGaManager;
import com.newrelic.agent.android.NewRelic;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Config {
	
	/**
	 * Keys in the shared-preference file named by CONFIG_PREFERENCE_NAME. Each setter writes under
	 * one of these keys and the matching getter reads the same key back, so renaming a key orphans
	 * values stored by installs that have already configured.
	 */
	private static final String APPLICATION_NAME = "applicationName";
	private static final String APPLICATION_BUILD_DATE = "applicationBuildDate";
	private static final String CONFIG_PREFERENCE_NAME = "configPreference";
	private static final String DISABLE_CRASHLYTICS = "disableCrashlytics";
	private static final String DISABLE_NEW_RELIC = "disableNewRelic";
	private static final String ENVIRONMENT = "environment";
	private static final String SITE_LANGUAGE = "siteLanguage";
	private static final String REGION_CDN = "regionCDN";
	private static final String ORIENTATION = "orientation";
	private static final String DISABLE_GA = "disableGA";
	private static final String PARTNER_ID = "partnerID";
	private static final String CONSUMER_KEY = "consumerKey";
	private static final String CONSUMER_SECRET = "consumerSecret";
	private static final String OPEN_ENDPOINT = "openEndPoint";
	private static final String SHOW_PLAYER_BACK_BUTTON = "showPlayerBackButton";
	private static final String ALLOW_REGISTER = "allowRegister";
	private static final String ALLOW_PASSWORD_RESET = "allowPasswordReset";
	private static final String ENABLE_FACEBOOK_SHARE = "enableFacebookShare";
	private static final String ENABLE_NEXT_VIDEO = "enableNextVideo";
	private static final String ENABLE_APP_REVIEW = "enableAppReview";
	private static final String SHOW_DIFFICULTY_LEVEL = "showDifficultyLevel";
	private static final String SHOW_VIDEO_VIEWS_COUNT = "showVideoViewsCount";
	private static final String DEMO_CAROUSEL_DIALOG_ID = "demoCarouselDialogID";
	private static final String HIDE_TERMS_AND_CONDITIONS = "hideTermsAndConditions";
	private static final String SHOW_MODE_POINTS = "showModePoints";
	private static final String DISABLE_LOGIN = "disableLogin";
	private static final String ENABLE_ASSERT = "enableAssert";
	private static final String ENABLE_GCM = "enableGcm";
	private static final String DISABLE_PROGRESS_SYNC = "disableProgressSync";
	private static final String DISABLE_PAY_WALL = "disablePayWall";
	private static final String DISABLE_PURCHASE_CHECKING = "disablePurchaseChecking";
	private static final String PAYMENT_METHOD = "paymentMethod";
	private static final String GCM_SENDER_ID = "gcmSenderId";

	/**
	 * Selects which string resource set (prod, qa or dev) the URL and ID getters resolve. It is
	 * stored by name, and any text the string setters cannot match falls back to PROD.
	 */
	public enum Environment {
		PROD,
		QA,
		DEV
	}

	/**
	 * ANY is only a read default and the result for unmatched input. Both orientation setters
	 * resolve it to PORTRAIT or LANDSCAPE by device type, so those two are the only values they
	 * store.
	 */
	protected enum Orientation {
		ANY,
		PORTRAIT,
		LANDSCAPE
	}

	/**
	 * CHINA switches most endpoint getters to their china resources and forces Facebook sharing
	 * off. ROW is used for missing or unmatched values.
	 */
	protected enum RegionCDN {
		ROW,
		CHINA
	}

	/**
	 * Languages accepted by setSiteLanguage. The lower-cased constant name, for example "ja", is
	 * what gets stored and returned, and any other input becomes EN.
	 */
	protected enum SupportedLanguage {
		EN,
		JA,
		KO,
		ZH,
		TR,
		ES,
		PT,
		VI
	}

	/**
	 * Joined with a dotted suffix to form each metadata key read in configure. For example, the
	 * environment is looked up under PACKAGE_PREFIX + ".Environment".
	 */
	private final static String PACKAGE_PREFIX = "com.galteren";

	/**
	 * Opened lazily by getConfigPreference, or reopened and cleared by initConfigPreference. The
	 * setters without an Editor parameter use this field directly, so it must already be non-null
	 * when they are called.
	 */
	private static SharedPreferences configPreference;
	/**
	 * Each nullable field below caches one setting for the life of the process. Null means not
	 * loaded yet; the matching getter then reads the stored value or its default and keeps it, so
	 * later writes to the file made outside these setters are not seen.
	 */
	private static Boolean disableCrashlytics = null;
	private static Boolean disableNewRelic = null;
	private static Environment environment = null;
	private static String siteLanguage = null;
	private static RegionCDN regionCDN = null;
	private static Orientation orientation = null;
	private static Boolean disableGA = null;
	private static Integer partnerID = null;
	private static String consumerKey = null;
	private static String consumerSecret = null;
	private static Boolean openEndPoint = null;
	private static Boolean showPlayerBackButton = null;
	private static Boolean enableFacebookShare = null;
	private static  Boolean enableNextVideo = null;
	private static  Boolean enableAppReview = null;
	private static Boolean disablePayWall = null;
	private static Boolean showModePoints = null;
	private static Boolean disableLogin = null;
	private static Boolean disableProgressSync = null;
	private static Boolean allowRegister = null;
	private static Boolean allowPasswordReset = null;
	private static Boolean showDifficultyLevel = null;
	private static Boolean showVideoViewsCount = null;
	private static Boolean hideTermsAndConditions = null;
	private static Integer demoCarouselDialogID = null;
	private static Boolean enableAssert = null;
	private static Boolean disablePurchaseChecking = null;
	private static String paymentMethod = null;
	private static String applicationName = null;
	private static String applicationBuildDate = null;
	private static String gcmSenderId = null;
	private static Boolean enableGcm = null;

	/**
	 * Must run before the getters can return configured values, and it initialises the manager
	 * singletons on every call. The three arguments are only written on the rewrite path; the fast
	 * path ignores them.
	 */
	public static void configure(Context context, Integer partnerID, String consumerKey, String consumerSecret) {

		// Developer configuration check
		assert partnerID != null;
		// These checks run only when the VM has assertions enabled. With them off, a null
		// partnerID reaching setPartnerID on the rewrite path fails when putInt unboxes it.
		assert consumerKey != null;
		assert consumerSecret != null;
		
		// Check for update
		Preferences preferences = new Preferences(context);
		// Fast path: the configuration was completed before and the stored version code is at
		// least the installed one. For example, stored 12 with installed 12 skips the rewrite,
		// while installed 13 forces it. A fresh install has no completion flag and always
		// rewrites.
		if(preferences.getConfigureCompletion() && isAppVersionCodeUpdated(context, preferences)) {
			// No update, perform Crashlytics and New Relic here
			// Get application metadata
			ApplicationInfo applicationInfo = getPackageApplicationInfo(context, PackageManager.GET_META_DATA);
			
			// Start Crashlytics unless explicitly disabled
			if(applicationInfo.metaData != null && !Config.getDisableCrashlytics(context)) {
				// At process start the cache fields are null, so getDisableCrashlytics reads the
				// flag saved by an earlier rewrite. The metaData check matters because
				// startCrashlytics reads metaData without checking it.
				startCrashlytics(context, applicationInfo);
			}
			// Start New Relic unless explicitly disabled
			if(applicationInfo.metaData != null && !Config.getDisableNewRelic(context)) {
				startNewRelic(context, applicationInfo);
			}
		} else {
			// Update
			
			// Initialize
			initConfigPreference(context);
			
			// Set preferences
			SharedPreferences.Editor editor = configPreference.edit();
			// Written even when metaData is null. In that case these three are the only settings
			// stored, and every other getter falls back to its own default.
			setPartnerID(partnerID, editor);
			setConsumerKey(consumerKey, editor);
			setConsumerSecret(consumerSecret, editor);
	
			// Get application metadata
			ApplicationInfo applicationInfo = getPackageApplicationInfo(context, PackageManager.GET_META_DATA);
	
			// Set optional preferences using matching application metadata
	
			if(applicationInfo.metaData != null) {
				// Check Crashlytics and Start unless explicitly disabled
				Boolean disableCrashlytics = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".DisableCrashlytics");
				// Unlike the other metadata settings, this setter and setDisableNewRelic commit at
				// once on their own editor rather than through the shared one. A missing key reads
				// as false, so the agent starts unless the manifest sets the flag to true.
				Config.setDisableCrashlytics(disableCrashlytics);
				if(!disableCrashlytics) {
					startCrashlytics(context, applicationInfo);
				}
	
				// Check New Relic and Start unless explicitly disabled
				Boolean disableNewRelic = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".DisableNewRelic");
				Config.setDisableNewRelic(disableNewRelic);
				if(!disableNewRelic) {
					startNewRelic(context, applicationInfo);
				}
	
				// A missing entry gives null, which matches no constant under equalsIgnoreCase, so
				// the environment becomes PROD.
				String environment = applicationInfo.metaData.getString(PACKAGE_PREFIX + ".Environment");
				Config.setEnvironment(environment, editor);
	
				String siteLanguage = applicationInfo.metaData.getString(PACKAGE_PREFIX + ".SiteLanguage");
				// An explicit metadata language wins over the device locale. Either way,
				// unsupported codes are mapped to EN by the setter.
				if(siteLanguage != null) {
					Config.setSiteLanguage(siteLanguage, editor);
				}
				else {
					// The device language code is used as is. For example, "ko" becomes KO and is
					// stored as "ko", while "fr" is not in SupportedLanguage and is stored as
					// "en".
					Config.setSiteLanguage(Locale.getDefault().getLanguage(), editor);
				}
				
				// May be null when the entry is missing. putString with null removes the key, so
				// getPaymentMethod later returns null.
				String paymentMethod = applicationInfo.metaData.getString(PACKAGE_PREFIX + ".PaymentMethod");
				Config.setPaymentMethod(paymentMethod, editor);
				
				String regionCDN = applicationInfo.metaData.getString(PACKAGE_PREFIX + ".RegionCDN");
				Config.setRegionCDN(regionCDN, editor);
				
				String orientation = applicationInfo.metaData.getString(PACKAGE_PREFIX + ".Orientation");
				// Resolved against the device type here, so the stored value depends on whether
				// this device counts as a tablet, not only on the metadata.
				Config.setOrientation(context, orientation, editor);
	
				// Bundle.getBoolean returns false for a missing key, so every boolean read here is
				// stored as false when the manifest omits it. This includes showPlayerBackButton,
				// whose getter would otherwise default to true.
				Boolean disableGA = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".DisableGA");
				Config.setDisableGA(disableGA, editor);
	
				Boolean openEndPoint = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".OpenEndPoint");
				Config.setOpenEndPoint(openEndPoint, editor);
	
				Boolean showPlayerBackButton = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".ShowPlayerBackButton");
				Config.setShowPlayerBackButton(showPlayerBackButton, editor);
	
				Boolean enableNextVideo = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".EnableNextVideo");
				Config.setEnableNextVideo(enableNextVideo, editor);
				
				Boolean enableAppReview = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".EnableAppReview");
				Config.setEnableAppReview(enableAppReview, editor);
	
				Boolean enableFacebookShare = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".EnableFacebookShare");
				Config.setEnableFacebookShare(enableFacebookShare, editor);
				
				Boolean showModePoints = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".ShowModePoints");
				Config.setShowModePoints(showModePoints, editor);
	
				Boolean allowRegister = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".AllowRegister");
				Config.setAllowRegister(allowRegister, editor);
				
				Boolean allowPasswordReset = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".AllowPasswordReset");
				Config.setAllowPasswordReset(allowPasswordReset, editor);
				
				Boolean showDifficulty = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".ShowDifficultyLevel");
				Config.setShowDifficultyLevel(showDifficulty, editor);
				
				Boolean showViewsCount = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".ShowVideoViewsCount");
				Config.setShowVideoViewsCount(showViewsCount, editor);
				
				Boolean hideTermsAndConditions = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".HideTermsAndConditions");
				Config.setHideTermsAndConditions(hideTermsAndConditions, editor);
				
				// getInt returns 0 for a missing key, so 0 is stored, and the null check in
				// setDemoCarouselDialogID never applies to this path.
				int demoCarouselDialogID = applicationInfo.metaData.getInt(PACKAGE_PREFIX + ".DemoCarouselDialogID");
				Config.setDemoCarouselDialogID(demoCarouselDialogID, editor);
	
				Boolean disableLogin = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".DisableLogin");
				Config.setDisableLogin(disableLogin, editor);
				
				Boolean disableProgressSync = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".DisableProgressSync");
				Config.setDisableProgressSync(disableProgressSync, editor);
	
				Boolean disablePayWall = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".DisablePayWall");
				Config.setDisablePayWall(disablePayWall, editor);
	
				Boolean enableAssert = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".EnableAssert");
				Config.setEnableAssert(enableAssert, editor);
				
				Boolean disablePurchaseChecking = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".DisablePurchaseChecking");
				Config.setDisablePurchaseChecking(disablePurchaseChecking, editor);

				// A numeric manifest value is kept in the bundle as an int, so getString yields
				// null and the int form is converted back to text. If the key is absent
				// altogether, the stored id becomes "0".
				String gcmSenderId = applicationInfo.metaData.getString(PACKAGE_PREFIX + ".GcmSenderId");
				if(gcmSenderId == null) {
					gcmSenderId = Integer.toString(applicationInfo.metaData.getInt(PACKAGE_PREFIX + ".GcmSenderId"));
				}
				Config.setGcmSenderId(gcmSenderId, editor);
				
				Boolean enableGcm = applicationInfo.metaData.getBoolean(PACKAGE_PREFIX + ".EnableGcm");
				Config.setEnableGcm(enableGcm, editor);
				
			}
			
			// Commit the preferences
			editor.commit();
	
			// Set the applied change for preferences
			preferences.setConfigureCompletion();
			// Recording completion and the current version code after the commit sends later
			// launches down the fast path until the installed version code rises again.
			preferences.setApplicationVersionCode(getApplicationVersionCode(context));
			
		}
		
		// Initialize the managers
		initManagers(context);

		// Print the configuration
		printConfiguration(context);
	}

	/**
	 * Like the other Editor setters, this updates the cache at once, but the value only reaches
	 * the file when configure commits the shared editor.
	 */
	private static void setDisablePurchaseChecking(Boolean disablePurchaseChecking, Editor editor) {
		Config.disablePurchaseChecking = disablePurchaseChecking;
		editor.putBoolean(DISABLE_PURCHASE_CHECKING, disablePurchaseChecking);
	}

	/**
	 * putInt takes a primitive int, so a null partnerID throws here when it is unboxed.
	 */
	protected static void setPartnerID(Integer partnerID, Editor editor) {
		Config.partnerID = partnerID;
		editor.putInt(PARTNER_ID, partnerID);
	}

	protected static void setConsumerKey(String consumerKey, Editor editor) {
		Config.consumerKey = consumerKey;
		editor.putString(CONSUMER_KEY, consumerKey);
	}

	protected static void setConsumerSecret(String consumerSecret, Editor editor) {
		Config.consumerSecret = consumerSecret;
		editor.putString(CONSUMER_SECRET, consumerSecret);
	}

	/**
	 * Case-insensitive match on the constant name, so "qa", "Qa" and "QA" all select QA. The first
	 * match wins, and no match, including null, falls back to PROD.
	 */
	protected static void setEnvironment(String environment, Editor editor) {
		for(Environment currentEnvironment : Environment.values()) {
			if(currentEnvironment.name().equalsIgnoreCase(environment)) {
				setEnvironment(currentEnvironment, editor);
				return;
			}
		}
		setEnvironment(Environment.PROD, editor);
	}

	/**
	 * Stores the constant name, which getEnvironment upper-cases and passes to valueOf when it
	 * reloads the value.
	 */
	protected static void setEnvironment(Environment environment, Editor editor) {
		Config.environment = environment;
		editor.putString(ENVIRONMENT, Config.environment.name());
	}

	protected static void setSiteLanguage(String siteLanguage, Editor editor) {
		for(SupportedLanguage currentSiteLanguage : SupportedLanguage.values()) {
			if(currentSiteLanguage.name().equalsIgnoreCase(siteLanguage)) {
				setSiteLanguage(currentSiteLanguage, editor);
				return;
			}
		}
		setSiteLanguage(SupportedLanguage.EN, editor);
	}

	protected static void setSiteLanguage(SupportedLanguage siteLanguage, Editor editor) {
		// Both the cache and the file hold the lower-cased name, for example "zh", which is what
		// getSiteLanguage returns.
		Config.siteLanguage = siteLanguage.name().toLowerCase();
		editor.putString(SITE_LANGUAGE, Config.siteLanguage);
	}
	
	protected static void setPaymentMethod(String paymentMethod, Editor editor) {
		Config.paymentMethod = paymentMethod;
		editor.putString(PAYMENT_METHOD, Config.paymentMethod);
	}
	
	/**
	 * Same matching rule as setEnvironment, with ROW as the fallback for unmatched or null input.
	 */
	protected static void setRegionCDN(String regionCDN, Editor editor) {
		for(RegionCDN currentRegionCDN : RegionCDN.values()) {
			if(currentRegionCDN.name().equalsIgnoreCase(regionCDN)) {
				setRegionCDN(currentRegionCDN, editor);
				return;
			}
		}
		setRegionCDN(RegionCDN.ROW, editor);
	}
	
	protected static void setRegionCDN(RegionCDN regionCDN, Editor editor) {
		Config.regionCDN = regionCDN;
		editor.putString(REGION_CDN, Config.regionCDN.name());
	}

	protected static void setOrientation(Context context, String orientation, Editor editor) {
		for(Orientation currentOrientation : Orientation.values()) {
			if(currentOrientation.name().equalsIgnoreCase(orientation)) {
				setOrientation(context, currentOrientation, editor);
				return;
			}
		}
		setOrientation(context, Orientation.ANY, editor);
	}

	/**
	 * PORTRAIT is forced on any device that LibUtils does not treat as a tablet. So LANDSCAPE on a
	 * phone becomes PORTRAIT, and ANY or LANDSCAPE on a tablet becomes LANDSCAPE; only an explicit
	 * PORTRAIT keeps a tablet in portrait.
	 */
	protected static void setOrientation(Context context, Orientation orientation, Editor editor) {
		if(orientation == Orientation.PORTRAIT || !LibUtils.isTablet(context)) {
			Config.orientation = Orientation.PORTRAIT;
			editor.putString(ORIENTATION, Config.orientation.name());
		}
		else {
			Config.orientation = Orientation.LANDSCAPE;
			editor.putString(ORIENTATION, Config.orientation.name());
		}
	}

	protected static void setDisableGA(Boolean disableGA, Editor editor) {
		Config.disableGA = disableGA;
		editor.putBoolean(DISABLE_GA, disableGA);
	}

	/**
	 * The primitive parameter is boxed into the cache field, so the cache becomes non-null and
	 * getOpenEndPoint stops reading the file.
	 */
	protected static void setOpenEndPoint(boolean openEndPoint, Editor editor) {
		Config.openEndPoint = openEndPoint;
		editor.putBoolean(OPEN_ENDPOINT, openEndPoint);
	}

	protected static void setShowPlayerBackButton(boolean showPlayerBackButton, Editor editor) {
		Config.showPlayerBackButton = showPlayerBackButton;
		editor.putBoolean(SHOW_PLAYER_BACK_BUTTON, showPlayerBackButton);
	}
	
	protected static void setEnableNextVideo(boolean enableNextVideo, Editor editor) {
		Config.enableNextVideo = enableNextVideo;
		editor.putBoolean(ENABLE_NEXT_VIDEO, enableNextVideo);
	}
	
	protected static void setEnableAppReview(boolean enableAppReview, Editor editor) {
		Config.enableAppReview = enableAppReview;
		editor.putBoolean(ENABLE_APP_REVIEW, enableAppReview);
	}
	
	protected static void setEnableFacebookShare(boolean enableFacebookShare, Editor editor) {
		Config.enableFacebookShare = enableFacebookShare;
		editor.putBoolean(ENABLE_FACEBOOK_SHARE, enableFacebookShare);
	}

	protected static void setShowModePoints(boolean showModePoints, Editor editor) {
		Config.showModePoints = showModePoints;
		editor.putBoolean(SHOW_MODE_POINTS, showModePoints);
	}

	protected static void setAllowRegister(boolean allowRegister, Editor editor) {
		Config.allowRegister = allowRegister;
		editor.putBoolean(ALLOW_REGISTER, allowRegister);
	}
	
	protected static void setAllowPasswordReset(boolean allowPasswordReset, Editor editor) {
		Config.allowPasswordReset = allowPasswordReset;
		editor.putBoolean(ALLOW_PASSWORD_RESET, allowPasswordReset);
	}
	
	protected static void setShowDifficultyLevel(Boolean showDifficultyLevel, Editor editor) {
		Config.showDifficultyLevel = showDifficultyLevel;
		editor.putBoolean(SHOW_DIFFICULTY_LEVEL, showDifficultyLevel);
	}
	
	protected static void setShowVideoViewsCount(Boolean showVideoViewsCount, Editor editor) {
		Config.showVideoViewsCount = showVideoViewsCount;
		editor.putBoolean(SHOW_VIDEO_VIEWS_COUNT, showVideoViewsCount);
	}
	
	protected static void setHideTermsAndConditions(Boolean hideTermsAndConditions, Editor editor) {
		Config.hideTermsAndConditions = hideTermsAndConditions;
		editor.putBoolean(HIDE_TERMS_AND_CONDITIONS, hideTermsAndConditions);
	}
	
	/**
	 * A null id leaves both the cache and the file untouched, so a previously stored id survives.
	 */
	protected static void setDemoCarouselDialogID(Integer dialogID, Editor editor) {
		if(dialogID != null) {
			Config.demoCarouselDialogID = dialogID;
			editor.putInt(DEMO_CAROUSEL_DIALOG_ID, dialogID);
		}
	}

	protected static void setDisableLogin(boolean disableLogin, Editor editor) {
		Config.disableLogin = disableLogin;
		editor.putBoolean(DISABLE_LOGIN, disableLogin);
	}
	
	protected static void setDisableProgressSync(boolean disableProgressSync, Editor editor) {
		Config.disableProgressSync = disableProgressSync;
		editor.putBoolean(DISABLE_PROGRESS_SYNC, disableProgressSync);
	}

	protected static void setDisablePayWall(boolean disablePayWall, Editor editor) {
		Config.disablePayWall = disablePayWall;
		editor.putBoolean(DISABLE_PAY_WALL, disablePayWall);
	}

	protected static void setEnableAssert(boolean enableAssert, Editor editor) {
		Config.enableAssert = enableAssert;
		editor.putBoolean(ENABLE_ASSERT, enableAssert);
	}
	
	/**
	 * Always reopens the file and clears it with an immediate commit, so settings dropped from a
	 * newer manifest do not linger after a version update.
	 */
	protected static void initConfigPreference(Context context) {
		configPreference = context.getSharedPreferences(CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
		clearConfigPreference();
	}
	
	/**
	 * Runs on both paths of configure. The GA manager is only initialised when it is not disabled,
	 * and it receives the tracking ID resource that matches the current environment.
	 */
	protected static void initManagers(Context context) {
		if(!Config.getDisableGA(context)) {
			EcGaManager.getInstance().init(context, Config.getTrackingID(context));
		}
		EcAccountManager.getInstance().init(context);
		EcContentManager.getInstance().init(context);
		EcProgressManager.getInstance().init(context);
		EcPurchaseManager.getInstance().init(context);
		EcSessionManager.getInstance().init(context);
		EcPostOfficeManager.getInstance().init(context);
		AssetManager.getInstance().init(context);
	}

	/**
	 * Fetches the metadata and delegates to the two-argument form, which reads metaData directly.
	 */
	protected static void startCrashlytics(Context context) {
		// Get application metadata
		ApplicationInfo applicationInfo = getPackageApplicationInfo(context, PackageManager.GET_META_DATA);
		startCrashlytics(context, applicationInfo);
	}

	/**
	 * Public entry for starting New Relic outside configure. It does nothing when the manifest has
	 * no metadata bundle.
	 */
	public static void startNewRelic(Context context) {
		// Get application metadata
		ApplicationInfo applicationInfo = getPackageApplicationInfo(context, PackageManager.GET_META_DATA);
		if (applicationInfo.metaData != null) {
			startNewRelic(context, applicationInfo);
		}
	}

	/**
	 * Crashlytics starts only when the manifest carries a com.crashlytics.ApiKey entry; without
	 * it, this method does nothing even when the agent is enabled.
	 */
	protected static void startCrashlytics(Context context, ApplicationInfo applicationInfo) {
		//Get the api key
		String apiKey = applicationInfo.metaData.getString("com.crashlytics.ApiKey");
		// Ensure we have the api key
		if(apiKey != null) {
			
			Log.i(Config.class.getName(), "Crashlytics starting...");
			Crashlytics.start(context);
			Log.i(Config.class.getName(), "Crashlytics started");
		}
	}

	/**
	 * The agent starts only when a com.newrelic.token entry is present in the metadata.
	 */
	protected static void startNewRelic(Context context, ApplicationInfo applicationInfo) {
		String token = applicationInfo.metaData.getString("com.newrelic.token");
		if(token != null) {
			NewRelic.withApplicationToken(token).start(context);
		}
	}
	
	/**
	 * Every getter called here also fills its cache field, so after configure all of the printed
	 * settings are served from memory.
	 */
	protected static void printConfiguration(Context context) {
		Log.d("Config", "Environment: " + getEnvironment(context));
		Log.d("Config", "SiteLanguage: " + getSiteLanguage(context));
		Log.d("Config", "RegionCDN: " + getRegionCDN(context));
		Log.d("Config", "Orientation: " + getOrientation(context));
		Log.d("Config", "DisableCrashlytics: " + getDisableCrashlytics(context));
		Log.d("Config", "DisableNewRelic: " + getDisableNewRelic(context));
		Log.d("Config", "DisableGA: " + getDisableGA(context));
		Log.d("Config", "PartnerID: " + getPartnerID(context));
		Log.d("Config", "OpenEndPoint: " + getOpenEndPoint(context));
		Log.d("Config", "ShowPlayerBackButton: " + getShowPlayerBackButton(context));
		Log.d("Config", "EnableNextVideo: " + getEnableNextVideo(context));
		Log.d("Config", "EnableAppReview: " + getEnableAppReview(context));
		Log.d("Config", "EnableFacebookShare: " + getEnableFacebookShare(context));
		Log.d("Config", "DisableLogin: " + getDisableLogin(context));
		Log.d("Config", "AllowPasswordReset: " + getAllowPasswordReset(context));
		Log.d("Config", "AllowRegister: " + getAllowRegister(context));
		Log.d("Config", "ShowModePoints: " + getShowModePoints(context));
		Log.d("Config", "DisablePayWall: " + getDisablePayWall(context));
		Log.d("Config", "ShowDifficulty: " + isShowDifficultyLevel(context));
		Log.d("Config", "ShowVideoViewsCount: " + isShowVideoViewsCount(context));
		Log.d("Config", "HideTermsAndConditions: " + isHideTermsAndConditions(context));
		Log.d("Config", "DisablePurchaseChecking: " + getDisablePurchaseChecking(context));
		Log.d("Config", "Payment Method: " + getPaymentMethod(context));
		Log.d("Config", "EnableGcm: " + getEnableGcm(context));
		Log.d("Config", "Gcm Sender ID: " + getGcmSenderId(context));
	}
	
	/**
	 * The resource is chosen by environment and region. For example, QA with CHINA gives
	 * recognizer_url_qa_china, and PROD with ROW gives recognizer_url_prod_row. The default branch
	 * only throws if a constant is added to Environment without a matching case.
	 */
	public static String getRecognizerUrl(Context context) {
		Environment environment = getEnvironment(context);
		RegionCDN regionCDN = getRegionCDN(context);
		Integer recognizerURi = 0;
		
		switch(environment) {
		case PROD:
			if(regionCDN == RegionCDN.CHINA) {
				recognizerURi = R.string.recognizer_url_prod_china;
			} else {
				recognizerURi = R.string.recognizer_url_prod_row;
			}
			break;
		case QA:
			if(regionCDN == RegionCDN.CHINA) {
				recognizerURi = R.string.recognizer_url_qa_china;
			} else {
				recognizerURi = R.string.recognizer_url_qa_row;
			}
			break;
		case DEV:
			if(regionCDN == RegionCDN.CHINA) {
				recognizerURi = R.string.recognizer_url_dev_china;
			} else {
				recognizerURi = R.string.recognizer_url_dev_row;
			}
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}
		
		return getResourceValue(context, recognizerURi);
	}

	public static String getBridgeApiUrl(Context context) {
		return getBridgeApiUrl(context, false);
	}

	/**
	 * On CHINA the open-endpoint flags are ignored. On ROW, the open URL is chosen when the
	 * argument, the stored openEndPoint flag or disableLogin is true. For example, PROD with ROW
	 * and disableLogin true gives bridge_api_open_url_prod_row.
	 */
	public static String getBridgeApiUrl(Context context, boolean openEndPointPreference) {
		Environment environment = getEnvironment(context);
		RegionCDN regionCDN = getRegionCDN(context);
		Integer bridgeApiURi = 0;
		
		switch(environment) {
		case PROD:
			if(regionCDN == RegionCDN.CHINA) {
				bridgeApiURi = R.string.bridge_api_url_prod_china;
			} else {
				if(openEndPointPreference || getOpenEndPoint(context) || getDisableLogin(context)) {
					bridgeApiURi = R.string.bridge_api_open_url_prod_row;
				} else {
					bridgeApiURi = R.string.bridge_api_url_prod_row;
				}
			}
			break;
		case QA:
			if(regionCDN == RegionCDN.CHINA) {
				bridgeApiURi = R.string.bridge_api_url_qa_china;
			} else {
				if(openEndPointPreference || getOpenEndPoint(context) || getDisableLogin(context)) {
					bridgeApiURi = R.string.bridge_api_open_url_qa_row;
				} else {
					bridgeApiURi = R.string.bridge_api_url_qa_row;
				}
			}
			break;
		case DEV:
			if(regionCDN == RegionCDN.CHINA) {
				bridgeApiURi = R.string.bridge_api_url_dev_china;
			} else {
				if(openEndPointPreference || getOpenEndPoint(context) || getDisableLogin(context)) {
					bridgeApiURi = R.string.bridge_api_open_url_dev_row;
				} else {
					bridgeApiURi = R.string.bridge_api_url_dev_row;
				}
			}
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}
		
		return getResourceValue(context, bridgeApiURi);
	}
	
	/**
	 * This is always the regular ROW Bridge API URL using the current environment,
	 * regardless of region and open end point settings.
	 * @param context the current configuration context
	 * @return Bridge API URL for current environment (ROW)
	 */
	public static String getBridgeApiDefaultUrl(Context context) {
		Environment environment = getEnvironment(context);
		Integer bridgeApiURi = 0;
		
		// Only the environment is consulted, so PROD, QA and DEV map one-to-one to the three ROW
		// resources.
		switch(environment) {
		case PROD:
			bridgeApiURi = R.string.bridge_api_url_prod_row;
			break;
		case QA:
			bridgeApiURi = R.string.bridge_api_url_qa_row;
			break;
		case DEV:
			bridgeApiURi = R.string.bridge_api_url_dev_row;
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}
		
		return getResourceValue(context, bridgeApiURi);
	}


	/**
	 * Same environment-by-region choice as getRecognizerUrl. For example, DEV with CHINA gives
	 * reportcard_api_url_dev_china.
	 */
	public static String getReportcardApiUrl(Context context) {
		Environment environment = getEnvironment(context);
		RegionCDN regionCDN = getRegionCDN(context);
		Integer reportcardApiUri = 0;
		
		switch(environment) {
		case PROD:
			if(regionCDN == RegionCDN.CHINA) {
				reportcardApiUri = R.string.reportcard_api_url_prod_china;
			} else {
				reportcardApiUri = R.string.reportcard_api_url_prod_row;
			}
			break;
		case QA:
			if(regionCDN == RegionCDN.CHINA) {
				reportcardApiUri = R.string.reportcard_api_url_qa_china;
			} else {
				reportcardApiUri = R.string.reportcard_api_url_qa_row;
			}
			break;
		case DEV:
			if(regionCDN == RegionCDN.CHINA) {
				reportcardApiUri = R.string.reportcard_api_url_dev_china;
			} else {
				reportcardApiUri = R.string.reportcard_api_url_dev_row;
			}
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}
		
		return getResourceValue(context, reportcardApiUri);
	}

	/**
	 * Depends only on the environment; the region plays no part.
	 */
	public static String getSqsQueueURL(Context context) {
		Environment environment = getEnvironment(context);
		Integer sqsQueueURi = 0;
		
		switch(environment) {
		case PROD:
			sqsQueueURi = R.string.sqs_queue_url_prod;
			break;
		case QA:
			sqsQueueURi = R.string.sqs_queue_url_qa;
			break;
		case DEV:
			sqsQueueURi = R.string.sqs_queue_url_dev;
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}
		
		return getResourceValue(context, sqsQueueURi);
	}

	/**
	 * When nothing is stored the default is PROD. The stored name is upper-cased before valueOf,
	 * and a name that is not an Environment constant throws IllegalArgumentException.
	 */
	public static Environment getEnvironment(Context context) {
		if(environment != null) {
			return environment;
		}
		environment = Environment.valueOf(getConfigPreference(context).getString(ENVIRONMENT, Environment.PROD.name()).toUpperCase());
		return environment;
	}

	/**
	 * Persists at once with its own commit. Needs configPreference to be already open, through
	 * configure or any getter, because it does not take a Context.
	 */
	protected static void setEnvironment(String environment) {
		for(Environment currentEnvironment : Environment.values()) {
			if(currentEnvironment.name().equalsIgnoreCase(environment)) {
				setEnvironment(currentEnvironment);
				return;
			}
		}
		setEnvironment(Environment.PROD);
	}

	protected static void setEnvironment(Environment environment) {
		Config.environment = environment;
		configPreference.edit().putString(ENVIRONMENT, Config.environment.name()).commit();
	}

	/**
	 * Defaults to "en" when nothing is stored; the stored value is already lower case.
	 */
	public static String getSiteLanguage(Context context) {
		if(siteLanguage != null) {
			return siteLanguage;
		}
		siteLanguage = getConfigPreference(context).getString(SITE_LANGUAGE, SupportedLanguage.EN.name().toLowerCase());
		return siteLanguage;
	}
	
	/**
	 * With no stored method, null is cached, so the cache stays empty and each call reads the file
	 * again.
	 */
	public static String getPaymentMethod(Context context) {
		if(paymentMethod != null) {
			return paymentMethod;
		}
		paymentMethod = getConfigPreference(context).getString(PAYMENT_METHOD, null);
		return paymentMethod;
	}

	/**
	 * Public way to change the language after configure. It commits immediately and needs
	 * configPreference already open; unsupported input stores "en".
	 */
	public static void setSiteLanguage(String siteLanguage) {
		for(SupportedLanguage currentSiteLanguage : SupportedLanguage.values()) {
			if(currentSiteLanguage.name().equalsIgnoreCase(siteLanguage)) {
				setSiteLanguage(currentSiteLanguage);
				return;
			}
		}
		setSiteLanguage(SupportedLanguage.EN);
	}

	protected static void setSiteLanguage(SupportedLanguage siteLanguage) {
		Config.siteLanguage = siteLanguage.name().toLowerCase();
		configPreference.edit().putString(SITE_LANGUAGE, Config.siteLanguage).commit();
	}
	
	/**
	 * Shares the regionCDN cache with getRegionCDN, so whichever of the two runs first loads it
	 * for both.
	 */
	public static boolean isRegionCDNChina(Context context) {
		if(regionCDN == null) {
			regionCDN = RegionCDN.valueOf(getConfigPreference(context).getString(REGION_CDN, RegionCDN.ROW.name()));
		}
		return regionCDN == RegionCDN.CHINA;
	}
	
	public static RegionCDN getRegionCDN(Context context) {
		if(regionCDN != null) {
			return regionCDN;
		}
		regionCDN = RegionCDN.valueOf(getConfigPreference(context).getString(REGION_CDN, RegionCDN.ROW.name()));
		return regionCDN;
	}
	
	/**
	 * Immediate-commit counterpart of the Editor version, with the same ROW fallback and the same
	 * need for an open configPreference.
	 */
	protected static void setRegionCDN(String regionCDN) {
		for(RegionCDN currentRegionCDN : RegionCDN.values()) {
			if(currentRegionCDN.name().equalsIgnoreCase(regionCDN)) {
				setRegionCDN(currentRegionCDN);
				return;
			}
		}
		setRegionCDN(RegionCDN.ROW);
	}
	
	protected static void setRegionCDN(RegionCDN regionCDN) {
		Config.regionCDN = regionCDN;
		configPreference.edit().putString(REGION_CDN, Config.regionCDN.name()).commit();
	}

	/**
	 * When nothing is stored the default is ANY, which is not PORTRAIT, so this returns false.
	 */
	public static boolean isOrientationPortrait(Context context) {
		if(orientation == null) {
			orientation = Orientation.valueOf(getConfigPreference(context).getString(ORIENTATION, Orientation.ANY.name()));
		}
		return orientation == Orientation.PORTRAIT;
	}

	public static Orientation getOrientation(Context context) {
		if(orientation != null) {
			return orientation;
		}
		orientation = Orientation.valueOf(getConfigPreference(context).getString(ORIENTATION, Orientation.ANY.name()));
		return orientation;
	}

	/**
	 * Immediate-commit counterpart of the Editor version; it resolves the requested value against
	 * the device type the same way.
	 */
	protected static void setOrientation(Context context, String orientation) {
		for(Orientation currentOrientation : Orientation.values()) {
			if(currentOrientation.name().equalsIgnoreCase(orientation)) {
				setOrientation(context, currentOrientation);
				return;
			}
		}
		setOrientation(context, Orientation.ANY);
	}

	protected static void setOrientation(Context context, Orientation orientation) {
		if(orientation == Orientation.PORTRAIT || !LibUtils.isTablet(context)) {
			Config.orientation = Orientation.PORTRAIT;
			configPreference.edit().putString(ORIENTATION, Config.orientation.name()).commit();
		}
		else {
			Config.orientation = Orientation.LANDSCAPE;
			configPreference.edit().putString(ORIENTATION, Config.orientation.name()).commit();
		}
	}

	/**
	 * Defaults to false, so Crashlytics is treated as enabled when no flag has been stored.
	 */
	public static boolean getDisableCrashlytics(Context context) {
		if(disableCrashlytics != null) {
			return disableCrashlytics;
		}
		disableCrashlytics = getConfigPreference(context).getBoolean(DISABLE_CRASHLYTICS, false);
		return disableCrashlytics;
	}

	public static boolean getDisableNewRelic(Context context) {
		if(disableNewRelic != null) {
			return disableNewRelic;
		}
		disableNewRelic = getConfigPreference(context).getBoolean(DISABLE_NEW_RELIC, false);
		return disableNewRelic;
	}

	/**
	 * Commits on its own editor, so the flag is written even if the shared editor in configure is
	 * never committed.
	 */
	protected static void setDisableCrashlytics(Boolean disableCrashlytics) {
		Config.disableCrashlytics = disableCrashlytics;
		configPreference.edit().putBoolean(DISABLE_CRASHLYTICS, disableCrashlytics).commit();
	}

	protected static void setDisableNewRelic(Boolean disableNewRelic) {
		Config.disableNewRelic = disableNewRelic;
		configPreference.edit().putBoolean(DISABLE_NEW_RELIC, disableNewRelic).commit();
	}

	/**
	 * Read by initManagers; true skips GA manager initialisation.
	 */
	public static boolean getDisableGA(Context context) {
		if(disableGA != null) {
			return disableGA;
		}
		disableGA = getConfigPreference(context).getBoolean(DISABLE_GA, false);
		return disableGA;
	}

	protected static void setDisableGA(Boolean disableGA) {
		Config.disableGA = disableGA;
		configPreference.edit().putBoolean(DISABLE_GA, disableGA).commit();
	}

	/**
	 * Returns -1 when no partner ID has been stored, for example before the first configure.
	 */
	public static Integer getPartnerID(Context context) {
		if(partnerID != null) {
			return partnerID;
		}
		partnerID = getConfigPreference(context).getInt(PARTNER_ID, -1);
		return partnerID;
	}

	protected static void setPartnerID(Integer partnerID) {
		Config.partnerID = partnerID;
		configPreference.edit().putInt(PARTNER_ID, partnerID).commit();
	}

	/**
	 * Null when nothing is stored, and that null is not cached, so the file is read again on each
	 * call.
	 */
	public static String getConsumerKey(Context context) {
		if(consumerKey != null) {
			return consumerKey;
		}
		consumerKey = getConfigPreference(context).getString(CONSUMER_KEY, null);
		return consumerKey;
	}

	protected static void setConsumerKey(String consumerKey) {
		Config.consumerKey = consumerKey;
		configPreference.edit().putString(CONSUMER_KEY, consumerKey).commit();
	}

	public static String getConsumerSecret(Context context) {
		if(consumerSecret != null) {
			return consumerSecret;
		}
		consumerSecret = getConfigPreference(context).getString(CONSUMER_SECRET, null);
		return consumerSecret;
	}

	protected static void setConsumerSecret(String consumerSecret) {
		Config.consumerSecret = consumerSecret;
		configPreference.edit().putString(CONSUMER_SECRET, consumerSecret).commit();
	}

	/**
	 * Consulted by getBridgeApiUrl, where true selects the open ROW URL.
	 */
	public static boolean getOpenEndPoint(Context context) {
		if(openEndPoint != null) {
			return openEndPoint;
		}
		openEndPoint = getConfigPreference(context).getBoolean(OPEN_ENDPOINT, false);
		return openEndPoint;
	}

	protected static void setOpenEndPoint(boolean openEndPoint) {
		Config.openEndPoint = openEndPoint;
		configPreference.edit().putBoolean(OPEN_ENDPOINT, openEndPoint).commit();
	}

	/**
	 * This getter defaults to true, but configure stores false whenever the metadata entry is
	 * missing, so the true default only applies before any configure.
	 */
	public static boolean getShowPlayerBackButton(Context context) {
		if(showPlayerBackButton != null) {
			return showPlayerBackButton;
		}
		showPlayerBackButton = getConfigPreference(context).getBoolean(SHOW_PLAYER_BACK_BUTTON, true);
		return showPlayerBackButton;
	}

	protected static void setShowPlayerBackButton(boolean showPlayerBackButton) {
		Config.showPlayerBackButton = showPlayerBackButton;
		configPreference.edit().putBoolean(SHOW_PLAYER_BACK_BUTTON, showPlayerBackButton).commit();
	}

	public static boolean getAllowRegister(Context context) {
		if(allowRegister != null) {
			return allowRegister;
		}
		allowRegister = getConfigPreference(context).getBoolean(ALLOW_REGISTER, false);
		return allowRegister;
	}

	protected static void setAllowRegister(boolean allowRegister) {
		Config.allowRegister = allowRegister;
		configPreference.edit().putBoolean(ALLOW_REGISTER, allowRegister).commit();
	}

	public static boolean getAllowPasswordReset(Context context) {
		if(allowPasswordReset != null) {
			return allowPasswordReset;
		}
		allowPasswordReset = getConfigPreference(context).getBoolean(ALLOW_PASSWORD_RESET, false);
		return allowPasswordReset;
	}

	protected static void setAllowPasswordReset(boolean allowPasswordReset) {
		Config.allowPasswordReset = allowPasswordReset;
		configPreference.edit().putBoolean(ALLOW_PASSWORD_RESET, allowPasswordReset).commit();
	}
	
	/**
	 * The China check is reapplied on each cached read, while a first read caches the combined
	 * result. For example, stored true with CHINA caches false, and later reads return false.
	 */
	public static boolean getEnableFacebookShare(Context context) {
		if(enableFacebookShare != null) {
			return (enableFacebookShare && !isRegionCDNChina(context));
		}
		// Facebook sharing is never available on the China CDN
		enableFacebookShare = getConfigPreference(context).getBoolean(ENABLE_FACEBOOK_SHARE, false) && !isRegionCDNChina(context);
		return enableFacebookShare;
	}

	protected static void setEnableFacebookShare(boolean enableFacebookShare) {
		Config.enableFacebookShare = enableFacebookShare;
		configPreference.edit().putBoolean(ENABLE_FACEBOOK_SHARE, enableFacebookShare).commit();
	}
	
	public static boolean getEnableNextVideo(Context context) {
		if(enableNextVideo != null) {
			return enableNextVideo;
		}
		enableNextVideo = getConfigPreference(context).getBoolean(ENABLE_NEXT_VIDEO, false);
		return enableNextVideo;
	}

	protected static void setEnableNextVideo(boolean enableNextVideo) {
		Config.enableNextVideo = enableNextVideo;
		configPreference.edit().putBoolean(ENABLE_NEXT_VIDEO, enableNextVideo).commit();
	}
	
	public static boolean getEnableAppReview(Context context) {
		if(enableAppReview != null) {
			return enableAppReview;
		}
		enableAppReview = getConfigPreference(context).getBoolean(ENABLE_APP_REVIEW, false);
		return enableAppReview;
	}

	protected static void setEnableAppReview(boolean enableAppReview) {
		Config.enableAppReview = enableAppReview;
		configPreference.edit().putBoolean(ENABLE_APP_REVIEW, enableAppReview).commit();
	}

	public static boolean getDisablePayWall(Context context) {
		if(disablePayWall != null) {
			return disablePayWall;
		}
		disablePayWall = getConfigPreference(context).getBoolean(DISABLE_PAY_WALL, false);
		return disablePayWall;
	}

	protected static void setDisablePayWall(boolean disablePayWall) {
		Config.disablePayWall = disablePayWall;
		configPreference.edit().putBoolean(DISABLE_PAY_WALL, disablePayWall).commit();
	}

	/**
	 * Defaults to false; the stored flag is only exposed here and in the setters.
	 */
	public static boolean getEnableAssert(Context context) {
		if(enableAssert != null) {
			return enableAssert;
		}
		enableAssert = getConfigPreference(context).getBoolean(ENABLE_ASSERT, false);
		return enableAssert;
	}

	protected static void setEnableAssert(boolean enableAssert) {
		Config.enableAssert = enableAssert;
		configPreference.edit().putBoolean(ENABLE_ASSERT, enableAssert).commit();
	}
	
	/**
	 * Defaults to false when nothing is stored.
	 */
	public static boolean isShowDifficultyLevel(Context context) {
		if(showDifficultyLevel != null) {
			return showDifficultyLevel;
		}
		showDifficultyLevel = getConfigPreference(context).getBoolean(SHOW_DIFFICULTY_LEVEL, false);
		return showDifficultyLevel;
	}

	protected static void setShowDifficultyLevel(Boolean showDifficulty) {
		Config.showDifficultyLevel = showDifficulty;
		configPreference.edit().putBoolean(SHOW_DIFFICULTY_LEVEL, showDifficulty).commit();
	}
	
	public static boolean isShowVideoViewsCount(Context context) {
		if(showVideoViewsCount != null) {
			return showVideoViewsCount;
		}
		showVideoViewsCount = getConfigPreference(context).getBoolean(SHOW_VIDEO_VIEWS_COUNT, false);
		return showVideoViewsCount;
	}

	protected static void setShowVideoViewsCount(Boolean showViewsCount) {
		Config.showVideoViewsCount = showViewsCount;
		configPreference.edit().putBoolean(SHOW_VIDEO_VIEWS_COUNT, showViewsCount).commit();
	}
	
	public static boolean isHideTermsAndConditions(Context context) {
		if(hideTermsAndConditions != null) {
			return hideTermsAndConditions;
		}
		hideTermsAndConditions = getConfigPreference(context).getBoolean(HIDE_TERMS_AND_CONDITIONS, false);
		return hideTermsAndConditions;
	}

	protected static void setHideTermsAndConditions(Boolean hideTermsAndConditions) {
		Config.hideTermsAndConditions = hideTermsAndConditions;
		configPreference.edit().putBoolean(HIDE_TERMS_AND_CONDITIONS, hideTermsAndConditions).commit();
	}
	
	/**
	 * Returns 0 when nothing is stored, which matches what configure writes when the metadata
	 * entry is missing.
	 */
	public static Integer getDemoCarouselDialogID(Context context) {
		if(demoCarouselDialogID != null) {
			return demoCarouselDialogID;
		}
		demoCarouselDialogID = getConfigPreference(context).getInt(DEMO_CAROUSEL_DIALOG_ID, 0);
		return demoCarouselDialogID;
	}

	protected static void setDemoCarouselDialogID(Integer dialogID) {
		if(dialogID != null) {
			Config.demoCarouselDialogID = dialogID;
			configPreference.edit().putInt(DEMO_CAROUSEL_DIALOG_ID, dialogID).commit();
		}
	}
	
	/**
	 * The suffix is appended directly with no separator. For example, a name "App" with suffix "
	 * Beta" gives "App Beta".
	 */
	public static String getApplicationName(Context context, String suffix) {
		return getApplicationName(context) + suffix;
	}
	
	/**
	 * The package label is only a fallback. A value stored under APPLICATION_NAME takes precedence
	 * and is what gets cached.
	 */
	public static String getApplicationName(Context context) {
		if(applicationName != null) {
			return applicationName;
		}
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		String applicationName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
		Config.applicationName = getConfigPreference(context).getString(APPLICATION_NAME, applicationName);
		return Config.applicationName;
	}
	
	/**
	 * Any failure while opening the APK or reading the entry leaves the date null. A missing
	 * classes.dex entry, for instance, ends in an exception caught here. A null result is not
	 * cached, so the archive is read again on the next call.
	 */
	public static String getApplicationBuildDate(Context context) {
		if(applicationBuildDate != null) {
			return applicationBuildDate;
		}
		String applicationBuildDate = null;
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		ZipFile zipFile = null;
		try {
		    // The build date is taken from the timestamp of classes.dex inside the APK
		    zipFile = new ZipFile(applicationInfo.sourceDir);
		    ZipEntry classesDexEntry = zipFile.getEntry("classes.dex");
		    long inputTime = classesDexEntry.getTime();
		    // Uses a fixed US-locale pattern so digits and layout do not vary with the device
		    // language.
		    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		    applicationBuildDate = formatter.format(new Date(inputTime));
		} catch (Exception e) {
			// Do nothing
		} finally {
		    // Closing is attempted whenever the archive was opened, including after a failed read,
		    // so the file handle is not held open.
		    if(zipFile != null) {
		        try {
		            zipFile.close();
		        } catch (IOException e) {
		        	EcLogger.warn(Config.class, "Failed to close ZipFile in getting application build date.",  e);
		        	e.printStackTrace();
		        }
		    }
		}
		// A value stored under APPLICATION_BUILD_DATE wins over the date just computed, which is
		// only the fallback.
		Config.applicationBuildDate = getConfigPreference(context).getString(APPLICATION_BUILD_DATE, applicationBuildDate);
		return Config.applicationBuildDate;
	}

	/**
	 * Prefixes the version name with "v"; for example "2.3.1" becomes "v2.3.1".
	 */
	public static String getFormattedApplicationVersionName(Context context) {
		return "v" + getApplicationVersionName(context);
	}

	public static String getApplicationVersionName(Context context) {
		return getPackageInfo(context, 0).versionName;
	}

	/**
	 * Compared in isAppVersionCodeUpdated and stored by configure, so this value decides whether
	 * the settings are rewritten.
	 */
	public static int getApplicationVersionCode(Context context) {
		return getPackageInfo(context, 0).versionCode;
	}
	
	public static boolean getDisablePurchaseChecking(Context context) {
		if(disablePurchaseChecking != null) {
			return disablePurchaseChecking;
		}
		disablePurchaseChecking = getConfigPreference(context).getBoolean(DISABLE_PURCHASE_CHECKING, false);
		return disablePurchaseChecking;
	}

	/**
	 * Defaults to false when nothing is stored.
	 */
	public static boolean getShowModePoints(Context context) {
		if(showModePoints != null) {
			return showModePoints;
		}
		showModePoints = getConfigPreference(context).getBoolean(SHOW_MODE_POINTS, false);
		return showModePoints;
	}

	protected static void setShowModePoints(boolean showModePoints) {
		Config.showModePoints = showModePoints;
		configPreference.edit().putBoolean(SHOW_MODE_POINTS, showModePoints).commit();
	}

	/**
	 * Besides its own use, true makes getBridgeApiUrl select the open ROW URL.
	 */
	public static boolean getDisableLogin(Context context) {
		if(disableLogin != null) {
			return disableLogin;
		}
		disableLogin = getConfigPreference(context).getBoolean(DISABLE_LOGIN, false);
		return disableLogin;
	}
	
	protected static void setDisableLogin(boolean disableLogin) {
		Config.disableLogin = disableLogin;
		configPreference.edit().putBoolean(DISABLE_LOGIN, disableLogin).commit();
	}
	
	/**
	 * Defaults to false when nothing is stored.
	 */
	public static boolean getDisableProgressSync(Context context) {
		if(disableProgressSync != null) {
			return disableProgressSync;
		}
		disableProgressSync = getConfigPreference(context).getBoolean(DISABLE_PROGRESS_SYNC, false);
		return disableProgressSync;
	}
	
	protected static void setDisableProgressSync(boolean disableProgressSync) {
		Config.disableProgressSync = disableProgressSync;
		configPreference.edit().putBoolean(DISABLE_PROGRESS_SYNC, disableProgressSync).commit();
	}

	/**
	 * Chosen by environment only; the region is not consulted.
	 */
	public static String getFacebookAppId(Context context) {
		Environment environment = getEnvironment(context);
		Integer appID = 0;
		switch(environment) {
		case PROD:
			appID = R.string.fb_app_id_prod;
			break;
		case QA:
			appID = R.string.fb_app_id_qa;
			break;
		case DEV:
			appID = R.string.fb_app_id_dev;
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}

		return getResourceValue(context, appID);
	}

	/**
	 * Called by initManagers to initialise the GA manager; it follows the same environment switch
	 * as getFacebookAppId.
	 */
	protected static String getTrackingID(Context context) {
		Environment environment = getEnvironment(context);
		Integer trackingID = 0;
		switch(environment) {
		case PROD:
			trackingID = R.string.tracking_id_prod;
			break;
		case QA:
			trackingID = R.string.tracking_id_qa;
			break;
		case DEV:
			trackingID = R.string.tracking_id_dev;
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}
		return getResourceValue(context, trackingID);
	}
	
	/**
	 * Resolves the chosen resource ID against the given context, so the result follows that
	 * context's resource configuration.
	 */
	protected static String getResourceValue(Context context, int resourceID) {
		return context.getString(resourceID);
	}
	
	/**
	 * Looks up this app's own package. NameNotFoundException is turned into an unchecked Error, so
	 * callers never handle a checked exception.
	 */
	protected static ApplicationInfo getPackageApplicationInfo(Context context, int flags) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
		}
		catch(NameNotFoundException exception) {
			exception.printStackTrace();
			throw new Error(String.format("Package name not found: %s", context.getPackageName()));
		}
	}

	/**
	 * Flags 0 is enough for the versionName and versionCode fields read by the callers above.
	 */
	protected static PackageInfo getPackageInfo(Context context, int flags) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
		}
		catch(NameNotFoundException exception) {
			exception.printStackTrace();
			throw new Error(String.format("Package name not found: %s", context.getPackageName()));
		}
	}
	
	/**
	 * Does nothing until the file has been opened; initConfigPreference opens it first so the
	 * clear always applies there.
	 */
	protected static void clearConfigPreference() {
		if(configPreference != null) {
			configPreference.edit().clear().commit();
		}
	}
	
	/**
	 * Opens the file lazily once and reuses it. Unlike initConfigPreference, it never clears the
	 * file.
	 */
	protected static SharedPreferences getConfigPreference(Context context) {
		if(configPreference != null) {
			return configPreference;
		}
		configPreference = context.getSharedPreferences(CONFIG_PREFERENCE_NAME, Context.MODE_PRIVATE);
		return configPreference;
	}
	
	/**
	 * True only for PROD, which is also the environment used when nothing is stored.
	 */
	public static boolean isRelease(Context context) {
		return getEnvironment(context) == Environment.PROD;
	}
	
	/**
	 * True means no update is pending: the stored code is at least the installed one. For example,
	 * stored 0 with installed 5 returns false and forces a rewrite in configure.
	 */
	public static boolean isAppVersionCodeUpdated(Context context, Preferences preferences) {
		return preferences.getApplicationVersionCode() >= Config.getApplicationVersionCode(context);
	}
	
	/**
	 * setGcmSenderId writes only through the editor and leaves this cache untouched, so the value
	 * is read from the file on the first call.
	 */
	public static String getGcmSenderId(Context context) {
		if(gcmSenderId != null) {
			return gcmSenderId;
		}
		gcmSenderId = getConfigPreference(context).getString(GCM_SENDER_ID, "");
		return gcmSenderId;
	}
	
	/**
	 * Public, but it only writes to the given editor and does not commit it, so the caller must
	 * commit. The sender ID is also logged at info level.
	 */
	public static void setGcmSenderId(String senderId, Editor editor) {
		editor.putString(GCM_SENDER_ID, senderId);
		Log.i(Config.class.getSimpleName(), "GCM_SENDER_ID: " + senderId);
	}

	/**
	 * Same environment-by-region choice as getRecognizerUrl. For example, PROD with CHINA gives
	 * postoffice_api_url_prod_china.
	 */
	public static String getPostOfficeApiUrl(Context context) {
		Environment environment = getEnvironment(context);
		RegionCDN regionCDN = getRegionCDN(context);
		Integer postOfficeApiURi = 0;
		
		switch(environment) {
		case PROD:
			if(regionCDN == RegionCDN.CHINA) {
				postOfficeApiURi = R.string.postoffice_api_url_prod_china;
			} else {
				postOfficeApiURi = R.string.postoffice_api_url_prod_row;
			}
			break;
		case QA:
			if(regionCDN == RegionCDN.CHINA) {
				postOfficeApiURi = R.string.postoffice_api_url_qa_china;
			} else {
				postOfficeApiURi = R.string.postoffice_api_url_qa_row;
			}
			break;
		case DEV:
			if(regionCDN == RegionCDN.CHINA) {
				postOfficeApiURi = R.string.postoffice_api_url_dev_china;
			} else {
				postOfficeApiURi = R.string.postoffice_api_url_dev_row;
			}
			break;
		default:
			throw new Error(String.format("Environment not in case statement: %s", environment.name()));
		}
		
		return getResourceValue(context, postOfficeApiURi);
	}
	
	/**
	 * Writes only to the shared editor and not to the cache, so getEnableGcm loads the committed
	 * value from the file.
	 */
	private static void setEnableGcm(boolean enable, Editor editor) {
		editor.putBoolean(ENABLE_GCM, enable);
	}
	
	/**
	 * Defaults to false when nothing is stored.
	 */
	public static boolean getEnableGcm(Context context) {
		if(enableGcm != null) {
			return enableGcm;
		}
		enableGcm = getConfigPreference(context).getBoolean(ENABLE_GCM, false);
		return enableGcm;
	}
}
