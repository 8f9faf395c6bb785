/*
 * Posts one recorded ogg line to a recognizer URL as a multipart form and parses the XML reply
 * with SpeakResult.parseXml. The constructor fixes the file, URL, session time, account and native
 * language. post builds the form parts, opens a client through HttpClientHelper, sends with
 * executeWithRetries, times the call and stores the elapsed milliseconds on the result. cancel
 * aborts the request post last created, and getStreamName builds the stream path sent in the form.
 */
package com.galteren.android.core.audio.request;

import android.net.http.AndroidHttpClient;

import com.galteren.android.core.audio.recognizer.SpeakResult;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.GA;
import com.galteren.android.core.util.HttpClientHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class LinePoster {

    /**
     * Assigned by each post call and read by cancel, so cancel acts on the request of the latest
     * post.
     */
    private HttpPost post;
    private String recognizerUrl = null;
    private File oggFile;
    private long sessionTime;
    private int accountId;
    private String userLanguage;

    public LinePoster(File oggFile, final String recognizerUrl, long sessionTime, int accountId, String userLanguage) {
        this.oggFile = oggFile;
        this.sessionTime = sessionTime;
        this.accountId = accountId;
        this.userLanguage = userLanguage;
        this.recognizerUrl = recognizerUrl;
    }

    /**
     * Relies on post having already created the request.
     */
    public void cancel() {
        post.abort();
    }

    /**
     * Returns null when the response has no entity, on a socket timeout, which is only recorded as
     * an event, or on any other exception, which is only printed. The client is closed in each
     * case.
     */
    public SpeakResult post(int dialogId, int lineId) {
        SpeakResult sr = null;
        AndroidHttpClient httpClient = null;
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            GA.startSpeedTracking("Response");
            reqEntity = setRequestEntityParts(reqEntity, dialogId, lineId);
            httpClient = HttpClientHelper.open(null);
            post = new HttpPost(recognizerUrl);
            post.setEntity(reqEntity);

            HttpResponse response;
            HttpEntity resEntity = null;

            // Timing brackets only the execute and entity fetch; form building and parsing fall
            // outside the measured milliseconds.
            long startTime = System.currentTimeMillis();
            response = HttpClientHelper.executeWithRetries(httpClient, post);
            resEntity = response.getEntity();
            long endTime = System.currentTimeMillis();

            GA.stopSpeedTracking("Recognizer", "Response", recognizerUrl);

            if(resEntity != null) {

                // The response stream goes straight to the SAX parser, so its fields are filled
                // only for the session paths DataHandler matches.
                sr = SpeakResult.parseXml(resEntity.getContent());
                sr.setResponseTime(endTime - startTime);
            }
        } catch (SocketTimeoutException ste) {
            GA.trackEvent(null, "1:Android.Record", "RecordMaxSpeechTimeout","dialogLineID: "+ lineId, 1L);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            HttpClientHelper.close(httpClient);
        }
        return sr;
    }

    private MultipartEntity setRequestEntityParts(MultipartEntity reqEntity, int dialogId, int lineId)
            throws FileNotFoundException, UnsupportedEncodingException {
        String currTime = ECStringUtils.formatLongToDate(null, "yyyyMMddHHmmssSSS");
        // The session type 1 is given as text here and sent again as the sessionTypeID part below.
        String streamName = getStreamName(Integer.toString(accountId), sessionTime, Integer.toString(1), Integer.toString(dialogId), Integer.toString(lineId));
        addPart(reqEntity, "fileType", "ogg");
        addPart(reqEntity, "streamName", streamName);
        // Sent in the same 17-digit form as the stream name.
        addPart(reqEntity, "sessionTimeKey", ECStringUtils.formatLongToDate(sessionTime, "yyyyMMddHHmmssSSS"));
        addPart(reqEntity, "sessionLineTimeKey", currTime);
        addPart(reqEntity, "accountID", accountId);
        addPart(reqEntity, "sessionTypeID", 1);
        addPart(reqEntity, "dialogLineID", lineId);
        addPart(reqEntity, "dialogID", dialogId);
        addPart(reqEntity, "tunneling", false);
        addPart(reqEntity, "clientIP", "127.0.0.1");
        addPart(reqEntity, "os", "Android");
        addPart(reqEntity, "transcript", true);
        addPart(reqEntity, "translation", true);
        addPart(reqEntity, "nativeLanguage", userLanguage);
        reqEntity.addPart("recordingFile", new FileBody(oggFile));
        return reqEntity;
    }

    /**
     * Every value goes through toString, so ints and booleans are sent as text such as "7" or
     * "true"; a null value throws NullPointerException.
     */
    private void addPart(MultipartEntity entity, String name, Object val) throws UnsupportedEncodingException
    {
        entity.addPart(name, new StringBody(val.toString()));
    }

    private String getStreamName(String accountId, long sessionTime, String sessionType, String dialogId, String dialogLineId)
    {
        String sessionTimeKey1 = ECStringUtils.formatLongToDate(sessionTime, "yyyyMMddHHmmssSSS");
        String sessionTimeKey2 = ECStringUtils.formatLongToDate(sessionTime, "/yyyy/MM/dd/");
        String streamName = "";
        String lastThree;
        // Only the last three characters are used, reversed and right-padded with 0: "123456"
        // gives "654" and "7" gives "700".
        if(accountId.length()>3)
        {
            lastThree=accountId.substring(accountId.length() - 3); // get last three
        }
        else
        {
            lastThree=accountId;
        }
        StringBuffer buffer = new StringBuffer(lastThree);
        lastThree = buffer.reverse().toString(); // reverse it
        while(lastThree.length()<3) lastThree+="0"; // append 0
        streamName+=lastThree;
        streamName+=sessionTimeKey2; //	Between the 3-digit reversed accountID and the accountID include a date-qualifying directory hierarchy of the form /yyyy/MM/dd/.
        streamName+=accountId+"/"; //	Following the above 3-digit reversed accountID and date-qualifying directory hierarchy include a sub-directory named after the actual accountID (a forward-slash (“/”) separates these two ID fields.
        streamName+=sessionTimeKey1+"_"; //	A 17-digit Datetime as sessionTimeKey. 17 digits means date and time.
        streamName+=accountId+"_"; //	accountID
        streamName+=sessionType+"_"; //	sessionType
        streamName+=dialogId+"_"; //	dialogID
        streamName+=dialogLineId; //	dialogLineID
        return streamName;
    }
}
