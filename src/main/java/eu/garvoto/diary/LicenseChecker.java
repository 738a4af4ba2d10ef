package eu.garvoto.diary;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks that the license key package is signed with the same certificate
 * as this application.
 */
public class LicenseChecker {

    /**
     * @param contextActivity the Activity Context
     *
     * @return true if the license key package signature matches the
     *     application signature
     */
    static boolean isSignatureValid(Context contextActivity) {
        // checkSignatures returns a non-match value when either package is not installed, so a
        // missing key package yields false.
        int match = contextActivity.getPackageManager()
                .checkSignatures("eu.garvoto.diary",
                "eu.garvoto.licensekey");
        return match == PackageManager.SIGNATURE_MATCH;
    }
}
