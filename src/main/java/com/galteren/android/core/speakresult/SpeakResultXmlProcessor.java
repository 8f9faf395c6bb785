/*
 * Turns speech-result XML from a stream, a string, a local file or an HTTP(S) URL into a
 * SpeakResult. Each source ends in SpeakResultXmlPullParser.parse. The URI overload either
 * downloads the body into a string via extractResultXmlString or opens a file stream and hands it
 * to the stream overload. The parse methods return null rather than throwing for the errors they
 * catch, after logging them and reporting them to Crashlytics.
 */
package com.galteren.android.core.speakresult;

import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.util.HttpClientHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class SpeakResultXmlProcessor {

	/**
	 * Only IllegalArgumentException and EcException are caught and become a null result; this
	 * method does not close the stream, so the caller owns it.
	 */
	public SpeakResult parseXml(InputStream speakResultInputStream) {
		SpeakResult speakResult = null;
    	try
        {
    		SpeakResultXmlPullParser parser = new SpeakResultXmlPullParser();
    		speakResult = parser.parse(speakResultInputStream);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("SpeakResult","illegal argument error");
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        catch (EcException e)
        {
        	Crashlytics.logException(e);
            Log.e("SpeakResult","EcException");
            e.printStackTrace();
        }
		return speakResult;
	}
	
	public SpeakResult parseXml(Uri uri) {
		SpeakResult speakResult = null;
    	InputStream is = null;
    	// Any other scheme, or none, falls to the file branch; a file URI opens its path, and
    	// anything else uses the whole URI string as a path.
    	if("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
    		//given a URL
    		HttpEntity resEntity = null;
    		AndroidHttpClient mClient = null;
    	    try {
    	    	// Opens the client for this single request; the finally block closes it whether or
    	    	// not the request succeeds.
    	    	mClient = HttpClientHelper.open(null);
    	        HttpGet httpGet = new HttpGet(uri.toString());
    	        HttpResponse response = HttpClientHelper.executeWithRetries(mClient, httpGet);
    	        resEntity = response.getEntity();
    	        // Any status other than 200, or a response with no body, returns null without
    	        // parsing.
    	        if (response.getStatusLine().getStatusCode() !=  HttpStatus.SC_OK || resEntity == null) {
    	        	return speakResult;
    	        }
    	        // The body is read fully into a string and parsed before the client is closed.
    	        speakResult = parseXml(extractResultXmlString(resEntity));
    	        
    	    } catch (ClientProtocolException e) {
    	        Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "ClientProtocolException on parsing " + uri);
    	        e.printStackTrace();
    	        Crashlytics.logException(e);
    	    } catch (IOException e) {
    	        Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "IOException on parsing " + uri);
    	        e.printStackTrace();
    	        Crashlytics.logException(e);
    	    } catch (IllegalStateException e) {
    	        Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "IllegalStateException on parsing " + uri);
    	        e.printStackTrace();
    	        Crashlytics.logException(e);
    	    } catch (IllegalArgumentException e) {
    	        Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "IllegalArgumentException on parsing " + uri);
    	        e.printStackTrace();
    	        Crashlytics.logException(e);
    	    } catch (Exception e) {
    	        Log.e(SpeakResultXmlProcessor.class.getSimpleName(), "Exception on parsing " + uri);
    	        e.printStackTrace();
    	        Crashlytics.logException(e);
    	    } finally {
    	    	mClient.close();
    	    }
    	}
    	else {
    		//given a file name.
    		try {
				is = new FileInputStream(new File("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString()));
			} catch (FileNotFoundException e) {
				// A missing file leaves the stream null, so the method returns null.
				e.printStackTrace();
			}
    	}
    	// Only the file branch sets is, so this block is skipped for HTTP(S); the stream is closed
    	// after parsing.
    	if (is != null) {
    		speakResult = parseXml(is);
    		try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

		return speakResult;
	}
	
	/**
	 * Same catching and null result as the stream overload, reading from the given string.
	 */
	public SpeakResult parseXml(String speakResultXml) {
		SpeakResult speakResult = null;
    	try
        {
    		SpeakResultXmlPullParser parser = new SpeakResultXmlPullParser();
    		speakResult = parser.parse(new StringReader(speakResultXml));
        }
        catch (IllegalArgumentException e)
        {
            Log.e("SpeakResult","illegal argument error");
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        catch (EcException e)
        {
        	Crashlytics.logException(e);
            Log.e("SpeakResult","EcException");
            e.printStackTrace();
        }
		return speakResult;
	}
	
	/**
	 * Reads the whole entity body one character at a time; the reader decodes with the platform
	 * default charset because none is given. Returns null if reading fails before the end.
	 */
	public String extractResultXmlString(HttpEntity resEntity) {
    	InputStream in = null;
    	String speakResultXml = null;
        try {
            in = resEntity.getContent();
            InputStreamReader is = new InputStreamReader(in);
            BufferedReader br = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            int b;
            while ((b = br.read()) != -1) {
                sb.append((char) b);
            }
            speakResultXml = sb.toString();
            // Compares the character count with the length the entity reports, which is -1 when
            // unknown; a mismatch is only logged, and the string is still returned.
            if (speakResultXml.length() != resEntity.getContentLength() ) {
            	Log.e(SpeakResult.class.getSimpleName(), 
            			"Retrieved xml is not equal to entity content length : " +
            			speakResultXml.length() + "!=" + resEntity.getContentLength() + " ");
            }

        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
        	// The content stream is closed in every case; close errors are reported but not
        	// rethrown.
        	if (in != null) {
        		try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
		            Crashlytics.logException(e);
				}
        	}
        }
    	return speakResultXml;
	}
}
