/*
 * Computes a dialog's progress from per-line records of three activities (watch, learn and speak),
 * and can save the results through transactions run by ecProgressDb.callInTx.
 * computeDialogProgress is the entry point. In deep mode it recomputes each activity progress from
 * its line records through computeActivityProgresses and the per-activity methods. Otherwise it
 * reads the activity progresses already linked to the dialog progress. It then averages them into
 * the dialog progress and sets the status through EcDialogProgressStatusStrategy. Every
 * per-activity method uses the one shared updater, and each rebinds it to its own activity before
 * calling computeAndSetProgress.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.List;

public class EcProgressProcessor extends EcBaseProcessor {

    /**
     * Shared by all activity computations and rebound through setEcActivityProgress on each use,
     * so every call site must set its target activity before calling computeAndSetProgress.
     */
    private EcActivityProgressUpdater ecActivityProgressUpdater = new EcActivityProgressUpdaterByPercentage();

    protected EcProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    public EcDialogProgress computeDialogProgress(EcDialogProgress ecDialogProgress, EcDialog ecDialog, boolean deep, boolean persist) throws EcException {
        // A courseId of -1 means no course: the learn and speak counts then use the dialog's own
        // featured lines.
        return computeDialogProgress(ecDialogProgress, ecDialog, deep, persist, -1);
    }

    /**
     * Returns null for null input. A completed dialog progress comes back unchanged, with no
     * recompute and no persist. Otherwise the result is the object returned by the strategy or by
     * the persist transaction, so callers must use the return value.
     */
    public EcDialogProgress computeDialogProgress(EcDialogProgress ecDialogProgress, EcDialog ecDialog, boolean deep, boolean persist, long courseId) throws EcException {
        // Sanity check
        if (deep) {
            // The deep watch computation divides by the line count, so a dialog with no lines is
            // rejected here with an ASSERT code before any progress is touched.
            if (ecDialog.getLines().isEmpty()) {
                throw new EcException(EcException.Code.ASSERT, "Cannot make deep recompute on dialog with empty lines.");
            }
        }

        // Compute
        if (ecDialogProgress != null) {
            if (!ecDialogProgress.isCompleted()) {
                List<EcActivityProgress> ecActivityProgresses;
                if (deep) {
                    ecActivityProgresses = computeActivityProgresses(ecDialogProgress, ecDialog, deep, persist, courseId);
                } else {
                    // In shallow mode, activity progresses are taken from the stored matches with
                    // whatever progress values they already hold.
                    ecActivityProgresses = new ArrayList<>();

                    // Match DialogActivityProgress to EcActivityProgress
                    for (EcDialogActivityProgressMatch ecDialogActivityProgressMatch
                            : ecDialogProgress.getDialogActivityProgressMatches()) {
                        ecActivityProgresses.add(ecDialogActivityProgressMatch.getEcActivityProgress());
                    }
                }

                double totalProgress = 0;
                // The divisor is the number of dialog activity types, not the number of progresses
                // found, so a missing activity counts as zero. For example, with three types,
                // watch 1.0, learn 0.5 and no speak give 1.5 / 3 = 0.5.
                int totalDialogActivities = EcConstants.ActivityType.getDialogActivityTypes().size();
                for (EcActivityProgress ecActivityProgress : ecActivityProgresses) {
                    long typeId = ecActivityProgress.getTypeId();
                    // Only watch, learn and speak progresses add to the sum; other type ids are
                    // ignored, and a null progress adds 0.
                    if ((typeId == EcConstants.ActivityType.DIALOG_WATCH.getValue()) ||
                            (typeId == EcConstants.ActivityType.DIALOG_LEARN.getValue()) ||
                            (typeId == EcConstants.ActivityType.DIALOG_SPEAK.getValue())) {
                        Double progress = ecActivityProgress.getProgress();
                        totalProgress += (progress != null) ? progress : 0;
                    }
                }
                double progress = totalProgress / totalDialogActivities;
                ecDialogProgress.setProgress(progress);

                // Compute progress status
                EcDialogProgressStatusStrategy computeStrategy = new EcDialogProgressStatusStrategy(ecDialogProgress);
                // The strategy returns the dialog progress to carry forward, and later steps use
                // that returned object.
                ecDialogProgress = computeStrategy.computeProgressStatus();

                // Persist
                if (deep && persist) {
                    EcDialogProgressPersistTx ecDialogProgressPersistTx = new EcDialogProgressPersistTx(ecDialogProgress, false);
                    ecDialogProgress = ecProgressDb.callInTx(ecDialogProgressPersistTx);
                } else if (persist) {
                    EcDialogProgressPersistTx ecDialogProgressPersistTx = new EcDialogProgressPersistTx(ecDialogProgress, deep);
                    ecDialogProgress = ecProgressDb.callInTx(ecDialogProgressPersistTx);
                }
            }
        }

        return ecDialogProgress;
    }

    /**
     * Builds the list in watch, learn, speak order. A null activity progress is left out rather
     * than added as zero. Without deep, the stored progresses are returned as they are.
     */
    protected List<EcActivityProgress> computeActivityProgresses(EcDialogProgress ecDialogProgress, EcDialog ecDialog, boolean deep, boolean persist, long courseId) throws EcException {
        List<EcActivityProgress> ecActivityProgresses = new ArrayList<>();

        EcActivityProgress ecWatchActivityProgress = ecDialogProgress.getWatchActivityProgress();
        if (deep && (ecWatchActivityProgress != null)) {
            ecWatchActivityProgress = computeWatchActivityProgress(ecWatchActivityProgress, ecDialog, persist);
        }
        if (ecWatchActivityProgress != null) {
            ecActivityProgresses.add(ecWatchActivityProgress);
        }

        EcActivityProgress ecLearnActivityProgress = ecDialogProgress.getLearnActivityProgress();
        if (deep && (ecLearnActivityProgress != null)) {
            ecLearnActivityProgress = computeLearnActivityProgress(ecLearnActivityProgress, ecDialog, persist, courseId);
        }
        if (ecLearnActivityProgress != null) {
            ecActivityProgresses.add(ecLearnActivityProgress);
        }

        EcActivityProgress ecSpeakActivityProgress = ecDialogProgress.getSpeakActivityProgress();
        if (deep && (ecSpeakActivityProgress != null)) {
            ecSpeakActivityProgress = computeSpeakActivityProgress(ecSpeakActivityProgress, ecDialog, persist, courseId);
        }
        if (ecSpeakActivityProgress != null) {
            ecActivityProgresses.add(ecSpeakActivityProgress);
        }

        return ecActivityProgresses;
    }

    /**
     * Watch progress is the count of completed watched lines divided by all dialog lines; for
     * example, 3 of 4 gives 0.75. A null or completed activity is returned unchanged and is not
     * persisted.
     */
    protected EcActivityProgress computeWatchActivityProgress(EcActivityProgress ecWatchActivityProgress, EcDialog ecDialog, boolean persist) throws EcException {
        if (ecWatchActivityProgress != null) {
            if (!ecWatchActivityProgress.isCompleted()) {
                List<EcWatchedLine> ecWatchedLines = ecWatchActivityProgress.getWatchedLines();

                int totalWatchedLines = 0;
                for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
                    int flag = ecWatchedLine.getProgressStatus();
                    if (flag == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                        totalWatchedLines++;
                    }
                }
                int totalLines = ecDialog.getLines().size();
                // With zero lines this double division gives NaN instead of throwing, which is why
                // the deep path checks for empty lines first.
                double progress = ((double) totalWatchedLines) / totalLines;
                ecWatchActivityProgress.setProgress(progress);

                // The raw ratio is stored first, then handed to the shared updater.
                ecActivityProgressUpdater.setEcActivityProgress(ecWatchActivityProgress)
                        .computeAndSetProgress(progress);

                if (persist) {
                    EcActivityProgressPersistTx ecActivityProgressPersistTx = new EcActivityProgressPersistTx(ecWatchActivityProgress);
                    ecWatchActivityProgress = ecProgressDb.callInTx(ecActivityProgressPersistTx);
                }
            }
        }

        return ecWatchActivityProgress;
    }

    /**
     * Learn progress counts only completed learned lines whose line id is among the featured
     * lines. For example, 2 such lines out of 5 featured lines gives 0.4. If the dialog or its
     * featured lines are null, the activity is returned without any change or persist.
     */
    protected EcActivityProgress computeLearnActivityProgress(EcActivityProgress ecLearnActivityProgress, EcDialog ecDialog, boolean persist, long courseId) throws EcException {
        if (ecLearnActivityProgress != null) {
            if (!ecLearnActivityProgress.isCompleted()) {
                if ((ecDialog != null) && (ecDialog.getFeaturedLines() != null)) {
                    List<EcLearnedLine> ecLearnedLines = ecLearnActivityProgress.getLearnedLines();
                    List<EcLine> featuredLines = ecDialog.getFeaturedLines();

                    // When a course is given, its featured lines replace the dialog's, even if the
                    // course list is empty; the speak computation instead falls back in that case.
                    if(courseId != -1)
                        featuredLines = ecDialog.getCourseFeaturedLines(courseId);

                    int totalLearnedLines = 0;
                    for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
                        int flag = ecLearnedLine.getProgressStatus();
                        if (flag == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                            if (isLineIdIn(ecLearnedLine.getLineId(), featuredLines))
                                totalLearnedLines++;
                        }
                    }
                    int totalLines = featuredLines.size();
                    double progress = ((double) totalLearnedLines) / totalLines;
                    ecLearnActivityProgress.setProgress(progress);

                    ecActivityProgressUpdater.setEcActivityProgress(ecLearnActivityProgress)
                            .computeAndSetProgress(progress);

                    if (persist) {
                        EcActivityProgressPersistTx ecActivityProgressPersistTx = new EcActivityProgressPersistTx(ecLearnActivityProgress);
                        ecLearnActivityProgress = ecProgressDb.callInTx(ecActivityProgressPersistTx);
                    }
                }
            }
        }

        return ecLearnActivityProgress;
    }

    /**
     * A linear scan of the list that returns false for an empty list, so each counting loop above
     * costs learned lines times featured lines.
     */
    private boolean isLineIdIn(long lineId, List<EcLine> lines) {
        boolean found = false;

        for(EcLine line : lines) {
            if(line.getLineId() == lineId) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Both branches recompute and may persist. The flag only controls whether the updater may
     * change the status, and it is true only for an existing activity that is not yet completed.
     */
    protected EcActivityProgress computeSpeakActivityProgress(EcActivityProgress ecSpeakActivityProgress, EcDialog ecDialog, boolean persist, long courseId) throws EcException {
        if ((ecSpeakActivityProgress != null) && (!ecSpeakActivityProgress.isCompleted())) {
            ecSpeakActivityProgress = computeForSpeakActivityProgress(ecSpeakActivityProgress, ecDialog, persist, true, courseId);
        } else {
            ecSpeakActivityProgress = computeForSpeakActivityProgress(ecSpeakActivityProgress, ecDialog, persist, false, courseId);
        }

        return ecSpeakActivityProgress;
    }

    /**
     * Unlike watch and learn, this runs for completed activities too: their progress can still
     * rise and be persisted, while the status is left alone.
     */
    private EcActivityProgress computeForSpeakActivityProgress(EcActivityProgress ecSpeakActivityProgress, EcDialog ecDialog, boolean persist, boolean isSetComplete, long courseId) throws EcException {

        List<EcSpokenLine> ecSpokenLines = ecSpeakActivityProgress.getSpokenLines();
        Preferences pref = new Preferences(context);
        boolean speakFeaturedLinesOnly = pref.getSpeakFeaturedLinesOnly();
        List<EcLine> featuredLines = null;


        // Course featured lines are used only when a course is given and its list is non-null and
        // non-empty; otherwise the dialog's featured lines apply.
        if (courseId != -1) {
            featuredLines = ecDialog.getCourseFeaturedLines(courseId);
        }

        if (featuredLines == null || featuredLines.isEmpty()) {
            featuredLines = ecDialog.getFeaturedLines();
        }


        int totalSpokenLines = 0;
        int totalSpokenFeaturedLines = 0;
        // Both counts come from one pass. Every completed spoken line adds to the total, and those
        // whose id is featured also add to the featured count.
        for (EcSpokenLine ecSpokenLine : ecSpokenLines) {
            int flag = ecSpokenLine.getProgressStatus();
            if (flag == EcConstants.ProgressStatus.COMPLETED.getValue()) {
                totalSpokenLines++;
                if (isLineIdIn(ecSpokenLine.getLineId(), featuredLines))
                    totalSpokenFeaturedLines++;
            }
        }

        double progress;
        // The user preference picks the ratio. For example, with 6 completed spoken lines, 2 of
        // them featured, 4 featured lines and 10 lines in all, progress is 2 / 4 = 0.5 with the
        // preference on and 6 / 10 = 0.6 with it off.
        if(speakFeaturedLinesOnly) {
            progress = ((double) totalSpokenFeaturedLines) / featuredLines.size();
        } else {
            progress = ((double) totalSpokenLines) / ecDialog.getLines().size();
        }

        // Stored speak progress only ever rises: a lower result, such as after the preference
        // changes, leaves the earlier higher value in place.
        if((ecSpeakActivityProgress.getProgress() == null) || (ecSpeakActivityProgress.getProgress() < progress)) {
            ecSpeakActivityProgress.setProgress(progress);
        }

        // Only update the status if the activity was incomplete before calling this
        if (isSetComplete && ecSpeakActivityProgress.getProgressStatus() != EcConstants.ProgressStatus.COMPLETED.getValue()) {
            // The updater receives the newly computed ratio, not the possibly higher stored value.
            ecActivityProgressUpdater.setEcActivityProgress(ecSpeakActivityProgress)
                    .computeAndSetProgress(progress);
        }

        // Persisted whenever persist is set, including for activities that were already completed.
        if (persist) {
            EcActivityProgressPersistTx ecActivityProgressPersistTx = new EcActivityProgressPersistTx(ecSpeakActivityProgress);
            ecSpeakActivityProgress = ecProgressDb.callInTx(ecActivityProgressPersistTx);
        }

        return ecSpeakActivityProgress;
    }

    /**
     * Runs inside ecProgressDb.callInTx. With deep set, it also saves each matched activity
     * progress, reading the matches from the dialog progress returned by persistDialogProgress.
     * Both call sites in this class pass false.
     */
    private class EcDialogProgressPersistTx extends ProgressPersistTx<EcDialogProgress> {

        private EcDialogProgress ecDialogProgress;
        private boolean deep;

        EcDialogProgressPersistTx(EcDialogProgress ecDialogProgress, boolean deep) {
            this.ecDialogProgress = ecDialogProgress;
            this.deep = deep;
        }

        @Override
        public EcDialogProgress call() throws Exception {
            if (deep) {
                ecDialogProgress = persistDialogProgress(ecDialogProgress);
                for (EcDialogActivityProgressMatch ecDialogActivityProgressMatch
                        : ecDialogProgress.getDialogActivityProgressMatches()) {
                    persistActivityProgress(ecDialogActivityProgressMatch.getEcActivityProgress());
                }
            } else {
                ecDialogProgress = persistDialogProgress(ecDialogProgress);
            }

            return ecDialogProgress;
        }

    }

    /**
     * Wraps one activity save. Callers replace their reference with the object returned by
     * persistActivityProgress.
     */
    class EcActivityProgressPersistTx extends ProgressPersistTx<EcActivityProgress> {

        private EcActivityProgress ecActivityProgress;

        EcActivityProgressPersistTx(EcActivityProgress ecActivityProgress) {
            this.ecActivityProgress = ecActivityProgress;
        }

        @Override
        public EcActivityProgress call() throws Exception {
            return persistActivityProgress(ecActivityProgress);
        }

    }

    /**
     * Saves each watched line in list order and returns the list it was given, not the values
     * returned per line.
     */
    class EcWatchedLinePersistTx extends ProgressPersistTx<List<EcWatchedLine>> {

        private List<EcWatchedLine> ecWatchedLines;

        EcWatchedLinePersistTx(List<EcWatchedLine> ecWatchedLines) {
            this.ecWatchedLines = ecWatchedLines;
        }

        @Override
        public List<EcWatchedLine> call() throws Exception {
            for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
                persistWatchedLine(ecWatchedLine);
            }
            return ecWatchedLines;
        }

    }

    /**
     * Saves each learned line in list order and returns the list it was given, so callers keep
     * their own element objects.
     */
    class EcLearnedLinePersistTx extends ProgressPersistTx<List<EcLearnedLine>> {

        private List<EcLearnedLine> ecLearnedLines;

        EcLearnedLinePersistTx(List<EcLearnedLine> ecLearnedLines) {
            this.ecLearnedLines = ecLearnedLines;
        }

        @Override
        public List<EcLearnedLine> call() throws Exception {
            for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
                persistLearnedLine(ecLearnedLine);
            }
            return ecLearnedLines;
        }

    }

    /**
     * Saves each spoken line in list order and returns the given list; the per-line results of
     * persistSpokenLine are not collected.
     */
    class EcSpokenLinePersistTx extends ProgressPersistTx<List<EcSpokenLine>> {

        private List<EcSpokenLine> ecSpokenLines;

        EcSpokenLinePersistTx(List<EcSpokenLine> ecSpokenLines) {
            this.ecSpokenLines = ecSpokenLines;
        }

        @Override
        public List<EcSpokenLine> call() throws Exception {
            for (EcSpokenLine ecSpokenLine : ecSpokenLines) {
                persistSpokenLine(ecSpokenLine);
            }
            return ecSpokenLines;
        }

    }

}
