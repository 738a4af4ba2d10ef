/*
 * Receives the result of creating the top Drive folder and reports failures to the owner. On
 * success it saves the folder's encoded DriveId in the preferences and then hands the folder to
 * createDiaryFolder.
 */
package eu.garvoto.diary;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveFolder.DriveFolderResult;
import com.google.android.gms.drive.DriveId;

class FolderCreatedCallback implements ResultCallback {
	final GoogleDriveSync owner;

	FolderCreatedCallback(GoogleDriveSync owner) {
		this.owner = owner;
	}

	public void onFolderResult(DriveFolderResult result) {
		Status st = result.getStatus();
		if (!st.isSuccess()) {
			owner.handleStatus(st);
		} else {
			DriveFolder folder = result.getDriveFolder();
			DriveId id = folder.getDriveId();
			String encoded = id.encodeToString();
			// commit writes synchronously, so the id is stored before createDiaryFolder continues.
			owner.getPreferences().edit().putString(GoogleDriveSync.folderIdKey, encoded).commit();

			owner.createDiaryFolder(folder);
		}
	}

	@Override
	public void onResult(Result result) {
		this.onFolderResult((DriveFolderResult) result);
	}

}
