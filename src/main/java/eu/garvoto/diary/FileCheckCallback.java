/*
 * Receives the status of a finished file step: success moves the owner on to the next file, while
 * failure goes to owner.handleStatus and the upload chain does not continue from here.
 */
package eu.garvoto.diary;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class FileCheckCallback implements ResultCallback {

	final GoogleDriveSync owner;

	FileCheckCallback(GoogleDriveSync owner) {
		this.owner = owner;
	}

	public void onStatus(Status status) {
		if (!status.isSuccess()) {
			owner.handleStatus(status);
		} else {
			// File has been updated
			Log.i("GDrive", "File is fine, go for next one.");
			owner.uploadNextFile();
		}
	}

	@Override
	public void onResult(Result result) {
		this.onStatus((Status) result);
	}
}
