/*
 * Records an account's progress on a dialog's watch, learn and speak activities. Each public
 * method wraps its arguments in a private task object, runs it through ecProgressDb.callInTx and
 * returns what the task returns. Every task keeps the same order: fetch or create the dialog
 * progress for the dialog and account, stamp its session time and save it, then find the activity
 * progress of its type or create one together with a junction row linking it to the dialog
 * progress. Next it saves the new line record under that activity progress and merges it into the
 * activity progress's in-memory list. The learn and speak tasks then also save word records under
 * the saved line and merge them into that line's word list.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.db.content.EcActivity;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogActivityProgressMatch;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.Date;
import java.util.List;

/**
 * The tasks are inner classes, so they use this processor's ecProgressDb and its inherited persist
 * and create helpers.
 */
public class EcDialogActivityProgressProcessor extends EcProgressProcessor {

    public EcDialogActivityProgressProcessor(Context context, EcBaseManager ecBaseManager) {
        super(context, ecBaseManager);
    }

    /**
     * Returns the persisted watched line, after it has been merged into the cached list of its
     * activity progress.
     */
    public EcWatchedLine updateWatchedLine(Context context, EcDialog ecDialog, long accountId,
                                           EcActivity ecActivity, EcWatchedLine ecWatchedLine)
            throws EcException {
        EcWatchedLinePersistTx ecWatchedLinePersistTx = new EcWatchedLinePersistTx(ecDialog,
                accountId, ecActivity, ecWatchedLine);
        EcWatchedLine ecWatchedLineNew = ecProgressDb.callInTx(ecWatchedLinePersistTx);
        return ecWatchedLineNew;
    }

    /**
     * The learned word is saved under the learned line in the same task, after the line, so both
     * go through one callInTx call.
     */
    public EcLearnedLine updateLearnedLine(Context context, EcDialog ecDialog, long accountId,
                                           EcActivity ecActivity, EcLearnedLine ecLearnedLine,
                                           EcLearnedWord ecLearnedWord)
            throws EcException {
        EcLearnedLinePersistTx ecLearnedLinePersistTx = new EcLearnedLinePersistTx(ecDialog,
                accountId, ecActivity, ecLearnedLine, ecLearnedWord);
        EcLearnedLine ecLearnedLineNew = ecProgressDb.callInTx(ecLearnedLinePersistTx);
        return ecLearnedLineNew;
    }

    /**
     * Every spoken word in the list is saved under the one spoken line, in list order, within the
     * same callInTx call.
     */
    public EcSpokenLine updateSpokenLine(Context context, EcDialog ecDialog, long accountId,
                                         EcActivity ecActivity, EcSpokenLine ecSpokenLine,
                                         List<EcSpokenWord> ecSpokenWords)
            throws EcException {
        EcSpokenLinePersistTx ecSpokenLinePersistTx = new EcSpokenLinePersistTx(ecDialog,
                accountId, ecActivity, ecSpokenLine, ecSpokenWords);
        EcSpokenLine ecSpokenLineNew = ecProgressDb.callInTx(ecSpokenLinePersistTx);
        return ecSpokenLineNew;
    }

    /**
     * transaction unit
     */
    private class EcWatchedLinePersistTx extends ProgressPersistTx<EcWatchedLine> {
        private EcDialog ecDialog;
        private long accountId;
        private EcActivity ecActivity;
        /**
         * Starts as the caller's line and is replaced inside call by the object persistWatchedLine
         * returns, which is what ends up cached and returned.
         */
        private EcWatchedLine ecWatchedLineNew;

        public EcWatchedLinePersistTx(EcDialog ecDialog, long accountId, EcActivity ecActivity,
                                      EcWatchedLine ecWatchedLine) {
            this.ecDialog = ecDialog;
            this.accountId = accountId;
            this.ecActivity = ecActivity;
            this.ecWatchedLineNew = ecWatchedLine;
        }

