/*
 * Dialog button handler that dismisses its dialog by cancelling it and then sends the activity
 * back to its start view.
 */
package eu.garvoto.diary;

import android.content.DialogInterface;

class CancelAndRefreshListener implements android.content.DialogInterface.OnClickListener {

    final DiaryActivity activity;

    CancelAndRefreshListener(final DiaryActivity diaryActivity) {
        activity = diaryActivity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.cancel();
        activity.goToStartView();
    }
}
