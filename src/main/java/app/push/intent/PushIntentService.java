package app.push.intent;

import android.content.Intent;

import app.push.client.PushStatCallback;
import app.push.service.PushService;

public interface PushIntentService extends PushService{
    public String getName();
    public void setCallback(IntentCallback callback);
    public void handleAction(int actionId);
    public void handleIntent(int actionId, Intent intent);
    /**
     * Same as handleIntent, plus a callback that receives stat events.
     */
    public void handleIntentWithStats(int actionId, Intent intent, PushStatCallback callback);
}
