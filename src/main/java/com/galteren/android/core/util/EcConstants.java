/*
 * Holds the shared integer codes, string keys and enums that the rest of the app uses for server
 * queries, service messages, speech results, purchases and screen results. Most enums pair each
 * constant with a fixed number or string, read through getValue, that is independent of ordinal().
 * Several enums offer a reverse lookup (fromInt, fromInteger, fromString, getByValue, toEnum) that
 * turns a received number or string back into a constant. These lookups differ on unknown input:
 * some return null, some throw EcException, and some throw java.lang.Error. The only mutable state
 * is a lazily filled static cache of dialog metadata field names, which depends on the Context
 * passed to the first call.
 */
package com.galteren.android.core.util;

import android.content.Context;

import com.galteren.android.core.data.EcException;

import java.util.ArrayList;
import java.util.List;

public class EcConstants {
	/**
	 * This file includes public constants and enums 
	 */

    public static final String EC_URL_PATTERN_MATCHER = "http://[\\w\\-]{0,256}\\.[\\w\\-]{3,256}\\.[\\w\\-]{2,256}/video/(\\d+)(/[\\w\\-]+)?";

    public static final int VIDEO_PADDING_MSEC = 750;

    public static final String ACTION_OPEN_DIALOG_ID = "com.galteren.android.core.ACTION_OPEN_DIALOG_ID";
    public static final String PLAYER_ORIGIN = "playerOrigin";
    
    /**
     * Keys for passing post-roll results between components; the string after each name is the
     * literal key, so changing one breaks any reader still using the old text, while the constant
     * name itself can change freely.
     */
    public static final String POST_ROLL_ACTIVITY_TYPE = "activityType";
    public static final String POST_ROLL_NUMBER_OF_LINES_WATCHED = "numberOfLinesWatched";
    public static final String POST_ROLL_NUMBER_OF_FEATURED_WORDS = "numberOfFeaturedWords";
    public static final String POST_ROLL_TOTAL_NUMBER_OF_LINES = "totalNumberOfLines";
    public static final String POST_ROLL_NUMBER_OF_LEARNED_WORDS = "numberOfLearnedWords";
    public static final String POST_ROLL_NUMBER_OF_LINES_LEARNED= "numberOfLinesLearned";
    public static final String POST_ROLL_NUMBER_OF_SPOKEN_LINES = "numberOfSpokenLines";
    public static final String POST_ROLL_SPEAK_GRADE = "speakGrade";
    public static final String POST_ROLL_ACTIVITY_COMPLETED = "activityCompleted";
    public static final String POST_ROLL_WATCH_ACTIVITY_ONLY_COMPLETED = "watchActivityOnlyCompleted";
    public static final String POST_ROLL_ALL_ACTIVITIES_COMPLETED = "allActivitiesCompleted";
    public static final String POST_ROLL_ALL_ACTIVITY_ALREADY_COMPLETED = "activityAllAlreadyCompleted";
    public static final String POST_ROLL_ACTIVITY_ALREADY_COMPLETED = "activityAlreadyCompleted";
    public static final long POST_ROLL_HIDE_WAITING_TIME = 5000;
    public static final long POST_ROLL_SHOW_WAITING_TIME = 3000;
    
    public static final int MAX_SPEECH_TIMEOUT_MSEC = 20*1000;  // 20 secs
    public static final int VIDEO_PLAYER_RESTART = 909090;
    public final static int START_PLAYER_FROM_SELECTION = 909091;
    public final static int START_PLAYER_FROM_EXTERNAL_INTENT = 909092; // external intent
    
