/*
 * Stand-in for the Dropbox Sync API's path, which no registry serves: a path in the app folder.
 */
package com.dropbox.sync.android;

public class DbxPath {
    final String path;

    public DbxPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
