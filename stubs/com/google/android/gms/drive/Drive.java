/*
 * Stand-in for Google Play services' Drive entry point, which no registry serves in the version
 * the app calls (the one with Contents). Drive is kept in the local folder that the system
 * property "drive.folder" names, by default drive/ in the app's files.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public class Drive {
    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope();
    public static final DriveApi DriveApi = new DriveApi();
}
