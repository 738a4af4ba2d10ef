/*
 * Cancels the dialog whose button was clicked, whatever button id is passed.
 */
package eu.garvoto.diary;

import android.content.DialogInterface;

/**
 * Listener for confirmation dialog on cancel button.
 * 
 */
class CloseDialogListener implements DialogInterface.OnClickListener {
	final DiaryActivity activity;

	CloseDialogListener (final DiaryActivity activity) {
		this.activity = activity;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick (final DialogInterface dialog, final int id) {
	    // Cancelling also runs any cancel listener registered on the dialog before dismissing it.
	    dialog.cancel ();
	}
}
