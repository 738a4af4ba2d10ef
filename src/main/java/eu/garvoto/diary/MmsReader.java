package eu.garvoto.diary;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Reads inbox (msg_box 1) and sent MMS one at a time, newest first. Call open() before
 * nextMessage(), and close() or release() afterwards.
 */
public class MmsReader
{

	/** Log tag */
	private final String logTag = "MmsReader";

	/**
	 * Primary MMS URI
	 * TODO: Also use content://mms-sms/ and various extensions
	 */
	private final String mmsUri = "content://mms";

	/** Message box selection (message have these codes) TODO: make use of contants in Android classes */
	private final int sentBox = 2;

	/** PDU_HEADER_CONSTANTS */
	private final int fromAddressType = 137;
	/**
	 * loadAddresses keeps only address rows whose type equals fromAddressType for incoming
	 * messages, or toAddressType for outgoing ones.
	 */
	private final int toAddressType = 151;

	private Cursor cursor;

	/**
	 * Times are in milliseconds. resetAndCount sets both to -1, meaning no message seen yet, so
	 * the first cursor always sets them.
	 */
	long oldestDate;
	long newestDate;
	int sentCount = 0;
	int inboxCount = 0;
	boolean open = false;

	private int countMessages(final String sqlWhereClause)
	{
		// Sorted newest first so updateDateBounds can take the newest date from the first row and
		// the oldest from the last. Returns 0 when the query returns null.
		final Uri uri = Uri.parse(mmsUri + "?simple=true");
		final String[] projection =
		{ "_id", "date", "msg_box" };
		final Cursor countCursor = DiaryHandler.getContentResolver().query(uri, projection, sqlWhereClause, null, "date DESC");
		if (countCursor != null)
			countCursor.moveToFirst();
		// Must run before the cursor is closed. It handles a null or empty cursor by leaving the
		// bounds unchanged.
		updateDateBounds(countCursor);
		int count = 0;
		if (countCursor != null)
		{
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
	private long updateDateBounds(final Cursor newCursor)
	{
		if (newCursor == null)
			return oldestDate;
		if (newCursor.getCount() == 0)
			return oldestDate;
		newCursor.moveToFirst();
		// The MMS date column holds seconds; multiplying by 1000 gives milliseconds, matching
		// SmsReader. For example, 1,300,000,000 s becomes 1,300,000,000,000 ms.
		final long first = newCursor.getLong(1) * 1000L;
		if (first > newestDate || newestDate == -1L)
			newestDate = first;
		newCursor.moveToLast();
		final long last = newCursor.getLong(1) * 1000L;
		if (last < oldestDate || oldestDate == -1L)
			oldestDate = last;
		return oldestDate;
	}

	/**
	 * Load the 'from' addresses of a message, or the 'to' addresses of an outgoing message
	 * 
	 * @param mmsMessage
	 *            Message that receives the address.
	 */
	private void loadAddresses(final MmsMessage mmsMessage)
	{
		Log.i(logTag, "MMS getMessageAddress");
		final String uriStr = "content://mms/" + mmsMessage.messageId + "/addr";
		final String[] projection =
		{ "_id", "address", "type", "charset" };
		final Uri addrUri = Uri.parse(uriStr);
		final Cursor addrCur = DiaryHandler.getContentResolver().query(addrUri, projection, null, null, null);
		if (addrCur == null)
			return;
		if (addrCur.moveToFirst())
		{
			do
			{
				final int type = addrCur.getInt(addrCur.getColumnIndex("type"));
				int targetType = fromAddressType;
				// Outgoing messages list their recipients; incoming ones list their sender.
				if (mmsMessage.outgoing)
					targetType = toAddressType;
				if (type == targetType)
				{
					final String address = addrCur.getString(addrCur.getColumnIndex("address"));
					mmsMessage.addAddress(address);
				}
			} while (addrCur.moveToNext());
		}
		addrCur.close();
	}

	/**
	 * Load data from a message part.
	 * 
	 * @param message
	 *            Message object that will receive data.
	 */
	private void loadAttachments(final MmsMessage message)
	{
		Log.i(logTag, "MMS readMessageAttachments");
		final String uriStr = "content://mms/" + message.messageId + "/part";
		final String[] projection =
		{ "_id", "ct", "chset", "text" };
		final Uri partUri = Uri.parse(uriStr);
		final Cursor partCur = DiaryHandler.getContentResolver().query(partUri, projection, null, null, null);
		if (partCur == null)
			return;
		// A message with no parts gets neither a body nor attachments.
		if (partCur.getCount() == 0)
		{
			partCur.close();
			return;
		}
		if (partCur.moveToFirst())
		{
			do
			{
				final int id = partCur.getInt(0);
				final String ct = partCur.getString(1);
				Log.i(logTag, "CT: " + ct);
				if (ct.equalsIgnoreCase("text/plain"))
				{
					final String text = partCur.getString(3);
					final String charset = partCur.getString(2);
					if (text != null)
						message.appendBody(text, charset);
				}
				else if (id > 0)
				{

					if (MmsAttachment.isSupportedMimeType(ct))
					{
						final String partUriStr1 = "content://mms/part/" + id;
						Log.i(logTag, "partUriString: " + partUriStr1);
						message.addAttachment(Uri.parse(partUriStr1), ct);
					}
				}
			} while (partCur.moveToNext());
		}
		partCur.close();
	}

	private void loadCounts()
	{
		// Each count also widens the shared date bounds, so after both calls the bounds cover
		// inbox and sent together.
		sentCount = countMessages("msg_box = " + sentBox);
		inboxCount = countMessages("msg_box = 1");
	}

	private void closeCursor()
	{
		if (cursor != null)
		{
			cursor.close();
			cursor = null;
		}
	}

	/**
	 * Reset the date bounds and load the message counts.
	 */
	public void resetAndCount()
	{
		oldestDate = -1L;
		newestDate = -1L;
		// Any failure is swallowed. Counts and bounds keep whatever had been set before it.
		try
		{
			loadCounts();
		}
		catch (final Exception e)
		{ // Too bad...
		}
		catch (final Error e)
		{ // Too bad...
		}
	}

	/**
	 * 
	 * @return true if message cursor is open
	 */
	public boolean isOpen()
	{
		// Becomes true once open() has run, even if the query returned null. close() and release()
		// leave it set.
		return open;
	}

	/**
	 * Begin reading MMS messages. TODO: Return false on failure.
	 */
	public void open()
	{
		final Uri uri = Uri.parse(mmsUri + "?simple=true");
		final String[] projection =
		{ "_id", "date", "msg_box" };
		// Same inbox-or-sent selection as the counts, newest first, so nextMessage yields messages
		// in descending date.
		cursor = DiaryHandler.getContentResolver().query(uri, projection, "msg_box = " + 1 + " OR " + "msg_box = " + sentBox, null, "date DESC");
		if (cursor != null)
			cursor.moveToFirst();
		open = true;
	}

	/**
	 * End reading, release resources.
	 */
	public void close()
	{
		closeCursor();
	}

	/** Read one MMS message. */
	public MmsMessage nextMessage()
	{
		// Returns null with no cursor, an empty result, or once the last row has been read,
		// because the position then equals the count.
		MmsMessage message = null;
		if (cursor == null)
			return message;
		final int count = cursor.getCount();
		if (count == 0 || cursor.getPosition() == count)
			return message;
		{
			// Row columns: 0 is _id, 1 is date in seconds, 2 is msg_box.
			message = new MmsMessage();
			message.messageId = cursor.getLong(0);
			message.timestamp = cursor.getLong(1) * 1000L;
			message.outgoing = false;
			if (cursor.getInt(2) == sentBox)
				message.outgoing = true;

			/* read attachments */
			loadAttachments(message);

			/* read contact data */
			loadAddresses(message);
			// Must follow loadAddresses, because the code is computed from the address it builds.
			message.computeCountryCode();

			/* position for next read */
			cursor.moveToNext();
		}
		return message;
	}

	public long getOldestDate()
	{
		return oldestDate;
	}

	public long getNewestDate()
	{
		return newestDate;
	}

	public int getSentCount()
	{
		return sentCount;
	}

	public int getInboxCount()
	{
		return inboxCount;
	}

	public int getPosition()
	{
		// Returns 0 with no cursor or no rows; otherwise the index of the next row to read.
		if (cursor == null || cursor.getCount() == 0)
			return 0;
		return cursor.getPosition();
	}

	public void release()
	{
		// Same effect as close().
		closeCursor();
	}

}
