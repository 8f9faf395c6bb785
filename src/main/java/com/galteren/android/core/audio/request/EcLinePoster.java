/*
 * Uploads one recorded ogg line to a recognizer URL as a multipart POST and turns the reply into a
 * SpeakResult. The constructor fixes the file, URL, session time, account and native language.
 * post builds the form parts, opens a client through HttpClientHelper, sends with
 * executeWithRetries and times the call, then lets SpeakResultXmlProcessor extract and parse the
 * result XML. cancel aborts the request that post last created. getStreamName builds the stream
 * path sent in the form, with an optional china_ prefix on its file-name part.
 */
package com.galteren.android.core.audio.request;

import android.net.http.AndroidHttpClient;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.speakresult.SpeakResult;
import com.galteren.android.core.speakresult.SpeakResultXmlProcessor;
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

public class EcLinePoster {

    /**
     * Assigned by each post call and read by cancel, so cancel acts on the request of the most
     * recent post.
     */
    private HttpPost post;
    private String recognizerUrl = null;
    private File oggFile;
    private long sessionTime;
    private int accountId;
    private String userLanguage;

    public EcLinePoster(File oggFile, final String recognizerUrl, long sessionTime, int accountId, String userLanguage) {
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
     * an event, or on any other exception, which is printed and sent to Crashlytics. The client is
     * closed in each case.
     */
    public SpeakResult post(int dialogId, int lineId, boolean isChina) {
        SpeakResult sr = null;
        AndroidHttpClient httpClient = null;
        MultipartEntity reqEntity = new MultipartEntity();
        try {
            GA.startSpeedTracking("Response");
            reqEntity = setRequestEntityParts(reqEntity, dialogId, lineId, isChina);
            httpClient = HttpClientHelper.open(null);
            post = new HttpPost(recognizerUrl);
            post.setEntity(reqEntity);

            HttpResponse response;
            HttpEntity resEntity = null;

            // The timed span covers only the execute and entity fetch, not building the form or
            // parsing; the difference in milliseconds becomes the result's response time.
            long startTime = System.currentTimeMillis();
            response = HttpClientHelper.executeWithRetries(httpClient, post);
            resEntity = response.getEntity();
            long endTime = System.currentTimeMillis();

            GA.stopSpeedTracking("Recognizer", "Response", recognizerUrl);

            if(resEntity != null) {

                SpeakResultXmlProcessor proc = new SpeakResultXmlProcessor();
                String resultXml = proc.extractResultXmlString(resEntity);
                sr = proc.parseXml(resultXml);
                sr.setResponseTime(endTime - startTime);
            }
        } catch (SocketTimeoutException ste) {
            GA.trackEvent(null, "1:Android.Record", "RecordMaxSpeechTimeout","dialogLineID: "+ lineId, 1L);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally{
            HttpClientHelper.close(httpClient);
        }
        return sr;
    }

    private MultipartEntity setRequestEntityParts(MultipartEntity reqEntity, int dialogId, int lineId, boolean isChina)
            throws FileNotFoundException, UnsupportedEncodingException {
        // Both keys use the 17-digit yyyyMMddHHmmssSSS pattern; sessionTimeKey comes from the
        // fixed session time and so matches the key inside the stream name.
        String currTime = ECStringUtils.formatLongToDate(null, "yyyyMMddHHmmssSSS");
        String sessionTimeKey = ECStringUtils.formatLongToDate(sessionTime, "yyyyMMddHHmmssSSS");
        String streamName = getStreamName(Integer.toString(accountId), sessionTime, Integer.toString(1), Integer.toString(dialogId), Integer.toString(lineId), isChina);
        addPart(reqEntity, "fileType", "ogg");
        addPart(reqEntity, "streamName", streamName);
        addPart(reqEntity, "sessionTimeKey", sessionTimeKey);
        addPart(reqEntity, "sessionLineTimeKey", currTime);
        addPart(reqEntity, "accountID", accountId);
        // The session type is sent as 1, the same value passed into the stream name above.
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
     * Every value goes through toString, so ints and booleans are sent as text such as "42" or
     * "false"; a null value throws NullPointerException.
     */
    private void addPart(MultipartEntity entity, String name, Object val) throws UnsupportedEncodingException
    {
        entity.addPart(name, new StringBody(val.toString()));
    }

    private String getStreamName(String accountId, long sessionTime, String sessionType, String dialogId, String dialogLineId, boolean isChina)
    {
        String sessionTimeKey1 = ECStringUtils.formatLongToDate(sessionTime, "yyyyMMddHHmmssSSS");
        String sessionTimeKey2 = ECStringUtils.formatLongToDate(sessionTime, "/yyyy/MM/dd/");
        String streamName = "";
        String lastThree;
        // The first part is the account ID's last three characters reversed and right-padded with
        // 0: "123456" gives "654" and "42" gives "240".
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
        // With isChina only the file-name part changes, e.g. china_ then the 17-digit key then
        // _123456_1_7_3; the directory part stays the same.
        if(isChina)
        {
            streamName+="china_";
        }
        streamName+=sessionTimeKey1+"_"; //	A 17-digit Datetime as sessionTimeKey. 17 digits means date and time.
        streamName+=accountId+"_"; //	accountID
        streamName+=sessionType+"_"; //	sessionType
        streamName+=dialogId+"_"; //	dialogID
        streamName+=dialogLineId; //	dialogLineID
        return streamName;
    }
}
