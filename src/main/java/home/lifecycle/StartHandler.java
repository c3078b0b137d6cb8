package home.lifecycle;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import app.home.tab2.HomeTab;

/**
 * Handles start events for a non-null fragment. ON_START records the start state, calls onPageInit
 * with the host activity and returns true. IGNORE_START records the ignore state and returns true
 * without any callback. Other events return false and leave state alone. getNext returns startNext
 * only when the last accepted event was ON_START; otherwise it returns ignoreNext, which is also
 * the case before any event while state is still 0. The dispatcher sets the two successors to the
 * resume-jump handler and the start-state handler.
 */
public class StartHandler implements LifecycleHandler {
    private LifecycleHandler startNext;
    private LifecycleHandler ignoreNext;
    private BelnoNorHomePageBaseFragment fragment;
    private int state = 0;
    private final int STATE_START = 1;
    private final int STATE_IGNORE = 2;
    private HomeTab jumperTask = null;

    public StartHandler(BelnoNorHomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleEvent(LifecycleDispatcher.LifecycleEvent event) {
        if (fragment != null) {
            if (event == LifecycleDispatcher.LifecycleEvent.ON_START) {
                state = STATE_START;
                fragment.onPageInit(fragment.getActivity());
                return true;
            } else if (event == LifecycleDispatcher.LifecycleEvent.IGNORE_START) {
                state = STATE_IGNORE;
                return true;
            }
        }

        return false;
    }

    @Override
    public LifecycleHandler getNext() {
        return (state == STATE_START) ? startNext : ignoreNext;
    }

    public void setTargets(LifecycleHandler startNext, LifecycleHandler ignoreNext) {
        this.startNext = startNext;
        this.ignoreNext = ignoreNext;
    }
}
