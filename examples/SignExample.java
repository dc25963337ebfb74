/*
 * Loads a PKCS12 keystore from the first argument, takes the private key and certificate stored
 * under the given alias, and signs the input APK into the output file with the integer sign map.
 * It then prints the signing result and the scheme string that Verify reports for the written APK.
 */
import com.android.apksig.util.Sign;
import com.android.apksig.util.Verify;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

// Usage: KEYSTORE.p12 PASSWORD ALIAS IN.apk OUT.apk SIGNMAP
public class SignExample {
    public static void main(String[] args) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, args[1].toCharArray());
        }
        // The single password argument unlocks both the keystore and the key entry.
        PrivateKey key = (PrivateKey) keyStore.getKey(args[2], args[1].toCharArray());
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(args[2]);

        File outputApk = new File(args[4]);
        System.out.println(Sign.sign(new File(args[3]), outputApk, key, cert, Integer.parseInt(args[5])));
        System.out.println(Verify.verify(outputApk));
    }
}
