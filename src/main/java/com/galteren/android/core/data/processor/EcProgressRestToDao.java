/*
 * Turns dialog, course and unit progress JSON into stored rows. Each static method finds or
 * creates its row, merges the JSON fields by its own rules and returns what the database's update
 * call gives back. A unit also upserts its activity rows and their link rows, and it links itself
 * to its course row only if that row already exists, so a course should be merged before its
 * units. All methods share the statusOf thresholds and the UTC sessionTimeKey parser, and the
 * class holds no state.
 */
package com.galteren.android.core.data.processor;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcCourseProgress;
import com.galteren.android.core.data.db.progress.EcCourseUnitActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcCourseUnitProgress;
import com.galteren.android.core.data.db.progress.EcCourseUnitProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merges the report card API's progress JSON into the stored progress rows, creating the rows
 * that do not exist yet. Run inside a progress transaction.
 */
class EcProgressRestToDao {

    /**
     * Only static helpers, so there are no instances.
     */
    private EcProgressRestToDao() {
    }

    /**
     * The dialog row for "dialogID": a higher "progress" is taken, "hash" replaces the stored one
     * and a later "sessionTimeKey" moves the key forward.
     */
    static EcDialogProgress getUpdatedDialogProgressFromJson(EcProgressDb ecProgressDb, JSONObject dialogProgressJson, long accountId)
            throws JSONException, EcException {
        // getOrCreate gives the stored row for this dialog and account or a new one, so the merges
        // below always have a row; a missing "dialogID" throws JSONException first.
        EcDialogProgress ecDialogProgress = EcProgressDaoHelper.getOrCreateDialogProgress(ecProgressDb,
                dialogProgressJson.getLong("dialogID"), accountId);
        if (dialogProgressJson.has("progress")) {
            double progress = dialogProgressJson.getDouble("progress");
            // Stored progress only rises. For example, stored 0.6 with JSON 0.4 keeps 0.6, while
            // JSON 0.8 replaces it.
            if (ecDialogProgress.getProgress() == null || Double.compare(progress, ecDialogProgress.getProgress()) > 0) {
                ecDialogProgress.setProgress(progress);
            }
        }
        // In org.json, has() is true for an explicit null, and getLong on it would throw, so a
        // JSON null keeps the stored hash.
        if (dialogProgressJson.has("hash") && !dialogProgressJson.isNull("hash")) {
            ecDialogProgress.setHash(dialogProgressJson.getLong("hash"));
        }
        Date sessionTimeKey = parseSessionTimeKey(dialogProgressJson);
        // An equal or earlier key leaves the stored one unchanged.
        if (sessionTimeKey != null && (ecDialogProgress.getSessionTimeKey() == null
                || ecDialogProgress.getSessionTimeKey().before(sessionTimeKey))) {
            ecDialogProgress.setSessionTimeKey(sessionTimeKey);
        }
        return ecProgressDb.updateDialogProgress(ecDialogProgress);
    }

