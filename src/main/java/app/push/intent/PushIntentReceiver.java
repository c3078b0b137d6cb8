package app.push.intent;

import android.content.Intent;

public interface PushIntentReceiver extends PushIntentService {
    public void setIdProvider(PushIdProvider provider);
    /**
     * Adds an id provider and a delayed variant keyed by hashCode.
     */
    public void handleIntentDelayed(int actionId, Intent intent, long hashCode);
}
