/*
 * Writes one diary export as linked HTML pages on external storage. generateDiary chooses a
 * timestamped folder under the root, writes the index page and copies its images.
 * generateDatePage, generateConversationsPage and generateStatisticsPage then reuse the shared
 * stream fields for the other pages. Each page goes through openFile (which writes the header),
 * then HtmlWriter.writeBodyStart, then content written through writeLine, then writeFooter, which
 * flushes and closes the stream. The date and conversation pages stay open after their generate
 * call so the caller can append months and messages, ending with closePage or finishPage. Totals,
 * dates and table-of-contents entries come from the readers and diaryPages held by the
 * DiaryHandler.
 */
package eu.garvoto.diary;

import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one diary as a set of HTML pages into a folder named by a timestamp under the GarvoTo
 * root. At most one page file is open at a time, held in fileStream and outputStream.
 */
public class DiaryWriter {

    /**
     * These relative names are used both to build the paths openFile creates and as href targets
     * in cards and table-of-contents links, so the links keep matching the files.
     */
    public static String	indexFileName = "GarvoTo.html";
    public static String	dateFileName = "diary_date.html";
    public static String	statisticsFileName = "diary_statistics.html";
    public static String	conversationsFileName = "diary_conversations.html";

    /**
     * Full path of the index page, set by generateDiary.
     */
    String		mainFilePath;
    /**
     * Holds the only open page: openFile sets both streams and closeStreams clears them, so
     * writeLine writes into whichever page was opened last.
     */
    FileOutputStream	fileStream;
    BufferedOutputStream	outputStream;

    /**
     * Set by loadLabels; writeDirectionLabel reads sentLabel and receivedLabel, which stay null
     * until loadLabels runs.
     */
    String 		fromLabel;
    String 		toLabel;
    String 		receivedLabel;
    String 		sentLabel;

    File outputFile;

    /**
     * Folder name of the current diary, replaced by currentTimestamp in generateDiary.
     */
    private String timestamp = "not initialized";
    /**
     * Path of the current diary folder with no trailing slash. It is null until generateDiary sets
     * it, and openFile, the page generators and writeAttachments all depend on it.
     */
    String diaryDirectory = null;
    /**
     * Supplies resources, the SMS and MMS readers used for totals, and diaryPages for dates,
     * counts and table-of-contents entries.
     */
    DiaryHandler context;
    /**
     * Created anew each time generateStatisticsPage runs.
     */
    StatisticsWriter statisticsPage;

    public DiaryWriter(DiaryHandler handler) {
        context = handler;
    }

