/*
 * Sends OAuth 1.0a requests through the Scribe library and keeps the account's access token and
 * consumer credentials in static fields backed by one SharedPreferences file. Callers get a
 * wrapper from getService and then call the get/post helpers. Those helpers delegate to a signed
 * request method (request or requestV2), an unsigned method (requestNoToken or requestNoTokenV2),
 * or the counted open-endpoint path. Most of these methods retry by calling themselves after any
 * non-200 or missing response; the signed ones first re-authenticate on a 401 and re-read the
 * stored token. Each success records the gap between the server's Date header and the local send
 * time. All state is static, so every caller shares the cached token, the built service and the
 * open-endpoint counters.
 */
package com.galteren.android.core.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TimingLogger;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.GA;

import java.text.ParseException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Acts as the Scribe API definition by returning the static token endpoint URLs, and also holds
 * the static request helpers.
 */
public class Service extends DefaultApi10a {

	// The following must be set by system
	static String ACCESS_TOKEN_URL = null;
	/**
	 * Returned as-is by the endpoint getters below, so they return null until these are assigned.
	 */
	static String REQUEST_TOKEN_URL = null;
	/**
	 * Used once, when the shared service is built. If either is null when loadPrefs runs, both are
	 * replaced by the values storeToken persisted, and those may also be null.
	 */
	static String CONSUMER_KEY = null;
	static String CONSUMER_SECRET = null;	

	// Preferences
	static final String PREFS_NAME = "OAUTH_PREFS";
	private static final String PREFS_ACCESS_TOKEN = "accessToken";
	private static final String PREFS_ACCESS_SECRET = "accessSecret";
	private static final String PREFS_CONSUMER_KEY = "consumerKey";
	private static final String PREFS_CONSUMER_SECRET = "consumerSecret";
	/**
	 * Package-visible, unlike the token keys; written and removed by the arrival and identity id
	 * methods below.
	 */
	static final String PREFS_ARRIVAL_ID = "arrivalId";
	static final String PREFS_IDENTITY_ID = "identityId";	
	
	/**
	 * Key for the server-minus-local clock offset in milliseconds.
	 */
	private static final String SERVER_TIME_DIFF = "serverTimeDiff";
	/**
	 * In-memory copy of the access token; null means not loaded yet or cleared. loadPrefs fills it
	 * only while it is null, so once set it wins over the preferences until storeToken or
	 * clearToken replaces it.
	 */
	private static Token accessToken = null;

	/**
	 * Built on the first getService call and then reused. Later changes to CONSUMER_KEY or
	 * CONSUMER_SECRET, including those made by clearToken, do not rebuild it.
	 */
	static OAuthService service = null;
	
	/**
	 * Returns the cached or stored token without any network check; the result can be null.
	 */
	public static Token getCachedToken(Context ctx) {
		return getToken(ctx, false);
	}
	
	/**
	 * loadPrefs runs first so that consumer credentials persisted by storeToken are restored
	 * before the first build.
	 */
	protected static OAuthRetryService getService (Context ctx)
			throws AuthenticationException {
		loadPrefs(ctx);

		if (service == null) {
			try {
				service = new ServiceBuilder().provider(OAuth.class).apiKey(CONSUMER_KEY).apiSecret(CONSUMER_SECRET).build();
			} catch (IllegalArgumentException e) {
				// If the builder rejects its arguments, callers see an AuthenticationException
				// instead of a runtime exception.
				throw new AuthenticationException("Cannot build service.", e);
			}
		}

		// Every call wraps the shared service in a new OAuthRetryService, and the request methods
		// below read their try and last-response state from that wrapper.
		return new OAuthRetryService(service);
	}

	/**
	 * Restores state lazily. The token is loaded only when nothing is cached, and the consumer
	 * credentials only when one of them is missing.
	 */
	protected static void loadPrefs(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFS_NAME, 0);

		if (accessToken == null) {
			String token = pref.getString(PREFS_ACCESS_TOKEN, null);
			String secret = pref.getString(PREFS_ACCESS_SECRET, null);
			// Both parts must be stored. A token without a secret leaves accessToken null.
			if (token != null && secret != null) {
				accessToken = new Token(token, secret);
			}
		}

