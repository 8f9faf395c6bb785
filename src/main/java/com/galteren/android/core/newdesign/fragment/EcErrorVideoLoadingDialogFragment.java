/*
 * Builds a modal alert for a failed video load whose two buttons do nothing but post events. The
 * fragment keeps no state, so a dialog rebuilt after recreation behaves the same way.
 */
package com.galteren.android.core.newdesign.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galteren.android.core.R;
import com.galteren.android.core.newdesign.events.EcRetryVideoLoadingEvent;
import com.galteren.android.core.newdesign.events.EcVideoFinishActivityEvent;

import de.greenrobot.event.EventBus;

/**
 * Tells that the video could not be loaded: Retry loads the dialog again (the player handles
 * EcRetryVideoLoadingEvent), Cancel leaves the player (EcVideoFinishActivityEvent).
 */
public class EcErrorVideoLoadingDialogFragment extends EcBaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key and taps outside cannot dismiss the alert, so the user always leaves
        // through one of the two buttons and one of the two events is posted.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.video_loading_error_message);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No explicit dismiss is needed, because an AlertDialog closes itself after a
                // button's listener returns.
                EventBus.getDefault().post(new EcRetryVideoLoadingEvent());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new EcVideoFinishActivityEvent());
            }
        });
        return builder.create();
    }
}
