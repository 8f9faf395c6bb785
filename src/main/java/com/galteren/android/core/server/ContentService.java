package com.galteren.android.core.server;

import android.content.Context;
import android.util.Log;
import android.util.TimingLogger;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.Content;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.util.CipherUtil;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.GA;
import com.galteren.android.core.util.LibUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Response;

/**
 * Service connector for content. Contains helper methods
 * that will build the URI for specific resource (e.g. Dialog list, Dialog
 * Activity list, etc...).
 *
 * NOTE:  The Content Service is deprecated.
 */
@Deprecated
public class ContentService extends Service {
    /**
     * Function that retrieve a single course object from the bridge.  The course object will contain only course data
     * that does not include units/dialogs/etc.
     * @param c Context
     * @param courseId  ID of the course
     * @return JSONObject - course data
     * @throws JSONException
     * @throws org.apache.http.auth.AuthenticationException
     */
    public static JSONObject getCourse(Context c, int courseId) throws JSONException, AuthenticationException {
        GA.startSpeedTracking("RemoteCourse");
        String url;

        try {
            url = Config.getBridgeApiUrl(c) + c.getString(R.string.course_api) + "/" + courseId;

            Response response = get(c, getService(c), url);

            GA.stopSpeedTracking("ContentService", "RemoteCourse", url);
            return createJsonObject(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
            GA.cancelSpeedTracking("RemoteCourse");
        }
        return null;
    }

    /**
     * Function that will create a JSON object that contains the entire list of topics.
     * @param c Context
     * @param partnerID partner ID
     * @return a list of topic data as JSONArray
     * @throws JSONException
     * @throws org.apache.http.auth.AuthenticationException
     */
    public static JSONArray getTopicList(Context c,int partnerID) throws JSONException, AuthenticationException {
        String url;

        try {
            url = Config.getBridgeApiUrl(c) + c.getString(R.string.goal_api);
            url += "/?partnerID=" + partnerID;

            Response response = get(c, getService(c), url);

            // Calling getHeaders on a null response throws NullPointerException before the header
            // is parsed.
            System.out.println("====================== " +response.getHeaders());
            // A missing Cache-Control header stores a max age of 0 for topics.
            ModelHelper.setTopicMaxAge(parseMaxAge(response.getHeader("Cache-Control")));

            return createJsonArray(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the max-age directive of a Cache-Control header.
     * @param cacheControl header value, may be null
     * @return max-age in milliseconds, or 0 if absent
     */
    private static long parseMaxAge(String cacheControl) {
        if (cacheControl == null) {
            return 0;
        }
        // The first max-age match wins, and the match is not anchored, so "s-maxage" is not
        // mistaken for it but a longer directive name ending in "max-age" would be.
        Pattern pattern = Pattern.compile("max-age=[\\d]+");
        Matcher matcher = pattern.matcher(cacheControl);
        if (matcher.find()) {
            // Keeps only the digits after "max-age=" and converts seconds to milliseconds, e.g.
            // "public, max-age=300" gives 300000. Digits too many for a long make parseLong throw
            // NumberFormatException.
            return Long.parseLong(matcher.group().split("=")[1]) * 1000;
        }
        return 0;
    }

    /**
     * Function that will retrieve a json object of a given Dialog.
     * @param c Context
     * @param dialogId dialog ID
     * @return a single dialog object as JSONObject
     * @throws JSONException
     */
    public static JSONObject getDialog(Context c, int dialogId, boolean complete) throws JSONException {
        JSONObject jsonResult = null;
        Response response;
        String url = getOpenOrCloseEndPointDialogURL(c, dialogId);
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("complete", Boolean.toString(complete));

        try {
            // The closed endpoint path returns null on an HTTP or authentication error, so
            // createJsonObject then logs a warning and this method returns null rather than
            // throwing.
            response = getOpenOrCloseEndPointResponse(c, url, parameterMap);
            // This stops a timer that is never started in this method. The stop and cancel calls
            // rely on a "RemoteDialog" tracker begun by the caller.
            GA.stopSpeedTracking("ContentService", "RemoteDialog", (new StringBuilder(url).append(", DialogID:")
                    .append(dialogId).toString()));
            jsonResult = createJsonObject(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
            GA.cancelSpeedTracking("RemoteDialog");
        }

        return jsonResult;
    }

    /**
     * Function that will return the json object for a quiz given an activity id and a course.
     * @param c Context
     * @param activityId activity ID
     * @param courseId optional course ID.  May be null
     * @return Json data for the quiz as a String
     * @throws JSONException
     * @throws AuthenticationException
     */
    public static String  getVocabQuiz (Context c, int activityId, Integer courseId) throws JSONException, AuthenticationException {
        String url;
        GA.startSpeedTracking("RemoteQuiz");
        try {
            // Default the URL
            url = Config.getBridgeApiUrl(c);

            // With a course ID the quiz URL format takes two arguments, without one it takes only
            // the activity ID.
            if (courseId != null) {
                // Include the course in the URL
                url += c.getString(R.string.vocab_quiz_with_course_api, activityId, courseId);
            } else {
                // Create the URL without any additional data
                url += c.getString(R.string.vocab_quiz_api, activityId);
            }

            Response response = get(c, getService(c), url);
            GA.stopSpeedTracking("ContentService", "RemoteQuiz", (new StringBuilder(url).append(", ActivityID:")
                    .append(activityId).toString()));
            // The raw body is returned unparsed, so callers get the quiz JSON as text.
            return response.getBody();
        } catch (HttpResponseException e) {
            e.printStackTrace();
            GA.cancelSpeedTracking("RemoteQuiz");
        }
        return null;
    }

    /**
     * Function that will to a get request to Account API and return json which contains class list from account.
     *
     * @param c Context
     * @param acct Account
     * @return class list for a given account as JSONArray
     */
    public static JSONArray getActiveClassForAccount(Context c, Models.Account acct) throws JSONException, AuthenticationException {
        String url;
        JSONArray curr = null;

        // Account ID is formatted into the class_api string resource; acct must not be null.
        url = Config.getBridgeApiUrl(c) + c.getString(R.string.class_api, acct.getId());

        try {
            Response response = get(c, getService(c), url);
            curr = createJsonArray(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        return curr;
    }

    /**
     * Fetches the course list of every class in the account and concatenates them into one array.
     * A null class list gives an empty array, and any HTTP error discards all results and returns
     * null.
     */
    public static JSONArray getCoursesForAccount(Context c, Models.Account acct) throws JSONException, AuthenticationException {
        try {
            List<Integer> classes = acct.getClassList();

            JSONArray array = new JSONArray();
            if(classes != null){
                for ( int classCounter = 0; classCounter < classes.size(); classCounter++) {
                    String url = Config.getBridgeApiUrl(c) + c.getString(R.string.course_api, classes.get(classCounter));
                    Response response = get(c, getService(c), url);
                    JSONArray curr = createJsonArray(response);
                    // The first class's array is adopted as the result itself. A later class with
                    // an empty array leaves the result unchanged, and a null array from an empty
                    // body throws NullPointerException on length().
                    if ( array.length() == 0) {
                        array = curr;
                    } else {
                        // Courses are appended in class order. A course shared by two classes
                        // appears twice.
                        for (int courseCounter = 0; courseCounter < curr.length(); courseCounter++) {
                            array.put(curr.get(courseCounter));
                        }
                    }
                }
                return  array;
            }
            return array;
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An activeClass of 0 means no class and returns an empty array without a request.
     */
    public static JSONArray getCoursesForAccountWithActiveClass(Context c, int activeClass) throws JSONException, AuthenticationException {
        try {
            JSONArray array = new JSONArray();
            if (activeClass != 0) {
                String url = Config.getBridgeApiUrl(c) + c.getString(R.string.course_api, activeClass);
                Response response = get(c, getService(c), url);
                JSONArray curr = createJsonArray(response);
                // The array is always empty here, so the result is the fetched array as is, and
                // can be null if the body was null.
                if ( array.length() == 0) {
                    array = curr;
                } else {
                    for (int courseCounter = 0; courseCounter < curr.length(); courseCounter++) {
                        array.put(curr.get(courseCounter));
                    }
                }
            }
            return array;
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Utility method to search the dialogs list from content service for a given service key.
     * @param ctx Context
     * @param serviceKey ServiceKey
     * @param goalID - TopicID
     * @param sortBy
     * @param difficultyLevel
     * @param page
     * @param pageSize
     * @return a list dialog objects as JSONArray
     * @throws AuthenticationException
     * @throws JSONException
     */
    public static JSONArray searchDialogsForServiceKey(Context ctx, Models.ServiceKey serviceKey, Integer goalID,
                                                       Integer sortBy, Content.DifficultyLevel difficultyLevel,
                                                       Integer page, Integer pageSize) throws AuthenticationException, JSONException {
        String url;

        try {
            Map<String, String> parameterMap = new HashMap<String, String>();
            TimingLogger timings = new TimingLogger("TIMING", "Content Service");

            timings.addSplit("Before Get Dialogs");
            url = Config.getBridgeApiUrl(ctx) + ctx.getString(R.string.dialog_api);

            // goalID is optional, but sortBy, page, pageSize and difficultyLevel must be non-null:
            // unboxing a null throws NullPointerException.
            if (goalID != null) {
                parameterMap.put("goalID", Integer.toString(goalID));
            }
            parameterMap.put("sortBy", Integer.toString(sortBy));
            parameterMap.put("page", Integer.toString(page));
            parameterMap.put("pageSize", Integer.toString(pageSize));
            parameterMap.put("difficulty", difficultyLevel.getRangeCSV());

            // Open endpoint parameters are added whenever the open endpoint is enabled, even if
            // the request later goes to the closed endpoint for a signed-in user.
            if (Config.getOpenEndPoint(ctx)) {
                appendOpenEndPointRequiredParameters(ctx, parameterMap);
            }

            parameterMap.put("fields", ctx.getString(R.string.dialog_api_fields,
                    (LibUtils.isTablet(ctx) ? "mediumVideoURL" : "smallVideoURL")));

            // The response can be null if the closed endpoint failed, and then null is returned.
            Response response = getOpenOrCloseEndPointResponse(ctx, url, parameterMap);
            timings.addSplit("After Get Dialogs");
            timings.dumpToLog();
            if (response == null) {
                return null;
            }

            // Max age and fetch time are stored as strings on the service key so the cached list
            // can be judged stale later.
            serviceKey.setMaxAge(String.valueOf(parseMaxAge(response.getHeader("Cache-Control"))));
            serviceKey.setFetchTime(String.valueOf(System.currentTimeMillis()));

            // The body is decrypted only when the request went to the open endpoint.
            boolean openEndPoint = Config.getOpenEndPoint(ctx) && !new Preferences(ctx).isUserLoggedIn()
                    && Config.getPartnerID(ctx) != null;
            return openEndPoint ? createJsonArrayFromEncryptedResponse(response.getBody()) : createJsonArray(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Function that will create a list of Dialog object.  It supports a dialog list for
     * a pre-defined goal.  (e.g. daily dialogs gets dialog based on topic)
     *
     * @param c Context
     * @param difficulties array of integer containing values of 1, 2, 3 (easy, medium, hard).
     * @param sortBy value for order by sorting the result as int
     * @param page current page of the result
     * @param pageSize how many dialogs to receive per request
     * @param goalId pre-defined goal id.   If this value is -1, it will remove the goal parameter.
     * @return list of dialogs
     * @throws JSONException
     */
    public static JSONArray searchDialogs(Context c, int[] difficulties, int sortBy, int page, int pageSize, int goalId) throws JSONException, AuthenticationException {
        try {
            Response response;
            // Builds a comma-separated list, e.g. {1, 2, 3} becomes "1,2,3". Capacity of two chars
            // per value fits one-digit values and commas.
            StringBuffer diffs = new StringBuffer(difficulties.length * 2);
            for (int i = 0; i < difficulties.length; i++) {
                diffs.append(difficulties[i]);
                if (i < difficulties.length - 1) {
                    diffs.append(',');
                }
            }
            // -1 selects the URL format without a goal.
            if (goalId == -1) {
                response = get(c, getService(c), Config.getBridgeApiUrl(c) + c.getString(R.string.dialog_api_all, sortBy, page, pageSize,
                        diffs.toString(), (LibUtils.isTablet(c) ? "mediumVideoURL" : "smallVideoURL"), null));
            } else {
                response = get(c, getService(c), Config.getBridgeApiUrl(c) + c.getString(R.string.dialog_api_with_fields, goalId, sortBy, page, pageSize,
                        diffs.toString(), (LibUtils.isTablet(c) ? "mediumVideoURL" : "smallVideoURL"), null));
            }
            // Dialog max age and fetch time are recorded together so the dialog cache can be
            // checked for expiry.
            ModelHelper.setDialogMaxAge(parseMaxAge(response.getHeader("Cache-Control")));
            ModelHelper.setDialogFetchedTime(System.currentTimeMillis());
            return createJsonArray(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Function that get unit list for a given course.
     * @param c Context
     * @param courseId
     * @return contains all unit data for a course.
     * @throws org.apache.http.auth.AuthenticationException
     * @throws JSONException
     */
    public static JSONArray getUnits(Context c, int courseId) throws JSONException, AuthenticationException {
        GA.startSpeedTracking("RemoteUnits");
        String url;
        try {
            url = Config.getBridgeApiUrl(c) + c.getString(R.string.unit_api);
            Response response = get(c, getService(c), url, "courseID", Integer.toString(courseId));
            GA.stopSpeedTracking("ContentService", "RemoteUnits", (new StringBuilder(url).append(", CourseID:").append(courseId).toString()));

            return createJsonArray(response);
        } catch (HttpResponseException e) {
            // A 404 means the course has no units and yields an empty array, unlike other HTTP
            // errors which yield null.
            if (e.getStatusCode() == 404) {
                GA.cancelSpeedTracking("RemoteUnits");
                return new JSONArray();
            } else {
                e.printStackTrace();
            }
            // Every non-404 error also cancels the timer, so each start is matched by one stop or
            // cancel.
            GA.cancelSpeedTracking("RemoteUnits");
        }

        return null;
    }

    /**
     * Function that gets a list of lines for a given dialog.
     * @param c Context
     * @param dialogId dialog ID
     * @return a list of line objects as JSONArray
     * @throws org.apache.http.auth.AuthenticationException
     * @throws JSONException
     */
    public static JSONArray getLines(Context c, int dialogId) throws JSONException, AuthenticationException {
        GA.startSpeedTracking("RemoteLines");
        String url;

        try {
            url = Config.getBridgeApiUrl(c) + c.getString(R.string.line_api);
            Response response = get(c, getService(c), url, "dialogID", Integer.toString(dialogId));
            GA.stopSpeedTracking("ContentService", "RemoteLines", (new StringBuilder(url).append(", DialogID:").append(dialogId).toString()));
            return createJsonArray(response);
        } catch (HttpResponseException e) {
            // A 404 is read as a dialog without lines and gives an empty array.
            if (e.getStatusCode() == 404) {
                GA.cancelSpeedTracking("RemoteLines");
                return new JSONArray();
            } else {
                e.printStackTrace();
            }
            GA.cancelSpeedTracking("RemoteLines");
        }

        return null;
    }

    /**
     *
     * @param c Context
     * @param lineID Line ID
     * @return list of words as JSONArray
     * @throws JSONException
     * @throws org.apache.http.auth.AuthenticationException
     */
    public static JSONArray getWords(Context c, int lineID) throws JSONException, AuthenticationException {
        GA.startSpeedTracking("RemoteWords");
        String url;

        try {
            url = Config.getBridgeApiUrl(c) + c.getString(R.string.word_api);
            Response response = get(c, getService(c), url, "dialogLineID", Integer.toString(lineID));
            GA.stopSpeedTracking("ContentService", "RemoteWords", (new StringBuilder(url).append(", dialogLineID:")
                    .append(lineID).toString()));

            return createJsonArray(response);
        } catch (HttpResponseException e) {
            // A 404 is read as a line without words and gives an empty array.
            if (e.getStatusCode() == 404) {
                GA.cancelSpeedTracking("RemoteWords");
                return new JSONArray();
            } else {
                e.printStackTrace();
            }
            GA.cancelSpeedTracking("RemoteWords");
        }

        return null;
    }

    /**
     * Function that returns a list of activities for a given unit.
     * @param c Context
     * @param unitId unit ID
     * @return a list of activities as JSONArray
     * @throws org.apache.http.auth.AuthenticationException
     * @throws JSONException
     */
    public static JSONArray getActivities(Context c, int unitId) throws JSONException, AuthenticationException {
        GA.startSpeedTracking("RemoteUnitActivities");
        String url = getOpenOrCloseEndPointActivitiesURL(c, unitId);
        Map<String, String> parameterMap = new HashMap<String, String>();
        // This parameter is sent on both endpoint paths.
        parameterMap.put("unitId", Integer.toString(unitId));
        Response response = null;
        try {
            response = getOpenOrCloseEndPointResponse(c, url, parameterMap);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }

        // Failures caught here and inside getOpenOrCloseEndPointResponse both end as a null
        // response, so the timer is cancelled and null returned.
        if (response == null || response.getBody() == null) {
            GA.cancelSpeedTracking("RemoteUnitActivities");
            return null;
        } else {
            GA.stopSpeedTracking("ContentService", "RemoteUnitActivities", (new StringBuilder(url).append(", UnitID:")
                    .append(unitId).toString()));
            return createJsonArray(response);
        }
    }

    /**
     * Function that will retrieve a list of activity records from for the
     * dialog as JSONArray.
     * @param c Context
     * @param dialogId  Dialog ID
     * @return list of activities as JSONArray
     * @throws JSONException
     * @throws org.apache.http.auth.AuthenticationException
     */
    public static JSONArray getDialogActivities(Context c, int dialogId) throws JSONException, AuthenticationException {
        GA.startSpeedTracking("RemoteDialogActivities");
        Response response;

        // The activities URL builder is given the dialog ID in place of the unit ID it also
        // serves.
        String url = getOpenOrCloseEndPointActivitiesURL(c, dialogId);
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("dialogID", Integer.toString(dialogId));

        try {
            response = getOpenOrCloseEndPointResponse(c, url, parameterMap);
            GA.stopSpeedTracking("ContentService", "RemoteDialogActivities", (new StringBuilder(url).append(", DialogID:")
                    .append(dialogId).toString()));
            return createJsonArray(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        // Reached only after an HttpResponseException, since success returns from inside the try.
        GA.cancelSpeedTracking("RemoteDialogActivities");

        return null;
    }

    public static JSONArray getTutorScheduleJSONArray(Context c, String paramurl) throws JSONException, AuthenticationException {
        String url;
        Response response;
        try {
            url = "https://tutor.devenglishcentral.com/rest/timeslot";
            String[] keys = new String[3];
            keys[0] = "sessionType";
            keys[1] = "fromDate";
            keys[2] = "isReschedule";
            String[] values = new String[3];
            values[0] = "LT";
            values[1] = "2014-02-26T07:13:36.085Z";
            values[2] = "false";
            response = get(c, getService(c), url, keys, values);
            return createJsonArray(response);
        } catch (HttpResponseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * These parameters are needed by the open endpoint, which has no signed-in account to identify
     * the site language, region and partner.
     */
    private static void appendOpenEndPointRequiredParameters(Context ctx, Map<String, String> parameterMap) {
        parameterMap.put("siteLanguage", Config.getSiteLanguage(ctx));
        parameterMap.put("china", Boolean.toString(Config.isRegionCDNChina(ctx)));
        parameterMap.put("partnerID", Integer.toString(Config.getPartnerID(ctx)));
        parameterMap.put("mobile", "true");
    }

    private static String getOpenOrCloseEndPointDialogURL(Context c, int dialogId) {
        Preferences pref = new Preferences(c);

        // The open endpoint is used only when it is enabled, no user is signed in and a partner ID
        // is set. The same three conditions must stay in step with getOpenOrCloseEndPointResponse.
        return (Config.getOpenEndPoint(c) && !pref.isUserLoggedIn() && Config.getPartnerID(c) != null) ?
                Config.getBridgeApiUrl(c) + c.getString(R.string.dialog_open_endpoint_api, dialogId, Config.getSiteLanguage(c),
                        Boolean.toString(Config.isRegionCDNChina(c)), Config.getPartnerID(c)) :
                Config.getBridgeApiUrl(c) + c.getString(R.string.dialog_api) + "/" + dialogId;
    }

    private static String getOpenOrCloseEndPointActivitiesURL(Context c, int dialogId) {
        Preferences pref = new Preferences(c);

        return (Config.getOpenEndPoint(c) && !pref.isUserLoggedIn() && Config.getPartnerID(c) != null) ?
                Config.getBridgeApiUrl(c) + c.getString(R.string.activity_open_endpoint_api, dialogId, Config.getSiteLanguage(c),
                        Boolean.toString(Config.isRegionCDNChina(c)), Config.getPartnerID(c)) :
                Config.getBridgeApiUrl(c) + c.getString(R.string.activity_api);
    }

    /**
     * Private utility method that determines how to get the response
     * based on sign-in vs. signed out account. Either routes the request to the open endpoint
     * or closed endpoint depending on the status of the account.
     * @param c - Context
     * @param url - url of the webservice call need to be make (e.g. Either open or close endpoint)
     * @return Response
     * @throws JSONException
     * @throws HttpResponseException
     */
    private static Response getOpenOrCloseEndPointResponse(Context c, String url,
                                                           Map<String, String> parameterMap)
                                                            throws JSONException, HttpResponseException {
        Response response = null;
        Preferences pref = new Preferences(c);

        // Must match the condition in the URL builders so the request goes to the endpoint its URL
        // was built for.
        if (Config.getOpenEndPoint(c) && !pref.isUserLoggedIn() && Config.getPartnerID(c) != null) {
            response = getOpenEndPointResponse(c, url, parameterMap);
        } else {
            try {
                response = get(c, getService(c), url, parameterMap);
            } catch (AuthenticationException e) {
                e.printStackTrace();
            } catch (HttpResponseException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Private utility method that will create a JSONObject from the response.
     * @param response - Response object from Scribe
     * @return a json object
     * @throws JSONException
     */
    private static JSONObject createJsonObject(Response response) throws JSONException {
        JSONObject object = null;

        if (response != null) {
            String body = getResponseBody(response);

            if (body != null) {
                object = new JSONObject(body);
            }
        } else {
            warning("Cannot create a JSON Object.  Response was null.");
        }

        return object;
    }

    /**
     * Private utility method that will create a JSONArray from the response.
     * @param response - Response object from Scribe
     * @return a json array
     * @throws JSONException
     */
    private static JSONArray createJsonArray(Response response) throws JSONException {
        JSONArray array = null;

        if (response != null) {
            String body = getResponseBody(response);

            // A null body gives a null array; a body that is not a JSON array throws
            // JSONException.
            if (body != null) {
                array = new JSONArray(body);
            }
        } else {
            warning("Cannot create a JSON Array.  Response was null.");
        }

        return array;
    }

    /**
     * Private utility method that will decrypt the response body and create a JSONArray from the response.
     * @param encryptedResponseBody an encrypted response body that needs to be decrypted
     * @return a json array
     * @throws JSONException json exception
     */
    private static JSONArray createJsonArrayFromEncryptedResponse(String encryptedResponseBody) throws JSONException {
        JSONArray array = null;

        if (encryptedResponseBody != null) {
            String decryptedResponse = null;

            try {
                // Any decryption failure is logged and gives a null result instead of an
                // exception.
                decryptedResponse = CipherUtil.decrypt(encryptedResponseBody);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (decryptedResponse != null) {
                array = new JSONArray(decryptedResponse);
            }
        } else {
            warning("Cannot create a JSON Array.  Response was null.");
        }

        return array;
    }

    /**
     * Private Utility method to get the response body.
     * @param response - Scribe response object.
     * @return content of the response.  Null if response is empty / malformed / etc.
     */
    private static String getResponseBody(Response response) {
        String body = null;

        if (response != null) {
            try {
                body = response.getBody();
            } catch (IllegalStateException e) {
                warning("Response body encountered an Illegal State Exception.");
            }
        } else {
            warning("Cannot read body.  Response was null.");
        }

        return body;
    }

    private static void warning(String msg) {
        Log.w("Content Service", msg);
    }
}
