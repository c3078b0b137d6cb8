package registry;

import core.ServiceHub;
import shark.push.SharkRequestSender;
import shark.SharkSender;

public class SharkServiceRegistrar {
    public SharkServiceRegistrar() {
    }

    public static void register() {
        // Binds SharkSender to SharkRequestSender. This is called from ServiceHub.init.
        ServiceHub.registerService(SharkSender.class, SharkRequestSender.class);
    }
}
