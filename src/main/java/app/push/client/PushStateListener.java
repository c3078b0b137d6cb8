package app.push.client;

import app.push.service.PushService;

/**
 * Extends PushService so the registry can create and initialize it.
 */
public interface PushStateListener extends PushService {
    public void addListener(PushStatCallback listener);
    public void removeListener(PushStatCallback listener);
}
