/*
 * Pins an Intent to this app's own package, so that only this app's components receive it; a null
 * Intent is returned unchanged.
 */
package com.tencent.belnonor.receiver;

import android.content.Intent;

import app.AppContext;

public class IntentPackageHelper {
    public static Intent setOwnPackage(Intent intent) {
        if (intent != null) {
            intent.setPackage(AppContext.context.getPackageName());
        }

        return intent;
    }
}
