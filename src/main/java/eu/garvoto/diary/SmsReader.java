package eu.garvoto.diary;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Read SMS, with a Cursor.
 * This class has similarities to MmsReader.
 */
public class SmsReader {

    String smsUri = "content://sms";

    /**
     * The SMS date column is already in milliseconds, so unlike MmsReader there is no scaling. -1
     * means unset.
     */
    long oldestDate;

    long newestDate;

    int sentCount;

    int inboxCount;

    int conversationCount;

    private Cursor cursor;

    /** TODO: Why not open and close on object creation and destruction? */
    boolean open = false;

    /**
     * Count the messages matching a selection, updating the date bounds.
     * 
     * @param where
     * @return number of messages
     */
    private int countMessages(final String where) {
        final Uri uri = Uri.parse(smsUri + "?simple=true");
        final String[] projection =
        {
                "date", "type"
        };
        // Sorted newest first for updateDateBounds, which reads column 0 (date). Returns 0 when
        // the query returns null.
        final Cursor countCursor = DiaryHandler.getContentResolver().query(uri, projection, where, null, "date DESC");
        updateDateBounds(countCursor);
        int count = 0;
        if (countCursor != null) {
            count = countCursor.getCount();
            countCursor.close();
            System.gc();
        }
        return count;
    }

    /**
     * Update time bounds from a cursor sorted by date, newest first,
     * then return time of oldest message.
     * 
     * @param newCursor
     * @return time of the oldest message
     */
    private long updateDateBounds(final Cursor newCursor) {
        if (newCursor == null)
            return oldestDate;
        if (newCursor.getCount() == 0)
            return oldestDate;
        newCursor.moveToFirst();
        final long first = newCursor.getLong(0);
        if (first > newestDate || newestDate == -1L)
            newestDate = first;
        newCursor.moveToLast();
        final long last = newCursor.getLong(0);
        if (last < oldestDate || oldestDate == -1L)
            oldestDate = last;
        return oldestDate;
    }

    private void loadCounts() {
        // The bounds are reset here, so every resetAndCount recomputes them from scratch.
        oldestDate = -1L;
        newestDate = -1L;
        // Type 1 is inbox and type 2 is sent; the same codes drive open() and the outgoing flag.
        inboxCount = countMessages("type = 1");
        sentCount = countMessages("type = 2");
        conversationCount = countConversations();
    }

    private int countConversations()
    {
        ContentResolver cr = DiaryHandler.getContentResolver();
        String[] smsProjection = new String[] {"*"};
        // Counts conversation threads across SMS and MMS. Returns 0 when the query returns null.
        final Cursor cursorSms = cr.query(Uri.parse("content://mms-sms/conversations/"), smsProjection, null, null, null);
        if (cursorSms == null)
            return 0;
        int count = cursorSms.getCount();
        cursorSms.close();
        return count;
    }

    private void closeCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Reset the date bounds and load the message and conversation counts.
     */
    public void resetAndCount() {
        // Any failure is swallowed, and counts keep whatever had been set before it.
        try {
            loadCounts();
        } catch (final Exception e) {// Too bad...
        } catch (final Error e) {// Too bad...
        }
    }

    /**
     * 
     * @return true if message cursor is open
     */
    public boolean isOpen() {
        return open;
    }

    public void open()
    {
        final Uri uri = Uri.parse(smsUri + "?simple=true");
        final String[] projection = {"date", "address", "person", "body", "type"};
        // Inbox or sent only, newest first.
        cursor = DiaryHandler.getContentResolver().query(uri, projection, "type = 1" + " OR " + "type = 2", null,
                "date DESC");
        if (cursor != null)
        {
            Log.i("sreader", "typically bad");
            cursor.moveToFirst();
        }
        open = true;
    }

    public void close() {
        closeCursor();
    }

    public MmsMessage nextMessage()
    {
        MmsMessage message = null;
        if (cursor == null)
            return null;
        final int count = cursor.getCount();
        // Returns null with no cursor, no rows, or once the last row has been read.
        if (count == 0 || cursor.getPosition() == count)
            return null;

        message = new MmsMessage();
        message.timestamp = cursor.getLong(0);
        message.address = cursor.getString(1);
        message.contactId = cursor.getLong(2); // may be 0
        message.appendBody(cursor.getString(3), null);
        message.outgoing = false;
        final String type = cursor.getString(4);
        // The type column is read as a string; "2" marks a sent message.
        if (type.equals("2"))
        {
            message.outgoing = true;
        }

        /* read contact data */
        final ContactResolver cs = ContactResolver.getInstance();
        // Runs after the address is set, since the country code is computed from it.
        message.computeCountryCode();
        // The person column is ignored for sent messages. When it is 0 or below, the contact is
        // looked up from the address instead.
        if (message.outgoing || message.contactId <= 0L)
            message.contactId = cs.getContactId(message.address);
        message.contactName = cs.getContactName(message.contactId); // may be null

        /* position for next read */
        cursor.moveToNext();
        return message;
    }

    public long getOldestDate() {
        return oldestDate;
    }

    public long getNewestDate() {
        return newestDate;
    }

    public int getSentCount() {
        return sentCount;
    }

    public int getInboxCount() {
        return inboxCount;
    }

    /**
     * 
     * @return	Number of conversations found in device messages, or zero if not computed.
     */
    public int getConversationCount() {
        return conversationCount;
    }

    public int getPosition() {
        if (cursor == null || cursor.getCount() == 0)
            return 0;
        return cursor.getPosition();
    }

    public void release() {
        closeCursor();
    }
}
