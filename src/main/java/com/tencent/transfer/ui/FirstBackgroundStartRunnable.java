package com.tencent.transfer.ui;

/**
 * The splash's background step: it checks whether this is the first run (which reads and
 * records the settings) and then opens the first-run guide on the UI thread, or the choose screen
 * after the splash's short pause.
 */
final class FirstBackgroundStartRunnable implements Runnable {

    private final FirstActivity activity;

    FirstBackgroundStartRunnable(FirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.checkFirstRun()) {
            FirstActivity.runUiTask(activity);
        } else {
            FirstActivity.startChooseDelayed(activity);
        }
    }
}
