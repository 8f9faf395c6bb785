package com.galteren.android.core.account;

import android.app.Activity;
import android.content.Context;
import android.util.TimingLogger;

import com.galteren.android.core.constants.Constants;
import com.galteren.android.core.data.Content;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.ModelHelper;
import com.galteren.android.core.data.models.Models;
import com.galteren.android.core.facebook.FacebookUtils;
import com.galteren.android.core.server.OAuth;
import com.galteren.android.core.server.ReportService;
import com.galteren.android.core.util.Config;
import com.galteren.android.core.util.DeviceInfoHelper;
import com.galteren.android.core.util.PayWallUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthenticationException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to account-specific features of the GalteRen
 * API, including singular login & automatic token refreshing,
 * account registration, anonymous accounts, password resets, FB
 * Authentication, and assessments.
 * 
 */
@Deprecated
public class AccountAccess {
	/**
	 * Process-wide cache of the signed-in account; while it is non-null, login and loginAnonymous
	 * skip authentication and return it as is.
	 */
	private static Models.Account account = null;
	/**
	 * Message from the last failed call; each public entry point clears it first so a stale error
	 * is not reported.
	 */
	private static String lastMessage = null;
	
	/**
	 * Signs the given account in to the GalteRen API service and
	 * stores it in the local database. The credentials are also saved
	 * in the preferences.
	 * 
	 * @param c
	 *            the context from which this call originates
	 * @param email
	 *            the account's login email
	 * @param encryptedPassword
	 *            the account's 'encrypted' password
	 * @return an Account object if authentication succeeded, null if it
	 *         failed
	 */
	public static Models.Account login(Context c, String email, String encryptedPassword) {
		// Credentials are written to preferences before authentication, so they stay stored even
		// if the login then fails.
		Preferences preferences = new Preferences(c);
		preferences.setUserEncryptedPassword(encryptedPassword);
		preferences.setPartnerId(Config.getPartnerID(c));
		preferences.setUserEmail(email);

		// Authenticate Account (also retrieves current settings data from website)
		lastMessage = null;
		if (account == null) {
			// If a stored account exists and an access token is present, simply return it
			account = AccountAccess.getCurrentAccount(c);
			// A stored account with a live token is returned without contacting the server.
			if (account != null && isAccesstTokenExists(c)) { return account; }

			// We need to clear out the progress database if someone else is logging in
			if (account != null && !isAccesstTokenExists(c)) {
				// If the stored account belongs to a different email, progress is wiped and the
				// stored account dropped before signing in again.
				account = AccountAccess.getCurrentAccountOrNull(c, account, email);
			}

			try {
				JSONObject jsonAcct = OAuth.authenticateAccount(c, email, encryptedPassword, true);
				// With both email and password null, a default account is built instead of one
				// parsed from the response.
				if (email == null && encryptedPassword == null) {
					account = ModelHelper.buildDefaultAccount();
				} else {
					account = ModelHelper.buildAccount(jsonAcct);
				}
				
				// Persist the Account object to the database
				deleteAccount(c);
				getDB(c).insert(account);
				preferences.setUserLoggedIn(true);
				preferences.setLoginType(Constants.LoginType.GALTEREN);
			} catch (Exception e) {
				e.printStackTrace();
				lastMessage = e.getMessage();
				// Any failure leaves the cache null so the next call retries authentication.
				account = null;
			}
		}
		return account;
	}