        @Override
        public EcWatchedLine call() throws Exception {
            // get dialog progress or create one and persist
            EcDialogProgress ecDialogProgress =
                    EcProgressDaoHelper.getOrCreateDialogProgress(ecProgressDb,
                            ecDialog.getDialogId(), accountId);

            // update session time
            ecDialogProgress.setSessionTimeKey(new Date());
            // The session time is refreshed and saved before any activity work, so each call moves
            // this dialog's session timestamp to now even when the line is already recorded.
            ecProgressDb.updateDialogProgress(ecDialogProgress);

            // get activity progress or create one and persist
            EcActivityProgress ecActivityProgress = ecDialogProgress.getWatchActivityProgress();
            // Null means no watch activity progress is linked to this dialog progress yet; the new
            // one gets a null id, DIALOG_WATCH's value and points, a 0.0 value and NOT_STARTED
            // status.
            if (ecActivityProgress == null) {
                // create one
                ecActivityProgress =
                        new EcActivityProgress(null, ecActivity.getActivityId(),
                                EcConstants.ActivityType.DIALOG_WATCH.getValue(), accountId,
                                EcConstants.ActivityType.DIALOG_WATCH.getPoints(),
                                Double.valueOf(0),
                                EcConstants.ProgressStatus.NOT_STARTED.getValue());

                // persist real quick to get our id for the junction table.
                ecActivityProgress = persistActivityProgress(ecActivityProgress);

                // create junction entry, persist it and add it to the dialog progress entity
                EcDialogActivityProgressMatch ecDialogActivityProgressMatch =
                        createDialogActivityProgressMatch(null, ecDialogProgress, ecActivityProgress);
                // Both the id and the entity are set on the match from the saved activity
                // progress, whatever createDialogActivityProgressMatch filled in.
                ecDialogActivityProgressMatch.setActivityProgressId(ecActivityProgress.getActivityProgressId());
                ecDialogActivityProgressMatch.setEcActivityProgress(ecActivityProgress);

                ecDialogActivityProgressMatch =
                        persistDialogActivityProgressMatch(ecDialogActivityProgressMatch);
                // The saved match is also added to the dialog progress's in-memory list, so that
                // list includes the new link without a reload.
                ecDialogProgress.getDialogActivityProgressMatches().add(ecDialogActivityProgressMatch);
            }

            // add watched line
            ecWatchedLineNew.setActivityProgressId(ecActivityProgress.getActivityProgressId());
            // Saved only after its activityProgressId is set, so the row points at the existing or
            // just-created activity progress; the returned object replaces the field.
            ecWatchedLineNew = persistWatchedLine(ecWatchedLineNew);

            // update cache
            if (ecActivityProgress != null) {
                // check if already existing
                boolean found = false;
                List<EcWatchedLine> ecWatchedLines = ecActivityProgress.getWatchedLines();
                for (EcWatchedLine ecWatchedLine : ecWatchedLines) {
                    // Matching is by lineId; on a match the cached element is replaced.
                    if (ecWatchedLine.getLineId() == ecWatchedLineNew.getLineId()) {
                        // indexOf re-finds the position by equals, and the break stops the scan at
                        // the first match, so at most one cached element is replaced per call.
                        ecWatchedLines.set(ecWatchedLines.indexOf(ecWatchedLine), ecWatchedLineNew);
                        found = true;
                        break;
                    }
                }
                // doesn't exist, add to list
                if (!found) {
                    ecWatchedLines.add(ecWatchedLineNew);
                }
            }


            return ecWatchedLineNew;
        }
    }

    /**
     * transaction unit
     */
    private class EcLearnedLinePersistTx extends ProgressPersistTx<EcLearnedLine> {
        private EcDialog ecDialog;
        private long accountId;
        private EcActivity ecActivity;
        private EcLearnedLine ecLearnedLineNew;
        private EcLearnedWord ecLearnedWordNew;

        public EcLearnedLinePersistTx(EcDialog ecDialog, long accountId, EcActivity ecActivity,
                                      EcLearnedLine ecLearnedLine, EcLearnedWord ecLearnedWord) {
            this.ecDialog = ecDialog;
            this.accountId = accountId;
            this.ecActivity = ecActivity;
            this.ecLearnedLineNew = ecLearnedLine;
            this.ecLearnedWordNew = ecLearnedWord;
        }

