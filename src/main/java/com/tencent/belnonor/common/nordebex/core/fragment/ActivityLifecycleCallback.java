/*
 * Contract for being told when an Android activity becomes shown or hidden.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

import android.app.Activity;

interface ActivityLifecycleCallback {
    void onActivityShown(Activity activity);

    void onActivityHidden(Activity activity);
}
