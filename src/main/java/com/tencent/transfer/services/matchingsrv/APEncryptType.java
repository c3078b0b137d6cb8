/*
 * Integer codes for access-point encryption: none, WEP, WPA1 and WPA2.
 */
package com.tencent.transfer.services.matchingsrv;

public interface APEncryptType 
{
	public final static int NONE = 0;
	
	public final static int WEP = 1;
	
	public final static int WPA1 = 2;
	
	public final static int WPA2 = 3;
}