        /**
         * The dialog progress is fetched or created for this dialog and account first, so the
         * learn activity progress and line below always have a dialog progress to hang off.
         */
        @Override
        public EcLearnedLine call() throws Exception {
            // get dialog progress or create one and persist
            EcDialogProgress ecDialogProgress =
                    EcProgressDaoHelper.getOrCreateDialogProgress(ecProgressDb,
                            ecDialog.getDialogId(), accountId);

            // update session time
            ecDialogProgress.setSessionTimeKey(new Date());
            ecProgressDb.updateDialogProgress(ecDialogProgress);

            // get activity progress or create one and persist
            EcActivityProgress ecActivityProgress = ecDialogProgress.getLearnActivityProgress();
            // Null means no learn activity progress is linked yet; the new one is built like the
            // watch one but with DIALOG_LEARN's value and points.
            if (ecActivityProgress == null) {
                // create one
                ecActivityProgress =
                        new EcActivityProgress(null, ecActivity.getActivityId(),
                                EcConstants.ActivityType.DIALOG_LEARN.getValue(), accountId,
                                EcConstants.ActivityType.DIALOG_LEARN.getPoints(),
                                Double.valueOf(0),
                                EcConstants.ProgressStatus.NOT_STARTED.getValue());

                // persist real quick to get our id for the junction table.
                ecActivityProgress = persistActivityProgress(ecActivityProgress);

                // create junction entry, persist it and add it to the dialog progress entity
                EcDialogActivityProgressMatch ecDialogActivityProgressMatch =
                        createDialogActivityProgressMatch(null, ecDialogProgress, ecActivityProgress);
                ecDialogActivityProgressMatch.setActivityProgressId(ecActivityProgress.getActivityProgressId());
                ecDialogActivityProgressMatch.setEcActivityProgress(ecActivityProgress);

                ecDialogActivityProgressMatch =
                        persistDialogActivityProgressMatch(ecDialogActivityProgressMatch);
                ecDialogProgress.getDialogActivityProgressMatches().add(ecDialogActivityProgressMatch);
            }

            // add learned line
            ecLearnedLineNew.setActivityProgressId(ecActivityProgress.getActivityProgressId());
            // The persisted line is kept because its learnedLineId is needed below for the word,
            // so the word cannot be saved before this.
            ecLearnedLineNew = persistLearnedLine(ecLearnedLineNew);


            // update cache
            if (ecActivityProgress != null) {
                // check if already existing
                boolean found = false;
                List<EcLearnedLine> ecLearnedLines = ecActivityProgress.getLearnedLines();
                for (EcLearnedLine ecLearnedLine : ecLearnedLines) {
                    // A matching lineId replaces the cached element; only a new lineId is
                    // appended.
                    if (ecLearnedLine.getLineId() == ecLearnedLineNew.getLineId()) {
                        ecLearnedLines.set(ecLearnedLines.indexOf(ecLearnedLine), ecLearnedLineNew);
                        found = true;
                        break;
                    }
                }
                // doesn't exist, add to list
                if (!found) {
                    ecLearnedLines.add(ecLearnedLineNew);
                }
            }

            // add learned word
            ecLearnedWordNew.setLearnedLineId(ecLearnedLineNew.getLearnedLineId());
            // The word takes the learnedLineId of the persisted line; a null ecLearnedWordNew
            // fails here, after the line has already been saved in this task.
            ecLearnedWordNew = persistLearnedWord(ecLearnedWordNew);

            // update cache, check if already existing
            boolean found = false;
            // Words merge into the list of the line returned by persistLearnedLine, the same
            // object that is cached above and returned below.
            List<EcLearnedWord> ecLearnedWords = ecLearnedLineNew.getLearnedWords();
            for (EcLearnedWord ecLearnedWord : ecLearnedWords) {
                // A word matches only when both wordRootId and wordHeadId agree; e.g. cached (root
                // 5, head 2) and new (5, 3) differ, so the new word is appended, while a new (5,
                // 2) replaces the cached one.
                if (ecLearnedWord.getWordRootId() == ecLearnedWordNew.getWordRootId() &&
                        ecLearnedWord.getWordHeadId() == ecLearnedWordNew.getWordHeadId()) {
                    ecLearnedWords.set(ecLearnedWords.indexOf(ecLearnedWord), ecLearnedWordNew);
                    found = true;
                    break;
                }
            }
            // doesn't exist, add to list
            if (!found) {
                ecLearnedWords.add(ecLearnedWordNew);
            }

            // Returns the line with its word list updated; the saved word itself is reached only
            // through that list.
            return ecLearnedLineNew;
        }
    }

    /**
     * transaction unit
     */
    private class EcSpokenLinePersistTx extends ProgressPersistTx<EcSpokenLine> {
        private EcDialog ecDialog;
        private long accountId;
        private EcActivity ecActivity;
        private EcSpokenLine ecSpokenLineNew;
        private List<EcSpokenWord> ecSpokenWordsNew;

        public EcSpokenLinePersistTx(EcDialog ecDialog, long accountId, EcActivity ecActivity,
                                     EcSpokenLine ecSpokenLine, List<EcSpokenWord> ecSpokenWords) {
            this.ecDialog = ecDialog;
            this.accountId = accountId;
            this.ecActivity = ecActivity;
            this.ecSpokenLineNew = ecSpokenLine;
            this.ecSpokenWordsNew = ecSpokenWords;
        }

