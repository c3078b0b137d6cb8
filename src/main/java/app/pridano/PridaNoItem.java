/*
 * Holder pairing an app's info with a file name and an offset/size range.
 */
package app.pridano;

import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;

public class PridaNoItem {
	public int offset;
	public int size;
	public String fileName;
    public LocalAppInfo appInfo;
}
