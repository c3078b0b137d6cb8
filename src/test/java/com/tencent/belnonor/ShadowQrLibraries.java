package com.tencent.belnonor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The scanner of 扫一扫 loads its QR decoder's native libraries ("QrMod", "ImgProcessScan", not in
 * the tree) before it decodes: under the host they load, and their calls go to the Java stand-ins
 * of stubs/ (QbarNative, ImgProcessScan).
 */
@Implements(className = "com.tencent.qqpim.bll.qrcode.decode.FrameDecodeHandler")
public class ShadowQrLibraries {

    @Implementation
    protected boolean loadNativeLibraries() {
        return true;
    }
}
