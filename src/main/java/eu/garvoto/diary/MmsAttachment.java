/*
 * Holds one MMS part's URI, MIME type and bitmap decode options, with static helpers that classify
 * MIME types case-insensitively and map them to file extensions.
 */
package eu.garvoto.diary;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

public class MmsAttachment {
	BitmapFactory.Options options;
	String mimeType;
	Uri uri;
	String path;

	public MmsAttachment(Uri uri, String type, BitmapFactory.Options opts) {
		this.uri = uri;
		mimeType = type;
		options = opts;
	}

	public static boolean isVideo3gpp(String mimeType) {
		return (mimeType.compareToIgnoreCase("video/3gpp") == 0);
	}

	/**
	 * Accepts JPEG, JPG, GIF, PNG and 3GPP video in any letter case, so IMAGE/PNG passes. SMIL
	 * parts are rejected silently, and any other type is rejected with two error log lines. The
	 * type must not be null.
	 */
	public static boolean isSupportedMimeType(String mimeType) {
		if ((mimeType.compareToIgnoreCase("image/jpeg") != 0)
				&& (mimeType.compareToIgnoreCase("image/jpg") != 0)
				&& (mimeType.compareToIgnoreCase("image/gif") != 0)
				&& (mimeType.compareToIgnoreCase("image/png") != 0)) {
			if (mimeType.compareToIgnoreCase("application/smil") == 0) {
				return false; // just ignore and do not log
			} else if (mimeType.compareToIgnoreCase("video/3gpp") != 0) {
				Log.e("MMS attachment", "---Unsupported content type----");
				Log.e("MMS attachment", mimeType);
				return false;
			}
		}

		return true;
	}

	/**
	 * Both JPEG spellings give .jpg, and an unlisted type gives an empty string.
	 */
	public static String extensionFor(String mimeType) {
		String s;
		if (mimeType.compareToIgnoreCase("image/jpeg") == 0)
			s = ".jpg";
		else if (mimeType.compareToIgnoreCase("image/jpg") == 0)
			s = ".jpg";
		else if (mimeType.compareToIgnoreCase("image/gif") == 0)
			s = ".gif";
		else if (mimeType.compareToIgnoreCase("image/png") == 0)
			s = ".png";
		else if (mimeType.compareToIgnoreCase("video/3gpp") == 0)
			s = ".3gp";
		else
			s = "";
		return s;
	}

	public boolean isNotVideo() {
		return !isVideo3gpp(this.mimeType);
	}

	public boolean isVideo() {
		return isVideo3gpp(this.mimeType);
	}

}
