/*
 * Tracks which page is on screen and reports show and hide by name to a PageNameListener. Three
 * sources feed it. InstrumentationHijack delivers activity resume and pause, but only after
 * install. FragmentResumeTracker delivers fragment resume and pause and is registered on each
 * resumed activity's FragmentManager. FragmentViewPagerLifecycle delivers page switches in a
 * ViewPager. For MainUI3 and MiuiVersionActivity, a page name is replaced by a class name chosen
 * from the pager's current index, and names in the ignored list are never reported.
 */
package com.tencent.belnonor.common.nordebex.core.fragment;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.MiuiVersionActivity;
import com.tencent.belnonor.ui.MoreDataSyncActivityV2;
import com.tencent.belnonor.ui.newsync.syncmain.SyncMainFragment;
import com.tencent.wscl.wslib.platform.FileLog;

import feature.flag.XiaomiDeviceChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment实现监听
 */

public final class FragmentMonitor {

    private PageNameListener monitorListener;

    private InstrumentationHijack hijack;

    private FragmentResumeTracker lifecycleTracker;

    private FragmentViewPagerLifecycle viewPagerMonitor;

    /**
     * Set on every FragmentActivity resume and cleared only by release, so after a pause it still
     * points at the last resumed activity.
     */
    private FragmentActivity currentActivity;

    /**
     * Names of resumed activities that had pager fragments; a pause reports a hidden page only for
     * names found here. Each resume appends the name again, so a name can repeat.
     */
    private List<String> resumedActivityNames;
    /**
     * Set on show and cleared to null on hide; getCurrentFragmentName falls back to the pager when
     * it is null or ignored.
     */
    private String currentFragmentName;
    private List<String> ignoredFragmentNames;

    private final ActivityLifecycleCallback activityListener = new ActivityLifecycleCallback() {
        @Override
        public void onActivityShown(Activity activity) {
            onActivityResumed(activity);
        }

        @Override
        public void onActivityHidden(Activity activity) {
            onActivityPaused(activity);
        }
    };

    private final FragmentLifecycleCallback fragmentListener = new FragmentLifecycleCallback() {
        @Override
        public void onFragmentShown(Fragment f) {
            String fullName = f.getClass().getCanonicalName();
            if (isIgnoredFragment(fullName)) {
                return;
            }
            FileLog.logInfo("FragmentMonitor", "IFragmentLifecycleCallback.onShow = " + fullName);
            currentFragmentName = fullName; // 记录
            if (monitorListener != null) {
                monitorListener.onPageNameShown(fullName);
            }
        }

        @Override
        public void onFragmentHidden(Fragment f) {
            String fullName = f.getClass().getCanonicalName();
            if (isIgnoredFragment(fullName)) {
                return;
            }
            FileLog.logInfo("FragmentMonitor", "IFragmentLifecycleCallback.onGone = " + fullName);
            currentFragmentName = null; // 置空
            if (monitorListener != null) {
                monitorListener.onPageNameHidden(fullName);
            }
        }
    };

    private final PageNameCallback viewPagerListener = new PageNameCallback() {
        @Override
        public void onPageNameEntered(String pageName) {
            String fullName = pageName;
            // Class.isInstance(null) is false, so with no bound activity the raw page name is
            // used.
            if (isSpecialActivity((Activity) currentActivity)) {
                fullName = getDefaultFragmentName();
            }

            if (isIgnoredFragment(fullName)) {
                return;
            }
            FileLog.logInfo("FragmentMonitor", "IViewPagerFragmentCallback.onShow = " + fullName);
            currentFragmentName = fullName; // 记录
            if (monitorListener != null) {
                monitorListener.onPageNameShown(fullName);
            }
            // Only entries are recorded; leaving a page neither records it nor applies the
            // special-activity substitution used on entry.
            viewPagerMonitor.recordPage(fullName);
        }

        @Override
        public void onPageNameLeft(String pageName) {
            String fullName = pageName;
            if (isIgnoredFragment(fullName)) {
                return;
            }
            FileLog.logInfo("FragmentMonitor", "IViewPagerFragmentCallback.onGone = " + fullName);
            currentFragmentName = null; // 置空
            if (monitorListener != null) {
                monitorListener.onPageNameHidden(fullName);
            }
        }
    };

