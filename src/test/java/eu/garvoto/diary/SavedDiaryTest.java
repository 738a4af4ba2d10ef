/*
 * Checks the saved-diary rows of DiaryActivity. View on a newly created diary and the title on a
 * later start both start WebViewActivity with a file URL of the diary's index page. Delete, after
 * the dialog's positive button, removes the folder and hides its row, while the root directory
 * stays.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** Viewing and deleting diaries. */
public class SavedDiaryTest extends AppTestBase {
    @Test
    public void viewOpensTheMainPageInTheViewer() throws Exception {
        fillSample();
        DiaryActivity activity = launch();
        File folder = createDiary(activity);
        String url = "file://localhost" + new File(folder, DiaryWriter.indexFileName).getPath();

        click(activity.findViewById(R.id.diary_created_view), "View diary");
        assertEquals(url, viewerLoads(shadowOf(activity).getNextStartedActivity()));

        // The saved diary's title on the start screen of a new start opens it too.
        DiaryActivity restarted = launch();
        // A new launch rebuilds the rows from the folders on disk, so the diary created above is
        // row 0.
        restarted.findViewById(R.id.saved_diary_0).findViewById(R.id.saved_diary_titel).performClick();
        assertEquals(url, viewerLoads(shadowOf(restarted).getNextStartedActivity()));
    }

    /**
     * Checks that the intent names WebViewActivity, then starts that activity from the same intent
     * and returns the URL its WebView loaded. This way the test covers how the viewer reads the
     * intent.
     */
    private static String viewerLoads(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = viewer.findViewById(R.id.webview);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void deleteRemovesTheDiaryAfterConfirming() throws Exception {
        // A folder named after a timestamp that holds an index file is enough to appear as the
        // first saved row.
        File folder = new File(DiaryWriter.resolvePath("2026-12-01__10-00-00"));
        folder.mkdirs();
        new File(folder, DiaryWriter.indexFileName).createNewFile();
        DiaryActivity activity = launch();
        View row = activity.findViewById(R.id.saved_diary_0);
        assertEquals(View.VISIBLE, row.getVisibility());

        row.findViewById(R.id.button_delete_diary).performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(folder.exists());
        assertEquals(View.GONE, row.getVisibility());
        // The delete removes only the one diary folder and keeps the root directory.
        assertTrue(new File(DiaryWriter.getRootDirectory()).isDirectory());
    }
}