	protected static Models.Account loginAnonymous(Context c) {
		// Authenticate Account (also retrieves current settings data
		// from website)
		lastMessage = null;
	
		if (account == null) {
			// If a stored account exists and an access token is present, simply return it
			account = AccountAccess.getCurrentAccount(c);
			if (account != null && isAccesstTokenExists(c)) { return account; }

			// We need to clear out the progress database if someone else is logging in
			if (account != null && !isAccesstTokenExists(c)) {
				// A null email counts as a different user when the stored account has an email,
				// which resets progress.
				account = AccountAccess.getCurrentAccountOrNull(c, account, null);
			}

			try {
				OAuth.authenticateAnonymousAccount(c);
				account = ModelHelper.buildDefaultAccount();

				// Persist the Account object to the database
				deleteAccount(c);
				getDB(c).insert(account);
				Preferences prefs = new Preferences(c);
				prefs.setUserLoggedIn(true);
				prefs.setLoginType(Constants.LoginType.ANONYMOUS);
			} catch (Exception e) {
				e.printStackTrace();
				lastMessage = e.getMessage();
				account = null;
			}
		}
		return account;
	}

	/**
	 * Signs the current user into the GalteRen API using the
	 * provided Facebook credentials and stores the retrieved account
	 * in the local database.
	 * 
	 * @param c
	 *            the context from which this call originates
	 * @param accessToken
	 *            the Facebook account's access token
	 * @param userID
	 *            the Facebook user's ID
	 * @return an Account object if authentication succeeded, null otherwise
	 */
	public static Models.Account loginUsingFacebook(Context c, String accessToken, String userID) {
		Models.Account loggedInAccount = null;
		lastMessage = null;
		try {
			JSONObject jsonAcct = OAuth.loginUsingFacebookV2(c, accessToken, userID);
			// A null response removes the stored account so no old account stays behind as signed
			// in.
			if (jsonAcct == null) {
				deleteAccount(c);
				return null;
			}

			account = ModelHelper.buildAccount(jsonAcct);

			// Persist the Account object to the database
			deleteAccount(c);
			getDB(c).insert(account);
			Preferences pref = new Preferences(c);
			pref.setUserLoggedIn(true);
			pref.setLoginType(Constants.LoginType.FACEBOOK);
			// Set only after the insert and preferences succeed; on an exception the method
			// returns null while the static cache may still hold the new account.
			loggedInAccount = account;

		} catch (Exception e) {
			e.printStackTrace();
			lastMessage = e.getMessage();
			deleteAccount(c);
		}
		return loggedInAccount;
	}

	/**
	 * Registers a new GalteRen account and signs it in.
	 * 
	 * @param c
	 *            the context from which this call originates
	 * @return the new Account object, or null if registration failed
	 */
	public static Models.Account registerNewAccount(Context c, String username, String email, String password,
			String nativeLanguage, boolean is_teacher) {

		// Authenticate Account (also retrieves current settings data from website)
		lastMessage = null;

		Preferences pref = new Preferences(c);
		pref.setUserEncryptedPassword(password);
		pref.setPartnerId(Config.getPartnerID(c));
		pref.setUserEmail(email);

		try{
			TimingLogger timings = new TimingLogger("TIMING", "Register New Account");
			timings.addSplit("Before  Authenticate Account");
			// The identity id is cleared before the anonymous token is fetched, so registration
			// does not reuse an earlier identity.
			OAuth.removeIdentityId(c);

			OAuth.authenticateAnonymousAccount(c);

			timings.addSplit("After  Authenticate Account");
			account=ModelHelper.buildDefaultAccount();

			DeviceInfoHelper deviceInfoHelper = new DeviceInfoHelper();
			String deviceId = deviceInfoHelper.getDeviceUUID(c);
			String simNumber = deviceInfoHelper.getSimNumber(c);

			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("name", username);
			parameterMap.put("email", email);
			parameterMap.put("password", password);
			parameterMap.put("isTeacher", String.valueOf(is_teacher));
			parameterMap.put("nativeLanguage", nativeLanguage);
			parameterMap.put("siteLanguage", Config.getSiteLanguage(c));
			parameterMap.put("partnerID", ""+Config.getPartnerID(c));
			parameterMap.put("permissions", "1");
			// A deviceId of empty length is left out of the request; a null deviceId would throw
			// here and end in the catch block.
			if(deviceId.length()>0){
				parameterMap.put("deviceID", deviceId);
			}
			if(simNumber !=null){
				parameterMap.put("phone",simNumber);
			}
			timings.addSplit("Before Authenticating Register Account");
			Object resultMap = OAuth.authenticateRegisterAccount(c, parameterMap);
			
			if(resultMap == null) {
				deleteAccount(c);
				return null;
			}
			timings.addSplit("After  Authenticating Register Account");


	    	// After registering, a normal login runs so the stored account comes from the server's
	    	// account data and not the default account.
	    	JSONObject jsonAcct = OAuth.authenticateAccount(c, email, password, true);
	    	if(jsonAcct==null){
				deleteAccount(c);
				return null;
			}
	    	
			account =ModelHelper.buildAccount(jsonAcct); 
			// Called after buildAccount and before insert so only the newly registered account is
			// stored.
			deleteAccount(c);

			getDB(c).insert(account);
			pref.setUserLoggedIn(true);
			pref.setLoginType(Constants.LoginType.GALTEREN);
			timings.addSplit("After account insert");
			timings.dumpToLog();
		}catch (Exception e) {
			e.printStackTrace();
			lastMessage = e.getMessage();
			account = null;
		}
		return account;
	}

