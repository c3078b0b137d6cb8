/*
 * Splits the file's semicolon-separated "packageNames" value into PackageListConfig's list; a null
 * file map gives null.
 */
package app.torrilin;

import app.configfile.parse.AbsConfigFileParser;
import app.config2.ConfigResult;

import java.util.Arrays;
import java.util.Map;

public class PackageListConfigParser extends AbsConfigFileParser {

    @Override
    public ConfigResult getConfig(int fileId) {
        Map<String, String> tempConfig = parseConfigFile3(fileId);
        if (tempConfig == null) {
            return null;
        }

        PackageListConfig config = new PackageListConfig();
        String packageNames = tempConfig.get("packageNames");
        // A missing key leaves packageNames null rather than empty; "a;;b" gives [a, , b] with an
        // empty middle entry.
        if (packageNames != null) {
            config.packageNames = Arrays.asList(packageNames.split(";"));
        }
        
        return config;
    }
}
