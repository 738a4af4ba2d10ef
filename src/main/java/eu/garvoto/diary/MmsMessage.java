package eu.garvoto.diary;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds data for one message with attachments etc.
 * Also contains techniques for doing MMS related things, such as rendering attachment thumbnails etc.
 */
public class MmsMessage {
    private static String logTag = "GarvoToMessage";

    /** Message ID. */
    long messageId;

    /** Time of message */
    long timestamp;

    /** Outgoing or incoming? */
    boolean outgoing;

    /** Attachments contained in this message. */
    ArrayList attachments = null;

    /**
     * Return zero if messages are equal, a negative value if message a "is smaller" than message b.
     *
     * @param mmsMessageA
     * @param mmsMessageB
     * @return
     */
    public static int compareMessages(MmsMessage mmsMessageA, MmsMessage mmsMessageB) {
        // -1 is the default result. It covers A named and B not, and A with an address while B has
        // none.
        int dif = -1;

        // Null messages sort after non-null ones; two nulls are equal.
        if (mmsMessageA == null || mmsMessageB == null) {
            if (mmsMessageA == null)
                return mmsMessageB == null ? 0 : 1;
            return -1;
        }
        // Order: contact names case-insensitively; a named message before an unnamed one; then
        // dialable addresses before other ones; then address text; a missing address sorts last.
        if (mmsMessageA.contactName != null && mmsMessageB.contactName != null)
            dif = mmsMessageA.contactName.compareToIgnoreCase(mmsMessageB.contactName);
        else if (mmsMessageA.contactName == null) {
            if (mmsMessageB.contactName != null)
                dif = 1;
            else if (mmsMessageA.address != null && mmsMessageB.address != null) {
                final boolean aDialable = DiaryUtil.isDialableNumber(mmsMessageA.address);
                final boolean bDialable = DiaryUtil.isDialableNumber(mmsMessageB.address);

                // Reduces to: A dialable and B not gives -1. The next branch covers B dialable and
                // A not.
                if ((!aDialable || !bDialable) && aDialable)
                    return -1;
                else if (!aDialable)
                    if (bDialable)
                        return 1;

                // To make favour phone numbers over email addressess.
                dif = mmsMessageA.address.compareToIgnoreCase(mmsMessageB.address);
            } else if (mmsMessageA.address == null)
                if (mmsMessageB.address != null)
                    dif = 1;
                else
                    dif = 0;
        }
        return dif;
    }

    /**
     * return Dimensions of the image, width = boundsOptions.outWidth, height = boundsOptions.outHeight
     *
     * @return
     */
    private BitmapFactory.Options readImageBounds(final Uri uri) {
        // Decodes only the image header (inJustDecodeBounds), so no pixels are loaded. Returns
        // null on any exception or unless both sides exceed 1, so a 1x1 image is rejected.
        InputStream fullInputStream = null;
        final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        try {
            fullInputStream = DiaryHandler.getContentResolver().openInputStream(uri);
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(fullInputStream, null, boundsOptions);
        } catch (final Exception e) {
            Log.e(logTag, "IOException caught while opening stream", e);
        } finally {
            if (fullInputStream != null) {
                try {
                    fullInputStream.close();
                } catch (final IOException e) {
                    Log.e(logTag, "IOException caught while closing stream", e);
                }
            }
        }
        if (boundsOptions.outWidth > 1 && boundsOptions.outHeight > 1) {
            Log.i(logTag, "boundsOptions.outWidth: " + boundsOptions.outWidth);
            Log.i(logTag, "boundsOptions.outHeight: " + boundsOptions.outHeight);
        } else {
            // failed to find bounds
            return null;
        }
        return boundsOptions;
    }

