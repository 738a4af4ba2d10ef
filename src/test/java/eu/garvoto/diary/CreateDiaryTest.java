/*
 * Creates diaries from the sample phone and checks the result: the folder, the four pages with
 * their images, the statistics rows and the views the activity shows. Other tests cause failures,
 * such as unmounted storage, a plain file where the diaries' folder goes, or a cancel partway
 * through. These check the error panel, the mailed log, Restart and Try again. All of them use the
 * base class's launch, createDiary and looper helpers.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateDiaryTest extends AppTestBase {
    @Test
    public void writesTheFourPagesWithTheirImages() throws Exception {
        long mmsId = fillSample();
        // Counts the photo's streams: each one opened is closed, also when its file already exists.
        int[] streams = new int[2];
        byte[] photo = raw(R.raw.date_icon);
        shadowOf(resolver).registerInputStreamSupplier(Uri.parse("content://mms/part/2"), () -> {
            streams[0]++;
            return new ByteArrayInputStream(photo) {
                @Override
                public void close() {
                    streams[1]++;
                }
            };
        });
        DiaryActivity activity = launch();
        File folder = createDiary(activity);
        // The photo must be opened more than twice, and closed exactly as many times as it was
        // opened.
        assertTrue(streams[0] > 2);
        assertEquals(streams[0], streams[1]);

        assertTrue(shown(activity.findViewById(R.id.diary_created_view)));
        // Image assets that every diary folder holds.
        for (String name : new String[] { "date_icon.png", "contacts_arrow.png", "dotted_line.png", "smile_regular.gif", "smile_baringteeth.gif" }) {
            assertTrue(name, new File(folder, name).isFile());
        }
        // The MMS image is written byte for byte under the message id followed by _0.png.
        assertArrayEquals(raw(R.raw.date_icon), Files.readAllBytes(new File(folder, mmsId + "_0.png").toPath()));

        String main = page(folder, DiaryWriter.indexFileName);
        assertTrue(main.contains("This diary was made without a licence key"));
        // 7 is six SMS plus one MMS.
        assertTrue(main.contains("<div class=\"total_in_circle\">7</div>"));
        assertTrue(main.contains("<b>3 months"));
        // The address without a contact counts among the 3 contacts, and the top contact has three
        // SMS.
        assertTrue(main.contains("<b>3 contacts"));
        assertTrue(main.contains("<b>Most messages: Anna Berg"));

        String date = page(folder, DiaryWriter.dateFileName);
        // The text is HTML-escaped, and the smiley becomes the regular smile image.
        assertTrue(date.contains("Tom &amp; Jerry <img src=\"smile_regular.gif\"/>"));
        assertTrue(date.contains("The view<br/><img class=\"mms_image_small\" src=\"" + mmsId + "_0.png\"/>"));
        // In the first month the first contact received 2 and sent 1.
        assertTrue(date.contains(">September 2026</a><br/>Received 2, sent 1</div>"));
        // One table-of-contents entry per month, three in all.
        assertEquals(3, linksResolve(date, DiaryWriter.dateFileName));

        String conversations = page(folder, DiaryWriter.conversationsFileName);
        assertEquals(3, linksResolve(conversations, DiaryWriter.conversationsFileName));
        // The second contact received one SMS and the MMS, which makes received 2.
        assertTrue(conversations.contains(">Tom Smith</a><br/>Received 2, sent 0</div>"));

        String statistics = page(folder, DiaryWriter.statisticsFileName);
        // The contact row holds received, sent and total: 2, 1 and 3.
        assertTrue(statistics.contains("Anna Berg</a></td>      <td class=\"statRowB\" align=\"right\">2</td>"
                + "      <td class=\"statRowB\" align=\"right\">1</td>      <td class=\"statRowB\" align=\"right\">3</td>"));
        // Rows grouped by the leading digits of the number, each giving sent, received and total:
        // 2 + 3 = 5 for the group with two addresses.
        assertTrue(statistics.contains("['46',2,3,5]"));
        assertTrue(statistics.contains("['44',0,2,2]"));
        // Every contact row links to an anchor of the conversations page.
        Matcher rows = Pattern.compile("href=\"diary_conversations.html#(\\w+)\"").matcher(statistics);
        int count = 0;
        while (rows.find()) {
            assertTrue(conversations.contains("<a name=\"" + rows.group(1) + "\">"));
            count++;
        }
        // Three contact rows, each with its own anchor.
        assertEquals(3, count);
    }

    @Test
    public void aMessageWithoutAnAddressGetsItsStatisticsRows() throws Exception {
        fillSample();
        // An SMS with a null address must still be counted.
        sms(false, null, time(2026, 11, 21, 13), "Who?");
        File folder = createDiary(launch());
        String statistics = page(folder, DiaryWriter.statisticsFileName);
        // The null address gets its own prefix group and its own table row, both labelled null.
        assertTrue(statistics.contains("['null',0,1,1]"));
        assertTrue(statistics.contains(">null</a></td>"));
    }

    /** Checks that each table-of-contents link of the page has its anchor; returns their count. */
    private static int linksResolve(String page, String file) {
        Matcher links = Pattern.compile("href=\"" + file + "#(\\w+)\"").matcher(page);
        // Duplicate links collapse in the set, so the count is of distinct anchors.
        Set<String> keys = new HashSet<String>();
        while (links.find()) {
            assertTrue(links.group(1), page.contains("<a name=\"" + links.group(1) + "\">"));
            keys.add(links.group(1));
        }
        return keys.size();
    }

    @Test
    public void withoutAMemoryCardShowsTheErrorPanel() throws Exception {
        fillSample();
        // Set after setUpPhone has mounted storage but before launch, so the activity sees no
        // memory card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        DiaryActivity activity = launch();
        click(activity.findViewById(R.id.start_view), "Create diary");
        // No licence dialog is answered, yet the error panel still shows.
        runUntilShown(activity.findViewById(R.id.diary_create_error_view), 50);

        assertTrue(shown(activity.findViewById(R.id.diary_create_error_view)));
        assertEquals(context.getString(R.string.garvoto_status_no_memory_card),
                ((TextView) activity.findViewById(R.id.create_error_label)).getText().toString());
    }

    @Test
    public void cancelMidWayRemovesThePartialDiary() throws Exception {
        fillSample();
        DiaryActivity activity = launch();
        click(activity.findViewById(R.id.start_view), "Create diary");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TextView scanned = activity.findViewById(R.id.scanMsgIndex);
        Set<String> counters = new HashSet<String>();
        // The Later button's listener runs on the looper, so the store is read on each step.
        for (int i = 0; i < 500 && DiaryHandler.getInstance().store.getDiaryDirectory() == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            counters.add(scanned.getText().toString());
        }
        File folder = new File(DiaryHandler.getInstance().store.getDiaryDirectory());
        assertTrue(folder.isDirectory());
        // Both a partial count and the full count of 7 must have been shown.
        assertTrue(counters.toString(), counters.contains("2/7") && counters.contains("7/7"));

        // Cancelling once the folder exists must delete it.
        click(activity.findViewById(R.id.creating_diary_view), "Cancel");
        runUntilShown(activity.findViewById(R.id.start_view), 50);

        assertTrue(shown(activity.findViewById(R.id.start_view)));
        assertFalse(folder.exists());
    }

    @Test
    public void anErrorShowsItsMessageAndCanBeMailed() throws Exception {
        fillSample();
        // A file where the diaries' folder should be makes writing the main page fail.
        new File(Environment.getExternalStorageDirectory(), "GarvoTo").createNewFile();
        DiaryActivity activity = launch();
        click(activity.findViewById(R.id.start_view), "Create diary");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // 500 steps give up to 5 s of looper time.
        runUntilShown(activity.findViewById(R.id.diary_create_error_view), 500);

        String label = ((TextView) activity.findViewById(R.id.create_error_label)).getText().toString();
        assertNotEquals("", label);
        click(activity.findViewById(R.id.diary_create_error_view), "Send error log");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The log counts four received SMS and seven messages in all.
        assertTrue(text, text.contains("Rec SMS: 4") && text.contains("Total: 7"));
        // The stack trace must name the method where writing failed.
        assertTrue(text, text.contains("eu.garvoto.diary.DiaryWriter.openFile"));

        // Restart must lead back to the start view.
        click(activity.findViewById(R.id.diary_create_error_view), "Restart");
        runUntilShown(activity.findViewById(R.id.start_view), 50);
        assertTrue(shown(activity.findViewById(R.id.start_view)));
    }

    @Test
    public void tryAgainAfterAnErrorWritesAWholeNewDiary() throws Exception {
        fillSample();
        File blocker = new File(Environment.getExternalStorageDirectory(), "GarvoTo");
        blocker.createNewFile();
        DiaryActivity activity = launch();
        click(activity.findViewById(R.id.start_view), "Create diary");
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        runUntilShown(activity.findViewById(R.id.diary_create_error_view), 500);

        // Removing the blocking file before Try again lets the second run succeed.
        blocker.delete();
        click(activity.findViewById(R.id.diary_create_error_view), "Try again");
        // Try again shows the licence dialog again, and Later is chosen once more.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(runUntilShown(activity.findViewById(R.id.diary_created_view), 2000));
        File folder = new File(DiaryHandler.getInstance().store.getDiaryDirectory());
        for (String name : new String[] { DiaryWriter.indexFileName, DiaryWriter.dateFileName,
                DiaryWriter.conversationsFileName, DiaryWriter.statisticsFileName }) {
            assertTrue(name, new File(folder, name).isFile());
        }
        // lastUrl must hold the local file URL of the new index page.
        assertEquals(DiaryHandler.toLocalFileUrl(new File(folder, DiaryWriter.indexFileName).getPath()),
                DiaryHandler.getInstance().lastUrl);
    }
}
