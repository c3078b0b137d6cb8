/*
 * Base for package helpers; holds the protocol settings their headers are built from.
 */
package com.tencent.transfer.services.protocolsrv;

abstract class AbstractPackageHelper implements IPackageHelper {

	ProtocolSettingObj mSetting = null;

	void setProtocolSettingObj(ProtocolSettingObj obj) {
		mSetting = obj;
	}
	
}
