/*
 * Parse result with a ratio defaulting to 0.5 and package names.
 */
package app.ratio;

import app.config2.ConfigResult;

import java.util.List;

public class RatioConfig extends ConfigResult {
    public float ratio = 0.5f;
    public List<String> packageList;
}
