/*
 * Stand-in for the Dropbox Sync API's linked account, which no registry serves. Sign-in is not
 * rebuilt: the account only knows the app's context, whose folder holds the Dropbox app folder.
 */
package com.dropbox.sync.android;

import android.content.Context;

public class DbxAccount {
    final Context context;

    DbxAccount(Context context) {
        this.context = context;
    }
}