    // different types of activities
    public enum ActivityType {
    	/**
    	 * Each constant carries a numeric id (first argument, 1 to 29 in declaration order) and a
    	 * points amount (second argument); the id is not derived from ordinal(), so
    	 * CLIPLIST_NAMED_WATCH has ordinal() 0 but getValue() 1.
    	 */
    	CLIPLIST_NAMED_WATCH(1, 10),
    	CLIPLIST_NAMED_LEARN(2, 20),
    	CLIPLIST_NAMED_SPEAK(3, 30),
    	CLIPLIST_PRONUNCIATION_WATCH(4, 10),
    	CLIPLIST_PRONUNCIATION_SPEAK(5, 30),
    	CLIPLIST_VOCABULARY_WATCH(6, 10),
    	CLIPLIST_VOCABULARY_LEARN(7, 20),
    	CLIPLIST_VOCABULARY_SPEAK(8, 30),
    	DIALOG_WATCH(9, 10),
    	DIALOG_LEARN(10, 20),
    	DIALOG_SPEAK(11, 30),
    	SIMPLE_PRONUNCIATION_ANIMATION(12, 0),
    	SIMPLE_PRONUNCIATION_PROGRESS(13, 0),
    	SIMPLE_VIDEO(14, 0),
    	WORDQUIZ_DIALOG(15, 40),
    	DIALOG_PLAYLIST(16, 0),
    	WORDQUIZ_COURSE(17, 100),
    	COMPOSITE(18, 0),
    	SITE_ACTION_REGISTRATION(19, 10),
    	CLIPLIST_DYNAMIC_VOCABULARY(20, 0),
    	ASSESSMENT_VOCABULARY(21, 0),
    	ASSESSMENT_DIAGNOSTIC(22, 0),
    	READING(23, 0),
    	TEST(24, 0),
    	WORDQUIZ(25, 0),
    	BONUS_CUSTOMER_SERVICE(26, 0),
    	/**
    	 * For the three promotion bonuses the points equal the number in the constant name: 2000,
    	 * 6000 and 10000.
    	 */
    	BONUS_PROMOTION_2000(27, 2000),
    	BONUS_PROMOTION_6000(28, 6000),
    	BONUS_PROMOTION_10000(29, 10000);
    	
    	/**
    	 * Assigned only by the constructor; no method writes either field afterwards, so each
    	 * constant's id and points stay fixed.
    	 */
    	private int value;
    	private int points;
    	 
    	private ActivityType(int value, int points) {
    		this.value = value;
    		this.points = points;
    	}
    	
    	public int getValue() {
    		return value;
    	}
    	
    	public int getPoints() {
    	    return points;
    	}
    	
    	/**
    	 * Walks values() in declaration order, appends each id followed by a comma, then deletes
    	 * the final character; with the 29 constants shown the result is "1,2,3,...,29" with no
    	 * trailing comma. values() always has at least one constant here, so there is always a
    	 * trailing comma to remove.
    	 */
    	public static String getAllActivityTypesValueCsv() {
            StringBuffer sb = new StringBuffer();
            for(ActivityType activity : values()) {
                sb.append(activity.getValue()).append(",");
            }
            sb.deleteCharAt(sb.length()-1); // remove the last ","
    	    return sb.toString();
    	}
    	
        /**
         * Builds the same three types as getDialogActivityTypes, but as text; the result is
         * "9,10,11". The last append adds no comma, so no trimming step is needed.
         */
        public static String getDialogActivityTypesValueCsv() {
            StringBuffer sb = new StringBuffer();
            sb.append(ActivityType.DIALOG_WATCH.getValue()).append(",");
            sb.append(ActivityType.DIALOG_LEARN.getValue()).append(",");
            sb.append(ActivityType.DIALOG_SPEAK.getValue());
            return sb.toString();
        }
        
        /**
         * The order is the append order, not numeric:
         * "9,10,11,25,15,17,20,1,2,3,4,5,6,7,8,12,13,18". Ids 14, 16, 19, 21 to 24 and 26 to 29
         * are left out. The final COMPOSITE append has no comma, so the string ends cleanly
         * without trimming.
         */
        public static String getCourseActivityTypesValueCsv() {
            StringBuffer sb = new StringBuffer();
			sb.append(ActivityType.DIALOG_WATCH.getValue()).append(",");
			sb.append(ActivityType.DIALOG_LEARN.getValue()).append(",");
			sb.append(ActivityType.DIALOG_SPEAK.getValue()).append(",");
			sb.append(ActivityType.WORDQUIZ.getValue()).append(",");
            sb.append(ActivityType.WORDQUIZ_DIALOG.getValue()).append(",");
            sb.append(ActivityType.WORDQUIZ_COURSE.getValue()).append(",");
            sb.append(ActivityType.CLIPLIST_DYNAMIC_VOCABULARY.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_NAMED_WATCH.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_NAMED_LEARN.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_NAMED_SPEAK.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_PRONUNCIATION_WATCH.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_PRONUNCIATION_SPEAK.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_VOCABULARY_WATCH.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_VOCABULARY_LEARN.getValue()).append(",");
			sb.append(ActivityType.CLIPLIST_VOCABULARY_SPEAK.getValue()).append(",");
			sb.append(ActivityType.SIMPLE_PRONUNCIATION_ANIMATION.getValue()).append(",");
			sb.append(ActivityType.SIMPLE_PRONUNCIATION_PROGRESS.getValue()).append(",");
			sb.append(ActivityType.COMPOSITE.getValue());
            return sb.toString();
        }
        