    /**
     * The course row for "courseID" with the server's "progress": 1 is COMPLETED, 0 NOT_STARTED,
     * else STARTED. A course outside the account's classes (notInClass) with less than 1 percent
     * is shown as started at 0.01.
     */
    static EcCourseProgress getUpdatedCourseProgressFromJson(EcProgressDb ecProgressDb, JSONObject courseProgressJson, long accountId,
                                                             boolean notInClass) throws JSONException, EcException {
        EcCourseProgress ecCourseProgress = EcProgressDaoHelper.getOrCreateCourseProgress(ecProgressDb,
                courseProgressJson.getLong("courseID"), accountId);
        // Without a "progress" key the stored value is kept and only its status is recomputed.
        double progress = courseProgressJson.optDouble("progress", ecCourseProgress.getProgress());
        // For example, 0.5 gives STARTED, 1.0 gives COMPLETED and 0 gives NOT_STARTED.
        EcConstants.ProgressStatus status = statusOf(progress);
        // For example, notInClass with 0 becomes 0.01 and STARTED, overriding the NOT_STARTED from
        // statusOf, while 0.2 stays as it is.
        if (notInClass && Double.compare(progress, 0.01d) < 0) {
            progress = 0.01d;
            status = EcConstants.ProgressStatus.STARTED;
        }
        // Unlike dialogs, course progress is overwritten, so a lower server value replaces a
        // higher stored one.
        ecCourseProgress.setProgress(progress);
        ecCourseProgress.setProgressStatus(status.getValue());
        if (courseProgressJson.has("hash") && !courseProgressJson.isNull("hash")) {
            ecCourseProgress.setHash(courseProgressJson.getLong("hash"));
        }
        Date sessionTimeKey = parseSessionTimeKey(courseProgressJson);
        if (sessionTimeKey != null && ecCourseProgress.getSessionTimeKey().before(sessionTimeKey)) {
            ecCourseProgress.setSessionTimeKey(sessionTimeKey);
        }
        return ecProgressDb.updateCourseProgress(ecCourseProgress);
    }

    /**
     * The unit row for "unitID" of the course, with its "activities" merged into activity
     * progress rows and linked to the unit. Without a "progress" value the unit's status comes
     * from its activities: all completed is COMPLETED, any started or completed is STARTED.
     */
    static EcCourseUnitProgress getUpdatedCourseUnitProgressFromJson(EcProgressDb ecProgressDb, JSONObject courseUnitProgressJson,
                                                                     long courseId, long accountId) throws JSONException, EcException {
        // The unit row is keyed by unit, course and account, so one unit under two courses has two
        // rows.
        long unitId = courseUnitProgressJson.getLong("unitID");
        EcCourseUnitProgress ecCourseUnitProgress = ecProgressDb.loadCourseUnitProgress(unitId, courseId, accountId);
        // A missing row is inserted before any link is written, because the match rows below read
        // its getCourseUnitProgressId().
        if (ecCourseUnitProgress == null) {
            ecCourseUnitProgress = new EcCourseUnitProgress();
            ecCourseUnitProgress.setCourseId(courseId);
            ecCourseUnitProgress.setUnitId(unitId);
            ecCourseUnitProgress.setAccountId(accountId);
            ecCourseUnitProgress.setProgress(0d);
            ecCourseUnitProgress.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
            ecProgressDb.insertCourseUnitProgress(ecCourseUnitProgress);
        }

        // When the course row does not exist yet, no course-unit match is written here.
        EcCourseProgress ecCourseProgress = ecProgressDb.loadCourseProgress(courseId, accountId);
        if (ecCourseProgress != null) {
            EcCourseUnitProgressMatch unitMatch = new EcCourseUnitProgressMatch();
            unitMatch.setCourseProgressId(ecCourseProgress.getCourseProgressId());
            unitMatch.setCourseUnitProgressId(ecCourseUnitProgress.getCourseUnitProgressId());
            ecProgressDb.upsertCourseUnitProgressMatch(unitMatch);
        }

        int activities = 0;
        int completed = 0;
        int started = 0;
        // optJSONArray gives null for a missing or non-array "activities", which skips the loop
        // and leaves activities at 0.
        JSONArray activitiesJson = courseUnitProgressJson.optJSONArray("activities");
        if (activitiesJson != null) {
            for (int i = 0; i < activitiesJson.length(); i++) {
                JSONObject activityJson = activitiesJson.getJSONObject(i);
                // The stored or new row is merged with the activity JSON, then upserted before
                // linkActivity, which needs its getActivityProgressId().
                EcActivityProgress ecActivityProgress = EcProgressDaoHelper.getOrCreateActivityProgress(ecProgressDb,
                        activityJson.getLong("activityID"), activityJson.getInt("activityTypeID"), accountId);
                ecActivityProgress = EcActivityProgress.create(ecActivityProgress, activityJson, accountId);
                ecProgressDb.upsertActivityProgress(ecActivityProgress);
                linkActivity(ecProgressDb, ecCourseUnitProgress, ecActivityProgress);
                activities++;
                // Completed takes precedence, so an activity that is both completed and started
                // counts once, as completed.
                if (ecActivityProgress.isCompleted()) {
                    completed++;
                } else if (ecActivityProgress.isStarted()
                        || (ecActivityProgress.getProgress() != null && ecActivityProgress.getProgress() > 0d)) {
                    started++;
                }
            }
            // Resetting drops the unit's cached match list, so the next
            // getCourseUnitActivityProgressMatches reads the links from the database again.
            ecCourseUnitProgress.resetCourseUnitActivityProgressMatches();
        }

        // A server "progress" value wins over the activity counts; with neither, the row keeps its
        // stored progress and status.
        if (courseUnitProgressJson.has("progress")) {
            double progress = courseUnitProgressJson.getDouble("progress");
            ecCourseUnitProgress.setProgress(progress);
            ecCourseUnitProgress.setProgressStatus(statusOf(progress).getValue());
        } else if (activities > 0) {
            // For example, 4 activities with 1 completed and 2 started give 0.25 and STARTED, and
            // 4 completed give 1.0 and COMPLETED. The double cast keeps 1/4 from becoming 0.
            EcConstants.ProgressStatus status = completed == activities ? EcConstants.ProgressStatus.COMPLETED
                    : (completed + started > 0 ? EcConstants.ProgressStatus.STARTED : EcConstants.ProgressStatus.NOT_STARTED);
            ecCourseUnitProgress.setProgress((double) completed / activities);
            ecCourseUnitProgress.setProgressStatus(status.getValue());
        }
        return ecProgressDb.updateCourseUnitProgress(ecCourseUnitProgress);
    }

