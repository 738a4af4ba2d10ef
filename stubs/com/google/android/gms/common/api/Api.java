/*
 * Stand-in for Google Play services' API token, which no registry serves in the version the app
 * calls.
 */
package com.google.android.gms.common.api;

public class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
