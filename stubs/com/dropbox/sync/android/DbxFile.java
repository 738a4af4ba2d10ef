/*
 * Stand-in for the Dropbox Sync API's file, which no registry serves: a file in the local app
 * folder.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DbxFile {
    private final File file;
    private FileOutputStream stream;

    DbxFile(File file) {
        this.file = file;
    }

    public FileOutputStream getWriteStream() throws IOException {
        close();
        stream = new FileOutputStream(file);
        return stream;
    }

    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