    /**
     * Checks the unit's current match list by activity id and adds each new match to that list, so
     * an activity repeated in one array is linked only once.
     */
    private static void linkActivity(EcProgressDb ecProgressDb, EcCourseUnitProgress ecCourseUnitProgress,
                                     EcActivityProgress ecActivityProgress) {
        for (EcCourseUnitActivityProgressMatch match : ecCourseUnitProgress.getCourseUnitActivityProgressMatches()) {
            if (match.getActivityProgressId() == ecActivityProgress.getActivityProgressId().longValue()) {
                return;
            }
        }
        EcCourseUnitActivityProgressMatch match = new EcCourseUnitActivityProgressMatch();
        match.setCourseUnitProgressId(ecCourseUnitProgress.getCourseUnitProgressId());
        match.setEcActivityProgress(ecActivityProgress);
        ecProgressDb.insertCourseUnitActivityProgressMatch(match);
        ecCourseUnitProgress.getCourseUnitActivityProgressMatches().add(match);
    }

    /**
     * Used for both courses and units: 1.2 gives COMPLETED, 0.3 gives STARTED, and 0 or a negative
     * value gives NOT_STARTED.
     */
    private static EcConstants.ProgressStatus statusOf(double progress) {
        if (Double.compare(progress, 1d) >= 0) {
            return EcConstants.ProgressStatus.COMPLETED;
        }
        if (Double.compare(progress, 0d) > 0) {
            return EcConstants.ProgressStatus.STARTED;
        }
        return EcConstants.ProgressStatus.NOT_STARTED;
    }

    /**
     * "sessionTimeKey" in UTC as yyyyMMddHHmmssSSS; "0", a missing key or an unreadable one give
     * null (nothing to move forward to).
     */
    private static Date parseSessionTimeKey(JSONObject json) {
        // The null fallback covers only a missing key, and a JSON null is caught by the isNull
        // check.
        String key = json.optString("sessionTimeKey", null);
        if (key == null || key.equals("0") || json.isNull("sessionTimeKey")) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // Without UTC the digits would be read in the device's time zone and shift the key.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // parse reads from the start of the string and ignores text after the pattern, so
            // trailing characters do not cause null.
            return sdf.parse(key);
        } catch (ParseException e) {
            return null;
        }
    }
}
