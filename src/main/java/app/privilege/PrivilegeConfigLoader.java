/*
 * Passes the product id straight to PrivilegeRepository.loadPrivileges and returns its result
 * unchanged.
 */
package app.privilege;

import vip.PrivilegeRepository;

public class PrivilegeConfigLoader {
    public static PrivilegeConfig loadConfig(int configProductId) {
        return PrivilegeRepository.loadPrivileges(configProductId);
    }
}
