/*
 * Calls the bridge API's login, social-login, registration, password-reset and logout endpoints.
 * The login methods authenticateAccount, authenticateAnonymousAccount and loginUsingFacebookV2
 * build their form fields through appendBasicParameters and post them. They parse a 200 body as
 * JSON; any other status or error reaches the caller wrapped in a new Exception. When tokens are
 * wanted, processRequestVerifierAccessTokens points the inherited token URL fields at the https
 * base and trades the response's verifier for an access token. It then stores that token together
 * with the arrival and identity ids. The caller finally returns the response's account object, or
 * null.
 */
package com.galteren.android.core.server;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.util.TimingLogger;

import com.galteren.android.core.R;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.ECStringUtils;
import com.galteren.android.core.util.Installation;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verifier;

public class OAuth extends Service {

    /**
     * Posts the basic fields plus partnerID to the login endpoint without a token, and on a 200
     * logs the verifier and stores the identityID. A non-200 status simply returns. Any thrown
     * error, including a missing JSON key, is rethrown wrapped in a new Exception.
     */
    public static  void loginPing(
            Context context)
    		throws Exception {

        String baseurl = Config.getBridgeApiUrl(context);
        String url = ECStringUtils.makeHttps(baseurl) + context.getString(R.string.oauth_login);

        // The inherited consumer credentials are reassigned from Config on each call, before
        // getService is called further down in this method.
        CONSUMER_KEY = Config.getConsumerKey(context);
        CONSUMER_SECRET = Config.getConsumerSecret(context);

        try {

            Map<String, String> params=new HashMap<String,String>();
            appendBasicParameters(context, params);
            params.put("partnerID", String.valueOf(Config.getPartnerID(context)));
            
            Response resp = postNoTokenV2(context, getService(context), url, null, params);
            
            if (resp.getCode() == 200) {
            	JSONObject jsonResp = new JSONObject(resp.getBody());
            	Log.d("loginPing verifier",jsonResp.getString("verifier"));
            	storeIdentityId(context, jsonResp.getString("identityID"));
            }
        } catch (Exception e) {
        	e.printStackTrace();
            throw new Exception(e);
        }
    }

    /**
     * email and password are added only when non-null, so passing both as null posts the same
     * fields as authenticateAnonymousAccount. With loginNeeded false, the token exchange is
     * skipped and only the account object is read.
     */
    public static  JSONObject authenticateAccount(
            Context context,
            String username,
            String password,
            boolean loginNeeded)
    		throws Exception {

        JSONObject account = null;

        String baseurl = Config.getBridgeApiUrl(context);
        String url = ECStringUtils.makeHttps(baseurl) + context.getString(R.string.oauth_login);

        CONSUMER_KEY = Config.getConsumerKey(context);
        CONSUMER_SECRET = Config.getConsumerSecret(context);


        JSONObject jsonResp = null;
        try {

            Map<String, String> params=new HashMap<String,String>();
            appendBasicParameters(context, params);
            params.put("partnerID", String.valueOf(Config.getPartnerID(context)));
            if(username != null)	params.put("email", username);
            if(password != null)	params.put("password", password);
            
            Response resp = postNoTokenV2(context, getService(context), url, null, params);

            if (resp.getCode() == 200) {
                jsonResp = new JSONObject(resp.getBody());
            } else {
                // This exception is caught just below and wrapped again, so a 401 reaches the
                // caller as an Exception whose cause reads "Login failed with HTTP status 401".
                throw new Exception("Login failed with HTTP status " + resp.getCode());
            }
        } catch (Exception e) {
        	e.printStackTrace();
            throw new Exception(e);
        }

        // A status other than 200 has already thrown above, so jsonResp is set here.
        if(loginNeeded)
        {
            processRequestVerifierAccessTokens(context, baseurl, jsonResp);
        }

        // isNull is true both for a missing key and for a JSON null value, so either case returns
        // a null account.
        if(!jsonResp.isNull("account")) {
            account = jsonResp.getJSONObject("account");
        }
        else{
            account = null;
        }

        return account;
    }
    
