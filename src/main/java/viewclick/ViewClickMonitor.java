/*
 * Reports string keys for clicks on the current activity's views, and for back presses, to
 * registered ClickListeners. attach replaces the window callback with a WindowCallbackProxy, whose
 * events arrive through callback. A touch-down scans the content view tree, and a focus change or
 * resume scans the topmost window root. Each scan stores ViewNodes and gives each valid node's
 * view the shared accessibilityDelegate. That delegate maps a reporting view back to its node and
 * notifies listeners with the node's key, while a back-key release notifies a page key instead.
 * viewNodes is shared by scans and delegate lookups under nodeLock, and detach puts the saved
 * callback back.
 */
package viewclick;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.nordebex.ClickListener;
import app.nordebex.ReflectUtils;
import app.nordebex.hook.MonitorCore;

import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@TargetApi(14)
public final class ViewClickMonitor {

    /**
     * Set by attach and onActivityResumed, refilled from the current fragment's host activity when
     * null, and cleared by detach; every scan reads it.
     */
    private Activity activity;

    /**
     * Activity and page names whose first touch already ran a synchronous scan; removeKeys takes
     * names out so the next touch scans synchronously again.
     */
    private Set<String> reportedKeys;

    /**
     * Bound to the worker thread's looper by startWorkerThread.
     */
    private Handler handler;

    /**
     * One delegate instance is shared by every tracked view, so any tracked view reports through
     * the same lookup over viewNodes.
     */
    private AccessibilityClickDelegate accessibilityDelegate;

    /**
     * listenerLock guards listeners; nodeLock guards viewNodes, which posted rescans and direct
     * calls both use.
     */
    private final Object listenerLock = new Object();

    private final Object nodeLock = new Object();

    /**
     * Maps proxy events to monitor actions: touch-down rescans the content tree, focus change
     * scans the top window, and back release reports the page key.
     */
    private final WindowEventListener callback = new WindowEventListener() {
        @Override
        public void onTouchDown() {
            onWindowTouch();
        }

        @Override
        public void onWindowFocusChanged() {
            scanTopViews();
        }

        @Override
        public void onBackPressed() {
            reportCurrentPage();
        }
    };

    /**
     * Supplies the current page name and the current fragment, used when activity is null.
     */
    private MonitorCore pageTracker;
    /**
     * Captured by attach before hooking, so detach can restore it.
     */
    private Window.Callback originalCallback;
    private List<ClickListener> listeners = new ArrayList<>();
    /**
     * Replaced whole by collectViewNodes, appended to by scanTopViews, and emptied by
     * clearViewNodes; the delegate reads it to resolve a clicked view.
     */
    private List<ViewNode> viewNodes;

    public ViewClickMonitor(MonitorCore tracker) {
        accessibilityDelegate = new AccessibilityClickDelegate();
        this.pageTracker = tracker;
        startWorkerThread();
        reportedKeys = new HashSet<>();
    }

    private void startWorkerThread() {
        // Background looper owned by this monitor.
        HandlerThread thread = new HandlerThread("ViewClickMonitor-Worker-Thread");
        thread.start();
        Looper looper = thread.getLooper();
        handler = new Handler(looper);
    }

