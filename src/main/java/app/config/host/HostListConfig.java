/*
 * Parsed result carrying the non-blank host strings from a config file.
 */
package app.config.host;

import app.config2.ConfigResult;

import java.util.List;

public class HostListConfig extends ConfigResult
{
	/**
	 * host列表
	 */
	public List<String> hosts;
}
