/*
 * Receives the opened diary folder and reports failures to the owner; on success it stores the
 * folder on the owner and starts the upload loop.
 */
package eu.garvoto.diary;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveFolder.DriveFolderResult;

class FolderOpenedCallback implements ResultCallback {
	final GoogleDriveSync owner;

	FolderOpenedCallback(GoogleDriveSync owner) {
		this.owner = owner;
	}

	public void onFolderResult(DriveFolderResult result) {
		Status st = result.getStatus();
		if (!st.isSuccess()) {
			owner.handleStatus(st);
		} else {
			// This must come before uploadNextFile, because new files are created in owner.folder.
			owner.folder = result.getDriveFolder();

			owner.uploadNextFile();
		}
	}

	@Override
	public void onResult(Result result) {
		this.onFolderResult((DriveFolderResult) result);
	}

}
