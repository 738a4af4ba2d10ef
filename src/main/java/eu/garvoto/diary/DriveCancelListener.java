/*
 * Dialog cancel handler that logs the cancel, stops both the drive and dropbox managers held by
 * the activity, and lets the screen turn off again.
 */
package eu.garvoto.diary;

import android.content.DialogInterface;
import android.util.Log;
import android.view.WindowManager;

class DriveCancelListener implements android.content.DialogInterface.OnCancelListener {

    final DiaryActivity activity;

    DriveCancelListener(final DiaryActivity diaryActivity) {
        activity = diaryActivity;
    }

	@Override
	public void onCancel(final DialogInterface dialogInterface) {
		Log.i("ddrive", "cancel");
		activity.driveManager.cancel();
		activity.dropboxManager.cancel();
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