    /**
     * Performs the same credential-free login post, but always runs the token exchange. A 200 body
     * lacking verifier, arrivalID or identityID therefore fails with JSONException after the post
     * has already succeeded.
     */
    public static  JSONObject authenticateAnonymousAccount(
            Context context)
            throws Exception {

        JSONObject account = null;

        String baseurl = Config.getBridgeApiUrl(context);
        String url = ECStringUtils.makeHttps(baseurl) + context.getString(R.string.oauth_login);

        CONSUMER_KEY = Config.getConsumerKey(context);
        CONSUMER_SECRET = Config.getConsumerSecret(context);


        JSONObject jsonResp = null;
        try {

            Map<String, String> params=new HashMap<String,String>();
            appendBasicParameters(context, params);
            params.put("partnerID", String.valueOf(Config.getPartnerID(context)));
            
            Response resp = postNoTokenV2(context, getService(context), url, null, params);

            if (resp.getCode() == 200) {
            	jsonResp = new JSONObject(resp.getBody());
            } else {
            	throw new Exception("Login failed with HTTP status " + resp.getCode());
            }
        } catch (Exception e) {
        	e.printStackTrace();
            throw new Exception(e);
        }

        
        // A non-200 response has already thrown above, so jsonResp is set here.
        processRequestVerifierAccessTokens(context, baseurl, jsonResp);
        	
	    	if(!jsonResp.isNull("account")) {
	    		account = jsonResp.getJSONObject("account");
	    	}

        return account;
    }
    
    /**
     * Sends fbAccessToken and fbId with postV2 rather than postNoTokenV2, and always runs the
     * token exchange. It does not assign CONSUMER_KEY or CONSUMER_SECRET, so they keep whatever
     * values earlier calls set.
     */
    public static  JSONObject loginUsingFacebookV2(
            Context context,
            String fbAccessToken,
            String fbId)
            throws Exception {

        JSONObject account = null;

        String baseurl = Config.getBridgeApiUrl(context);
        String url = ECStringUtils.makeHttps(baseurl) + context.getString(R.string.oauth_fblogin);


        JSONObject jsonResp = null;
        try {

            Map<String, String> params=new HashMap<String,String>();
            appendBasicParameters(context, params);
            params.put("facebookAccessToken", fbAccessToken);
            params.put("facebookID", fbId);
            params.put("partnerID", String.valueOf(Config.getPartnerID(context)));
            
            Response resp = postV2(context, getService(context), url, null, params);

            if (resp.getCode() == 200) {
            	jsonResp = new JSONObject(resp.getBody());
            } else {
            	throw new Exception("Login failed with HTTP status " + resp.getCode());
            }
        } catch (Exception e) {
        	e.printStackTrace();
            throw new Exception(e);
        }

        processRequestVerifierAccessTokens(context, baseurl, jsonResp);
        	
	    	if(!jsonResp.isNull("account")) {
	    		account = jsonResp.getJSONObject("account");
	    	}

        return account;
    }
    
