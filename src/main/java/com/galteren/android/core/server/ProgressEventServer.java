/*
 * Converts each progress event log entry to its JSON string, prints it to standard output and
 * collects it in a local list, then returns true. The single-string overload returns true without
 * reading its arguments.
 */
package com.galteren.android.core.server;

import android.content.Context;

import com.galteren.android.core.exception.SqsException;

import java.util.ArrayList;
import java.util.List;

public class ProgressEventServer extends Service {

    public static boolean sendEventToSQS(
            Context context, List<com.galteren.android.core.data.models.InternalModels.ProgressEventLogEntry> events
            )
    		throws SqsException {

    	List<String> eventList = new ArrayList<String>();
        for(com.galteren.android.core.data.models.InternalModels.ProgressEventLogEntry e:events)
        {
        	System.out.println("PROGRESS EVENTS: "+e.getJson().toString());
        	eventList.add(e.getJson().toString());
        }
        return true;
    }

    /**
     * Ignores context and event and returns true.
     */
    public static boolean sendEventToSQS(
            Context context, String event)
    		throws SqsException {
    	
        return true;
    }
    
}
