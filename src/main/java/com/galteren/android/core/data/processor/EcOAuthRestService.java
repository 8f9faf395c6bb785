/*
 * Defines the OAuth 1.0a endpoints for the scribe library and gives subclasses shared helpers for
 * building, signing, sending and retrying REST requests. init builds a single OAuthService and
 * stores it, with the endpoint URLs, in static fields, so every instance and subclass shares them
 * after the first call. A subclass builds a Request, applies the default properties and headers,
 * signs it with getService, and sends it with sendRequest. On failure it calls retryOrThrow, which
 * either throws an EcException or sleeps and returns true to ask for a resend. Encrypted response
 * bodies are turned into a string or JSON through CipherUtil.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcSessionManager;
import com.galteren.android.core.util.CipherUtil;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcLogger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.exceptions.OAuthConnectionException;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class EcOAuthRestService extends DefaultApi10a {

    /**
     * Milliseconds allowed to open the connection before it fails.
     */
    public static final int REQUEST_CONNECTION_TIMEOUT  = 2500;

    /**
     * Milliseconds allowed to wait for response data once connected.
     */
    public static final int REQUEST_DATA_TIMEOUT        = 10000;

    private static final String HEADER_ACCEPT_KEY = "Accept";

    /**
     * Prefers the version 1 vendor media type, then falls back to plain JSON with HTTP quality
     * 0.9, then any type with 0.8.
     */
    private static final String HEADER_ACCEPT_V1 = "application/vnd.galteren-v1+json,application/json;q=0.9,*/*;q=0.8";

    private static final String HEADER_ACCEPT_V2 = "application/vnd.galteren-v2+json,application/json;q=0.9,*/*;q=0.8";

    private static final String HEADER_ACCEPT_OPEN_V1 = "application/vnd.galteren-v1-open+json";

    private static final String HEADER_CONTENT_TYPE_KEY = "Content-Type";

    private static final String HEADER_CACHE_CONTROL_KEY = "Cache-Control";

    private static final String HEADER_CONTENT_TYPE_APPLICATION_JSON    = "application/json";

    /**
     * The highest retryCount still allowed to retry: counting from 0, a request is resent up to
     * three times, four attempts in all.
     */
    private static final int REQUEST_RETRY_MAX = 3;
    /**
     * Scales the wait in retryOrThrow from a small integer into milliseconds.
     */
    private static final long RETRY_DECAY_MULTIPLIER = 1000L;

    private static String requestTokenEndpoint;

    private static String accessTokenEndpoint;

    private static String authorizationUrl;

    private static OAuthService service;

    /**
     * Static, so the service is built only on the first init of any instance in the process.
     */
    private static boolean isInited;

    protected Context context;

    /**
     * Must run before any token or signing call, because those read the static service and a null
     * service fails with an unwrapped NullPointerException. Later calls only replace the context
     * and keep the first consumer key, secret and endpoint URLs.
     */
    void init(Context context) {
        this.context = context;

        if (!isInited) {
            // Endpoints must be set before build, since the built service reads them back from
            // this class through the getters below.
            initApiUrls(context);

            service = new ServiceBuilder()
                    .provider(EcOAuthRestService.class)
                    .apiKey(Config.getConsumerKey(context))
                    .apiSecret(Config.getConsumerSecret(context))
                    .build();

            isInited = true;
        }
    }

    @Override
    public String getRequestTokenEndpoint() {
        return requestTokenEndpoint;
    }

    @Override
    public String getAccessTokenEndpoint() {
        return accessTokenEndpoint;
    }

    /**
     * The token is ignored; this always returns the empty string that initApiUrls stores.
     */
    @Override
    public String getAuthorizationUrl(Token token) {
        return authorizationUrl;
    }

    /**
     * The context argument is not used; the shared static service is returned.
     */
    protected OAuthService getService(Context context) {
        return service;
    }

    /**
     * Both IllegalArgumentException and OAuthException from scribe are wrapped as ASSERT, so
     * callers only handle EcException.
     */
    protected Token getRequestToken() throws EcException {
        Token requestToken = null;

        try {
            requestToken = service.getRequestToken();
        } catch (IllegalArgumentException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to get request token.", e);
        } catch (OAuthException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to get request token", e);
        }

        return requestToken;
    }

    protected Token getAccessToken(Token requestToken, Verifier verifier) throws EcException {
        Token accessToken = null;

        try {
            accessToken = service.getAccessToken(requestToken, verifier);
        } catch (IllegalArgumentException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to get access token.", e);
        } catch (OAuthException e) {
            throw new EcException(EcException.Code.ASSERT, "Unable to get request token", e);
        }

        return accessToken;
    }

    /**
     * Returns the response whatever its HTTP status, so callers must check the code themselves. On
     * an exception it prints the URL and stack trace and rethrows the same exception unchanged.
     */
    protected Response sendRequest(Request request) throws Exception {
        Response response = null;
        try {
            response = request.send();
            int code = response.getCode();
        }catch (Exception e) {
            System.out.println(request.getUrl());
            e.printStackTrace();
            throw e;
        }
        return response;
    }

    /**
     * Each enum key is turned into its string name through getValue. A null map leaves the request
     * as it is, and the same request object is returned so calls can be chained.
     */
    protected Request addQueryStringParameters(Request request, Map<EcConstants.QueryParamKey, String> queryParams) {
        if (queryParams != null) {
            for (Map.Entry<EcConstants.QueryParamKey, String> queryParam : queryParams.entrySet()) {
                request.addQuerystringParameter(queryParam.getKey().getValue(), queryParam.getValue());
            }
        }

        return request;
    }

    protected String getHeaderCacheControlKey() {
        return HEADER_CACHE_CONTROL_KEY;
    }

    protected Request addHeaderAcceptV1(Request request) {
        request.addHeader(HEADER_ACCEPT_KEY, HEADER_ACCEPT_V1);
        return request;
    }

    protected Request addHeaderAcceptV2(Request request) {
        request.addHeader(HEADER_ACCEPT_KEY, HEADER_ACCEPT_V2);
        return request;
    }

    protected Request addHeaderAcceptOpenV1(Request request) {
        request.addHeader(HEADER_ACCEPT_KEY, HEADER_ACCEPT_OPEN_V1);
        return request;
    }

    protected Request addHeaderContentTypeApplicationJson(Request request) {
        request.addHeader(HEADER_CONTENT_TYPE_KEY, HEADER_CONTENT_TYPE_APPLICATION_JSON);
        return request;
    }

    /**
     * Keep-alive is turned on and both timeouts are applied in milliseconds: 2500 to connect and
     * 10000 to read.
     */
    protected Request setDefaultRequestProperties(Request request) {
        request.setConnectionKeepAlive(true);
        request.setConnectTimeout(REQUEST_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        request.setReadTimeout(REQUEST_DATA_TIMEOUT, TimeUnit.MILLISECONDS);
        return request;
    }

    /**
     * The header argument is not read. 86400000 is 24 × 60 × 60 × 1000 milliseconds.
     */
    protected long parseTimeToLiveTimestamp(String cacheControl) throws EcException {
        // one day, regardless of the cache control header
        long timeToLiveMilliseconds = 86400000L;
        return timeToLiveMilliseconds;
    }

    protected String decryptString(String stringJson) throws EcException {
        String decryptedJson = null;
        try {
            decryptedJson = CipherUtil.decrypt(stringJson);
        } catch (Exception e) {
            throw new EcException(EcException.Code.ASSERT, "Failed to decrypt String: " + stringJson, e);
        }
        return decryptedJson;
    }

    /**
     * A failure to decrypt and a failure to parse the result as a JSON object are both reported as
     * the same ASSERT exception.
     */
    protected JSONObject decryptResponseJsonObject(String responseJson) throws EcException {
        JSONObject decryptedJson = null;
        try {
            String json = CipherUtil.decrypt(responseJson);
            decryptedJson = new JSONObject(json);
        } catch (Exception e) {
            throw new EcException(EcException.Code.ASSERT, "Failed to decrypt response json object", e);
        }
        return decryptedJson;
    }

    protected JSONArray decryptResponseJsonArray(String responseJson) throws EcException {
        JSONArray decryptedJson = null;
        try {
            String json = CipherUtil.decrypt(responseJson);
            decryptedJson = new JSONArray(json);
        } catch (Exception e) {
            throw new EcException(EcException.Code.ASSERT, "Failed to decrypt response json array", e);
        }
        return decryptedJson;
    }

    private void initApiUrls(Context context) {
        // String.valueOf turns a null base URL into the text "null" instead of throwing, and the
        // resource path is then appended to it.
        requestTokenEndpoint = new StringBuilder(String.valueOf(Config.getBridgeApiDefaultUrl(context)))
                .append(context.getString(R.string.oauth_requesttokenendpoint)).toString();
        accessTokenEndpoint = new StringBuilder(String.valueOf(Config.getBridgeApiDefaultUrl(context)))
                .append(context.getString(R.string.oauth_accesstokenendpoint)).toString();
        authorizationUrl = "";
    }

    /**
     * @return - true if the request needs to be re-submitted
     * @throws EcException
     */
    protected boolean retryOrThrow(int httpCode, String message, Throwable e, Integer retryCount)
            throws EcException {

        // Maps the HTTP status, together with the throwable, to a code; with no match the request
        // is handled as UNHANDLED, which can be retried.
        EcException.Code errorCode = EcException.Code.getMatchingCode(httpCode, e);

        if (errorCode != null) {
            return retryOrThrow(errorCode, message, e, retryCount);
        }

        return retryOrThrow(EcException.Code.UNHANDLED, message, e, retryCount);
    }

    /**
     * @return - true if the request needs to be re-submitted
     * @throws EcException
     */
    protected boolean retryOrThrow(String message, Throwable e, Integer retryCount)
            throws EcException {

        // Same as the overload above, but the code is matched from the throwable alone.
        EcException.Code errorCode = EcException.Code.getMatchingCode(e);

        if (errorCode != null) {
            return retryOrThrow(errorCode, message, e, retryCount);
        }

        return retryOrThrow(EcException.Code.UNHANDLED, message, e, retryCount);
    }

    /**
     * This overload never returns false: it returns true to ask for a resend or it throws.
     */
    protected boolean retryOrThrow(EcException.Code code, String message, Throwable e, Integer retryCount)
            throws EcException {

        // Checked before the code, so a connection failure is never retried, whatever code was
        // passed.
        if (e instanceof OAuthConnectionException) {
            throw new EcException(EcException.Code.ASSERT, "An error with the connection occured.", e);
        }

        switch (code) {
            // A rejected token marks the session token as expired and then falls through to the
            // throw below, so these codes are never retried.
            case HTTP_401_NO_TOKEN:
            case HTTP_401_NO_AUTHENTICATION_CHALLENGES:
            case HTTP_401_INVALID_ACCESS_TOKEN:
                EcSessionManager.getInstance().setTokenState(EcSessionManager.TOKEN_STATE.EXPIRED);
                break;
            case HTTP_401_LOGIN_FACEBOOK_FAILED:
            case HTTP_503_SERVICE_UNAVAILABLE:
            case UNHANDLED:
                // With retryCount starting at 0, the values 0, 1 and 2 retry and 3 throws the
                // original code and message.
                if (retryCount >= REQUEST_RETRY_MAX) {
                    EcLogger.error(getClass(), "throwing EcException with code: " + code + "; message: " + message + "; e: " + e);
                    throw new EcException(code, message, e);
                }
                try {
                    // In Java ^ is bitwise XOR, so retryCount 0, 1 and 2 give 2, 3 and 0, which
                    // means waits of 2000, 3000 and 0 ms.
                    Thread.sleep((retryCount^2) * RETRY_DECAY_MULTIPLIER);
                } catch (InterruptedException interruptedException) {
                    // An interrupt only cuts the wait short; the method still returns true and the
                    // request is resent.
                    interruptedException.printStackTrace();
                }
                return true;
            default:
                break;
        }

        EcLogger.error(getClass(), "throwing EcException with code: " + code + "; message: " + message + "; e: " + e);
        throw new EcException(code, message, e);
    }
}
