/*
 * Builds the "Word" progress event: a word action told by source, action and result strings, with
 * the word's ids and orthography, its difficulty, whether it is studiable, and the session dialog
 * and facet.
 */
package com.galteren.android.core.data.events;

import com.galteren.android.core.data.models.InternalModels.BaseWord;

import org.json.JSONException;

public class WordEvent extends AbstractProgressEvent {

	public WordEvent(String source, String action, String result, int accountId, String eventTimeKey, BaseWord word, int difficultyLevel,
			boolean isStudiable, int sessionDialogId, int sessionFacetId) throws JSONException {
		super("Word");
		json.put("source", source);
		json.put("action", action);
		json.put("result", result);
		json.put("accountID", accountId);
		json.put("eventTimeKey", eventTimeKey);
		// A null word gives an empty object here.
		json.put("word", word(word));
		json.put("difficultyLevel", difficultyLevel);
		json.put("isStudiable", isStudiable);
		json.put("sessionDialogID", sessionDialogId);
		json.put("sessionFacetID", sessionFacetId);
	}
}
