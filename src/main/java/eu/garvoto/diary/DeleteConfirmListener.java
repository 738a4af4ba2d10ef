/*
 * On confirming, deletes the diary at the stored path through the shared handler's writer,
 * refreshes the activity's saved list, then cancels the dialog.
 */
package eu.garvoto.diary;

import android.content.DialogInterface;

/**
 * Listener for confirmation dialog on delete button.
 * 
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final String filePath;
	final DiaryActivity activity;

	DeleteConfirmListener (final DiaryActivity activity, final String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick (final DialogInterface dialog, final int id) {
		DiaryWriter store = DiaryHandler.getInstance ().store;
		store.deleteDiary (filePath);
		// Runs after the deletion so the refreshed list no longer shows it.
		activity.refreshSavedDiaries ();
		dialog.cancel ();
	}
}
