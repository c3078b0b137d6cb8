package home.lifecycle;

/**
 * A state that accepts or rejects an event and names its successor.
 */
public interface LifecycleHandler {
    boolean  handleEvent(LifecycleDispatcher.LifecycleEvent event);

    LifecycleHandler getNext();
}
