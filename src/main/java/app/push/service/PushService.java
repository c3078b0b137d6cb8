package app.push.service;

public interface PushService {
    /**
     * PushServiceRegistry calls this once, right after construction and before caching.
     */
    void init();
}
