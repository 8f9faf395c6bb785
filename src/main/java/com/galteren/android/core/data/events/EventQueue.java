/*
 * Keeps app events as EventLogEntry rows in the EventsDB singleton, accessed as a ReflectionDB,
 * and tracks each row's sync state through its status string. Each queue method builds a typed
 * event object, turns it into an entry with ModelHelper.buildEvent and inserts it.
 * getNextEventBatch hands out entries with status "pending". retry moves entries to status
 * "retry", where getEventsToRetry finds them, and remove deletes them. The two check methods
 * report whether a word or known id still has a "pending" or "retry" row, either on a database
 * handle they open and close themselves or on one the caller supplies.
 */
package com.galteren.android.core.data.events;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galteren.android.core.data.db.EventsDB;
import com.galteren.android.core.data.db.ReflectionDB;
import com.galteren.android.core.data.models.InternalModels.BaseWord;
import com.galteren.android.core.data.models.InternalModels.EventLogEntry;
import com.galteren.android.core.data.models.InternalModels.QuizWord;
import com.galteren.android.core.data.models.ModelHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class EventQueue {


	/**
	 * Nothing is caught here, so the queue methods, which catch only JSONException, are the only
	 * guard around the insert.
	 */
	private static void add(Context ctx, EventLogEntry event) {
		ReflectionDB db = EventsDB.getInstance(ctx);
		db.insert(event);
	}


	/**
	 * Deletes the entries one by one through the single-entry overload. Each per-entry boolean is
	 * discarded, so a failed delete does not stop the loop or reach the caller.
	 */
	public static void remove(Context context, List<EventLogEntry> events) {
		Iterator<EventLogEntry> iter = events.iterator();
        while (iter.hasNext()) {
        	EventLogEntry evt = iter.next();
        	remove(context, evt);
        }
	}

	/**
	 * Deletes a specific event from the events database.
	 */
	public static boolean remove(Context ctx, EventLogEntry event) {
		// Stays false unless delete returns without throwing. Exceptions are logged, not rethrown.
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
	 * Changing the status to "retry" takes each entry out of what getNextEventBatch returns and
	 * puts it into getEventsToRetry. Each entry is written back by its own update call, and the
	 * returned booleans are ignored.
	 */
	public static void retry(Context ctx, List<EventLogEntry> events) {
		// TODO I bet we can optimize via bulk update ...
        for (EventLogEntry e : events) {
        	e.setStatus("retry");
			update(ctx, e);
        }
	}


	/**
	 * Opens its own handle, runs the check in one transaction and closes the handle. If the check
	 * throws, the exception is swallowed, the transaction ends without being marked successful,
	 * and false is returned.
	 */
	public static boolean areAnyKnownEventsPending(Context ctx, int knownId) {
		boolean shouldSleep =  false;
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		SQLiteDatabase eventsSQLDB = eventsDB.openDB();
		eventsSQLDB.beginTransaction();
		try {
			shouldSleep = areAnyKnownEventsPending(ctx, eventsDB, eventsSQLDB, knownId);
			eventsSQLDB.setTransactionSuccessful();
		} catch (Exception e) {
		}
		// Both the success path and the swallowed-exception path reach these two lines. An
		// exception from openDB or beginTransaction, however, is thrown before the try and goes to
		// the caller.
		eventsSQLDB.endTransaction();
		eventsSQLDB.close();
		return shouldSleep;
	}

	/**
	 * For callers that already hold an open handle. This overload neither opens, commits nor
	 * closes it. Example: refId 42 with one "retry" row and no "pending" row finds nothing in the
	 * first query, one row in the second, and returns true.
	 */
	public static boolean shouldForceLocalSleepOnWord(Context ctx, ReflectionDB eventsDB, SQLiteDatabase eventsSQLDB, int refId) {
		boolean shouldSleep =  false;
		// Look for pending events on the word first, then for events waiting for a retry.
		List <EventLogEntry> pendingEvents = eventsDB.retrieveAll(eventsSQLDB, EventLogEntry.class, 
				new String[]{"refId", "status"}, 
				new String[]{Integer.toString(refId), "pending"}, 
				null, false);		
		if (pendingEvents.size() > 0) {
			shouldSleep = true;
		} else {
			// Runs only when no pending row exists, so at most two queries are made.
			pendingEvents = eventsDB.retrieveAll(eventsSQLDB, EventLogEntry.class, 
					new String[]{"refId", "status"}, 
					new String[]{Integer.toString(refId), "retry"}, 
					null, false);		
			if (pendingEvents.size() > 0) {
				shouldSleep = true;
			} 		
		}
		return shouldSleep;
	}

	/**
	 * Same open, transaction and close pattern as areAnyKnownEventsPending(Context, int),
	 * delegating to the handle-based overload.
	 */
	public static boolean shouldForceLocalSleepOnWord(Context ctx, int refId) {
		boolean shouldSleep =  false;
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		SQLiteDatabase eventsSQLDB = eventsDB.openDB();
		eventsSQLDB.beginTransaction();
		try {
			shouldSleep = shouldForceLocalSleepOnWord(ctx, eventsDB, eventsSQLDB, refId);
			eventsSQLDB.setTransactionSuccessful();
		} catch (Exception e) {
		}
		eventsSQLDB.endTransaction();
		eventsSQLDB.close();
		return shouldSleep;
	}

	/**
	 * Same two-step check as shouldForceLocalSleepOnWord, but matches the "knownId" column instead
	 * of "refId".
	 */
	public static boolean areAnyKnownEventsPending(Context ctx, ReflectionDB eventsDB, SQLiteDatabase eventsSQLDB, int knownId) {
		boolean shouldSleep =  false;
		// Look for pending known-word events first, then for events waiting for a retry.
		List <EventLogEntry> pendingEvents = eventsDB.retrieveAll(eventsSQLDB, EventLogEntry.class, 
				new String[]{"knownId", "status"}, 
				new String[]{Integer.toString(knownId), "pending"}, 
				null, false);		
		if (pendingEvents.size() > 0) {
			shouldSleep = true;
		} else {
			pendingEvents = eventsDB.retrieveAll(eventsSQLDB, EventLogEntry.class, 
					new String[]{"knownId", "status"}, 
					new String[]{Integer.toString(knownId), "retry"}, 
					null, false);		
			if (pendingEvents.size() > 0) {
				shouldSleep = true;
			} 		
		}
		return shouldSleep;
	}


	
	/**
	 * Takes a compiled event log entry and updates it. Used when editing existing events.
	 */
	public static boolean update(Context ctx, EventLogEntry event) {
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		boolean status = false;
		try {
			// Any exception from updateById is logged and turned into a false result.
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
	public static List<EventLogEntry> getNextEventBatch(Context ctx) {
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		List <EventLogEntry> completeList = eventsDB.retrieveAllFiltered(EventLogEntry.class, "status","pending", "id");
		// Example: 25 pending entries give a new LinkedList holding the first 10 by id. Ten or
		// fewer are returned as the list from the database itself.
		if (completeList.size() > 10) {
			LinkedList<EventLogEntry> shortList = new LinkedList<EventLogEntry>();
			for (int i=0; i < 10; i++) {
				shortList.add(completeList.get(i));
			}
			return shortList;
		} else {
			return completeList;
		}
	}


	public static List<EventLogEntry> getEventsToRetry(Context ctx) {
		ReflectionDB eventsDB = EventsDB.getInstance(ctx);
		// Unlike getNextEventBatch, this returns every retry entry with no cap of 10.
		List <EventLogEntry> completeList = eventsDB.retrieveAllFiltered(EventLogEntry.class, "status","retry", "id");
		return completeList;
	}


	public static void queueStartActivityEvent(Context ctx, String activitySessionId, int activityId, int activityTypeId, String eventTime) {
		StartActivityEvent startActivityEvent;
		// A JSONException from the constructor or from buildEvent is only logged, so the event is
		// dropped silently and nothing is inserted.
		try {
			startActivityEvent = new StartActivityEvent(activitySessionId, activityId, activityTypeId, eventTime);
			EventLogEntry event = ModelHelper.buildEvent(startActivityEvent);
			add(ctx, event);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void queueCompleteActivityEvent(Context ctx, String activitySessionId, int activityId, int activityTypeId, String eventTime, int correct, int total, String grade, long timeOnTask) {
		CompleteActivityEvent completeActivityEvent;
		try {
			completeActivityEvent = new CompleteActivityEvent(activitySessionId, activityId, activityTypeId, eventTime, correct, total, grade, timeOnTask);
			EventLogEntry event = ModelHelper.buildEvent(completeActivityEvent);
			add(ctx, event);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void queueStartWordEvent(Context ctx, String activitySessionId, int activityId, int activityTypeId, String eventTime, BaseWord word, Integer refId) {
		StartWordEvent startWordEvent;
		try {
			startWordEvent = new StartWordEvent(activitySessionId, activityId, activityTypeId, eventTime, word);
			// refId is optional. When it is null, setRefId is not called and the event keeps
			// whatever refId it was constructed with.
			if (refId != null) {
				startWordEvent.setRefId(refId);
			}
			EventLogEntry event;
			event = ModelHelper.buildEvent(startWordEvent);
			add(ctx, event);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * The only queue method without a session id.
	 */
	public static void queueKnownWordEvent(Context ctx, int activityId, int activityTypeId, String eventTime, BaseWord word, boolean markAs, Integer refId) {
		KnownWordEvent knownWordEvent;
		try {
			knownWordEvent = new KnownWordEvent(activityId, activityTypeId, eventTime, word, markAs);
			// A non-null refId also calls setKnownOrUnknown(true). No other queue method sets that
			// flag.
			if (refId != null) {
				knownWordEvent.setRefId(refId);
				knownWordEvent.setKnownOrUnknown(true);
			}
			EventLogEntry event;
			event = ModelHelper.buildEvent(knownWordEvent);
			add(ctx, event);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	public static void queueMatchWordEvent(Context ctx, String activitySessionId, int activityId, int activityTypeId, String eventTime, BaseWord word, int exampleDialogLineId, List<QuizWord> choices, int answerIndex, int correctIndex, long userResponseTime, Integer refId) {
		MatchWordEvent matchWordEvent; 
		try {
			// Choices and answer and correct indexes are passed straight to the event. No range
			// check is made on them here.
			matchWordEvent = new MatchWordEvent(activitySessionId, activityId, activityTypeId, eventTime, word, exampleDialogLineId, choices, answerIndex, correctIndex, userResponseTime);
			if (refId != null) {
				matchWordEvent.setRefId(refId);
			}
			EventLogEntry event;
			event = ModelHelper.buildEvent(matchWordEvent);
			add(ctx, event);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void queueReverseMatchWordEvent(Context ctx, String activitySessionId, int activityId, int activityTypeId, String eventTime, BaseWord word, int exampleDialogLineId, List<QuizWord> choices, int answerIndex, int correctIndex, long userResponseTime, Integer refId) {
		ReverseMatchWordEvent matchWordEvent; 
		try {
			matchWordEvent = new ReverseMatchWordEvent(activitySessionId, activityId, activityTypeId, eventTime, word, exampleDialogLineId, choices, answerIndex, correctIndex, userResponseTime);
			if (refId != null) {
				matchWordEvent.setRefId(refId);
			}
			EventLogEntry event;
			event = ModelHelper.buildEvent(matchWordEvent);
			add(ctx, event);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void queueCompleteWordEvent(Context ctx, String activitySessionId, int activityId, int activityTypeId, String eventTime, BaseWord word, Integer refId) {
		CompleteWordEvent completeActivityEvent;
		try {
			completeActivityEvent = new CompleteWordEvent(activitySessionId, activityId, activityTypeId, eventTime, word);
			if (refId != null) {
				completeActivityEvent.setRefId(refId);
			}
			EventLogEntry event = ModelHelper.buildEvent(completeActivityEvent);
			add(ctx, event);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
