/*
 * Stand-in for the phone's message and contact store (a device's providers, which the host here
 * lacks). One SQLite database answers the app's queries on the authorities sms, mms, mms-sms and
 * com.android.contacts with the app's own projection, selection and sort; it is filled through
 * ContentResolver.insert, and a part inserted with "data" bytes opens for openInputStream.
 */
package eu.garvoto.phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhoneProvider extends ContentProvider {
    /** The authorities that one instance each is registered under. */
    public static final String[] AUTHORITIES = { "sms", "mms", "mms-sms", "com.android.contacts" };

    private static final int SMS = 1, MMS = 2, ADDR = 3, PART = 4, PART_ID = 5,
            CONVERSATIONS = 6, DATA = 7, PHONE_LOOKUP = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", null, SMS);
        MATCHER.addURI("mms", null, MMS);
        MATCHER.addURI("mms", "#/addr", ADDR);
        MATCHER.addURI("mms", "#/part", PART);
        MATCHER.addURI("mms", "part/#", PART_ID);
        MATCHER.addURI("mms-sms", "conversations", CONVERSATIONS);
        MATCHER.addURI("com.android.contacts", "data", DATA);
        MATCHER.addURI("com.android.contacts", "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "phone.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, date INTEGER, address TEXT,"
                    + " person INTEGER, body TEXT, type INTEGER)");
            db.execSQL("CREATE TABLE mms (_id INTEGER PRIMARY KEY, date INTEGER, msg_box INTEGER)");
            db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, address TEXT,"
                    + " type INTEGER, charset INTEGER)");
            db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY, mid INTEGER, ct TEXT,"
                    + " chset TEXT, text TEXT, _data TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
                    + " data1 TEXT, display_name TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case SMS:
                return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
            case MMS:
                return db.query("mms", projection, selection, selectionArgs, null, null, sortOrder);
            // For the addr, part and part/# paths the caller's selection, arguments and sort are
            // ignored, which the phone's MMS provider would add to its own condition; only the id
            // in the path and _id order count here.
            case ADDR:
                return db.query("addr", projection, "msg_id = ?",
                        new String[] { uri.getPathSegments().get(0) }, null, null, "_id");
            case PART:
                return db.query("part", projection, "mid = ?",
                        new String[] { uri.getPathSegments().get(0) }, null, null, "_id");
            case PART_ID:
                return db.query("part", projection, "_id = ?",
                        new String[] { uri.getLastPathSegment() }, null, null, null);
            case DATA:
                return db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            case CONVERSATIONS:
                // mms-sms/conversations answers here with just _id and recipient_address, whatever
                // projection, selection or sort is asked, and _id is only the row's place in the
                // list (1, 2, ...), not a thread id as on a phone.
                return conversations(db);
            case PHONE_LOOKUP:
                return phoneLookup(db, projection, uri.getLastPathSegment());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** One row per correspondent across SMS and MMS, numbers matched as the phone matches them. */
    private Cursor conversations(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT address FROM sms UNION ALL SELECT addr.address FROM addr"
                + " JOIN mms ON addr.msg_id = mms._id WHERE addr.type = CASE mms.msg_box"
                + " WHEN ? THEN ? ELSE ? END", new String[] { "2", "151", "137" });
        List<String> correspondents = new ArrayList<String>();
        while (c.moveToNext()) {
            String address = c.getString(0);
            boolean known = false;
            for (String other : correspondents) {
                known |= PhoneNumberUtils.compare(address, other);
            }
            if (!known) {
                correspondents.add(address);
            }
        }
        c.close();
        MatrixCursor result = new MatrixCursor(new String[] { "_id", "recipient_address" });
        for (int i = 0; i < correspondents.size(); i++) {
            result.addRow(new Object[] { i + 1, correspondents.get(i) });
        }
        return result;
    }

    /** The contacts whose number matches number, with display_name and number as stored. */
    private Cursor phoneLookup(SQLiteDatabase db, String[] projection, String number) {
        MatrixCursor result = new MatrixCursor(projection);
        Cursor c = db.query("data", new String[] { "display_name", "data1" }, null, null, null,
                null, "_id");
        while (c.moveToNext()) {
            if (PhoneNumberUtils.compare(number, c.getString(1))) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns asked for other than number and display_name come back null here,
                    // where the contacts provider fills them.
                    row[i] = "number".equals(projection[i]) ? c.getString(1)
                            : "display_name".equals(projection[i]) ? c.getString(0) : null;
                }
                result.addRow(row);
            }
        }
        c.close();
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        switch (MATCHER.match(uri)) {
            case SMS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("sms", null, values));
            case MMS:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("mms", null, values));
            case ADDR:
                values.put("msg_id", uri.getPathSegments().get(0));
                return ContentUris.withAppendedId(uri, db.insertOrThrow("addr", null, values));
            case PART:
                return insertPart(db, uri, values);
            case DATA:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** A part's "data" bytes go to a file of their own, which _data names. */
    private Uri insertPart(SQLiteDatabase db, Uri uri, ContentValues values) {
        byte[] data = values.getAsByteArray("data");
        values.remove("data");
        values.put("mid", uri.getPathSegments().get(0));
        long id = db.insertOrThrow("part", null, values);
        if (data != null) {
            File file = new File(getContext().getFilesDir(), "parts/" + id);
            file.getParentFile().mkdirs();
            try {
                FileOutputStream out = new FileOutputStream(file);
                out.write(data);
                out.close();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot store part " + id, e);
            }
            ContentValues path = new ContentValues();
            path.put("_data", file.getPath());
            db.update("part", path, "_id = ?", new String[] { Long.toString(id) });
        }
        return Uri.parse("content://mms/part/" + id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }

    @Override
    public String getType(Uri uri) {
        // The phone's providers answer with a MIME type for their URIs; this one gives null for
        // all.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app deletes no messages");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app changes no messages");
    }
}
