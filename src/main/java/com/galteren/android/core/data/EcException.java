/*
 * Carries an app error either as a raw HTTP-style status with a message or as a Code, and maps
 * failed responses to a Code. Code.getMatchingCode walks the constants in declaration order,
 * pairing a status with a substring looked for in the messages of a throwable and its causes. The
 * Code-based constructors then report the exception to Crashlytics when that Code asks for it.
 * getMessage returns only the stored message, not one derived from the cause.
 */
package com.galteren.android.core.data;

import com.crashlytics.android.Crashlytics;

public class EcException extends Exception {
	//region Members
	private static final long serialVersionUID = -3025333989345156753L;

	public static final String HTTP_200_BUT_EMPTY_RESPONSE = "Response succeeded with 200 but response body is empty.";
	
	/**
	 * Each constant holds an optional status (rawCode, 0 when not given), an optional substring
	 * matcher, and whether it is logged as a crash. Constructors without the boolean keep the
	 * field default of true, so HTTP_500_SERVER_ERROR and CONNECTION_FAILED are logged while
	 * OFFLINE is not.
	 */
	public enum Code{
		ASSERT
		, OFFLINE(false)
		, NO_ACTIVE_LOGIN(false)
		, HTTP_200_BUT_EMPTY(false, 200, HTTP_200_BUT_EMPTY_RESPONSE)
		, HTTP_304_NOT_MODIFIED(false, 304)
		, HTTP_401_NO_TOKEN(401, "Missing oauth_token")
		, HTTP_401_NO_AUTHENTICATION_CHALLENGES(false, 401, "No authentication challenges found")
		, HTTP_401_INVALID_ACCESS_TOKEN(401, "IDENTITY_INVALIDACCESSTOKEN")
		, HTTP_401_LOGIN_FACEBOOK_FAILED(401, "Unable to verify identity with facebook")
		, HTTP_404_LOGIN_EMAIL_FAILED(false, 404, "IDENTITY_EMAILPASSWORDINCORRECT")
		, HTTP_404_RESET_PASSWORD_FAILED(false, 404, "No Account found for email")
		, HTTP_404_NOT_FOUND(false, 404)
		, HTTP_405_EMAIL_ALREADY_EXISTS(false, 405, "Account with Email already exists")
		, HTTP_500_PURCHASE_TOKEN_NOT_FOUND(500, "purchaseTokenNotFound")
		, HTTP_500_SERVER_ERROR(500, "Server Error")
		, HTTP_503_SERVICE_UNAVAILABLE(503)
		, CONNECTION_FAILED("failed to connect")
		, UNHANDLED
		;
		
		Code(){
			this.isLogCrash = true;
		}
		Code(int rawCode){
			this.rawCode = rawCode;
		}
		Code(int rawCode, String matcher){
			this.rawCode = rawCode;
			this.matcher = matcher;
		}
		Code(String matcher){
			this.matcher = matcher;
		}
		Code(boolean isLogCrash){
			this.isLogCrash = isLogCrash;
		}
		Code(boolean isLogCrash, int rawCode){
			this.isLogCrash = isLogCrash;
			this.rawCode = rawCode;
		}
		Code(boolean isLogCrash, int rawCode, String matcher){
			this.isLogCrash = isLogCrash;
			this.rawCode = rawCode;
			this.matcher = matcher;
		}
		
		private boolean isLogCrash = true;
		private int rawCode;
		private String matcher;
		
		public boolean isLogCrash(){
			return this.isLogCrash;
		}
		
		public boolean match(String responseBody){
			return responseBody != null && responseBody.contains(this.matcher);
		}
		
		/**
		 * Scans constants in declaration order, so the specific 404 entries are tried before
		 * HTTP_404_NOT_FOUND. For 404 with a cause message containing the reset-password text, the
		 * first 404 entry misses and the second returns. A status whose constants all have missing
		 * matchers, such as 401 with an unrelated message, gives null. Status 0 returns ASSERT,
		 * the first constant with no status and no matcher.
		 */
		public static Code getMatchingCode(int rawCode, Throwable e){
			Code matchingCode;
			for(Code code : Code.values()){
				if(code.rawCode == rawCode){
					matchingCode = code;

					if(code.matcher == null){
						return matchingCode;
					}
					
					matchingCode = getMatchingCodeByMatcher(code, e);
					if(null != matchingCode){
						return matchingCode;
					}
				}
			}
			return null;
		}
		
		/**
		 * Ignores status and returns the first constant in declaration order whose matcher appears
		 * in the message of e or of any cause, or null when none does.
		 */
		public static Code getMatchingCode(Throwable e){
			for(Code code : Code.values()){
				if(code.matcher == null){
					continue;
				}
				
				Code matchingCode = getMatchingCodeByMatcher(code, e);
				if(null != matchingCode){
					return matchingCode;
				}
			}
			
			return null;
		}
		
		/**
		 * Recurses down getCause() until the chain ends, so matcher text wrapped several layers
		 * deep is still found.
		 */
		private static Code getMatchingCodeByMatcher(Code code, Throwable e){
			if(null != e){
				if(e.getMessage() != null && e.getMessage().contains(code.matcher)){
					return code;
				}
				
				return getMatchingCodeByMatcher(code, e.getCause());
			}
			
			return null;
		}
	};
	
	private int rawCode;
	private String message;
	private Code code;
	//endregion

	//region Constructors
	public EcException(int rawCode, String message){
		this(rawCode, message, null);
	}
	public EcException(Code code){
		this(code, null, null);
	}
	public EcException(Code code, String message){
		this(code, message, null);
	}
	
	/**
	 * Leaves code null and never reports to Crashlytics; it only prints the cause's stack trace.
	 */
	public EcException(int rawCode, String message, Throwable e){
		super(e);
		
		this.rawCode = rawCode;
		this.message = message;
		
		if(null != e){
			e.printStackTrace();
		}
	}
	public EcException(Code code, String message, Throwable e){
		super(e);
		
		this.code = code;
		this.message = message;

		if(code.isLogCrash()){
			Crashlytics.logException(this);
			
			if(null != e){
				e.printStackTrace();
			}
		}
	}
	//endregion
	
	//region Getters and Setters
	public int getRawCode(){
		return this.rawCode;
	}
	protected void setRawCode(int rawCode){
		this.rawCode = rawCode;
	}

	public Code getCode() {
		return code;
	}
	protected void setCode(Code code) {
		this.code = code;
	}
	
	public String getMessage() {
		return message;
	}
	protected void setMessage(String message) {
		this.message = message;
	}
	//endregion
}
