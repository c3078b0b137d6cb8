/*
 * Holds timed display settings. The interval fields are in milliseconds, defaulting to 45 days
 * (3,888,000,000) and 14 days (1,209,600,000).
 */
package com.tencent.qqpim.a.d.e.timed;

import com.tencent.qqpim.config.model.ConfigFileContent;

public class TimedConfig extends ConfigFileContent{

	public TimedConfig(){

	}
	
	public long startTime=0L;
	public long endTime=0L;
	public long rootTipsTimeInterval=45*24*3600*1000L;
	public boolean softUpdateTabVisible=false;
	public boolean notifyBarTipsOpen=false;
	public long notifyBarTipsTimeInterval=14*24*3600*1000L;
	public boolean isHideBanner=true;
	public boolean justHideMiuiBanner=true;
	
}
