/*
 * Service contract for adding and removing ConchListener callbacks.
 */
package zalbemex.service;

import framework.BaseService;
import listener.ConchListener;

/**
 * listener registration.
 */
public interface ConchListenerRegistry extends BaseService {
    void addListener(ConchListener listener);
    void removeListener(ConchListener listener);
}
