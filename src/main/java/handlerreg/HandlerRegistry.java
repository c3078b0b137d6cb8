package handlerreg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start-up handlers of the main process, in the order they were registered (AppInitializer
 * registers InitHandler and InitObserver here, in the main process only).
 */
public final class HandlerRegistry {

    private static volatile HandlerRegistry instance;

    private final List<Object> handlers = new CopyOnWriteArrayList<>();

    private HandlerRegistry() {
    }

    public static HandlerRegistry getInstance() {
        if (instance == null) {
            synchronized (HandlerRegistry.class) {
                if (instance == null) {
                    instance = new HandlerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Adds handler once; null and a handler already registered are ignored.
     */
    public void register(Object handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }
}
