/*
 * Callbacks a component receives from LifecycleDispatcher, one for each dispatch method, plus a
 * nested State enum.
 */
package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 生命周期监听接口
 */
public interface LifecycleObserver {
    void onCreate(Bundle bundle);

    void onResume(boolean fromResume);

    void onPause();

    void onStop();

    void doResumeRunnable();

    void onStart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(int keyCode, KeyEvent event);

    enum State {
        INITIALIZED,
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED;

        /**
         * Compares by declaration order, so PAUSED.isAtLeast(RESUMED) is true: PAUSED has ordinal
         * 4 and RESUMED has 3.
         */
        public boolean isAtLeast(State state) {
            return compareTo(state) >= 0;
        }
    }
}
