/*
 * Declares three static native methods; calling one before its native library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.tencent.turingmm.sdk;

public class TuringNative {


    public static native String c(String str);

    public static native int a();

    public static native int b();

}
