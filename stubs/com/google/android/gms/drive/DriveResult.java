/*
 * Part of the stand-in for Google Play services' Drive API (see Drive): a status with the value
 * that a Drive step answers with.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

abstract class DriveResult<T> implements Result {
    private final Status status;
    final T value;

    DriveResult(Status status, T value) {
        this.status = status;
        this.value = value;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
