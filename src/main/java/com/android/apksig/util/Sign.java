/*
 * Signs one input APK into an output file with a single private key and a one-certificate chain,
 * using the apksig library's ApkSigner. The builder gets the signer, the input and output files,
 * the created-by string and a fixed minimum SDK first. Then a switch on the integer chooses which
 * signature schemes are on, and the configured signer is built and run. The method returns true
 * when signing finishes and false when sign() throws.
 */
package com.android.apksig.util;

import com.android.apksig.ApkSigner;

import java.io.File;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

public class Sign {
    public static boolean sign(File inputApk, File outputApk, PrivateKey key, X509Certificate cert, int SignMap) {
        // The chain holds only the given certificate, so any intermediate certificates must
        // already be left out or be unnecessary for the caller.
        List<X509Certificate> certificates = new ArrayList<>();
        certificates.add(cert);
        ApkSigner.SignerConfig signerConfig = new ApkSigner.SignerConfig.Builder("CERT", key, certificates).build();

        List<ApkSigner.SignerConfig> signers = new ArrayList<>();
        signers.add(signerConfig);

        ApkSigner.Builder signerBuilder = new ApkSigner.Builder(signers);
        signerBuilder.setInputApk(inputApk);
        signerBuilder.setOutputApk(outputApk);
        signerBuilder.setCreatedBy("NP");
        // The minimum SDK is fixed at 14 for every call rather than taken from the caller.
        signerBuilder.setMinSdkVersion(14);

        // SignMap picks the scheme mix: 1 is v1 only, 2 is v2 only, 3 is v3 only, 4 is v1+v2+v3, 5
        // is v2+v3, and 6 is v1+v3. V4 is off in every branch.
        switch (SignMap) {
            case 1:
                signerBuilder.setV1SigningEnabled(true);
                signerBuilder.setV2SigningEnabled(false);
                signerBuilder.setV3SigningEnabled(false);
                signerBuilder.setV4SigningEnabled(false);
                break;

            case 2:
                signerBuilder.setV1SigningEnabled(false);
                signerBuilder.setV2SigningEnabled(true);
                signerBuilder.setV3SigningEnabled(false);
                signerBuilder.setV4SigningEnabled(false);
                break;

            case 3:
                signerBuilder.setV1SigningEnabled(false);
                signerBuilder.setV2SigningEnabled(false);
                signerBuilder.setV3SigningEnabled(true);
                signerBuilder.setV4SigningEnabled(false);
                break;

            case 4:
                signerBuilder.setV1SigningEnabled(true);
                signerBuilder.setV2SigningEnabled(true);
                signerBuilder.setV3SigningEnabled(true);
                signerBuilder.setV4SigningEnabled(false);
                break;

            case 5:
                signerBuilder.setV1SigningEnabled(false);
                signerBuilder.setV2SigningEnabled(true);
                signerBuilder.setV3SigningEnabled(true);
                signerBuilder.setV4SigningEnabled(false);
                break;

            case 6:
                signerBuilder.setV1SigningEnabled(true);
                signerBuilder.setV2SigningEnabled(false);
                signerBuilder.setV3SigningEnabled(true);
                signerBuilder.setV4SigningEnabled(false);
                break;

            // Every value outside 1 to 6 lands here, for example 0, 7 or a negative number, and
            // gives v1+v2.
            default:
                signerBuilder.setV1SigningEnabled(true);
                signerBuilder.setV2SigningEnabled(true);
                signerBuilder.setV3SigningEnabled(false);
                signerBuilder.setV4SigningEnabled(false);
                break;
        }

        // Only exceptions thrown by sign() are turned into a false return, with the cause on
        // standard error. Any exception from build() reaches the caller.
        ApkSigner apkSigner = signerBuilder.build();

        try {
            apkSigner.sign();
        } catch (Exception e) {
            System.err.println(inputApk + ": " + e);
            // The output file may be left partly written when this path is taken, since nothing
            // here deletes it.
            return false;
        }

        return true;
    }
}
