package com.tencent.qqpim.UI;

/**
 * Posted by PimBaseActivity after its UI is built: runs the screen's deferred init.
 */
class DelayedInitTask implements Runnable {

    private final PimBaseActivity activity;

    DelayedInitTask(PimBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.onUIInitFinished2();
        }
    }
}
