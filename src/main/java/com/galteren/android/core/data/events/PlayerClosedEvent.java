/*
 * Builds the "PlayerClosed" progress event: the line session key, account id and language, with no
 * activity-session fields.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

public class PlayerClosedEvent extends AbstractProgressEvent {

	public PlayerClosedEvent(String sessionLineTimeKey, int accountId, String language) throws JSONException {
		super("PlayerClosed");
		json.put("sessionLineTimeKey", sessionLineTimeKey);
		json.put("accountID", accountId);
		json.put("language", language);
	}
}
