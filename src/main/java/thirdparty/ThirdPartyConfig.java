/*
 * Holds the third-party app settings: an on switch, a check interval, per-manufacturer package
 * priority lists and two package lists. Defaults are off, 2000 for the interval and empty
 * collections, so no field starts null.
 */
package thirdparty;

import app.config2.ConfigResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地第三方应用类,配置实体
 *
 */
public class ThirdPartyConfig extends ConfigResult {
    public boolean enabled;
    public long checkInterval;
    public Map<String, List<String>> manufactorPriority;
    public List<String> otherPackages;
    public List<String> allPackages;
    
    public ThirdPartyConfig() {
        super();
        enabled = false;
        checkInterval = 2000;
        manufactorPriority = new HashMap<String, List<String>>();
        otherPackages = new ArrayList<String>();
        allPackages = new ArrayList<String>();
    }
}
