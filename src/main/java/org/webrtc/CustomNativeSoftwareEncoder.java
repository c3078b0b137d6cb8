/*
 * Wraps a pointer produced by the native library so the WebRTC wrapper can treat it as a software
 * encoder. createEncoder returns null when native creation yields 0.
 */
package org.webrtc;

public class CustomNativeSoftwareEncoder extends WrappedNativeVideoEncoder {
    long mPtr;

    public static native long nativeCreateNativeVideoEncoder(VideoCodecInfo videoCodecInfo);

    public static native VideoCodecInfo[] nativeGetSupportedFormats();

    @Override
    public long createNativeVideoEncoder() {
        // Returns the stored pointer instead of creating a new native encoder on each call.
        return this.mPtr;
    }

    @Override
    public boolean isHardwareEncoder() {
        return false;
    }

    public CustomNativeSoftwareEncoder(long ptr) {
        this.mPtr = 0L;
        this.mPtr = ptr;
    }

    public static CustomNativeSoftwareEncoder createEncoder(VideoCodecInfo videoCodecInfo) {
        long ptr = nativeCreateNativeVideoEncoder(videoCodecInfo);
        if (ptr != 0) {
            return new CustomNativeSoftwareEncoder(ptr);
        }
        return null;
    }
}
