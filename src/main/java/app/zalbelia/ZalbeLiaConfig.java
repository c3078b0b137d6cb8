/*
 * Holds the install rules parsed from one file; the list starts empty.
 */
package app.zalbelia;

import app.config2.ConfigResult;

import java.util.ArrayList;
import java.util.List;

public class ZalbeLiaConfig extends ConfigResult
{
	public List<ZalbeLia> rules = new ArrayList<ZalbeLia>();
}
