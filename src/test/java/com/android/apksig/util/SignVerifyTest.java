/*
 * Checks signing and verification end to end. Each sign map is applied to the min14 fixture, and
 * the string Verify returns is compared with the expected result. Failed signing or verifying must
 * give false and write one cause per file to standard error. The Test program is also run in a
 * child JVM whose working directory holds a signed test3.apk.
 */
package com.android.apksig.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Fixtures: min14.apk is "aapt package -M AndroidManifest.xml -I ANDROID_JAR -F min14.apk" on a manifest
 * with <uses-sdk android:minSdkVersion="14"/>, ANDROID_JAR being org.robolectric:android-all:14-robolectric-10818077.
 * test.p12 is "keytool -genkeypair -keystore test.p12 -storetype PKCS12 -storepass password -alias test
 * -keyalg RSA -keysize 2048 -validity 36500 -dname CN=test".
 */
public class SignVerifyTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File resource(String name) throws Exception {
        return new File(getClass().getResource("/" + name).toURI());
    }

    /**
     * Reloads test.p12 on every call, using "password" for both store and key and the alias
     * "test", and passes on Sign.sign's boolean result.
     */
    private boolean sign(File input, File output, int signMap) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(resource("test.p12"))) {
            keyStore.load(in, "password".toCharArray());
        }
        PrivateKey key = (PrivateKey) keyStore.getKey("test", "password".toCharArray());
        return Sign.sign(input, output, key, (X509Certificate) keyStore.getCertificate("test"), signMap);
    }

    // On minSdkVersion 14 an APK without V1 does not verify: Android before 7.0 reads V1 only.
    @Test
    public void signMapPicksSchemes() throws Exception {
        // Each row pairs a sign map with the exact verify string expected, such as 4 giving
        // "true|V1|V2|V3|" and 0 giving "true|V1|V2|".
        Object[][] table = {
            {1, "true|V1|"}, {2, "false|V2|"}, {3, "false|V3|"}, {4, "true|V1|V2|V3|"},
            {5, "false|V2|V3|"}, {6, "true|V1|V3|"}, {0, "true|V1|V2|"},
        };
        for (Object[] row : table) {
            // Each row gets a fresh output file, so no row can verify an APK written by an earlier
            // row.
            File output = temp.newFile();
            assertTrue(sign(resource("min14.apk"), output, (Integer) row[0]));
            assertEquals("SignMap " + row[0], row[1], Verify.verify(output));
        }
    }

    @Test
    public void failuresGiveFalse() throws Exception {
        File notApk = temp.newFile();
        Files.write(notApk.toPath(), "not an apk".getBytes("UTF-8"));
        PrintStream err = System.err;
        ByteArrayOutputStream cause = new ByteArrayOutputStream();
        // Standard error goes into a buffer so the printed causes can be checked afterwards, and
        // the finally block restores it even if an assertion fails.
        System.setErr(new PrintStream(cause, true, "UTF-8"));
        try {
            assertFalse(sign(notApk, temp.newFile(), 4));
            // A file that does not exist verifies as "false|" with no scheme listed.
            assertEquals("false|", Verify.verify(new File(temp.getRoot(), "missing.apk")));
        } finally {
            System.setErr(err);
        }
        String causes = cause.toString("UTF-8");
        // Each cause begins with the file path, then the exception's class name: an apksig class
        // for the non-APK input, and a java.io class for the missing file.
        assertTrue(causes, causes.contains(notApk + ": com.android.apksig.") && causes.contains("missing.apk: java.io."));
    }

    @Test
    public void programVerifiesTest3InWorkingDirectory() throws Exception {
        File dir = temp.newFolder();
        sign(resource("min14.apk"), new File(dir, "test3.apk"), 7);
        // Starts the same java binary with the same classpath inside the folder, merging stderr
        // into stdout so that any output counts toward the first line read.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "com.android.apksig.util.Test")
                .directory(dir).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        assertEquals("true|V1|V2|", out.readLine());
        // Waits for the child to exit and requires exit status 0.
        assertEquals(0, process.waitFor());
    }
}
