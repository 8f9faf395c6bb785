/*
 * Helpers that read and update a learner's per-dialog progress through the `EcProgressManager`
 * singleton, for the watch, learn and speak activities. Most methods catch `EcException`, print it
 * and return a fallback (null, false or nothing). `getLineLearnedProgress` decides whether a
 * learned line becomes COMPLETED or stays STARTED by comparing the answered word with the line's
 * featured words, taken either from the line or from a course. The map builders pair each `EcLine`
 * with its progress record, reusing existing records from an `EcActivityProgress` by line id and
 * otherwise creating NOT_STARTED ones.
 */
package com.galteren.android.core.newdesign.util;

import android.content.Context;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcCourseLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.content.EcLine;
import com.galteren.android.core.data.db.content.EcLineFeaturedWordMatch;
import com.galteren.android.core.data.db.content.EcWord;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcLearnedLine;
import com.galteren.android.core.data.db.progress.EcLearnedWord;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.data.db.progress.EcSpokenWord;
import com.galteren.android.core.data.db.progress.EcWatchedLine;
import com.galteren.android.core.util.EcConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stateless; every method is static and fetches the shared `EcProgressManager` instance on each
 * call.
 */
public class ProgressUtil {

    /**
     * Passes courseId -1, which makes the course-specific logic fall back to the line's own
     * featured words.
     */
    public static void computeProgress(Context context, EcDialog ecDialog) {
        computeProgress(context, ecDialog, -1);
    }

