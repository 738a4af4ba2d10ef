/*
 * Checks that a created diary is copied whole to Dropbox and to Google Drive, with the copies
 * placed under the app's files directory. Each test creates a diary through the base class, clicks
 * a copy button and waits for the result dialog. It then compares every copy with the diary
 * folder, file by file.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Copying a created diary to Dropbox and to Google Drive. */
public class CopyDiaryTest extends AppTestBase {
    /** Checks that copy holds every file of diary, byte for byte. */
    private static void assertSameFiles(File diary, File copy) throws Exception {
        String[] names = diary.list();
        // Sorted because list gives no order, so the names have to match as sets before any bytes
        // are compared.
        Arrays.sort(names);
        String[] copied = copy.list();
        Arrays.sort(copied);
        assertArrayEquals(names, copied);
        for (String name : names) {
            assertArrayEquals(name, Files.readAllBytes(new File(diary, name).toPath()),
                    Files.readAllBytes(new File(copy, name).toPath()));
        }
    }

    @Test
    public void dropboxLinksThenCopiesEveryFile() throws Exception {
        fillSample();
        DiaryActivity activity = launch();
        File diary = createDiary(activity);

        click(activity.findViewById(R.id.diary_created_view), "Copy to Dropbox");
        IntentForResult link = shadowOf(activity).getNextStartedActivityForResult();
        // The first copy must ask for linking through a start for result with request code 11.
        assertEquals(11, link.requestCode);
        // Sending RESULT_OK back is what lets the copy go on.
        shadowOf(activity).receiveResult(link.intent, Activity.RESULT_OK, null);

        assertTrue(waitForDialog("Copied to Dropbox"));
        File[] copies = new File(context.getFilesDir(), "dropbox").listFiles();
        // One copy gives exactly one folder.
        assertEquals(1, copies.length);
        assertSameFiles(diary, copies[0]);

        // Neutral closes the success dialog before the next copy is started.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        File notAFolder = new File(context.getFilesDir(), "not-a-folder");
        notAFolder.createNewFile();
        // Pointing the folder at a plain file must make the copy fail; finally clears the property
        // so later tests use the default folder again.
        System.setProperty("dropbox.folder", notAFolder.getPath());
        try {
            click(activity.findViewById(R.id.diary_created_view), "Copy to Dropbox");
            assertTrue(waitForDialog("Dropbox copy failed"));
        } finally {
            System.clearProperty("dropbox.folder");
        }
    }

    @Test
    public void googleDriveCopiesEveryFileEachTime() throws Exception {
        fillSample();
        DiaryActivity activity = launch();
        File diary = createDiary(activity);
        // Each Drive copy gets its own folder under this path.
        File garvoTo = new File(context.getFilesDir(), "drive/GarvoTo");

        click(activity.findViewById(R.id.diary_created_view), "Copy to Google Drive");
        assertTrue(waitForDialog("Copied to Google Drive"));
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(1, garvoTo.list().length);

        Thread.sleep(1100); // the next copy's folder is named by a later second
        click(activity.findViewById(R.id.diary_created_view), "Copy to Google Drive");
        assertTrue(waitForDialog("Copied to Google Drive"));

        File[] copies = garvoTo.listFiles();
        // Two folders, because their names differ by the second and so the second copy does not
        // overwrite the first.
        assertEquals(2, copies.length);
        for (File copy : copies) {
            assertSameFiles(diary, copy);
        }
    }
}
