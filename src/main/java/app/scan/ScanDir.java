/*
 * One directory to scan, with recursion and sdcard-relative flags defaulting to false.
 */
package app.scan;

import app.config2.ConfigResult;

public class ScanDir extends ConfigResult
{
	public String dir;
	public boolean recursive;
	public boolean issdcardRelativePath;
}
