/*
 * Sends contact information to the post office API as an OAuth-signed POST or PUT request whose
 * fields travel as query parameters, and returns the body of a 200 response parsed as JSON. Only
 * one lazily created instance is used, and init must run first because signing relies on the
 * shared service built in the parent. Every failure goes through the parent's retryOrThrow; when
 * it returns true, sendContactInformation calls itself with retryCount + 1, so retries are
 * recursive and limited by the parent's maximum.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.NetworkHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Request;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;

public class EcPostOfficeService extends EcOAuthRestService {

    private static EcPostOfficeService instance;

    private EcPostOfficeService() {
    }

    public static EcPostOfficeService getInstance() {
        if (instance == null) {
            instance = new EcPostOfficeService();
        }

        return instance;
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    public JSONObject postContactInformation(Context context, Map<EcConstants.QueryParamKey, String> queryParams, Token token) throws EcException {
        JSONObject responseJson = null;

        // Checked before any request is built; going offline throws OFFLINE directly and is never
        // retried.
        if (!NetworkHelper.verifyConnection(context)) {
            throw new EcException(EcException.Code.OFFLINE, "Network not available.");
        }

        String postOfficeRoot = Config.getPostOfficeApiUrl(context);
        // The resource path is appended to the configured post office root; a null root becomes
        // the text "null".
        String url = new StringBuilder(String.valueOf(postOfficeRoot)).append(context.getString(R.string.postoffice_contact_information)).toString();

        // A retryCount of 0 starts a fresh run of retries; false selects POST.
        responseJson = sendContactInformation(context, url, queryParams, token, 0, false);

        return responseJson;
    }

    public JSONObject putContactInformation(Context context, Map<EcConstants.QueryParamKey, String> queryParams, Token token) throws EcException {
        JSONObject responseJson = null;

        if (!NetworkHelper.verifyConnection(context)) {
            throw new EcException(EcException.Code.OFFLINE, "Network not available.");
        }

        String postOfficeRoot = Config.getPostOfficeApiUrl(context);
        String url = new StringBuilder(String.valueOf(postOfficeRoot)).append(context.getString(R.string.postoffice_contact_information)).toString();

        responseJson = sendContactInformation(context, url, queryParams,
                token, 0, true);

        return responseJson;
    }

    /**
     * Shared by POST and PUT; isPut chooses the verb, and every other argument is passed unchanged
     * into each recursive retry.
     */
    private JSONObject sendContactInformation(final Context context, final String url,
            final Map<EcConstants.QueryParamKey, String> queryParams,
            final Token token, final int retryCount, final boolean isPut) throws EcException {

        JSONObject responseJson = null;

        try{
            Verb verb = isPut ? Verb.PUT : Verb.POST;
            Request contactInformationRequest = new OAuthRequest(verb, url);
            contactInformationRequest = setDefaultRequestProperties(contactInformationRequest);
            contactInformationRequest = addHeaderAcceptV1(contactInformationRequest);
            contactInformationRequest = addQueryStringParameters(contactInformationRequest, queryParams);
            // Signing happens after the query parameters are added, so that OAuth 1.0a includes
            // them in the signature base string; adding a parameter after this line would break
            // the signature.
            getService(context).signRequest(token, (OAuthRequest) contactInformationRequest);

            Response response = sendRequest(contactInformationRequest);
            int networkResponseCode = response.getCode();

            // Any status other than 200, including other 2xx codes, is thrown here with its raw
            // code and body, and the first catch below handles it.
            if (networkResponseCode != EcConstants.ResponseCode.HTTP_200.getValue()) {
                throw new EcException(networkResponseCode, response.getBody());
            }

            responseJson = new JSONObject(response.getBody());

        } catch (EcException e) {
            // An EcException thrown by retryOrThrow inside this catch leaves the method; the catch
            // blocks that follow do not see it.
            if (retryOrThrow(e.getRawCode(), "Unable to send contact information.", e,
                    retryCount)) {

                responseJson = sendContactInformation(context, url, queryParams, token,
                        new Integer(retryCount + 1), isPut);
            }

        } catch (JSONException e) {
            // A 200 response with a body that is not a JSON object is treated as UNHANDLED, so it
            // is retried up to the maximum.
            if (retryOrThrow(EcException.Code.UNHANDLED,
                    "Unable to parse response from contact information.", e, retryCount)) {

                responseJson = sendContactInformation(context, url, queryParams, token,
                        new Integer(retryCount + 1), isPut);
            }

        } catch (Exception e) {
            // Any other failure, such as a send error rethrown by sendRequest, is matched by its
            // throwable alone; an OAuthConnectionException throws at once.
            if (retryOrThrow("Failed sending contact information.", e, retryCount)) {
                responseJson = sendContactInformation(context, url, queryParams, token, new Integer(retryCount + 1), isPut);
            }
        }

        return responseJson;
    }
}
