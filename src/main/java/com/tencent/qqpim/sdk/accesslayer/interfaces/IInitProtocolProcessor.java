/*
 * Contract for running the init protocol. It takes a sync type, account, device-info strategy and
 * product type, fills an InitInformation and returns an int. It also has a cancel method.
 */
package com.tencent.qqpim.sdk.accesslayer.interfaces;

import NORVANO.PRODUCT_TYPE;

import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.qqpim.sdk.accesslayer.def.InitInformation;

public interface IInitProtocolProcessor {
	public int initProtocol(byte syncType,AccInfoObject accInfoObj,byte deviceInfoStrategy,InitInformation initInfo,PRODUCT_TYPE productType);
	public void cancel();
}
