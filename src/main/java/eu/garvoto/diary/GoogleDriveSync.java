/*
 * Uploads the syncer's files to Google Drive as a chain of asynchronous steps: connecting the
 * client, finding or creating the target folder, then one file per uploadNextFile call, and
 * finally a Drive sync request, with each Drive result routed to one of the callback objects held
 * in fields. copyIndex is the shared cursor through fileNames. Failures in this class go through
 * handleStatus, which tells the activity unless the sync was cancelled and then resets the syncer.
 */
package eu.garvoto.diary;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;

public class GoogleDriveSync extends FolderSyncer implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static String folderIdKey = "GOOGLE_DRIVE_FOLDER_ID";

	GoogleApiClient client = null;
	/**
	 * Set to -1 when a sync starts, so that the first uploadNextFile call moves to index 0.
	 */
	int copyIndex = -1;
	DriveFolder folder;
	DriveFile file;
	/**
	 * Each callback object gets this syncer; createRootFolder routes its result to
	 * rootFolderCallback, createDiaryFolder to folderCreatedCallback, and uploadNextFile to
	 * newContentsCallback or syncCallback.
	 */
	ResultCallback rootFolderCallback = new FolderCreatedCallback(this);
	ResultCallback folderCreatedCallback = new FolderOpenedCallback(this);
	private final ResultCallback newContentsCallback = new CreateFileCallback(this);
	final ResultCallback fileCreatedCallback = new OpenFileCallback(this);
	final ResultCallback contentsOpenedCallback = new WriteContentsCallback(this);
	final ResultCallback commitCallback = new FileCheckCallback(this);
	private final ResultCallback syncCallback = new SyncCompleteCallback(this);

	public GoogleDriveSync(DiaryActivity diaryActivity, int requestCode) {
		super(diaryActivity, requestCode);
	}

	void handleStatus(Status status) {
		if (status != null) {
			Log.i("status", status.toString());
		}
		if (!cancelled)
			activity.onGoogleDriveSaveFailure();
		reset();
	}

	void createDiaryFolder(DriveFolder parentFolder) {
		MetadataChangeSet folderChangeSet = new MetadataChangeSet.Builder().setTitle(targetName).build();
		parentFolder.createFolder(client, folderChangeSet).setResultCallback(folderCreatedCallback);
	}

	/**
	 * A private preferences file named after the app package; findOrCreateFolder reads the saved
	 * folder id from it.
	 */
	final SharedPreferences getPreferences() {
		return activity.getSharedPreferences(
				"eu.garvoto.diary", Context.MODE_PRIVATE);
	}

	/**
	 * A disconnected client fails the sync at once. A saved folder id leads to creating the folder
	 * named targetName inside that folder; without one, a folder named sourceName is created under
	 * the Drive root, its result going to rootFolderCallback.
	 */
	private void findOrCreateFolder() {
		SharedPreferences prefs = getPreferences();
		if (!client.isConnected()) {
			handleStatus(null);
			return;
		}

		// reuse the folder whose id was saved in the preferences, if any
		String folderIdStr = prefs.getString(folderIdKey, null);
		if (folderIdStr != null) {
			DriveId folderId = DriveId.decodeFromString(folderIdStr);
			DriveFolder savedFolder = Drive.DriveApi.getFolder(client, folderId);
			if (savedFolder != null) {
				createDiaryFolder(savedFolder);
				return;
			}
		}
		createRootFolder();
	}

	private void createRootFolder() {
		MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(sourceName).build();
		Drive.DriveApi.getRootFolder(client).createFolder(client, changeSet).setResultCallback(rootFolderCallback);
	}

	/**
	 * Advances the cursor before use: with three files, calls move copyIndex from -1 to 0, 1 and
	 * 2, and the fourth call reaches 3 and requests a Drive sync instead. The end check comes
	 * before the cancel check, so the final sync is still requested after a cancel.
	 */
	final void uploadNextFile() {
		++copyIndex;
		if (copyIndex >= fileNames.length) {
			Drive.DriveApi.requestSync(client).setResultCallback(syncCallback);
			Log.i("GDrive", "Starting to synch GDrive");
			return;
		}
		if (cancelled) {
			reset();
			return;
		}
		String fileName = fileNames[copyIndex];
		activity.onGoogleDriveFileCopied(fileName);
		Drive.DriveApi.newContents(client).setResultCallback(newContentsCallback);
	}

	public void handleResolutionResult(int resultCode, Intent data) {
		Log.i("SAM", "onActivityResult resultCode " + resultCode);
		if (resultCode == activity.RESULT_OK)
			client.connect();
		else
			handleStatus(null);
	}

	@Override
	boolean doSync() {
		// Each sync uploads every file again, from the first.
		copyIndex = -1;
		// The client is built once and reused by later syncs; when it is already connected the
		// folder step starts immediately.
		if (client == null)
			client = new GoogleApiClient.Builder(activity)
					.addApi(Drive.API)
					.addScope(Drive.SCOPE_FILE)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.build();
		if (client == null) return false;
		if (client.isConnected())
			findOrCreateFolder();
		client.connect();
		return true;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.i("hej", "onConnected");
		findOrCreateFolder();
	}

	/**
	 * Without a resolution the Play Services error dialog is shown and the sync fails; otherwise
	 * the resolution screen starts with requestCode, and handleResolutionResult takes its outcome,
	 * reconnecting on RESULT_OK.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("sam", "GoogleApiClient connection failed: " + result.toString());
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), activity, 0).show();
			handleStatus(null);
			return;
		}
		try {
			result.startResolutionForResult(activity, requestCode);
		} catch (IntentSender.SendIntentException e) {
			handleStatus(null);
			Log.e("GDrive", "Exception while starting resolution activity", e);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A null fileNames means nothing is reported when the connection drops.
		if (fileNames == null) return;
		handleStatus(null);
		reset();
	}
}
