package app.config.sync;

import java.util.List;

import com.tencent.belnonor.common.webview.SyncSelection;

import app.config2.ConfigResult;

/**
 * Config 100018: the hosts allowed to use the JS bridge, with the permissions each gets.
 */
public class ConfigEntry extends ConfigResult {
    public List<SyncSelection> entries;
}
