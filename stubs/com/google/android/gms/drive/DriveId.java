/*
 * Stand-in for Google Play services' Drive id, which no registry serves in the version the app
 * calls: it names one folder by its path in the local Drive folder.
 */
package com.google.android.gms.drive;

public class DriveId {
    private static final String PREFIX = "DriveId:";

    final String path;

    DriveId(String path) {
        this.path = path;
    }

    public String encodeToString() {
        return PREFIX + path;
    }

    public static DriveId decodeFromString(String encoded) {
        if (!encoded.startsWith(PREFIX)) {
            throw new IllegalArgumentException("Not a DriveId: " + encoded);
        }
        return new DriveId(encoded.substring(PREFIX.length()));
    }
}
