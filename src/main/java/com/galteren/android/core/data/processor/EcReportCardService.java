/*
 * Wraps the report card REST API: each public method checks connectivity, builds an endpoint URL
 * from the report card base URL plus a string resource, and hands off to a private worker that
 * starts with retryCount 0. A worker builds an OAuth request, adds default properties, the Accept
 * header and query parameters (or a JSON payload for events), signs it with the caller's token,
 * sends it, and parses a 200 body into JSON. Any other status and any parse or send failure goes
 * to retryOrThrow, and a true result repeats the same worker with retryCount one higher. The two
 * course progress fetches also time their requests through EcGaManager.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcException.Code;
import com.galteren.android.core.ga.util.EcGaEventsUtil;
import com.galteren.android.core.ga.util.EcGaManager;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.EcConstants.QueryParamKey;
import com.galteren.android.core.util.NetworkHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

/**
 * Report Card functionality.
 */
public class EcReportCardService extends EcOAuthRestService {
    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    private static EcReportCardService instance;

    private EcReportCardService() {
    }

    /**
     * Lazily creates the single instance; the constructor is private, so this is the only way to
     * get the service.
     */
    public static EcReportCardService getInstance() {
        if (instance == null) {
            instance = new EcReportCardService();
        }
        return instance;
    }

    /**
     * Adds nothing to the base init; it only delegates to super.
     */
    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * Fetches dialog progresses.
     *
     * @param context App context.
     * @param parameters Set of name-value pair query parameters.
     * @param accessToken OAuth access token object.
     * @return Json of dialog progresses if success.
     * @throws EcException If an error occurred.
     */
    public JSONArray getDialogProgressesMacro(final Context context, final Map<QueryParamKey, String> parameters,
                                           final Token accessToken) throws EcException {
        // Fails fast with an OFFLINE EcException before any URL is built or request is made, so no
        // retry ever runs when there is no connection.
        if (!NetworkHelper.verifyConnection(context)) {
            throw new EcException(Code.OFFLINE, "Network not available.");
        }

        final String baseUrl = Config.getReportcardApiUrl(context);
        // The URL is built once here and passed unchanged to every retry, so all attempts hit the
        // same endpoint.
        final String url = baseUrl + context.getString(R.string.report_dialog_progress_macro_api);

        return getDialogProgressMacro(context, url, parameters, accessToken, 0);
    }

    /**
     * Recursive worker: each failed attempt may call itself with retryCount + 1, so the number of
     * attempts depends on how retryOrThrow treats the count. If retryOrThrow returns false without
     * throwing, null is returned.
     */
    private JSONArray getDialogProgressMacro(final Context context, final String url,
                                          final Map<QueryParamKey, String> parameters,
                                          final Token accessToken,
                                          final int retryCount) throws EcException {
        JSONArray responseJson = null;
        try {
            //create request
            Request request = new OAuthRequest(Verb.GET, url);
            // The default properties are applied before the Accept header and the query string,
            // and the request must be fully built before signing, because signing covers the query
            // parameters.
            request = setDefaultRequestProperties(request);
            request = addHeaderAcceptV1(request);
            request = addQueryStringParameters(request, parameters);

            //sign and send request
            getService(context).signRequest(accessToken, (OAuthRequest) request);
            // Signing happens on the line above, so every retry builds and signs a fresh request
            // rather than resending an old one.
            Response response = sendRequest(request);

            int rawCode = response.getCode();
            // Any status other than 200, including other 2xx codes, is treated as a failure and
            // keeps the raw code so retryOrThrow can decide by status.
            if (rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
                throw new EcException(rawCode, response.getBody());
            } else {
                // success
                responseJson = new JSONArray(response.getBody());
            }
        } catch (EcException e) {
            // Because EcException is caught first, HTTP failures pass their raw status code, while
            // parse errors below use Code.UNHANDLED and other exceptions pass no code.
            if (retryOrThrow(e.getRawCode(), "Failed get dialog progress macro request.", e, retryCount)) {
                responseJson = getDialogProgressMacro(context, url, parameters, accessToken, new Integer(retryCount + 1));
            }
        } catch (JSONException e) {
            // There is no empty-body check in this worker, so a 200 with body "" makes new
            // JSONArray("") throw and arrives here as a parse failure.
            if (retryOrThrow(Code.UNHANDLED, "Failed parsing get dialog progress macro response json.", e, retryCount)) {
                responseJson = getDialogProgressMacro(context, url, parameters, accessToken, new Integer(retryCount + 1));
            }
        } catch (Exception e) {
            // Catches everything else, such as network errors thrown by sendRequest.
            if (retryOrThrow("Failed sending get dialog progress macro request.", e, retryCount)) {
                responseJson = getDialogProgressMacro(context, url, parameters, accessToken, new Integer(retryCount + 1));
            }
        }

        // Holds either this attempt's parsed array or the result of the nested retry.
        return responseJson;
    }

