package app.monitor;

import shark.LoadCallback;

/**
 * Ignores every load result.
 */
class NoopResultListener implements LoadCallback {
    @Override
    public void onResult(int i, String s) {

    }
}
