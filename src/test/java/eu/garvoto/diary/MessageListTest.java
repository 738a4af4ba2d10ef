/*
 * Checks the statistics of MessageList over the seven messages that fill adds: month runs with
 * sent and received counts, conversations grouped by contact name and then address, country-code
 * buckets, and the monthly and hourly chart bins. Each group needs its prepare calls first.
 * prepareConversations and prepareThreads fill threads, buildBuckets and prepareBuckets fill
 * buckets, and computeMonthly reads cachedStart and cachedEnd. MmsMessageTest reuses the message
 * helper.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The runs and counts that the pages are written from. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    private MessageList list;

    /**
     * Sets only the fields that the list groups and counts by. contactId is the hash of the name,
     * or 0 with no name, so equal names give equal ids.
     */
    static MmsMessage message(boolean out, String name, String address, long time, int countryCode) {
        MmsMessage m = new MmsMessage();
        m.outgoing = out;
        m.contactName = name;
        m.contactId = name == null ? 0 : name.hashCode();
        m.address = address;
        m.timestamp = time;
        m.countryCode = countryCode;
        return m;
    }

    @Before
    public void fill() {
        // initMessages runs before any addMessage. The messages are added out of time order, and
        // they span September to November with two country codes and one address with code -1.
        list = new MessageList(null);
        list.initMessages();
        list.addMessage(message(false, null, "+46709998877", AppTestBase.time(2026, 11, 20, 13), 46));
        list.addMessage(message(false, "Anna", "+46701234567", AppTestBase.time(2026, 9, 3, 8), 46));
        list.addMessage(message(true, "Tom", "+447700900123", AppTestBase.time(2026, 10, 1, 21), 44));
        list.addMessage(message(true, "Anna", "+46701234567", AppTestBase.time(2026, 9, 3, 9), 46));
        list.addMessage(message(false, "Anna", "+46701234567", AppTestBase.time(2026, 9, 4, 20), 46));
        list.addMessage(message(true, null, "+46709998877", AppTestBase.time(2026, 11, 20, 12), 46));
        list.addMessage(message(true, null, "shop", AppTestBase.time(2026, 11, 21, 12), -1));
    }

    @Test
    public void monthsAreCountedOncePerRunWithTheirSentAndReceived() {
        // September holds Anna's two received and one sent, October holds Tom's one sent, and
        // November holds two sent and one received. Three runs in all.
        assertEquals(3, list.getMonthCount());
        // Only the timestamp of this probe matters. Any time in the month selects that month's
        // counts.
        MmsMessage september = message(false, null, null, AppTestBase.time(2026, 9, 3, 8), 0);
        assertEquals(1, list.countSentInMonth(september));
        assertEquals(2, list.countReceivedInMonth(september));
        MmsMessage november = message(false, null, null, AppTestBase.time(2026, 11, 20, 12), 0);
        assertEquals(2, list.countSentInMonth(november));
        assertEquals(1, list.countReceivedInMonth(november));
    }

    @Test
    public void conversationsGroupByNameThenAddress() {
        // The four groups are Anna with 3, Tom with 1, the unnamed +46709998877 with 2, and shop
        // with 1.
        assertEquals(4, list.countDistinct());
        list.prepareConversations();
        String[] order = new String[4];
        for (int i = 0; i < 4; i++) {
            order[i] = ((ThreadEntry) list.threads.get(i)).message.getDisplayAddress();
        }
        // Named contacts come first and unnamed numbers after, following compareMessages in
        // MmsMessageTest.
        assertArrayEquals(new String[] { "Anna", "Tom", "+46709998877", "shop" }, order);
        ThreadEntry anna = (ThreadEntry) list.threads.get(0);
        assertEquals(1, anna.sentCount);
        assertEquals(2, anna.receivedCount);

        // prepareThreads reorders the threads by total, largest first: Anna with 3, then
        // +46709998877 with 2.
        list.prepareThreads();
        assertEquals(3, ((ThreadEntry) list.threads.get(0)).total);
        assertEquals(2, ((ThreadEntry) list.threads.get(1)).total);
        assertEquals("Anna", list.busiestContact());
    }

    @Test
    public void countryCodesGetOneBucketEachLargestFirst() {
        list.buildBuckets();
        list.prepareBuckets();
        // Code 46 gets sent 2 (messages 4 and 6) and received 3 (1, 2 and 5), code 44 gets Tom's
        // one, and code -1 gets no bucket at all.
        assertEquals(2, list.buckets.size());
        CountBucket sweden = (CountBucket) list.buckets.get(0);
        assertEquals(46, sweden.countryCode);
        assertEquals(2, sweden.sentTotal);
        assertEquals(3, sweden.receivedTotal);
        CountBucket britain = (CountBucket) list.buckets.get(1);
        assertEquals(44, britain.countryCode);
        assertEquals(1, britain.total);
    }

    @Test
    public void monthlyBinsSpanTheWholeRange() {
        list.cachedStart = AppTestBase.time(2026, 9, 3, 8);
        list.cachedEnd = AppTestBase.time(2026, 11, 21, 12);
        String[] labels = new String[12];
        int[][] data = new int[3][12];
        // Twelve bins cover the 79 days from Sep 3 08:00 to Nov 21 12:00. Row 0 holds sent, row 1
        // received and row 2 all messages.
        assertTrue(list.computeMonthly(labels, data));
        assertEquals(2, data[1][0]); // the two received on Sep 3 and 4
        assertEquals(1, data[0][0]);
        assertEquals(2, data[0][11]); // sent on Nov 20 (12:00) and Nov 21
        int total = 0;
        for (int n : data[2]) {
            total += n;
        }
        // All seven messages land in some bin, so the last instant, Nov 21 12:00, is inside bin 11
        // and not past it.
        assertEquals(7, total);
        assertEquals("Sep 2026", labels[0]);

        assertEquals(79, list.daySpan());
        list.cachedEnd = list.cachedStart + 36 * 3600 * 1000L;
        // daySpan rounds down: 36 hours give 1, and 79 days and 4 hours give 79.
        assertEquals(1, list.daySpan());
    }

    @Test
    public void hourlyBinsArePercentagesOfAllMessages() {
        int[][] data = new int[3][12];
        // The twelve bins are two hours each, so bin 4 is 8:00 to 10:00 and bin 6 is 12:00 to
        // 14:00. Each value is a share of all 7 messages, rounded down.
        assertTrue(list.computeHourly(data));
        assertEquals(28, data[2][4]); // 2 of 7 from 8:00 to 10:00
        assertEquals(42, data[2][6]); // 3 of 7 from 12:00 to 14:00
        // Both the sent and received rows are divided by the total of 7, not by the bin's count:
        // 2/7 gives 28 and 1/7 gives 14.
        assertEquals(28, data[0][6]); // 2 of them sent
        assertEquals(14, data[1][6]);

        MessageList empty = new MessageList(null);
        empty.initMessages();
        data[2][6] = 5;
        // With no messages, computeHourly returns false and still zeroes the array, which clears
        // the 5 set just above.
        assertFalse(empty.computeHourly(data));
        assertEquals(0, data[2][6]);
    }
}