        /**
         * Returns the dialog watch, learn and speak activity types.
         */
    	public static List<ActivityType> getDialogActivityTypes() {
    		// A new ArrayList is built on every call, so a caller that adds to or removes from the
    		// returned list does not affect what other callers get.
    		List<ActivityType> activityTypes = new ArrayList<ActivityType>();
    		
    		activityTypes.add(ActivityType.DIALOG_WATCH);
    		activityTypes.add(ActivityType.DIALOG_LEARN);
    		activityTypes.add(ActivityType.DIALOG_SPEAK);
    		
    		return activityTypes;
    	}
    	
        /**
         * Switching on the Integer unboxes it, so a null argument throws NullPointerException. The
         * cases repeat the ids given to the constructors, so a new constant also needs a case
         * here; otherwise fromInt returns null for it. Example: fromInt(17) gives WORDQUIZ_COURSE,
         * and fromInt(0) or fromInt(30) gives null.
         */
        public static ActivityType fromInt(Integer typeValue) {
            ActivityType actionType = null;
            switch (typeValue) {
                case 1:
                    actionType = ActivityType.CLIPLIST_NAMED_WATCH;
                    break;
                case 2:
                    actionType = ActivityType.CLIPLIST_NAMED_LEARN;
                    break;
                case 3:
                    actionType = ActivityType.CLIPLIST_NAMED_SPEAK;
                    break;
                case 4:
                    actionType = ActivityType.CLIPLIST_PRONUNCIATION_WATCH;
                    break;
                case 5:
                    actionType = ActivityType.CLIPLIST_PRONUNCIATION_SPEAK;
                    break;
                case 6:
                    actionType = ActivityType.CLIPLIST_VOCABULARY_WATCH;
                    break;
                case 7:
                    actionType = ActivityType.CLIPLIST_VOCABULARY_LEARN;
                    break;
                case 8:
                    actionType = ActivityType.CLIPLIST_VOCABULARY_SPEAK;
                    break;
                case 9:
                    actionType = ActivityType.DIALOG_WATCH;
                    break;
                case 10:
                    actionType = ActivityType.DIALOG_LEARN;
                    break;
                case 11:
                    actionType = ActivityType.DIALOG_SPEAK;
                    break;
                case 12:
                    actionType = ActivityType.SIMPLE_PRONUNCIATION_ANIMATION;
                    break;
                case 13:
                    actionType = ActivityType.SIMPLE_PRONUNCIATION_PROGRESS;
                    break;
                case 14:
                    actionType = ActivityType.SIMPLE_VIDEO;
                    break;
                case 15:
                    actionType = ActivityType.WORDQUIZ_DIALOG;
                    break;
                case 16:
                    actionType = ActivityType.DIALOG_PLAYLIST;
                    break;
                case 17:
                    actionType = ActivityType.WORDQUIZ_COURSE;
                    break;
                case 18:
                    actionType = ActivityType.COMPOSITE;
                    break;
                case 19:
                    actionType = ActivityType.SITE_ACTION_REGISTRATION;
                    break;
                case 20:
                    actionType = ActivityType.CLIPLIST_DYNAMIC_VOCABULARY;
                    break;
                case 21:
                    actionType = ActivityType.ASSESSMENT_VOCABULARY;
                    break;
                case 22:
                    actionType = ActivityType.ASSESSMENT_DIAGNOSTIC;
                    break;
                case 23:
                    actionType = ActivityType.READING;
                    break;
                case 24:
                    actionType = ActivityType.TEST;
                    break;
                case 25:
                    actionType = ActivityType.WORDQUIZ;
                    break;
                case 26:
                    actionType = ActivityType.BONUS_CUSTOMER_SERVICE;
                    break;
                case 27:
                    actionType = ActivityType.BONUS_PROMOTION_2000;
                    break;
                case 28:
                    actionType = ActivityType.BONUS_PROMOTION_6000;
                    break;
                case 29:
                    actionType = ActivityType.BONUS_PROMOTION_10000;
                    break;
                // Unmatched ids leave actionType null, so callers must handle a null result.
                default:
                    break;
            }
            return actionType;
        }
    }

