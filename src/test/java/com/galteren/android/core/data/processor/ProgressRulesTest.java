/*
 * Holds openDatabases, a reset helper that other tests call through the class name, and one test
 * of the progress status rules. In that test, EcDialogProgressStatusStrategy derives a dialog's
 * status from its progress fraction. EcActivityProgressUpdaterByPercentage keeps the larger of the
 * stored and new progress and sets the status from the value it keeps. EcActivityProgress.create
 * applies the same status rule to progress read from server JSON.
 */
package com.galteren.android.core.data.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants.ActivityType;
import com.galteren.android.core.util.EcConstants.ProgressStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgressRulesTest {

    /**
     * Lets the next init open the databases of the running test's application, with the settings
     * of a fresh install (Config caches them in static fields; other tests configure the app).
     */
    public static void openDatabases(Class<?>... dbClasses) throws Exception {
        // Every static, non-final field of reference type is set to null; primitives are skipped
        // because setting null on them throws, and static finals cannot be changed this way.
        for (Field field : com.galteren.android.core.util.Config.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                    && !field.getType().isPrimitive()) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        for (Class<?> dbClass : dbClasses) {
            // Each class given must declare a static isInited field, or getDeclaredField throws
            // and the caller's setup fails.
            Field inited = dbClass.getDeclaredField("isInited");
            inited.setAccessible(true);
            inited.set(null, false);
        }
    }

    private static int status(EcDialogProgress p) {
        return p.getProgressStatus();
    }

    /** Dialog status follows its progress; activity progress only rises and its status follows the kept value. */
    @Test
    public void statusFollowsProgressAndProgressOnlyRises() throws Exception {
        EcDialogProgress p = new EcDialogProgress();
        p.setProgress(1d);
        // Progress 1.0 gives COMPLETED; a fresh strategy is built for each value because each one
        // is constructed around the progress object.
        assertEquals(ProgressStatus.COMPLETED.getValue(), status(new EcDialogProgressStatusStrategy(p).computeProgressStatus()));
        p.setProgress(0.4d);
        assertEquals(ProgressStatus.STARTED.getValue(), status(new EcDialogProgressStatusStrategy(p).computeProgressStatus()));
        p.setProgress(0d);
        assertEquals(ProgressStatus.NOT_STARTED.getValue(), status(new EcDialogProgressStatusStrategy(p).computeProgressStatus()));

        // Starts at progress 0.6 with status STARTED, so the updater has a stored value to compare
        // against.
        EcActivityProgress a = new EcActivityProgress(null, 1, ActivityType.DIALOG_WATCH.getValue(), 7, null, 0.6d,
                ProgressStatus.STARTED.getValue());
        EcActivityProgressUpdater updater = new EcActivityProgressUpdaterByPercentage();
        // A lower value, 0.4, leaves 0.6 in place, and the call returns the same object it was
        // given, which allows chained calls.
        assertSame(a, updater.setEcActivityProgress(a).computeAndSetProgress(0.4d));
        assertEquals(0.6d, a.getProgress(), 0d);
        assertEquals(ProgressStatus.STARTED.getValue(), (int) a.getProgressStatus());
        // 1.0 is above the kept 0.6, so progress rises and the status becomes COMPLETED.
        updater.computeAndSetProgress(1d);
        assertEquals(1d, a.getProgress(), 0d);
        assertEquals(ProgressStatus.COMPLETED.getValue(), (int) a.getProgressStatus());
        // With both fields null there is nothing to compare, and a new value of 0 still gives
        // NOT_STARTED rather than a null status.
        a.setProgress(null);
        a.setProgressStatus(null);
        updater.computeAndSetProgress(0d);
        assertEquals(ProgressStatus.NOT_STARTED.getValue(), (int) a.getProgressStatus());

        // the same rule for part progress that the server sends
        EcActivityProgress synced = EcActivityProgress.create(null, new JSONObject("{\"activityID\":1,\"activityTypeID\":"
                + ActivityType.DIALOG_WATCH.getValue() + ",\"activityProgress\":0.5}"), 7);
        // A server value of 0.5, between 0 and 1, gives STARTED just as 0.4 did for a dialog.
        assertEquals(ProgressStatus.STARTED.getValue(), (int) synced.getProgressStatus());
    }
}
