/*
 * Selects class dialogs by the learner's progress status. One path checks every cached dialog
 * against its own progress record through the content and progress manager singletons. The other
 * pages dialog metadata from ecContentDb, asks ecProgressDb for matching progress rows in session
 * order, and reorders the page to that order. The five-argument loadClassDialogs builds on the
 * paged path, then passes the page to checkAndLoadDialogsByLanguage with the site language.
 */
package com.galteren.android.core.data.processor;

import android.content.Context;

import com.galteren.android.core.data.EcBaseManager;
import com.galteren.android.core.data.EcContentManager;
import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.util.EcConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcClassDialogsProgressProcessor extends EcBaseProcessor {
    public EcClassDialogsProgressProcessor(Context context, EcBaseManager manager) {
        super(context, manager);
    }

    /**
     * A dialog with no progress record counts as NOT_STARTED. STARTED and COMPLETED need a record
     * whose integer status equals that enum's value, so a record holding the NOT_STARTED value
     * matches none of the three. Any other requested status returns an empty list, and results
     * keep the cache's order.
     */
    public List<EcDialog> loadClassDialogs(long accountId, EcConstants.ProgressStatus progressStatus) throws EcException {
        // load all class dialogs
        List<EcDialog> ecDialogs = EcContentManager.getInstance().loadClassDialogsMetadataFromCache(
                context, EcDialog.DifficultyLevel.ALL);
        List<EcDialog> ecDialogsResults = new ArrayList<EcDialog>();

        // load progress and compare to status
        for (EcDialog ecDialog : ecDialogs) {
            EcDialogProgress ecDialogProgress =
                    EcProgressManager.getInstance().loadDialogProgressFromCache(context, ecDialog);

            if (progressStatus == EcConstants.ProgressStatus.NOT_STARTED && ecDialogProgress == null)
            {
                ecDialogsResults.add(ecDialog);
            }
            else if (progressStatus == EcConstants.ProgressStatus.STARTED && ecDialogProgress != null &&
                ecDialogProgress.getProgressStatus().intValue() == (EcConstants.ProgressStatus.STARTED.getValue()))
            {
                ecDialogsResults.add(ecDialog);
            }
            else if (progressStatus == EcConstants.ProgressStatus.COMPLETED && ecDialogProgress != null &&
                ecDialogProgress.getProgressStatus().intValue() == (EcConstants.ProgressStatus.COMPLETED.getValue()))
            {
                ecDialogsResults.add(ecDialog);
            }
        }

        // return those to caller
        return ecDialogsResults;
    }

    /**
     * Paging applies to the metadata query through startIndex and max. The progress query then
     * starts at 0 with the same max, because it only covers the ids of that page.
     */
    public List<EcDialog> loadClassDialogsFromCache(long accountId, EcConstants.ProgressStatus progressStatus,
                                                    int startIndex, int max) {
        // load class dialogs metadata
        List<EcDialog> dialogs = ecContentDb.loadClassDialogsMetadataFromCache(accountId,
            EcDialog.DifficultyLevel.ALL, startIndex, max);
        // Keyed by dialog id so each progress row can find its dialog; a repeated id keeps the
        // last dialog put.
        Map<Long, EcDialog> dialogsMap = new HashMap<>();
        for (EcDialog dialog : dialogs) {
            dialogsMap.put(dialog.getDialogId(), dialog);
        }

        // load corresponding dialog progresses
        List<EcDialogProgress> ecDialogProgresses = ecProgressDb.
            loadDialogProgressesOrderbySession(accountId, progressStatus, new ArrayList<>(dialogsMap.keySet()),
                0, max);

        // re-sort results by set-filtered progresses
        dialogs.clear();
        // The output follows the progress order and holds only dialogs that have a matching
        // progress row. With page ids 5, 7, 9 and progress rows for 9 then 5, the result is dialog
        // 9 then dialog 5. The same list object is cleared and refilled.
        for (EcDialogProgress progress : ecDialogProgresses) {
            dialogs.add(dialogsMap.get(progress.getDialogId()));
        }

        return dialogs;
    }

    /**
     * Status filtering and paging happen in loadClassDialogsFromCache before the language step, so
     * one page can hold fewer than max dialogs.
     */
    public List<EcDialog> loadClassDialogs(long accountId, EcConstants.ProgressStatus progressStatus,
            String siteLanguage, int startIndex, int max) throws EcException {
        // load class dialogs metadata
        List<EcDialog> dialogs = loadClassDialogsFromCache(accountId, progressStatus, startIndex, max);

        // check and load the dialogs for the given language
        List<EcDialog> dialogsFiltered = checkAndLoadDialogsByLanguage(dialogs, siteLanguage);
        return dialogsFiltered;
    }
}
