/*
 * Starts a Dropbox upload of the syncer's files: doSync links an account if none is linked,
 * handleLinkResult takes the link outcome, and a DropboxUploadTask does the copying and calls back
 * onFileCopied, onSyncSucceeded or onSyncFailure, which forward to the activity and reset the
 * syncer.
 */
package eu.garvoto.diary;

import android.content.Intent;
import android.util.Log;

import com.dropbox.sync.android.DbxAccountManager;

public class DropboxSync extends FolderSyncer {
	/**
	 * DropboxUploadTask reads these too, so both sides get the account manager with the same key
	 * and secret.
	 */
	final String appKey = "YOUR_DROPBOX_APP_KEY";
	final String appSecret = "YOUR_DROPBOX_APP_SECRET";
	private DbxAccountManager accountManager;

	public DropboxSync(DiaryActivity diaryActivity, int requestCode) {
		super(diaryActivity, requestCode);
	}

	void onFileCopied(String fileName) {
		Log.i("dropbox", "reportCopyFile");
		activity.onDropboxFileCopied(fileName);
	}

	private boolean startCopyFiles() {
		Log.i("dropbox", "startCopyFiles");
		new DropboxUploadTask(this).execute("");
		return true;
	}

	/**
	 * Failure is reported only when not cancelled, but reset runs either way.
	 */
	final void onSyncFailure() {
		Log.i("dropbox", "reportFailure");
		if (!super.isCancelled())
			activity.onDropboxCopyFailure();
		reset();
	}

	final void onSyncSucceeded() {
		Log.i("dropbox", "reportSuccessfullyCopied");
		activity.onDropboxCopySuccess();
		reset();
	}

	public void handleLinkResult(int resultCode, Intent data) {
		Log.i("dropbox", "onActivityResult");
		if (resultCode == activity.RESULT_OK)
			startCopyFiles();
		else
			onSyncFailure();
	}

	@Override
	boolean doSync() {
		Log.i("dropbox", "startSync");
		accountManager = DbxAccountManager.getInstance(activity.getApplicationContext(), appKey, appSecret);
		if (accountManager == null) return false;
		if (accountManager.hasLinkedAccount()) {
			startCopyFiles();
		} else {
			accountManager.startLink(activity, requestCode);
		}
		return true;
	}


}
