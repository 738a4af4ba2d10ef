/*
 * Records one conversation's first message with its sent, received and combined counts. Such
 * entries are ordered through one shared static comparator whose flag chooses between message
 * order alone and total descending, with message order breaking ties.
 */
package eu.garvoto.diary;

import java.util.Comparator;

public class ThreadEntry implements Comparator {

	int sentCount;
	int receivedCount;
	int total;
	String title;
	/**
	 * Created lazily by the enable and disable calls; because every sort shares this instance, the
	 * last call decides the order.
	 */
	static ThreadEntry threadComparator = null;
	MmsMessage message;
	private boolean sortByTotal = false;

	public ThreadEntry(MmsMessage message, int sentCount, int receivedCount, String title) {
		this.message = message;
		this.sentCount = sentCount;
		this.receivedCount = receivedCount;
		this.title = title;
		this.total = this.sentCount + this.receivedCount;
	}

	public static void enableTotalSort() {
		ensureComparator();
		threadComparator.sortByTotal = true;

	}

	public static void disableTotalSort() {
		ensureComparator();
		threadComparator.sortByTotal = false;

	}

	private static void ensureComparator() {
		if (threadComparator == null)
			threadComparator = new ThreadEntry(null, 0, 0, null);
	}

	public int compareEntries(ThreadEntry thr1, ThreadEntry thr2) {
		// Optionally sort by total descending, then by message order
		if (this.sortByTotal) {
			// Totals 3 and 8 give 5, so the busier thread sorts first.
			if (thr1.total != thr2.total)
				return thr2.total - thr1.total;

		}

		return MmsMessage.compareMessages(thr1.message, thr2.message);
	}

	@Override
	public int compare(Object first, Object second) {
		return this.compareEntries((ThreadEntry) first, (ThreadEntry) second);
	}

}
