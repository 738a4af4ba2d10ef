/*
 * Stand-in for Google Play services' Drive API, which no registry serves in the version the app
 * calls: folders and files in the local Drive folder (see Drive).
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveApi {
    public static class ContentsResult extends DriveResult<Contents> {
        ContentsResult(Status status, Contents contents) {
            super(status, contents);
        }

        public Contents getContents() {
            return value;
        }
    }

    static File root(GoogleApiClient client) {
        return new File(System.getProperty("drive.folder",
                new File(client.getContext().getFilesDir(), "drive").getPath()));
    }

    public DriveFolder getRootFolder(GoogleApiClient client) {
        File root = root(client);
        root.mkdirs();
        return new DriveFolder(root, root);
    }

    /** The folder that id names, or null when it is no longer there. */
    public DriveFolder getFolder(GoogleApiClient client, DriveId id) {
        File root = root(client);
        File folder = new File(root, id.path);
        return folder.isDirectory() ? new DriveFolder(root, folder) : null;
    }

    public PendingResult<ContentsResult> newContents(GoogleApiClient client) {
        return new PendingResult<ContentsResult>(
                new ContentsResult(new Status(true, "new contents"), new Contents()));
    }

    public PendingResult<Status> requestSync(GoogleApiClient client) {
        // requestSync only checks that the local folder exists, where Drive asks its server to
        // sync metadata; no folder gives a failure status.
        boolean there = root(client).isDirectory();
        return new PendingResult<Status>(new Status(there, there ? "synced" : "no Drive folder"));
    }
}