    public static final int EVENTS_PER_BATCH = 10; 
    public enum ContactType {
        // @formatter:off
        GCM(0), 
        SKYPE(1),
        PHONE(2);
        // @formatter:on


        private int value;

        ContactType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    /**
     * Message codes are 0 to 23 in declaration order; fromInteger below maps them back and must be
     * kept in step with the constructor values.
     */
    public enum ServiceMessage {
        // @formatter:off
    	START_SYNC(0), 
		REGISTER_CLIENT(1), 
		UNREGISTER_CLIENT(2), 
		PULL_DIALOG_MACRO_PROGRESS(3), 
		PULL_DIALOG_MICRO_PROGRESS(4), 
		PULL_COURSE_MACRO_PROGRESS(5), 
		PULL_COURSE_MICRO_PROGRESS(6), 
		START_SYNC_COURSE_PROGRESS(7),
		START_SYNC_DIALOG_PROGRESS(8),
		TOKEN_EXPIRED(9),
		START_SEND_EVENTS_TIME_OUTS(10),
		SEND_EVENTS(11),
		DIALOG_PROGRESS_MACRO_LIST_UPDATED(12),
		FINISHED_SYNCING_COURSE_MACRO_PROGRESS(13),
		FINISHED_SYNCING_DIALOG_MACRO_PROGRESS(14),
		USER_ROLE_TYPE_CHANGED(15),
        UPDATE_PURCHASE_LIST(16),
		UPDATE_ROLE_TYPE(17),
		PRE_LOAD_USER_CONTENT_METADATA(18),
		LOADED_COURSE_METADATA_FROM_CONTENT_ACCESS(19),
		LOADED_DIALOG_METADATA_FROM_CONTENT_ACCESS(20),
		UPDATE_ACCOUNT_INFO_AND_PURCHASE(21),
		FINISHED_CLEAN_UP(22),
		PREPARE_FOR_TERMINATION(23);
		
		// @formatter:on

		private int value;
		
	    ServiceMessage(int value) {
	      this.value = value;
	    }
	    
	    public int getValue() {
	    	return value;
	    }
	    
	    /**
	     * Example: fromInteger(9) returns TOKEN_EXPIRED. Any value outside 0 to 23, such as 24 or
	     * -1, falls through to the default and returns null rather than throwing.
	     */
	    public static ServiceMessage fromInteger(int x) {
	        switch(x) {
		        case 0:
		            return START_SYNC;
		        case 1:
		            return REGISTER_CLIENT;
		        case 2:
		            return UNREGISTER_CLIENT;
		        case 3:
		            return PULL_DIALOG_MACRO_PROGRESS;
		        case 4:
		            return PULL_DIALOG_MICRO_PROGRESS;
		        case 5:
		            return PULL_COURSE_MACRO_PROGRESS;
		        case 6:
		            return PULL_COURSE_MICRO_PROGRESS;
		        case 7:
		            return START_SYNC_COURSE_PROGRESS;
		        case 8:
		            return START_SYNC_DIALOG_PROGRESS;
		        case 9:
		            return TOKEN_EXPIRED;
		        case 10:
		            return START_SEND_EVENTS_TIME_OUTS;
		        case 11:
		            return SEND_EVENTS;
		        case 12:
		            return DIALOG_PROGRESS_MACRO_LIST_UPDATED;
		        case 13:
		            return FINISHED_SYNCING_COURSE_MACRO_PROGRESS;
		        case 14:
		            return FINISHED_SYNCING_DIALOG_MACRO_PROGRESS;
		        case 15:
		            return USER_ROLE_TYPE_CHANGED;
		        case 16:
		            return UPDATE_PURCHASE_LIST;
		        case 17:
		            return UPDATE_ROLE_TYPE;
		        case 18:
		            return PRE_LOAD_USER_CONTENT_METADATA;
		        case 19:
		            return LOADED_COURSE_METADATA_FROM_CONTENT_ACCESS;
		        case 20:
		            return LOADED_DIALOG_METADATA_FROM_CONTENT_ACCESS;
		        case 21:
		            return UPDATE_ACCOUNT_INFO_AND_PURCHASE;
		        case 22:
		            return FINISHED_CLEAN_UP;
		        case 23:
		            return PREPARE_FOR_TERMINATION;
		        default:
		            break;
	        }
			return null;
	    }
	};
    

