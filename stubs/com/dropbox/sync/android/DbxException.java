/*
 * Stand-in for the Dropbox Sync API's exception, which no registry serves.
 */
package com.dropbox.sync.android;

public class DbxException extends Exception {
    public DbxException(String message) {
        super(message);
    }

    /** The account is not linked. */
    public static class Unauthorized extends DbxException {
        public Unauthorized(String message) {
            super(message);
        }
    }
}
