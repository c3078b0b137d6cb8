/*
 * Declares static native entry points that each take and return a SparseArray, some also taking a
 * Context, a string map or a byte array with an int. It also declares a ServiceConnection whose
 * connect callback runs in native code.
 */
package com.tencent.turingfd.sdk.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.SparseArray;

import java.util.Map;

// Class and method names are bound to the native library and must not change.
public class TuringDIDService$aa {
    public static native SparseArray<Object> a(
            SparseArray<Object> sparseArray, Context context,
            Map<String, String> map, int i);

    public static native SparseArray<Object> b(
            SparseArray<Object> sparseArray, byte[] bArr, int i);

    public static native SparseArray<Object> c(
            SparseArray<Object> sparseArray, Context context);

    public static native SparseArray<Object> d(
            SparseArray<Object> sparseArray);

    public static class bb_2 implements ServiceConnection {
        @Override
        public native void onServiceConnected(ComponentName componentName,
                IBinder binder);

        /**
         * Disconnection is ignored on the Java side; only the native connect callback reacts to
         * the bound service.
         */
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    }
}
