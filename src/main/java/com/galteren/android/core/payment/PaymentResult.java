/*
 * Carries the outcome of a payment phase as a numeric code and a message. Codes are grouped by
 * phase: setup failures in the -2000s, purchase-flow failures in the -3000s and validation
 * failures in the -4000s, with OK as 0 and USER_CANCELED as 1. A code can also be a raw
 * billing-library response passed through unchanged.
 */
package com.galteren.android.core.payment;

public class PaymentResult {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int FAILED_SETUP = -2000;
    public static final int FAILED_SETUP_OFFLINE = -2001;
    public static final int FAILED_SETUP_KEY_INVALID = -2002;
	public static final int FAILED_SETUP_NOT_SUPPORTED = -2003;
	public static final int FAILED_SETUP_UNKNOWN_ERROR = -2004;
    public static final int FAILED_FLOW = -3000;
    public static final int FAILED_FLOW_OFFLINE = -3001;
	public static final int FAILED_FLOW_SUBSCRIPTION_NOT_FOUND = -3002;
	public static final int FAILED_FLOW_UNKNOWN_ERROR = -3003;
    public static final int FAILED_VALIDATE = -4000;
    public static final int FAILED_VALIDATE_OFFLINE = -4001;
    public static final int FAILED_VALIDATE_INVALID_TOKEN = -4002;
    public static final int FAILED_VALIDATE_NO_MATCH = -4003;
	public static final int FAILED_VALIDATE_UNKNOWN_ERROR = -4005;

    /**
     * Mutable through setters, so a result can be built empty and filled in later.
     */
    private int responseCode;
    private String message;

    public PaymentResult() {
    }

    public PaymentResult(int responseCode,String message) {
    	this();
        this.responseCode = responseCode;
        this.message = message;
    }
    
    public int getResponseCode() {
        return responseCode;
    }
    
    public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

    public String getMessage() {
        return message;
    }
    
    public void setMessage(String message) {
		this.message = message;
	}
}
