/*
 * Collects the diary's messages and turns them into the figures the store writes: month and
 * contact tables of contents, per-thread and per-country totals, and monthly and two-hourly
 * charts. Each count sorts the shared list so that equal keys sit together, then scans forward
 * from a run's first index until the key changes. The date and conversation pages are written one
 * message per call through nextIndex and cursor, after startDatePage or startConversationsPage has
 * sorted the list. Threads and buckets are built once and kept.
 */
package eu.garvoto.diary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds all messages and derives per-country-code, per-thread and per-month counts for the pages.
 * It is its own Comparator, and sortMode picks the order, so every run-counting scan depends on
 * the last sort done.
 */
public class MessageList implements Comparator {
	private ArrayList messages;
	public ArrayList threads;
	public ArrayList buckets;
	/**
	 * These are the values of sortMode; SORT_DEFAULT groups messages by contact, with newer
	 * messages first within a contact.
	 */
	private static int SORT_DEFAULT = 1;
	private static int SORT_REVERSE_TIME = 2;
	private static int SORT_BY_COUNTRY_CODE = 3;
	/**
	 * Zero means not yet computed; getStartTime and getEndTime fill these in.
	 */
	long cachedStart;
	long cachedEnd;
	/**
	 * Next index for writeNextConversationMessage; nextIndex plays the same role for
	 * writeNextDateMessage.
	 */
	int cursor = 0;
	int nextIndex;
	boolean mainPageDone = false;
	boolean datePageStarted = false;
	boolean datePageDone = false;
	boolean conversationsPageStarted = false;
	boolean conversationsPageDone = false;
	boolean statisticsPageDone = false;
	DiaryHandler handler;
	private int sortMode = SORT_DEFAULT;
	/**
	 * Timestamp and message last written on the date and conversation pages, used to spot a new
	 * month or contact; 0 and null mean nothing has been written yet.
	 */
	long lastTime = 0;
	MmsMessage lastMessage = null;

	public MessageList(DiaryHandler handler) {
		this.handler = handler;
	}

	/**
	 * Builds one bucket per country code run, once only; later calls keep the first result.
	 * Messages whose getCountryCode is -1 get no bucket.
	 */
	public void buildBuckets() {
		if (buckets != null)
			return;

		buckets = new ArrayList(10);

		// The count helpers scan forward from a run's first message and stop at a different
		// country code, so messages must be grouped by country code first.
		sortByCountryCode();

		MmsMessage prev = null;
		for (int n = 0; n < messages.size(); n++) {
			MmsMessage msg = (MmsMessage) messages.get(n);

			if ((prev == null) || (compareCountryCode(msg, prev) != 0)) {
				int sent = countSentForCountryCode(msg, n);
				int received = countReceivedForCountryCode(msg, n);

				int countryCode = msg.getCountryCode();

				if (countryCode != -1) {
					CountBucket b = new CountBucket(countryCode, sent, received);
					this.buckets.add(b);
				}

			}

			prev = msg;
		}

	}

	private int compareCountryCode(MmsMessage first, MmsMessage second) {
		return first.countryCode - second.countryCode;
	}

	/**
	 * Compares the contact key first, then puts newer messages before older ones within a contact.
	 */
	private int compareDefault(MmsMessage first, MmsMessage second) {
		int addrComp = MmsMessage.compareMessages(first, second);
		if (addrComp != 0)
			return addrComp;

		return compareTimeSeconds(first, second);
	}

	private int compareTimeSeconds(MmsMessage first, MmsMessage second) {
		// With first at 5000 and second at 2000 this gives -3, which puts the newer message first;
		// differences under 1000 compare equal.
		return (int) ((second.timestamp - first.timestamp) / 1000);
	}

	public int compareMessages(MmsMessage first, MmsMessage second) {
		// Swapping the arguments turns the newest-first order into oldest first.
		if (sortMode == SORT_REVERSE_TIME)
			return compareTimeSeconds(second, first);

		if (sortMode == SORT_BY_COUNTRY_CODE)
			return compareCountryCode(first, second);

		return compareDefault(first, second);
	}

	public void initMessages() {
		messages = new ArrayList(100);
	}

	public void addMessage(MmsMessage msg) {
		messages.add(msg);
	}

