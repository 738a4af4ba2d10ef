/*
 * Holds sent, received and combined counts for one country code; a lazily created shared instance
 * serves as the comparator that orders buckets by largest total first.
 */
package eu.garvoto.diary;

import java.util.Comparator;

/**
 * Counts for one country code run. The static comparator instance orders buckets largest total
 * first.
 */
public class CountBucket implements Comparator {
	public int receivedTotal;
	public int sentTotal;
	public int total;
	public int countryCode;
	public static CountBucket comparator;

	public CountBucket(int countryCode, int sent, int received) {
		this.receivedTotal = received;
		this.sentTotal = sent;
		this.total = this.receivedTotal + this.sentTotal;
		this.countryCode = countryCode;
	}

	/**
	 * Call this before sorting with comparator, because the field stays null until then.
	 */
	public static void ensureComparator() {
		if (comparator == null)
			comparator = new CountBucket(-1, 0, 0);
	}

	public int compareTotals(CountBucket c1, CountBucket c2) {
		// Totals 5 and 9 give 9 minus 5, so the bucket with 9 sorts first.
		return c2.total - c1.total;
	}

	@Override
	public int compare(Object first, Object second) {
		return this.compareTotals((CountBucket) first, (CountBucket) second);
	}
}
