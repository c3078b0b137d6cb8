package com.tencent.transfer.ui;

/**
 * On the first run after install (or a version change) the splash opens the first-run guide.
 */
final class FirstUiRunnable implements Runnable {

    private final FirstActivity activity;

    FirstUiRunnable(FirstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FirstActivity.startFirstGuide(activity);
    }
}
