package com.galteren.android.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Use this fragment to create dialogs
 * 
 */
public abstract class AbstractDialogFragment extends DialogFragment {
	public interface DialogFragmentListener {
		public void positiveDialogClick(DialogFragment source);

		public void negativeDialogClick(DialogFragment source);

		public void cancelDialogClick(DialogFragment source);

		public void cancelDialogOnOutsideTouch(DialogInterface source);
	}

	protected DialogFragmentListener mListener;
	private ColorStateList textColor = null;

	public AbstractDialogFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A throwaway dialog is shown and dismissed at once, just to read this platform's default
		// message text colors.
		super.onCreate(savedInstanceState);
		/*
		 * create a dummy dialog to grab the color state list of textviews on
		 * this OS
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("");
		AlertDialog ad = builder.create();
		ad.show();
		TextView bodyTextView = (TextView) ad.findViewById(android.R.id.message);
		
		// Some platforms may have no message view; textColor then stays null and initTextView
		// falls back to grey.
		if (bodyTextView != null) {
			textColor = bodyTextView.getTextColors();
		}
		ad.dismiss();
	}

	/* extended onCancel to handle dialogs canceled by touching outside */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// mListener is set in onAttach, so every cancel path relies on the host activity
		// implementing the listener.
		mListener.cancelDialogOnOutsideTouch(dialog);
	}

	protected AlertDialog.Builder setPositiveButton(final AlertDialog.Builder b, int textRes) {
		return setPositiveButton(b, textRes, null);
	}

	/**
	 * default button click listener notifies DialogFragment listener
	 */
	protected AlertDialog.Builder setPositiveButton(final AlertDialog.Builder b, int textRes,
			final DialogInterface.OnClickListener initialListener) {
		return b.setPositiveButton(textRes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The caller's own listener runs first, then the host is told about the click.
				if (initialListener != null) {
					initialListener.onClick(dialog, which);
				}
				mListener.positiveDialogClick(AbstractDialogFragment.this);
			}
		});
	}

	protected AlertDialog.Builder setNegativeButton(final AlertDialog.Builder b, int textRes) {
		return b.setNegativeButton(textRes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.negativeDialogClick(AbstractDialogFragment.this);
			}
		});
	}

	protected AlertDialog.Builder setCancelable(final AlertDialog.Builder b, boolean cancelable) {
		return setCancelable(b, cancelable, null);
	}

	protected AlertDialog.Builder setCancelable(final AlertDialog.Builder b, boolean cancelable,
			final DialogInterface.OnKeyListener initialListener) {
		b.setCancelable(cancelable);
		// The builder and the fragment both get the cancelable flag, because the fragment controls
		// whether its dialog can be cancelled.
		setCancelable(cancelable);
		if (cancelable) {
			return b.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Only a back key release that was not cancelled counts, so one press reports
					// a single cancel.
					if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)
							&& !event.isCanceled()) {
						mListener.cancelDialogClick(AbstractDialogFragment.this);
						dialog.dismiss();
						handled = true;
					}
					return handled;
				}
			});
		}
		return b;
	}

	protected TextView initTextView(View v) {
		TextView tv = (TextView) v;
		if (textColor == null) {
			// Opaque mid grey is used when no platform color could be read.
			tv.setTextColor(0xFF808080);
		} else {
			tv.setTextColor(textColor);
		}
		return tv;
	}

	/**
	 * Override the Fragment.onAttach() method to instantiate the
	 * NoticeDialogListener
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the NoticeDialogListener so we can send events to the
			// host
			mListener = (DialogFragmentListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement NoticeDialogListener");
		}
	}

	/**
	 * override show to prevent a dialog with the same tag from being shown
	 * twice.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// If a fragment with this tag already exists the call does nothing, so repeated taps
		// cannot stack duplicate dialogs.
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}
}
