package registry;

import core.ServiceHub;
import rpc.RequestSender;
import shark.push.SharkRequestSender;

public class SharkServiceRegistrar {
    public SharkServiceRegistrar() {
    }

    public static void register() {
        // Binds RequestSender to SharkRequestSender. This is called from ServiceHub.init.
        ServiceHub.registerService(RequestSender.class, SharkRequestSender.class);
    }
}
