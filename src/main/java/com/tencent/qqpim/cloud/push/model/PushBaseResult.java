/*
 * Result fields shared by push and switch commands; validEndTime is compared against seconds.
 */
package com.tencent.qqpim.cloud.push.model;

public class PushBaseResult {
	public int resultCode;
	public int resultFlag;
	public int validEndTime;
	public AdConfig settings;
}
