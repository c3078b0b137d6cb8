/*
 * Singleton entry point for breadcrumb tracking that gates an EventEngine behind an enabled flag.
 * start initializes the engine, replays launch and page performance events queued while disabled,
 * and registers for lifecycle callbacks; stop only clears the flag. Public calls reach the engine
 * only while enabled, except that channel values fall back to BreadCrumbConfig and element tags go
 * straight to DataBindable. Foreground and background callbacks record system events, the
 * background one carrying the time spent in foreground.
 */
package com.tencent.qapmsdk.athena;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.qapmsdk.athena.eventcon.appinfo.AppInfoProvider;
import com.tencent.qapmsdk.athena.trackrecord.element.tag.DataBindable;
import com.tencent.qapmsdk.base.breadcrumbreflect.AthenaInfo;
import com.tencent.qapmsdk.base.breadcrumbreflect.EventType;
import com.tencent.qapmsdk.base.listener.IBaseListener;
import com.tencent.qapmsdk.base.monitorplugin.QAPMMonitorPlugin;
import com.tencent.qapmsdk.common.lifecycle.ListenerRegistry;
import com.tencent.qapmsdk.common.lifecycle.Monitorable;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 面包屑的模块类，入口调用类
 */
public class BreadCrumb extends QAPMMonitorPlugin implements Monitorable {

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly constructed
     * instance.
     */
    private static volatile BreadCrumb instance = null;
    private boolean enabled = false;
    private final EventEngine engine = new EventEngine();
    /**
     * Static start of the current foreground span, reset by start and onForeground and read by
     * onBackground.
     */
    private static long foregroundTime;
    /**
     * Launch and page perf events raised before start, per type in arrival order; replayed and
     * then cleared by sendLastEvents.
     */
    private final ConcurrentHashMap<EventType, List<AthenaInfo>> pendingEvents = new ConcurrentHashMap<>();

    private BreadCrumb() {
    }

    public static BreadCrumb getInstance() {
        if (instance == null) {
            synchronized (BreadCrumb.class) {
                if (instance == null) {
                    instance = new BreadCrumb();
                }
            }
        }
        return instance;
    }

    @Override
    public void start() {
        // The enabled check makes repeated start calls no-ops until stop; after stop, start runs
        // init again.
        if (engine != null && !enabled) {
            engine.init();         // 初始化引擎
            // Must be true before sendLastEvents, otherwise generateEvent would queue the replayed
            // events back into pendingEvents instead of recording them.
            enabled = true;        // 启动状态
            foregroundTime = System.currentTimeMillis();
            sendLastEvents();
            ListenerRegistry.registry.register(this);
        }
    }

