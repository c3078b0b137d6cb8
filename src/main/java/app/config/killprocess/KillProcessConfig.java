package app.config.killprocess;

import app.config2.ConfigResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed result with two app lists, each starting empty so callers need no null check.
 */
public class KillProcessConfig extends ConfigResult
{
	public List<String> whiteApps = new ArrayList<String>();
	public List<String> blackApps = new ArrayList<String>();
}
