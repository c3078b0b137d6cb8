/*
 * Returns the parsed permission tips config, or a new PermissionTipsConfig with its own field
 * defaults when none was parsed; execute does nothing.
 */
package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionTipsConfig;

public class PermissionTipsStrategy implements ConfigFileStrategy {

    private static final String TAG = "r";

    @Override
    public void execute() {

    }

    @Override
    public Object getConfigData() {
        PermissionTipsConfig permissionTipsConfig = ConfigParserManager.getPermissionTipsConfig();
        if (permissionTipsConfig == null) {
            permissionTipsConfig = createDefaultParam();
        }
        return permissionTipsConfig;
    }

    private PermissionTipsConfig createDefaultParam() {
        return new PermissionTipsConfig();
    }
}