    /**
     * Builds its own field set instead of using appendBasicParameters. It sends accessToken rather
     * than facebookAccessToken, the application label without the -Android suffix, a literal
     * "true" for mobile, and neither identityID nor visitorID.
     */
    @Deprecated
    public static  JSONObject loginUsingFacebook(
            Context context, boolean loginneeded, String consumerKey, String consumerSecret, String partnerID,
            String accessToken, String fbId)
            throws Exception {

        String baseurl = Config.getBridgeApiUrl(context);
        String url = ECStringUtils.makeHttps(baseurl) + context.getString(R.string.oauth_fblogin);



        JSONObject jsonResp = null;
        try {

            ApplicationInfo appInfo = context.getApplicationInfo();
            String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
            String appBuildDate = getAppDate(appInfo);
            
            Map<String, String> params=new HashMap<String,String>();
            params.put("accessToken", accessToken);
            params.put("facebookID", fbId);
            params.put("siteLanguage", Config.getSiteLanguage(context));
            params.put("applicationName", appName);
            params.put("applicationBuildDate", appBuildDate);
            params.put("china", String.valueOf(Config.isRegionCDNChina(context)));
            params.put("mobile", "true");
            
            Response resp = post(context, getService(context), url, null, params);

            if (resp.getCode() == 200) {
            	jsonResp = new JSONObject(resp.getBody());
            } else {
            	throw new Exception("Login failed with HTTP status " + resp.getCode());
            }
        } catch (Exception e) {
        	e.printStackTrace();
            throw new Exception(e);
        }

        if(loginneeded)
        {
                processRequestVerifierAccessTokens(context, baseurl, jsonResp);
        }

        // Uses the same null rule as the other logins: a missing or JSON-null account yields null.
        if(jsonResp.isNull("account"))	return null;
        else	return jsonResp.getJSONObject("account");
    }
    
