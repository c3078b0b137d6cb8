/*
 * Runs the security-protect operations for an account the caller passes to each method, holding no
 * account of its own. requestAuthorizationVerifyCode and authorization build packets with the base
 * class, post them through NetworkUtil to PreferenceStore's server URL and parse the reply; a null
 * request body gives 601 and a non-200 status gives 602. Query, bind, unbind, level change and
 * verify-code requests forward to one SecurityProtectProtocol, created on first use and kept for
 * later calls.
 */
package com.tencent.qqpim.sdk.apps.security;

import com.tencent.belnonor.sdk.apps.security.SecurityProtectProtocol;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectProcessor;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.model.ItemMeta;
import com.tencent.qqpim.sdk.model.RawEntry;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class SecurityProtectProcessor extends SecurityProtectBaseProcessor implements ISecurityProtectProcessor {
	@Override
	public int requestAuthorizationVerifyCode(AccInfoObject accountInfo) {
			int ret;
			byte[] requestData = null;
			try {
				// An exception while building is logged and falls through to the null check, so
				// the method returns 601.
				requestData = buildGetVerifyCodeRequest(accountInfo);
			}
			catch (Exception e) {
				Logger.i("SecurityProtectProcessor", "InitProtocol requestAuthorizationVerifyCode exception e=" + e.toString());
			}
			if (requestData == null) {
				Logger.i("SecurityProtectProcessor", "requestAuthorizationVerifyCode requestData = null");
				return 601;
			}
			AtomicInteger retHTTP = new AtomicInteger();
			byte[] rebackData = NetworkUtil.sendHttpData(requestData, PreferenceStore.getServerUrl(), retHTTP);
			// Only the status decides here; the body goes to parseVerifyCodeResp, which returns
			// the server's result or 601.
			if (retHTTP.get() != 200) {
				Logger.i("SecurityProtectProcessor", "requestAuthorizationVerifyCode sendHttpData retHttp not 200");
				return 602;
			}
			ret = parseVerifyCodeResp(rebackData);
			return ret;
	}

	@Override
	public int authorization(AccInfoObject accountInfo, String verifyCode) {
		int ret;

		// There is no try block here, so an exception from the builder reaches the caller.
		byte[] requestData = buildDeviceBindRequest(accountInfo, verifyCode);
		if (requestData == null) {
			Logger.i("SecurityProtectProcessor", "DeviceBindVerifyCode  requestData = null");
			return 601;
		}
		AtomicInteger retHTTP = new AtomicInteger();
		byte[] rebackData = NetworkUtil.sendHttpData(requestData, PreferenceStore.getServerUrl(), retHTTP);
		if (retHTTP.get() != 200) {
			Logger.i("SecurityProtectProcessor", "DeviceBindVerifyCode sendHttpData retHttp not 200");
			return 602;
		}
		// The status was already checked to be 200, so this yields the decoded seq or -4.
		ret = parseDeviceBindResp(rebackData, retHTTP.get());
		return ret;
	}

	@Override
	public ItemMeta accountSecurityQuery(AccInfoObject accountInfo) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.queryLoginState(accountInfo);
	}
	
	
	@Override
	public int accountSecurityBind(AccInfoObject accountInfo,
			RawEntry pspKeyItem) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.accountSecurityBind(accountInfo, pspKeyItem);
	}

	@Override
	public int accountSecurityUnBind(AccInfoObject accountInfo,
			RawEntry pspKeyItem) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.accountSecurityUnBind(accountInfo, pspKeyItem);
	}

	@Override
	public int accountSecurityMdfLevel(AccInfoObject accountInfo,
			RawEntry pspKeyItem) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.accountSecurityMdfLevel(accountInfo, pspKeyItem);
	}
	


	@Override
	public int verifyCodeReq(AccInfoObject accountInfo,
			String mEtMobileNumInput) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.verifyCodeReq(accountInfo, mEtMobileNumInput);
	}

	/**
	 * Shared by every forwarding method; null until the first of them runs.
	 */
	private SecurityProtectProtocol securityService = null;

}
