package home.lifecycle;

/**
 * Accepts ON_RESUME with no side effects and rejects every other event. The dispatcher enters it
 * through enterResumeState, and its successor is ResumeJumpHandler.
 */
public class ResumeStateHandler implements LifecycleHandler {
    private LifecycleHandler next;

    // 此状态直接放行到ResumeJumpHandler
    @Override
    public boolean  handleEvent(LifecycleDispatcher.LifecycleEvent event) {
        if (event == LifecycleDispatcher.LifecycleEvent.ON_RESUME) {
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
