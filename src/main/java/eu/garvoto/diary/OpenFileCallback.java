package eu.garvoto.diary;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder.DriveFileResult;

/**
 * Stores the opened Drive file on the owner, then opens its contents write-only;
 * contentsOpenedCallback receives the contents.
 */
class OpenFileCallback implements ResultCallback {

	final GoogleDriveSync owner;

	OpenFileCallback(GoogleDriveSync owner) {
		this.owner = owner;
	}

	public void onFileResult(DriveFileResult result) {
		Status st = result.getStatus();
		if (!st.isSuccess()) {
			// Handle error
			owner.handleStatus(st);
			return;
		}

		// Kept on the owner so the later commit step can reach the same file.
		owner.file = result.getDriveFile();
		owner.file.openContents(owner.client,
				DriveFile.MODE_WRITE_ONLY, null).setResultCallback(
				owner.contentsOpenedCallback);
	}

	@Override
	public void onResult(Result result) {
		this.onFileResult((DriveFileResult) result);
	}

}
