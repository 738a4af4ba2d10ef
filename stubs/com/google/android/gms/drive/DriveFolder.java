/*
 * Stand-in for Google Play services' Drive folder, which no registry serves in the version the
 * app calls: a folder in the local Drive folder. A step that can't be written answers with a
 * status that is not success.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.IOException;

public class DriveFolder {
    public static class DriveFolderResult implements Result {
        private final Status status;
        private final DriveFolder folder;

        DriveFolderResult(Status status, DriveFolder folder) {
            this.status = status;
            this.folder = folder;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFolder getDriveFolder() {
            return folder;
        }
    }

    public static class DriveFileResult implements Result {
        private final Status status;
        private final DriveFile file;

        DriveFileResult(Status status, DriveFile file) {
            this.status = status;
            this.file = file;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveFile getDriveFile() {
            return file;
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
