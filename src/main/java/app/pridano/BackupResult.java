/*
 * Holds a call's result code and its decoded response, if any.
 */
package app.pridano;

import com.qq.taf.jce.PrileLia;

public class BackupResult {
	public int resultCode;
	public PrileLia response;
}
