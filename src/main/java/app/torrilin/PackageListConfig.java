/*
 * Parse result holding package names, null when the file lacked them.
 */
package app.torrilin;

import app.config2.ConfigResult;

import java.util.List;

public class PackageListConfig extends ConfigResult {
 public List<String> packageNames;
}
