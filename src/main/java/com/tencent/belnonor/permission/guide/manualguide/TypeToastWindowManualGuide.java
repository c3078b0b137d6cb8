/*
 * Handles the toast-window permission with an empty guide body. It starts no screen and never
 * calls the callback.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.content.Context;

public class TypeToastWindowManualGuide extends ManualGuide{

    private static final String TAG = TypeToastWindowManualGuide.class.getSimpleName();

    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
    }
}
