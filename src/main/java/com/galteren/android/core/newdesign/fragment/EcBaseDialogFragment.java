package com.galteren.android.core.newdesign.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the dialog screen's dialogs (close caption, definition, post-rolls); they talk to the
 * screen by posting events and subscribe to none.
 */
public class EcBaseDialogFragment extends DialogFragment {
}