	/**
	 * labels needs 12 slots and data needs 3 rows of 12: row 0 holds sent, row 1 received and row
	 * 2 all messages. With no messages it returns false and leaves both arrays untouched.
	 */
	public boolean computeMonthly(String labels[], int data[][]) {
		int count = messages.size();
		if (count == 0)
			return false;

		long mons[] = new long[12];
		int h;
		for (h = 0; h < 12; h++)
			mons[h] = 0L;
		for (h = 0; h < 3; h++)
			for (int i = 0; i < 12; i++)
				data[h][i] = 0;

		// Times are divided by 1,000,000, and the range from first to last message is cut into 12
		// equal bins that are at least 1 unit wide.
		long st = getStartTime() / 1000000L;
		long et = getEndTime() / 1000000L;

		int span = (int) (et - st) / 12;
		if (span == 0)
			span = 1;

		int prevbin = -1;
		int bin;
		long step = (long) span * 1000000L;
		// Label each bin at its middle
		long base = st * 1000000L + span * 1000000L / 2L;
		sortOldestFirst();
		for (int i = count - 1; i >= 0; i--) {
			MmsMessage msg = (MmsMessage) messages.get(i);
			long tm = msg.timestamp / 1000000L;
			// With st 1000 and et 1240 the span is 20, so a message at 1050 lands in bin 2; values
			// outside the range are clamped to bins 0 and 11.
			bin = (int) (tm - st) / span;
			if (bin < 0)
				bin = 0;
			if (bin >= 12)
				bin = 11;

			if (bin != prevbin)
				mons[bin] = msg.timestamp;
			else
				bin = prevbin;
			if (msg.outgoing)
				data[0][bin]++;
			else
				data[1][bin]++;
			data[2][bin]++;
			prevbin = bin;
		}

		int prev = 0;
		Calendar cal = Calendar.getInstance();

		// Each label uses the middle time of its bin. The first bin, and any bin whose year
		// differs from the previous one, shows month and year; the rest show month and day.
		for (int m = 0; m < 12; m++) {
			cal.setTimeInMillis(base);
			int year = cal.get(Calendar.YEAR);
			if ((m == 0) || (year != prev))
				labels[m] = HtmlWriter.formatShortMonthYear(base);
			else
				labels[m] = HtmlWriter.formatMonthDay(base);
			prev = year;
			base += step;
		}

		return true;
	}

	/**
	 * Fills 12 two-hour bins in data rows 0 (sent), 1 (received) and 2 (all), then turns each
	 * count into a whole percentage of all messages.
	 */
	public boolean computeHourly(int data[][]) {
		for (int h = 0; h < 3; h++)
			for (int i = 0; i < 12; i++)
				data[h][i] = 0;

		int count = messages.size();
		if (count == 0)
			return false;

		for (int i = 0; i < count; i++) {
			MmsMessage msg = (MmsMessage) messages.get(i);
			int h = msg.getHourOfDay();
			// Hours 0 to 23 halve to bins 0 to 11; an hour of 24 would give 12, which is folded
			// into bin 0.
			h /= 2;
			if (h == 12)
				h = 0;
			data[2][h]++;
			if (msg.outgoing)
				data[0][h]++;
			else
				data[1][h]++;
		}

		for (int b = 0; b < 3; b++) {
			for (int i = 0; i < 12; i++) {
				int old = data[b][i];
				// Integer division truncates, so 7 of 30 messages gives 23 and a row can sum to
				// less than 100.
				int pc = old * 100 / count;
				data[b][i] = pc;
			}

		}
		return true;
	}

	public void clearMessages() {
		messages.clear();
	}

	/**
	 * Takes the older of the SMS and MMS oldest dates and ignores MMS when it reports -1; a result
	 * of 0 is not cached and is recomputed on the next call.
	 */
	public long getStartTime() {
		if (cachedStart == 0) {
			long stime = handler.smsReader.getOldestDate();

			long mtime = handler.mmsReader.getOldestDate();

			if ((mtime >= stime) || (mtime == -1L))
				cachedStart = stime;
			else
				cachedStart = mtime;
		}

		return cachedStart;
	}