    public static void computeProgress(Context context, EcDialog ecDialog, long courseId) {
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        try {
            EcDialogProgress ecDialogProgress = ecProgressManager.loadDialogProgressFromCache(context, ecDialog);
            // Nothing is computed when the dialog has no cached progress; load or compute failures
            // are only printed.
            if (ecDialogProgress != null) {
                ecProgressManager.computeDialogProgress(context, ecDialogProgress, ecDialog, true, true, courseId);
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    public static void updateWatchedLine(Context context, EcDialog ecDialog, EcWatchedLine ecWatchedLine, int progressStatus) {
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        // The status is set on the passed object before saving, so the in-memory line keeps the
        // new status even if the save fails.
        ecWatchedLine.setProgressStatus(progressStatus);
        try {
            ecProgressManager.updateWatchedLine(context, ecDialog, ecDialog.getWatchActivity(), ecWatchedLine);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    public static void updateLearnedLine(Context context, EcDialog ecDialog, EcLine ecLine, EcWord ecWord, EcLearnedLine ecLearnedLine, String incorrectAnswer, Integer wordState) throws EcException {
        updateLearnedLine(context, ecDialog, ecLine, ecWord, ecLearnedLine, incorrectAnswer, wordState, -1);
    }

    /**
     * Exceptions from the status calculation propagate to the caller, while a failure while saving
     * is caught and only printed.
     */
    public static void updateLearnedLine(Context context, EcDialog ecDialog, EcLine ecLine, EcWord ecWord, EcLearnedLine ecLearnedLine, String incorrectAnswer, Integer wordState, long courseId) throws EcException {
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        // Reuses the line's existing record for this word or builds an unsaved one with a null
        // state.
        EcLearnedWord ecLearnedWord = getLearnedWord(ecWord, ecLearnedLine);
        //Set learned word status and line status, and store to DB
        ecLearnedWord.setState(wordState);
        ecLearnedWord.setIncorrectAnswer(incorrectAnswer);
        // This must run before the line's status is overwritten below, because the calculation
        // reads the line's previous status to detect a NOT_STARTED line.
        EcConstants.ProgressStatus lineProgressStatus = getLineLearnedProgress(ecLearnedWord, ecLearnedLine, ecLine, courseId);
        ecLearnedLine.setProgressStatus(lineProgressStatus.getValue());

        try {
            ecProgressManager.updateLearnedLine(context, ecDialog, ecDialog.getLearnActivity(), ecLearnedLine, ecLearnedWord);
        } catch (EcException e) {
            e.printStackTrace();
        }
    }

    /**
     * A wrong or unset answer always yields STARTED. A correct answer yields COMPLETED only if
     * every other featured word of the line already has a matching learned word that is not
     * INCORRECT. For example, with featured words A and B, answering A correctly on a STARTED line
     * whose learned words hold B as CORRECT gives COMPLETED. If B is missing, STARTED is returned.
     */
    private static EcConstants.ProgressStatus getLineLearnedProgress(EcLearnedWord ecLearnedWord, EcLearnedLine ecLearnedLine, EcLine ecLine, long courseId) throws EcException {
        EcConstants.ProgressStatus lineProgressStatus = EcConstants.ProgressStatus.STARTED;
        if (ecLearnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
            lineProgressStatus = EcConstants.ProgressStatus.COMPLETED;
            // Course featured words take priority; the line's general featured words are used when
            // no course is given (-1) or the course defines none for this line.
            if (courseId == -1 || ecLine.getCourseLineFeaturedWords(courseId).isEmpty()) {
                List<EcLineFeaturedWordMatch> lineFeaturedWordMatches = ecLine.getLineFeaturedWordMatches();
                for (EcLineFeaturedWordMatch ecLineFeaturedWordMatch : lineFeaturedWordMatches) {
                    EcWord ecWord = ecLineFeaturedWordMatch.getEcWord();
                    // The word just answered is skipped, since its new state is already known to
                    // be CORRECT.
                    if (!isFeaturedAndWordEqual(ecLearnedWord, ecWord)) {
                        // A line that was NOT_STARTED before this answer cannot have other words
                        // learned yet, so any further featured word keeps it at STARTED.
                        if (ecLearnedLine.getProgressStatus() == EcConstants.ProgressStatus.NOT_STARTED.getValue()) {
                            lineProgressStatus = EcConstants.ProgressStatus.STARTED;
                            break;
                        }

                        //Check already Learned words
                        List<EcLearnedWord> learnedWords = ecLearnedLine.getLearnedWords();
                        if (learnedWords != null) {
                            boolean hasCorrect = hasMatchingLearnedWord(ecWord, learnedWords);
                            if (hasCorrect) {
                                continue;
                            }
                        }
                        //Otherwise if this is a new word we have to set the state
                        lineProgressStatus = EcConstants.ProgressStatus.STARTED;
                        break;
                    }
                }
            } else {
                List<EcCourseLineFeaturedWordMatch> lineFeaturedWordMatches = ecLine.getCourseLineFeaturedWords(courseId);
                for (EcCourseLineFeaturedWordMatch ecLineFeaturedWordMatch : lineFeaturedWordMatches) {
                    EcWord ecWord = ecLineFeaturedWordMatch.getEcWord();
                    if (!isFeaturedAndWordEqual(ecLearnedWord, ecWord)) {
                        if (ecLearnedLine.getProgressStatus() == EcConstants.ProgressStatus.NOT_STARTED.getValue()) {
                            lineProgressStatus = EcConstants.ProgressStatus.STARTED;
                            break;
                        }

                        //Check already Learned words
                        List<EcLearnedWord> learnedWords = ecLearnedLine.getLearnedWords();
                        if (learnedWords != null) {
                            boolean hasCorrect = hasMatchingLearnedWord(ecWord, learnedWords);
                            if (hasCorrect) {
                                continue;
                            }
                        }
                        //Otherwise if this is a new word we have to set the state
                        lineProgressStatus = EcConstants.ProgressStatus.STARTED;
                        break;
                    }
                }

            }
        }
        return lineProgressStatus;
    }

    /**
     * Matches by both head id and root id. Returns true only if at least one learned word matches
     * and none of the matches is INCORRECT. Any other state counts, including a null state. A null
     * or empty list of words gives false.
     */
    private static boolean hasMatchingLearnedWord(EcWord ecWord, List<EcLearnedWord> learnedWords) {
        boolean hasCorrect = false;
        for (EcLearnedWord learnedWord : learnedWords) {
            if (learnedWord.getWordHeadId() == ecWord.getWordHeadId() && learnedWord.getWordRootId() == ecWord.getWordRootId()) {
                //we have an incorrect state this time
                if (learnedWord.getState() == EcConstants.LearnedWordState.INCORRECT.getValue()) {
                    // An INCORRECT match ends the search and overrides any earlier match that set
                    // the flag.
                    hasCorrect = false;
                    break;
                }
                hasCorrect = true;
            }
        }
        return hasCorrect;
    }

    /**
     * Two words are treated as the same when both their head id and root id are equal.
     */
    private static boolean isFeaturedAndWordEqual(EcLearnedWord ecLearnedWord, EcWord ecWord) {
        return ecLearnedWord.getWordHeadId() == ecWord.getWordHeadId() && ecLearnedWord.getWordRootId() == ecWord.getWordRootId();
    }

    /**
     * A NOT_STARTED line is assumed to hold no words, so its list is not read. The newly created
     * word is not added to the line's word list here.
     */
    public static EcLearnedWord getLearnedWord(EcWord ecWord, EcLearnedLine learnedLine) {
        if (learnedLine.getProgressStatus() != EcConstants.ProgressStatus.NOT_STARTED.getValue()) {
            List<EcLearnedWord> learnedWords = learnedLine.getLearnedWords();
            //Check for existing learned word
            for (EcLearnedWord learnedWord : learnedWords) {
                if (ecWord.getWordHeadId() == learnedWord.getWordHeadId() &&
                    ecWord.getWordRootId() == learnedWord.getWordRootId()) {
                    return learnedWord;
                }
            }
        }
        //Create a new learned word
        return createNewLearnedWord(ecWord, learnedLine);
    }

    /**
     * Returns true as soon as any learned word on a started line is CORRECT. A NOT_STARTED line
     * always gives false.
     */
    public static boolean lineHasCorrectAnswer(EcLearnedLine learnedLine) {
        if (learnedLine.getProgressStatus() != EcConstants.ProgressStatus.NOT_STARTED.getValue()) {
            List<EcLearnedWord> learnedWords = learnedLine.getLearnedWords();
            for (EcLearnedWord learnedWord : learnedWords) {
                if (learnedWord.getState() == EcConstants.LearnedWordState.CORRECT.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null list gives an empty map. Existing watched lines are returned as the same objects held
     * by activityProgress, so changes to map values also change that progress.
     */
    public static Map<EcLine, EcWatchedLine> createWatchedLineMap(List<EcLine> lines, EcActivityProgress activityProgress) {
        Map<EcLine, EcWatchedLine> watchedLineMap = new HashMap<>();
        if (lines != null) {
            for (EcLine ecLine : lines) {
                watchedLineMap.put(ecLine, createWatchedLine(ecLine.getLineId(), activityProgress));
            }
        }
        return watchedLineMap;
    }

    /**
     * Looks up by line id in the activity's watched lines and otherwise falls back to a new
     * NOT_STARTED record.
     */
    private static EcWatchedLine createWatchedLine(long lineId, EcActivityProgress activityProgress) {
        if (activityProgress != null && activityProgress.getWatchedLines() != null) {
            //Check for existing watched line
            for (EcWatchedLine watchedLine : activityProgress.getWatchedLines()) {
                if (lineId == watchedLine.getLineId()) {
                    return watchedLine;
                }
            }
        }
        //Create a new watched line
        return createNewWatchedLine(lineId, activityProgress);
    }

    private static EcWatchedLine createNewWatchedLine(long lineId, EcActivityProgress activityProgress) {
        EcWatchedLine watchedLine = new EcWatchedLine();
        watchedLine.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        watchedLine.setLineId(lineId);
        // Without an activity progress the record has no parent id set.
        if (activityProgress != null)
            watchedLine.setActivityProgressId(activityProgress.getActivityProgressId());
        return watchedLine;
    }

    /**
     * Built the same way as the watched-line map; lines without a stored record get a new
     * NOT_STARTED learned line.
     */
    public static Map<EcLine, EcLearnedLine> createLearnedLineMap(List<EcLine> lines, EcActivityProgress activityProgress) {
        Map<EcLine, EcLearnedLine> learnedLineMap = new HashMap<>();
        if (lines != null) {
            for (EcLine ecLine : lines) {
                learnedLineMap.put(ecLine, createLearnedLine(ecLine.getLineId(), activityProgress));
            }
        }
        return learnedLineMap;
    }

    /**
     * Unlike the other builders, a line with no stored spoken record is mapped to null rather than
     * to a new record.
     */
    public static Map<EcLine, EcSpokenLine> createSpokenLineMap(List<EcLine> lines, EcActivityProgress activityProgress) {
        Map<EcLine, EcSpokenLine> spokenLineMap = new HashMap<>();
        if (lines != null) {
            for (EcLine ecLine : lines) {
                spokenLineMap.put(ecLine, createSpokenLine(ecLine.getLineId(), activityProgress));
            }
        }
        return spokenLineMap;
    }

    private static EcSpokenLine createSpokenLine(long lineId, EcActivityProgress activityProgress) {
        if (activityProgress != null && activityProgress.getSpokenLines() != null) {
            //Check for existing spoken line
            for (EcSpokenLine ecSpokenLine : activityProgress.getSpokenLines()) {
                if (lineId == ecSpokenLine.getLineId()) {
                    return ecSpokenLine;
                }
            }
        }
        return null;
    }

    private static EcLearnedLine createLearnedLine(long lineId, EcActivityProgress activityProgress) {
        if (activityProgress != null && activityProgress.getLearnedLines() != null) {
            //Check for existing learned line
            for (EcLearnedLine learnedLine : activityProgress.getLearnedLines()) {
                if (lineId == learnedLine.getLineId()) {
                    return learnedLine;
                }
            }
        }
        //Create a new learned line
        return createNewLearnedLine(lineId, activityProgress);
    }

    /**
     * The new learned line is only linked to its activity through the activity progress id, when
     * one is given.
     */
    public static EcLearnedLine createNewLearnedLine(long lineId, EcActivityProgress activityProgress) {
        EcLearnedLine ecLearnedLine = new EcLearnedLine();
        ecLearnedLine.setProgressStatus(EcConstants.ProgressStatus.NOT_STARTED.getValue());
        ecLearnedLine.setLineId(lineId);
        if (activityProgress != null)
            ecLearnedLine.setActivityProgressId(activityProgress.getActivityProgressId());
        return ecLearnedLine;
    }

    /**
     * The state starts as null, meaning not yet answered. The line id is copied only when the line
     * already has one.
     */
    public static EcLearnedWord createNewLearnedWord(EcWord ecWord, EcLearnedLine learnedLine) {
        EcLearnedWord ecLearnedWord = new EcLearnedWord();
        ecLearnedWord.setWordHeadId(ecWord.getWordHeadId());
        ecLearnedWord.setWordRootId(ecWord.getWordRootId());
        ecLearnedWord.setState(null);
        if (learnedLine.getLearnedLineId() != null)
            ecLearnedWord.setLearnedLineId(learnedLine.getLearnedLineId());
        return ecLearnedWord;
    }

    /**
     * Activity types other than the three dialog ones, and any manager failure, give null.
     */
    public static EcActivityProgress getActivityProgress(Context context, EcDialog ecDialog, EcConstants.ActivityType activityType) {
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        EcActivityProgress ecActivityProgress = null;
        try {
            switch (activityType) {
                case DIALOG_WATCH:
                    ecActivityProgress = ecProgressManager.getDialogWatchActivityProgress(context, ecDialog);
                    break;
                case DIALOG_LEARN:
                    ecActivityProgress = ecProgressManager.getDialogLearnActivityProgress(context, ecDialog);
                    break;
                case DIALOG_SPEAK:
                    ecActivityProgress = ecProgressManager.getDialogSpeakActivityProgress(context, ecDialog);
                    break;
                default:
                    break;
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return ecActivityProgress;
    }

    /**
     * Reads only the cached dialog progress. Any null level along the way, or a load failure,
     * gives false.
     */
    public static boolean isLearnAlreadyStarted(Context context, EcDialog ecDialog) {
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        boolean result = false;
        try {
            EcDialogProgress ecDialogProgress = ecProgressManager.loadDialogProgressFromCache(context, ecDialog);
            if (ecDialogProgress != null && ecDialogProgress.getLearnActivityProgress() != null && ecDialogProgress.getLearnActivityProgress().getLearnedLines() != null) {
                for (EcLearnedLine ecLearnedLine : ecDialogProgress.getLearnActivityProgress().getLearnedLines()) {
                    // Null entries in the learned-line list are skipped instead of failing the
                    // check.
                    if (ecLearnedLine != null && ecLearnedLine.isStarted()) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (EcException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Returns whether the manager recorded the hit without throwing.
     */
    public static boolean addDialogPaywallHit(Context context, EcDialog ecDialog) {
        EcProgressManager ecProgressManager = EcProgressManager.getInstance();
        boolean result;
        try {
            ecProgressManager.addDialogPaywallHit(context, ecDialog);
            result = true;
        } catch (EcException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * `speakActivityProgress` must not be null. In featured mode, each pair of a featured line and
     * a completed spoken line with the same line id adds one. Otherwise every spoken line is
     * counted, whatever its status.
     */
    public static int getNumberOfSpokenLines(boolean featuredLinesOnly, EcDialog ecDialog, EcActivityProgress speakActivityProgress) {
        int numberOfFeaturedSpokenLines = 0;
        //Only count completed featured lines
        if (featuredLinesOnly) {
            // Called before the spoken lines are read in featured mode; the other mode reads them
            // without this call.
            speakActivityProgress.resetSpokenLines();
            List<EcLine> featuredLines = ecDialog.getFeaturedLines();
            for (EcLine ecLine : featuredLines) {
                for (EcSpokenLine ecSpokenLine : speakActivityProgress.getSpokenLines()) {
                    if (ecSpokenLine.isCompleted() && ecSpokenLine.getLineId() == ecLine.getLineId()) {
                        numberOfFeaturedSpokenLines++;
                    }
                }
            }
        } else {
            numberOfFeaturedSpokenLines = speakActivityProgress.getSpokenLines().size();
        }
        return numberOfFeaturedSpokenLines;
    }

    /**
     * Returns true at the first word whose evaluation is not MATCH. A line with no spoken words
     * gives false.
     */
    public static boolean hasWordErrors(EcSpokenLine ecSpokenLine) {
        boolean hasErrors = false;
        for (EcSpokenWord ecSpokenWord : ecSpokenLine.getSpokenWords()) {
            if (ecSpokenWord.getEvaluation() == EcConstants.SpokenWordEvaluation.DELETION.getValue() ||
                ecSpokenWord.getEvaluation() != EcConstants.SpokenWordEvaluation.MATCH.getValue()) {
                hasErrors = true;
                break;
            }
        }
        return hasErrors;
    }
}
