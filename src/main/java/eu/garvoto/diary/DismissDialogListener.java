/*
 * Cancels the dialog on any button click, whatever the button id.
 */
package eu.garvoto.diary;

import android.content.DialogInterface;

/**
 * Listener for dialog. Dismiss on button click.
 */
class DismissDialogListener implements
        DialogInterface.OnClickListener {
    final DiaryActivity activity;

    DismissDialogListener (final DiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick (final DialogInterface dialog, final int id) {
        // Cancelling also runs any cancel listener registered on the dialog.
        dialog.cancel ();
    }
}
