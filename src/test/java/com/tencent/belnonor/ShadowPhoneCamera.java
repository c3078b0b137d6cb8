package com.tencent.belnonor;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The phone's camera as the host has it: Robolectric's, and the host knows the one the app opened
 * last, so that it can hold a picture before its lens (the preview frames it hands the app).
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {

    private static Camera opened;

    @Implementation
    protected static Camera open() {
        opened = ShadowCamera.open();
        return opened;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        opened = ShadowCamera.open(cameraId);
        return opened;
    }

    /** The camera the app opened last, or null. */
    static Camera opened() {
        return opened;
    }
}
