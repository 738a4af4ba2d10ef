/*
 * Stand-in for the phone-number library's obfuscated parsed number (Phonenumber.PhoneNumber). It
 * wraps the served libphonenumber's number.
 */
package com.google.b.a;

import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public class n {
    private final PhoneNumber number;

    n(PhoneNumber number) {
        this.number = number;
    }

    /** The country calling code, e.g. 46 for "+46 70 123 45 67". */
    public int a() {
        return number.getCountryCode();
    }
}
