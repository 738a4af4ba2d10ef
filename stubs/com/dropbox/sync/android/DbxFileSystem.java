/*
 * Stand-in for the Dropbox Sync API's file system, which no registry serves. The app folder is
 * the local folder that the system property "dropbox.folder" names, by default dropbox/ in the
 * app's files.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DbxFileSystem {
    private final File root;
    private final List<DbxFile> openFiles = new ArrayList<DbxFile>();

    private DbxFileSystem(File root) {
        this.root = root;
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null) {
            throw new DbxException.Unauthorized("No linked account");
        }
        String folder = System.getProperty("dropbox.folder",
                new File(account.context.getFilesDir(), "dropbox").getPath());
        return new DbxFileSystem(new File(folder));
    }

    /** Creates the file and its parent folders in the app folder. */
    public DbxFile create(DbxPath path) throws DbxException {
        File file = new File(root, path.path);
        File parent = file.getParentFile();
        try {
            if (!(parent.isDirectory() || parent.mkdirs()) || !file.createNewFile()) {
                throw new DbxException("Cannot create " + path);
            }
        } catch (IOException e) {
            throw new DbxException("Cannot create " + path + ": " + e.getMessage());
        }
        DbxFile dbxFile = new DbxFile(file);
        openFiles.add(dbxFile);
        return dbxFile;
    }

    /** Returns once every file written so far is closed in the app folder. */
    public void syncNowAndWait() throws DbxException {
        try {
            for (DbxFile file : openFiles) {
                file.close();
            }
        } catch (IOException e) {
            throw new DbxException("Sync failed: " + e.getMessage());
        } finally {
            openFiles.clear();
        }
    }
}
