/*
 * Dialog button handler that only cancels the dialog; its click handling never uses the stored
 * activity.
 */
package eu.garvoto.diary;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {

    final DiaryActivity activity;

    CancelDialogListener(final DiaryActivity diaryActivity) {
        activity = diaryActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
    }
}
