/*
 * Stand-in for Google Play services' status, which no registry serves in the version the app
 * calls.
 */
package com.google.android.gms.common.api;

public class Status implements Result {
    private final boolean success;
    private final String message;

    public Status(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{success=" + success + ", message=" + message + "}";
    }
}
