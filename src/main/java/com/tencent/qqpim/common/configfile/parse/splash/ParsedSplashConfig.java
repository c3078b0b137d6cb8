/*
 * Holds the parser's result: in-period splash entries in file order and the sum of their weights.
 */
package com.tencent.qqpim.common.configfile.parse.splash;

import app.config2.ConfigResult;

import java.util.ArrayList;
import java.util.List;

public class ParsedSplashConfig extends ConfigResult {
    public int totalWeight;
    public List<SplashEntry> entries = new ArrayList<SplashEntry>();
}
