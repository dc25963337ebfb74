/*
 * Verifies an APK with apksig's ApkVerifier and turns the outcome into a pipe-separated string.
 * The string holds the verified flag, then each scheme that has at least one signer. Every call to
 * verify() uses a fresh instance to collect the flag and scheme list, so no state carries over
 * between calls.
 */
package com.android.apksig.util;

import com.android.apksig.ApkVerifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Verify {
    private List<String> schemes = new ArrayList<>();
    private boolean isVerified = false;

    /**
     * Empty and repeated names are skipped, so each scheme appears once, in the order the checks
     * below run.
     */
    private void addScheme(String scheme) {
        if (!scheme.isEmpty() && !schemes.contains(scheme)) {
            schemes.add(scheme);
        }
    }

    public static String verify(File inputFile) {
        Verify verify = new Verify();

        // Builder and build() sit outside the try, so their exceptions reach the caller.
        ApkVerifier apkVerifier = new ApkVerifier.Builder(inputFile).build();
        ApkVerifier.Result verifyResult = null;

        try {
            verifyResult = apkVerifier.verify();

            // This flag is set only after verify() returns, so a throw there leaves it false.
            verify.isVerified = verifyResult.isVerified();

            if (verifyResult.getV1SchemeSigners().size() > 0) {
                verify.addScheme("V1");
            }
            if (verifyResult.getV2SchemeSigners().size() > 0) {
                verify.addScheme("V2");
            }
            if (verifyResult.getV3SchemeSigners().size() > 0) {
                verify.addScheme("V3");
            }
            if (verifyResult.getV31SchemeSigners().size() > 0) {
                verify.addScheme("V3.1");
            }
            if (verifyResult.getV4SchemeSigners().size() > 0) {
                verify.addScheme("V4");
            }

        } catch (Exception | Error e) {
            // On failure the result reports whatever was collected so far, and the cause goes to
            // standard error.
            System.err.println(inputFile + ": " + e);
        }

        // Every entry ends with a pipe. For example, a verified APK with v1 and v2 signers gives
        // "true|V1|V2|", and a failure inside verify() gives "false|".
        String result = verify.isVerified + "|";
        for (String scheme : verify.schemes) {
            result += scheme + "|";
        }

        return result;
    }
}
