package app.push.intent;

import android.content.Intent;

public interface IntentCallback {
    /**
     * Receives the action type, the intent and a callback for reporting back.
     */
    void onIntentAction(int type, PushEventCallback callback, Intent intent);
}
