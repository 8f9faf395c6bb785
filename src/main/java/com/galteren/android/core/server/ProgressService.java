/*
 * Fetches the stored state of a set of root words from the report card API as a JSON array, timing
 * the request with GA speed tracking. Not found is treated as an empty result and other HTTP
 * errors as null.
 */
package com.galteren.android.core.server;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.data.models.AbstractModel;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.GA;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;

public class ProgressService extends Service {
    public static JSONArray getWordState(Context context, List<AbstractModel> rootWords)
            throws JSONException, org.apache.http.auth.AuthenticationException {
        GA.startSpeedTracking("GetWordState");
        JSONArray result;
        try {
        	String baseurl = Config.getReportcardApiUrl(context);
        	// The comma-separated word head ids fill the format argument of the
        	// report_word_state_api string resource.
        	String url = baseurl + context.getString(R.string.report_word_state_api, ECStringUtils.getWordHeadIdCSV(context, rootWords));
            final org.scribe.model.Response resp = get(context, getService(context), url);
            // Tracking stops once the response arrives, so a JSONException from parsing the body
            // still leaves a recorded timing. The label recomputes the same CSV of word head ids.
            GA.stopSpeedTracking("ProgressService", "GetWordState", "WordHeadIDs:"+ECStringUtils.getWordHeadIdCSV(context, rootWords));
            result = new JSONArray(resp.getBody());
        }catch (HttpResponseException hre) {

            // A 404 means the server holds no state for these words, so the caller gets an empty
            // array instead of null. Tracking is cancelled only in these HttpResponseException
            // branches.
            if (hre.getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                // no state for these words: treat as an empty result
                GA.cancelSpeedTracking("GetWordState");
                return new JSONArray();
            } else {
            	hre.printStackTrace();
                GA.cancelSpeedTracking("GetWordState");
                return null;
            }
        }

        return result;
    }
}
