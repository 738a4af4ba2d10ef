/*
 * Checks the gate in FolderSyncer. startSync runs doSync and returns true only for an existing
 * folder while no sync is running. cancel marks only a sync that is running, and reset opens the
 * gate again. A subclass overrides doSync so that it counts calls instead of syncing. A second
 * test checks that a DropboxSync cancelled before its failure shows no dialog, while an
 * uncancelled failure does.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Starting, cancelling and resetting a sync. */
public class FolderSyncerTest extends AppTestBase {
    /**
     * Counts the doSync calls. JUnit 4 makes a new test instance for each test, so this starts at
     * 0 in every test.
     */
    private int syncs = 0;

    private FolderSyncer syncer(DiaryActivity activity) {
        return new FolderSyncer(activity, 0) {
            @Override
            boolean doSync() {
                syncs++;
                return true;
            }
        };
    }

    @Test
    public void oneSyncAtATimeUntilReset() throws Exception {
        FolderSyncer syncer = syncer(launch());
        String folder = context.getFilesDir().getPath();
        new File(folder, "page.html").createNewFile();

        syncer.cancel(); // nothing runs, so nothing is cancelled
        assertFalse(syncer.isCancelled());
        // Both a null path and a path to a plain file are refused before doSync runs, so syncs
        // stays 0 until the next line.
        assertFalse(syncer.startSync(null, "GarvoTo", "t"));
        assertFalse(syncer.startSync(folder + "/page.html", "GarvoTo", "t"));
        assertTrue(syncer.startSync(folder, "GarvoTo", "t"));
        assertEquals(folder, syncer.rootPath);
        // This is refused because the first sync still counts as running until reset. The other
        // title changes nothing, and syncs stays at 1.
        assertFalse(syncer.startSync(folder, "GarvoTo", "t2"));
        assertEquals(1, syncs);

        syncer.cancel();
        assertTrue(syncer.isCancelled());
        // reset clears the cancelled mark and lets startSync run doSync again.
        syncer.reset();
        assertFalse(syncer.isCancelled());
        assertTrue(syncer.startSync(folder, "GarvoTo", "t3"));
        assertEquals(2, syncs);
    }

    @Test
    public void aCancelledSyncReportsNoFailure() throws Exception {
        DiaryActivity activity = launch();
        DropboxSync dropbox = new DropboxSync(activity, 11);
        assertTrue(dropbox.startSync(context.getFilesDir().getPath(), "GarvoTo", "t"));
        dropbox.cancel();
        // After cancel, a failure is kept silent. The same call after a fresh start shows the
        // dialog titled "Dropbox copy failed".
        dropbox.onSyncFailure();
        assertNull(ShadowAlertDialog.getLatestDialog());

        assertTrue(dropbox.startSync(context.getFilesDir().getPath(), "GarvoTo", "t"));
        dropbox.onSyncFailure();
        assertEquals("Dropbox copy failed", title((AlertDialog) ShadowAlertDialog.getLatestDialog()));
    }
}
