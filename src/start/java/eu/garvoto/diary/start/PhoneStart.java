/*
 * Runs the app's launcher activity headless under Robolectric as a command-line program. main
 * hands the sample path to the single test through a system property and runs that test with
 * JUnitCore. The test registers the phone provider for every authority, fills contacts and
 * messages from the sample file and mounts external storage. It then launches the activity from
 * its launch intent and prints each list row and every visible saved diary, or the
 * no-saved-diaries text when none shows.
 */
package eu.garvoto.diary.start;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.garvoto.diary.DiaryActivity;
import eu.garvoto.diary.R;
import eu.garvoto.phone.PhoneProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.text.SimpleDateFormat;

/**
 * The start: DiaryActivity on a phone host (Robolectric) whose external storage is mounted and
 * whose message store is filled from a sample file; prints what the start screen shows.
 * Usage: java ... eu.garvoto.diary.start.PhoneStart [sample file]
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
    public static void main(String[] args) {
        // A system property carries the path because JUnitCore builds the test instance itself and
        // passes it no arguments.
        System.setProperty("sample", args.length > 0 ? args[0] : "stubs/eu/garvoto/phone/sample.txt");
        Result result = new JUnitCore().run(PhoneStart.class);
        // Only the first failure's stack trace is printed, but exit code 1 reports any failure.
        if (!result.wasSuccessful()) {
            result.getFailures().get(0).getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Every authority is registered before fill runs, so that its inserts reach the phone
        // provider.
        for (String authority : PhoneProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(PhoneProvider.class, authority);
        }
        fill(context, System.getProperty("sample"));
        // Mounted before the activity is built, so that its setup finds storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup drives create, start and resume, so the list and its adapter exist when they are
        // read below.
        DiaryActivity activity = Robolectric.buildActivity(DiaryActivity.class, launch).setup().get();

        ListView list = activity.findViewById(R.id.listView1);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each index.
            View row = adapter.getView(i, null, list);
            System.out.println(text(row, R.id.first_label) + ": " + text(row, R.id.second_label));
        }
        // Stays true when no saved-diary row is visible, and also when the whole container is
        // hidden.
        boolean none = true;
        if (activity.findViewById(R.id.start_view_saved_diaries_container).getVisibility() == View.VISIBLE) {
            // Only these four slots are looked at.
            for (int id : new int[] { R.id.saved_diary_0, R.id.saved_diary_1, R.id.saved_diary_2, R.id.saved_diary_3 }) {
                View row = activity.findViewById(id);
                if (row.getVisibility() == View.VISIBLE) {
                    System.out.println("Saved diary: " + text(row, R.id.saved_diary_titel));
                    none = false;
                }
            }
        }
        if (none) {
            // Searched from the decor view, which spans the whole window rather than one
            // container.
            System.out.println(text(activity.getWindow().getDecorView(), R.id.saved_diaries_no_saved_diaries));
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if parent
     * has no view with that id.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Fills the phone's store from the sample format that sample.txt describes. */
    private static void fill(Context context, String file) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        // Sample times have minute precision and are parsed in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        BufferedReader reader = new BufferedReader(new FileReader(file));
        for (String line; (line = reader.readLine()) != null;) {
            // split takes a regex, so the pipe is escaped, and trailing empty fields are dropped
            // from f.
            String[] f = line.split("\\|");
            // Blank lines split into one field, so they are skipped along with comment lines.
            if (line.startsWith("#") || f.length < 4) {
                continue;
            }
            ContentValues v = new ContentValues();
            // A contact line is kind, raw contact id, display name and number.
            if (f[0].equals("contact")) {
                v.put("raw_contact_id", Long.parseLong(f[1]));
                v.put("display_name", f[2]);
                v.put("data1", f[3]);
                resolver.insert(Uri.parse("content://com.android.contacts/data"), v);
                continue;
            }
            // Message lines are kind, direction, address, time and text, and any direction other
            // than out counts as incoming.
            boolean out = f[1].equals("out");
            // Parsed before the kind is checked, so a line of any other kind still needs a
            // parsable time; such a line is otherwise ignored.
            long time = format.parse(f[3]).getTime();
            if (f[0].equals("sms")) {
                v.put("address", f[2]);
                v.put("date", time);
                v.put("type", out ? 2 : 1);
                v.put("body", f[4]);
                resolver.insert(Uri.parse("content://sms"), v);
            } else if (f[0].equals("mms")) {
                // MMS rows take their date in seconds, unlike SMS rows: for example 1000000 ms is
                // stored as 1000.
                v.put("date", time / 1000);
                v.put("msg_box", out ? 2 : 1);
                // The returned row URI is the parent of this message's address and part rows.
                Uri mms = resolver.insert(Uri.parse("content://mms"), v);
                v = new ContentValues();
                v.put("address", f[2]);
                // The direction picks the address type here, just as it picks msg_box above.
                v.put("type", out ? 151 : 137);
                resolver.insert(Uri.withAppendedPath(mms, "addr"), v);
                v = new ContentValues();
                // The text part always comes first, and an image part follows only when a sixth
                // field is present.
                v.put("ct", "text/plain");
                v.put("text", f[4]);
                resolver.insert(Uri.withAppendedPath(mms, "part"), v);
                if (f.length > 5) {
                    v = new ContentValues();
                    v.put("ct", "image/png");
                    // The sixth field is a raw resource name, which raw turns into bytes.
                    v.put("data", raw(context, f[5]));
                    resolver.insert(Uri.withAppendedPath(mms, "part"), v);
                }
            }
        }
        reader.close();
    }

    private static byte[] raw(Context context, String name) throws Exception {
        // getIdentifier returns 0 for an unknown name, and openRawResource then throws.
        int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        InputStream in = context.getResources().openRawResource(id);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Copies one byte at a time until read returns -1 at end of stream.
        for (int b; (b = in.read()) != -1;) {
            bytes.write(b);
        }
        in.close();
        return bytes.toByteArray();
    }
}
