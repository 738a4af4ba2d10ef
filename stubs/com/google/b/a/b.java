/*
 * Stand-in for the phone-number library's obfuscated parse failure (NumberParseException). It
 * wraps the served libphonenumber's exception.
 */
package com.google.b.a;

public class b extends Exception {
    public b(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
