/*
 * Handles writable Drive contents during an upload. A failed status goes to the owner; otherwise
 * the local file is streamed into the contents and a commit is requested.
 */
package eu.garvoto.diary;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Contents;
import com.google.android.gms.drive.DriveApi.ContentsResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies the local file rootPath/fileNames[copyIndex] into the Drive contents and commits them;
 * commitCallback receives the commit status.
 */
class WriteContentsCallback implements ResultCallback {
	final GoogleDriveSync owner;

	WriteContentsCallback(GoogleDriveSync owner) {
		this.owner = owner;
	}

	public void onContentsResult(ContentsResult result) {
		Status st = result.getStatus();
		if (!st.isSuccess()) {
			owner.handleStatus(st);
			return;
		}

		Contents contents = result.getContents();

		try {
			String fname = owner.fileNames[owner.copyIndex];
			// File names are relative to owner.rootPath, so a name n resolves to rootPath/n.
			fname = owner.rootPath + "/" + fname;
			File file = new File(fname);
			FileInputStream stream = new FileInputStream(file);

			OutputStream os = contents.getOutputStream();
			DiaryUtil.copyStream(stream, os);
			Log.i("GDrive", "writing contents");

			// The commit is requested only after the whole copy has returned, so commitCallback
			// sees the full file.
			owner.file
					.commitAndCloseContents(owner.client, contents)
					.setResultCallback(owner.commitCallback);

		} catch (IOException e) {
			e.printStackTrace();
			owner.handleStatus(null);
		} catch (Exception e) {
			e.printStackTrace();
			owner.handleStatus(null);
		} catch (java.lang.Error e) {
			e.printStackTrace();
			owner.handleStatus(null);
		}

	}

	@Override
	public void onResult(Result result) {
		this.onContentsResult((ContentsResult) result);
	}

}
