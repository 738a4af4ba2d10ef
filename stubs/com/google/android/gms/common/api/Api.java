/*
 * Stand-in for Google Play services' API token, which no registry serves in the version the app
 * calls. Sign-in is not rebuilt, so the client asks nothing of it.
 */
package com.google.android.gms.common.api;

public class Api {
}
