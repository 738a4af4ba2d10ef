/*
 * Static helpers for writing generated HTML pages to a BufferedOutputStream: locale-aware month
 * and day labels, the shared CSS style block, the tag that ends the head and starts the body, and
 * writeText, through which every piece of markup here is encoded. The static useUtf16 flag chooses
 * the encoding for all of them, so a page should be written with one setting throughout. Because
 * writeBodyStart closes the head, writeStyles, whose style element belongs in the head, must be
 * written before it.
 */
package eu.garvoto.diary;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds no instance state; every member is static and useUtf16 is the only shared state.
 */
public class HtmlWriter {

	/**
	 * Public and mutable, so one change affects every later writeText call in the process; true
	 * writes UTF-16 without a byte order mark, false the platform default charset.
	 */
	public static boolean useUtf16 = true;

	/**
	 * Full month name and four-digit year in the device locale and default time zone, e.g. "March
	 * 2015" for an English locale. A new SimpleDateFormat per call keeps calls from sharing that
	 * non-thread-safe class.
	 */
	public static String formatLongMonthYear(long time) {
		Locale deviceLocale = Locale.getDefault();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("MMMM yyyy", deviceLocale);
		return simpledateformat.format(new Date(time));
	}

	public static void writeBodyStart(BufferedOutputStream os)
			throws IOException {
		// Closes the head element and opens the body, so anything meant for the head, such as the
		// writeStyles output, has to be written before this.
		writeText(os, "</head><body bgcolor=\"#808080\">");
	}

	/**
	 * Encodes the string with the charset chosen by useUtf16 and writes it to os; nothing is
	 * flushed here, so the caller must flush or close the stream.
	 */
	public static void writeText(BufferedOutputStream os, String s)
			throws IOException {
		// An empty string writes nothing in either encoding.
		if (s.length() == 0) {
			return;
		}
		// The flag is read on every call, so changing it partway through a page mixes two
		// encodings in one file.
		if (useUtf16) {
			// skip the two byte order mark bytes
			byte[] bytes = s.getBytes(Charset.forName("UTF-16"));
			// Java's UTF-16 encoder writes big-endian after a marker, e.g. "A" becomes FE FF 00 41
			// and only 00 41 is written, so successive calls join into one unmarked big-endian
			// stream.
			os.write(bytes, 2, bytes.length - 2);
		} else {
			// getBytes with no charset uses the platform default, which on Android is UTF-8, so
			// "é" becomes two bytes.
			byte[] bytes = s.getBytes();
			os.write(bytes, 0, bytes.length);
		}
	}

	/**
	 * Abbreviated month and year in the device locale, e.g. "Mar 2015" for an English locale,
	 * built fresh on each call like formatLongMonthYear.
	 */
	public static String formatShortMonthYear(long time) {
		Locale deviceLocale = Locale.getDefault();
		SimpleDateFormat simpledateformat = new SimpleDateFormat("MMM yyyy", deviceLocale);
		return simpledateformat.format(new Date(time));
	}

	/**
	 * Writes the whole CSS block in one writeText call. It defines the classes the generated pages
	 * can use: the summary circle and its labels, page and card titles, green, purple and yellow
	 * card text with matching hr rules and start-page link colors, sent messages aligned left and
	 * received aligned right at 550px wide, month headers, MMS images, alternating statRowA and
	 * statRowB table rows, and statistics chart boxes 300px and 420px tall.
	 */
	public static void writeStyles(BufferedOutputStream os) throws IOException {
		// Class names here are plain strings, so a renamed or removed class leaves the matching
		// elements unstyled without any error.
		String style = "<style type=\"text/css\">\n" +

				".circle {\n" +
				"-moz-border-radius: 150px/150px;\n" +
				"-webkit-border-radius: 150px 150px;\n" +
				"border-radius: 200px/200px;;\n" +
				"border: solid 3px;\n" +
				"border-color: rgb(45, 135, 201);\n" +
				"background: white;\n" +
				"width: 200px;\n" +
				"height: 200px;\n" +
				"text-align: center;\n" +
				"margin: 0px 200px 0px;\n" +
				"}\n" +

				".page_title_diary {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 40px;\n" +
				"color: rgb(184, 184, 184);\n" +
				"padding: 10px 0px 0px 0px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"}\n" +

