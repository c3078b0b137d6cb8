/*
 * Binds ReportCallback to StringListForwarder; ServiceHub.init runs this last of its seven
 * registrars.
 */
package registry;

import callback.ReportCallback;
import core.ServiceHub;
import shark.push.StringListForwarder;

public class ReportServiceRegistrar {
    public ReportServiceRegistrar() {
    }

    public static void register() {
        ServiceHub.registerService(ReportCallback.class, StringListForwarder.class);
    }
}
