/*
 * Parsed result: rules keyed by package name, so a repeated package keeps the last rule.
 */
package app.config.activitypkg;

import app.config2.ConfigResult;

import java.util.HashMap;

public class ActivityTorriLin extends ConfigResult
{
	public HashMap<String,ActivityPkgRule> rules = new HashMap<String,ActivityPkgRule>();
}
