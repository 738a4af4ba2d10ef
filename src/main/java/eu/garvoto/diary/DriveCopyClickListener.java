/*
 * Click listener that copies a diary to Google Drive. On each click it takes the store of the
 * current handler, resolves the stored path and hands both to the activity together with a fresh
 * timestamp.
 */
package eu.garvoto.diary;

import android.view.View;

/**
 * View on click listener that passes the resolved file to the activity.
 * 
 */
class DriveCopyClickListener implements
View.OnClickListener {
	private final String filePath;
	final DiaryActivity activity;

	DriveCopyClickListener (final DiaryActivity activity, final String filePath) {
		this.activity = activity;
		this.filePath = filePath;
	}

	/** {@inheritDoc} */
	@Override
	public void onClick (final View v) {
		// Read at click time, so a handler reset after this listener was built still gives the
		// store now in use.
		DiaryWriter store = DiaryHandler.getInstance ().store;

        // Resolved on each click, not when the listener is built.
        String filePath = DiaryWriter.resolvePath (this.filePath);
        
		// The timestamp is taken per click, so each upload gets its own.
		activity.saveToGoogleDrive (filePath, store.getAppName (), DiaryWriter.currentTimestamp () );
	}
}
