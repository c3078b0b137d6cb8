package app.config.sync;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide registry of the listeners that want the JS bridge permission config (100018,
 * ConfigEntry) when it changes. Listeners may remove themselves from inside onChanged, so the
 * list is copy-on-write.
 */
public class ConfigNotifier {

    /**
     * Receives the changed config 100018.
     */
    public interface ConfigListener {
        void onChanged(ConfigEntry changedEntry);
    }

    private static volatile ConfigNotifier instance = null;

    private final CopyOnWriteArrayList<ConfigListener> listeners = new CopyOnWriteArrayList<>();

    private ConfigNotifier() {
    }

    public static ConfigNotifier getInstance() {
        if (instance == null) {
            synchronized (ConfigNotifier.class) {
                if (instance == null) {
                    instance = new ConfigNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * A listener already registered is not added twice; null is ignored.
     */
    public void addListener(ConfigListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(ConfigListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
