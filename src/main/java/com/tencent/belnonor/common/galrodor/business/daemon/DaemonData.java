/*
 * Carries the start and end times parsed from a cloud command, plus that command's config entry.
 */
package com.tencent.belnonor.common.galrodor.business.daemon;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

public class DaemonData {
	public int startTime;

	public int endTime;

	public GalroDorConfigEntry cmdObject;	// 云指令

}
