package home.lifecycle;

import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import app.home.tab2.HomeTab;

/**
 * Handles ON_RESUME by delivering the host activity's pending HomeTab jump task to the fragment.
 * It takes the task and clears it on the activity first, so each task reaches onPageResult at most
 * once; a null task is passed on unchanged. It returns false if the fragment or activity is null,
 * the activity is finishing, or the event is anything else. The dispatcher links its single
 * successor to the pause handler.
 */
public class ResumeJumpHandler implements LifecycleHandler {
    private LifecycleHandler next;
    private BelnoNorHomePageBaseFragment fragment;

    public ResumeJumpHandler(BelnoNorHomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleEvent(LifecycleDispatcher.LifecycleEvent event) {
        if (fragment != null && event == LifecycleDispatcher.LifecycleEvent.ON_RESUME) {
            // The host must be a BelnoNorHomeActivity, or this cast throws ClassCastException.
            BelnoNorHomeActivity homeActivity = (BelnoNorHomeActivity)fragment.getActivity();
            if (homeActivity != null && !homeActivity.isFinishing()) {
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
        return next;
    }

    public void setNext(LifecycleHandler next) {
        this.next = next;
    }
}
