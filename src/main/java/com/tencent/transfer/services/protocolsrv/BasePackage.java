package com.tencent.transfer.services.protocolsrv;

public interface BasePackage {

	/**
	 * The three package families that ProtocolService routes and tags.
	 */
	enum PackageType {
		TYPE_PACKAGE_DATA,
		TYPE_PACKAGE_COMMAND,
		TYPE_PACKAGE_PROCEDURE
	}
}
