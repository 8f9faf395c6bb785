/*
 * Static helpers that build the label strings sent with analytics events. Each public method
 * creates a fresh EcGaEventsLabelKey, adds key and value pairs in a fixed order, and returns its
 * toString result, so no state is kept in this class between calls. The values come from three
 * places: the caller's arguments, the EcGaManager singleton (orientation, network type and current
 * dialog id, read at call time), and an Android Context (the version resource and NetworkHelper's
 * connectivity type). Private helpers turn enum values into the words used in the labels.
 */
package com.galteren.android.core.ga.util;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;

/**
 * Google Analytics Events Utility Class
 */

public class EcGaEventsUtil {
	/**
	 * Converts the wall clock to whole seconds since the Unix epoch by integer division, so the
	 * millisecond remainder is dropped rather than rounded: 2999 ms gives 2, not 3.
	 */
	public static long getGaEventTimeStamp() {
		long timeStamp = System.currentTimeMillis() / 1000L;
		return timeStamp;
	}

	/**
	 * Builds the player identifier from the core_version_name string resource with a v prefix; if
	 * that resource holds 3.2, the result is Android-Player-v3.2. It needs a live Context because
	 * the resource lookup goes through it.
	 */
	public static String getPlayerVersion(Context context) {
		String versionName = "v"
				+ context.getResources().getString(R.string.core_version_name);
		return "Android-Player-" + versionName;
	}

	/**
	 * Maps the three dialog activity types to the lowercase words watch, learn and speak. Any
	 * other enum value falls to default and yields an empty string, and a null argument throws
	 * NullPointerException, as any Java switch on a null enum does.
	 */
	private static String getAcivityType(EcConstants.ActivityType activityType) {
		String activityStr = "";
		switch (activityType) {
		case DIALOG_WATCH:
			activityStr = "watch";
			break;
		case DIALOG_LEARN:
			activityStr = "learn";
			break;
		case DIALOG_SPEAK:
			activityStr = "speak";
			break;
		default:
			break;
		}
		return activityStr;
	}

	/**
	 * A null status returns None explicitly, and the switch holds only a default branch, so every
	 * non-null status also yields None; the Progress value in getGaModeButtonsClickEvent is
	 * therefore None for all inputs.
	 */
	private static String getProgress(EcConstants.ProgressStatus progressStatus) {
		String progress = "";
		if (progressStatus == null) {
			progress = "None";
		} else
			switch (progressStatus) {
			default:
				progress = "None";
				break;
			}
		return progress;
	}

