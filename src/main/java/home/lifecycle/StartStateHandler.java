package home.lifecycle;

/**
 * Accepts only ON_START, with no side effects. The dispatcher reaches it from StartHandler after
 * IGNORE_START and links its successor back to StartHandler.
 */
public class StartStateHandler implements LifecycleHandler {
    private LifecycleHandler next;

    // 此状态直接放行到StartHandler
    @Override
    public boolean handleEvent(LifecycleDispatcher.LifecycleEvent event) {
        if (event == LifecycleDispatcher.LifecycleEvent.ON_START) {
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
