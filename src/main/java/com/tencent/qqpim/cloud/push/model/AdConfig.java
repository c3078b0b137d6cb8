package com.tencent.qqpim.cloud.push.model;

/**
 * The tip part of a pushed command's base result: the title and message shown to the user, the
 * version range and channel it applies to, and its ticket number.
 */
public class AdConfig {
	public String title;
	public String msg;
	public int minVersion;
	public int maxVersion;
	public int channelConfig;
	public int ticketNo;
}
