/*
 * Stand-in for the Dropbox Sync API's account manager, which no registry serves. Linking is
 * sign-in and is not rebuilt: the account starts unlinked, and startLink links it and starts a
 * link screen for result, which the host answers.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class DbxAccountManager {
    /** The action of the link screen that startLink starts. */
    public static final String ACTION_LINK = "com.dropbox.sync.android.LINK";

    private static DbxAccountManager instance;

    private final Context context;
    private DbxAccount linkedAccount;

    private DbxAccountManager(Context context) {
        this.context = context;
    }

    /** One manager for each application context. */
    public static synchronized DbxAccountManager getInstance(Context context, String appKey,
            String appSecret) {
        if (instance == null || instance.context != context) {
            instance = new DbxAccountManager(context);
        }
        return instance;
    }

    public boolean hasLinkedAccount() {
        return linkedAccount != null;
    }

    public DbxAccount getLinkedAccount() {
        return linkedAccount;
    }

    /**
     * This stub links the account at once and ignores appKey and appSecret. With Dropbox, the
     * account is linked only after the user signs in on the link screen.
     */
    public void startLink(Activity activity, int requestCode) {
        linkedAccount = new DbxAccount(context);
        activity.startActivityForResult(new Intent(ACTION_LINK), requestCode);
    }
}