    public FragmentMonitor(PageNameListener l) {
        // The ignored list is built first because every callback path consults it.
        initIgnoredFragments();
        this.monitorListener = l;
        currentFragmentName = null;
        resumedActivityNames = new ArrayList<>();

        // Nothing is observed until install() swaps in the hijack; the fragment tracker is
        // registered later, once per resumed activity.
        hijack = new InstrumentationHijack(activityListener);
        lifecycleTracker = new FragmentResumeTracker(fragmentListener);
        viewPagerMonitor = new FragmentViewPagerLifecycle(viewPagerListener);
    }

    public void install() {
        hijack.install();
    }

    public FragmentActivity getActivity() {
        return currentActivity;
    }

    /**
     * onActivityResume回调
     */
    private void onActivityResumed(Activity activity) {
        // if null, temporarily not process
        if (activity == null || !(activity instanceof FragmentActivity)) {
            // An activity that is not a FragmentActivity has no support FragmentManager, so it is
            // skipped entirely and does not replace currentActivity.
            return;
        }

        FileLog.logInfo("FragmentMonitor", "onActivityResume activity = " + activity.getClass().getCanonicalName());
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        boolean hasChildren = bindActivity(fragmentActivity);
        if (hasChildren) {
            // record resumed activity (only non-special activities)
            if (!isSpecialActivity(activity)) {
                // MainUI3 and MiuiVersionActivity are never added here, so their pause never
                // reaches onViewPagerFragmentGone.
                resumedActivityNames.add(fragmentActivity.getClass().getCanonicalName());
            }
            // trigger currentFragment to resume (maybe null)
            onViewPagerFragmentShow(fragmentActivity);
        } else {
            // simply register FragmentLifecycleCallbacks to ensure valid
            registerLifecycleCallback(fragmentActivity, false);
        }
    }

