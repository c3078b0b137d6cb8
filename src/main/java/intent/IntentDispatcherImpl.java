/*
 * Forwards each dispatch to the IntentBridge singleton with the ServiceHub application context, so
 * ServiceHub.init must have run first.
 */
package intent;

import bridge.IntentBridge;
import core.ServiceHub;

/**
 * IntentDispatcher 的默认实现，委托给 IntentBridge。
 */
public class IntentDispatcherImpl implements IntentDispatcher {

    @Override
    public void dispatch(int requestCode, IntentCallback callback) {
        IntentBridge.getInstance().request(ServiceHub.getContext(), requestCode, callback);
    }
}
