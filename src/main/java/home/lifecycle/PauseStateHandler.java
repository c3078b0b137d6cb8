package home.lifecycle;

import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;

/**
 * Accepts only ON_PAUSE, and only while a fragment is held; it then calls the fragment's
 * onPageStart with the host activity and returns true. It returns false for every other event or a
 * null fragment. Its one successor comes from setNext, which the dispatcher sets to the stop
 * handler.
 */
public class PauseStateHandler implements LifecycleHandler{
    private LifecycleHandler next;
    private BelnoNorHomePageBaseFragment fragment;

    public PauseStateHandler(BelnoNorHomePageBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handleEvent(LifecycleDispatcher.LifecycleEvent event) {
        if (fragment != null && event == LifecycleDispatcher.LifecycleEvent.ON_PAUSE) {
            fragment.onPageStart(fragment.getActivity());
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