	/**
	 * Same flow as getDialogProgressesMacro but against the recent dialog progress endpoint.
	 */
	public JSONArray getDialogProgressRecent(final Context context, final Map<QueryParamKey, String> parameters,
			final Token accessToken) throws EcException {
        if (!NetworkHelper.verifyConnection(context)) {
            throw new EcException(Code.OFFLINE, "Network not available.");
        }

        final String baseUrl = Config.getReportcardApiUrl(context);
        final String url = baseUrl + context.getString(R.string.report_dialog_progress_macro_recent_api);

        return getDialogProgressRecent(context, url, parameters, accessToken, 0);
	}

    /**
     * Same structure as the macro worker, with an extra guard against a blank 200 body.
     */
    private JSONArray getDialogProgressRecent(final Context context, final String url,
            final Map<QueryParamKey, String> parameters,
            final Token accessToken,
            final int retryCount) throws EcException {
        JSONArray responseJson = null;
        try {
            //create request
            Request request = new OAuthRequest(Verb.GET, url);
            request = setDefaultRequestProperties(request);
            request = addHeaderAcceptV1(request);
            request = addQueryStringParameters(request, parameters);

            //sign and send request
            getService(context).signRequest(accessToken, (OAuthRequest) request);
            Response response = sendRequest(request);

            int rawCode = response.getCode();
            if (rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
                throw new EcException(rawCode, response.getBody());
            } else {
                // success
                if (response.getBody() == null || response.getBody().trim().isEmpty()) {
                    // A null or whitespace-only 200 body is raised as a plain Exception, which is
                    // caught by the generic Exception handler below, so it counts as a send
                    // failure and not a JSON parse failure.
                    throw new Exception("Response succeeded with 200 but response body is empty.");
                }
                // The body is expected to be a JSON array; a JSON object body throws
                // JSONException.
                responseJson = new JSONArray(response.getBody());
            }
        } catch (EcException e) {
            if (retryOrThrow(e.getRawCode(), "Failed get dialog progress recent request.", e, retryCount)) {
                responseJson = getDialogProgressRecent(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
            }
        } catch (JSONException e) {
            if (retryOrThrow(Code.UNHANDLED, "Failed parsing get dialog progress recent response json.", e, retryCount)) {
                responseJson = getDialogProgressRecent(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
            }
        } catch (Exception e) {
            if (retryOrThrow("Failed sending get dialog progress recent request.", e, retryCount)) {
                responseJson = getDialogProgressRecent(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
            }
        }

        return responseJson;
    }
    
    /**
     * Fetches progress for one dialog, returning a JSONObject rather than an array.
     */
    public JSONObject getDialogProgress(final Context context, final Map<QueryParamKey, String> parameters,
                                             final Token accessToken) throws EcException {
        if (!NetworkHelper.verifyConnection(context)) {
            throw new EcException(Code.OFFLINE, "Network not available.");
        }

        final String baseUrl = Config.getReportcardApiUrl(context);
        // The dialog id is put into the path, giving base + resource + "/" + id + "/progress".
        // DIALOG_ID must be present in parameters, because concatenating a missing value puts the
        // text null into the path.
        final String url = baseUrl + context.getString(R.string.report_dialog_progress_base_api) + "/"
        			+ parameters.get(QueryParamKey.DIALOG_ID) + "/progress";

        return getDialogProgress(context, url, parameters, accessToken, 0);
    }


    /**
     * Worker for the per-dialog URL; the full parameters map, DIALOG_ID included, is still handed
     * to addQueryStringParameters.
     */
    private JSONObject getDialogProgress(final Context context, final String url,
                                                          final Map<QueryParamKey, String> parameters,
                                                          final Token accessToken,
                                                          final int retryCount) throws EcException {
        JSONObject responseJson = null;
        try {
            //create request
            Request request = new OAuthRequest(Verb.GET, url);
            request = setDefaultRequestProperties(request);
            request = addHeaderAcceptV1(request);
            request = addQueryStringParameters(request, parameters);

            //sign and send request
            getService(context).signRequest(accessToken, (OAuthRequest) request);
            Response response = sendRequest(request);

            int rawCode = response.getCode();
            if (rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
                if (rawCode == EcConstants.ResponseCode.HTTP_304.getValue()) {
                    throw new EcException(rawCode, response.getBody());
                } else {
                    throw new EcException(rawCode, response.getBody());
                }
            } else {
                // success
                if (response.getBody() == null || response.getBody().trim().isEmpty()) {
                    throw new Exception("Response succeeded with 200 but response body is empty.");
                }
                // Parsed as a single object; an array body throws JSONException and goes to the
                // UNHANDLED retry path.
                responseJson = new JSONObject(response.getBody());
            }
        } catch (EcException e) {
            if (retryOrThrow(e.getRawCode(), "Failed get dialog progress request.", e, retryCount)) {
                responseJson = getDialogProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
            }
        } catch (JSONException e) {
            if (retryOrThrow(Code.UNHANDLED, "Failed parsing get dialog progress response json.", e, retryCount)) {
                responseJson = getDialogProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
            }
        } catch (Exception e) {
            if (retryOrThrow("Failed sending get dialog progress request.", e, retryCount)) {
                responseJson = getDialogProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
            }
        }

        return responseJson;
    }
    
    
    
    /**
     * Uses the per-dialog activity progress endpoint and its own worker for the first attempt.
     */
    public JSONArray getDialogActivityProgressesMacro(final Context context, final Map<QueryParamKey, String> parameters,
            final Token accessToken) throws EcException {
		if (!NetworkHelper.verifyConnection(context)) {
			throw new EcException(Code.OFFLINE, "Network not available.");
		}
		
		final String baseUrl = Config.getReportcardApiUrl(context);
		final String url = baseUrl + context.getString(R.string.report_activity_per_dialog_progress_api);
		
		return getDialogActivityProgress(context, url, parameters, accessToken, 0);
	}
    
    
    
    /**
     * The first attempt builds and checks the request the same way as the other GET workers, with
     * no empty-body guard.
     */
    private JSONArray getDialogActivityProgress(final Context context, final String url,
            final Map<QueryParamKey, String> parameters,
            final Token accessToken,
            final int retryCount) throws EcException {
		JSONArray responseJson = null;
		try {
			//create request
			Request request = new OAuthRequest(Verb.GET, url);
			request = setDefaultRequestProperties(request);
			request = addHeaderAcceptV1(request);
			request = addQueryStringParameters(request, parameters);
			
			//sign and send request
			getService(context).signRequest(accessToken, (OAuthRequest) request);
			Response response = sendRequest(request);
			
			int rawCode = response.getCode();
			if (rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
				throw new EcException(rawCode, response.getBody());
			} else {
				// success
				responseJson = new JSONArray(response.getBody());
			}
		} catch (EcException e) {
			if (retryOrThrow(e.getRawCode(), "Failed get dialog progress macro request.", e, retryCount)) {
				responseJson = getDialogProgressMacro(context, url, parameters, accessToken, new Integer(retryCount + 1));
			}
		} catch (JSONException e) {
			if (retryOrThrow(Code.UNHANDLED, "Failed parsing get dialog progress macro response json.", e, retryCount)) {
				responseJson = getDialogProgressMacro(context, url, parameters, accessToken, new Integer(retryCount + 1));
			}
		} catch (Exception e) {
			if (retryOrThrow("Failed sending get dialog progress macro request.", e, retryCount)) {
				responseJson = getDialogProgressMacro(context, url, parameters, accessToken, new Integer(retryCount + 1));
			}
		}
    	
		return responseJson;
	}
    
    /**
     * Fetches recent progress for a course; the COURSE_ID entry in parameters also labels the
     * analytics timing event.
     */
    public JSONArray getRecentCourseProgress(final Context context, final Map<QueryParamKey, String> parameters,
			final Token accessToken) throws EcException {
		if (!NetworkHelper.verifyConnection(context)) {
			throw new EcException(Code.OFFLINE, "Network not available.");
		}

		final String baseUrl = Config.getReportcardApiUrl(context);
        final String url = baseUrl + context.getString(R.string.report_course_progress_macro_recent_api);
        
		return getRecentCourseProgress(context, url, parameters, accessToken, 0);
	}
    
    /**
     * Worker that sets long timeouts and wraps the call in a timing event called
     * timeFetchRecentCourseProgress.
     */
    private JSONArray getRecentCourseProgress(final Context context, final String url,
            final Map<QueryParamKey, String> parameters,
            final Token accessToken,
            final int retryCount) throws EcException {
		JSONArray responseJson = null;
		try {
			//create request
			Request request = new OAuthRequest(Verb.GET, url);
			request = setDefaultRequestProperties(request);
			request = addHeaderAcceptV1(request);
			request = addQueryStringParameters(request, parameters);
			// Connect and read timeouts are raised to 300 seconds each for this request, so a slow
			// server can hold the calling thread for up to about ten minutes per attempt.
			request.setConnectTimeout(300, TimeUnit.SECONDS);
			request.setReadTimeout(300, TimeUnit.SECONDS);
			
			// The timer starts before signing and sending, so the measured time includes signing.
			// Each retry attempt starts the same named event again.
			EcGaManager.getInstance().startSpeedGaTrackingEvent("timeFetchRecentCourseProgress",
					"RecentCourseProgressRequest", EcGaEventsUtil.getGaCourseRequestEvent(
                            parameters.get(QueryParamKey.COURSE_ID)));

			//sign and send request
			getService(context).signRequest(accessToken, (OAuthRequest) request);
			Response response = sendRequest(request);
			
			int rawCode = response.getCode();
			if (rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
				if (rawCode == EcConstants.ResponseCode.HTTP_304.getValue()) {
					throw new EcException(rawCode, response.getBody());
				} else {
					throw new EcException(rawCode, response.getBody());
				}
			} else {
				// success
				if (response.getBody() == null || response.getBody().trim().isEmpty()) {
                    throw new Exception("Response succeeded with 200 but response body is empty.");
                }
                responseJson = new JSONArray(response.getBody());
                
                // The timer is stopped only after the body parses, so a successful but unparseable
                // response is recorded through the JSON failure path instead.
                EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchRecentCourseProgress");
			}
		} catch (EcException e) {
			if (retryOrThrow(e.getRawCode(), "Failed get dialog progress request.", e, retryCount)) {
				responseJson = getRecentCourseProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
			// This stop runs after any nested retry returns, so it follows the retry's own start
			// and stop. If retryOrThrow throws, this line is never reached and the event is not
			// stopped here.
			EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchRecentCourseProgress", Code
                    .getMatchingCode(e.getRawCode(), e));
		} catch (JSONException e) {
			if (retryOrThrow(Code.UNHANDLED, "Failed parsing get dialog progress response json.", e, retryCount)) {
				responseJson = getRecentCourseProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
			// Parse failures are reported with the fixed UNHANDLED code, since a JSONException
			// carries no HTTP status.
			EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchRecentCourseProgress", Code
                    .UNHANDLED);
		} catch (Exception e) {
			if (retryOrThrow("Failed sending get dialog progress request.", e, retryCount)) {
				responseJson = getRecentCourseProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
			// Other exceptions, including the empty-body Exception, are mapped to a code from the
			// exception alone.
			EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchRecentCourseProgress", Code
                    .getMatchingCode(e));
		}
		
		return responseJson;
	}

    
    
    
    /**
     * Fetches full progress for one course, returning a JSON array.
     */
    public JSONArray getCourseProgress(final Context context, final Map<QueryParamKey, String> parameters,
			final Token accessToken) throws EcException {
		if (!NetworkHelper.verifyConnection(context)) {
			throw new EcException(Code.OFFLINE, "Network not available.");
		}

		final String baseUrl = Config.getReportcardApiUrl(context);
        // The course id is added as the last path segment; COURSE_ID must be present, or the path
        // ends in the text null.
        final String url = baseUrl + context.getString(R.string.report_course_progress_base_api)
                                + "/" + parameters.get(QueryParamKey.COURSE_ID);
		return getCourseProgress(context, url, parameters, accessToken, 0);
	}
    
    
    
    /**
     * Same pattern as the recent course worker but with default timeouts and the
     * timeFetchCourseProgress event.
     */
    private JSONArray getCourseProgress(final Context context, final String url,
            final Map<QueryParamKey, String> parameters,
            final Token accessToken,
            final int retryCount) throws EcException {
		JSONArray responseJson = null;
		try {
			//create request
			Request request = new OAuthRequest(Verb.GET, url);
			request = setDefaultRequestProperties(request);
			request = addHeaderAcceptV1(request);
			request = addQueryStringParameters(request, parameters);
			
			//sign and send request
			getService(context).signRequest(accessToken, (OAuthRequest) request);
			
			// Unlike the recent course worker, the timer starts after signing, so it measures only
			// sending and handling.
			EcGaManager.getInstance().startSpeedGaTrackingEvent("timeFetchCourseProgress",
					"CourseProgressRequest", EcGaEventsUtil.getGaCourseRequestEvent(
                            parameters.get(QueryParamKey.COURSE_ID)));
			
			Response response = sendRequest(request);
			
			int rawCode = response.getCode();
			if (rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
				if (rawCode == EcConstants.ResponseCode.HTTP_304.getValue()) {
					throw new EcException(rawCode, response.getBody());
				} else {
					throw new EcException(rawCode, response.getBody());
				}
			} else {
				// success
				if (response.getBody() == null || response.getBody().trim().isEmpty()) {
					throw new Exception("Response succeeded with 200 but response body is empty.");
				}
				responseJson = new JSONArray(response.getBody());
				
				// Stops the timer only on a parsed 200 response; the failure paths below stop it
				// with an error code.
				EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchCourseProgress");
			}
		} catch (EcException e) {
			if (retryOrThrow(e.getRawCode(), "Failed get dialog progress request.", e, retryCount)) {
				responseJson = getCourseProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
			// Runs after any nested retry, so on a failed first attempt followed by a successful
			// retry both a success stop and this failure stop are recorded for the same name.
			EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchCourseProgress", Code
                    .getMatchingCode(e.getRawCode(), e));
		} catch (JSONException e) {
			if (retryOrThrow(Code.UNHANDLED, "Failed parsing get dialog progress response json.", e, retryCount)) {
				responseJson = getCourseProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
			EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchCourseProgress", Code
                    .UNHANDLED);
		} catch (Exception e) {
			if (retryOrThrow("Failed sending get dialog progress request.", e, retryCount)) {
				responseJson = getCourseProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
			EcGaManager.getInstance().stopSpeedGaTrackingEvent("timeFetchCourseProgress", Code
                    .getMatchingCode(e));
		}
		
		return responseJson;
	}
    

    
    
    
    
    

    /**
     * Posts a batch of events back to the server.
     * @param context App context.
     * @param eventsJsonArrayString JSON array of event JSON objects.
     * @param accessToken Access token.
     * @throws EcException If an error occurred.
     */
    public void postEvents(final Context context, final String eventsJsonArrayString,
                           final Token accessToken) throws EcException {

        if (!NetworkHelper.verifyConnection(context)) {
            throw new EcException(Code.OFFLINE, "Network not available.");
        }
        // Only the exact text "[]" is skipped; "[ ]" or any other spacing is still posted. The
        // string must not be null, since equals is called on it.
        if(!eventsJsonArrayString.equals("[]")){
        final String baseUrl = Config.getReportcardApiUrl(context);
        final String url = baseUrl + context.getString(R.string.report_event_api);
        // Nothing is returned; success is the absence of an exception.
        postEvents(context, url, eventsJsonArrayString, accessToken, 0);}
    }

    /**
     * Worker for the event upload: a POST with a JSON body and no query parameters.
     */
    private void postEvents(final Context context, final String url, final String eventsJsonArrayString,
                            final Token accessToken, final int retryCount) throws EcException{
        try {
            //create request
            Request request = new OAuthRequest(Verb.POST, url);
            request = setDefaultRequestProperties(request);
            request = addHeaderAcceptV1(request);
            // The JSON content type is set because the payload is sent as raw JSON text.
            request = addHeaderContentTypeApplicationJson(request);
            // The payload is added before signing, so the signature is computed on the finished
            // request.
            request.addPayload(eventsJsonArrayString);

            //sign and send request
            getService(context).signRequest(accessToken, (OAuthRequest) request);
            Response response = sendRequest(request);

            int rawCode = response.getCode();
            if (rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
                throw new EcException(rawCode, response.getBody());
            } else {
                // Only a 200 counts as success; the body is not read or parsed.
                return;
            }
        } catch (EcException e) {
            if (retryOrThrow(e.getRawCode(), "Failed post progress events request.", e, retryCount)) {
                postEvents(context, url, eventsJsonArrayString, accessToken, new Integer(retryCount + 1).intValue());
            }
        } catch (JSONException e) {
            // Nothing in this try block parses JSON, so this handler only runs if a called method
            // throws JSONException.
            if (retryOrThrow(Code.UNHANDLED, "Failed parsing progress events response json.", e, retryCount)) {
                postEvents(context, url, eventsJsonArrayString, accessToken, new Integer(retryCount + 1).intValue());
            }
        } catch (Exception e) {
            if (retryOrThrow("Failed sending post progress events request.", e, retryCount)) {
                postEvents(context, url, eventsJsonArrayString, accessToken, new Integer(retryCount + 1).intValue());
            }
        }
    }

    
    /**
     * Fetches macro progress for a course, returning a JSON array.
     */
    public JSONArray getCourseMacroProgress(final Context context, final  Map<QueryParamKey, String> parameters,
			final  Token accessToken) throws EcException {
    	
    	if (!NetworkHelper.verifyConnection(context)) {
    		throw new EcException(Code.OFFLINE, "Network not available.");
    	}
    	
    	final String baseUrl = Config.getReportcardApiUrl(context);
    	final String url = baseUrl + context.getString(R.string.report_course_progress_macro_api);
    	
    	return getCourseMacroProgress(context, url, parameters, accessToken, 0);
	}
    
    
    
    /**
     * Worker with a 120-second timeout; its messages reuse the event-upload wording, so log text
     * alone does not show which call failed.
     */
    private JSONArray getCourseMacroProgress(final Context context, final String url,
    		final  Map<QueryParamKey, String> parameters,
    		final  Token accessToken,
    		final int retryCount) throws EcException {
    	JSONArray json = null;
    	try {
    		//create request
    		Request request = new OAuthRequest(Verb.GET, url);
			request = setDefaultRequestProperties(request);
			request = addHeaderAcceptV1(request);
            request = addQueryStringParameters(request, parameters);
            // Connect and read timeouts are 120 seconds each, shorter than the recent course fetch
            // but longer than any default set elsewhere in this file.
            request.setConnectTimeout(120, TimeUnit.SECONDS);
            request.setReadTimeout(120, TimeUnit.SECONDS);
			
            //get service, sign and send request
			getService(context).signRequest(accessToken, (OAuthRequest) request);
			Response response = sendRequest(request);
			
			int rawCode = response.getCode();
            if(rawCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
                throw new EcException(rawCode, response.getBody());
			} else {
                // A null body makes toString throw NullPointerException, which goes to the generic
                // Exception handler; an empty body throws JSONException instead.
                json = new JSONArray(response.getBody().toString());
			}
		} catch (EcException e) {
			if (retryOrThrow(e.getRawCode(), "Failed post progress events request.", e, retryCount)) {
				json = getCourseMacroProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
		} catch (JSONException e) {
			if (retryOrThrow(Code.UNHANDLED, "Failed parsing progress events response json.", e, retryCount)) {
				json = getCourseMacroProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
		} catch (Exception e) {
			if (retryOrThrow("Failed sending post progress events request.", e, retryCount)) {
				json = getCourseMacroProgress(context, url, parameters, accessToken, new Integer(retryCount + 1).intValue());
			}
		}
    	
    	return json;
	}

}
