package com.galteren.android.core.server;

import android.content.Context;

import com.galteren.android.core.R;
import com.galteren.android.core.data.events.EventQueue;
import com.galteren.android.core.data.models.InternalModels;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.GA;

import java.util.List;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.scribe.model.Response;

public class EventServer extends Service {

    /**
     * Function that sends a list of events as one JSON array.
     * @param c              Context
     * @param events contains info about the events to be stored
     * @throws org.json.JSONException
     * @return true if the server answered with HTTP 200
     */
    public static boolean sendEvent(Context c, List<InternalModels.EventLogEntry> events) throws JSONException, AuthenticationException {

        // Joins each event's JSON with commas; the single-string sendEvent wraps the result in
        // brackets to form the array.
        StringBuffer eventsSB= new StringBuffer();

        for (InternalModels.EventLogEntry event: events) {
            eventsSB.append(event.getJson()).append(",");
        }
        // An empty list makes lastIndexOf return -1 and deleteCharAt throw
        // StringIndexOutOfBoundsException, so callers must pass at least one event.
        eventsSB.deleteCharAt(eventsSB.lastIndexOf(","));

        return sendEvent(c, eventsSB.toString());
    }
    /**
     * Function that sends a single event using JSON as string.
     * @param c              Context
     * @param event contains info about the event to be stored
     * @throws org.json.JSONException
     * @return true if the server answered with HTTP 200
     */
    public static boolean sendEvent(Context c, InternalModels.EventLogEntry event) throws JSONException, AuthenticationException {

        return sendEvent(c, event.getJson());
    }

    /**
     * Function that send event using JSON as string.
     * API spec: sends json array of events.
     *
     * @param c              Context
     * @param event contains info about the event to be stored
     * @throws org.json.JSONException if the server answers with HTTP 405
     * @return true if the server answered with HTTP 200
     */
    public static boolean sendEvent(Context c, String event) throws JSONException, AuthenticationException {

        try {
            Response response =
                    post(c, getService(c), Config.getReportcardApiUrl(c)+ c.getString(R.string.event_api), "["+event+"]");

            System.out.println("RESPONSE CODE: "+response.getCode());
            // Only HTTP 200 counts as success; any other code returns false so the batch is
            // retried.
            if (response.getCode() == 200)
                return true;

        } catch (HttpResponseException e) {
            // A 405 is turned into a JSONException so the batch loop handles it like a malformed
            // payload.
            if (e.getStatusCode() == 405) {
                throw new JSONException(e.getMessage());
            }
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Run a batch of HTTP POST to send events from a postEventList.
     * @param context current context
     * @throws AuthenticationException if there is an authentication error when sending an event
     */
    public static void sendBatchEvents(Context context) throws AuthenticationException {
        List<InternalModels.EventLogEntry> events = EventQueue.getNextEventBatch(context);
        // Loops until the queue yields an empty batch. Each batch is either removed or handed back
        // for retry before the next is taken, so the loop ends only if retry keeps those events
        // out of later batches.
        while (events.size() > 0) {
            try {
                // send the event
                boolean isSent = sendEvent(context, events);
                if (isSent) { // request successful, remove the event from queue
                    EventQueue.remove(context, events);
                } else { // the request failed, retry
                    EventQueue.retry(context, events);
                }
            } catch (AuthenticationException e) {
                e.printStackTrace();
                GA.trackEvent(null, "1:Android.EventService", "SendFailedAuthenticationException",
                    "accountId: "+"?", 1);
                // The exception is rethrown so the batch stays in the queue, and sending stops,
                // since later batches would fail the same way.
                throw e;
            } catch (JSONException e) {
                e.printStackTrace();
                // sending failed with a JSON error; queue the batch for retry
                EventQueue.retry(context, events);
                GA.trackEvent(null, "1:Android.EventService", "SendFailedJSONException",
                    "events: "+events, 1);
            }
            events = EventQueue.getNextEventBatch(context);
        }

    }
}