    /**
     * Sends each queued event through generateEvent, which records it because enabled is already
     * set, then empties the map.
     */
    private void sendLastEvents() {
        Set<EventType> keys = pendingEvents.keySet();
        for (EventType eventType : keys) {
            List<AthenaInfo> list = pendingEvents.get(eventType);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    generateEvent(eventType, list.get(i));
                }
            }
        }
        pendingEvents.clear();
    }

    @Override
    public void stop() {
        // Only the flag changes; the engine stays initialized and the listener registration is
        // kept.
        enabled = false;
    }

    public boolean isEnable() {
        return enabled;
    }

    @Override
    public void setListener(final IBaseListener listener) {

    }

    public void setFlag(int flag) {
        if (engine != null && enabled) {
            engine.setFlag(flag);
        }
    }

    public String generateUserEvent(String eventName, String pageId, String level, int priority,
                                    Map<String, String> labels, Map<String, Integer> metrics) {
        // Returns null when disabled, unlike getInfoFromApp, which returns an empty string.
        if (engine != null && enabled) {
            return engine.generateUserEvent(eventName, pageId, level, priority, labels, metrics);
        }
        return null;
    }

    public void addBucket(String bucket) {
        if (engine != null && enabled) {
            engine.addBucket(bucket);
        }
    }

    public void removeBucket(String bucket) {
        if (engine != null && enabled) {
            engine.removeBucket(bucket);
        }
    }

    public void removeAllBuckets() {
        if (engine != null && enabled) {
            engine.removeAllBuckets();
        }
    }

    public void setChannelInstall(String channel) {
        if (engine != null && enabled) {
            engine.setChannelInstall(channel);
        } else {
            BreadCrumbConfig.INSTALL_CHANNEL = channel;
        }
    }

    public void setChannelOpen(String channel) {
        if (engine != null && enabled) {
            engine.setChannelOpen(channel);
        } else {
            BreadCrumbConfig.OPEN_CHANNEL = channel;
        }
    }

    public String getInfoFromApp(String key) {
        if (engine != null && enabled) {
            return AppInfoProvider.getInstance().getInfo(key);
        }
        return "";
    }

    /**
     * Works whether or not the module is enabled, since it only tags the object through
     * DataBindable.
     */
    public void setElementTag(Object object, String key) {
        DataBindable.put(object, key);
    }

    public void setExposureElement(Object object, String key) {
        DataBindable.put(object, key);
        // Adds the exposure flag as a second tag on the same object, besides the caller's key.
        DataBindable.put(object, "element_need_exposure", true);
    }

    private void flushMemory() {
        if (engine != null && enabled) {
            engine.flush();
        }
    }

    private String generateEvent(EventType eventType, AthenaInfo athenaInfo) {

        // When disabled, launch and page perf events are queued and every other type is dropped;
        // either way an empty string is returned.
        if (!isEnable()) {
            handlerWhenIsNotEnable(eventType, athenaInfo);
            return "";
        }

        String event = "";
        // Example: EVENT_LAG becomes PERF_LAG; a type not listed logs a warning, keeps the empty
        // name and returns "" without touching the engine.
        switch (eventType) {
            case EVENT_CRASH:
                event = "PERF_CRASH";
                break;
            case EVENT_ANR:
                event = "PERF_ANR";
                break;
            case EVENT_LAUNCH_PERF:
                event = "PERF_LAUNCH";
                break;
            case EVENT_PAGE_PERF:
                event = "PERF_PAGE_SLOW";
                break;
            case EVENT_LAG:
                event = "PERF_LAG";
                break;
            case EVENT_HTTP_ERROR:
                event = "PERF_NET_ERROR";
                break;
            case EVENT_SLOW_REQUEST:
                event = "PERF_NET_SLOW";
                break;
            case EVENT_FOREGROUND:
                event = "_SYS.FOREGROUND";
                break;
            case EVENT_BACKGROUND:
                event = "_SYS.BACKGROUND";
                break;
            default:
                Logger.w("QAPM_athena_BreadCrumb","what are you looking for");
                break;
        }

        if (TextUtils.isEmpty(event)) {
            return "";
        }
        return engine.recordEvent(event, athenaInfo);

    }

    private void handlerWhenIsNotEnable(EventType eventType, AthenaInfo athenaInfo) {
        // Only these two types are kept, so crash, ANR, network, lag and foreground or background
        // events raised before start are discarded.
        if (eventType == EventType.EVENT_LAUNCH_PERF
                || eventType == EventType.EVENT_PAGE_PERF) {
            List<AthenaInfo> athenaInfos;
            if (pendingEvents.containsKey(eventType)) {
                athenaInfos = pendingEvents.get(eventType);
            } else {
                athenaInfos = new ArrayList<>();
                pendingEvents.put(eventType, athenaInfos);
            }

            if (athenaInfos != null) {
                athenaInfos.add(athenaInfo);
            }
        }
    }

    @Override
    public void onCreate(final Activity activity) {

    }

    @Override
    public void onResume(final Activity activity) {

    }

    @Override
    public void onStop(final Activity activity) {

    }

    @Override
    public void onDestroy(final Activity activity) {

    }

    @Override
    public void onForeground(final Activity activity) {
        // Resets the span start before recording, so the next onBackground measures from this
        // moment.
        foregroundTime = System.currentTimeMillis();
        generateEvent(EventType.EVENT_FOREGROUND, null);
    }

    @Override
    public void onBackground(final Activity activity) {
        long time = System.currentTimeMillis() - foregroundTime;
        // Caps the elapsed milliseconds at Integer.MAX_VALUE (about 24.8 days) before the int
        // cast; for example, 5000 ms in foreground becomes 5000 in the AthenaInfo.
        time = time >= Integer.MAX_VALUE ? Integer.MAX_VALUE : time;
        AthenaInfo info = new AthenaInfo(null, (int) time, 0L, null,
                null, null);
        generateEvent(EventType.EVENT_BACKGROUND, info);
    }

    @Override
    public void clearUp() {

    }
}
