// Stands in for the phone-cleaning SDK's manager factory, imported as manager.ManagerProvider (no
// registry serves the SDK): hands out the SDK's managers (see tmsdkforclean/*), one per class.
package manager;

import java.util.HashMap;
import java.util.Map;

public class ManagerProvider {

    private static final Map<Class<?>, Object> managers = new HashMap<>();

    /**
     * The manager of type managerClass, made with its no-argument constructor on first use; null
     * when it cannot be made.
     */
    public static synchronized <T> T get(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            try {
                manager = managerClass.getConstructor().newInstance();
            } catch (Exception e) {
                return null;
            }
            managers.put(managerClass, manager);
        }
        return managerClass.cast(manager);
    }
}
