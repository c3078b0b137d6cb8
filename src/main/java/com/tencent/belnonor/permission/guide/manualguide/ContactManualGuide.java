/*
 * Handles the contacts permission by passing fixed arguments 1 and 1 to a shared error-handling
 * entry. Both of its outcomes, accessibility and guide, go to the same callback.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.content.Context;

import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.permission.utils.PermissionEntrance;

/**
 * 联系人手动授权.
 */
public class ContactManualGuide extends ManualGuide {


    @Override
    public void guide(Context context, int requestCode, final IManualGuideCallback manualGuideCallback) {
        PermissionEntrance.handle33003Error(context, new CheckSolutionCallback() {
            @Override
            public void onAccessibilityCallback() {
                // The callback must not be null, because both overrides call it without a check.
                manualGuideCallback.onCallback();

            }

            @Override
            public void onGuideCallback() {
                manualGuideCallback.onCallback();
            }
        }, 1, 1);
    }

}
