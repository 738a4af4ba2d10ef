/*
 * Stateless static helpers: chunked stream copying, copying a raw Android resource into a file
 * through copyStream, phone number checks, and comparing two timestamps by calendar month.
 */
package eu.garvoto.diary;

import android.content.res.Resources;
import android.telephony.PhoneNumberUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class DiaryUtil {

	/**
	 * Copies in 4096-byte chunks until read returns -1 and returns the byte total; neither stream
	 * is closed or flushed here, so the caller owns both.
	 */
	public static long copyStream(InputStream in, OutputStream out) throws IOException {
		long totalWritten = 0;
		byte[] buff = new byte[4096];
		int written;
		while ((written = in.read(buff)) != -1) {
			out.write(buff, 0, written);
			totalWritten += written;
		}
		return totalWritten;
	}

	/**
	 * Null fails but an empty string passes, since the loop never runs; each character must be
	 * dialable per PhoneNumberUtils or be a space, '+', '-' or 'p'.
	 */
	public static boolean isDialableNumber(String number) {
		if (number == null) return false;
		int length = number.length();
		for (int i = 0; i < length; i++) {
			char c = number.charAt( i );
			if (PhoneNumberUtils.isDialable(number.charAt( i ))) continue;
			if (c == ' ') continue;
			if (c == '+') continue;
			if (c == '-') continue;
			if (c == 'p') continue;
			return false;
		}
		return true;
	}

	/**
	 * Region "ZZ" sets no default country, so only '+'-prefixed international numbers parse, e.g.
	 * "+44 20 7946 0000" gives 44; failures print to stderr and give -1.
	 */
	public static int parsePhoneNumber(String number) {
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		int result;
		try {
			result = phoneUtil.parse(number, "ZZ").getCountryCode();
		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: " + e.toString());
			return -1;
		}
		return result;
	}

	/**
	 * Replaces any file at path/name; the output closes before the input even if the copy throws,
	 * and the IOException still reaches the caller.
	 */
	public static void copyRawResourceToFile(int resourceId, String path, String name, Resources resources) throws IOException {
		InputStream inputStream = resources.openRawResource(resourceId);
		try {
			String fileName = path + "/" + name;
			FileOutputStream outputStream = new FileOutputStream(fileName);
			try {
				copyStream(inputStream, outputStream);
			} finally {
				outputStream.close();
			}
		} finally {
			inputStream.close();
		}
	}


	/**
	 * Compares the year too, in the default time zone, so January 2020 and January 2021 differ.
	 */
	public static boolean isSameMonth(long timeA, long timeB) {
		Calendar calendarA = Calendar.getInstance();
		calendarA.setTimeInMillis(timeA);
		Calendar calendarB = Calendar.getInstance();
		calendarB.setTimeInMillis(timeB);
		return calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR) &&
				calendarA.get(Calendar.MONTH) == calendarB.get(Calendar.MONTH);

	}
}