	/**
	 * Requests a password reset from the GalteRen API service.
	 * On success, the locally stored account is deleted and the
	 * account is set to null.
	 * 
	 * @param context
	 *            the context from which this call originates
	 * @param email
	 *            the email to send the reset password instructions to
	 * @param clientID
	 *            the client's OAuth ID
	 * @param clientSecret
	 *            the client's OAuth secret
	 * @param partnerId
	 *            the client's partner id
	 * @return true if the password reset succeeded
	 */
	public static boolean resetPassword(
			Context context, String email, String clientID, String clientSecret, String partnerId) {
		lastMessage = null;

		boolean resetSuccessful = false;
		try{
			// An anonymous token is obtained first so the reset request can be sent without a
			// signed-in user.
			OAuth.authenticateAnonymousAccount(context);
			resetSuccessful = OAuth.resetPassword(context, email);

			if (resetSuccessful) {
				// Delete the stored account and set the account to null
				deleteAccount(context);
				account = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			lastMessage = e.getMessage();
		}

		return resetSuccessful;
	}

	/**
	 * Attempts to ping login on the current user to verify credentials.
	 * 
	 * @param context
	 */
	public static void loginPing(Context context) {
		try {
			OAuth.loginPing(context);
		} catch (Exception e) {
			// Move on without a successful ping.
			e.printStackTrace();
		}
	}
	public static Models.Account reAuthenticateAccount( Context context) {

		Preferences preference = new Preferences(context);
		Models.Account tempAccount = null;
		try {
			// Chooses how to sign in again from the stored login type; any other type throws and
			// ends in the catch block, returning null.
			switch (preference.getLoginType()) {
			case GALTEREN:				
				 tempAccount = AccountAccess.getCurrentAccount(context);
				 JSONObject jsonAcct = null;
				if (tempAccount != null) {
					// Uses the stored decrypted password with the account's email; with no stored
					// account, jsonAcct stays null and null is returned.
					jsonAcct = OAuth.authenticateAccount(context, tempAccount.getEmail(),
							preference.getUserDecryptedPassword(), true);
				}
				// Cursory check of data returned if it still didn't work
				if (jsonAcct == null) {
					tempAccount = null;
				}
				break;

			case FACEBOOK:
				String fbAccessToken = preference.getFbAccessToken();
				String fbUserId = preference.getFbUserId();
				
				// An anonymous token is fetched first; if that fails, the Facebook login is
				// skipped and null is returned.
				tempAccount = AccountAccess.getAnonymousAccountForAccessToken(context);
				if (tempAccount != null) {
					tempAccount = AccountAccess.loginUsingFacebook(context, fbAccessToken, fbUserId);
					
				}					
				break;
			case ANONYMOUS:
				
				// A default account is returned when anonymous authentication succeeds.
				JSONObject jsonAccount = OAuth.authenticateAnonymousAccount(context);
				tempAccount = ModelHelper.buildDefaultAccount();
				// Cursory check of data returned if it still didn't work
				if (jsonAccount == null) {
					tempAccount = null;
				}
				
				break;
			default:
				throw new AuthenticationException("Cannot Re-authenticate");

			}
		} catch (Exception e) {
			e.printStackTrace();
			tempAccount = null;
		}
		return tempAccount;
	}
	
	/**
	 * Retrieves assessment data for the current user.
	 * 
	 * @param ctx
	 *            the application context
	 * @return the band identifier, or -1 on failure
	 */
	public static int getAssessmentBand(Context ctx) {	
		try {			
			// An exception other than the two caught here propagates to the caller instead of
			// returning -1.
			return ReportService.getAssessment(ctx).getInt("wordFrequencyBand");
		} catch (AuthenticationException e) {			
			e.printStackTrace();
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return -1;
	}	
	/**
	 * Logs in with no credentials to obtain a default account.
	 * 
	 * @param c
	 *            the application context
	 * @param clientID
	 *            the client's OAuth ID
	 * @param clientSecret
	 *            the client's OAuth secret
	 * @param partnerId
	 *            the client's partner id
	 * @return a default account for the specific client
	 * 
	 */
	@Deprecated
	 public static Models.Account getDefaultAccount(Context c, String clientID, String
	 clientSecret, String partnerId) {
		// With both credentials null, login builds the default account; clientID, clientSecret and
		// partnerId are ignored.
		return login(c, null, null);
	 }

	public static Models.Account getDefaultAccount(Context context ) {
		return loginAnonymous(context);
	}

	/**
	 * Goes out to the webservice to authorize an anonymous account to the
	 * client without storing it in the local database.
	 * 
	 * @param context
	 *            the application context
	 * @return an anonymous account for the specific client, or null on failure
	 */
	public static Models.Account getAnonymousAccountForAccessToken(Context context) {
		
		lastMessage=null;
		// Clears the shared cache, so a later login call authenticates again rather than returning
		// a cached account.
		account = null;
		Models.Account anonymousAccount = null;
		try {			
			OAuth.authenticateAnonymousAccount(context);
			anonymousAccount = ModelHelper.buildDefaultAccount();		
		} catch (Exception e) {
			e.printStackTrace();
			lastMessage = e.getMessage();
		} 
		return anonymousAccount;
	}

	/**
	 * Gets the last error message returned from a call to the
	 * GalteRen API service. In your app you probably want to
	 * translate this so users can read it more easily. If there are no
	 * last error messages, it returns null.
	 * 
	 * @return the last error message that occurred
	 */
	public static String getLastMessage() {
		return lastMessage;
	}

	/**
	 * Signs out the current account locally by clearing the OAuth token
	 * and arrival id, optionally resetting content and settings.
	 * 
	 * @param c
	 *            the context from which this call originates
	 * @param clearContent
	 *            whether content and settings preferences are reset
	 */
	public static void logout(Context c, boolean clearContent) {
		// Local only: no server request is made and the stored account row is not deleted.
		OAuth.clearToken(c);
		OAuth.removeArrivalId(c);
		account = null;
		Preferences prefs = new Preferences(c);
		prefs.setUserLoggedIn(false);
		if (clearContent) {
			Content.reset(c);
			prefs.resetSettingsPreferences(c);
		}
	}
	/**
	 * The server logout runs first, and local state is cleared only when it succeeds.
	 */
	public static boolean logout(Context c) 
	{
		boolean logoutSuccessful=false;
		try {
			
			logoutSuccessful = OAuth.logoutUserRequest(c);
			if(logoutSuccessful){
				FacebookUtils facebookUtils = new FacebookUtils();
				
				// The cast requires an Activity context; any other Context throws
				// ClassCastException, which is caught and makes the result false.
				if (facebookUtils.isUserLoggedInToFacebook((Activity) c)) {
					facebookUtils.logoutFromFb(c);
				}			
				OAuth.clearToken(c);
				OAuth.removeArrivalId(c);
				account = null;
				Preferences prefs = new Preferences(c);
				prefs.setUserLoggedIn(false);
			}
		} catch (Exception e) {		
			e.printStackTrace();
			logoutSuccessful=false;			
		}
		return logoutSuccessful;
	}

	/**
	 * Checks whether an OAuth access token is stored.
	 * 
	 * @param ctx
	 *            the application context
	 * @return true if an access token exists
	 */
	public static boolean isAccesstTokenExists(Context ctx) {	
		return OAuth.isAccessTokenExists(ctx);
	}

	/**
	 * Gets a reflection database to use for persistence.
	 * 
	 * @param c
	 *            the application context
	 * @return the reflection database
	 */
	private static ReflectionDB getDB(Context c) {
		return ReflectionDB.getInstance(c);
	}

	/**
	 * Gets the current account object stored in the local Sqlite
	 * database
	 * 
	 * @param c
	 *            the application context
	 * @return the account object, or null if there is no account
	 */
	
	public static Models.Account getCurrentAccount(Context c) {		
		List<Models.Account> accounts = getDB(c).retrieveAll(Models.Account.class);
		// Only the first stored row counts as the current account; an empty or null list gives
		// null.
		return (accounts != null && accounts.size() >= 1) ? accounts.get(0) : null;
	}

	/**
	 * Deletes the current account object stored in the local Sqlite
	 * database, if any
	 * 
	 * @param c
	 *            the application context
	 */
	private static void deleteAccount(Context c) {
		Models.Account curr = getCurrentAccount(c);
		if (curr != null) {
			try {
				getDB(c).deleteById(curr);
			} catch (Exception e) {
				System.out.println("Could not log user out. Perhaps no valid user was logged in.");
			}
		}
	}
	
	// Resets progress and drops the stored account when a different email is logging in
	private static Models.Account getCurrentAccountOrNull(Context context, Models.Account acct, String email) {
		// Null-safe email comparison: two null emails match, and a null on only one side counts as
		// a different user.
		if (email == null ? acct.getEmail() != null : !email.equals(acct.getEmail())) {
        	Content.resetProgressDB(context);
        	deleteAccount(context);
        	acct = null;
        }
        return acct;
	}

	/**
	 * Logs a teacher account out but does not delete any progress
	 * 
	 * @param c
	 *            the context of the current activity
	 */
	public static void logoutAndDeleteTeacherAccount(Context c) {
		// The identity id is removed and the account row deleted, while logout is called with
		// false so content and progress are kept.
		OAuth.removeIdentityId(c);
		logout(c, false);
		deleteAccount(c);
	}

	/**
	 * Checks if an account is a teacher account
	 * 
	 * @param c
	 *            the context of the current activity
	 * @return true if the account is a teacher account
	 */
	public static boolean isTeacherAccount(Context c) {
		Models.Account acct = getCurrentAccount(c);
		// Returns false when no account is stored.
		return acct != null && acct.isTeacher() == 1;
	}

	public static boolean isPayWallHit(Context context, int dialogId) {
		// The paywall check runs only when the paywall is enabled and the account is not
		// activated; otherwise the result is false.
		return !Config.getDisablePayWall(context) && !isAccountActivated(context) ? 
				PayWallUtils.isPayWallHit(context, dialogId) : false;
	}
	
	public static boolean isAccountActivated(Context context) {
		return new Preferences(context).isAccountActivated();
	}
	
	public static void setIsAccountActivated(Context context, boolean isActivated) {
		new Preferences(context).setIsAccountActivated(isActivated);
	}
}
