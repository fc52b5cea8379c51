/*
 * Declares one static native method, bound through JNI, taking and returning a String.
 */
package com.obratix.android.utils;

public class BSJNIUtils {
    public native static String encryptParam(String str);
}
