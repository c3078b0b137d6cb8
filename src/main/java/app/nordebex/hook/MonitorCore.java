/*
 * The hub that owns ActivityHijack, FragmentMonitor and ViewClickMonitor and routes events between
 * them and the registered listeners. Activity resume and pause from the hijack become page shown
 * and hidden reports, unless FragmentMonitor says the activity has fragments; in that case the
 * fragment callbacks report page names instead. Both kinds of event also drive the click monitor's
 * attach, detach and page bookkeeping. Each listener list has its own lock, and listeners are
 * called while that lock is held. start() must be called after construction to install the hooks.
 */
package app.nordebex.hook;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.nordebex.ActivityNames;
import app.nordebex.ActivityStartListener;
import app.nordebex.ClickListener;
import app.nordebex.PageListener;
import com.tencent.belnonor.common.nordebex.core.fragment.FragmentMonitor;
import com.tencent.belnonor.common.nordebex.core.fragment.PageNameListener;
import app.nordebex.ReflectUtils;
import viewclick.ViewClickMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 监控核心类，利用 Hook 技术实现对系统方法的监控，从而达到监控应用方法调用的目的。
 */
public final class MonitorCore {

    /**
     * 界面 Hook
     */
    private ActivityHijack activityHijack;

    /**
     * Fragment 监控
     */
    private FragmentMonitor fragmentMonitor;

    /**
     * Guards pageListeners for both adding and iterating.
     */
    private final Object pageLock = new Object();

    private List<PageListener> pageListeners;

    /**
     * Guards activityStartListeners for both adding and iterating.
     */
    private final Object listenerLock = new Object();

    private List<ActivityStartListener> activityStartListeners;

    /**
     * 点击事件跟踪
     */
    private ViewClickMonitor pageTracker;

    /**
     * Field initializers run before the constructor body, so this callback and fragmentCallback
     * already exist when they are handed to the monitors.
     */
    private final ActivityCallback activityCallback = new ActivityCallback() {
        @Override
        public void onActivityResumed(final Activity activity) {
            MonitorCore.this.onActivityResumed(activity);
            // attach runs at once, while the tracker's own resume handling waits 200 ms on the
            // main thread; if that post fails, it never runs.
            pageTracker.attach(activity);

            // 延迟 200 毫秒后在主线程通知
            ReflectUtils.postToMainThreadDelayed(new Runnable() {
                public void run() {
                    pageTracker.onActivityResumed(activity);
                }
            }, 200);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            MonitorCore.this.onActivityPaused(activity);
            // The order is: report hidden, forget the activity's page in the click monitor,
            // release fragment tracking, and only then detach the click tracker.
            recordActivity(activity);
            fragmentMonitor.release();
            pageTracker.detach();
        }

        @Override
        public void onActivityDestroyed() {
            if (pageTracker != null) {
                pageTracker.clearViewNodes();
            }
        }

        @Override
        public void onStartActivity(Object[] args) {
            // The list is walked under the lock, so a listener that adds a start listener from
            // inside this call would change the list during iteration.
            synchronized (listenerLock) {
                if (activityStartListeners == null) {
                    return;
                }
                for (ActivityStartListener listener : activityStartListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onStartActivity(args);
                }
            }
        }
    };

    private final PageNameListener fragmentCallback = new PageNameListener() {
        @Override
        public void onPageNameShown(String pageName) {
            notifyFragmentShown(pageName);
            // Views are scanned after listeners have heard about the new page.
            pageTracker.scanTopViews();
        }

        @Override
        public void onPageNameHidden(String pageName) {
            notifyFragmentHidden(pageName);

            // With no current FragmentActivity, the hidden fragment is reported but not removed
            // from the click monitor.
            FragmentActivity fragmentActivity = fragmentMonitor.getActivity();
            if (fragmentActivity != null) {
                String activityName = fragmentActivity.getClass().getCanonicalName();
                pageTracker.forgetPage(activityName, pageName);
            }
        }
    };


    /**
     * Both lists are created here, so the later null checks only matter if that ever changes.
     */
    public MonitorCore() {
        pageListeners = new ArrayList<>();
        activityStartListeners = new ArrayList<>();
        this.activityHijack = new ActivityHijack(activityCallback);
        fragmentMonitor = new FragmentMonitor(fragmentCallback);
        pageTracker = new ViewClickMonitor(this);
    }

    /**
     * Hooks are installed only here, so no events arrive before start() is called.
     */
    public void start() {
        this.activityHijack.install();
        fragmentMonitor.install();
    }

