/*
 * Declares four logging calls keyed by category and action; three of them add a label, and
 * logTimedEvent also takes a long value.
 */
package tracking;

/**
 * 事件追踪接口。
 */
public interface EventTracker {
    void logEvent(String category, String action);

    void logEventWithLabel(String category, String action, String label);

    void logTimedEvent(String category, String action, String label, long value);

    void logError(String category, String action, String label);
}
