/*
 * Stores progress events in the local progress database and uploads them to the report-card
 * service in batches. queueEvent stores one event. sendEvents loads the account's next batch,
 * posts it as one bracketed, comma-joined string and deletes that batch only after the post
 * returns. Without flush, only a batch of exactly 10 is sent, in a single pass; with flush,
 * batches are sent until none remain.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.progress.EcEvent;

import java.util.List;

import org.scribe.model.Token;

public class EcEventProcessor extends EcProgressProcessor {

    public EcEventProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * Send Events to the server only if a full batch of 10 is queued
     * @return true if there are Event queued and sent to the server
     * */
    public boolean sendEvents(Token token, long accountId) throws EcException {
        return sendEvents(token, accountId, false);
    }

    /**
     * Without flush the loop body runs once; with flush it repeats until a reloaded batch is
     * empty. Once one post succeeds, ret stays true even if a later batch fails. An EcException
     * raised inside the try is printed and not passed on, so the caller only sees the boolean.
     */
    public boolean sendEvents(Token token, long accountId, boolean flush) throws EcException {
        boolean ret = false;
        List<EcEvent> events = ecProgressDb.loadEcEventsNextBatch(accountId);
        try {
            do {
                if (events.size() == 10 || flush) {
                    try {
                        sendEvents(events, token);
                        ret  |= true;
                        // The delete comes after the post, so a failed post leaves the batch
                        // queued for a later call.
                        ecProgressDb.deleteEvent(events);
                    } catch (EcException e) {
                        // Codes 500, 401 and 405 are swallowed and end this call with the events
                        // still queued; any other code ends the whole loop through the outer catch.
                        if (e.getRawCode() != 500 && e.getRawCode() != 401 && e.getRawCode() != 405) {
                            throw e;
                        }
                        break;
                    }
                }
                events = ecProgressDb.loadEcEventsNextBatch(accountId);
            } while (flush && events.size() > 0);
        } catch (EcException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private void sendEvents(List<EcEvent> events, Token token) throws EcException {
        ecReportCardService.postEvents(context, eventsToString(events), token);
    }

    /**
     * Two events give "[a,b]", where a and b are each event's toString, and an empty list gives
     * "[]".
     */
    private static String eventsToString(List<EcEvent> events) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        boolean isFirstPass = true;
        for (EcEvent event : events) {
            if (!isFirstPass) {
                stringBuilder.append(",");
            } else {
                isFirstPass = false;
            }
            stringBuilder.append(event.toString());
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    public void queueEvent(EcEvent event) {
        ecProgressDb.insertEcEvent(event);
    }

}
