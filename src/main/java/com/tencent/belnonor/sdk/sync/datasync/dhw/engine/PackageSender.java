/*
 * Sends a request package's payload through the network adapter given at construction, and returns
 * false without sending when the package or the adapter is null.
 */
package com.tencent.belnonor.sdk.sync.datasync.dhw.engine;

import com.tencent.belnonor.sdk.accesslayer.netadapter.interfaces.INetAdapter;
import com.tencent.belnonor.sdk.sync.datasync.dhw.protocol.model.DataPackage;

/**
 * 功能：PackageSender
 */
public class PackageSender {

	private INetAdapter netAdapter = null;

	public PackageSender(INetAdapter netAdapter) {
		this.netAdapter = netAdapter;
	}

	/**
	 * 发送请求数据包
	 */
	public boolean sendPackage(DataPackage reqPkg) {
		boolean rs = false;
		if (reqPkg != null && netAdapter != null) {
			rs = netAdapter.sendData(reqPkg.payload);
		}
		return rs;
	}
}
