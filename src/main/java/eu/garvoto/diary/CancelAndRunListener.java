/*
 * Dialog button handler that cancels the dialog and then executes a task given at construction,
 * whichever button was pressed.
 */
package eu.garvoto.diary;

import android.content.DialogInterface;

class CancelAndRunListener implements android.content.DialogInterface.OnClickListener {

    final DiaryActivity activity;

    private final DiaryTask action;

    CancelAndRunListener(final DiaryActivity diaryActivity, final DiaryTask action) {
        activity = diaryActivity;
        this.action = action;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        // The task starts only after the dialog has been cancelled.
        action.execute();
    }
}