	/**
	 * Works like getStartTime but takes the newer of the two newest dates.
	 */
	public long getEndTime() {
		if (cachedEnd == 0) {
			long stime = handler.smsReader.getNewestDate();

			long mtime = handler.mmsReader.getNewestDate();

			if ((mtime <= stime) || (mtime == -1L))
				cachedEnd = stime;
			else
				cachedEnd = mtime;
		}

		return cachedEnd;
	}

	private int countReceivedForMessage(MmsMessage msg, int firstMatch) {
		return countSameSortKey(false, msg, firstMatch);
	}

	private int countReceivedForCountryCode(MmsMessage msg, int firstMatch) {
		return countSameCountryCode(false, msg, firstMatch);
	}

	private int countSentForMessage(MmsMessage msg, int firstMatch) {
		return countSameSortKey(true, msg, firstMatch);
	}

	private int countSentForCountryCode(MmsMessage msg, int firstMatch) {
		return countSameCountryCode(true, msg, firstMatch);
	}

	private int countSentAtTime(long timestamp, int first) {
		return countAtTime(true, timestamp, first);
	}

	private int countReceivedAtTime(long timestamp, int first) {
		return countAtTime(false, timestamp, first);
	}

	/**
	 * Counts sent messages in msg's month, starting from the first message with exactly msg's
	 * timestamp. countReceivedInMonth does the same for received messages.
	 */
	public int countSentInMonth(MmsMessage msg) {
		int count = 0;
		for (int n = 0; n < messages.size(); n++) {
			if (((MmsMessage) messages.get(n)).timestamp == msg.timestamp) {
				count = countSentAtTime(msg.timestamp, n);
				break;
			}
		}
		return count;
	}

	public int countReceivedInMonth(MmsMessage msg) {
		int count = 0;
		for (int n = 0; n < messages.size(); n++) {
			if (((MmsMessage) messages.get(n)).timestamp == msg.timestamp) {
				count = countReceivedAtTime(msg.timestamp, n);
				break;
			}
		}
		return count;
	}

	private boolean isSameMonth(MmsMessage prev, long timestamp) {
		if (prev == null)
			return false;
		return DiaryUtil.isSameMonth(prev.timestamp, timestamp);
	}

	/**
	 * Scans from firstMatch over messages of the requested direction only, so messages in the
	 * other direction neither count nor end the run. It stops at the first matching message from
	 * another month, which needs the list sorted oldest first so that each month is contiguous.
	 */
	private int countAtTime(boolean outgoing, long timestamp, int firstMatch) {
		int count = 0;
		for (int n = firstMatch; n < messages.size(); n++) {
			MmsMessage msg = (MmsMessage) messages.get(n);

			if (msg.outgoing != outgoing)
				continue;

			boolean same = isSameMonth(msg, timestamp);

			if (!same)
				break;

			count++;

		}
		return count;
	}

	/**
	 * Same run rule as countAtTime, keyed on country code.
	 */
	private int countSameCountryCode(boolean outgoing, MmsMessage msg, int firstMatch) {
		int count = 0;
		for (int n = firstMatch; n < messages.size(); n++) {
			MmsMessage tmsg = (MmsMessage) messages.get(n);

			if (tmsg.outgoing != outgoing)
				continue;

			int comp = compareCountryCode(msg, tmsg);

			if (comp != 0)
				break;

			count++;

		}
		return count;
	}

	/**
	 * Contact runs follow the same rule, so the list must be sorted by contact first.
	 */
	private int countSameSortKey(boolean outgoing, MmsMessage msg,
			int firstMatch) {
		int count = 0;
		for (int n = firstMatch; n < messages.size(); n++) {
			MmsMessage tmsg = (MmsMessage) messages.get(n);

			if (tmsg.outgoing != outgoing)
				continue;

			int comp = MmsMessage.compareMessages(msg, tmsg);

			if (comp != 0)
				break;

			count++;

		}
		return count;
	}

	@Override
	public int compare(Object first, Object second) {
		return compareMessages((MmsMessage) first, (MmsMessage) second);
	}

