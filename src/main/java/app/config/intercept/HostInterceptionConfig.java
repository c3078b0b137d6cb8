package app.config.intercept;

import java.util.List;
import java.util.Map;

import app.config2.ConfigResult;

/**
 * Config 40586: the scripts injected into web pages by the JS bridge. hostRules maps a host part of
 * a page URL to the script URLs loaded on pages containing it; allNeedInterception lists the
 * script URLs loaded on every page.
 */
public class HostInterceptionConfig extends ConfigResult {
    public Map<String, List<String>> hostRules;
    public List<String> allNeedInterception;
}