    /**
     * onActivityPause回调
     */
    private void onActivityPaused(Activity activity) {
        if (activity == null || !(activity instanceof FragmentActivity)) {
            return;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (resumedActivityNames.contains(fragmentActivity.getClass().getCanonicalName())) {
            onViewPagerFragmentGone(fragmentActivity);
        }
    }

    /**
     * 处理ViewPager首页Fragment的消失
     */
    private void onViewPagerFragmentGone(FragmentActivity activity) {
        String fragmentFullName = getViewPagerFragmentName();
        FileLog.logInfo("FragmentMonitor", "_handleVeiewPagerFragmentGone.fragmentFullName = " + fragmentFullName);
        if (isSpecialActivity((Activity) activity)) {
            fragmentFullName = getDefaultFragmentName();
        }
        if (!isIgnoredFragment(fragmentFullName) && monitorListener != null) {
            monitorListener.onPageNameHidden(fragmentFullName);
        }
    }

    /**
     * 处理ViewPager首页Fragment的显示
     */
    private void onViewPagerFragmentShow(FragmentActivity activity) {
        String fragmentFullName = getViewPagerFragmentName();
        // Empty covers both a null and a "" name from the pager monitor.
        if (TextUtils.isEmpty(fragmentFullName)) {
            // 首页没有Fragment，退化为普通情况
            FileLog.logInfo("FragmentMonitor", "handleVeiewPagerFragmentShow false");
            registerLifecycleCallback(activity, false);
        } else {
            FileLog.logInfo("FragmentMonitor", "handleVeiewPagerFragmentShow true");
            if (isSpecialActivity((Activity) activity)) {
                fragmentFullName = getDefaultFragmentName();
            }
            FileLog.logInfo("FragmentMonitor", "handleVeiewPagerFragmentShow fragmentFullName = " + fragmentFullName);
            // 记录首页ViewPager当前的页面
            viewPagerMonitor.recordPage(fragmentFullName);
            // 有ViewPager，采用多viewpager的生命周期回调
            registerLifecycleCallback(activity, true);


            if (!isIgnoredFragment(fragmentFullName) && monitorListener != null) {
                monitorListener.onPageNameShown(fragmentFullName);
            }
            // currentFragmentName is set even for an ignored name; getCurrentFragmentName filters
            // it out when read.
            currentFragmentName = fragmentFullName;
        }
    }

    /**
     * 注册FragmentLifecycle
     */
    private void registerLifecycleCallback(FragmentActivity activity, boolean hasViewPager) {
        // 设置生命周期环境
        lifecycleTracker.setViewPagerConfig(hasViewPager, viewPagerMonitor.getFragmentNames());

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Unregistering first keeps one registration per FragmentManager however many times the
        // activity resumes; true also delivers events for child fragments.
        fragmentManager.unregisterFragmentLifecycleCallbacks(lifecycleTracker);
        fragmentManager.registerFragmentLifecycleCallbacks(lifecycleTracker, true);
    }

    /**
     * 获取特定Activity时的首页Fragment名称
     */
    private String getDefaultFragmentName() {
        String retFragment;
        if (XiaomiDeviceChecker.isXiaomiCompatible()) {
            // Index 0 always maps to MoreDataSyncActivityV2. Any other index maps to
            // MiuiVersionActivity on Xiaomi-compatible devices and to MainUI3 otherwise; e.g.
            // index 2 on another device gives MainUI3's canonical name.
            retFragment = (getViewPagerFragmentIndex() == 0)
                    ? MoreDataSyncActivityV2.class.getCanonicalName() : MiuiVersionActivity.class.getCanonicalName();
        } else {
            retFragment = (getViewPagerFragmentIndex() == 0)
                    ? MoreDataSyncActivityV2.class.getCanonicalName() : MainUI3.class.getCanonicalName();
        }
        return retFragment;
    }

    private boolean bindActivity(FragmentActivity activity) {
        // The activity is bound before the check, so currentActivity changes even when the result
        // is false.
        currentActivity = activity;
        return viewPagerMonitor.hasFragmentInViewPager(activity);
    }

    public void release() {
        // Drops the bound activity, detaches the pager monitor and forgets resumed activities; the
        // hijack stays installed, so a later resume binds an activity again.
        currentActivity = null;
        if (viewPagerMonitor != null) {
            viewPagerMonitor.detach();
        }
        if (resumedActivityNames != null) {
            resumedActivityNames.clear();
        }
    }

    private String getViewPagerFragmentName() {
        return viewPagerMonitor.getCurrentFragmentName();
    }

    private int getViewPagerFragmentIndex() {
        return viewPagerMonitor.getCurrentIndex();
    }

    public Fragment getCurrentFragment() {
        return viewPagerMonitor.getCurrentFragment();
    }

    public String getCurrentFragmentName() {
        String retVal;
        // A recorded, non-ignored name wins; otherwise the pager's current name is returned
        // without the ignore check.
        if (currentFragmentName != null && !isIgnoredFragment(currentFragmentName)) {
            retVal = currentFragmentName;
            FileLog.logInfo("FragmentMonitor", "getCurrentFragmentName fragmentName = " + retVal);
        } else {
            retVal = getViewPagerFragmentName();
        }
        return retVal;
    }

    private void initIgnoredFragments() {
        ignoredFragmentNames = new ArrayList<>();
        // Both the full and the simple class name are listed, so a match succeeds whichever form a
        // name arrives in.
        ignoredFragmentNames.add("com.bumptech.glide.manager.SupportRequestManagerFragment");
        ignoredFragmentNames.add("SupportRequestManagerFragment");
        ignoredFragmentNames.add(SyncMainFragment.class.getCanonicalName());
        ignoredFragmentNames.add(SyncMainFragment.class.getSimpleName());
    }

    private boolean isIgnoredFragment(@NonNull String fragmentName) {
        // This is an exact match on the whole string; a null name gives false.
        return ignoredFragmentNames.contains(fragmentName);
    }

    private boolean isSpecialActivity(@NonNull Activity activity) {
        return MainUI3.class.isInstance(activity) || MiuiVersionActivity.class.isInstance(activity);
    }

    /**
     * 是否有Fragment，如果有，则返回true；无，返回false
     */
    public boolean hasFragment(FragmentActivity activity) {
        // The pager check comes first; otherwise the answer comes from FragmentResumeTracker's
        // reflective read of added fragments, and it is false if either helper is null.
        if (viewPagerMonitor != null && viewPagerMonitor.hasFragmentInViewPager(activity)) {
            FileLog.logInfo("FragmentMonitor", "hasFragment true");
            return true;
        }

        FileLog.logInfo("FragmentMonitor", "hasFragment false");
        return lifecycleTracker != null && lifecycleTracker.hasAddedFragments(activity);
    }
}
