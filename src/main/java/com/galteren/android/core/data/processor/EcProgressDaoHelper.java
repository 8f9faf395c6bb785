/*
 * Loads the progress record of a dialog, course or activity for one account from EcProgressDb and,
 * when none exists, builds a NOT_STARTED record and writes it to the database first. Callers
 * therefore get back an object that is already stored, whether or not it existed before.
 */
package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.Date;
import java.util.GregorianCalendar;

class EcProgressDaoHelper {

    static EcDialogProgress getOrCreateDialogProgress(EcProgressDb progressDb, long dialogId, long accountId) throws EcException {
        EcDialogProgress dialogProgress = progressDb.loadDialogProgress(dialogId, accountId);
        if (dialogProgress == null) {
            dialogProgress = createEcDialogProgress(progressDb, dialogId, accountId);
        }
        return dialogProgress;
    }

    /**
     * Inserts the new row without checking for an existing one, so calling it directly when a row
     * exists can create a second row; getOrCreateDialogProgress checks first.
     */
    static EcDialogProgress createEcDialogProgress(EcProgressDb progressDb, long dialogId, long accountId) {
        EcDialogProgress dialogProgress;

        dialogProgress = new EcDialogProgress();
        dialogProgress.setAccountId(accountId);
        dialogProgress.setDialogId(dialogId);
        dialogProgress.setProgress(0.0);
        dialogProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        // The session time key is the moment of creation, unlike course progress, which uses a
        // fixed constant.
        dialogProgress.setSessionTimeKey(new Date());
        progressDb.insertDialogProgress(dialogProgress);

        return dialogProgress;
    }

    static EcCourseProgress getOrCreateCourseProgress(EcProgressDb progressDb, long courseId, long accountId) throws EcException {
        EcCourseProgress courseProgress = progressDb.loadCourseProgress(courseId, accountId);
        if (courseProgress == null) {
            courseProgress = createCourseProgress(progressDb, courseId, accountId);
        }
        return courseProgress;
    }

    static EcCourseProgress createCourseProgress(EcProgressDb progressDb, long courseId, long accountId) {
        EcCourseProgress courseProgress;

        courseProgress = new EcCourseProgress();
        courseProgress.setAccountId(accountId);
        courseProgress.setCourseId(courseId);
        courseProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        // A fixed constant date, not the current time; GregorianCalendar months count from zero,
        // so the middle argument 1 is the second month.
        courseProgress.setSessionTimeKey(new GregorianCalendar(2000, 1, 1).getTime());
        progressDb.insertCourseProgress(courseProgress);

        return courseProgress;
    }

    static EcActivityProgress getOrCreateActivityProgress(EcProgressDb progressDb,
    		long activityId, int activityTypeId, long accountId) throws EcException {
        // Activities are looked up by activity id, type id and account id together, so the same
        // activity id with another type gets its own record.
        EcActivityProgress activityProgress = progressDb.loadActivityProgress(activityId, activityTypeId, accountId);
        if (activityProgress == null) {
            activityProgress = new EcActivityProgress();
            activityProgress.setAccountId(accountId);
            activityProgress.setActivityId(activityId);
            activityProgress.setTypeId(activityTypeId);
            activityProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
            // Written with an upsert rather than an insert, and unlike dialog and course progress,
            // no progress value or session time key is set.
            progressDb.upsertActivityProgress(activityProgress);
        }
        return activityProgress;
    }
}