		if (CONSUMER_KEY == null || CONSUMER_SECRET == null) {
			CONSUMER_KEY = pref.getString(PREFS_CONSUMER_KEY, null);
			CONSUMER_SECRET = pref.getString(PREFS_CONSUMER_SECRET, null);			
		}		
	}

	/**
	 * Checks only the stored token string, not its secret or the in-memory copy. It is true after
	 * storeToken and false after clearToken, whether or not the server would accept the token.
	 */
	public static boolean isAccessTokenExists(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(PREFS_NAME, 0);
		String token = pref.getString(PREFS_ACCESS_TOKEN, null);
		if (token != null)
			return true;
		else
			return false;
	}

	/**
	 * With check set, this costs a network call through validateToken. An invalid or undetermined
	 * result clears only the in-memory copy, and the preferences are not touched here.
	 */
	protected static Token getToken(Context ctx, boolean check) {
		if (accessToken == null)
			loadPrefs(ctx);

		if (check) {
			if (!isAccountValid(ctx, accessToken)) {
				accessToken = null;
			}			
		}

		return accessToken;
	}

	/**
	 * Goes through getToken with check set, so a rejected token also drops the cached copy.
	 */
	public static boolean isAccountValid(Context ctx) {
		return getToken(ctx, true) != null;
	}

	/**
	 * A null token falls back to getToken, which returns the same cached value. Trace with nothing
	 * stored: the token is still null, validateToken sets result to false, and logout runs.
	 */
	private static boolean isAccountValid(Context ctx, Token token) {
		if (token == null)
			token = Service.getToken(ctx, false);

		return validateToken(ctx, token);
	}

	/**
	 * v must be non-null because its parts are read. The consumer credentials are stored with it
	 * so loadPrefs can restore them on a later launch; commit writes synchronously.
	 */
	public static void storeToken(Context ctx, Token v) {
		accessToken = v;

		SharedPreferences pref = ctx.getSharedPreferences(PREFS_NAME, 0);
		pref.edit()
		.putString(PREFS_ACCESS_TOKEN, v.getToken())
		.putString(PREFS_ACCESS_SECRET, v.getSecret())
		.putString(PREFS_CONSUMER_KEY, CONSUMER_KEY)
		.putString(PREFS_CONSUMER_SECRET, CONSUMER_SECRET)
		.commit();
	}

	/**
	 * Removes the persisted values, but the static CONSUMER_KEY, CONSUMER_SECRET and the built
	 * service stay in memory.
	 */
	public static void clearToken(Context context) {
		accessToken = null;
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
		sp.edit()
		.remove(PREFS_ACCESS_TOKEN)
		.remove(PREFS_ACCESS_SECRET)
		.remove(PREFS_CONSUMER_KEY)
		.remove(PREFS_CONSUMER_SECRET)    	   
		.commit();
	}

	/**
	 * Each of these id helpers commits synchronously, so the caller waits for the write.
	 */
	public static void storeArrivalId(Context context, String arrivalId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
		sp.edit().putString(PREFS_ARRIVAL_ID, arrivalId).commit();
	}		

	public static void removeArrivalId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
		sp.edit().remove(PREFS_ARRIVAL_ID).commit();
	}	

	public static void storeIdentityId(Context context, String identityId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
		sp.edit().putString(PREFS_IDENTITY_ID, identityId).commit();
	}		

	public static void removeIdentityId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, 0);
		sp.edit().remove(PREFS_IDENTITY_ID).commit();
	}    

	/**
	 * Has three outcomes. A returned response gives true. An AuthenticationException gives false
	 * and triggers logout below. An HttpResponseException after retries run out gives null, which
	 * is returned as false.
	 */
	private static boolean validateToken(Context ctx, Token atoken) {
		Boolean result = false;
		if (atoken != null) {
			String verifyTokenURL = Config.getBridgeApiUrl(ctx)
					+ ctx.getString(R.string.oauth_validate);
			try {
				// Passes isPost false, so a 401 here goes straight to re-authentication inside
				// request. Validating again from there would call back into this method.
				Response response = request(ctx, Verb.GET, getService(ctx), atoken, verifyTokenURL, null, null, null, false);
				result = response.getCode() == HttpStatus.SC_OK;
			} catch (AuthenticationException e) {
				result = false;
			} catch (HttpResponseException e) {
				System.out.println("OAuth exception: " + e.getMessage());
				// Undetermined: report invalid without logging out
				result = null;
			}        	
		}
		if (result == null)
			return false;
		// Reached only with a non-null result, so unboxing cannot fail; only a false result logs
		// out.
		if (result != true)
			AccountAccess.logout(ctx, false); 
		return result;                     
	}

	/**
	 * Empty arrays add no query parameters, so the debug label is just the method and URL.
	 */
	protected static Response get(Context ctx, OAuthRetryService service,
			String url) throws AuthenticationException, HttpResponseException {
		String[] empty = new String[0];
		return get(ctx, service, url, empty, empty);
	}

	@Deprecated
	protected static Response get(Context ctx, OAuthRetryService service,
			String url, String key, String value) throws AuthenticationException,
			HttpResponseException {
		return request(ctx, Verb.GET, service, url, null, new String[] { key }, new String[] { value });
	}

	/**
	 * Uses the cached token and passes isPost true even for a GET, so a 401 is first checked with
	 * validateToken before any re-authentication.
	 */
	protected static Response get(Context ctx, OAuthRetryService service,
			String url, Map<String, String> parameterMap)
			throws AuthenticationException, HttpResponseException {
		return request(ctx, Verb.GET, service, getToken(ctx, false), url, null, parameterMap, true);
	}
	
	protected static Response get(Context ctx, OAuthRetryService service,
			String url, String[] keys, String[] values) throws AuthenticationException,
			HttpResponseException {
		return request(ctx, Verb.GET, service, url, null, keys, values);
	}

	protected static Response post(Context ctx, OAuthRetryService service,
			String url, String payload) throws AuthenticationException,
			HttpResponseException {
		return request(ctx, Verb.POST, service, url, payload, null, null);
	}
	
	@Deprecated
	protected static Response post(Context ctx, OAuthRetryService service,
			String url, String payload, String[] keys, String[] values)
			throws AuthenticationException, HttpResponseException {
		return request(ctx, Verb.POST, service, url, payload, keys, values);
	}
	
	protected static Response post(Context ctx, OAuthRetryService service,
			String url, String payload, Map<String, String> parameterMap)
			throws AuthenticationException, HttpResponseException {
		return request(ctx, Verb.POST, service, getToken(ctx, false), url, payload, parameterMap, true);
	}

	/**
	 * Same as the Map post, but it goes through requestV2 and asks for the v2 media type.
	 */
	protected static Response postV2(Context ctx, OAuthRetryService service,
			String url, String payload, Map<String, String> parameterMap)
			throws AuthenticationException, HttpResponseException {
		return requestV2(ctx, Verb.POST, service, getToken(ctx, false), url, payload, parameterMap, true);
	}
	
	/**
	 * Unsigned, so it cannot throw AuthenticationException; a 401 is simply retried like any other
	 * failure.
	 */
	protected static Response postNoToken(Context ctx,
			OAuthRetryService service, String url, String payload,
			Map<String, String> parameterMap) throws HttpResponseException {
		return requestNoToken(ctx, Verb.POST, service, url, payload, parameterMap);
	}	
	
	protected static Response postNoTokenV2(Context ctx,
			OAuthRetryService service, String url, String payload,
			Map<String, String> parameterMap) throws HttpResponseException {
		return requestNoTokenV2(ctx, Verb.POST, service, url, payload, parameterMap);
	}	

	/**
	 * Every array-based caller lands here with the cached token and isPost true.
	 */
	protected static Response request(Context ctx, Verb verb, OAuthRetryService service, 
			String url, String payload, String[] keys, String[] values) throws AuthenticationException, HttpResponseException {
		return request(ctx, verb, service, getToken(ctx, false), url, payload, keys, values, true);
	}
	
	/**
	 * Shared by every counted open-endpoint call. The counter holds consecutive failures, and the
	 * code holds the last status seen.
	 */
	private static int openEndPointRetryCounter = 0;
	private static int openEndPointLastResponseCode = 0;
	/**
	 * Makes a single GET attempt with no retry and no counters. An exception is printed and null
	 * is returned, so callers must handle a null response.
	 */
	public static Response requestOpenEndPoint(Context ctx, String url, boolean isPost) {
		Response response = null;
		Request openReq = new Request(Verb.GET, url);
		openReq.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		openReq.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		openReq.addHeader(
				"Accept",
				"application/vnd.galteren-v1-open+json");
		
		long stime = System.currentTimeMillis();
		try {
			response = openReq.send();
			int responseCode = response.getCode();
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		return response;
	}

	/**
	 * Fails at once with logout and AuthenticationException when the token is null, before any
	 * retry is taken. Otherwise it sends one signed attempt and either returns a 200 response or
	 * calls itself again.
	 */
	@Deprecated
	private static Response request(Context ctx, Verb verb, OAuthRetryService
			service, Token atoken, String url, String payload, String[] keys, String[] values, boolean isPost) throws AuthenticationException,
	        HttpResponseException {
		String responseMsg = null;
		String responseBody = null;

		TimingLogger timings = new TimingLogger("TIMING", "REQUEST MAIN");
		timings.addSplit("main request start");

		if (null == atoken) {
			AccountAccess.logout(ctx, false);
			throw new AuthenticationException("Token cannot be null");
		}

		// Built once per attempt. It serves as the log line and the event label for both success
		// and failure.
		String dbgreq = getDebugRequest(verb.name(), url, keys, values, payload);

		OAuthService service2 = service.getNextTry();
		
		GA.startSpeedTracking("Request");

		// Exhaustion is checked before a request is built, so the final recursive call is the one
		// that throws. The message always reports 2 failures, whatever count was reached.
		if (service2 == null) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", dbgreq + ", ResponseCode" + service.getLastResponse(), 1L);
			GA.cancelSpeedTracking("Request");
			throw new HttpResponseException(
					service.getLastResponse(),
					"OAuth Request " + dbgreq + " failed "
							+ 2 + " times. ("
							+ service.getLastResponse() + ")");
		}

		final OAuthRequest req = new OAuthRequest(verb, url);
		req.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		req.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		req.addHeader(
				"Accept",
				"application/vnd.galteren-v1+json,application/json;q=0.9,*/*;q=0.8");

		if (payload != null) {
			req.addHeader("Content-Type", "application/json");
			req.addPayload(payload);
		}

		// A key with no matching value is skipped. With keys {a,b} and values {1}, only a=1
		// reaches the query.
		if (keys != null)
			for (int i = 0; i < keys.length; i++) {
				if (values != null && values.length > i)
					req.addQuerystringParameter(keys[i], values[i]);
			}

		req.setConnectionKeepAlive(true);
		// Signing comes after the payload and query parameters are added, because the OAuth 1.0a
		// signature covers the query parameters; anything added later would not match it.
		service2.signRequest(atoken, req);

		Response response = null;
		// Taken just before sending; setServerTimeDiff uses it as the local reference time.
		long stime = System.currentTimeMillis();

		try {
			timings.addSplit("before getting response");
			response = req.send();
			timings.addSplit("after getting response");
			timings.dumpToLog();
			int responseCode = response.getCode();
			service.setLastResponse(responseCode);

		} catch (Exception e) {
			e.printStackTrace();

			String msg = e.getMessage();
			if (msg != null && msg.toLowerCase().contains("challenge"))
				service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
			else {
				Throwable cause = e.getCause();
				if (cause != null) {
					msg = cause.getMessage();
					if (msg != null && msg.toLowerCase().contains("challenge"))
						service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
				}
			}
		}

		int responseCode = service.getLastResponse();

		responseMsg = (response == null) ? null : response.getMessage();
		// The body is read only for non-200 responses, and only for the log line; a success body
		// is left for the caller.
		responseBody = (response == null) ? null : (responseCode == HttpStatus.SC_OK) ? null : response.getBody();

		System.out.println("OAuth response for " + dbgreq + ": "
				+ service.getLastResponse() + " - " + responseMsg + ", "
				+ responseBody);

		if (responseCode != HttpStatus.SC_OK || response == null) {
			// On 401 the account is re-authenticated before the retry. When isPost is true and the
			// token still validates, re-authentication is skipped. Either way the retry is signed
			// with the token stored by then. A null account aborts with AuthenticationException and
			// no further retry.
			if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
				// Re-authenticate unless this is a content request whose token still validates
				if (!isPost || !validateToken(ctx, atoken)) {
					Models.Account currAccount = AccountAccess.reAuthenticateAccount(ctx);
					if (currAccount == null) {
						throw new AuthenticationException(
								"Cannot Re-authenticate");
					}
				}
				// If re-authentication stored no token, this is null, and the recursive call then
				// logs out and throws AuthenticationException.
				atoken = getToken(ctx, false);
			}
			// Cancelled here because the recursive call starts its own speed tracking.
			GA.cancelSpeedTracking("Request");				
			timings.addSplit("main request end");
			timings.dumpToLog();

			// The retry returns either a 200 response or an exception, once getNextTry yields
			// null.
			response = request(ctx, verb, service, atoken, url, payload, keys, values, isPost);
		} else {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", dbgreq, null);

			// The clock offset is recorded only for a successful attempt, where response is known
			// to be non-null.
			setServerTimeDiff (ctx, response, stime);
			GA.stopSpeedTracking("Service", "Request", dbgreq);
		}

		return response;
	}

	/**
	 * Same flow as the array version, except the query parameters come from the map.
	 */
	private static Response request(Context ctx, Verb verb, OAuthRetryService
			service, Token atoken, String url, String payload, Map<String, String> parameterMap, boolean isPost) 
	throws AuthenticationException, HttpResponseException {
		String responseMsg = null;
		String responseBody = null;
		TimingLogger timings = new TimingLogger("TIMING", "REQUEST MAIN");
		timings.addSplit("main request start");

		if (null == atoken) {
			AccountAccess.logout(ctx, false);
			throw new AuthenticationException("Token cannot be null");
		}

		String dbgreq = getDebugRequest(verb.name(), url, parameterMap, payload);
		OAuthService service2 = service.getNextTry();
		GA.startSpeedTracking("Request");

		if (service2 == null) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", dbgreq + ", ResponseCode" + service.getLastResponse(), 1L);
			GA.cancelSpeedTracking("Request");
			throw new HttpResponseException(service.getLastResponse(),
					"OAuth Request " + dbgreq + " failed "
							+ 2 + " times. ("
							+ service.getLastResponse() + ")");
		}

		final OAuthRequest req = new OAuthRequest(verb, url);
		req.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		req.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		req.addHeader("Accept",	"application/vnd.galteren-v1+json,application/json;q=0.9,*/*;q=0.8");

		if (payload != null) {
			req.addHeader("Content-Type", "application/json");
			req.addPayload(payload);
		}

		// Parameters are added in the map's iteration order, and the debug label follows that same
		// order.
		if (parameterMap != null) {
			Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<String, String> entry = it.next();
				req.addQuerystringParameter(entry.getKey(), entry.getValue());
			}
		}

		req.setConnectionKeepAlive(true);
		service2.signRequest(atoken, req);

		Response response = null;
		long stime = System.currentTimeMillis();

		try {
			timings.addSplit("before getting response");
			response = req.send();
			timings.addSplit("after getting response");
			timings.dumpToLog();
			int responseCode = response.getCode();
			service.setLastResponse(responseCode);

		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg != null && msg.toLowerCase().contains("challenge"))
				service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
			else {
				Throwable cause = e.getCause();
				if (cause != null) {
					msg = cause.getMessage();
					if (msg != null && msg.toLowerCase().contains("challenge"))
						service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
				}
			}
		}

		int responseCode = service.getLastResponse();
		responseMsg = (response == null) ? null : response.getMessage();
		responseBody = (response == null) ? null : (responseCode == HttpStatus.SC_OK) ? null : response.getBody();

		System.out.println("OAuth response for " + dbgreq + ": "
				+ service.getLastResponse() + " - " + responseMsg + ", "
				+ responseBody);

		if (responseCode != HttpStatus.SC_OK || response == null) {
			if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
				// Re-authenticate unless this is a content request whose token still validates
				if (!isPost || !validateToken(ctx, atoken)) {
					Models.Account currAccount = AccountAccess.reAuthenticateAccount(ctx);
					if (currAccount == null) {
						throw new AuthenticationException(
								"Cannot Re-authenticate");
					}
				}
				atoken = getToken(ctx, false);
			}
			GA.cancelSpeedTracking("Request");				
			timings.addSplit("main request end");
			timings.dumpToLog();

			response = request(ctx, verb, service, atoken, url, payload, parameterMap, isPost);
		} else {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", dbgreq, null);

			setServerTimeDiff (ctx, response, stime);
			GA.stopSpeedTracking("Service", "Request", dbgreq);
		}

		return response;
	}

	/**
	 * Identical to the Map request except for the v2 Accept header, and its retries stay on
	 * requestV2.
	 */
	private static Response requestV2(Context ctx, Verb verb, OAuthRetryService
			service, Token atoken, String url, String payload, Map<String, String> parameterMap, boolean isPost) 
	throws AuthenticationException, HttpResponseException {
		String responseMsg = null;
		String responseBody = null;
		TimingLogger timings = new TimingLogger("TIMING", "REQUEST MAIN");
		timings.addSplit("main request start");

		if (null == atoken) {
			AccountAccess.logout(ctx, false);
			throw new AuthenticationException("Token cannot be null");
		}

		String dbgreq = getDebugRequest(verb.name(), url, parameterMap, payload);
		OAuthService service2 = service.getNextTry();
		GA.startSpeedTracking("Request");

		if (service2 == null) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", dbgreq + ", ResponseCode" + service.getLastResponse(), 1L);
			GA.cancelSpeedTracking("Request");
			throw new HttpResponseException(service.getLastResponse(),
					"OAuth Request " + dbgreq + " failed "
							+ 2 + " times. ("
							+ service.getLastResponse() + ")");
		}

		final OAuthRequest req = new OAuthRequest(verb, url);
		req.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		req.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		// This header is the only difference from the v1 request.
		req.addHeader("Accept",	"application/vnd.galteren-v2+json,application/json;q=0.9,*/*;q=0.8");

		if (payload != null) {
			req.addHeader("Content-Type", "application/json");
			req.addPayload(payload);
		}

		if (parameterMap != null) {
			Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<String, String> entry = it.next();
				req.addQuerystringParameter(entry.getKey(), entry.getValue());
			}
		}

		req.setConnectionKeepAlive(true);
		service2.signRequest(atoken, req);

		Response response = null;
		long stime = System.currentTimeMillis();

		try {
			timings.addSplit("before getting response");
			response = req.send();
			timings.addSplit("after getting response");
			timings.dumpToLog();
			int responseCode = response.getCode();
			service.setLastResponse(responseCode);

		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg != null && msg.toLowerCase().contains("challenge"))
				service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
			else {
				Throwable cause = e.getCause();
				if (cause != null) {
					msg = cause.getMessage();
					if (msg != null && msg.toLowerCase().contains("challenge"))
						service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
				}
			}
		}

		int responseCode = service.getLastResponse();
		responseMsg = (response == null) ? null : response.getMessage();
		responseBody = (response == null) ? null : (responseCode == HttpStatus.SC_OK) ? null : response.getBody();

		System.out.println("OAuth response for " + dbgreq + ": "
				+ service.getLastResponse() + " - " + responseMsg + ", "
				+ responseBody);

		if (responseCode != HttpStatus.SC_OK || response == null) {
			if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
				// Re-authenticate unless this is a content request whose token still validates
				if (!isPost || !validateToken(ctx, atoken)) {
					Models.Account currAccount = AccountAccess.reAuthenticateAccount(ctx);
					if (currAccount == null) {
						throw new AuthenticationException(
								"Cannot Re-authenticate");
					}
				}
				atoken = getToken(ctx, false);
			}
			GA.cancelSpeedTracking("Request");				
			timings.addSplit("main request end");
			timings.dumpToLog();

			response = requestV2(ctx, verb, service, atoken, url, payload, parameterMap, isPost);
		} else {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", dbgreq, null);

			setServerTimeDiff (ctx, response, stime);
			GA.stopSpeedTracking("Service", "Request", dbgreq);
		}

		return response;
	}
	
	/**
	 * Unsigned: there is no token check, re-authentication or logout. Any non-200 or failed send
	 * retries until getNextTry yields null.
	 */
	private static Response requestNoToken(Context ctx, Verb verb, OAuthRetryService service,
			String url, String payload, Map<String, String> parameterMap) throws HttpResponseException {
			
		String dbgreq = getDebugRequest(verb.name(), url, parameterMap, payload);
		OAuthService service2 = service.getNextTry();
		GA.startSpeedTracking("Request");

		if (service2 == null) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", dbgreq + ", ResponseCode" + service.getLastResponse(), 1L);
			GA.cancelSpeedTracking("Request");
			
			throw new HttpResponseException(
					service.getLastResponse(),
					"OAuth Request " + dbgreq + " failed "
							+ 2 + " times. ("
							+ service.getLastResponse() + ")");
		}
		
		Response response = null;		
		String responseMsg = null;
		String responseBody = null;
		long stime = System.currentTimeMillis();
		// A plain Request, so no OAuth signature is added to it.
		Request req = new Request(verb, url);
		req.setConnectionKeepAlive(true);
		req.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		req.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		req.addHeader("Accept", "application/vnd.galteren-v1+json,application/json;q=0.9,*/*;q=0.8");
		
		if (payload != null) {
			req.addHeader("Content-Type", "application/json");
			req.addPayload(payload);
		}

		if (parameterMap != null) {
			Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<String, String> entry = it.next();
				req.addQuerystringParameter(entry.getKey(), entry.getValue());
			}
		}
		
		try {
			response = req.send();
			int responseCode = response.getCode();
			service.setLastResponse(responseCode);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg != null && msg.toLowerCase().contains("challenge")) {
				service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
			} else {
				Throwable cause = e.getCause();
				if (cause != null) {
					msg = cause.getMessage();
					if (msg != null && msg.toLowerCase().contains("challenge")) {
						service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
					}
				}
			}			
		}
		
		int responseCode = service.getLastResponse();

		responseMsg = (response == null) ? null : response.getMessage();
		responseBody = (response == null) ? null : (responseCode == HttpStatus.SC_OK) ? null : response.getBody();

		System.out.println("OAuth response for " + dbgreq + ": "
				+ service.getLastResponse() + " - " + responseMsg + ", "
				+ responseBody);
		
		// A 401 gets no special handling here and is retried like any other failure.
		if (responseCode != HttpStatus.SC_OK || response == null) {
			GA.cancelSpeedTracking("Request");
			response = requestNoToken(ctx, verb, service, url, payload, parameterMap);
		} else {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", dbgreq, null);
			setServerTimeDiff (ctx, response, stime);
			GA.stopSpeedTracking("Service", "Request", dbgreq);
		}
		
		return response;
	}

	/**
	 * Same as requestNoToken, but it asks for the v2 media type and retries through itself.
	 */
	private static Response requestNoTokenV2(Context ctx, Verb verb, OAuthRetryService service,
			String url, String payload, Map<String, String> parameterMap) throws HttpResponseException {
			
		String dbgreq = getDebugRequest(verb.name(), url, parameterMap, payload);
		OAuthService service2 = service.getNextTry();
		GA.startSpeedTracking("Request");

		if (service2 == null) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", dbgreq + ", ResponseCode" + service.getLastResponse(), 1L);
			GA.cancelSpeedTracking("Request");			
			throw new HttpResponseException(
					service.getLastResponse(),
					"OAuth Request " + dbgreq + " failed "
							+ 2 + " times. ("
							+ service.getLastResponse() + ")");
		}
		
		Response response = null;		
		String responseMsg = null;
		String responseBody = null;
		long stime = System.currentTimeMillis();
		Request req = new Request(verb, url);
		req.setConnectionKeepAlive(true);
		req.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		req.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		req.addHeader("Accept", "application/vnd.galteren-v2+json,application/json;q=0.9,*/*;q=0.8");
		
		if (payload != null) {
			req.addHeader("Content-Type", "application/json");
			req.addPayload(payload);
		}

		if (parameterMap != null) {
			Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<String, String> entry = it.next();
				req.addQuerystringParameter(entry.getKey(), entry.getValue());
			}
		}
		
		try {
			response = req.send();
			int responseCode = response.getCode();
			service.setLastResponse(responseCode);
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg != null && msg.toLowerCase().contains("challenge")) {
				service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
			} else {
				Throwable cause = e.getCause();
				if (cause != null) {
					msg = cause.getMessage();
					if (msg != null && msg.toLowerCase().contains("challenge")) {
						service.setLastResponse(HttpStatus.SC_UNAUTHORIZED);
					}
				}
			}			
		}
		
		int responseCode = service.getLastResponse();

		responseMsg = (response == null) ? null : response.getMessage();
		responseBody = (response == null) ? null : (responseCode == HttpStatus.SC_OK) ? null : response.getBody();

		System.out.println("OAuth response for " + dbgreq + ": "
				+ service.getLastResponse() + " - " + responseMsg + ", "
				+ responseBody);
		
		if (responseCode != HttpStatus.SC_OK || response == null) {
			GA.cancelSpeedTracking("Request");
			response = requestNoTokenV2(ctx, verb, service, url, payload, parameterMap);
		} else {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", dbgreq, null);
			setServerTimeDiff (ctx, response, stime);
			GA.stopSpeedTracking("Service", "Request", dbgreq);
		}
		
		return response;
	}
	
	/**
	 * Parses the HTTP Date header and stores the server time minus the local send time. For
	 * example, a header parsed to 1000500 ms with stime 1000000 stores 500, so the server is ahead
	 * by half a second. A header that fails to parse leaves the previous value in place.
	 */
	private static void setServerTimeDiff (Context ctx, Response response, long stime) {
		try {
			// The pattern matches the RFC 1123 date form used in HTTP Date headers.
			long serverTime = ECStringUtils.getDateLong(response.getHeader("Date"), "EEE, d MMM yyyy HH:mm:ss z");
			SharedPreferences pref = ctx.getSharedPreferences(PREFS_NAME, 0);
			pref.edit().putLong(SERVER_TIME_DIFF, serverTime - stime).commit();	
		} catch (ParseException e) {
			e.printStackTrace();
		}				
	}

	/**
	 * Returns null if the static URL was never assigned.
	 */
	@Override
	public String getRequestTokenEndpoint() {
		return REQUEST_TOKEN_URL;
	}

	@Override
	public String getAccessTokenEndpoint() {
		return ACCESS_TOKEN_URL;
	}

	@Override
	public String getAuthorizationUrl(Token requestToken) {
		return "";
	}

	/**
	 * Builds the log label. GET with keys {a,b} and values {1} gives "GET url?a=1&b=": a missing
	 * value throws inside the try and is swallowed, so only the key is shown.
	 */
	private static String getDebugRequest(String method, String url,
			String[] keys, String[] values, String payload) {
		StringBuffer b = new StringBuffer(method.length() + url.length() + 1);
		b.append(method).append(' ').append(url);
		if (keys != null)
			for (int i = 0; i < keys.length; i++) {
				char sep = i == 0 ? '?' : '&';
				b.append(sep).append(keys[i]).append('=');
				try {
					b.append(values[i]);
				} catch (Exception e) {
					// ignore
				}
			}
		if (payload != null)
			b.append(" (payload:").append(payload).append(')');
		return b.toString();
	}

	/**
	 * Map form of the label. POST with {a=1,b=2} and a payload gives "POST url?a=1&b=2
	 * (payload:...)".
	 */
	private static String getDebugRequest(String method, String url,
			Map<String, String> parameterMap, String payload) {
		StringBuffer b = new StringBuffer(method.length() + url.length() + 1);
		b.append(method).append(' ').append(url);
		boolean pastFirst = false;
		if (parameterMap != null) {
			final Iterator<Map.Entry<String, String>> it = parameterMap.entrySet().iterator();
			while (it.hasNext()) {
				final Map.Entry<String, String> entry = it.next();
				// pastFirst becomes true after the first entry, so only that entry gets '?' and the
				// rest get '&'.
				char sep = pastFirst == false ? '?' : '&';
				pastFirst = true;
				b.append(sep).append(entry.getKey()).append('=');
				try {
					b.append(entry.getValue());
				} catch (Exception e) {
					// ignore
				}
			}
		}
		if (payload != null)
			b.append(" (payload:").append(payload).append(')');
		return b.toString();
	}
	
	/**
	 * Takes the counted retry path, which gives at most two network attempts before it throws.
	 */
	protected static Response getOpenEndPointResponse(Context ctx, String url,
			Map<String, String> parameterMap) throws HttpResponseException {
		return requestOpenEndPoint(ctx, Verb.GET, url, parameterMap);
	}
	
	/**
	 * Sends a GET with the open media type and retries through itself. The retry limit lives in
	 * static fields rather than a wrapper.
	 */
	private static Response requestOpenEndPoint(Context ctx, Verb verb,
			String url, Map<String, String> parameterMap)	throws HttpResponseException {
		String dbgreq = getDebugRequest(verb.name(), url, parameterMap, null);
		GA.startSpeedTracking("Request");

		// Trace: the first failure raises the counter to 1 and the second to 2, so the third call
		// throws before any send. It reports 2 failures and resets the counter first, so the next
		// caller starts from zero.
		if (openEndPointRetryCounter == 2) {
			GA.trackEvent(null, "1:Android.RemoteService.ERROR", "Request", dbgreq, null);
			GA.cancelSpeedTracking("Request");			
			int failedAttempts = openEndPointRetryCounter;
			openEndPointRetryCounter = 0;
			throw new HttpResponseException(
					openEndPointLastResponseCode,
					"Request failed "
							+ failedAttempts + " times. ("
							+ openEndPointLastResponseCode + ")");
		}
		
		Response response = null;
		String responseMsg = null;
		String responseBody = null;
		long stime = System.currentTimeMillis();
		Request req = new Request(Verb.GET, url);
		req.setConnectTimeout(2500, TimeUnit.MILLISECONDS);
		req.setReadTimeout(10000, TimeUnit.MILLISECONDS);
		req.addHeader(
				"Accept",
				"application/vnd.galteren-v1-open+json");

		if (parameterMap != null) {
			Iterator<Map.Entry<String, String>> it = parameterMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				final Map.Entry<String, String> entry = it.next();
				req.addQuerystringParameter(entry.getKey(), entry.getValue());
			}
		}
		
		// An exception that does not mention a challenge leaves the last code as it was, which is
		// 0 after a success reset, and the null response still counts as a failure.
		try {
			response = req.send();
			int responseCode = response.getCode();
			openEndPointLastResponseCode = responseCode;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = e.getMessage();
			if (msg != null && msg.toLowerCase().contains("challenge")) {
				openEndPointLastResponseCode = HttpStatus.SC_UNAUTHORIZED;
			} else {
				Throwable cause = e.getCause();
				if (cause != null) {
					msg = cause.getMessage();
					if (msg != null && msg.toLowerCase().contains("challenge")) {
						openEndPointLastResponseCode = HttpStatus.SC_UNAUTHORIZED;
					}
				}
			}			
		}
		
		int responseCode = openEndPointLastResponseCode;
		responseMsg = (response == null) ? null : response.getMessage();
		responseBody = (response == null) ? null : (responseCode == HttpStatus.SC_OK) ? null : response.getBody();

		System.out.println("OAuth response for " + dbgreq + ": "
				+ openEndPointLastResponseCode + " - " + responseMsg + ", "
				+ responseBody);
		
		// The counter is raised before the retry so that the recursive call can see when the limit
		// is reached.
		if (responseCode != HttpStatus.SC_OK || response == null) {
			GA.cancelSpeedTracking("Request");				
			openEndPointRetryCounter++;
			response = requestOpenEndPoint(ctx, verb, url, parameterMap);
		} else {
			GA.trackEvent(null, "1:Android.RemoteService.SUCCESS", "Request", dbgreq, null);			
			setServerTimeDiff (ctx, response, stime);
			GA.stopSpeedTracking("Service", "Request", dbgreq);
			// Both values are reset on success, so an earlier failure never counts against the
			// next call.
			openEndPointRetryCounter = 0;
			openEndPointLastResponseCode = 0;
		}
		
		return response;
	}
}
