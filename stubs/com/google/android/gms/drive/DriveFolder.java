/*
 * Stand-in for Google Play services' Drive folder, which no registry serves in the version the
 * app calls: a folder in the local Drive folder. A step that can't be written answers with a
 * status that is not success.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveFolder {
    public static class DriveFolderResult extends DriveResult<DriveFolder> {
        DriveFolderResult(Status status, DriveFolder folder) {
            super(status, folder);
        }

        public DriveFolder getDriveFolder() {
            return value;
        }
    }

    public static class DriveFileResult extends DriveResult<DriveFile> {
        DriveFileResult(Status status, DriveFile file) {
            super(status, file);
        }

        public DriveFile getDriveFile() {
            return value;
        }
    }

    private final File root;
    private final File folder;

    DriveFolder(File root, File folder) {
        this.root = root;
        this.folder = folder;
    }

    public DriveId getDriveId() {
        return new DriveId(root.toURI().relativize(folder.toURI()).getPath());
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client,
            MetadataChangeSet changeSet) {
        // Drive makes a new folder on each call, even with a title already in use; here an
        // existing folder of that title is reused.
        File created = new File(folder, changeSet.title);
        if (created.isDirectory() || created.mkdirs()) {
            return new PendingResult<DriveFolderResult>(new DriveFolderResult(
                    new Status(true, "created " + created), new DriveFolder(root, created)));
        }
        return new PendingResult<DriveFolderResult>(
                new DriveFolderResult(new Status(false, "cannot create " + created), null));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client,
            MetadataChangeSet changeSet, Contents contents) {
        // An existing file of that title is overwritten rather than joined by another.
        File file = new File(folder, changeSet.title);
        try {
            DriveFile.write(file, contents);
        } catch (IOException e) {
            return new PendingResult<DriveFileResult>(
                    new DriveFileResult(new Status(false, e.toString()), null));
        }
        return new PendingResult<DriveFileResult>(
                new DriveFileResult(new Status(true, "created " + file), new DriveFile(file)));
    }
}
