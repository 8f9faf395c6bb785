/*
 * Offers the same remove, retry, update and batch operations as EventQueue, but for
 * ProgressEventLogEntry rows in the EventsDB singleton. Each queue method builds a typed progress
 * event, applies refId, converts it with ModelHelper.buildEvent and passes the result to add.
 * Because add has an empty body, the queue methods leave the database unchanged, so the read and
 * update methods act only on progress rows put there by other code. Every queue method catches
 * only JSONException and logs it.
 */
package com.galteren.android.core.data.events;

import android.content.Context;

import com.galteren.android.core.data.db.EventsDB;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels.BaseWord;
import com.galteren.android.core.data.models.InternalModels.ProgressEventLogEntry;
import com.galteren.android.core.data.models.ModelHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class ProgressEventQueue {


	private static void add(Context ctx, ProgressEventLogEntry event) {
		// Progress events are currently not stored.
	}


	/**
	 * Deletes entries one at a time through the single-entry overload, ignoring each result, so
	 * one failure does not stop the rest.
	 */
	public static void remove(Context context, List<ProgressEventLogEntry> events) {
		Iterator<ProgressEventLogEntry> iter = events.iterator();
        while (iter.hasNext()) {
        	ProgressEventLogEntry evt = iter.next();
        	remove(context, evt);
        }
	}

	/**
	 * Deletes a specific event from the events database.
	 */
	public static boolean remove(Context ctx, ProgressEventLogEntry event) {
		// Stays false unless delete returns without throwing. Failures are logged, not rethrown.
		boolean status = false;
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		try {
			eventsDB.delete(event, "json");
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Setting status "retry" removes each entry from the pending batch and makes it visible to
	 * getEventsToRetry. Each update's boolean is ignored.
	 */
	public static void retry(Context ctx, List<ProgressEventLogEntry> events) {
		// TODO I bet we can optimize via bulk update ...
        for (ProgressEventLogEntry e : events) {
        	e.setStatus("retry");
			update(ctx, e);
        }
	}



	
	/**
	 * Takes a compiled event log entry and updates it. Used when editing existing events.
	 */
	public static boolean update(Context ctx, ProgressEventLogEntry event) {
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		boolean status = false;
		try {
			// Any exception from updateById is logged and reported as false.
			eventsDB.updateById(event);
			status = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Returns at most 10 of the pending events, ordered by id.
	 * 
	 * @return subset list of pending event requests
	 */
	public static List<ProgressEventLogEntry> getNextEventBatch(Context ctx) {
	    ReflectionDB eventsDB = EventsDB.getInstance(ctx);
	   List <ProgressEventLogEntry> completeList = eventsDB.retrieveAllFiltered(ProgressEventLogEntry.class, "status","pending", "id");
	    // Example: 12 pending entries yield a new LinkedList of the first 10 by id. Ten or fewer
	    // are returned as the list from the database unchanged.
	    if (completeList.size() > 10) {
	        LinkedList<ProgressEventLogEntry> shortList = new LinkedList<ProgressEventLogEntry>();
	        for (int i=0; i < 10; i++) {
	            shortList.add(completeList.get(i));
	        }
	        return shortList;
	    } else {
	        return completeList;
	    }
	}


	public static List<ProgressEventLogEntry> getEventsToRetry(Context ctx) {
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		// Returns every retry entry, with no size cap.
		List <ProgressEventLogEntry> completeList = eventsDB.retrieveAllFiltered(ProgressEventLogEntry.class, "status","retry", "id");
		return completeList;
	}


	public static void queueWatchEvent(Context ctx, String sessionLineTimeKey, int sessionTypeId, int accountId, int dialogId, int dialogLineId, int viewingLineCount, boolean viewingComplete, int [] classIds, int [] classGroupIds, Integer refId) {

		WatchEvent progressEvent;
		try {
			// The constructor or buildEvent may throw JSONException, which is logged, so nothing
			// is passed to add.
			progressEvent = new WatchEvent(sessionLineTimeKey, sessionTypeId, accountId, dialogId, dialogLineId, viewingLineCount, viewingComplete, classIds, classGroupIds);
			// A null refId skips setRefId, leaving the event's constructed value in place.
			if (refId != null) {
				progressEvent.setRefId(refId);
			}
			ProgressEventLogEntry progressEventLogEntry = ModelHelper.buildEvent(progressEvent);
			add(ctx, progressEventLogEntry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}

	public static void queueSessionLearnEvent(Context ctx, String sessionTimeKey, int sessionTypeId, int accountId, int dialogId, boolean learningComplete, int learnActivityId, int [] classIds, int [] classGroupIds, Integer refId) {
		SessionLearnEvent progressEvent;
		try {
			progressEvent = new SessionLearnEvent(sessionTimeKey, sessionTypeId, accountId, dialogId, learningComplete, learnActivityId, classIds, classGroupIds);
			if (refId != null) {
				progressEvent.setRefId(refId);
			}
			ProgressEventLogEntry progressEventLogEntry = ModelHelper.buildEvent(progressEvent);
			add(ctx, progressEventLogEntry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void queueModeCompletionEvent(Context ctx, boolean completed, String sessionTimeKey, String arrivalId, int activityId, int activityPoints, String actionType, String grade, int accountId, int refId) {
		ModeCompletionEvent progressEvent;
		try {
			progressEvent = new ModeCompletionEvent(completed, sessionTimeKey, arrivalId, activityId, activityPoints, actionType, grade, accountId);
			// refId is a primitive int here, so setRefId always runs, even with a value of 0.
			progressEvent.setRefId(refId);
			ProgressEventLogEntry progressEventLogEntry = ModelHelper.buildEvent(progressEvent);
			add(ctx, progressEventLogEntry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void queueSpeakEvent(Context ctx, Double lineScore, String serverDomainName, int accountID, String serverInstanceName, String sessionTimeKey, int recordingLineCount, Integer pointsLine, boolean recordingComplete, int pointsTotal, String sessionLineTimeKey, String xmlURL, Integer pointsLineDelta, int dialogID, int sessionTypeID, int dialogLineID, Integer pointsMax, int warningCode, int errorCode, int rejectionCode, String grade, int[] classIds, int[] classGroupIds, long responseTime, int refId) {
		SpeakEvent progressEvent;
		try {
			progressEvent = new SpeakEvent(lineScore, serverDomainName, accountID, serverInstanceName, sessionTimeKey, recordingLineCount, pointsLine, recordingComplete, pointsTotal, sessionLineTimeKey, xmlURL, pointsLineDelta, dialogID, sessionTypeID, dialogLineID, pointsMax, warningCode, errorCode, rejectionCode, grade, classIds, classGroupIds, responseTime);
			// As in queueModeCompletionEvent, the int refId is always applied. Nullable arguments
			// such as lineScore or pointsLine go to the constructor unchecked.
			progressEvent.setRefId(refId);
			ProgressEventLogEntry progressEventLogEntry = ModelHelper.buildEvent(progressEvent);
			add(ctx, progressEventLogEntry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public static void queueWordEvent(Context ctx, String source, String action, String result, int accountId, String eventTimeKey, BaseWord word, int difficultyLevel, boolean isStudiable, int sessionDialogId, int sessionFacetId, Integer refId) {
		WordEvent progressEvent;
		try {
			progressEvent = new WordEvent(source, action, result, accountId, eventTimeKey, word, difficultyLevel, isStudiable, sessionDialogId, sessionFacetId);
			// Applied only when refId is non-null, as in queueWatchEvent.
			if (refId != null) {
				progressEvent.setRefId(refId);
			}
			ProgressEventLogEntry progressEventLogEntry = ModelHelper.buildEvent(progressEvent);
			add(ctx, progressEventLogEntry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void queueSessionDialogStart(Context ctx, String sessionTimeKey, int accountId, int sessionTypeId, int dialogId, String arrivalId, Integer refId) {
		SessionDialogStart progressEvent;
		try {
			progressEvent = new SessionDialogStart(sessionTimeKey, accountId, sessionTypeId, dialogId, arrivalId);
			if (refId != null) {
				progressEvent.setRefId(refId);
			}
			ProgressEventLogEntry progressEventLogEntry = ModelHelper.buildEvent(progressEvent);
			add(ctx, progressEventLogEntry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes no refId, so setRefId is never called for this event.
	 */
	public static void queuePlayerClosed(Context ctx, String sessionLineTimeKey, int accountId, String language) {
		PlayerClosedEvent progressEvent;
		try {
			progressEvent = new PlayerClosedEvent(sessionLineTimeKey, accountId, language);
			ProgressEventLogEntry progressEventLogEntry = ModelHelper.buildEvent(progressEvent);
			add(ctx, progressEventLogEntry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