    private void onActivityResumed(Activity activity) {
        // FragmentActivity is checked first because it is a subclass of Activity; a null activity
        // matches neither branch, so nothing is reported.
        if (FragmentActivity.class.isInstance(activity)) {
            onFragmentActivityResumed((FragmentActivity) activity);
        } else if (Activity.class.isInstance(activity)) {
            reportActivityShown(activity);
        }
    }

    private void onFragmentActivityResumed(FragmentActivity fragmentActivity) {
        // Activities that host fragments are left to the fragment callbacks, so the same screen is
        // not reported twice.
        if (!fragmentMonitor.hasFragment(fragmentActivity)) {
            reportActivityShown(fragmentActivity);
        }
    }

    private void onActivityPaused(Activity activity) {
        if (FragmentActivity.class.isInstance(activity)) {
            onFragmentActivityPaused((FragmentActivity) activity);
        } else if (Activity.class.isInstance(activity)) {
            reportActivityHidden(activity);
        }
    }

    private void onFragmentActivityPaused(FragmentActivity fragmentActivity) {
        if (!fragmentMonitor.hasFragment(fragmentActivity)) {
            reportActivityHidden(fragmentActivity);
        }
    }

    private void reportActivityShown(Activity activity) {
        String activityName = activity.getClass().getCanonicalName();
        notifyPageShown(activityName);
    }

    private void reportActivityHidden(Activity activity) {
        String activityName = activity.getClass().getCanonicalName();
        notifyPageHidden(activityName);
    }

    // 首页 Activity 不上报
    private void notifyPageShown(String pageName) {
        // Names are canonical class names, so MainUI3 is never reported as a page.
        if (ActivityNames.isMainUI(pageName)) {
            return;
        }
        synchronized (pageLock) {
            if (pageListeners == null) {
                return;
            }
            for (PageListener listener : pageListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onActivityShown(pageName);
            }
        }
    }

    // 首页 Activity 不上报
    private void notifyPageHidden(String pageName) {
        if (ActivityNames.isMainUI(pageName)) {
            return;
        }
        synchronized (pageLock) {
            if (pageListeners == null) {
                return;
            }
            for (PageListener listener : pageListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onActivityHidden(pageName);
            }
        }
    }

    private void notifyFragmentShown(String pageName) {
        // Both names are filtered for fragment pages as well, so either one arriving as a fragment
        // page name is not reported.
        if (!ActivityNames.isMoreDataSyncActivity(pageName)
            && !ActivityNames.isMainUI(pageName)) {
            synchronized (pageLock) {
                if (pageListeners == null) {
                    return;
                }
                for (PageListener listener : pageListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onFragmentShown(pageName);
                }
            }
        }
    }

    private void notifyFragmentHidden(String pageName) {
        if (!ActivityNames.isMoreDataSyncActivity(pageName)
            && !ActivityNames.isMainUI(pageName)) {
            synchronized (pageLock) {
                if (pageListeners == null) {
                    return;
                }
                for (PageListener listener : pageListeners) {
                    if (listener == null) {
                        continue;
                    }
                    listener.onFragmentHidden(pageName);
                }
            }
        }
    }

    private void recordActivity(Activity activity) {
        // A null activity is ignored rather than sent to the click monitor.
        if (activity == null) {
            return;
        }
        String activityName = activity.getClass().getCanonicalName();
        pageTracker.forgetPage(activityName, null);
    }

    public void addPageListener(PageListener pageListener) {
        synchronized (pageLock) {
            if (pageListeners == null) {
                pageListeners = new ArrayList<>();
            }
            // There is no duplicate check here, so a listener added twice is called twice per
            // event.
            pageListeners.add(pageListener);
        }
    }

    public void addActivityStartListener(ActivityStartListener listener) {
        synchronized (listenerLock) {
            if (activityStartListeners == null) {
                activityStartListeners = new ArrayList<>();
            }
            // contains() uses equals, so registering the same listener again has no effect.
            if (!activityStartListeners.contains(listener)) {
                activityStartListeners.add(listener);
            }
        }
    }

    public void addClickListener(ClickListener clickListener) {
        pageTracker.addListener(clickListener);
    }

    public Fragment getCurrentFragment() {
        return fragmentMonitor.getCurrentFragment();
    }

    /**
     * Returns FragmentMonitor's fragment name, not an activity name.
     */
    public String getCurrentPage() {
        return fragmentMonitor.getCurrentFragmentName();
    }
    
}
