/*
 * Stand-in for the phone-number library's obfuscated entry point (PhoneNumberUtil), which no
 * registry serves under these names. It hands on to the served libphonenumber.
 */
package com.google.b.a;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

public class d {
    private static d instance;

    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    /** The shared instance. */
    public static synchronized d a() {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** Parses number, with region as the default region for numbers without a country code. */
    public n a(String number, String region) throws b {
        try {
            return new n(util.parse(number, region));
        } catch (NumberParseException e) {
            throw new b(e);
        }
    }
}
