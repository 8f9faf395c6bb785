/*
 * Wraps a Scribe OAuthService to hand it out for a bounded number of tries with a pause between
 * them. It also keeps the last HTTP status that callers record through setLastResponse.
 */
package com.galteren.android.core.server;

import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class OAuthRetryService {
    private OAuthService service;
    /**
     * -99 means no status has been recorded yet.
     */
    private int lastHTTPResponse = -99;
    private int count = 2;
    public OAuthRetryService(OAuthService service) {
        super();
        this.service = service;
    }

    /**
     * Asks the wrapped service for a new request token on every call and exchanges it with the
     * given verifier.
     */
    public Token getAccessToken(Verifier v) {
        return service.getAccessToken(service.getRequestToken(), v);
    }

    public int getLastResponse() {
        return lastHTTPResponse;
    }

    public void setLastResponse(int lastResponse) {
        this.lastHTTPResponse = lastResponse;
    }

    /**
     * count starts at 2, so the first call returns at once, the second sleeps one second first,
     * and every later call returns null. The counter is never restored, and an interrupted sleep
     * is ignored and still counts as a try.
     */
    public OAuthService getNextTry() {
        if(count == 0) return null;

        //sleep if not the first return
        if(count != 2) {
            try {
                Thread.sleep(1000);
            } catch(InterruptedException ie) {

            }
        }

        count--;
        return service;
    }


}
