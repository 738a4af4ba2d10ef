/*
 * Shared harness for the app's Robolectric tests. Before each test it clears the static handler
 * and resolver singletons and the status text. It also registers the phone provider for every
 * authority and mounts external storage, so each test starts from an empty phone. Subclasses fill
 * the store with contact, sms and mms, launch the activity from its launch intent and drive it
 * with click, menu and the looper helpers. createDiary joins these into one complete creation.
 */
package eu.garvoto.diary;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.garvoto.phone.PhoneProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

/** Starts the app as its launcher does, on a phone whose store the test fills itself. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Numbers of the two sample contacts and of one address that has no contact; tests reuse them
     * to add messages.
     */
    static final String ANNA = "+46701234567", TOM = "+447700900123", STRANGER = "+46709998877";

    Context context;
    ContentResolver resolver;

    @Before
    public void setUpPhone() {
        // Static state survives between tests in one JVM, so without this reset a later test would
        // reuse an earlier test's handler and store.
        DiaryHandler.instance = null;
        ContactResolver.instance = null;
        DiaryHandler.status = "";
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        for (String authority : PhoneProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Month is 1-based, so month 9 becomes Calendar's 8. clear zeroes seconds and milliseconds,
     * which gives whole hours in the default zone.
     */
    static long time(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    void contact(long id, String name, String number) {
        ContentValues v = new ContentValues();
        // One data row per contact, with the same columns that PhoneStart's fill writes.
        v.put("raw_contact_id", id);
        v.put("display_name", name);
        v.put("data1", number);
        resolver.insert(Uri.parse("content://com.android.contacts/data"), v);
    }

    void sms(boolean out, String number, long time, String body) {
        ContentValues v = new ContentValues();
        v.put("address", number);
        v.put("date", time);
        // The direction is stored as 2 for out and 1 for in.
        v.put("type", out ? 2 : 1);
        v.put("body", body);
        resolver.insert(Uri.parse("content://sms"), v);
    }

    long mms(boolean out, String number, long time, String text, byte[] png) {
        ContentValues v = new ContentValues();
        // MMS dates go in as seconds, SMS dates as milliseconds.
        v.put("date", time / 1000);
        v.put("msg_box", out ? 2 : 1);
        // The new row's URI anchors the addr and part rows, and its last segment is the id
        // returned.
        Uri mms = resolver.insert(Uri.parse("content://mms"), v);
        v = new ContentValues();
        v.put("address", number);
        v.put("type", out ? 151 : 137);
        resolver.insert(Uri.withAppendedPath(mms, "addr"), v);
        v = new ContentValues();
        v.put("ct", "text/plain");
        v.put("text", text);
        resolver.insert(Uri.withAppendedPath(mms, "part"), v);
        // With a null png the message has only its text part.
        if (png != null) {
            v = new ContentValues();
            v.put("ct", "image/png");
            v.put("data", png);
            resolver.insert(Uri.withAppendedPath(mms, "part"), v);
        }
        // Tests use this id to find the image file the diary names after it, the id followed by
        // _0.png.
        return Long.parseLong(mms.getLastPathSegment());
    }

    /** Two contacts (Anna, Tom) and a stranger over three months; Tom sends an MMS photo. */
    long fillSample() throws Exception {
        // Seven messages in all, six SMS and one MMS, spread over three calendar months and three
        // addresses; the creation tests assert exactly these totals.
        contact(1, "Anna Berg", ANNA);
        contact(2, "Tom Smith", TOM);
        sms(false, ANNA, time(2026, 9, 3, 8), "Tom & Jerry :)");
        sms(true, ANNA, time(2026, 9, 3, 9), "See you at ten");
        sms(false, ANNA, time(2026, 9, 4, 20), "Good night");
        sms(false, TOM, time(2026, 10, 1, 21), "Landed in London");
        sms(true, STRANGER, time(2026, 11, 20, 12), "Is this the plumber?");
        sms(false, STRANGER, time(2026, 11, 20, 13), "No, sorry");
        // The photo is the app's own date_icon raw resource.
        return mms(false, TOM, time(2026, 10, 2, 19), "The view", raw(R.raw.date_icon));
    }

    byte[] raw(int id) throws Exception {
        InputStream in = context.getResources().openRawResource(id);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads the resource to its end one byte at a time.
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    DiaryActivity launch() {
        // The same intent the launcher uses, so the activity starts as it would from the home
        // screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(DiaryActivity.class, launch).setup().get();
    }

    static void idle() {
        // Runs every task that is due now on the paused main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in 10 ms steps until the view shows, at most steps times. */
    static boolean runUntilShown(View view, int steps) {
        // The check comes before each step, so a view already shown costs no looper time; steps
        // 2000 allows up to 20 s of looper time.
        for (int i = 0; i < steps && !shown(view); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        return shown(view);
    }

    static boolean shown(View view) {
        // Alpha is checked too, because a view being animated in can be VISIBLE while its alpha is
        // still 0.
        return view.getVisibility() == View.VISIBLE && view.getAlpha() > 0;
    }

    /** Clicks the control in root whose words are text. */
    static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no control " + text, view);
        // idle lets work the listener posted run before the caller checks anything.
        view.performClick();
        idle();
    }

    static View find(View root, String text) {
        // Depth-first, and the first match in child order wins; the text has to equal the shown
        // words exactly.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static AlertDialog dialog() {
        // Null until some AlertDialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    /** Runs the main looper, letting background work go on, until the latest dialog has title. */
    static boolean waitForDialog(String title) throws InterruptedException {
        // At most 500 rounds, each with 10 ms of looper time and 5 ms of real sleep, so background
        // threads get time to post their result.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // isShowing is checked so that a dismissed dialog with the same title does not count.
            if (dialog() != null && dialog().isShowing() && title.equals(title(dialog()))) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    /** The options menu as the app inflates it, so that each item's own onClick runs. */
    static android.view.Menu menu(DiaryActivity activity) {
        // PopupMenu supplies a real Menu to inflate into, and the anchor view only serves its
        // constructor.
        android.view.Menu menu = new android.widget.PopupMenu(activity, activity.findViewById(R.id.start_view)).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Create, buy dialog's Later, then the handler to its end; returns the diary folder. */
    File createDiary(DiaryActivity activity) {
        click(activity.findViewById(R.id.start_view), "Create diary");
        // The negative button is Later, so creation goes on without a licence key.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // 2000 steps of 10 ms; the result is not checked here, so a creation that never ends fails
        // in the caller's asserts.
        runUntilShown(activity.findViewById(R.id.diary_created_view), 2000);
        // The store knows its directory once the diary folder has been made.
        return new File(DiaryHandler.getInstance().store.getDiaryDirectory());
    }

    static String page(File folder, String name) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(folder, name).toPath());
        // Pages are decoded as UTF-16, and Java's decoder takes the byte order from a leading byte
        // order mark.
        return new String(bytes, StandardCharsets.UTF_16);
    }
}
