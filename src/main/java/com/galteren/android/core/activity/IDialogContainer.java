package com.galteren.android.core.activity;

/**
 * A screen that shows one dialog; fragments hosted in it read the dialog's id from here.
 */
public interface IDialogContainer {
	/**
	 * Hosted fragments ask for this, so the host must be able to answer by the time they are
	 * attached.
	 */
	int getDialogId();
}
