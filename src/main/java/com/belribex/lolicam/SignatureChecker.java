/*
 * Computes an MD5 over a package's first signing certificate through PackageManager and compares
 * the hex strings. check() must run first: it stores this app's value in a static field. The
 * two-argument verify compares the live value with that stored one and returns false while it is
 * null. The three-argument verify instead checks any installed package against a digest the caller
 * supplies. Any failure to read a certificate yields null.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The app's integrity check: the MD5 of the certificate a package is signed with, compared with
 * the one the home screens expect. Nothing here passes a copy whose certificate differs.
 */
public final class SignatureChecker {
    /** MD5 of this app's signing certificate, read by check(); null when it could not be read. */
    private static String ownMd5;

    private SignatureChecker() {
    }

    /** Reads and keeps the MD5 of this app's own signing certificate. */
    public static String check(Context context) {
        ownMd5 = certificateMd5(context, context.getPackageName());
        return ownMd5;
    }

    /** True when the package is signed with the certificate of the given MD5 (lowercase hex). */
    public static boolean verify(Context context, String packageName, String md5) {
        // The value must be lowercase hex with no separators, in the same %02x form that
        // certificateMd5 produces.
        return md5.equals(certificateMd5(context, packageName));
    }

    /**
     * The second check, after the first passed: the certificate kept by check() is still the one
     * installed. online is the network state the screens hand in; this check runs locally.
     */
    public static boolean verify(Context context, boolean online) {
        return ownMd5 != null && ownMd5.equals(certificateMd5(context, context.getPackageName()));
    }

    private static String certificateMd5(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            StringBuilder hex = new StringBuilder();
            // Only the first signature is hashed, so a package with several signers is compared on
            // that one alone.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                // b & 0xff widens each byte to an unsigned 0–255 int, so every byte prints as
                // exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // An uninstalled package, a missing signature or any other error all end here as null.
            return null;
        }
    }
}
