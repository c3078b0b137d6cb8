/*
 * LoadCallback whose onLoad ignores both the code and the string it receives.
 */
package app.monitor;

import shark.LoadCallback;

class NoopResultListener implements LoadCallback {
    @Override
    public void onLoad(int i, String s) {

    }
}
