package com.tencent.belnonor.common.utils.processinfo;

/**
 * One running process as listed by NativePs.getCurrentProcessInfoList(): its pid, its parent's
 * pid and its name (the package name, with a ":suffix" for secondary processes).
 */
public class ProcessInfo {

	public int pid;

	public int ppid;

	public String processName;

}
