/*
 * Stand-in for Google Play services' OAuth scope, which no registry serves in the version the app
 * calls.
 */
package com.google.android.gms.common.api;

public class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
