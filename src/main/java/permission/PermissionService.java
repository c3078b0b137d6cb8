package permission;

/**
 * Permission queries of the app's modules, looked up through service.ServiceLocator
 * (implemented by app.bridge.PermissionCheckImpl).
 */
public interface PermissionService {

    /** 0 when the permission of the type is granted, -1 otherwise. */
    int checkPermission(int type);
}
