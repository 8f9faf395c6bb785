package com.galteren.android.core.billing.util;

/**
 * Outcome of a billing operation: the store's response code (0 is success) or one of
 * IabHelper's own negative codes, with a readable message.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // A null or blank message is replaced by the code's description. Any other message keeps
        // its text and gets the description appended in parentheses.
        this.message = (message == null || message.trim().length() == 0)
                ? IabHelper.getResponseDesc(response)
                : message + " (response: " + IabHelper.getResponseDesc(response) + ")";
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Any code other than OK counts as a failure, including IabHelper's own negative codes.
     */
    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
