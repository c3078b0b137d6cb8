/*
 * JCE struct describing one config entry, with tags 0 to 14. configName on tag 0 is written
 * unconditionally and is the only required tag on read. configType and configVersion are always
 * written. The other strings and the extras map are written only when non-null.
 */
package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

public final class ConfigFileInfo extends PrileLia {

    /**
     * Type prototype for reading tag 8; its single entry only tells the reader that keys and
     * values are strings.
     */
    static Map<String, String> cache_configExtras;

    public String configName = "";

    public String configValue = "";

    public int configType = 0;

    public String configGroup = "";

    public String configDesc = "";

    public String configOwner = "";

    public String configTag = "";

    public long configVersion = 0L;

    /**
     * Null by default, so tag 8 is absent from the output unless a map is set.
     */
    public Map<String, String> configExtras = null;

    // Tags 9 to 14: the app the entry describes, as SoftItemConverter.toRcmAppInfo reads it.
    // Field tags are assigned in declaration order.
    public String packageName = "";

    public String md5 = "";

    public String versionName = "";

    public String appPackage = "";

    public String appName = "";

    public String developerName = "";

    public ConfigFileInfo() {
    }

    public void writeTo(JceOutputStream _os) {
        // configName has no null check, so it must be set before writeTo is called.
        _os.write(configName, 0);
        if (null != configValue) {
            _os.write(configValue, 1);
        }
        _os.write(configType, 2);
        if (null != configGroup) {
            _os.write(configGroup, 3);
        }
        if (null != configDesc) {
            _os.write(configDesc, 4);
        }
        if (null != configOwner) {
            _os.write(configOwner, 5);
        }
        if (null != configTag) {
            _os.write(configTag, 6);
        }
        // configVersion is a long on tag 7 and is written even when it is 0.
        _os.write(configVersion, 7);
        if (null != configExtras) {
            _os.write(configExtras, 8);
        }
        if (null != packageName) {
            _os.write(packageName, 9);
        }
        if (null != md5) {
            _os.write(md5, 10);
        }
        if (null != versionName) {
            _os.write(versionName, 11);
        }
        if (null != appPackage) {
            _os.write(appPackage, 12);
        }
        if (null != appName) {
            _os.write(appName, 13);
        }
        if (null != developerName) {
            _os.write(developerName, 14);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.configName = _is.readString(0, true);
        this.configValue = _is.readString(1, false);
        // Numeric fields pass their current value as the fallback for an absent tag, so on a fresh
        // instance configType stays 0.
        this.configType = _is.read(this.configType, 2, false);
        this.configGroup = _is.readString(3, false);
        this.configDesc = _is.readString(4, false);
        this.configOwner = _is.readString(5, false);
        this.configTag = _is.readString(6, false);
        this.configVersion = _is.read(this.configVersion, 7, false);
        this.configExtras = ((Map) _is.read(cache_configExtras, 8, false));
        this.packageName = _is.readString(9, false);
        this.md5 = _is.readString(10, false);
        this.versionName = _is.readString(11, false);
        this.appPackage = _is.readString(12, false);
        this.appName = _is.readString(13, false);
        this.developerName = _is.readString(14, false);
    }

    static {
        cache_configExtras = new HashMap();
        String emptyKey = "";
        String emptyValue = "";
        cache_configExtras.put(emptyKey, emptyValue);
    }
}
