/*
 * Lets a fragment ask its host to switch to another fragment with a Bundle, and to queue a
 * Runnable.
 */
package com.tencent.belnonor.apps.smscleanup.callback;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

public interface FragmentHost {
    public void switchFragment(Fragment fragment, Bundle data, boolean single);

    public void postTask(Runnable task);
}
