/*
 * Stand-in for Google Play services' API result, which no registry serves in the version the app
 * calls.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
