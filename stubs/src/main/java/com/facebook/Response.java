/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.Response (not served by any registry).
 * There is no Facebook service here: no session ever opens, share dialogs cannot present.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    public Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }
}
