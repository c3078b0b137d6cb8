/*
 * Process-wide singleton that relays named events to at most one listener.
 */
package file;

/**
 * 事件监听单例类，面向接口
 */
public class FileEventHub {
    private volatile static FileEventHub instance;
    private FileEventListener listener;

    private FileEventHub() {

    }

    public static FileEventHub getInstance() {
        if (instance == null) {
            synchronized (FileEventHub.class) {
                if (instance == null) {
                    instance = new FileEventHub();
                }
            }
        }
        return instance;
    }

    /**
     * The event is dropped silently when no listener is set; the listener runs on the caller's
     * thread.
     */
    public void dispatchEvent(String name) {
        if (listener != null) {
            listener.onEvent(name);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public void setListener(FileEventListener listener) {
        this.listener = listener;
    }

    public interface FileEventListener {
        void onEvent(String eventName);
    }

}
