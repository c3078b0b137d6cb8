/*
 * Returns the parsed feedback config as a ScanConfig, falling back to PathConfigParser's default
 * scan config when none was parsed; execute is a no-op.
 */
package app.config.strategy;

import app.configfile.parse.ConfigParserManager;
import app.scan.PathConfigParser;
import app.scan.ScanConfig;

public class EmptyDefaultConfigStrategy implements ConfigFileStrategy {

	private static final String logTag= "";

	@Override
	public void execute() {
	}

	@Override
	public Object getConfigData() {
		ScanConfig config = ConfigParserManager.getFeedbackConfig();
		if (config == null) {
			return PathConfigParser.defaultScanConfig();
		}
		return config;
	}
}