    /**
     * Listeners are kept in insertion order without duplicates by equals; a null listener can be
     * stored once but notifyListeners skips it.
     */
    public void addListener(ClickListener listener) {
        synchronized (this.listenerLock) {
            if (this.listeners == null) {
                this.listeners = new ArrayList<>();
            }
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    /**
     * Listeners run on the caller's thread, in registration order, while listenerLock is held.
     */
    private void notifyListeners(String key) {
        synchronized (this.listenerLock) {
            if (this.listeners == null) {
                return;
            }
            for (ClickListener listener : this.listeners) {
                if (listener == null) {
                    continue;
                }
                listener.onClick(key);
            }
        }
    }

    /**
     * Only a FragmentActivity yields a page name from the tracker; any other activity gives null,
     * so keys carry an empty or null page part.
     */
    private String getPageName() {
        String pageName = null;
        if (FragmentActivity.class.isInstance(activity)) {
            pageName = pageTracker.getCurrentPage();
        }
        return pageName;
    }

    /**
     * A null or finishing activity is ignored and leaves the monitor unattached, so detach then
     * does nothing.
     */
    public void attach(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        this.activity = activity;
        originalCallback = activity.getWindow().getCallback();
        WindowCallbackProxy proxy = new WindowCallbackProxy(callback);
        proxy.hookWindow(activity);
    }

    /**
     * View.setAccessibilityDelegate exists from API 14, so older platforms are not tracked.
     */
    private void onWindowTouch() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        String activityName = null;
        if (activity != null) {
            activityName = activity.getClass().getCanonicalName();
        }
        final String pageName = getPageName();
        // On the first touch of an unseen activity or page, the scan runs synchronously, so
        // delegates are set before this gesture's click. Later touches rescan in a later pass
        // of the main thread.
        if (markReported(activityName, pageName)) {
            collectViewNodes(pageName);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    collectViewNodes(pageName);
                }
            });
        }
    }

    /**
     * Rebuilds viewNodes from the content view, which drops nodes added earlier by scanTopViews.
     * If no activity can be found, collectNodes fails inside its own try and returns null, so
     * nothing changes beyond the cleared list.
     */
    private void collectViewNodes(String pageName) {
        if (activity == null) {
            Fragment fragment = pageTracker.getCurrentFragment();
            if (fragment != null) {
                this.activity = fragment.getActivity();
            }
        }
        String name = ReflectUtils.getSimpleName(pageName);
        synchronized (nodeLock) {
            // Assigning under nodeLock keeps the delegate from iterating a list that is being
            // replaced.
            viewNodes = ViewTreeScanner.collectNodes(activity, name);
            if (viewNodes == null || viewNodes.size() <= 0) {
                return;
            }
            for (ViewNode node : viewNodes) {
                if (node == null) {
                    continue;
                }
                if (!node.isValid()) {
                    continue;
                }
                // Invalid nodes, such as those with an empty path, get no delegate, so clicks on
                // them are never reported.
                node.view.setAccessibilityDelegate(accessibilityDelegate);
            }

        }
    }


    /**
     * Scans the top window of the resumed activity at once; the touch path later rebuilds the
     * content nodes.
     */
    public void onActivityResumed(Activity resumedActivity) {
        this.activity = resumedActivity;
        scanTopViews();
    }

    /**
     * Finds the root view of the topmost window through WindowManagerGlobal's private mViews,
     * scans only below it, and appends the nodes, so dialogs and popups above the activity get
     * tracked. Any reflection or lookup failure is caught and printed, and nothing is added.
     */
    public void scanTopViews() {

        if (activity == null) {
            return;
        }
        try {
            // The topmost window root view is the last entry of WindowManagerGlobal.mViews
            WindowManager windowManager = activity.getWindowManager();
            Field windowManagerGlobalField = Class.forName("android.view.WindowManagerImpl").getDeclaredField("mGlobal");
            windowManagerGlobalField.setAccessible(true);
            Object windowManagerGlobal = windowManagerGlobalField.get(windowManager);

            Field viewsField = Class.forName("android.view.WindowManagerGlobal").getDeclaredField("mViews");
            viewsField.setAccessible(true);
            Object mViews = viewsField.get(windowManagerGlobal);
            if (mViews == null) {
                return;
            }
            View topView = null;
            // mViews may be a list or an array, depending on the platform version, so both shapes
            // are handled.
            if (mViews instanceof ArrayList) {
                ArrayList viewList = (ArrayList) mViews;
                topView = (View) viewList.get(viewList.size() - 1);
            } else if (mViews instanceof View[]) {
                View[] viewArray = (View[]) mViews;
                topView = viewArray[viewArray.length - 1];
            }
            // Reached when mViews is neither shape; the failure goes to the file log.
            if (topView == null) {
                FileLog.logError(
                        "ViewClickMonitor", "What the fuck, topView到底是个啥几把类型 !");
                return;
            }
            String pageName = getPageName();
            String simpleName = ReflectUtils.getSimpleName(pageName);
            List<ViewNode> nodes = ViewTreeScanner.collectNodesUnder(activity, simpleName, topView);
            if (nodes == null || nodes.size() <= 0) {
                return;
            }
            // Nodes are appended, not replaced, so repeated scans can hold several nodes for one
            // view; the delegate uses the first valid match.
            synchronized (nodeLock) {
                if (viewNodes == null) {
                    viewNodes = new ArrayList<>();
                }
                viewNodes.addAll(nodes);
            }
            // Delegates are set outside nodeLock, since only the shared list needs the lock.
            for (ViewNode node : nodes) {
                if (node == null) {
                    continue;
                }
                if (!node.isValid()) {
                    continue;
                }
                node.view.setAccessibilityDelegate(accessibilityDelegate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a back-key release and notifies listeners with a page key such as
     * "MainActivity:HomeFragment:onBackPressed".
     */
    private void reportCurrentPage() {
        if (activity == null) {
            Fragment fragment = pageTracker.getCurrentFragment();
            if (fragment != null) {
                this.activity = fragment.getActivity();
            }
        }
        if (activity == null) {
            return;
        }
        String pageName = getPageName();
        pageName = ReflectUtils.getSimpleName(pageName);
        String key = ViewTreeScanner.buildPageKey(
                activity.getClass().getSimpleName(), pageName);
        notifyListeners(key);
    }

    /**
     * Lets a later first touch on that activity or page scan synchronously again.
     */
    public void forgetPage(String activityName, String pageName) {
        removeKeys(activityName, pageName);
    }

    /**
     * Returns true when the activity name is new, or when the page name is non-empty and new. A
     * new activity also records its page, so a repeat of both returns false. A null activity name
     * is a valid set entry.
     */
    private boolean markReported(String activity, String pageName) {
        if (reportedKeys.add(activity)) {
            if (!TextUtils.isEmpty(pageName)) {
                reportedKeys.add(pageName);
            }
            return true;
        }
        return !TextUtils.isEmpty(pageName) && reportedKeys.add(pageName);
    }

    /**
     * An empty page name clears every recorded name, activity names included, not only the given
     * activity.
     */
    private void removeKeys(String activity, String pageName) {
        if (!TextUtils.isEmpty(activity)) {
            reportedKeys.remove(activity);
        }

        if (TextUtils.isEmpty(pageName)) {
            reportedKeys.clear();
        } else {
            reportedKeys.remove(pageName);
        }
    }

    /**
     * Does nothing unless attach stored both an activity and its original callback. viewNodes and
     * reportedKeys are left as they are.
     */
    public void detach() {
        if (activity == null || originalCallback == null) {
            return;
        }
        activity.getWindow().setCallback(originalCallback);
        activity = null;
        originalCallback = null;
    }

    /**
     * Empties the list in place, so the delegate finds no node and returns early until the next
     * scan.
     */
    public void clearViewNodes() {
        synchronized (nodeLock) {
            if (viewNodes != null) {
                viewNodes.clear();
            }
        }
    }

    /**
     * View.performClick sends a click accessibility event, which a view with a delegate routes
     * here. That makes this the hook through which tracked clicks are seen.
     */
    private final class AccessibilityClickDelegate extends View.AccessibilityDelegate {

        @Override
        public void sendAccessibilityEvent(View host, int eventType) {
            // The default behaviour runs first, so accessibility services still receive the event.
            super.sendAccessibilityEvent(host, eventType);
            ViewNode rightViewNode = null;
            synchronized (nodeLock) {
                if (viewNodes != null && viewNodes.size() > 0) {
                    // The event type is not checked, so every event the host sends through its
                    // delegate is looked up here.
                    for (ViewNode viewNode : viewNodes) {
                        if (viewNode == null) {
                            continue;
                        }
                        if (!viewNode.isValid()) {
                            continue;
                        }
                        // Matching is by identity with the host view; the first valid node found
                        // wins.
                        if (viewNode.view == host) {
                            rightViewNode = viewNode;
                            break;
                        }
                    }
                } else {
                    return;
                }
            }
            if (rightViewNode == null) {
                FileLog.logError("ViewClickMonitor", "rightViewNode == null");
                return;
            }
            // The key has the form activity:page:path#idName, built by ViewNode.toKey.
            String key = rightViewNode.toKey();
            notifyListeners(key);
        }
    }
}
