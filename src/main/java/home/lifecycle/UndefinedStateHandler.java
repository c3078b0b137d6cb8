package home.lifecycle;

/**
 * The dispatcher's initial state. It accepts only UNDEFINED, has no side effects, and its
 * successor, set by the dispatcher, is StartHandler.
 */
public class UndefinedStateHandler implements LifecycleHandler {
    private LifecycleHandler next;

    @Override
    public boolean handleEvent(LifecycleDispatcher.LifecycleEvent event) {
        if (event == LifecycleDispatcher.LifecycleEvent.UNDEFINED) {
            return true;
        }

        return false;
    }

    @Override
    public LifecycleHandler getNext() {
        return next;
    }

    public void setNext(LifecycleHandler next) {
        this.next = next;
    }
}
