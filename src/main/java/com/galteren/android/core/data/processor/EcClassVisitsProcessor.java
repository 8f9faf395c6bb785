/*
 * Records a class visit once per arrival id. A course or dialog is mapped to its class ids, and
 * each class whose stored arrival id differs gets a counter event queued through EcProgressManager
 * and the new arrival id saved in Preferences. The queued events are flushed at the end. Nothing
 * happens when Config disables login.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.progress.EcEvent;
import com.galteren.android.core.util.Config;

import java.util.List;

import org.json.JSONException;
import org.scribe.model.Token;

public class EcClassVisitsProcessor extends EcBaseProcessor {
    public EcClassVisitsProcessor(Context context, EcBaseManager manager) {
        super(context, manager);
    }

    public void updateCourseClassVisit(long accountId, String arrivalId, long courseId,
                                       Token accessToken) throws EcException {
		List<Long> classIds = ecContentDb.getCourseClassIds(accountId, courseId);
		updateClassesVisit(classIds, arrivalId);
    }

    public void updateDialogClassVisit(long accountId, String arrivalId, long dialogId,
                                       Token accessToken) throws EcException {
		List<Long> classIds = ecContentDb.getDialogClassIds(accountId, dialogId);
		updateClassesVisit(classIds, arrivalId);
    }

    /**
     * With login enabled, a null or empty class list raises an ASSERT EcException. With login
     * disabled the list is not checked at all.
     */
    private void updateClassesVisit(List<Long> classIds, String arrivalId) throws EcException	{
        if (!Config.getDisableLogin(context))
        {
			// check if class keys was returned and not empty
			if (classIds != null && !classIds.isEmpty()) {
				try {
					// for each class store the arrival id into preferences
					// if the values are different.
	                Preferences pref = new Preferences(context);
	
					for (long classId: classIds)	{
						// compare the arrival id
						String prefArrivalID = pref.getArrivalIdForClassId(classId);
						// The comparison ignores case, so an arrival id that differs only in case
						// does not count as a new visit.
						if (!prefArrivalID.equalsIgnoreCase(arrivalId)) {
							// update if different
							EcEvent ecEvent = EcProgressManager.getInstance().createMyClassCounterEvent(context, classId);
							// The event is queued before the arrival id is saved. If building or
							// queueing it throws, the stored id stays old and a later call tries
							// again.
							EcProgressManager.getInstance().queueEvent(context, ecEvent);
	
							// save current arrival ID for class
	                        pref.setArrivalIdForClassId(classId, arrivalId);
						}
					}
	
					// flush queued events
					EcProgressManager.getInstance().flushEvents(context);
				} catch (JSONException e) {
					// A JSON error while building an event ends the loop early and skips the final
					// flush.
					throw new EcException(EcException.Code.ASSERT, "An error occured while constructing json event.", e);
				}
			} else {
				// some class retrieval error occured.
				throw new EcException(EcException.Code.ASSERT, "Unable to check class visits. Class ids was empty.");
			}
        }
	}
}
