/*
 * Stand-in for Google Play services' Drive file, which no registry serves in the version the app
 * calls: a file in the local Drive folder.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi.ContentsResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveFile {
    public static final int MODE_WRITE_ONLY = 2;

    private final File file;

    DriveFile(File file) {
        this.file = file;
    }

    static void write(File file, Contents contents) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            contents.bytes.writeTo(out);
        } finally {
            out.close();
        }
    }

    public PendingResult<ContentsResult> openContents(GoogleApiClient client, int mode,
            Object progressListener) {
        // Mode and listener are ignored and the contents always start empty, never holding the
        // file's bytes as Drive's read modes do.
        return new PendingResult<ContentsResult>(
                new ContentsResult(new Status(true, "opened " + file), new Contents()));
    }

    public PendingResult<Status> commitAndCloseContents(GoogleApiClient client, Contents contents) {
        try {
            write(file, contents);
        } catch (IOException e) {
            return new PendingResult<Status>(new Status(false, e.toString()));
        }
        return new PendingResult<Status>(new Status(true, "committed " + file));
    }
}