	/**
	 * Writes a month banner with that month's sent and received totals when this is the first
	 * message or it starts a month different from lastTime.
	 */
	private void notifyMessage(MmsMessage mess) throws IOException {
		if ((lastTime == 0) || !DiaryUtil.isSameMonth(lastTime, mess.timestamp)) {
			// Display a new month banner
			int received = countReceivedInMonth(mess);
			int sent = countSentInMonth(mess);
			handler.store.writeMonthTitle(mess, sent, received);
		}
	}

	public void writeDateTocEntries() throws IOException {
		if ((messages == null) || (messages.isEmpty()))
			return;

		sortOldestFirst();

		MmsMessage prev = null;
		for (int n = 0; n < messages.size(); n++) {
			MmsMessage msg = (MmsMessage) messages.get(n);
			// prev is null for the first message, so that message always opens an entry.
			if (!isSameMonth(prev, msg.timestamp)) {
				int sent = this.countSentAtTime(msg.timestamp, n);
				int received = this.countReceivedAtTime(msg.timestamp, n);

				String md = msg.getMonthKey();

				handler.store.writeDateTocEntry(msg.timestamp, sent, received, md);
			}
			prev = msg;
		}
	}

	/**
	 * Counts the month entries that writeDateTocEntries writes, one per run of same-month messages.
	 */
	public int getMonthCount() {
		if ((messages == null) || (messages.isEmpty()))
			return 0;

		sortOldestFirst();

		int count = 0;
		MmsMessage prev = null;
		for (int n = 0; n < messages.size(); n++) {
			MmsMessage msg = (MmsMessage) messages.get(n);
			if (!isSameMonth(prev, msg.timestamp))
				count++;
			prev = msg;
		}
		return count;
	}

	/**
	 * Writes one entry per contact run, with the run's sent and received counts, display address
	 * and key.
	 */
	public void writeConversationTocEntries() throws IOException {
		sortByContact();

		MmsMessage prev = null;
		for (int n = 0; n < messages.size(); n++) {
			MmsMessage msg = (MmsMessage) messages.get(n);
			int comp = MmsMessage.compareMessages(msg, prev);

			if (comp != 0) {
				int sent = this.countSentForMessage(msg, n);
				int received = this.countReceivedForMessage(msg, n);

				String site = msg.getDisplayAddress();
				String imagePath = msg.getKey();

				handler.store.writeConversationEntry(site, sent, received,
						imagePath);
			}
			prev = msg;
		}
	}

	/**
	 * Counts contact runs the same way, which gives the number of entries
	 * writeConversationTocEntries writes; it also re-sorts the list by contact.
	 */
	public int countDistinct() {
		sortByContact();
		int count = 0;
		MmsMessage prev = null;
		for (int n = 0; n < messages.size(); n++) {
			MmsMessage msg = (MmsMessage) messages.get(n);
			int comp = MmsMessage.compareMessages(msg, prev);

			if (comp != 0)
				count++;

			prev = msg;
		}
		return count;
	}

	/**
	 * Each sort sets its mode first, because compare reads sortMode while Collections.sort runs.
	 */
	public void sortByContact() {
		sortMode = SORT_DEFAULT;
		Collections.sort(messages, this);
	}

	public void sortOldestFirst() {
		sortMode = SORT_REVERSE_TIME;
		Collections.sort(messages, this);
	}

	public void sortByCountryCode() {
		sortMode = SORT_BY_COUNTRY_CODE;
		Collections.sort(messages, this);
	}

	/**
	 * Divides by 86,400,000 per day, so a 36-hour range gives 1 and anything under a day is raised
	 * to 1.
	 */
	public int daySpan() {
		long diff = getEndTime() - getStartTime();
		long days = diff / (1000 * 60 * 60 * 24);
		if (days == 0)
			days = 1;
		return (int) days;
	}

	public boolean isMainPageDone() {
		return mainPageDone;
	}

	public boolean isConversationsPageDone() {
		return conversationsPageDone;
	}

	public boolean isStatisticsPageDone() {
		return statisticsPageDone;
	}

	/**
	 * buildBuckets must have run first; after this call the bucket with the largest total comes
	 * first.
	 */
	public void prepareBuckets() {
		CountBucket.ensureComparator();
		Collections.sort(buckets, CountBucket.comparator);
	}

