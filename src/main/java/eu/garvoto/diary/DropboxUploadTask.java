/*
 * Runs the Dropbox upload off the main thread: doInBackground sets up the file system, then for
 * each file checks cancellation, publishes its name, copies it from rootPath to targetName and
 * waits for Dropbox to sync. A null result means failure and an empty string success;
 * onPostExecute hands that to the owner on the main thread, as onProgressUpdate does with each
 * file name.
 */
package eu.garvoto.diary;

import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class DropboxUploadTask extends AsyncTask<String, String, String> {
	private DbxAccountManager accountManager = null;
	final DropboxSync owner;
	private DbxFileSystem fileSystem = null;
	/**
	 * Fails if the account is not linked, is unauthorized, or yields no file system.
	 */
	private boolean setupFileSystem() {
		Log.i("dropbox", "setupFileSystem");
		accountManager = DbxAccountManager.getInstance(owner.activity.getApplicationContext(), owner.appKey, owner.appSecret);
		if (!accountManager.hasLinkedAccount()) return false;
		try {
			Log.i("dropbox", "try setupFileSystem");
			fileSystem = DbxFileSystem.forAccount(accountManager.getLinkedAccount());
		} catch (DbxException.Unauthorized e) {
			e.printStackTrace();
			return false;
		}
		return fileSystem != null;
	}

	/**
	 * The parameters are unused. Any failed file stops the loop, so later files are skipped; an
	 * empty file list returns "" at once and counts as success.
	 */
	protected String doInBackground(String... params) {
		Log.i("dropbox", "doInBackground");
		if (!setupFileSystem()) {
			Log.i("dropbox", "failed connect");
			return null;
		}
		for (String fileName : owner.fileNames) {
			if (owner.isCancelled()) {
				Log.i("dropbox", "user cancelled");
				return null;
			}
			publishProgress(fileName);
			if (false == copyFile(fileName)) return null;
			try {
				// Blocks until this file is synced before the next one starts.
				fileSystem.syncNowAndWait();
			} catch (DbxException e) {
				Log.i("dropbox", "user cancelled");
				e.printStackTrace();
				return null;
			}
		}
		return "";
	}

	protected void reportProgress(String... fileName) {
		owner.onFileCopied(fileName[0]);
	}

	protected void reportSyncResult(String result) {
		Log.i("dropbox", "onPostExecute");
		if (result != null)
			owner.onSyncSucceeded();
		else
			owner.onSyncFailure();
	}

	/**
	 * Returns false instead of throwing for any exception, so one bad file becomes a sync failure
	 * in doInBackground.
	 */
	boolean copyFile(String fileName) {
		try {
			Log.i("dropbox", "copyFile");
			File sourceFile = new File(owner.rootPath + "/" + fileName);
			FileInputStream inputStream = new FileInputStream(sourceFile);
			DbxFile dropboxFile = null;
			// Both files are closed however the copy ends; closing the Dropbox file also closes
			// its write stream and commits what was written.
			try {
				// The target path is targetName/fileName, mirroring the local rootPath/fileName.
				DbxPath targetPath = new DbxPath(owner.targetName + "/" + fileName);
				dropboxFile = fileSystem.create(targetPath);
				if (dropboxFile == null)
					throw new IOException();
				FileOutputStream outputStream = dropboxFile.getWriteStream();
				if (outputStream == null)
					throw new IOException();
				DiaryUtil.copyStream(inputStream, outputStream);
			} finally {
				inputStream.close();
				if (dropboxFile != null)
					dropboxFile.close();
			}
		} catch (DbxException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;

		}
		return true;
	}

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(String... progress) {
		reportProgress(progress);
	}

	protected void onPostExecute(String result) {
		reportSyncResult(result);
	}

	DropboxUploadTask(DropboxSync owner) {
		this.owner = owner;
	}
}
