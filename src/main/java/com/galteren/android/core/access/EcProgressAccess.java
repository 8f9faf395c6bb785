package com.galteren.android.core.access;

import android.content.Context;

import com.galteren.android.core.data.EcException;
import com.galteren.android.core.data.EcProgressManager;
import com.galteren.android.core.data.db.content.EcDialog;
import com.galteren.android.core.data.db.progress.EcActivityProgress;
import com.galteren.android.core.data.db.progress.EcDialogProgress;
import com.galteren.android.core.data.db.progress.EcSpokenLine;
import com.galteren.android.core.util.EcConstants;
import com.galteren.android.core.util.LetterGrade;

/**
 * Static facade over EcProgressManager, plus grade helpers computed from the spoken lines.
 */
public class EcProgressAccess {

    /**
     * Loads the current progress for a dialog from cache db.
     *
     * @param context  The application Context
     * @param dialog   The dialog you want progress for.
     * @return Returns the current progress for a dialog.
     * @throws EcException
     */
    public static EcDialogProgress loadDialogProgressFromCache(Context context, EcDialog dialog) throws EcException {
        return EcProgressManager.getInstance().loadDialogProgressFromCache(context, dialog);
    }

    /**
     * Retrieves the most up to date WATCH activity for provided dialog.
     *
     * @param context  The application Context
     * @param dialog   The dialog you want the most up to date activity information for
     * @return Returns the Watch Activity Progress
     * @throws EcException
     */
    public static EcActivityProgress getDialogWatchActivityProgress(Context context, EcDialog dialog) throws EcException {
        return EcProgressManager.getInstance().getDialogWatchActivityProgress(context, dialog);
    }

    /**
     * Retrieves the most up to date LEARN activity for provided dialog.
     *
     * @param context  The application Context
     * @param dialog   The dialog you want the most up to date activity information for
     * @return Returns the Learn Activity Progress
     * @throws EcException
     */
    public static EcActivityProgress getDialogLearnActivityProgress(Context context, EcDialog dialog) throws EcException {
        return EcProgressManager.getInstance().getDialogLearnActivityProgress(context, dialog);
    }

    /**
     * Retrieves the most up to date SPEAK activity for provided dialog.
     *
     * @param context  The application Context
     * @param dialog   The dialog you want the most up to date activity information for
     * @return Returns the Speak Activity Progress
     * @throws EcException
     */
    public static EcActivityProgress getDialogSpeakActivityProgress(Context context, EcDialog dialog) throws EcException {
        return EcProgressManager.getInstance().getDialogSpeakActivityProgress(context, dialog);
    }

    /**
     * Retrieves the EC numeric grade for a given activity progress (i.e., 90.22)
     *
     * @param aProgress An EcActivityProgress.  Only SPEAK progress is graded;
     *     any other activity type yields 0.
     *
     * @return The numeric grade earned (0 by default until activity is completed some way)
     */
    public static double getNumericGrade(EcActivityProgress aProgress)
    {
        // Stays 0 for null progress, for any type other than SPEAK, and for SPEAK progress with no
        // spoken lines.
        double numericGrade = 0;
        if (aProgress != null) {

            if (aProgress.getTypeId() == EcConstants.ActivityType.DIALOG_SPEAK.getValue()) {
                for (EcSpokenLine line : aProgress.getSpokenLines()) {
                    numericGrade += line.getScore();
                }

                // Guards the division so an empty line list yields 0 instead of NaN.
                if (aProgress.getSpokenLines().size() > 0) {
                    // Mean of line scores, e.g. scores 80 and 100 over 2 lines give 90.0.
                    numericGrade /= (double) aProgress.getSpokenLines().size();
                }
            }
        }

        return numericGrade;
    }

    /**
     * Retrieves the EC letter grade for a given activity progress (i.e., A+, B-, C++, etc.)
     *
     * @param context  The application Context
     * @param aProgress An EcActivityProgress.  Only SPEAK progress is graded;
     *     any other activity type is graded as 0.
     *
     * @return The letter grade earned
     */
    public static String getLetterGrade(Context context, EcActivityProgress aProgress)
    {
        // A fresh LetterGrade is built and initialised on every call, so nothing is cached between
        // calls.
        LetterGrade letterGrade = new LetterGrade();
        letterGrade.init(context);

        return letterGrade.getLetterGrade(getNumericGrade(aProgress));
    }
}
