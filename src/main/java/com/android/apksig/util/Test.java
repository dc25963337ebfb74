/*
 * Runs Verify by reflection on ./test3.apk, resolved against the working directory, and prints the
 * returned string.
 */
package com.android.apksig.util;

import java.io.File;
import java.lang.reflect.Method;

public class Test {
    public static void main(String[] args) throws Exception {
        Class<?> clazz = Class.forName("com.android.apksig.util.Verify");

        Method verify = clazz.getMethod("verify", File.class);
        // The receiver is null because verify is static; exceptions it throws arrive wrapped by
        // invoke.
        Object result = verify.invoke(null, new File("./test3.apk"));

        System.out.println(result);
    }
}
