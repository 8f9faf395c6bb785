/*
 * Builds a multi-choice alert dialog that lets the user toggle the English transcript. It also
 * offers the local transcript when the fragment's arguments say a translation is available.
 * Checked states start from Preferences, and selectedItems mirrors them as item indexes that the
 * checkbox listener adds and removes as the user clicks. Only the OK button writes the selection
 * back to Preferences and posts EcVideoStatusHideCloseCaptionEvent on the default EventBus. Cancel
 * and back dismiss the dialog without saving anything.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galteren.android.core.R;
import com.galteren.android.core.account.Preferences;
import com.galteren.android.core.newdesign.events.EcVideoStatusHideCloseCaptionEvent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * Choose which transcripts want to see in player
 */
public class EcCloseCaptionDialogFragment extends EcBaseDialogFragment {
    /**
     * Argument key read in onCreateDialog. A missing key reads as false, which gives a list with
     * only the English row.
     */
    public static String IS_TRANSLATION_AVAILABLE = "isTranslationAvailable";
    /**
     * Holds the indexes of checked rows: 0 for English, 1 for local. Seeded from Preferences
     * before the dialog shows, then kept in step with clicks.
     */
    LinkedList<Integer> selectedItems = new LinkedList<Integer>();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean isTranslationAvailable = getArguments().getBoolean(IS_TRANSLATION_AVAILABLE);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final Preferences prefs = new Preferences(getActivity());

        builder.setTitle(R.string.transcript_picker_title);

        CharSequence[] items;
        boolean[] defaultValues;
        // The array sizes follow the translation flag, so the dialog shows one or two rows. Index
        // 0 is always English, so both arrays always have slot 0 filled.
        if (!isTranslationAvailable) {
            items = new CharSequence[1];
            defaultValues = new boolean[1];

        } else {
            items = new CharSequence[2];
            defaultValues = new boolean[2];
        }
        defaultValues[0] = prefs.isEnglishTranscriptEnabled();
        items[0] = getString(R.string.english_transcript);
        if (defaultValues[0]) {
            selectedItems.add(0);
        }

        if (isTranslationAvailable) {
            defaultValues[1] = prefs.isLocalTranscriptEnabled();
            items[1] = getString(R.string.local_transcript);
            if (defaultValues[1]) {
                selectedItems.add(1);
            }
        }

        builder.setMultiChoiceItems(items, defaultValues, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(which);
                } else if (selectedItems.contains(which)) {
                    // Boxing to Integer selects remove(Object) rather than remove(int). Example:
                    // if only local is checked, the list is [1]. Unchecking it through remove(int)
                    // would look for position 1 and throw, while remove(Integer 1) removes the
                    // value.
                    selectedItems.remove(Integer.valueOf(which));
                }
            }
        });

        setNegativeButton(builder, R.string.cancel);
        setPositiveButton(builder, R.string.ok, prefs);
        setCancelable(builder, true);

        return builder.create();
    }

    protected void setPositiveButton(AlertDialog.Builder dialogBuilder, int stringResource,
                                     final Preferences prefs) {
        dialogBuilder.setPositiveButton(stringResource, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When no translation is offered, index 1 can never be in the list. In that case
                // OK always switches the local transcript preference off.
                prefs.setEnglishTranscript(selectedItems.contains(0));
                prefs.setLocalTranscript(selectedItems.contains(1));
                EventBus.getDefault().post(new EcVideoStatusHideCloseCaptionEvent());
            }
        });
    }

    protected void setNegativeButton(AlertDialog.Builder dialogBuilder, int textRes) {
        dialogBuilder.setNegativeButton(textRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    protected AlertDialog.Builder setCancelable(AlertDialog.Builder builder, boolean isCancelable) {
        builder.setCancelable(isCancelable);
        // Applies the flag to the DialogFragment as well as the builder, because the fragment
        // applies its own cancelable setting to the dialog it shows.
        setCancelable(isCancelable);

        // When cancelable, the key listener dismisses only on the back key's release and only if
        // that key event was not canceled. It returns true to consume that event, and returns
        // false for every other key so default handling still runs. When not cancelable, the
        // builder is returned unchanged.
        return isCancelable ?
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode,
                                         KeyEvent event) {
                        boolean result = false;
                        if ((keyCode == KeyEvent.KEYCODE_BACK)
                                && (event.getAction() == KeyEvent.ACTION_UP)
                                && !event.isCanceled()) {
                            dialog.dismiss();
                            result = true;
                        }
                        return result;
                    }
                })
                : builder;
    }
}
