package com.tencent.qqpim.galrodor2;

/**
 * Selects which requester GalroDorRequesterFactory creates.
 */
public enum GalroDorType {

	/**
	 * CloudCmd 3.0
	 */
	CLOUD_CMD_3_0,
	
	/**
	 * 老版本CloudCmd
	 */
	OLD_CLOUD_CMD;
}
