/*
 * Runs once Drive hands back fresh contents. A failed status goes to owner.handleStatus and ends
 * this step. On success, the current file name becomes the title and MIME type metadata for the
 * create call.
 */
package eu.garvoto.diary;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.DriveApi.ContentsResult;
import com.google.android.gms.drive.MetadataChangeSet;

/**
 * Upload step: given fresh Drive contents, creates a starred file titled fileNames[copyIndex] in
 * owner.folder; fileCreatedCallback receives the result.
 */
class CreateFileCallback implements ResultCallback {

	final GoogleDriveSync owner;

	CreateFileCallback(GoogleDriveSync owner) {
		this.owner = owner;
	}

	public void onContentsResult(ContentsResult result) {
		Status st = result.getStatus();
		if (!st.isSuccess()) {
			// Handle error
			owner.handleStatus(st);
			return;
		}

		Contents content = result.getContents();

		String title;
		// Titles that match none of the extensions below keep text/plain, and so do .html pages.
		String mimeType = "text/plain";

		title = owner.fileNames[owner.copyIndex];

		// The tests run in order and match substrings anywhere in the title, so a name containing
		// both .html and .png gets text/plain.
		if (title.contains(".html"))
			mimeType = "text/plain";
		else if (title.contains(".jpg"))
			mimeType = "image/jpg";
		else if (title.contains(".gif"))
			mimeType = "image/gif";
		else if (title.contains(".png"))
			mimeType = "image/png";
		else if (title.contains(".3gp"))
			mimeType = "video/3gpp";

		MetadataChangeSet meta = new MetadataChangeSet.Builder().setTitle(
				title).setMimeType(mimeType).setStarred(true).build();

		owner.folder.createFile(owner.client, meta,
				content).setResultCallback(owner.fileCreatedCallback);
	}

	@Override
	public void onResult(Result result) {
		this.onContentsResult((ContentsResult) result);
	}

}
