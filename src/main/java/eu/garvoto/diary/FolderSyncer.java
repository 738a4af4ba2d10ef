package eu.garvoto.diary;

import android.util.Log;

import java.io.File;

/**
 * FolderSyncer provides a simple interface for syncing the files of a local folder.
 */
public abstract class FolderSyncer {

    /** Source file names. Use "is null" as a sync in progress flag. */
    protected String[] fileNames = null;

    /** Source folder name. */
    protected String sourceName;

    /** Target folder name. */
    protected String targetName;

    /** Folder whose files are synced. */
    protected String rootPath;

    /** If canceled, doSync will not be called. */
    protected boolean cancelled = false;

    /** Object used for synchronizing the cancel and check cancel methods. */
    protected Object lock = new Object();

    /**
     * Replaced through setActivity.
     */
    protected DiaryActivity activity;

    public int requestCode;

    /**
     * Constructor, with the request code that the activity's results come back under.
     * @param activity
     * @param requestCode
     */
    public FolderSyncer(final DiaryActivity activity, final int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * Setter for the activity used by the syncer.
     * @param activity
     */
    public void setActivity(final DiaryActivity activity) {
        this.activity = activity;
    }

    /**
     * Perform the sync.
     * @return  Returns true on success.
     */
    abstract boolean doSync();

    /**
     * List the files of the root folder and start the sync.
     * @param rootPath
     * @param sourceName
     * @param targetName
     * @return  Returns the result of the sync, false if a sync is in progress, the syncer is canceled or the folder
     *          could not be listed.
     */
    public boolean startSync(final String rootPath, final String sourceName, final String targetName) {
        boolean success = false;
        // fileNames being non-null marks a sync in progress. A cancel left over from a sync blocks
        // new starts until reset() runs.
        if (fileNames != null) {
            Log.e("dsyncher", "aldready synching");
            /* synch in progress */
        } else if (cancelled) {
            /* cancelled before start */
        } else {
            this.sourceName = sourceName;
            this.targetName = targetName;
            this.rootPath = rootPath;
            if (rootPath != null) {
                final File f = new File(rootPath);
                // File.list returns null when the path is not a readable directory. fileNames then
                // stays null and the result is false.
                fileNames = f.list();
                if (fileNames != null)
                    success = doSync();
            }
        }
        return success;
    }

    /**
     * Signal, during syncing, that syncing should terminate.
     */
    public void cancel() {
        // Only takes effect while a sync is in progress; a cancel before start is ignored.
        if (fileNames != null) // is synch in progress?
            synchronized (lock) {
                cancelled = true;
            }
    }

    /**
     * 
     * @return	true if syncing was cancelled
     */
    boolean isCancelled() {
        // The lock makes a cancel from another thread visible to the running doSync.
        synchronized (lock) {
            return cancelled;
        }
    }

    /** Ready for syncing again. */
    void reset() {
        // Must be called after a sync ends, or every later startSync returns false.
        fileNames = null;
        cancelled = false;
    }
}
