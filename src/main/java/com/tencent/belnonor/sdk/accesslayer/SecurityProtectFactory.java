/*
 * Constructs a new SecurityProtectProcessor on every call and hands it back as
 * ISecurityProtectProcessor, keeping the concrete class hidden from callers.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;

import accountsecurity.SecurityProtectProcessor;

/**
 * 获取安全保护处理器实例
 *
 */
public class SecurityProtectFactory {

	/**
	 * 获得一个安全保护处理器实例
	 */
	public static ISecurityProtectProcessor getSecurityProtectProcessor() {
		return new SecurityProtectProcessor();
	}

}
