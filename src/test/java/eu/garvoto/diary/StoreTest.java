/*
 * Checks the counts and date bounds of SmsReader and MmsReader, first on an empty store and then
 * after five messages are added. It also checks how DiaryWriter lists saved diaries. The test
 * calls resetAndCount again after changing the store, and the getters report what that call
 * counted.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.File;

/** Reading the counts and dates of the phone's store, and listing saved diaries. */
public class StoreTest extends AppTestBase {
    @Test
    public void readersCountEachBoxAndBoundTheDates() throws Exception {
        launch();
        SmsReader sms = new SmsReader();
        MmsReader mms = new MmsReader();
        sms.resetAndCount();
        mms.resetAndCount();
        assertEquals(0, sms.getInboxCount());
        // With no messages, the oldest and newest dates are both -1.
        assertEquals(-1L, sms.getOldestDate());
        assertEquals(-1L, mms.getNewestDate());

        sms(false, ANNA, time(2026, 9, 3, 8), "a");
        sms(true, ANNA, time(2026, 9, 5, 8), "b");
        sms(false, TOM, time(2026, 9, 1, 8), "c");
        // The extra 999 ms is lost in the store, so the newest date read back below is the whole
        // second.
        mms(true, TOM, time(2026, 10, 2, 19) + 999, "d", null);
        mms(true, TOM, time(2026, 8, 2, 19), "e", null);
        sms.resetAndCount();
        mms.resetAndCount();

        assertEquals(2, sms.getInboxCount());
        assertEquals(1, sms.getSentCount());
        // The three SMS messages are with two contacts, Anna and Tom, so the count is 2.
        assertEquals(2, sms.getConversationCount());
        assertEquals(time(2026, 9, 1, 8), sms.getOldestDate());
        assertEquals(time(2026, 9, 5, 8), sms.getNewestDate());
        assertEquals(0, mms.getInboxCount());
        assertEquals(2, mms.getSentCount());
        // MMS dates are stored in seconds and read in milliseconds.
        assertEquals(time(2026, 10, 2, 19), mms.getNewestDate());
        assertEquals(time(2026, 8, 2, 19), mms.getOldestDate());
    }

    @Test
    public void savedDiariesAreTheNewestFourFolders() throws Exception {
        DiaryWriter writer = new DiaryWriter(null);
        // With no diary folders yet, the listing is null rather than an empty array.
        assertNull(writer.listDiaryFolders());

        File root = new File(DiaryWriter.getRootDirectory());
        for (int day = 1; day <= 6; day++) {
            File diary = new File(root, "diary-" + day);
            diary.mkdirs();
            diary.setLastModified(time(2026, 12, day, 10));
        }
        File newestFile = new File(root, "notes.txt");
        newestFile.createNewFile();
        newestFile.setLastModified(time(2026, 12, 9, 10));

        String[] listed = writer.listDiaryFolders();
        // The array has 10 slots, and here only four are filled, newest first by modification
        // time. notes.txt is newer still, but it is a file and is left out. diary-2 and diary-1 do
        // not appear.
        assertEquals(10, listed.length);
        assertArrayEquals(new String[] { "diary-6", "diary-5", "diary-4", "diary-3", null },
                java.util.Arrays.copyOf(listed, 5));
    }
}