	/**
	 * Fixed AccessMode, Context and Code values, plus the orientation the EcGaManager singleton
	 * holds at the moment of the call, so the label reflects whatever orientation was last stored
	 * there.
	 */
	public static String getGaClickRegisterButton() {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Settings");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Orientation",
				EcGaManager.getInstance().getEcGaOrientation());
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Like getGaClickRegisterButton, this reads the orientation from EcGaManager, but it carries
	 * no AccessMode key.
	 */
	public static String getGaTutorialStartButtonEventLabel() {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Context",
				"Tutorial");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Orientation",
				EcGaManager.getInstance().getEcGaOrientation());
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * The screen number becomes the Context value through string concatenation, so screen 3 gives
	 * "3"; networkType is passed through unchanged as the Connection value.
	 */
	public static String getGaTutorialNavigateLabel(String networkType,
			int screenNumber) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("Context", ""
						+ screenNumber);
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Orientation",
				EcGaManager.getInstance().getEcGaOrientation());
		return ecGaEventsLabelKey.toString();
	}

	// Registeration screen Tracking=====================================================

	public static String getGaRegisterStartScreenEventLabel() {
		// Same fixed AccessMode, Context and Code as getGaClickRegisterButton but without the
		// Orientation key, so this method never touches EcGaManager.
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Settings");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Code is added twice, first with the caller's submitResult and then with Start; what the
	 * string shows for a repeated key is decided by EcGaEventsLabelKey, so keep this order if the
	 * output must stay the same.
	 */
	public static String getGaRegisterSubmitButtonClickEventLabel(
			String submitResult) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Register");
		ecGaEventsLabelKey.addLabelAndKey("Code", submitResult);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * The caller's clickedElement goes under AccessMode here, not under Code as in the login and
	 * password submit labels, and Context is fixed to Register.
	 */
	public static String getGaRegisterTermsAndPolicyClickEventLabel(
			String clickedElement) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				clickedElement);
		ecGaEventsLabelKey.addLabelAndKey("Context", "Register");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	// Registeration Tracking END=====================================================

	public static String getGaClickSignInButton() {
		// Built only from fixed values; it has the same keys and values as
		// getGaRegisterStartScreenEventLabel plus a second Code entry with Start.
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Settings");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Same shape as the sign-in label, with Context set to Login; no argument or outside state is
	 * read.
	 */
	public static String getGaLoginStartScreenEventLabel() {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Login");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * clickedElement goes under Code ahead of the fixed Start entry, the same pattern as the
	 * register submit label but with Context Login.
	 */
	public static String getGaLoginSubmitButtonClickEventLabel(
			String clickedElement) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Login");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				clickedElement);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Mirrors getGaLoginStartScreenEventLabel, with Context ForgotPassword in place of Login.
	 */
	public static String getGaForgotPasswordStartScreenEventLabel() {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context",
				"ForgotPassword");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Mirrors getGaLoginSubmitButtonClickEventLabel, with Context ForgotPassword; clickedElement
	 * again comes before the fixed Start under Code.
	 */
	public static String getGaForgotPasswordSubmitButtonClickEventLabel(
			String clickedElement) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context",
				"ForgotPassword");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				clickedElement);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Entirely fixed values, with AccessMode Facebook instead of Email and Context Settings.
	 */
	public static String getGaFacebookLoginButtonClickEventLabel() {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Facebook");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Settings");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Facebook counterpart of the login submit label: AccessMode Facebook, Context Login, and the
	 * caller's clickedElement under Code before Start.
	 */
	public static String getGaFacebookLoginEventLabel(String clickedElement) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Facebook");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Login");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				clickedElement);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * dialogId arrives here as a String, unlike the long ids taken elsewhere, so any formatting is
	 * the caller's job; ContentType, Context and Action are fixed for every carousel selection.
	 */
	public static String getGaCarouselSelectEventlabel(String dialogId,
			String networkType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("DialogID", dialogId);
		ecGaEventsLabelKey.addLabelAndKey("ContentType",
				"Videos");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Carousel");
		ecGaEventsLabelKey.addLabelAndKey("Action", "Select");
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");

		return ecGaEventsLabelKey.toString();

	}

	/**
	 * Connection comes from the caller rather than from EcGaManager; it is placed between the two
	 * Code entries, and both of those hold Start.
	 */
	public static String getGaSettingsStartScreenEventLabel(String networkType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Settings");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");

		return ecGaEventsLabelKey.toString();
	}

	/**
	 * timeDuration is already text when it arrives and goes under Code unchanged; this method does
	 * no arithmetic or unit conversion on it.
	 */
	public static String getGaSettingsWatchPauseEventLabel(String timeDuration,
			String networkType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("Code", timeDuration);
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");

		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Produces the same keys, in the same order, as getGaSettingsWatchPauseEventLabel; only the
	 * method name differs between the two.
	 */
	public static String getGaSettingsSpeakFeaturedLinesEventLabel(
			String timeDuration, String networkType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("Code", timeDuration);
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");

		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Fixed values only; the content matches getGaFacebookLoginButtonClickEventLabel except that
	 * AccessMode is Email.
	 */
	public static String getGaSettingsLogoutButtonClickEventLabel() {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				"Email");
		ecGaEventsLabelKey.addLabelAndKey("Context", "Settings");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * The caller's filter is passed through verbatim and followed by the fixed Code entry.
	 */
	public static String getGaMyEnglishShowEvent(String filter) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Filter", filter);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * The int topicId is turned into text by concatenation, so 42 becomes "42"; it sits between
	 * Filter and the caller's topicName.
	 */
	public static String getGaBrowseTopicShowEvent(String filter,
			String topicName, int topicId) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Filter", filter);
		ecGaEventsLabelKey.addLabelAndKey("TopicID", "" + topicId);
		ecGaEventsLabelKey
				.addLabelAndKey("TopicNAME", topicName);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * The long id is converted by concatenation with no range check, so an id of -1 is reported as
	 * "-1".
	 */
	public static String getGaVideoDetailShowEvent(long dialogId) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * The ActivityType value goes through getAcivityType, so it is watch, learn, speak or an empty
	 * string, and activityType must not be null.
	 */
	public static String getGaVideoPlayerShowEvent(EcConstants.ActivityType activityType,
			long dialogId) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey("ActivityType",
				getAcivityType(activityType));
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Carries only the caller's connection type and the fixed Code entry, with no dialog or
	 * activity keys.
	 */
	public static String getGaOnLowMemoryEvent(String networkType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * context here is a plain String used as the Context value, not an Android Context;
	 * ContentType is always Videos.
	 */
	public static String getGaThumbnailClickEvent(long dialogId, String context,
			String networkType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Context", context);
		ecGaEventsLabelKey.addLabelAndKey("ContentType",
				"Videos");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * playerVersion is taken from the caller rather than computed with getPlayerVersion, and
	 * Progress comes from getProgress, which yields None for any status, including null.
	 */
	public static String getGaModeButtonsClickEvent(long dialogId,
			String playerVersion, EcConstants.ActivityType activityType,
			String networkType, EcConstants.ProgressStatus progressStatus) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey("PlayerVersion",
				playerVersion);
		ecGaEventsLabelKey.addLabelAndKey("ActivityType",
				getAcivityType(activityType));
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Context",
				"PlayerMode");
		ecGaEventsLabelKey.addLabelAndKey("Progress",
				getProgress(progressStatus));
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * All three ids are converted by concatenation, the caller supplies the version and connection
	 * strings, and Context is fixed to TranscriptWord.
	 */
	public static String getGaShowWordDetailEvent(long dialogId,
			long dialogLineId, long wordHeadId, String playerVersion,
			EcConstants.ActivityType activityType, String networkType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey(
				"DialogLineID", "" + dialogLineId);
		ecGaEventsLabelKey.addLabelAndKey("WordHeadID",
				"" + wordHeadId);
		ecGaEventsLabelKey.addLabelAndKey("PlayerVersion",
				playerVersion);
		ecGaEventsLabelKey.addLabelAndKey("ActivityType",
				getAcivityType(activityType));
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				networkType);
		ecGaEventsLabelKey.addLabelAndKey("Context",
				"TranscriptWord");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Unlike getGaShowWordDetailEvent, this method works out PlayerVersion and Connection itself
	 * from the Android Context and always reports the learn activity, so context must be usable
	 * for both resource and connectivity lookups.
	 */
	public static String getGaEnterAnswerWordDetailEvent(Context context,
			long dialogId, long dialogLineId, long wordHeadId, int correctnessStatus) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey(
				"DialogLineID", "" + dialogLineId);
		ecGaEventsLabelKey.addLabelAndKey("WordHeadID",
				"" + wordHeadId);
		ecGaEventsLabelKey.addLabelAndKey("PlayerVersion",
				getPlayerVersion(context));
		ecGaEventsLabelKey.addLabelAndKey("ActivityType",
				getAcivityType(EcConstants.ActivityType.DIALOG_LEARN));
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				NetworkHelper.getConnectivityType(context));
		// Only 0 maps to InCorrect; any other value, such as 1, 2 or -1, maps to Correct.
		ecGaEventsLabelKey.addLabelAndKey("STATUS", (correctnessStatus == 0) ? "InCorrect" : "Correct");
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * The caller's trackAction takes the place of the fixed Start under Code, and no ActivityType
	 * key is added; version and connection are derived from the Context.
	 */
	public static String getGaRecordLineEvent(Context context, long dialogId,
			long dialogLineId, String trackAction) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey(
				"DialogLineID", "" + dialogLineId);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				trackAction);
		ecGaEventsLabelKey.addLabelAndKey("PlayerVersion",
				getPlayerVersion(context));
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				NetworkHelper.getConnectivityType(context));
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * speechCompareType goes under SpeechComparison unchanged, and the activity is always reported
	 * as speak.
	 */
	public static String getGaCompareButtonClickEvent(Context context,
			long dialogId, long dialogLineId, String speechCompareType) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		ecGaEventsLabelKey.addLabelAndKey(
				"DialogLineID", "" + dialogLineId);
		ecGaEventsLabelKey.addLabelAndKey(
				"SpeechComparison", speechCompareType);
		ecGaEventsLabelKey.addLabelAndKey("PlayerVersion",
				getPlayerVersion(context));
		ecGaEventsLabelKey.addLabelAndKey("ActivityType",
				getAcivityType(EcConstants.ActivityType.DIALOG_SPEAK));
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				NetworkHelper.getConnectivityType(context));
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * ecDialog must not be null because its id and title are read directly; the title is handed to
	 * addLabelAndKey as it is, and the caller supplies the version and connection strings.
	 */
	public static String getGaVideoLoadEvent(EcDialog ecDialog,
			String versionName, String connectivityType, String actionLabel) {
		EcGaEventsLabelKey cGaEventsLabelKey = new EcGaEventsLabelKey();
		cGaEventsLabelKey.addLabelAndKey("DialogID",
				"" + ecDialog.getDialogId());
		cGaEventsLabelKey.addLabelAndKey("DialogTitle",
				ecDialog.getTitle());
		cGaEventsLabelKey.addLabelAndKey("PlayerVersion",
				versionName);
		cGaEventsLabelKey.addLabelAndKey("Connection",
				connectivityType);
		cGaEventsLabelKey.addLabelAndKey("Code",
				actionLabel);
		return cGaEventsLabelKey.toString();
	}

	/**
	 * Same keys as getGaVideoLoadEvent minus DialogTitle; it needs only the numeric id, so no
	 * EcDialog object is required.
	 */
	public static String getGaVideoLoadFromServiceEvent(long dialogId,
			String versionName, String connectivityType, String actionLabel) {
		EcGaEventsLabelKey cGaEventsLabelKey = new EcGaEventsLabelKey();
		cGaEventsLabelKey
				.addLabelAndKey("DialogID", "" + dialogId);
		cGaEventsLabelKey.addLabelAndKey("PlayerVersion",
				versionName);
		cGaEventsLabelKey.addLabelAndKey("Connection",
				connectivityType);
		cGaEventsLabelKey.addLabelAndKey("Code",
				actionLabel);
		return cGaEventsLabelKey.toString();
	}

	/**
	 * Takes no arguments: the connection and dialog id are whatever the EcGaManager singleton
	 * holds when this runs, so those values must be stored there before the call for the label to
	 * be meaningful.
	 */
	public static String getGaDialogRequestEvent() {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				EcGaManager.getInstance().getNetworkType());
		ecGaEventsLabelKey.addLabelAndKey("DialogID",
				EcGaManager.getInstance().getEcGaDialogId());
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");

		return ecGaEventsLabelKey.toString();

	}

	/**
	 * Connection is read from EcGaManager and AccessMode comes from the caller; unlike most labels
	 * here, no Code entry is added.
	 */
	public static String getGaLoginRequestEvent(String accessMode) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				EcGaManager.getInstance().getNetworkType());
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				accessMode);

		return ecGaEventsLabelKey.toString();
	}
	
	
	/**
	 * The smallest label in this class: a single AccessMode entry holding the caller's
	 * registrationMode.
	 */
	public static String getGaRegistrationToHomeScreenEvent(String registrationMode) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("AccessMode",
				registrationMode);

		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Connection is read from EcGaManager and the tile name becomes the Context value; no Code
	 * entry is added.
	 */
	public static String getGaMyEnglishItemStartEvent(String homeScreenTileName) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();

		ecGaEventsLabelKey.addLabelAndKey("Connection",
				EcGaManager.getInstance().getNetworkType());
		ecGaEventsLabelKey.addLabelAndKey("Context",
				homeScreenTileName);

		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Builds the same keys and values as getGaMyEnglishShowEvent for the given filter.
	 */
	public static String getGaCoursesOrVideosShowEvent(String filter) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Filter", filter);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");
		return ecGaEventsLabelKey.toString();
	}

	/**
	 * courseId is taken as a String and passed through unchanged, with the connection read from
	 * EcGaManager.
	 */
	public static String getGaCourseRequestEvent(String courseId) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("Connection",
				EcGaManager.getInstance().getNetworkType());
		ecGaEventsLabelKey.addLabelAndKey("CourseID",
				courseId);
		ecGaEventsLabelKey.addLabelAndKey("Code",
				"Start");

		return ecGaEventsLabelKey.toString();
	}

	/**
	 * Long.toString gives the same text as the "" + dialogId form used elsewhere; activityNameType
	 * is a free String rather than an enum mapped by getAcivityType, and no Code entry is added.
	 */
	public static String getGaPaywallEvent(String activityNameType, long dialogId) {
		EcGaEventsLabelKey ecGaEventsLabelKey = new EcGaEventsLabelKey();
		ecGaEventsLabelKey.addLabelAndKey("DialogID",
				Long.toString(dialogId));
		ecGaEventsLabelKey.addLabelAndKey("ActivityType", activityNameType);
		return ecGaEventsLabelKey.toString();
	}

}
