// The host framework's service lookup: one shared instance per requested service class, made with
// its no-argument constructor.
package services;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

    private static final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                service = serviceClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("service " + serviceClass.getName() + " unavailable", e);
            }
            services.put(serviceClass, service);
        }
        return (T) service;
    }
}
