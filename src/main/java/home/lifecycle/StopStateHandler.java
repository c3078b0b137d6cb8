package home.lifecycle;

import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import app.home.tab2.HomeTab;

/**
 * Handles events in the stopped state for a non-null fragment. ON_STOP records STATE_START, calls
 * onPageStop and returns true, so getNext yields stopNext, which the dispatcher sets to the start
 * handler. ON_RESUME records STATE_IGNORE, takes and clears the host activity's pending jump task,
 * and hands it to onPageResult; getNext then yields resumeNext, which is the pause handler. Unlike
 * ResumeJumpHandler, a null or finishing activity still returns true here, just without the
 * callback. Other events return false and leave state unchanged. Before any event, state 0 makes
 * getNext return resumeNext.
 */
public class StopStateHandler implements LifecycleHandler{
    private LifecycleHandler stopNext;
    private LifecycleHandler resumeNext;
    private final int STATE_START = 1;
    private final int STATE_IGNORE = 2;
    private int state = 0;
    private BelnoNorHomePageBaseFragment fragment;

    public StopStateHandler(BelnoNorHomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleEvent(LifecycleDispatcher.LifecycleEvent event) {
        if (fragment != null) {
            if (event == LifecycleDispatcher.LifecycleEvent.ON_STOP) {
                state = STATE_START;
                fragment.onPageStop(fragment.getActivity());
                return true;
            } else if (event == LifecycleDispatcher.LifecycleEvent.ON_RESUME) {
                state = STATE_IGNORE;
                // The host must be a BelnoNorHomeActivity for this cast to succeed.
                BelnoNorHomeActivity homeActivity = (BelnoNorHomeActivity)fragment.getActivity();
                if (homeActivity == null || homeActivity.isFinishing()) {
                    return true;
                }
                HomeTab jumpTask = homeActivity.getJumperTask();
                // 取出跳转任务后清空
                homeActivity.setJumperTask(null);
                fragment.onPageResult(fragment.getActivity(), jumpTask);
                return true;
            }
        }

        return false;
    }

    @Override
    public LifecycleHandler getNext() {
        return (state == STATE_START) ? stopNext : resumeNext;
    }

    public void setTargets(LifecycleHandler stopNext, LifecycleHandler resumeNext) {
        this.stopNext = stopNext;
        this.resumeNext = resumeNext;
    }

}
