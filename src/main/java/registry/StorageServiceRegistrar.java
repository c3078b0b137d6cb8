/*
 * Binds g_2 to h_2 through ServiceHub.registerService; ServiceHub.init runs it second.
 */
package registry;

import com.tencent.ep.storage.api.g_2;
import com.tencent.ep.storage.api.h_2;

import core.ServiceHub;

public class StorageServiceRegistrar {

    public static void register() {
        ServiceHub.registerService(g_2.class, h_2.class);
    }
}