    /**
     * Numbering starts at 1, so each value is one more than its ordinal: TOO_LOUD has ordinal() 0
     * but getValue() 1.
     */
    public enum SpeakResultScoreRejectionCode {
        // @formatter:off
        TOO_LOUD(1),
        TOO_QUITE(2),
        POOR_SENSOR(3),
        JUNK_NOISE(4),
        EMPTY_FILE(5),
        NO_VOICE(6);
        // @formatter:on

        private int value;

        SpeakResultScoreRejectionCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    public enum SpokenLineStatus {
        // @formatter:off
        BAD(0),
        GOOD(1),
        REJECTED(2),
        FAILED(3);
        // @formatter:on

        private int value;

        SpokenLineStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SpokenWordStatus {
        // @formatter:off
        BAD(0),
        GOOD(1);
        // @formatter:on

        private int value;

        SpokenWordStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Shares its constant names and numbers 0 to 4 with SpokenPhonemeEvaluation, but the two are
     * separate types with no conversion between them.
     */
    public enum SpokenWordEvaluation {
        // @formatter:off
        MATCH(0),
        DELETION(1),
        INSERTION(2), 
        SUBSTITUTION(3), 
        PAUSE(4);
        // @formatter:on

        private int value;

        SpokenWordEvaluation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum SpokenPhonemeStatus {
        // @formatter:off
        BAD(0),
        GOOD(1);
        // @formatter:on

        private int value;

        private SpokenPhonemeStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Compares the input with each constant's name() ignoring case, so "good", "GOOD" and
         * "Good" all give GOOD. Any other text throws EcException with code ASSERT and the input
         * in the message. A null input throws NullPointerException, because equalsIgnoreCase is
         * called on it.
         */
        static public SpokenPhonemeStatus fromString(String value) throws EcException {
            // Every branch below either assigns result or throws, so this method never returns
            // null.
            SpokenPhonemeStatus result = null;
            if (value.equalsIgnoreCase(SpokenPhonemeStatus.GOOD.name())) {
                result = SpokenPhonemeStatus.GOOD;
            }
            else if (value.equalsIgnoreCase(SpokenPhonemeStatus.BAD.name())) {
                result = SpokenPhonemeStatus.BAD;
            }
            else {
                throw new EcException(EcException.Code.ASSERT, "Unable to convert String(" + value
                        + ") to SpokenPhonemeStatus.");
            }
            return result;
        }
    }

    public enum SpokenPhonemeEvaluation {
        // @formatter:off
        MATCH(0),
        DELETION(1),
        INSERTION(2), 
        SUBSTITUTION(3), 
        PAUSE(4);
        // @formatter:on

        private int value;

        private SpokenPhonemeEvaluation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Matches by name() ignoring case, not by number: "substitution" gives SUBSTITUTION, while
         * "3" matches no name and throws EcException ASSERT. A null input throws
         * NullPointerException on the first equalsIgnoreCase call.
         */
        static public SpokenPhonemeEvaluation fromString(String value) throws EcException {
            SpokenPhonemeEvaluation result = null;
            if (value.equalsIgnoreCase(SpokenPhonemeEvaluation.MATCH.name())) {
                result = SpokenPhonemeEvaluation.MATCH;
            }
            else if (value.equalsIgnoreCase(SpokenPhonemeEvaluation.DELETION.name())) {
                result = SpokenPhonemeEvaluation.DELETION;
            }
            else if (value.equalsIgnoreCase(SpokenPhonemeEvaluation.INSERTION.name())) {
                result = SpokenPhonemeEvaluation.INSERTION;
            }
            else if (value.equalsIgnoreCase(SpokenPhonemeEvaluation.SUBSTITUTION.name())) {
                result = SpokenPhonemeEvaluation.SUBSTITUTION;
            }
            else if (value.equalsIgnoreCase(SpokenPhonemeEvaluation.PAUSE.name())) {
                result = SpokenPhonemeEvaluation.PAUSE;
            }
            else {
                throw new EcException(EcException.Code.ASSERT, "Unable to convert String(" + value
                        + ") to SpokenPhonemeEvaluation.");
            }
            return result;
        }
    }

    /**
     * ALL uses -1, and the others run from 0 to 6, so getValue() is one less than ordinal() for
     * every constant.
     */
    public enum SortBy {
        // @formatter:off
        ALL(-1),
        EASIEST(0),
        HARDEST(1),
        MOST_RECENT(2), 
        MOST_POPULAR(3),
        TRENDING(4),
        MY_FAVORITES(5),
        LAST_VIEWED(6);
        // @formatter:on

        private int value;

        SortBy(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Each value is the HTTP status number in the constant name. There is no reverse lookup, so a
     * status not listed, such as 500, has no constant here.
     */
    public enum ResponseCode {
        // @formatter:off
        HTTP_200(200),
        HTTP_304(304),
        HTTP_401(401),
        HTTP_404(404),
        HTTP_405(405),
        HTTP_503(503);
        // @formatter:on

        private int value;

        ResponseCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The constant name and the key string do not always match: TOPIC_ID sends "goalID" and
     * EXCLUDE_COMPLETED_ACTIVITY sends "excludeCompletedActivityTypeIDs". Build query strings from
     * getValue(), not name().
     */
    public enum QueryParamKey {
        // @formatter:off
        SERVICE_API("serviceApi"), 
        TOPIC_ID("goalID"), 
        SORT_BY("sortBy"), 
        DIFFICULTY("difficulty"), 
        SITE_LANGUAGE("siteLanguage"), 
        PAGE("page"), 
        PAGE_SIZE("pageSize"), 
        FIELDS("fields"), 
        PARTNER_ID("partnerID"),
        CHINA("china"),
        MOBILE("mobile"),
        EMAIL("email"),
        PASSWORD("password"),
        NAME("name"),
        IS_TEACHER("isTeacher"),
        NATIVE_LANGUAGE("nativeLanguage"),
        PERMISSIONS("permissions"),
        DEVICE_ID("deviceID"),
        PHONE("phone"),
        APPLICATION_NAME("applicationName"),
        APPLICATION_BUILD_DATE("applicationBuildDate"),
        VISITOR_ID("visitorID"),
        ARRIVAL_ID("arrivalID"),
        IDENTITY_ID("identityID"),
        FACEBOOK_ACCESS_TOKEN("facebookAccessToken"),
        FACEBOOK_ID("facebookID"),
        DIALOG_ID("dialogID"),
        DIALOG_IDS("dialogIDs"),
        COMPLETE("complete"),
        ACCOUNT_ID("accountID"),
        HASH("hash"),
        ACTIVITY_TYPE_IDS("activityTypeIDs"),
        FROM("from"),
        COURSE_ID("courseID"),
        COURSE_IDS("courseIDs"),
        ACCOUNT_IDS("accountIDs"),
        MOBILE_STORE_APP_ID("mobileStoreAppId"),
        MOBILE_STORE_APP_VERSION("mobileStoreAppVersion"),
        UNIT_ID("unitID"),
        EXCLUDE_COMPLETED_ACTIVITY("excludeCompletedActivityTypeIDs"),
        TIMEZONE("timezone"),
        CONTACT_TYPE("contactType"),
        CONTACT_VALUE("contactValue"),
        PACKAGE_NAME("packageName"),
        CONTACT_INFORMATION_ID("contactInformationID");
        // @formatter:on

        private String value;

        QueryParamKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Values are sent under the key QueryParamKey.TOPIC_ID ("goalID"). ALL is -1, and CAREER jumps
     * to 63 after the run 1 to 6, so ordinal() cannot stand in for getValue().
     */
    public enum Topic {
        // values used for query parameter "goalID"
        // @formatter:off
        ALL(-1), 
        TRAVEL(1), 
        MEDIA(2), 
        BUSINESS(3), 
        ACADEMIC(4), 
        SOCIAL(5),
        YOUNG_LEARNERS(6),
        CAREER(63);
        // @formatter:on

        private int value;

        Topic(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 1000 * 60 * 60 * 24 is computed in int as 86,400,000, well below the int limit, and then
     * widened to long.
     */
    public static final long CONTENT_MAX_AGE_MSEC = 1000 * 60 * 60 * 24; // 24 hours
    /**
     * Values are long and not in declaration order (TEACHER 7 comes before ADMIN 3, and
     * CANCEL_SUBSCRIPTION is -1). Numbers 4, 12, 17, 23 and 24 are unused between -1 and 28. No
     * reverse lookup is defined here.
     */
    public enum RoleType {
        // @formatter:off
        ANONYMOUS(0), 
        STUDENT(1), 
        TEACHER(7), 
        ADMIN(3), 
        CANCEL_SUBSCRIPTION(-1), 
        PREMIUM_USER(2), 
        CORPORATE_USER(8), 
        STAFF(10), 
        TRANSCRIBER(5), 
        SPEECH_RESEARCHER(6), 
        BETA_TESTERS(11), 
        UNREGISTERED(9), 
        PREMIUM_SEAT(13), 
        CHANNEL_ADMIN(14), 
        MECHANICAL_TURK_WORKER(15), 
        RESTRICTED(16), 
        GRANDFATHER(18), 
        WHAT_IS_19(19), 
        PREMIUM_STUDENT(20), 
        PLATINUM(21), 
        TEST(22), 
        SERVER(25), 
        PROXY(26), 
        ENROLLED_IN_CLASS(27),
        MOBILE_PREMIUM(28);
        // @formatter:on

        private long value;

        RoleType(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public enum PartsOfSpeech {
        // @formatter:off
        NOUN("noun"), 
        VERB("verb"), 
        PRONOUN("pronoun"), 
        ADJECTIVE("adjective"), 
        ADVERB("adverb"), 
        CONJUNCTION("conjunction"), 
        INTERJECTION("interjection"), 
        PREPOSITION("preposition"), 
        ARTICLE("article");
        // @formatter:on

        private String value;

        PartsOfSpeech(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Gets the PartsOfSpeech enum based on the value.
         * 
         * @throws EcException if no part of speech has the given value
         */
        public static PartsOfSpeech getByValue(String partOfSpeechValue) throws EcException {
            PartsOfSpeech result = null;

            // The match is exact and case-sensitive against the lowercase strings, so "noun" gives
            // NOUN but "Noun" matches nothing. The loop stops at the first match.
            for (PartsOfSpeech partsOfSpeech : PartsOfSpeech.values()) {
                if (partsOfSpeech.getValue().equals(partOfSpeechValue)) {
                    result = partsOfSpeech;
                    break;
                }
            }

            // A null argument reaches here too, because equals(null) is false for every constant,
            // so it throws EcException UNHANDLED rather than NullPointerException.
            if (result == null) {
                throw new EcException(EcException.Code.UNHANDLED, "Unsupported parts of speech");
            }
            return result;
        }
    }

    public enum ProgressStatus {
        // @formatter:off
        NOT_STARTED(-1), 
        STARTED(0), 
        COMPLETED(1);
        // @formatter:on
        private int value;

        ProgressStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
        
        /**
         * Linear scan over the three constants: toEnum(1) gives COMPLETED and toEnum(-1) gives
         * NOT_STARTED. Any other value, such as 2, throws java.lang.Error, which catch (Exception)
         * blocks do not intercept.
         */
        public static ProgressStatus toEnum(int value) {
            for(ProgressStatus flag : ProgressStatus.values()) {
                if(flag.getValue() == value) return flag;
            }
            throw new Error("flag not supported in ProgressFlag");
        }
    }
    
    /**
     * Each constant carries a display string with only the first letter capitalised ("Studied"),
     * kept separate from name(), which is "STUDIED".
     */
    public enum WordEventSubType {
        // @formatter:off
        STUDIED(0, "Studied"), 
        TYPED(1, "Typed"), 
        VIEWED(2, "Viewed");
        // @formatter:on

        private int value;
        private String string;

        WordEventSubType(int value, String string) {
            this.value = value;
            this.string = string;
        }

        public int getValue() {
            return value;
        }

        public String getString() {
            return string;
        }
    }

    public enum LoginType {
        // @formatter:off
        ANONYMOUS(0), 
        EMAIL(1), 
        FACEBOOK(2),
        PARTNER(3);
        // @formatter:on
        
        private int value;

        LoginType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    public enum LearnedWordState {
        // @formatter:off
        INCORRECT(0), 
        CORRECT(1);
        // @formatter:on

        private int value;

        LearnedWordState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum PurchaseStatus {
        // @formatter:off
        PURCHASED(0), 
        CANCELED(1), 
        REDUNDED(2);
        // @formatter:on
        
        private int value;

        PurchaseStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };

    public enum PurchaseType {
        // @formatter:off
        SUBSCRIPTION(0);
        // @formatter:on
        
        private int value;

        PurchaseType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
        
        /**
         * Only 0 maps to SUBSCRIPTION; any other int throws java.lang.Error, which is not a
         * subclass of Exception.
         */
        public static PurchaseType toEnum(int value) {
            for(PurchaseType type : PurchaseType.values()) {
                if(type.getValue() == value) return type;
            }
            throw new Error("flag not supported in PurchaseType");
        }
    };

    public enum EventStatus {
        // @formatter:off
        SENT(0), 
        PENDING(1);
        // @formatter:on

        private int value;

        EventStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    public enum ValidationStatus {
        // @formatter:off
        PASSED(0), 
        FAILED(1);
        // @formatter:on

        private int value;

        ValidationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
        
        /**
         * 0 gives PASSED and 1 gives FAILED; any other value throws java.lang.Error instead of
         * returning null.
         */
        public static ValidationStatus toEnum(int value) {
            for(ValidationStatus flag : ValidationStatus.values()) {
                if(flag.getValue() == value) return flag;
            }
            throw new Error("flag not supported in ValidationStatus");
        }
        
    }

    /**
     * These codes run from 1001 to 1008 with no repeats, so each value identifies one meaning; a
     * new code must not reuse one of these numbers.
     */
    public static final int PAYWALL_REQUEST_CODE = 1001;
    public static final int PAYWALL_RESULT_CODE = 1002;
    public static final int PAYWALL_PURCHASE_SUCCESSFUL = 1003;
	public static final int PAYWALL_BILLING_NOT_SUPPORTED = 1004;
	public static final int PAYWALL_FROM_PREMIUM = 1005;
	public static final int PAYWALL_WEB_REQUEST_CODE = 1006;
	public static final int LOGOUT_RESULT_CODE = 1007;
	public static final int PAYWALL_PURCHASE_TOKEN_INVALID = 1008;
	
    /**
     * Null until the first getDialogMetadataFieldValues call, then holds the built string for as
     * long as the class stays loaded. Access is not synchronized.
     */
    private static String dialogMetadataFieldValues;
	
	/**
	 * Prepares the field values used to later load dialog metadata
	 */
	public static String getDialogMetadataFieldValues(final Context context) {	
	    // The string is built only when the cache is empty, so the Context matters only on the
	    // first call; later calls return the cached text whatever context they pass.
	    if(dialogMetadataFieldValues == null) {
    		final StringBuffer sb = new StringBuffer();
    	    sb.append("dialogID,");
    	    sb.append("title,");
    	    sb.append("description,");
    	    sb.append("difficulty,");
    	    sb.append("duration,");
    	    sb.append("dateModified,");
    	    sb.append("dateFirstPublished,");
    	    sb.append("viewCountsMonthly,");
    	    sb.append("viewCountsTotal,");
    	    sb.append("popularityWeight,");
    	    sb.append("slowSpeakAudioURL,");
    	    sb.append("dialogURL,");
    	    sb.append("thumbnailURL,");
    	    sb.append("featurePictureURL,");
    	    sb.append("demoPictureURL,");
    	    sb.append("dialogM4aAudioURL,");
    	    // When LibUtils.isTablet returns true the list asks for mediumVideoURL, otherwise
    	    // smallVideoURL. Because the result is cached, this choice is made once and reused.
    	    sb.append(LibUtils.isTablet(context) ? "mediumVideoURL," : "smallVideoURL,");
    	    sb.append("isPromotionalDialog,");
    	    // goalID is appended without a comma, so the finished string has 19 field names
    	    // separated by 18 commas and no trailing comma.
    	    sb.append("goalID");
    	    
    	    dialogMetadataFieldValues = sb.toString();
	    }
	    return dialogMetadataFieldValues;
	};
}
