/*
 * Stand-in for Google Play services' Drive contents, which no registry serves in the version the
 * app calls: the bytes to be written into a Drive file.
 */
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class Contents {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public OutputStream getOutputStream() {
        return bytes;
    }
}
