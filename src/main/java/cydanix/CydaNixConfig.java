/*
 * Config result mapping each sceneId to its CydaNix rules.
 */
package cydanix;

import app.config2.ConfigResult;

import java.util.HashMap;
import java.util.Map;

public class CydaNixConfig extends ConfigResult {
    public Map<String, CydaNix> scenes = new HashMap<String, CydaNix>();
}
