/*
 * Receives fragment resume and pause from a FragmentManager and forwards them as shown and hidden
 * to a FragmentLifecycleCallback. In plain mode every fragment is forwarded. After
 * setViewPagerConfig(true, names), fragments whose canonical class name is in names are skipped.
 * hasAddedFragments answers separately, by reading the manager's private added list through
 * reflection.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

import android.annotation.TargetApi;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@TargetApi(14)
final class FragmentResumeTracker extends FragmentManager.FragmentLifecycleCallbacks {

    private FragmentLifecycleCallback listener;

    private boolean viewPagerEnabled = false;

    private List<String> ignoredFragmentNames = new ArrayList<>();

    FragmentResumeTracker(FragmentLifecycleCallback l) {
        listener = l;
        viewPagerEnabled = false;
    }

    void setViewPagerConfig(boolean viewPagerEnabled, List<String> ignoredFragmentNames) {
        // The list is replaced only when pager mode is enabled; disabling keeps the old names,
        // which then go unused because plain mode forwards everything. The names are copied, so
        // later changes to the caller's list are not seen here.
        this.viewPagerEnabled = viewPagerEnabled;
        if (this.viewPagerEnabled) {
            this.ignoredFragmentNames.clear();
            this.ignoredFragmentNames.addAll(ignoredFragmentNames);
        }
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        super.onFragmentResumed(fm, f);
        if (viewPagerEnabled) {
            String fragmentName = f.getClass().getCanonicalName();
            if (ignoredFragmentNames != null && !ignoredFragmentNames.contains(fragmentName) && listener != null) {
                listener.onFragmentShown(f);
            }
        } else {
            FileLog.logInfo("FragmentLifecycle", "onFragmentResumed mHasViewPagerForResume false");
            if (listener != null) {
                listener.onFragmentShown(f);
            }
        }
    }

    @Override
    public void onFragmentPaused(FragmentManager fm, Fragment f) {
        super.onFragmentPaused(fm, f);
        String fragmentName = f.getClass().getCanonicalName();
        if (viewPagerEnabled) {
            if (ignoredFragmentNames != null && !ignoredFragmentNames.contains(fragmentName) && listener != null) {
                listener.onFragmentHidden(f);
            }
        } else {
            if (listener != null) {
                listener.onFragmentHidden(f);
            }
        }
    }

    public boolean hasAddedFragments(@NonNull FragmentActivity activity) {
        boolean retVal = false;
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Any failure in the reflective read, such as a missing class or field, or a manager
            // of another class, is caught and leaves the result false.
            Class clazz = Class.forName("androidx.fragment.app.FragmentManagerImpl");
            Field mActiveField = clazz.getDeclaredField("mAdded");
            mActiveField.setAccessible(true);
            ArrayList<Fragment> mAdded = (ArrayList<Fragment>)mActiveField.get(fragmentManager);
            // The result is true only when the added list holds at least one fragment.
            if (mAdded != null && mAdded.size() > 0) {
                retVal = true;
            }

        } catch(Throwable e) {
            e.printStackTrace();
        }
        return retVal;
    }
}
