/*
 * Stand-in for the Facebook Android SDK 3.x class com.facebook.model.GraphObject (not served by any registry).
 * There is no Facebook service here: no session ever opens, share dialogs cannot present.
 */
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject {
    JSONObject getInnerJSONObject();
}
