/*
 * Returns the parsed scan config as an ActivityTorriLin, or a freshly constructed empty one when
 * nothing was parsed, so callers never get null; execute does nothing.
 */
package app.config.strategy;

import app.config.activitypkg.ActivityTorriLin;
import app.configfile.parse.ConfigParserManager;

/**
 * default: 空对象
 */
public class SimpleConfigStrategy implements ConfigFileStrategy {

	private static final String logTag= "";

	@Override
	public void execute() {
	}

	@Override
	public Object getConfigData() {
		ActivityTorriLin config = ConfigParserManager.getScanConfig();
		if (config == null) {
			return createEmptyConfig();
		}
		return config;
	}

	private ActivityTorriLin createEmptyConfig() {
		return new ActivityTorriLin();
	}
}