    /**
     * Null passes through as null rather than being encoded; when concatenated into markup it
     * appears as the text null.
     */
    private static String htmlEncode(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private void writeConversationTableOfContents() throws IOException {
        writeTableOfContents(false);
    }

    private void writeDateTableOfContents() throws IOException {
        writeTableOfContents(true);
    }

    /**
     * The notice is written only when LicenseChecker reports an invalid signature; otherwise
     * nothing is added to the page.
     */
    private void writeLicenseInfo() throws IOException {
        boolean valid = LicenseChecker.isSignatureValid(context.context);
        if (valid == false) {
            Resources res = context.getResources();
            String header = res.getString(R.string.garvoto_license_info);
            String body = res
                    .getString(R.string.garvoto_license_info_msg);

            writeLine("");
            writeLine("<div class=\"licenseGeneralInfoContainer\">");
            writeLine("  " + header + "<br/><br/>");
            writeLine("  " + body);
            writeLine("</div>");
        }
    }

    /**
     * getRootDirectory already ends with a slash, so the name is appended directly with no
     * separator added.
     */
    public static String resolvePath(String subDirectoryName) {
        String rootDirectory = getRootDirectory();
        return rootDirectory + subDirectoryName;
    }

    /**
     * The part after # must equal the name attribute written on the target page, and htmlEncode is
     * applied the same way on both sides so the two match.
     */
    private void writeTocEntry(int sentCount, int receivedCount, String tocLabel, String fileName, String nameToLinkTo) throws IOException {
        String anchor = htmlEncode(nameToLinkTo);
        writeLine("    <a class=\"toc\"href=\"" + fileName + "#" + anchor + "\">" + tocLabel + "</a><br>");
    }

    /**
     * Opens a table, row and cell plus the titleContainer div, then closes only the div. The cell
     * stays open for page content, and on pages finished with closePage its trailing td, tr and
     * table tags close it.
     */
    private void writeTitle(String titleHeader, String subHeader) throws IOException {
        writeLine("<table width=\"100%\">\n\t<tr>\n\t<td align=\"center\">\n\t\t\t<div class=\"titleContainer\">\n\t\t\t<div class=\"page_title_diary\">" + titleHeader + "</div>\n");

        if (subHeader != null) {
            writeLine("\t<div class=\"page_sub_title_diary\">" + subHeader + "</div>\n");
        }

        writeLine("</div>");

    }

    /**
     * Builds a two-column table: a spacer row, a row with the two values styled by className, and
     * a row with the two captions. It serves both the sent/received totals and the first/last
     * dates.
     */
    private void writeGeneralTitle(String leftNumber, String rightNumber, String leftText, String rightText, String className) throws IOException {
        writeLine("<div class=\"generalTitleContainer\" align=\"center\">\n" + "\t<table align=\"center\" width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">\n" + "\t\t<tr>\n" + "\t\t\t<td width=\"50%\">&nbsp;</td>\n" + "\t\t\t<td width=\"50%\">&nbsp;</td>\n" + "\t\t</tr>\n" + "\t\t<tr>\n" + "\t\t\t<td align=\"center\">\n"
                + "\t\t\t\t<div class=\"" + className + "\">" + leftNumber + "</div>\n" + "\t\t\t</td>\n" + "\t\t\t<td align=\"center\">\n"
                + "\t\t\t\t<div class=\"" + className + "\">" + rightNumber + "</div>\n" + "\t\t\t</td>\n" + "\t\t</tr>\n" + "\t\t<tr>\n" + "\t\t\t<td align=\"center\">\n"
                + "\t\t\t\t<div class=\"sent_received_text_title\">" + leftText + "</div>\n" + "\t\t\t</td>\n" + "\t\t\t<td align=\"center\">\n"
                + "\t\t\t\t<div class=\"sent_received_text_title\">" + rightText + "</div>\n" + "\t\t\t</td>\n" + "\t\t</tr>\n" + "\t</table>\n" + "</div>");

    }

    /**
     * Each card is one table row: an icon cell on the left and a container on the right. The
     * title, message, arrow and footer in that container all link to href. The image names must
     * exist in the diary folder, which copyResources provides.
     */
    private void writeStartPageCard(String title, String msg, String footerText, String footerStyle, String hrStyle, String iconImage, String arrowImage, String linkStyle, String href) throws IOException {
        writeLine("\t\t<tr>\n"
                + "<td align=\"center\" valign=\"top\"><br/>"
                + "\t\t<a class=\"start_page_card\" href=\""
                + href
                + "\">\n"
                + "           <img align=\"top\" hspace=\"0\" vspace=\"0\" src=\""
                + iconImage
                + "\">"
                + "            <br/></a>\n"
                + "       <img align=\"top\" hspace=\"0\" vspace=\"0\" src=\"dotted_line.png\"> "
                + "</td>"
                + "\n"
                + "<td align=\"center\">\n"
                + "\t<div class=\"startPageCardContainer\">\n"
                + "\t\t<div class=\"card_title_text\">"
                + "\t\t<a class=\"start_page_card\" href=\""
                + href
                + "\">\n"
                + title
                + "</a></div>\n"
                + "\t\t<br />\n"

                + "\t\t<div class=\"card_msg_text\">"
                + "\t\t<a class=\"start_page_card\" href=\""
                + href
                + "\">\n"
                + msg
                + "</a></div>\n"

                + "\t\t<a class=\"start_page_card\" href=\""
                + href
                + "\">\n"
                + "\t\t  <img align=\"right\" src=\""
                + arrowImage
                + "\"/>\n"
                + "\t\t</a>&nbsp;<br />\n"

                + "\t\t<hr class=\""
                + hrStyle
                + "\"/>\n"
                + "\t\t<div class=\""
                + footerStyle
                + "\"> \n"
                + "\t\t<a class=\""
                + linkStyle
                + "\" href=\""
                + href
                + "\">\n"
                + "\t\t<b>"
                + footerText
                + "\n"
                + "\t\t</b></a>\n"
                + "\t\t</div>\n"
                + "\t</div>\n"
                + "</td>\n"
                + "</tr>");

    }

    private void writeMessageBlock(
            String contactName,
            String contactInfo,
            String address,
            String szTime,
            String msgBody,
            boolean sent,
            MmsMessage mms,
            int smsIndex) throws IOException {
        // For example, sent true gives msgContainer_sent and false gives msgContainer_received.
        String directionStyle = sent ? "msgContainer_sent" : "msgContainer_received";
        writeLine("<div class=\"" + directionStyle + "\">");
        writeLine("<div class=\"sms_message_title\">");
        writeLabeledValue(contactName, address);
        writeDirectionLabel(sent, szTime, smsIndex);
        writeLine("</div>");

        writeLine("<div class=\"sms_message_text\">");
        writeText(msgBody);
        writeAttachments(mms);
        writeLine("</div>");
        writeLine("</div>");
    }

    /**
     * Writes the opening markup, lets diaryPages write its entries into this same open stream,
     * then closes the markup. The entries land inside the list only because diaryPages writes
     * between these two writeLine calls.
     */
    private void writeTableOfContents(boolean isDateTableOfContents) throws IOException {
        writeLine("<div class=\"tableOfContentsContainer\">\n" + "<table width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">\n" + "\t<tr>\n" + "\t\t<td width=\"10%\">&nbsp;</td>\n"
                + "\t\t<td width=\"90%\">&nbsp;</td>\n" + "\t</tr>\n" + "\t<tr>\n" + "\t\t<td></td>\n" + "\t\t<td align=\"left\">\n"
                + "\t\t\t<div class=\"table_of_contents_title_text\"> " + context.getResources().getString(R.string.garvoto_date_table_of_contents) + "</div>\n"
                + "\t\t\t<div class=\"table_of_contents_text\">\n");

        // True lists months for the date page; false lists conversations.
        if (isDateTableOfContents) {
            context.diaryPages.writeDateTocEntries();
        } else {
            context.diaryPages.writeConversationTocEntries();
        }

        writeLine("\t\t</div>\n" + "\t</td>\n" + "</tr>\n" + "</table>\n" + "&nbsp;<br />\n" + "</div>");
    }

    private void writeDirectionLabel(boolean sent, String szTime, int indexInFolder) throws IOException {
        // Shows sentLabel or receivedLabel followed by the formatted time.
        String directionLabel = sent ? sentLabel : receivedLabel;
        writeLine("    <small>");
        writeLine("       " + directionLabel + " " + szTime);
        writeLine("    </small>");
    }

    /**
     * For example, resolvePath("x") gives ".../GarvoTo/x", and this returns
     * ".../GarvoTo/x/GarvoTo.html".
     */
    public static String indexPath(String subDirectoryName) {
        String rootDir = resolvePath(subDirectoryName);
        return rootDir + "/" + indexFileName;
    }

    /**
     * Each attachment is exported into the diary folder and referenced by its returned path. A
     * null export writes nothing.
     */
    private void writeAttachments(MmsMessage mms) throws IOException {

        if (mms == null) {
            return;
        }

        int numAttachments = mms.getAttachmentCount();
        for (int i = 0; i < numAttachments; ++i) {
            MmsAttachment attach = mms.exportAttachment(i, diaryDirectory);
            if (attach != null) {
                if (attach.isNotVideo()) {
                    // Images wider than 500 pixels get the large style: a width of 640 gives
                    // mms_image_large, and a width of 500 gives mms_image_small.
                    if (attach.options.outWidth > 500) {
                        writeLine("<br/><img class=\"mms_image_large\" src=\"" + attach.path + "\"/>");
                    } else {
                        writeLine("<br/><img class=\"mms_image_small\" src=\"" + attach.path + "\"/>");
                    }
                } else if (attach.isVideo()) {
                    String text = context.getResources().getString(R.string.garvoto_video_link_click_to_play);
                    writeLine("<br/><a href=\"" + attach.path + "\">" + text + "</a>");
                }
            }
        }
    }

    private void writeMessageRecord(MmsMessage sms, int smsIndex) throws IOException {
        String timeString = sms.getFormattedDate();

        String address = sms.address;
        // contactInfo stays null. The body goes to writeText as ready HTML, unlike the name and
        // address, which writeLabeledValue encodes.
        String contactInfo = null;
        String body = sms.getBody();
        writeMessageBlock(sms.contactName, contactInfo, address, timeString, body, sms.outgoing, sms, smsIndex);
    }

    private void writeLabeledValue(String displayName, String address) throws IOException {
        // With a name, the bold name is followed by the address; without one, the address alone is
        // shown in bold.
        if (displayName != null) {
            writeLine("    <b>" + htmlEncode(displayName) + "</b> &nbsp;&nbsp;" + htmlEncode(address) + "<br/>");
        } else {
            writeLine("    <b>" + htmlEncode(address) + "</b>");
        }
    }

    // Timestamp used as the name of a diary folder
    static String currentTimestamp() {
        // The pattern keeps only digits, dashes and underscores so the result can serve as a
        // folder name. Two diaries created within the same second get the same name, and openFile
        // then throws because the index file already exists.
        long now = System.currentTimeMillis();
        java.util.Locale locale = java.util.Locale.getDefault();
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd__HH-mm-ss", locale);

        String szTimeCreated = sdf.format(new java.util.Date(now));
        return szTimeCreated;
    }

    // Delete directory and all its content
    private static void deleteDirectory(String dirPath) {
        // Only direct children are deleted, then the folder itself. File.delete returns false
        // instead of throwing, so a child that cannot be removed, such as a non-empty subfolder,
        // leaves the folder in place without any error.
        File rootDir = new File(dirPath);
        String[] children = rootDir.list();

        if (children != null) {
            for (int i = 0; i < children.length; ++i) {
                File file = new File(rootDir, children[i]);
                file.delete();
            }
        }

        rootDir.delete();
    }

    public static String getRootDirectory() {
        // The root is always the external storage directory plus GarvoTo, with a trailing slash.
        String extStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        return extStorageDir + "/GarvoTo/";
    }

    private void createNoMediaFile(String directoryPath) throws IOException {
        // directoryPath must end with a separator because the name is appended directly. A
        // .nomedia file makes the Android media scanner skip the folder. createNewFile returns
        // false rather than failing when the file already exists, so repeated diaries share one
        // marker.
        String filenameNoMedia = directoryPath + ".nomedia";
        File noMediaFile = new File(filenameNoMedia);
        noMediaFile.createNewFile();

    }

    private void writeText(String body) throws IOException {
        // The body is already HTML: MmsMessage.toHtml escaped its text and put in the smileys.
        if (body != null) {
            writeLine("    " + body);
        }
    }

    public static boolean isStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means read and write access; availability also requires a non-null
        // directory object.
        boolean isAvailable = Environment.MEDIA_MOUNTED.equals(state);

        // If we can't access to the memory card it might just not be there
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (externalStorageDirectory == null) {
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Closing the buffered stream flushes it and closes the underlying file stream, so the second
     * close has nothing left to do. Errors are printed and swallowed, and both fields are nulled
     * so the next openFile starts fresh.
     */
    private void closeStreams() {
        try {
            if (outputStream != null) {
                outputStream.close();
            }

            if (fileStream != null) {
                fileStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        outputStream = null;
        fileStream = null;
    }

    private void writeMainTotals() throws IOException {
        int sms_sent = context.smsReader.getSentCount();
        int sms_received = context.smsReader.getInboxCount();
        int mms_sent = context.mmsReader.getSentCount();
        int mms_received = context.mmsReader.getInboxCount();

        // The left number is all sent messages and the right all received ones; for example, 10
        // SMS and 2 MMS sent give 12.
        int sent = sms_sent + mms_sent;
        int received = sms_received + mms_received;

        String leftTotal = "" + sent;
        String rightTotal = "" + received;

        Resources res = context.getResources();
        String leftText = res.getString(R.string.garvoto_diary_main_title_sent);
        String rightText = res.getString(R.string.garvoto_diary_main_title_received);
        String style = "sent_received_text_title_numbers";

        writeGeneralTitle(leftTotal, rightTotal, leftText, rightText, style);
    }

    /**
     * Writes three cards in fixed order, each footer filling a count or name into its format
     * resource. The month count links to the date page, distinct contacts to conversations, and
     * the busiest contact to statistics.
     */
    private void writeMainCards() throws IOException {
        openMainCards();

        String title;
        String msg;
        String footer;

        Resources res = context.getResources();

        int numMonths = context.diaryPages.getMonthCount();
        title = res.getString(R.string.garvoto_diary_main_card_date_title);
        msg = res.getString(R.string.garvoto_diary_main_card_date_body);
        footer = String.format(res.getString(R.string.garvoto_diary_main_card_date_footer), numMonths);
        writeStartPageCard(title, msg, footer, "card_green_msg_text", "green", "date_icon.png", "date_arrow.png", "start_page_green", dateFileName);

        int numContacts = context.diaryPages.countDistinct();
        title = res.getString(R.string.garvoto_diary_main_card_contact_title);
        msg = res.getString(R.string.garvoto_diary_main_card_contact_body);
        footer = String.format(res.getString(R.string.garvoto_diary_main_card_contact_footer), numContacts);
        writeStartPageCard(title, msg, footer, "card_purple_msg_text", "purple", "contacts_icon.png", "contacts_arrow.png", "start_page_purple", conversationsFileName);

        String statisticsSummary = this.context.diaryPages.busiestContact();
        title = res.getString(R.string.garvoto_diary_main_card_statistics_title);
        msg = res.getString(R.string.garvoto_diary_main_card_statistics_body);
        footer = String.format(res.getString(R.string.garvoto_diary_main_card_statistics_footer), statisticsSummary);
        writeStartPageCard(title, msg, footer, "card_yellow_msg_text", "yellow", "stats_icon.png", "stats_arrow.png", "start_page_yellow", statisticsFileName);

        closeMainCards();
    }

    /**
     * Closes the table and div that openMainCards opened; the two must be written as a pair around
     * the cards.
     */
    private void closeMainCards() throws IOException {
        String str = "</table> </div>";
        writeLine(str);
    }

    private void openMainCards() throws IOException {

        String str = "<div class=\"contentContainer\" align=\"center\">\n" + "<table align=\"center\" width=\"90%\" cellspacing=\"0\" cellpadding=\"2\">\n" + "<tr>\n" + "<td width=\"20%\">&nbsp;</td>\n"
                + "<td width=\"80%\">&nbsp;</td>\n" + "</tr>";
        writeLine(str);

    }

    private void writeCircleTotal() throws IOException {

        long firstDate = context.diaryPages.getStartTime();
        long lastDate = context.diaryPages.getEndTime();

        // DateFormat.format accepts a Number as milliseconds, so the long start and end times are
        // formatted directly in the default locale.
        String szFirstDate = java.text.DateFormat.getDateInstance().format(firstDate);
        String szLastDate = java.text.DateFormat.getDateInstance().format(lastDate);

        String middleTitle = context.getResources().getString(R.string.garvoto_diary_main_title_total);

        int sms_sent = context.smsReader.getSentCount();
        int sms_received = context.smsReader.getInboxCount();
        int mms_sent = context.mmsReader.getSentCount();
        int mms_received = context.mmsReader.getInboxCount();

        // All four counts are summed, for example 10 + 2 + 3 + 20 = 35.
        int total = sms_sent + mms_sent + mms_received + sms_received;
        String str = "<div class=\"circle\">\n" + "<img />\n" + "<div class=\"circle_date_start_label\">" + szFirstDate + "</div>\n"
                + "<div class=\"total_title_in_circle\"><b>" + middleTitle + "</b></div>\n" + "<div class=\"total_in_circle\">" + total + "</div>\n"
                + "<div class=\"circle_date_end_label\">" + szLastDate + "</div>\n" + "</div>\n" + "";
        writeLine(str);
    }

    /**
     * The cards refer to these images by bare file name, so they must sit beside the index page in
     * the diary folder.
     */
    private void copyResources() throws IOException {
        Resources res = context.getResources();

        DiaryUtil.copyRawResourceToFile(R.raw.contacts_icon, diaryDirectory, "contacts_icon.png", res);
        DiaryUtil.copyRawResourceToFile(R.raw.contacts_arrow, diaryDirectory, "contacts_arrow.png", res);
        DiaryUtil.copyRawResourceToFile(R.raw.date_arrow, diaryDirectory, "date_arrow.png", res);
        DiaryUtil.copyRawResourceToFile(R.raw.date_icon, diaryDirectory, "date_icon.png", res);
        DiaryUtil.copyRawResourceToFile(R.raw.stats_arrow, diaryDirectory, "stats_arrow.png", res);
        DiaryUtil.copyRawResourceToFile(R.raw.stats_icon, diaryDirectory, "stats_icon.png", res);
        DiaryUtil.copyRawResourceToFile(R.raw.dotted_line, diaryDirectory, "dotted_line.png", res);
        DiaryUtil.copyRawResourceToFile(R.raw.smile_regular, diaryDirectory, "smile_regular.gif", res);
        DiaryUtil.copyRawResourceToFile(R.raw.smile_teeth, diaryDirectory, "smile_teeth.gif", res);
        DiaryUtil.copyRawResourceToFile(R.raw.smile_embaressed, diaryDirectory, "smile_embaressed.gif", res);
        DiaryUtil.copyRawResourceToFile(R.raw.smile_sad, diaryDirectory, "smile_sad.gif", res);
        DiaryUtil.copyRawResourceToFile(R.raw.smile_wink, diaryDirectory, "smile_wink.gif", res);
        DiaryUtil.copyRawResourceToFile(R.raw.smile_baringteeth, diaryDirectory, "smile_baringteeth.gif", res);
    }

    /**
     * Leaves the head element open after the styles. Every page generator follows with
     * HtmlWriter.writeBodyStart, and the statistics page writes its charts in between.
     */
    private void writeHeader() throws IOException {
        String title = context.getResources().getString(R.string.garvoto_diary_title);
        writeLine("<!-- SMS and MMS Diary created by the SMS Diary program for Android phones http://www.app-site.example  -->");
        writeLine("");
        writeLine("<!DOCTYPE html>");
        writeLine("<html>");
        writeLine("<head>");
        writeLine("<title>" + title + "</title>");
        writeLine("");
        writeLine("");

        HtmlWriter.writeStyles(outputStream);
    }

    /**
     * Afterwards both stream fields are null, so any further write needs a new openFile.
     */
    private void writeFooter() throws IOException {
        writeLine("</body>");
        writeLine("</html>");
        outputStream.flush();
        closeStreams();
    }

    /**
     * Uses the same two-column layout as the totals, with the first and last message dates as the
     * values.
     */
    private void writeDateTitle() throws IOException {
        long firstDate = context.diaryPages.getStartTime();
        long lastDate = context.diaryPages.getEndTime();
        String szFirstDate = java.text.DateFormat.getDateInstance().format(firstDate);
        String szLastDate = java.text.DateFormat.getDateInstance().format(lastDate);

        Resources res = context.getResources();
        String left = res.getString(R.string.garvoto_diary_date_title_start);
        String right = res.getString(R.string.garvoto_diary_date_title_end);
        String className = "general_title_date";

        writeGeneralTitle(szFirstDate, szLastDate, left, right, className);
    }

    public void loadLabels() {
        Resources res = context.getResources();
        fromLabel = res.getString(R.string.garvoto_from);
        toLabel = res.getString(R.string.garvoto_to);
        receivedLabel = res.getString(R.string.garvoto_received);
        sentLabel = res.getString(R.string.garvoto_sent);
    }

    /**
     * The formatted month becomes the visible link text while tocLabel becomes the anchor, so
     * tocLabel has to equal the key writeMonthTitle uses as its anchor name.
     */
    public void writeDateTocEntry(long date, int sentCount, int receivedCount, String tocLabel) throws IOException {
        String monthYear = HtmlWriter.formatLongMonthYear(date);
        writeTocEntry(sentCount, receivedCount, monthYear, dateFileName, tocLabel);
    }

    public void writeMessage(MmsMessage mms) throws IOException {
        // Behaves like writeMessageAt with an index of -1.
        int index = -1;
        writeMessageRecord(mms, index);
    }

    public void writeMessageAt(MmsMessage mms, int index) throws IOException {
        writeMessageRecord(mms, index);
    }

    /**
     * The count resource takes the received count first, then the sent count.
     */
    void writeMonthTitle(MmsMessage mms, int sentCount, int receivedCount) throws IOException {
        String monthYear = HtmlWriter.formatLongMonthYear(mms.timestamp);
        // This key becomes the anchor name that date table-of-contents links point to.
        String key = mms.getMonthKey();

        writeLine("<div class=\"monthTitleContainer\">");
        writeLine("<a name=\"" + htmlEncode(key) + "\">" + monthYear + "</a>");

        String msgCount = String.format(context.getResources().getString(R.string.garvoto_rec_sent_count), receivedCount, sentCount);
        writeLine("<br/>" + msgCount + "</div>");
    }

    /**
     * The link text is the encoded contact name. The anchor must equal the key
     * writeConversationMonthTitle writes for that conversation.
     */
    public void writeConversationEntry(String contactName, int sentCount, int receivedCount, String nameToLinkTo) throws IOException {
        String anchor = htmlEncode(nameToLinkTo);
        writeLine("    <a class=\"toc\"href=\"" + conversationsFileName + "#" + anchor + "\">" + htmlEncode(contactName) + "</a><br>");
    }

    public void closeOutput() {
        closeStreams();
    }

    /**
     * Heads one conversation section. Its anchor is named by the message key, and its text is the
     * contact name or number.
     */
    public void writeConversationMonthTitle(MmsMessage message, int sentCount, int receivedCount) throws IOException {
        String key = message.getKey();
        String contactNameOrNumber = message.getDisplayAddress();
        Resources resources = context.getResources();

        String msgCount = String.format(resources.getString(R.string.garvoto_rec_sent_count), receivedCount, sentCount);
        writeLine("<div class=\"monthTitleContainer\">");
        writeLine("    <a name=\"" + htmlEncode(key) + "\">" + htmlEncode(contactNameOrNumber) + "</a>");
        writeLine("<br/>" + msgCount + "</div>");
    }

    /**
     * Removes the folder of the diary being written, so diaryDirectory must already be set.
     */
    public void deleteDiaryDirectory() {
        deleteDirectory(diaryDirectory);
    }

    /**
     * Resolves a bare folder name under the root, for example one returned by listDiaryFolders,
     * and deletes it.
     */
    public void deleteDiary(String dirName) {
        String path = resolvePath(dirName);
        deleteDirectory(path);
    }

    public String getAppName() {
        return "GarvoTo";
    }

    /**
     * Creates the folders, refuses to reuse an existing file, opens the buffered stream, writes
     * the byte order mark when enabled, then writes the header. On any IOException inside the try,
     * the streams are closed before rethrowing, so no half-opened page stays held.
     */
    public void openFile(String filename) throws IOException {
        if (!isStorageAvailable()) {
            throw new FileNotFoundException();
        }

        // mkdirs also creates the GarvoTo root, which generateDiary then relies on for the
        // .nomedia file.
        File dirFile = new File(diaryDirectory);
        dirFile.mkdirs();

        try {
            outputFile = new File(filename);
            // createNewFile returns false when the file exists, so an existing page is never
            // overwritten; that case is reported as FileNotFoundException.
            boolean hasFile = outputFile.createNewFile();

            if (hasFile == false) {
                Log.e("hallon", "COULD NOT CREATE FILE ");
                throw new FileNotFoundException();
            }

            Log.e("hallon", "File was created!!!!!!");

            fileStream = new FileOutputStream(outputFile);

            if (fileStream == null) {
                throw new FileNotFoundException();
            }

            outputStream = new BufferedOutputStream(fileStream);

            if (outputStream == null) {
                throw new FileNotFoundException();
            }

            // The 0xFE 0xFF pair is the UTF-16 big-endian byte order mark, the order HtmlWriter
            // writes its text in. It must precede any text.
            if (HtmlWriter.useUtf16) {
                outputStream.write(0xFE);
                outputStream.write(0xFF);
            }

            writeHeader();
            Log.e("hallon", "Created and inited");
        }
        catch (IOException e) {
            closeStreams();
            e.printStackTrace();
            throw e;
        }
    }

    public String getDiaryDirectory() {
        return diaryDirectory;
    }

    /**
     * Every write goes through HtmlWriter into the currently open buffered stream, so it needs a
     * page opened by openFile.
     */
    void writeLine(String str) throws IOException {
        HtmlWriter.writeText(outputStream, str);
    }

    /**
     * Returns a ten-slot array filled from the front with at most four folder names, newest first,
     * with the remaining slots null. It returns null when the root cannot be listed.
     */
    public String[] listDiaryFolders() {
        String path = getRootDirectory();

        File root = new File(path);
        String[] name = new String[10];

        // Start first with the latest created one
        // List all files, including directories
        File[] files = root.listFiles();

        if (files != null) {
            // Sorting newest first before the scan means the four names kept are the most recently
            // modified entries that are folders.
            java.util.Arrays.sort(files, new FileAgeComparator(this));

            // Find all directories
            int index = 0;
            for (int i = 0; i < files.length; i++) {
                String filePath = getRootDirectory() + "/" + files[i].getName();
                File temp = new File(filePath);

                // Is it a directory, if so add to the list
                if (temp.isDirectory()) {
                    name[index++] = files[i].getName();
                }

                if (index == 4) {
                    break;
                }
            }
            return name;
        }
        return null;
    }

    /**
     * The order matters: the folder path is set first, then openFile creates the folders and index
     * page, then the marker goes into the root that now exists. The page is then written and
     * closed, and only afterwards are the images copied.
     */
    public void generateDiary() throws IOException {
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath();

        Log.e("filename", "State: " + Environment.getExternalStorageState());

        // filename now ends with a slash, so createNoMediaFile can append the marker name
        // directly.
        filename += "/GarvoTo/";
        diaryDirectory = filename;

        timestamp = currentTimestamp();

        // diaryDirectory has no trailing slash, which is why page paths add "/" before the file
        // name.
        diaryDirectory += timestamp;

        mainFilePath = diaryDirectory + "/" + indexFileName;

        Log.e("filename", "Creating no media file: " + filename);

        openFile(mainFilePath);

        // The .nomedia file goes into the GarvoTo root, not into this diary's folder.
        createNoMediaFile(filename);

        String title = context.getResources().getString(R.string.garvoto_diary_title);
        HtmlWriter.writeBodyStart(outputStream);
        writeTitle(title, null);

        writeLine("<div class=\"contentContainer\" align=\"center\">\n");

        writeLicenseInfo();

        writeCircleTotal();

        writeLine("</div>\n");

        writeMainTotals();
        writeMainCards();
        writeFooter();

        // Runs after writeFooter has closed the index page's stream.
        copyResources();
    }

    /**
     * Ends a page with the body and html closing tags only, without the table closing that
     * closePage adds.
     */
    public void endDocument() throws IOException {
        writeFooter();
    }

    /**
     * Closes any page still open, opens the date page, and writes its title, date range and month
     * list. It then leaves the content div open for the caller's month titles and messages, to be
     * ended with closePage or finishPage.
     */
    public void generateDatePage() throws IOException {
        closeStreams();
        openFile(diaryDirectory + "/" + DiaryWriter.dateFileName);
        HtmlWriter.writeBodyStart(outputStream);

        Resources res = context.getResources();
        writeTitle(res.getString(R.string.garvoto_diary_title), res.getString(R.string.garvoto_diary_title_date));
        writeDateTitle();

        writeDateTableOfContents();

        writeLine("<div class=\"contentContainer\" align=\"center\">\n");
    }

    /**
     * Follows the same sequence as generateDatePage, with the conversation list as the table of
     * contents.
     */
    public void generateConversationsPage() throws IOException {
        closeStreams();
        openFile(diaryDirectory + "/" + DiaryWriter.conversationsFileName);
        HtmlWriter.writeBodyStart(outputStream);

        Resources res = context.getResources();
        writeTitle(res.getString(R.string.garvoto_diary_title), res.getString(R.string.garvoto_diary_title_conversations));
        writeDateTitle();

        writeConversationTableOfContents();

        writeLine("<div class=\"contentContainer\" align=\"center\">\n");
    }

    /**
     * Unlike the date and conversation pages, this one is written and closed entirely here;
     * writeCharts runs between the header and writeBodyStart.
     */
    public void generateStatisticsPage() throws IOException {
        closeStreams();
        openFile(diaryDirectory + "/" + DiaryWriter.statisticsFileName);

        statisticsPage = new StatisticsWriter(this);

        statisticsPage.writeCharts();

        HtmlWriter.writeBodyStart(outputStream);
        Resources res = context.getResources();
        writeTitle(res.getString(R.string.garvoto_diary_title), res.getString(R.string.garvoto_diary_title_statistics));
        statisticsPage.writeSummaryCard();
        writeLine("<div class=\"statisticsPageContentsContainer\">\n");
        statisticsPage.writeSummaryTable();
        statisticsPage.writeChartPlaceholders();
        writeLine("</div>\n");

        closePage();
    }

    /**
     * Closes the content div and the cell, row and table opened by writeTitle, then writes the
     * footer and closes the stream.
     */
    public void closePage() throws IOException {
        writeLine("\t\t\t</div>\n" + "\t\t</td>\n" + "\t</tr>\n" + "</table>");

        writeFooter();
    }

    public void finishPage() throws IOException {
        // Behaves exactly like closePage.
        closePage();
    }
}
