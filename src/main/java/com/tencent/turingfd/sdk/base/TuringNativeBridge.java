/*
 * Declares static native entry points that exchange values packed in int-keyed SparseArray<Object>
 * boxes, some also taking a Context, a string map, a byte array and an int code, plus a
 * ServiceConnection whose connect callback runs in native code. The Java side keeps no state, and
 * every native call throws UnsatisfiedLinkError unless the native library is loaded first.
 */
package com.tencent.turingfd.sdk.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import java.util.Map;

// Entry points implemented in the native library.
public class TuringNativeBridge {

    public native static SparseArray<Object> d(SparseArray<Object> params);

    public native static SparseArray<Object> a(
        SparseArray<Object> params, Context context, Map<String, String> map, int initCode);

    public native static SparseArray<Object> b(
        SparseArray<Object> inBox, byte[] array, int initCode);

    public native static SparseArray<Object> e(
        SparseArray<Object> params, Context context, Map<String, String> map, int initCode);

    public native static SparseArray<Object> f(
        SparseArray<Object> inBox, byte[] array, int initCode);

    public native static SparseArray<Object> c(
        SparseArray<Object> params, Context context);

    /**
     * Hands a bound service's binder to native code through onServiceConnected.
     */
    public static class ServiceConnectionListener implements ServiceConnection {

        /**
         * Disconnection is ignored, so nothing is released or reset here when the service goes
         * away.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {}

        @Override
        public native void onServiceConnected(ComponentName name, IBinder service);
    }
}