				".page_sub_title_diary {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 20px;\n" +
				"color: rgb(184, 184, 184);\n" +
				"padding: 0px 0px 10px 0px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"}\n" +

				".total_title_in_circle {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 20px;\n" +
				"}\n" +

				".total_in_circle {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 40px;\n" +
				"color: rgb(45, 135, 201);\n" +
				"}\n" +

				".circle_date_start_label {\n" +
				"	font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"	font-size: 15px;\n" +
				"	padding: 20px 0px 10px 0px;\n" +
				"	margin: 0px 0px 0px 0px;\n" +
				"	color: rgb(10, 10, 10);\n" +
				"}\n" +

				".circle_date_end_label {\n" +
				"	font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"	font-size: 15px;\n" +
				"	padding: 5px 0px 0px 0px;\n" +
				"	margin: 0px 0px 0px 0px;\n" +
				"	color: rgb(10, 10, 10);\n" +
				"}\n" +

				".sent_received_text_title {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: #fff;\n" +
				"}\n" +

				".sent_received_text_title_numbers {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 40px;\n" +
				"color: #fff;\n" +
				"}\n" +

				".general_title_date {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 25px;\n" +
				"color: #fff;\n" +
				"}\n" +

				".start_end_text_title_date {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 20px;\n" +
				"color: #fff;\n" +
				"}\n" +

				".statistics_per_day_text {\n" +
				"	font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"	font-size: 12px;\n" +
				"	color: #fff;\n" +
				"}\n" +

				".contactsTableSentReceivedStats {\n" +
				"	width: 500px;\n" +
				"	padding: 4px 4px 4px 4px;\n" +
				"	margin: 0px 46px 0px 46px;\n" +
				"	background-color: rgb(200, 200, 200);\n" +
				"}\n" +

				".start_end_text_title {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: #fff;\n" +
				"}\n" +

				".card_title_text {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 25px;\n" +
				"padding: 0px 0px 0px 0px;\n" +
				"color: rgb(49, 49, 49);\n" +
				"}\n" +

				".card_msg_text {\n" +
				"width: 400px;\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: rgb(85, 85, 85);\n" +
				"}\n" +

				".card_green_msg_text {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: rgb(83, 195, 61);\n" +
				"}\n" +

				".table_of_contents_title_text {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"padding: 0px 0px 10px 0px;\n" +
				"font-size: 20px;\n" +
				"color: rgb(12, 12, 12);\n" +
				"}\n" +

				".sms_message_title {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: rgb(12, 12, 12);\n" +
				"padding: 0px 30px 0px 30px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"}\n" +

				".sms_message_text {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: rgb(12, 12, 12);\n" +
				"padding: 5px 30px 0px 30px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"}\n" +

				"hr.green {\n" +
				"border-top: 1px;\n" +
				"border-style: solid;\n" +
				"border-color: rgb(83, 195, 61);\n" +
				"width: 99%;\n" +
				"}\n" +

				".card_purple_msg_text {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: rgb(228, 84, 230);\n" +
				"}\n" +

				"hr.purple {\n" +
				"border-top: 1px;\n" +
				"border-style: solid;\n" +
				"border-color: rgb(228, 84, 230);\n" +
				"width: 99%;\n" +
				"}\n" +

				".card_yellow_msg_text {\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"font-size: 15px;\n" +
				"color: rgb(245, 177, 39);\n" +
				"}\n" +

				"hr.yellow {\n" +
				"border-top: 1px;\n" +
				"border-style: solid;\n" +
				"border-color: rgb(245, 177, 39);\n" +
				"width: 99%;\n" +
				"}\n" +

				".titleContainer {\n" +
				"width: 600px;\n" +
				"position: relative;\n" +
				"background-color: rgb(251, 250, 248);\n" +
				"text-align: center;\n" +
				"font-size: 25px;\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"padding: 10px 0px 0px 0px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"}\n" +

				".contentContainer {\n" +
				"width: 600px;\n" +
				"padding: 25px 0px 25px 0px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"background-color: rgb(239, 235, 230);\n" +
				"}\n" +

				".tableOfContentsContainer {\n" +
				"width: 600px;\n" +
				"padding: 20px 0px 0px 0px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"background-color: rgb(239, 235, 230);\n" +
				"}\n" +

				".statisticsPageContentsContainer {\n" +
				"width: 600px;\n" +
				"padding: 20px 0px 20px 0px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"background-color: rgb(239, 235, 230);\n" +
				"}\n" +

				".generalTitleContainer {\n" +
				"width: 600px;\n" +
				"padding: 0px 0px 25px 0px;\n" +
				"margin: 0px 0px 0px 0px;\n" +
				"background-color: rgb(79, 78, 78);\n" +
				"text-color: rgb(255, 255, 255);\n" +
				"}\n" +

				".startPageCardContainer {\n" +
				"width: 450px;\n" +
				"text-align: left;\n" +
				"padding: 10px 0px 5px 10px;\n" +
				"margin: 0px 0px 15px 0px;\n" +
				"background-color: rgb(255, 255, 255);\n" +
				"}\n" +

				".licenseGeneralInfoContainer {\n" +
				"	width: 450px;\n" +
				"	text-align: center;\n" +
				"	padding: 20px 20px 20px 20px;\n" +
				"	margin: 20px 0px 20px 0px;\n" +
				"	background-color: rgb(255, 0, 0);\n" +
				"	color: #fff;\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"}\n" +

				".msgContainer_sent {\n" +
				"width: 550px;\n" +
				"text-align: left;\n" +
				"background-color: rgb(255, 255, 255);\n" +
				"padding: 10px 0px 10px 0px;\n" +
				"margin: 0px 25px 25px 25px;\n" +
				"}\n" +

				".msgContainer_received {\n" +
				"width: 550px;\n" +
				"text-align: right;\n" +
				"background-color: rgb(255, 255, 255);\n" +
				"padding: 10px 0px 10px 0px;\n" +
				"margin: 0px 25px 25px 25px;\n" +
				"}\n" +

				".monthTitleContainer {\n" +
				"width: 520px;\n" +
				"text-align: left;\n" +
				"background-color: rgb(79, 78, 78);\n" +
				"color: rgb(255,255,255);\n" +
				"padding: 10px 0px 10px 30px;\n" +
				"margin: 0px 25px 25px 25px;\n" +
				"font-family: HelveticaNeue; Arial; Tahoma; Verdana; sans-serif;\n" +
				"}\n" +

				"img.mms_image_large {\n" +
				"width: 500px;\n" +
				"padding: 15px 0px 0px 0px;\n" +
				"}\n" +

				"img.mms_image_small {\n" +
				"}\n" +

				"a.toc:link {\n" +
				"color: rgb(45, 135, 201);\n" +
				"}\n" +

				"a.toc:visited {\n" +
				"color: rgb(45, 135, 201);\n" +
				"}\n" +

				"a.start_page_card:link {\n" +
				"	color: rgb(0, 0, 0);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				"a.start_page_card:visited {\n" +
				"	color: rgb(0, 0, 0);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				"a.start_page_green:link {\n" +
				"	color: rgb(83, 195, 61);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				"a.start_page_green:visited {\n" +
				"	color: rgb(83, 195, 61);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				"a.start_page_yellow:link {\n" +
				"	color: rgb(245, 177, 39);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				"a.start_page_yellow:visited {\n" +
				"	color: rgb(245, 177, 39);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				"a.start_page_purple:link {\n" +
				"	color: rgb(228, 84, 230);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				"a.start_page_purple:visited {\n" +
				"	color: rgb(228, 84, 230);\n" +
				"	text-decoration:none;\n" +
				"}\n" +

				".myTableData {\n" +
				"padding: 15px;\n" +
				"}\n" +

				".statRowA {background-color:rgb(239, 235, 230);color:rgb(0,0,0);font-size:15px;font-family:Trebuchet MS, Verdana, Helvetica, Univers, Arial;}\n" +

				".statRowB {background-color:rgb(251, 250, 248);color:rgb(0,0,0);font-size:15px;font-family:Trebuchet MS, Verdana, Helvetica, Univers, Arial;}\n" +

				".statistics_google_table {\n" +
				"	width: 600px;\n" +
				"	height: 300px;\n" +
				"	text-align: center;\n" +
				"	background-color: rgb(255, 255, 255);\n" +
				"	padding: 0px 0px 0px 0px;\n" +
				"	margin: 25px 0px 0px 0px;\n" +
				"}\n" +

				".statistics_google_table_large {\n" +
				"	width: 600px;\n" +
				"	height: 420px;\n" +
				"	text-align: center;\n" +
				"	background-color: rgb(255, 255, 255);\n" +
				"	padding: 0px 0px 0px 0px;\n" +
				"	margin: 25px 0px 0px 0px;\n" +
				"}\n" +

				"</style>\n";

		// Encoded like any other text, so with useUtf16 set the style block is written as UTF-16
		// too.
		writeText(os, style);
	}

	/**
	 * Abbreviated month, a hyphen and the day in the device locale and default time zone, e.g.
	 * "Mar-7" for an English locale.
	 */
	public static String formatMonthDay(long time) {
		Locale deviceLocale = Locale.getDefault();
		// The single d gives no leading zero, so the 7th prints as 7 and the 17th as 17.
		SimpleDateFormat simpledateformat = new SimpleDateFormat("MMM-d", deviceLocale);
		return simpledateformat.format(new Date(time));
	}


}