    /**
     * Posts the caller's map unchanged to the identity account endpoint and returns the parsed
     * body only for a 200; other statuses return null. Any exception is rethrown as an unchecked
     * IllegalStateException.
     */
    public static  JSONObject authenticateRegisterAccount(
            Context context, Map<String, String> params)
            throws Exception {
    	
    	TimingLogger timings = new TimingLogger("TIMING", "Authenticate Register account");

        try {

            String baseurl = Config.getBridgeApiUrl(context);
            String url = baseurl + context.getString(R.string.identity_account);


            timings.addSplit("Before post");
            Response resp = post(context, getService(context), url, null, params);
            timings.addSplit("After post");
                
            // TimingLogger writes the before/after splits only when the TIMING tag is loggable at
            // VERBOSE level.
            timings.dumpToLog();

            if (resp.getCode() == 200) {
                return new JSONObject(resp.getBody());
            }

            return null;
            
        } catch (Exception e) {
        	e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    /**
     * Passes keys and values as parallel arrays to the array form of post. Every exception is
     * printed and turned into false.
     */
    @Deprecated
    public static boolean resetPassword(Context context, String[] keys, String[] values) throws Exception{
        
        try {

            String baseurl = Config.getBridgeApiUrl(context);
            String url = baseurl + context.getString(R.string.oauth_resetpassword);
            Response resp = post(context, getService(context), url, null, keys, values);

            return resp.getCode() == 200;
    
        }catch (Exception e) {
        	e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Sends only the email field. The result is true exactly for a 200 status, and every exception
     * is printed and mapped to false.
     */
    public static boolean resetPassword(Context context, String email) throws Exception{
        
        try {

            String baseurl = Config.getBridgeApiUrl(context);
            String url = baseurl + context.getString(R.string.oauth_resetpassword);

            final Map<String,String> allKeys = new HashMap<String,String>();
            allKeys.put("email", email);
            
            Response resp = post(context, getService(context), url, null, allKeys);

            return resp.getCode() == 200;
    
        }catch (Exception e) {
        	e.printStackTrace();
        }
        
        return false;
    }

    /**
     * Takes the stored modification time of the classes.dex entry inside the installed package at
     * sourceDir as the build date. It formats that time with a US locale in the default time zone,
     * writing Z as a literal letter. Any failure yields null, including a package without
     * classes.dex, where getEntry returns null and getTime throws. HashMap accepts that null as a
     * field value.
     */
    private static String getAppDate(ApplicationInfo appInfo)
    {
    	String appDate = null;
    	ZipFile zf = null;
    	try {
    		zf = new ZipFile(appInfo.sourceDir);
    		ZipEntry ze = zf.getEntry("classes.dex");
    		

    		long time = ze.getTime();
    		
    		appDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).format(new java.util.Date(time));
    	} catch(Exception e) {
    		// build date unavailable, leave it null
    	} finally {
    		// Closing in finally releases the zip file on both the success and the failure path.
    		try{
    			if (zf != null) {
    				zf.close();
    			}
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    		}
        }
    	return appDate;
    }
    /**
     * code starts at 0, so an AuthenticationException or HttpResponseException leaves it non-200
     * and the method returns false. Any other exception propagates to the caller.
     */
    public static boolean logoutUserRequest(
            Context context)
    		throws Exception {
        int code = 0;
        try {
            String baseurl = Config.getBridgeApiUrl(context);
            String url = baseurl + context.getString(R.string.oauth_logout);
            Response resp = post(context, getService(context), url, null);
            code = resp.getCode();
        }catch (org.apache.http.auth.AuthenticationException ex)
        {
        	ex.printStackTrace();
        } catch (org.apache.http.client.HttpResponseException hre) {
        	hre.printStackTrace();
        }

      return code == 200;
    }
    


    /**
     * getString throws JSONException if verifier, arrivalID or identityID is missing, and in that
     * case nothing below is stored.
     */
    private static  void processRequestVerifierAccessTokens(Context context, String baseurl, JSONObject jsonResp)
            throws JSONException, org.apache.http.auth.AuthenticationException {

    	// The token URL fields are assigned here, before getService is called a few lines below.
    	setRequestAndAccessTokenUrl(context, baseurl);
        Log.d("OAUTH", "jsonResponse: " + jsonResp);
        String verifier = jsonResp.getString("verifier");
        String arrivalID = jsonResp.getString("arrivalID");
        String identityID = jsonResp.getString("identityID");

        Verifier v = new Verifier(verifier);

        OAuthRetryService service = getService(context);
        // getAccessToken first obtains a fresh request token and then exchanges it with this
        // verifier, so two token requests are made.
        Token t = service.getAccessToken(v);
        
        storeToken(context, t);
        storeArrivalId(context, arrivalID);
        storeIdentityId(context, identityID);
    }

    /**
     * Forces https on the base before appending the access-token and request-token paths to the
     * inherited static fields.
     */
    private static void setRequestAndAccessTokenUrl(Context context, String baseurl)
    {
    	baseurl = ECStringUtils.makeHttps(baseurl);
        ACCESS_TOKEN_URL = baseurl + context.getString(R.string.oauth_accesstoken);
        REQUEST_TOKEN_URL = baseurl + context.getString(R.string.oauth_requesttoken);
    }

    /**
     * A stored identityId in OAUTH_PREFS is sent as identityID; otherwise the installation id goes
     * as visitorID. So a device with nothing stored sends visitorID=Installation.id(context), and
     * once identityId exists it sends identityID instead. applicationName always gets the -Android
     * suffix and mobile is always "true".
     */
    private static void appendBasicParameters(Context context, Map<String, String> params){
        ApplicationInfo appInfo = context.getApplicationInfo();
        String appName = context.getPackageManager().getApplicationLabel(appInfo).toString();
        String appBuildDate = getAppDate(appInfo);

        String identityId = context.getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE).getString(
                "identityId",
                null);
        if(identityId != null)	params.put("identityID", identityId);
        else	params.put("visitorID", Installation.id(context));
        params.put("siteLanguage", Config.getSiteLanguage(context));
        params.put("applicationName", appName+"-Android");
        params.put("applicationBuildDate", appBuildDate);
        params.put("china", String.valueOf(Config.isRegionCDNChina(context)));
        params.put("mobile", String.valueOf(true));
    }

    /**
     * Reads arrivalId from the same OAUTH_PREFS file that appendBasicParameters reads, returning
     * null while nothing is stored under that key.
     */
    public static String getArrivalID(Context context)
    {
        return context.getSharedPreferences("OAUTH_PREFS", Context.MODE_PRIVATE).getString(
                "arrivalId",
                null);
    }
}
