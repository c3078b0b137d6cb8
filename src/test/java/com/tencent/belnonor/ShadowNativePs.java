package com.tencent.belnonor;

import com.tencent.belnonor.common.utils.processinfo.NativePs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app lists running processes through its native library "nativeps", which a test host does
 * not have: the class loads without it, and its native list reads as none.
 */
@Implements(NativePs.class)
public class ShadowNativePs {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
