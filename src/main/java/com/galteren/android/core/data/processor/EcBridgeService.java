package com.galteren.android.core.data.processor;

import android.content.Context;
import android.util.Log;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * EcBridgeService handles all Bridge API request calls.
 */
public class EcBridgeService extends EcOAuthRestService {

  /**
   * Single shared instance, created on the first getInstance call and reused for every later call.
   */
  private static EcBridgeService instance;

  /**
   * Returns an instance of the EcBridgeService class.
   * 
   * @return the EcBridgeService instance
   */
  public static EcBridgeService getInstance() {

    // The instance is built only on first use; every later call returns the same object.
    if (null == instance) {
      instance = new EcBridgeService();
    }
    return instance;
  }

  /**
   * Private constructor for singleton class.
   */
  private EcBridgeService() {}

  /**
   * Initialize and set up the connection details.
   * 
   * @param context the Context
   */
  @Override
  public void init(Context context) {

    // Nothing is added here, so connection setup is exactly what the parent class does.
    super.init(context);
  }

  /**
   * Handles all calls to the login endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters.
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject postLogin(Context context, Map<EcConstants.QueryParamKey, String> parameters)
      throws EcException {

    // Offline is reported at once as OFFLINE, before any URL is built or request is sent, so this
    // case never goes through the retry logic.
    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    // Login uses the default bridge URL, forced to https, while most other endpoints use
    // getBridgeApiUrl.
    String baseUrl = Config.getBridgeApiDefaultUrl(context);
    String url =
        new StringBuilder(String.valueOf(ECStringUtils.makeHttps(baseUrl))).append(
            context.getString(R.string.oauth_login)).toString();

    // Every public endpoint starts its private worker with retry 0; each retry passes retry + 1,
    // so retryOrThrow can tell how many attempts have already been made.
    return postLogin(url, parameters, 0);
  }

  /**
   * @param url the request url
   * @param parameters the request parameters
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject postLogin(String url, Map<EcConstants.QueryParamKey, String> parameters,
      Integer retry) throws EcException {

    JSONObject json = null;
    try {
      // Login is sent as a plain Request, not an OAuthRequest, and is not signed, since no access
      // token exists yet.
      Request request = new Request(Verb.POST, url);
      // Every request follows the same order: default properties, then the Accept header, then
      // query parameters, then OAuth signing where there is one.
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV2(request);
      request = addQueryStringParameters(request, parameters);

      // The speed timer starts only once the request is fully built, so it measures the network
      // call and parsing, not request setup.
      EcGaManager.getInstance().startSpeedGaTrackingEvent(
          "timeForLoginRequest",
          "LoginRequest",
          EcGaEventsUtil.getGaLoginRequestEvent("EmailAddress"));

      Response response = sendRequest(request);

      int code = response.getCode();
      // Any status other than 200 becomes an EcException that carries the raw code and the
      // response body, so the catch below can decide on a retry from that code.
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      // The JSON is parsed before the timer stops, so a body that fails to parse goes to the
      // JSONException branch, and the timer is stopped there with UNHANDLED.
      json = new JSONObject(response.getBody());

      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          json,
          "timeForLoginRequest");
    } catch (EcException e) {
      // When retryOrThrow returns true, the same url and parameters are sent again with the count
      // raised by one; the retried result replaces json, so a later success is what gets returned.
      if (retryOrThrow(e.getRawCode(), "Failed post login request.", e, retry)) {
        json = postLogin(url, parameters, new Integer(retry + 1));
      }
      // This runs after any retry, so the login timer gets an error stop even when the retried
      // call succeeded.
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeForLoginRequest",
          EcException.Code.getMatchingCode(e.getRawCode(), e));
    } catch (JSONException e) {
      // A body that cannot be parsed is passed to retryOrThrow with the UNHANDLED code, because
      // there is no HTTP code to report.
      if (retryOrThrow(EcException.Code.UNHANDLED, "Failed parsing post login response json.", e,
          retry)) {
        json = postLogin(url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeForLoginRequest",
          EcException.Code.UNHANDLED);
    } catch (Exception e) {
      // Any other exception, such as an I/O failure in sendRequest, goes through the retryOrThrow
      // overload that takes no code.
      if (retryOrThrow("Failed sending post login request.", e, retry)) {
        json = postLogin(url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeForLoginRequest",
          EcException.Code.getMatchingCode(e));
    }

    // Null here means no response was parsed and retryOrThrow did not throw.
    return json;
  }

  /**
   * Handles all calls to the logout endpoint.
   * 
   * @param context the Context
   * @param token the access token
   * @throws EcException for any exception thrown
   */
  public void postLogout(Context context, Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiDefaultUrl(context);
    // Unlike login, the logout base URL is used as returned and is not passed through makeHttps.
    String url = new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.oauth_logout)).toString();

    // Logout sends no query parameters, so null is passed as the parameter map.
    postLogout(context, url, null, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @throws EcException for any exception thrown
   */
  private void postLogout(Context context, String url, Map<EcConstants.QueryParamKey, String> parameters,
      Token token, Integer retry) throws EcException {

    try {
      Request request = new OAuthRequest(Verb.POST, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      // Signing comes last, after the headers and query parameters are added, so the OAuth
      // signature covers those parameters.
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed post logout response json.", e, retry)) {
        postLogout(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending post logout request.", e, retry)) {
        postLogout(context, url, parameters, token, new Integer(retry + 1));
      }
    }
  }

  /**
   * Handles all calls to the account endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param token the access token
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject postAccount(Context context, Map<EcConstants.QueryParamKey, String> parameters,
      Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    // The account endpoint uses getBridgeApiUrl, not the default URL that login uses, and forces
    // it to https.
    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(ECStringUtils.makeHttps(baseUrl))).append(
            context.getString(R.string.identity_account)).toString();

    return postAccount(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject postAccount(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token,
      Integer retry) throws EcException {

    JSONObject json = null;
    try {
      // This request is signed with the caller's token, so the token must belong to the account it
      // acts on.
      Request request = new OAuthRequest(Verb.POST, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }
      json = new JSONObject(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed post account request.", e, retry)) {
        json = postAccount(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED, "Failed parsing post account response json.", e,
          retry)) {
        json = postAccount(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending post account request.", e, retry)) {
        json = postAccount(context, url, parameters, token, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the Facebook login endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject postLoginFacebook(Context context,
      Map<EcConstants.QueryParamKey, String> parameters) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(ECStringUtils.makeHttps(baseUrl))).append(
            context.getString(R.string.oauth_fblogin)).toString();

    return postLoginFacebook(context, url, parameters, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject postLoginFacebook(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Integer retry) throws EcException {

    JSONObject json = null;
    try {
      // Built as an OAuthRequest but never signed here, so it goes out the same way an unsigned
      // login request would.
      Request request = new OAuthRequest(Verb.POST, url);
      request = setDefaultRequestProperties(request);
      // The Facebook login asks for the V2 Accept header, as email login does, while the signed
      // endpoints use V1.
      request = addHeaderAcceptV2(request);
      request = addQueryStringParameters(request, parameters);

      EcGaManager.getInstance().startSpeedGaTrackingEvent(
          "timeForFacebookLoginRequest",
          "LoginFacebookRequest",
          EcGaEventsUtil.getGaLoginRequestEvent("Facebook"));

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());

      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          json,
          "timeForFacebookLoginRequest");
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed post login facebook request.", e, retry)) {
        json = postLoginFacebook(context, url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeForFacebookLoginRequest",
          EcException.Code.getMatchingCode(e.getRawCode(), e));
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing post login facebook response json.", e, retry)) {
        json = postLoginFacebook(context, url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeForFacebookLoginRequest",
          EcException.Code.UNHANDLED);
    } catch (Exception e) {
      if (retryOrThrow("Failed sending post login facebook request.", e, retry)) {
        json = postLoginFacebook(context, url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeForFacebookLoginRequest",
          EcException.Code.getMatchingCode(e));
    }

    return json;
  }

  /**
   * Handles all calls to the reset password endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param token the access token
   * @throws EcException for any exception thrown
   */
  public void postResetPassword(Context context,
      Map<EcConstants.QueryParamKey, String> parameters, Token token)
      throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.oauth_resetpassword))
            .toString();

    postResetPassword(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @throws EcException for any exception thrown
   */
  private void postResetPassword(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, Integer retry)
      throws EcException {

    try {
      Request request = new OAuthRequest(Verb.POST, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed post reset password request.", e, retry)) {
        postResetPassword(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending post reset password request.", e, retry)) {
        postResetPassword(context, url, parameters, token, new Integer(retry + 1));
      }
    }
  }

  /**
   * Handles all calls to the open dialog endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject getDialogOpen(Context context, Map<EcConstants.QueryParamKey, String> parameters)
      throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    // Passing true selects the bridge URL for the open endpoints; these requests are sent unsigned
    // and with the OpenV1 Accept header.
    String baseUrl = Config.getBridgeApiUrl(context, true);
    // The dialog id is part of the path, so DIALOG_ID must be in the map before this call; a
    // missing key puts the text "null" in the URL.
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.dialog_api))
            .append("/")
            .append(parameters.get(EcConstants.QueryParamKey.DIALOG_ID)).toString();

    // The dialog id is read for analytics before it is removed from the map; swapping these two
    // lines would record null.
    EcGaManager.getInstance().setEcGaDialogId(parameters.get(EcConstants.QueryParamKey.DIALOG_ID));

    // The id is removed from the caller's own map so it is not sent again as a query parameter;
    // the caller's map no longer holds DIALOG_ID afterwards.
    parameters.remove(EcConstants.QueryParamKey.DIALOG_ID);

    return getDialogOpen(url, parameters, 0);
  }

  /**
   * @param url the request url
   * @param parameters the request parameters
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject getDialogOpen(String url, Map<EcConstants.QueryParamKey, String> parameters,
      int retry) throws EcException {

    JSONObject json = null;
    try {
      Request request = new Request(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptOpenV1(request);
      request = addQueryStringParameters(request, parameters);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());

      // The lifetime read from the Cache-Control header and the time of the fetch are stored
      // inside the returned JSON, so a cached copy carries its own expiry data.
      long timeToLiveTimestamp = parseTimeToLiveTimestamp(response.getHeader(
          getHeaderCacheControlKey()));

      json.put("timeToLiveTimestamp", timeToLiveTimestamp);
      // Fetch time is local wall-clock milliseconds, so it can be compared with
      // System.currentTimeMillis when the cached copy is read later.
      json.put("timeFetchTimestamp", System.currentTimeMillis());

      // The open dialog call stops "timeToFetchDialogContent" but never starts it here, so the
      // timer must already have been started elsewhere.
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent");
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get dialog open endpoint request.", e, retry)) {
        json = getDialogOpen(url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent",
          EcException.Code.getMatchingCode(e.getRawCode(), e));
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get dialog open endpoint response json.", e, retry)) {
        json = getDialogOpen(url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent",
          EcException.Code.UNHANDLED);
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialog open endpoint request.", e, retry)) {
        json = getDialogOpen(url, parameters, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent",
          EcException.Code.getMatchingCode(e));
    }
    return json;
  }

  /**
   * Handles all calls to the dialog endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param token the access token
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject getDialog(Context context,
      Map<EcConstants.QueryParamKey, String> parameters,
      Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.dialog_api))
            .append("/")
            .append(parameters.get(EcConstants.QueryParamKey.DIALOG_ID)).toString();

    // As in the open variant, the id is read for analytics and for the path before it is removed
    // from the caller's map.
    EcGaManager.getInstance().setEcGaDialogId(parameters.get(EcConstants.QueryParamKey.DIALOG_ID));

    parameters.remove(EcConstants.QueryParamKey.DIALOG_ID);

    return getDialog(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject getDialog(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry)
      throws EcException {

    JSONObject json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      // The timer starts after signing, so signing time is not counted in the dialog fetch time.
      EcGaManager.getInstance().startSpeedGaTrackingEvent(
          "timeToFetchDialogContent",
          "DialogRequest",
          EcGaEventsUtil.getGaDialogRequestEvent());

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());

      long timeToLiveTimestamp = parseTimeToLiveTimestamp(response.getHeader(
          getHeaderCacheControlKey()));

      json.put("timeToLiveTimestamp", timeToLiveTimestamp);
      json.put("timeFetchTimestamp", System.currentTimeMillis());

      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent");
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get dialog request.", e, retry)) {
        json = getDialog(context, url, parameters, token, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent",
          EcException.Code.getMatchingCode(e.getRawCode(), e));
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED, "Failed parsing get dialog response json.", e,
          retry)) {
        json = getDialog(context, url, parameters, token, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent",
          EcException.Code.UNHANDLED);
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialog request.", e, retry)) {
        json = getDialog(context, url, parameters, token, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchDialogContent",
          EcException.Code.getMatchingCode(e));
    }
    return json;
  }

  /**
   * Handles all calls to the open activities endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  public JSONArray getDialogActivitiesOpen(Context context,
      Map<EcConstants.QueryParamKey, String> parameters) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context, true);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.activity_api)).toString();

    return getDialogActivitiesOpen(url, parameters, 0);
  }

  /**
   * @param url the request url
   * @param parameters the request parameters
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray getDialogActivitiesOpen(String url,
      Map<EcConstants.QueryParamKey, String> parameters, int retry) throws EcException {

    JSONArray json = null;
    try {
      Request request = new Request(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptOpenV1(request);
      request = addQueryStringParameters(request, parameters);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      // The open activities endpoint returns a JSON array, not an object, so a body that is an
      // object fails here as a JSONException.
      json = new JSONArray(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get dialog activities open endpoint request.", e,
          retry)) {
        json = getDialogActivitiesOpen(url, parameters, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get dialog activities open endpoint response json.", e, retry)) {
        json = getDialogActivitiesOpen(url, parameters, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialog activities open endpoint request.", e, retry)) {
        json = getDialogActivitiesOpen(url, parameters, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the activities endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param token the access token
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  public JSONArray getDialogActivities(Context context,
      Map<EcConstants.QueryParamKey, String> parameters,
      Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.activity_api)).toString();

    return getDialogActivities(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray getDialogActivities(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry)
      throws EcException {

    JSONArray json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONArray(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get dialog activities request.", e, retry)) {
        json = getDialogActivities(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get dialog activities response json.", e, retry)) {
        json = getDialogActivities(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialog activities request.", e, retry)) {
        json = getDialogActivities(context, url, parameters, token, new Integer(retry + 1));
      }
    }
    return json;
  }

  /**
   * Handles all calls to the open search endpoint.
   * 
   * @param context the Context
   * @param parameters the search parameters
   * @return a JSONArray containing the search results
   * @throws EcException for any exception thrown
   */
  public JSONArray getSearchDialogsOpen(Context context,
      Map<EcConstants.QueryParamKey, String> parameters) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context, true);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.dialog_api)).toString();

    return getSearchDialogsOpen(url, parameters, 0);
  }

  /**
   * @param url the request url
   * @param parameters the request parameters
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray getSearchDialogsOpen(String url,
      Map<EcConstants.QueryParamKey, String> parameters, int retry) throws EcException {

    JSONArray json = null;
    try {
      Request request = new Request(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptOpenV1(request);
      request = addQueryStringParameters(request, parameters);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      // The open search body is decrypted into an array instead of being parsed directly like the
      // signed search below.
      json = decryptResponseJsonArray(response.getBody());

      long timeToLiveTimestamp = parseTimeToLiveTimestamp(response.getHeader(
          getHeaderCacheControlKey()));

      // add time to fetch meta-data
      JSONObject jsonTimeMetadata = new JSONObject();
      jsonTimeMetadata.put("timeToLiveTimestamp", timeToLiveTimestamp);
      jsonTimeMetadata.put("timeFetchTimestamp", System.currentTimeMillis());
      // Putting at index json.length() appends; on an empty result the metadata becomes element 0.
      json.put(json.length(), jsonTimeMetadata);
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get dialog search open endpoint request.", e, retry)) {
        json = getSearchDialogsOpen(url, parameters, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get dialog search open endpoint response json.", e, retry)) {
        json = getSearchDialogsOpen(url, parameters, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialog search open endpoint request.", e, retry)) {
        json = getSearchDialogsOpen(url, parameters, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the search endpoint.
   * 
   * @param context the Context
   * @param parameters the search parameters
   * @param token the account access token
   * @return a JSONArray containing the search results
   * @throws EcException for any exception thrown
   */
  public JSONArray getSearchDialogs(Context context,
      Map<EcConstants.QueryParamKey, String> parameters,
      Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.dialog_api)).toString();

    return getSearchDialogs(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray getSearchDialogs(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry)
      throws EcException {

    JSONArray json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONArray(response.getBody());

      long timeToLiveTimestamp = parseTimeToLiveTimestamp(response.getHeader(
          getHeaderCacheControlKey()));

      // add time to fetch meta-data
      JSONObject jsonTimeMetadata = new JSONObject();
      jsonTimeMetadata.put("timeToLiveTimestamp", timeToLiveTimestamp);
      jsonTimeMetadata.put("timeFetchTimestamp", System.currentTimeMillis());
      // Same layout as the open search: the last array element is the time metadata object, not a
      // search result.
      json.put(json.length(), jsonTimeMetadata);
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get dialog search request.", e, retry)) {
        json = getSearchDialogs(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED, "Failed parsing get dialog search response json.", e,
          retry)) {
        json = getSearchDialogs(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialog search request.", e, retry)) {
        json = getSearchDialogs(context, url, parameters, token, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the content access endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param token the account access token
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject getContentAccess(Context context,
      Map<EcConstants.QueryParamKey, String> parameters,
      Token token)
      throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.commerce_myenglish))
            .toString();

    return getContentAccess(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject getContentAccess(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry)
      throws EcException {

    JSONObject json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      // Content access uses the dialog request event for its analytics label, and times the call
      // under its own key.
      EcGaManager.getInstance().startSpeedGaTrackingEvent(
          "timeToFetchContentAccessContent",
          "ContentAccessRequest",
          EcGaEventsUtil.getGaDialogRequestEvent());

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());

      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchContentAccessContent");
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get content access request.", e, retry)) {
        json = getContentAccess(context, url, parameters, token, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchContentAccessContent",
          EcException.Code.getMatchingCode(e.getRawCode(), e));
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get content access response json.", e, retry)) {
        json = getContentAccess(context, url, parameters, token, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchContentAccessContent",
          EcException.Code.UNHANDLED);
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get content access request.", e, retry)) {
        json = getContentAccess(context, url, parameters, token, new Integer(retry + 1));
      }
      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeToFetchContentAccessContent",
          EcException.Code.getMatchingCode(e));
    }

    return json;
  }

  /**
   * Handles all calls to the purchase receipt endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param token the account access token
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  public JSONArray loadInAppPurchases(Context context,
      Map<EcConstants.QueryParamKey, String> parameters, Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.commerce_api_purchasemobilereceipt))
            .toString();

    return loadInAppPurchases(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray loadInAppPurchases(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry)
      throws EcException {

    JSONArray json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONArray(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get in app purchases request.", e, retry)) {
        json = loadInAppPurchases(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get in app purchases response json.", e, retry)) {
        json = loadInAppPurchases(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get in app purchases request.", e, retry)) {
        json = loadInAppPurchases(context, url, parameters, token, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the purchase receipt validation endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param receipt the verification receipt
   * @param token the account access token
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject validateInAppPurchase(Context context,
      Map<EcConstants.QueryParamKey, String> parameters, String receipt, Token token)
      throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.commerce_api_purchasemobilereceipt))
            .toString();

    return validateInAppPurchase(context, url, parameters, receipt, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param receipt the verification receipt
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject validateInAppPurchase(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, String receipt, Token token, int retry)
      throws EcException {

    JSONObject json = null;
    try {
      Request request = new OAuthRequest(Verb.POST, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      // The receipt is sent as the JSON request body, so the content type is set to
      // application/json before the payload is added.
      request = addHeaderContentTypeApplicationJson(request);
      request.addPayload(receipt);
      // Signing is done after the payload and headers are in place.
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed validate in app purchase request.", e, retry)) {
        json = validateInAppPurchase(context, url, parameters, receipt, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing validate in app purchase response json.", e, retry)) {
        json = validateInAppPurchase(context, url, parameters, receipt, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending validate in app purchase request.", e, retry)) {
        json = validateInAppPurchase(context, url, parameters, receipt, token, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the purchase key endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters
   * @param applicationName the name of the application
   * @param applicationVersionName the name of the application version
   * @param token the account access token
   * @return the license key
   * @throws EcException for any exception thrown
   */
  public String loadApplicationLicenseKey(Context context,
      Map<EcConstants.QueryParamKey, String> parameters, String applicationName,
      String applicationVersionName, Token token)
      throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    // The application name is appended as the last path segment; a null name gives the text
    // "null".
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.commerce_api_purchasemobilekey))
            .append("/").append(applicationName).toString();

    return loadApplicationLicenseKey(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters
   * @param token the access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the license key
   * @throws EcException for any exception thrown
   */
  private String loadApplicationLicenseKey(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry)
      throws EcException {

    String responseString = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, parameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      // The license key body is decrypted and returned as a string; it is not parsed as JSON.
      responseString = decryptString(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get application license key request.", e, retry)) {
        responseString = loadApplicationLicenseKey(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing application license key response json.", e, retry)) {
        responseString = loadApplicationLicenseKey(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get application license key request.", e, retry)) {
        responseString = loadApplicationLicenseKey(context, url, parameters, token, new Integer(retry + 1));
      }
    }

    return responseString;
  }

  /**
   * Handles all calls to the token validation endpoint.
   * 
   * @param context the Context
   * @param accountAccessToken the account access token
   * @return true, if token is valid
   * @throws EcException for any exception thrown
   */
  public boolean validateToken(Context context, Token accountAccessToken) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.oauth_validate)).toString();

    return validateToken(context, url, accountAccessToken, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param accountAccessToken the account access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return true, if token is valid
   * @throws EcException for any exception thrown
   */
  private boolean validateToken(Context context, String url, Token accountAccessToken, int retry)
      throws EcException {

    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      // Token validation sends no query parameters, only the signed GET.
      getService(context).signRequest(accountAccessToken, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      // Only 200 counts as a valid token. 401 is raised as an invalid-token error, and any other
      // status returns false with no retry.
      if (code == EcConstants.ResponseCode.HTTP_200.getValue()) {
        return true;
      } else if (code == EcConstants.ResponseCode.HTTP_401.getValue()) {
        throw new EcException(EcException.Code.HTTP_401_INVALID_ACCESS_TOKEN,
            "Access token is invalid.");
      } else {
        return false;
      }
    } catch (EcException e) {
      // A 401 is thrown straight to the caller and never retried; any other EcException falls
      // through to return false.
      if (e.getRawCode() == EcConstants.ResponseCode.HTTP_401.getValue()) {
        throw e;
      }
    } catch (Exception e) {
      // Only non-EcException failures, such as network errors, are retried, and the retried result
      // is returned directly.
      if (retryOrThrow("Failed token validation request.", e, retry)) {
        return validateToken(context, url, accountAccessToken, new Integer(retry + 1));
      }
    }

    // Reached after a non-401 EcException, or when the retry path returns without throwing; the
    // token is then treated as invalid.
    return false;
  }

  /**
   * Handles all calls to the complete course endpoint.
   * 
   * @param context the Context
   * @param token the account access token
   * @param parameters the request parameters.
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject getCourse(Context context, Token token,
      Map<EcConstants.QueryParamKey, String> parameters) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    // The course id is appended to the path but stays in the map, so it is also sent as a query
    // parameter.
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.course_api_complete))
            .append("/").append(parameters.get(EcConstants.QueryParamKey.COURSE_ID))
            .toString();

    return getCourse(context, url, token, parameters, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param token the account access token
   * @param parameters the request parameters.
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject getCourse(Context context, String url, Token token,
      Map<EcConstants.QueryParamKey, String> parameters, int retry)
      throws EcException {

    JSONObject json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      // Here the query parameters are added before the Accept header; both are in place before
      // signing.
      request = addQueryStringParameters(request, parameters);
      request = addHeaderAcceptV1(request);
      getService(context).signRequest(token, (OAuthRequest) request);

      EcGaManager.getInstance().startSpeedGaTrackingEvent(
          "timeFetchCourseContent",
          "CourseRequest",
          EcGaEventsUtil.getGaCourseRequestEvent(parameters.get(EcConstants.QueryParamKey.COURSE_ID)));

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());

      /*
       * Reading 'max-age' directive from 'Cache-Control' header to determine when this json should
       * expire (expires = now() + max-age).
       */
      int timeToLiveMsec = 0;
      // Reads max-age from Cache-Control to compute an expiry. Expiry is now plus max-age; without
      // the header the lifetime is 0, so the content is already expired when stored.
      String cacheControl = response.getHeader("Cache-Control");
      if (null != cacheControl && !cacheControl.isEmpty()) {
        // The pattern needs at least one letter, comma, space or hyphen before "max-age=". For
        // example, "public, max-age=300" matches and gives group(1) = "300", while a header that
        // starts with "max-age=300" does not match, and the lifetime stays 0.
        Pattern pattern = Pattern.compile("[a-zA-Z\\,\\ \\-]+max-age=(\\d+)");
        Matcher matcher = pattern.matcher(cacheControl);
        // find() takes the first match in the header.
        if (matcher.find()) {
          Log.i(
              EcBridgeService.class.getSimpleName(),
              "matcher.group(1): " + matcher.group(1) + " matcher.group(0): " + matcher.group(0)
                  + " int: " + Integer.parseInt(matcher.group(1).trim()));
          // max-age is given in seconds
          timeToLiveMsec = Integer.parseInt(matcher.group(1)) * 1000;
          Log.i(EcBridgeService.class.getSimpleName(), "timeToLiveMsec: " + timeToLiveMsec);
        }
      }

      // Worked example: max-age=300 gives timeToLiveMsec = 300000, so expire is the fetch time
      // plus 5 minutes.
      Date expire = new Date(System.currentTimeMillis() + timeToLiveMsec);

      // add time to live meta-data
      json.put("timeToLive", timeToLiveMsec);
      // "timeToFetch" holds the absolute expiry time in milliseconds, not the time the fetch
      // happened; "timeToLive" holds the relative lifetime.
      json.put("timeToFetch", expire.getTime());

      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeFetchCourseContent");
    } catch (EcException e) {
      // Course calls stop the timer with an error only when no retry happens; a successful retry
      // stops it itself, in the nested call.
      if (retryOrThrow(e.getRawCode(), "Failed get course request.", e, retry)) {
        json = getCourse(context, url, token, parameters, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCourseContent",
            EcException.Code.getMatchingCode(e.getRawCode(), e));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED, "Failed parsing course response json.", e,
          retry)) {
        json = getCourse(context, url, token, parameters, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCourseContent",
            EcException.Code.UNHANDLED);
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get course request.", e, retry)) {
        json = getCourse(context, url, token, parameters, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCourseContent",
            EcException.Code.getMatchingCode(e));
      }
    }
    return json;
  }

  /**
   * Handles all calls to the account info endpoint.
   * 
   * @param context the Context
   * @param token the account access token
   * @param accountInfoParameters the request parameters.
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject getAccountInfoFromNetwork(Context context, Token token,
      Map<EcConstants.QueryParamKey, String> accountInfoParameters) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    // The account id becomes a path segment, then is removed from the caller's map so it is not
    // repeated in the query.
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.identity_account))
            .append("/")
            .append(accountInfoParameters.get(EcConstants.QueryParamKey.ACCOUNT_ID)).toString();

    accountInfoParameters.remove(EcConstants.QueryParamKey.ACCOUNT_ID);

    return getAccountInfo(context, url, accountInfoParameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param accountInfoParameters the request parameters.
   * @param token the account access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject getAccountInfo(Context context, String url,
      Map<EcConstants.QueryParamKey, String> accountInfoParameters, Token token, int retry)
      throws EcException {

    JSONObject json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      request = addQueryStringParameters(request, accountInfoParameters);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get account info request.", e, retry)) {
        json = getAccountInfo(context, url, accountInfoParameters, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED, "Failed parsing get account info response json.", e,
          retry)) {
        json = getAccountInfo(context, url, accountInfoParameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get account info request.", e, retry)) {
        json = getAccountInfo(context, url, accountInfoParameters, token, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the my english endpoint.
   * 
   * @param context the Context
   * @param token the account access token
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  public JSONObject getMyEnglishComplete(Context context, Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.commerce_myenglish))
            .toString();

    return getMyEnglishComplete(context, url, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param token the account access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONObject response
   * @throws EcException for any exception thrown
   */
  private JSONObject getMyEnglishComplete(Context context, String url, Token token, int retry)
      throws EcException {

    JSONObject json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addHeaderAcceptV1(request);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONObject(response.getBody());
    } catch (EcException e) {
      // The log messages here say "dialog progress", but the request goes to the my-english URL.
      if (retryOrThrow(e.getRawCode(), "Failed get dialog progress request.", e, retry)) {
        json = getMyEnglishComplete(context, url, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get dialog progress response json.", e, retry)) {
        json = getMyEnglishComplete(context, url, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialog progress request.", e, retry)) {
        json = getMyEnglishComplete(context, url, token, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the course metadata endpoint.
   * 
   * @param context the Context
   * @param token the account access token
   * @param parameters the request parameters.
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  public JSONArray getCoursesMetaData(Context context, Token token,
      Map<EcConstants.QueryParamKey, String> parameters) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.course_api_meta)).toString();

    return getCoursesMetaData(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters.
   * @param token the account access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray getCoursesMetaData(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry) throws EcException {

    JSONArray json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addQueryStringParameters(request, parameters);
      request = addHeaderAcceptV1(request);
      // Course metadata can be large, so connect and read timeouts are raised to 120 seconds each,
      // for this request only.
      request.setConnectTimeout(120, TimeUnit.SECONDS);
      request.setReadTimeout(120, TimeUnit.SECONDS);

      // The analytics label uses COURSE_IDS; null is passed through when the key is absent.
      EcGaManager.getInstance().startSpeedGaTrackingEvent(
          "timeFetchCoursesMetadata",
          "CourseRequest",
          EcGaEventsUtil.getGaCourseRequestEvent(parameters.get(EcConstants.QueryParamKey.COURSE_IDS)));

      // Signing is done after the timeouts are set and the timer is started; the timeouts are
      // connection settings, not signed parameters.
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONArray(response.getBody());

      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeFetchCoursesMetadata");
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get courses metadata request.", e, retry)) {
        json = getCoursesMetaData(context, url, parameters, token, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCoursesMetadata",
            EcException.Code.getMatchingCode(e.getRawCode(), e));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get courses metadata response json.", e, retry)) {
        json = getCoursesMetaData(context, url, parameters, token, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCoursesMetadata",
            EcException.Code.UNHANDLED);
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get courses metadata request.", e, retry)) {
        json = getCoursesMetaData(context, url, parameters, token, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCoursesMetadata",
            EcException.Code.getMatchingCode(e));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the open course metadata endpoint.
   * 
   * @param context the Context
   * @param parameters the request parameters.
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  public JSONArray getCoursesMetaDataOpen(Context context,
      Map<EcConstants.QueryParamKey, String> parameters) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context, true);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.course_api_meta)).toString();

    return getCoursesMetaDataOpen(context, url, parameters, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters.
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray getCoursesMetaDataOpen(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, int retry) throws EcException {

    JSONArray json = null;
    try {
      // Built as an OAuthRequest but left unsigned, with the OpenV1 Accept header, as for the
      // other open endpoints.
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addQueryStringParameters(request, parameters);
      request = addHeaderAcceptOpenV1(request);
      request.setConnectTimeout(120, TimeUnit.SECONDS);
      request.setReadTimeout(120, TimeUnit.SECONDS);

      EcGaManager.getInstance().startSpeedGaTrackingEvent(
          "timeFetchCoursesMetadata",
          "CourseRequest",
          EcGaEventsUtil.getGaCourseRequestEvent(parameters.get(EcConstants.QueryParamKey.COURSE_IDS)));

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONArray(response.getBody());

      EcGaManager.getInstance().stopSpeedGaTrackingEvent(
          "timeFetchCoursesMetadata");
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get courses metadata request.", e, retry)) {
        json = getCoursesMetaDataOpen(context, url, parameters, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCoursesMetadata",
            EcException.Code.getMatchingCode(e.getRawCode(), e));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get courses metadata response json.", e, retry)) {
        json = getCoursesMetaDataOpen(context, url, parameters, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCoursesMetadata",
            EcException.Code.UNHANDLED);
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get courses metadata request.", e, retry)) {
        json = getCoursesMetaDataOpen(context, url, parameters, new Integer(retry + 1));
      } else {
        EcGaManager.getInstance().stopSpeedGaTrackingEvent(
            "timeFetchCoursesMetadata",
            EcException.Code.getMatchingCode(e));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the dialog metadata endpoint.
   * 
   * @param parameters the request parameters.
   * @param token the account access token
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  public JSONArray getDialogsMetadata(Map<EcConstants.QueryParamKey, String> parameters, Token token)
      throws EcException {

    // This method takes no Context parameter and uses the context field instead, so that field
    // must be set before the call.
    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.dialog_api))
            .toString();

    return getDialogsMetaData(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters.
   * @param token the account access token
   * @param retry the number of times the request has be executed (recursive call)
   * @return the JSONArray response
   * @throws EcException for any exception thrown
   */
  private JSONArray getDialogsMetaData(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry)
      throws EcException {

    JSONArray json = null;
    try {
      Request request = new OAuthRequest(Verb.GET, url);
      request = setDefaultRequestProperties(request);
      request = addQueryStringParameters(request, parameters);
      request = addHeaderAcceptV1(request);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }

      json = new JSONArray(response.getBody());
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed get dialogs metadata request.", e, retry)) {
        json = getDialogsMetaData(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (JSONException e) {
      if (retryOrThrow(EcException.Code.UNHANDLED,
          "Failed parsing get dialogs metadata response json.", e, retry)) {
        json = getDialogsMetaData(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed sending get dialogs metadata request.", e, retry)) {
        json = getDialogsMetaData(context, url, parameters, token, new Integer(retry + 1));
      }
    }

    return json;
  }

  /**
   * Handles all calls to the account endpoint for setting the native language.
   * 
   * @param context the Context
   * @param parameters the request parameters.
   * @param token the account access token
   * @throws EcException for any exception thrown
   */
  public void setAccountNativeLanguage(Context context,
      Map<EcConstants.QueryParamKey, String> parameters, Token token) throws EcException {

    if (!NetworkHelper.verifyConnection(context)) {
      throw new EcException(EcException.Code.OFFLINE, "Network not available.");
    }

    String baseUrl = Config.getBridgeApiUrl(context);
    String url =
        new StringBuilder(String.valueOf(baseUrl)).append(context.getString(R.string.account_api))
            .toString();

    // The account id is required because it forms the URL path; without it an ASSERT error is
    // thrown before any request is sent.
    if (!parameters.containsKey(EcConstants.QueryParamKey.ACCOUNT_ID)) {
      throw new EcException(EcException.Code.ASSERT,
          "Account ID is needed for setting native language.");
    }

    // The id is appended straight after account_api with no "/" added, unlike the other id paths
    // in this class.
    url =
        new StringBuilder(url).append(parameters.get(EcConstants.QueryParamKey.ACCOUNT_ID))
            .toString();
    // The id is removed only after it is placed in the URL, so it is not also sent as a query
    // parameter; the caller's map is changed.
    parameters.remove(EcConstants.QueryParamKey.ACCOUNT_ID);

    setAccountNativeLanguage(context, url, parameters, token, 0);
  }

  /**
   * @param context the Context
   * @param url the request url
   * @param parameters the request parameters.
   * @param token the account access token
   * @param retry the number of times the request has be executed (recursive call)
   * @throws EcException for any exception thrown
   */
  private void setAccountNativeLanguage(Context context, String url,
      Map<EcConstants.QueryParamKey, String> parameters, Token token, int retry) throws EcException {

    try {
      // The native language is updated with a signed PUT, and the remaining parameters are sent in
      // the query string.
      Request request = new OAuthRequest(Verb.PUT, url);
      request = setDefaultRequestProperties(request);
      request = addQueryStringParameters(request, parameters);
      request = addHeaderAcceptV1(request);
      getService(context).signRequest(token, (OAuthRequest) request);

      Response response = sendRequest(request);

      int code = response.getCode();
      if (code != EcConstants.ResponseCode.HTTP_200.getValue()) {
        throw new EcException(code, response.getBody());
      }
    } catch (EcException e) {
      if (retryOrThrow(e.getRawCode(), "Failed setting native language in services.", e, retry)) {
        setAccountNativeLanguage(context, url, parameters, token, new Integer(retry + 1));
      }
    } catch (Exception e) {
      if (retryOrThrow("Failed setting native language in services.", e, retry)) {
        setAccountNativeLanguage(context, url, parameters, token, new Integer(retry + 1));
      }
    }
  }
}
