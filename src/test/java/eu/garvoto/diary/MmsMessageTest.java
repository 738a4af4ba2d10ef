/*
 * Checks three small parts of the message model. The first is the order that compareMessages gives
 * for grouping conversations. The second is the HTML that appendBody builds from text. The third
 * is the MIME type checks and file extensions of MmsAttachment.
 */
package eu.garvoto.diary;

import static eu.garvoto.diary.MessageListTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Message order, the body's HTML and the attachment types. */
@RunWith(RobolectricTestRunner.class)
public class MmsMessageTest {
    @Test
    public void namedBeforeUnnamedDialableBeforeNotNullLast() {
        MmsMessage anna = message(false, "Anna", "+46701234567", 0, 0);
        MmsMessage bob = message(false, "bob", "+46701234568", 0, 0);
        MmsMessage number = message(false, null, "+46 70-123 45", 0, 0);
        MmsMessage shop = message(false, null, "info@shop.example", 0, 0);
        MmsMessage noAddress = message(false, null, null, 0, 0);

        assertTrue(MmsMessage.compareMessages(anna, bob) < 0);
        // Names compare ignoring case. Once both messages have names, the address and the
        // direction no longer matter.
        assertEquals(0, MmsMessage.compareMessages(anna, message(true, "ANNA", "1", 0, 0)));
        // A named message sorts before an unnamed one in either order of arguments.
        assertTrue(MmsMessage.compareMessages(anna, number) < 0);
        assertTrue(MmsMessage.compareMessages(number, anna) > 0);
        // Among unnamed messages, a phone number, even with spaces and a dash, sorts before an
        // address that is not a number.
        assertTrue(MmsMessage.compareMessages(number, shop) < 0);
        assertTrue(MmsMessage.compareMessages(shop, number) > 0);
        // A null address sorts after any address.
        assertTrue(MmsMessage.compareMessages(noAddress, shop) > 0);
        // A null message sorts after any message, and two nulls are equal.
        assertTrue(MmsMessage.compareMessages(anna, null) < 0);
        assertTrue(MmsMessage.compareMessages(null, anna) > 0);
        assertEquals(0, MmsMessage.compareMessages(null, null));
    }

    @Test
    public void bodyIsEscapedWithSmileysAsImages() {
        MmsMessage m = new MmsMessage();
        // The characters &, <, >, double quote and single quote are escaped before smileys become
        // img tags, so the tags themselves stay unescaped. ":oops:" and ":D" still match with no
        // space between them.
        m.appendBody("<b>Tom & \"Jerry\"</b> it's :-) ;) :oops::D", null);
        // A second appendBody is joined to the first with <br/>.
        m.appendBody("part two :(", null);
        assertEquals("&lt;b&gt;Tom &amp; &quot;Jerry&quot;&lt;/b&gt; it&#39;s "
                + "<img src=\"smile_regular.gif\"/> <img src=\"smile_wink.gif\"/> "
                + "<img src=\"smile_embaressed.gif\"/><img src=\"smile_teeth.gif\"/>"
                + "<br/>part two <img src=\"smile_sad.gif\"/>", m.getBody());
    }

    @Test
    public void attachmentTypes() {
        // The types match ignoring case, and image/jpg counts alongside image/jpeg.
        for (String type : new String[] { "image/jpeg", "IMAGE/JPG", "image/gif", "image/png", "video/3gpp" }) {
            assertTrue(type, MmsAttachment.isSupportedMimeType(type));
        }
        assertFalse(MmsAttachment.isSupportedMimeType("application/smil"));
        assertFalse(MmsAttachment.isSupportedMimeType("text/x-vcard"));
        assertEquals(".jpg", MmsAttachment.extensionFor("image/jpg"));
        assertEquals(".jpg", MmsAttachment.extensionFor("image/jpeg"));
        assertEquals(".3gp", MmsAttachment.extensionFor("video/3gpp"));
        // A type with no known extension gives an empty string, not null.
        assertEquals("", MmsAttachment.extensionFor("audio/amr"));
        // isVideo also ignores case, and isNotVideo is its opposite.
        MmsAttachment video = new MmsAttachment(null, "Video/3GPP", null);
        assertTrue(video.isVideo());
        assertFalse(video.isNotVideo());
        assertTrue(new MmsAttachment(null, "image/png", null).isNotVideo());
    }
}
