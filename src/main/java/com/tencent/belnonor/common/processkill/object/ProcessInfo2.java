package com.tencent.belnonor.common.processkill.object;

public class ProcessInfo2 {

	//package name
	public String packageName;
	
	//type
	public int type;
	
	//process state
	public int state;
	
	//process level
	public int level;
	
	//app name
	public String appName;
}