    /**
     * Copies the attachment stream to path in 32 KB chunks. Returns false only when an exception
     * occurs.
     */
    private boolean saveAttachment(final MmsAttachment attachment, final String path) {
        boolean writeError = false;
        BufferedOutputStream buffOutStream = null;
        InputStream partInputStream = null;
        final File attachmentFile = new File(path);
        FileOutputStream fileOutStream = null;
        try {
            final boolean ok = attachmentFile.createNewFile();
            partInputStream = DiaryHandler.getContentResolver().openInputStream(attachment.uri);

            final byte[] bytes = new byte[32768];
            // createNewFile returns false when the file already exists. Nothing is copied then,
            // and the call counts as success.
            if (ok) {
                Log.e("hallon", "Created attachment file: " + path);
                fileOutStream = new FileOutputStream(attachmentFile);
                buffOutStream = new BufferedOutputStream(fileOutStream);
            } else { // We can get here when conversation pages are being created. fixme!!!
                Log.e("hallon", "COULD NOT CREATE FILE, if we are creating the conversations page, then this is ok.");
                if (partInputStream != null)
                    partInputStream.close();
                return true;
            }
            int size = partInputStream.read(bytes);
            int readSum = 0;
            while (size >= 0) {
                buffOutStream.write(bytes, 0, size);
                readSum += size;
                size = partInputStream.read(bytes);
            }
            Log.e(logTag, "Read bytes:  " + readSum);
            buffOutStream.flush();
        } catch (final Exception e) {
            Log.e(logTag, "logMmsPart" + e.getMessage(), e);
            e.printStackTrace();
            writeError = true;
        }
        if (partInputStream != null) {
            try {
                partInputStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        if (buffOutStream != null) {
            try {
                buffOutStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        if (fileOutStream != null) {
            try {
                fileOutStream.close();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
        return !writeError;
    }

    public int getAttachmentCount() {
        return attachments == null ? 0 : attachments.size();
    }

    /**
     * Copy attachment to a path and return the attachment data for referencing the attachment.
     *
     * @param attachmentIndex
     * @param filebasePath
     * @return the attachment, or null if it could not be exported
     */
    public MmsAttachment exportAttachment(final int attachmentIndex,
                                                                 final String filebasePath) {

        // prepare export
        if (attachments == null)
            return null;
        // An index past the end gives null. A negative index makes ArrayList.get throw.
        if (attachments.size() <= attachmentIndex)
            return null;
        final MmsAttachment attachment = (MmsAttachment) attachments
                .get(attachmentIndex);
        final String mimeType = attachment.mimeType;
        final String ext = MmsAttachment.extensionFor(mimeType);
        // For example, messageId 42 and index 0 give "42_0" followed by the extension for the MIME
        // type.
        final String filename = messageId + "_" + attachmentIndex + ext;
        final String path = filebasePath + "/" + filename;
        // Only the relative file name is stored, and it is set before the copy, so it stays set
        // even if the copy fails.
        attachment.path = filename;

        // copy file
        if (!saveAttachment(attachment, path)) {
            return null;
        }

        return attachment;
    }

    /**
     * Unsupported types are dropped. 3GPP video is kept without bounds, and any other type is kept
     * only if its image bounds can be read. The list is created lazily, so null means no
     * attachments.
     */
    public void addAttachment(final Uri uri, final String mimeType)
    {
        if (!MmsAttachment.isSupportedMimeType(mimeType))
            return;
        if (attachments == null)
            attachments = new ArrayList(2);
        MmsAttachment attachment = null;
        if (MmsAttachment.isVideo3gpp(mimeType))
            attachment = new MmsAttachment(uri, mimeType, null);
        else
        {
            final BitmapFactory.Options bounds = readImageBounds(uri);
            if (bounds == null)
                return;
            attachment = new MmsAttachment(uri, mimeType, bounds);
        }
        attachments.add(attachment);
    }

    /**
     * A contact id of 0 means no contact. The first address with a known contact sets contactId
     * and contactName, and a second address clears them again. Addresses are joined with ", ",
     * later ones shown by contact name: "A" then "B" (contact Bob) gives "A, Bob".
     */
    public void addAddress(final String address)
    {
        final ContactResolver cs = ContactResolver.getInstance();
        String name = address;
        final long cid = cs.getContactId(address);
        if (cid != 0L)
            name = cs.getContactName(cid);
        if (contactId == 0L && cid != 0L && this.address == null)
        {
            contactId = cid;
            contactName = name;
        }
        else if (this.address != null)
        {
            contactId = 0L;
            contactName = null;
        }
        if (this.address == null)
            this.address = address;
        else
        {
            // getContactName may give null; the raw address is used then.
            if (name == null)
                name = address;
            this.address += ", " + name;
        }
    }

    private String bodyHtml;
    String address;
    String contactName;
    /**
     * 0 means no contact; getKey then falls back to the object's own identity.
     */
    long contactId;

    /** Country calling code of the address, or -1 when it can't be parsed. */
    int countryCode;

    /** Emoticons and the images that replace them in the message body. */
    private static final String[][] SMILEYS =
    {
        { ":O", "smile_baringteeth.gif" },
        { ":-)", "smile_regular.gif" },
        { ":)", "smile_regular.gif" },
        { ":-(", "smile_sad.gif" },
        { ":(", "smile_sad.gif" },
        { ":-D", "smile_teeth.gif" },
        { ":D", "smile_teeth.gif" },
        { ";-)", "smile_wink.gif" },
        { ";)", "smile_wink.gif" },
        { ":oops:", "smile_embaressed.gif" },
        { ":-[", "smile_embaressed.gif" }
    };

    /**
     * Convert plain message text to HTML, replacing emoticons with images.
     */
    private static String toHtml(final String text)
    {
        // At each position the smileys are tried in table order before escaping, and the first
        // match wins. For example, "a<:)" gives "a&lt;<img src="smile_regular.gif"/>". Escaping &,
        // <, >, " and ' keeps message text from being read as markup.
        if (text == null)
            return null;
        final StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        outer:
        while (i < text.length())
        {
            for (final String[] smiley : SMILEYS)
            {
                if (text.startsWith(smiley[0], i))
                {
                    sb.append("<img src=\"").append(smiley[1]).append("\"/>");
                    i += smiley[0].length();
                    // Matched smiley characters are consumed whole and never escaped.
                    continue outer;
                }
            }
            final char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Parts are joined with "<br/>", and the first part starts the body.
     */
    public void appendBody(final String partBody, final String characterSet)
    {
        final String partHtml = toHtml(partBody);
        if (bodyHtml == null)
            bodyHtml = partHtml;
        else
        {
            bodyHtml += "<br/>";
            bodyHtml += partHtml;
        }
    }

    /**
     * Get address or phone number or e-mail to display.
     *
     * @return
     */
    public String getDisplayAddress() {
        return contactName != null ? contactName : address;
    }

    /**
     * Message specific key, possibly new after each message read. Equal to android contact ID if specified.
     *
     * @return
     */
    public String getKey() {
        // With no contact, Object.hashCode gives each message object its own key, so messages are
        // not grouped.
        if (contactId == 0L)
            return "" + super.hashCode();
        return "" + contactId;
    }

    /**
     * @return year and month of the message
     */
    public String getMonthKey() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        // Calendar.MONTH is 0-based and not padded: February 2012 gives "20121", November gives
        // "201210".
        return c.get(Calendar.YEAR) + "" + c.get(Calendar.MONTH);
    }

    /**
     * @return hour of day of the message
     */
    public int getHourOfDay() {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Display date and time.
     *
     * @return
     */
    public String getFormattedDate()
    {
        // Uses the default locale: long date style, then medium time style, separated by a space.
        final Date d = new Date(timestamp);
        final Locale l = Locale.getDefault();
        final DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, l);
        final String date = df.format(d);
        final DateFormat tf = DateFormat.getTimeInstance(DateFormat.MEDIUM, l);
        final String time = tf.format(d);
        return date + " " + time;
    }

    /**
     * Computed at least once before reading from this message object.
     *
     * @return
     */
    public int getCountryCode() {
        return countryCode;
    }

    /**
     * Don't copy the attachments (these are only references anyway).
     * TODO: compute and copy the country code
     */
    public MmsMessage copy()
    {
        // Attachments, messageId and countryCode are not copied, so the copy has no attachments
        // and a country code of 0.
        final MmsMessage copy = new MmsMessage();
        copy.address = address;
        copy.bodyHtml = bodyHtml;
        copy.contactName = contactName;
        copy.contactId = contactId;
        copy.timestamp = timestamp;
        copy.outgoing = outgoing;
        return copy;
    }

    public void computeCountryCode() {
        // Reads address, so call it only after the address is set.
        countryCode = DiaryUtil.parsePhoneNumber(address);
    }

    /**
     * getter
     *
     * @return
     */
    public String getBody() {
        return bodyHtml;
    }
}
