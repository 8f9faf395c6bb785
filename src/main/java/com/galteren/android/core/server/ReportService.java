package com.galteren.android.core.server;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.account.AccountAccess;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.GA;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportService extends Service {
    /**
     * Gets the activity assessment score for the current account from the report card API as a
     * JSON object. Any HttpResponseException cancels the speed tracking and returns null, with no
     * special case for 404.
     */
    public static JSONObject getAssessment(Context context)
            throws JSONException, org.apache.http.auth.AuthenticationException {
        GA.startSpeedTracking("GetActivityAssessmentScore");
        String baseurl = Config.getReportcardApiUrl(context);
        String url = baseurl + context.getString(R.string.report_activity_assessment_api);
        JSONObject result;
        try {
            final org.scribe.model.Response resp = get(context, getService(context), url);
            // The tracking label carries the current account's id, read from AccountAccess at the
            // moment the response returns.
            GA.stopSpeedTracking("ReportService", "GetActivityAssessmentScore",
                    "AccountID:" + AccountAccess.getCurrentAccount(context).getId()
            );
            // JSONException from a body that is not a JSON object propagates to the caller, after
            // tracking has already been stopped.
            result = new JSONObject(resp.getBody());
        }catch (HttpResponseException hre) {
        	hre.printStackTrace();
            GA.cancelSpeedTracking("GetActivityAssessmentScore");
            return null;
        }

        return result;
    }
}
