/*
 * Shows each event string as a short toast, posted to the main thread because a toast needs a
 * thread with a looper.
 */
package sdk.bridge;

import android.widget.Toast;

import app.AppContext;
import app.pref.EventNotifier;
import app.util4.MainThread2;

/**
 * 提示信息
 *
 */
public class ToastPresenter implements EventNotifier {

    @Override
    public void onEvent(final String event) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.context, event, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
