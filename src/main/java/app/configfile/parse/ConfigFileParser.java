/*
 * Contract for turning a numeric config id into a ConfigResult.
 */
package app.configfile.parse;

import app.config2.ConfigResult;

public interface ConfigFileParser {
    ConfigResult getConfig(int iConfigID);
}
