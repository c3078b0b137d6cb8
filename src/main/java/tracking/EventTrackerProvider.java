package tracking;

import app.monitor.EventMonitor;

/**
 * 事件追踪提供器。
 * 将 EventMonitor 封装为 EventTracker 接口，
 * 方便其他模块通过接口调用事件追踪功能。
 */
public class EventTrackerProvider {
    /**
     * 获取 EventTracker 实例。
     *
     * @return EventTracker 实例（由 EventMonitor 提供）
     */
    public static EventTracker getTracker() {
        // Compiles only because EventMonitor implements EventTracker. Callers depend on the
        // interface alone.
        return EventMonitor.getInstance();
    }
}
