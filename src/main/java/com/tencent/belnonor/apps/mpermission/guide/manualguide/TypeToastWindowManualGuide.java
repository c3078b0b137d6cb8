/*
 * Guide returned by the factory for the TYPE_TOAST_WINDOW key; its guide override launches nothing
 * and never calls the callback.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.content.Context;

public class TypeToastWindowManualGuide extends ManualGuide {
    private static final String TAG = TypeToastWindowManualGuide.class.getSimpleName();

    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback callback) {
    }
}
