/*
 * Builds the "SessionDialogStart" progress event, which marks the start of a dialog session keyed
 * by sessionTimeKey, for an account, session type, dialog and arrival id.
 */
package com.galteren.android.core.data.events;

import org.json.JSONException;

public class SessionDialogStart extends AbstractProgressEvent {

	public SessionDialogStart(String sessionTimeKey, int accountId, int sessionTypeId, int dialogId, String arrivalId) throws JSONException {
		super("SessionDialogStart");
		json.put("sessionTimeKey", sessionTimeKey);
		json.put("accountID", accountId);
		json.put("sessionTypeID", sessionTypeId);
		json.put("dialogID", dialogId);
		json.put("arrivalID", arrivalId);
	}
}
