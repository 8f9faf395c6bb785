/*
 * Builds the "ReverseMatchWord" quiz-answer JSON with the same fields, in the same order, as
 * MatchWordEvent; only the "type" value differs.
 */
package com.galteren.android.core.data.events;

import com.galteren.android.core.data.models.InternalModels.BaseWord;
import com.galteren.android.core.data.models.InternalModels.QuizWord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One answer in a quiz round: the choices shown, the one picked and the right one.
 */
public class ReverseMatchWordEvent extends AbstractEvent {

	public ReverseMatchWordEvent(String activitySessionId, int activityId, int activityTypeId, String eventTime, BaseWord word,
			int exampleDialogLineId, List<QuizWord> choices, int answerIndex, int correctIndex, long userResponseTime)
			throws JSONException {
		super("ReverseMatchWord");
		activity(activitySessionId, activityId, activityTypeId, eventTime);
		json.put("word", word(word));
		json.put("exampleDialogLineID", exampleDialogLineId);
		JSONArray c = new JSONArray();
		// Each choice becomes a word object in list order, so the indexes point into this array; a
		// null list leaves it empty.
		if (choices != null) {
			for (QuizWord q : choices) {
				c.put(word(q));
			}
		}
		json.put("choices", c);
		json.put("answerIndex", answerIndex);
		json.put("correctIndex", correctIndex);
		// Derived from the indexes: answerIndex 0 with correctIndex 3 gives false.
		json.put("correct", answerIndex == correctIndex);
		json.put("userResponseTime", userResponseTime);
	}
}
