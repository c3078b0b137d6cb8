/*
 * Binds IntentDispatcher to IntentDispatcherImpl so that ServiceHub.getService can resolve it once
 * init has run this registrar.
 */
package registry;

import core.ServiceHub;
import intent.IntentDispatcher;
import intent.IntentDispatcherImpl;

public class IntentServiceRegistrar {
    public IntentServiceRegistrar() {
    }

    public static void register() {
        ServiceHub.registerService(IntentDispatcher.class, IntentDispatcherImpl.class);
    }
}