        @Override
        public EcSpokenLine call() throws Exception {
            // get dialog progress or create one and persist
            EcDialogProgress ecDialogProgress =
                    EcProgressDaoHelper.getOrCreateDialogProgress(ecProgressDb,
                            ecDialog.getDialogId(), accountId);

            // update session time
            ecDialogProgress.setSessionTimeKey(new Date());
            ecProgressDb.updateDialogProgress(ecDialogProgress);

            // get activity progress or create one and persist
            EcActivityProgress ecActivityProgress = ecDialogProgress.getSpeakActivityProgress();
            // Null means no speak activity progress is linked yet; it is built with DIALOG_SPEAK's
            // value and points and linked to the dialog progress before any spoken line is saved.
            if (ecActivityProgress == null) {
                // create one
                ecActivityProgress =
                        new EcActivityProgress(null, ecActivity.getActivityId(),
                                EcConstants.ActivityType.DIALOG_SPEAK.getValue(), accountId,
                                EcConstants.ActivityType.DIALOG_SPEAK.getPoints(),
                                Double.valueOf(0),
                                EcConstants.ProgressStatus.NOT_STARTED.getValue());

                // persist real quick to get our id for the junction table.
                ecActivityProgress = persistActivityProgress(ecActivityProgress);

                // create junction entry, persist it and add it to the dialog progress entity
                EcDialogActivityProgressMatch ecDialogActivityProgressMatch =
                        createDialogActivityProgressMatch(null, ecDialogProgress,
                                ecActivityProgress);
                ecDialogActivityProgressMatch.setActivityProgressId(ecActivityProgress.getActivityProgressId());
                ecDialogActivityProgressMatch.setEcActivityProgress(ecActivityProgress);

                ecDialogActivityProgressMatch =
                        persistDialogActivityProgressMatch(ecDialogActivityProgressMatch);
                ecDialogProgress.getDialogActivityProgressMatches().add(ecDialogActivityProgressMatch);
            }

            // add spoken line
            ecSpokenLineNew.setActivityProgressId(ecActivityProgress.getActivityProgressId());
            // The line is saved before the word loop because each word takes its spokenLineId from
            // the persisted line.
            ecSpokenLineNew = persistSpokenLine(ecSpokenLineNew);

            // update cache
            if (ecActivityProgress != null) {
                // check if already existing
                boolean found = false;
                List<EcSpokenLine> ecSpokenLines = ecActivityProgress.getSpokenLines();
                for (EcSpokenLine ecSpokenLine : ecSpokenLines) {
                    // A matching lineId replaces the cached element; only a new lineId is
                    // appended.
                    if (ecSpokenLine.getLineId() == ecSpokenLineNew.getLineId()) {
                        ecSpokenLines.set(ecSpokenLines.indexOf(ecSpokenLine), ecSpokenLineNew);
                        found = true;
                        break;
                    }
                }
                // doesn't exist, add to list
                if (!found) {
                    ecSpokenLines.add(ecSpokenLineNew);
                }
            }


            // add spoken words
            for (EcSpokenWord ecSpokenWordNew : ecSpokenWordsNew) {
                // An empty word list saves no words and leaves the line's word list as it was;
                // every word is stamped with the same spokenLineId.
                ecSpokenWordNew.setSpokenLineId(ecSpokenLineNew.getSpokenLineId());

                // Each word is saved before the duplicate check, so a word that matches a cached
                // one is still persisted; only the in-memory list skips it.
                ecSpokenWordNew = persistSpokenWord(ecSpokenWordNew);

                // update cache, check if already existing
                boolean found = false;
                List<EcSpokenWord> ecSpokenWords = ecSpokenLineNew.getSpokenWords();
                for (EcSpokenWord ecSpokenWord : ecSpokenWords) {
                    // A word matches only when wordInstanceId, wordRootId and wordHeadId all
                    // agree; on a match the cached element stays and the new one is not put in the
                    // list, unlike the line merges, which replace.
                    if (ecSpokenWord.getWordInstanceId() == ecSpokenWordNew.getWordInstanceId() &&
                            ecSpokenWord.getWordRootId() == ecSpokenWordNew.getWordRootId() &&
                            ecSpokenWord.getWordHeadId() == ecSpokenWordNew.getWordHeadId()) {
                        found = true;
                        break;
                    }
                }
                // doesn't exist, add to list
                if (!found) {
                    ecSpokenWords.add(ecSpokenWordNew);
                }
            }

            // Returns the saved spoken line, whose word list now also holds each newly saved word
            // that matched no cached triple.
            return ecSpokenLineNew;
        }
    }
}
