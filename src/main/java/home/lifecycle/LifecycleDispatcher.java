/*
 * Wires a fixed graph of lifecycle handlers for one home-page fragment and tracks which handler is
 * current, starting from the undefined state. The graph runs undefined → start; start →
 * resume-jump after ON_START, or the start-state handler after IGNORE_START; resume-jump → pause →
 * stop; and stop → start after ON_STOP, or back to pause after ON_RESUME. The class has no
 * dispatch loop of its own: callers read getCurrent(), and they move the state with setCurrent or
 * enterResumeState.
 */
package home.lifecycle;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

public class LifecycleDispatcher {
    private UndefinedStateHandler undefinedHandler;
    private StartHandler startHandler;
    private ResumeJumpHandler resumeHandler;
    private PauseStateHandler pauseHandler;
    private StopStateHandler stopHandler;
    private StartStateHandler startStateHandler;
    private ResumeStateHandler resumeStateHandler;
    // current state
    private LifecycleHandler current;

    public LifecycleDispatcher(BelnoNorHomePageBaseFragment fragment) {
        undefinedHandler = new UndefinedStateHandler();
        startHandler = new StartHandler(fragment);
        resumeHandler = new ResumeJumpHandler(fragment);
        pauseHandler = new PauseStateHandler(fragment);
        stopHandler = new StopStateHandler(fragment);
        startStateHandler = new StartStateHandler();
        resumeStateHandler = new ResumeStateHandler();

        // 为各个状态设置下个状态
        undefinedHandler.setNext(startHandler);
        // StartHandler picks between these two successors based on the last event it accepted.
        startHandler.setTargets(resumeHandler, startStateHandler);
        resumeHandler.setNext(pauseHandler);
        pauseHandler.setNext(stopHandler);
        // Stop leads back to start after ON_STOP, and to pause after a resume handled while
        // stopped.
        stopHandler.setTargets(startHandler, pauseHandler);
        startStateHandler.setNext(startHandler);
        resumeStateHandler.setNext(resumeHandler);

        // 设置初始状态
        current = undefinedHandler;
    }

    public LifecycleHandler getCurrent() {
        return current;
    }

    /**
     * Despite the parameter name, any handler can be made current here, including one obtained
     * from getNext().
     */
    public void setCurrent(LifecycleHandler undefinedHandler) {
        this.current = undefinedHandler;
    }

    /**
     * Jumps to the pass-through resume state, whose successor is the resume-jump handler.
     */
    public void enterResumeState() {
        current = resumeStateHandler;
    }

    public enum LifecycleEvent {
        UNDEFINED,
        ON_START,
        ON_RESUME,
        ON_PAUSE,
        ON_STOP,
        IGNORE_START,
        ON_DIALOG_SHOW
    }
}
