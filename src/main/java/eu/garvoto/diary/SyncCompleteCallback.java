/*
 * Ends a Drive sync: a failed status goes to owner.handleStatus, while success tells the activity
 * the save worked, resets the owner and then logs completion.
 */
package eu.garvoto.diary;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class SyncCompleteCallback implements ResultCallback {

	final GoogleDriveSync owner;

	SyncCompleteCallback(GoogleDriveSync owner) {
		this.owner = owner;
	}

	public void onStatus(Status newMetadataRes) {
		if (!newMetadataRes.isSuccess()) {
			owner.handleStatus(newMetadataRes);
		} else {
			owner.activity.onGoogleDriveSaveSuccess();
			owner.reset();

			Log.i("GDrive", "Synch completed");
		}
	}

	@Override
	public void onResult(Result result) {
		this.onStatus((Status) result);
	}

}
