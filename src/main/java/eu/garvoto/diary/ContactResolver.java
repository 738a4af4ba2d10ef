/*
 * Maps phone numbers to raw contact ids and ids to display names through the Android contacts
 * provider, using the content resolver held by DiaryHandler. getContactId checks the idByNumber
 * cache first; on a miss, lookupContactId runs a phone lookup and hands the number of the first
 * match to findRawContactId, which searches Data rows by that number. getContactName caches
 * findDisplayName results in nameById. Both caches live as long as the instance, and getInstance
 * returns the most recently constructed one, or null before any has been built.
 */
package eu.garvoto.diary;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.HashMap;

public class ContactResolver {
	static ContactResolver instance;
	/**
	 * Keys are number strings and values are boxed Longs; a stored 0 marks a number with no
	 * contact.
	 */
	HashMap idByNumber = new HashMap();
	/**
	 * Keys are boxed Longs; getContactName autoboxes its long argument, so lookups hit the same
	 * keys that put stored.
	 */
	HashMap nameById = new HashMap();
	
	
	public ContactResolver() {
		instance = this;
	}

	/**
	 * Returns 0 when the query yields no cursor or no rows; otherwise only the first match is
	 * used. Column 1 is NUMBER because of the projection order.
	 */
	private long lookupContactId(String phonenumber) {
		long result = 0;
		ContentResolver cr = DiaryHandler.getContentResolver();
	 	Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phonenumber));
	 	Cursor cursor = cr.query(uri, new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER }, null, null, null);
	 	if (cursor != null) {
	 		if (cursor.moveToFirst()) {
	 			result = findRawContactId(cursor.getString(1));
	 	    }
	 		cursor.close();
	 	}
	 	return result;				
	}
	
	public static ContactResolver getInstance() {
		return instance;
	}

	/**
	 * Returns the DISPLAY_NAME of the first Data row for the raw contact, or null when there are
	 * none.
	 */
	private String findDisplayName(long rawContactId) {
		String name = null;
		ContentResolver cResolver = DiaryHandler.getContentResolver();
		String[] projection = new String[] { ContactsContract.Data.DISPLAY_NAME };
        String[] selectionArgs = new String[] { Long.toString(rawContactId) };
		Cursor c = cResolver.query(ContactsContract.Data.CONTENT_URI,
		    projection,
		    ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
		    selectionArgs,
		    null);

		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		
		c.close();
		return name;
	}
	
	private long findRawContactId(String phonenumber) {
		long result = 0; 
		// Numbers shorter than 5 characters are rejected before any query, and so is any number
		// whose caller-ID minimum match is shorter than 5.
		if (phonenumber.length() < 5) {
			return result;
		}
		ContentResolver cResolver = DiaryHandler.getContentResolver();
		
		String match = PhoneNumberUtils.toCallerIDMinMatch(phonenumber);
		if (match.length() < 5) {
			return result;
		}
		
        // The LIKE argument is the whole number, so unless it contains % or _, only DATA1 values
        // equal to it match.
        String[] projection = { ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DATA1};
        String[] selectionArgs = new String[] { phonenumber};
        Cursor c = cResolver.query(ContactsContract.Data.CONTENT_URI,
			projection, ContactsContract.Data.DATA1 + " LIKE ? ", selectionArgs,
			null);

		
		if (c.moveToFirst()) {
			result = c.getLong(0);
		}
		c.close();
		return result;		
	}
	
	
	public long getContactId(String phonenumber) {
		Long contactId = (Long) idByNumber.get(phonenumber);		
		if (contactId != null) {
			return contactId;
		}
	 	long result = lookupContactId(phonenumber);
	 	// A 0 result is cached as well, so a number without a contact returns 0 on later calls and
	 	// is not looked up again.
	 	idByNumber.put(phonenumber, result);
	 	return result;
	}
	
	public void reset() {
		// Cached lookups are kept
	}

	
	public String getContactName(long id) {
		String name = (String) nameById.get(id);
		if (name == null) {
			name = findDisplayName(id);
			// A null name is stored too, but get then returns null again, so the lookup is
			// repeated on the next call.
			nameById.put(id, name);
		}
		return name;		
	}

}
