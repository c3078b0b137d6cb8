/*
 * Contract for being told when an AndroidX fragment becomes shown or hidden.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

import androidx.fragment.app.Fragment;

interface FragmentLifecycleCallback {
    void onFragmentShown(Fragment fragment);

    void onFragmentHidden(Fragment fragment);
}