	/**
	 * Both prepare calls reuse the threads built once, but set the shared ThreadEntry comparator
	 * differently: here it uses plain message order, while prepareThreads uses total descending.
	 */
	public void prepareConversations() {
		buildThreads();
		ThreadEntry.disableTotalSort();
		Collections.sort(threads, ThreadEntry.threadComparator);
	}

	public void prepareThreads() {
		buildThreads();
		ThreadEntry.enableTotalSort();
		Collections.sort(threads, ThreadEntry.threadComparator);
	}

	/**
	 * Builds one entry per contact run, holding the run's first message and its counts; later
	 * calls keep the first list.
	 */
	public void buildThreads() {
		if (threads != null)
			return;

		int sent;
		int received;
		this.threads = new ArrayList(10);

		sortByContact();

		MmsMessage prev = null;
		for (int n = 0; n < messages.size(); n++) {
			MmsMessage msg = (MmsMessage) messages.get(n);
			int comp = MmsMessage.compareMessages(msg, prev);

			if (comp != 0) {
				sent = countSentForMessage(msg, n);
				received = countReceivedForMessage(msg, n);

				String title = msg.getKey();
				ThreadEntry t = new ThreadEntry(msg, sent, received, title);
				this.threads.add(t);
			}
			prev = msg;
		}

	}

	public boolean isDatePageDone() {
		return datePageDone;
	}

	/**
	 * After prepareThreads the first entry has the largest total, with ties going to message
	 * order.
	 */
	public String busiestContact() {
		prepareThreads();
		if (threads.size() == 0)
			return "No messages";
		ThreadEntry t = (ThreadEntry) threads.get(0);
		return t.message.getDisplayAddress();
	}

	public void writeStatisticsPage() throws IOException {
		statisticsPageDone = true;
		handler.store.generateStatisticsPage();
	}

	public void writeMainPage() throws IOException {
		mainPageDone = true;
		handler.store.generateDiary();
	}

	/**
	 * Sorts by contact and clears lastMessage, so the first writeNextConversationMessage writes a
	 * heading.
	 */
	public void startConversationsPage() throws IOException {
		conversationsPageStarted = true;
		sortByContact();
		lastMessage = null;
		handler.store.generateConversationsPage();
	}

	/**
	 * Must run before writeNextDateMessage, which relies on the oldest-first order.
	 */
	public void startDatePage() throws IOException {
		datePageStarted = true;
		sortOldestFirst();
		handler.store.generateDatePage();
	}

	public void endConversationsPage() throws IOException {
		conversationsPageDone = true;
		handler.store.finishPage();
	}

	public void endDatePage() throws IOException {
		datePageDone = true;
		handler.store.endDocument();
	}

	/**
	 * Returns false once every message is written. A heading with the contact's sent and received
	 * counts goes before each message whose key differs from the previous one; counting starts at
	 * cursor - 1, the index just read.
	 */
	public boolean writeNextConversationMessage() throws IOException {
		if (cursor >= messages.size())
			return false;

		MmsMessage msg = (MmsMessage) messages.get(cursor);
		cursor++;

		boolean diff = MmsMessage.compareMessages(lastMessage, msg) != 0;
		if (diff) {
			int sent = countSentForMessage(msg, cursor - 1);
			int received = countReceivedForMessage(msg, cursor - 1);
			handler.store.writeConversationMonthTitle(msg, sent, received);
		}

		lastMessage = msg;
		handler.store.writeMessage(msg);
		return true;
	}

	public boolean writeNextDateMessage() throws IOException {
		if (nextIndex >= messages.size())
			return false;

		MmsMessage msg = (MmsMessage) messages.get(nextIndex);

		notifyMessage(msg);

		// The second argument is the number of messages left, including this one: with 5 messages
		// the first call passes 5 and the last passes 1.
		handler.store.writeMessageAt(msg, messages.size() - nextIndex);

		nextIndex++;
		// Set after the banner check, so notifyMessage compares against the previous message's
		// month.
		lastTime = msg.timestamp;
		return true;
	}

	public boolean isConversationsPageStarted() {
		return conversationsPageStarted;
	}

	public boolean isAtEnd() {
		return nextIndex >= messages.size();
	}

	public boolean isDatePageStarted() {
		return datePageStarted;
	}
}
