/*
 * Supplies security-protection processors for the outside-login SDK case. Each call creates a new
 * OutsideLoginSecurityProcessor tied to the ESDKPRODUCT value given.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;

import accountsecurity.OutsideLoginSecurityProcessor;

/**
 * 获取为外部登录SDK业务提供的安全保护处理器实例
 *
 */
public class SecurityProtectForOutsideLoginSDKFactory {

	/**
	 * 获得一个为外部登录SDK业务提供的安全保护处理器实例
	 */
	public static ISecurityProtectForOutsideLoginSDKProcessor getSecurityProtectProcessor(ESDKPRODUCT esdkproduct) {
		// The product value goes straight to the constructor without any check in this factory.
		return new OutsideLoginSecurityProcessor(esdkproduct);
	}

}
