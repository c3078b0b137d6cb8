/*
 * Runs the security-protect operations for the account currently logged in, as reported by
 * AccountInfoFactory, so callers pass no account. The constructor copies that account's type, name
 * and login key into an AccInfoObject once, so a later login change is not seen by this instance.
 * The verify-code and device-bind calls build packets with the base class, post them to the server
 * URL and parse the reply there. The other operations forward to a SecurityProtectProtocol created
 * on first use.
 */
package com.tencent.qqpim.sdk.apps.security;

import com.tencent.belnonor.sdk.apps.security.SecurityProtectProtocol;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISecurityProtectForOutsideLoginSDKProcessor;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ESDKPRODUCT;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.model.ItemMeta;
import com.tencent.qqpim.sdk.model.RawEntry;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class OutsideLoginSecurityProtectProcessor extends SecurityProtectBaseProcessor implements ISecurityProtectForOutsideLoginSDKProcessor {

	private AccInfoObject accountInfo;

	public OutsideLoginSecurityProtectProcessor(ESDKPRODUCT prod) {
		IAccountInfo curAcc = AccountInfoFactory.getAccountInfo();
		accountInfo = new AccInfoObject();
		accountInfo.setAccType(curAcc.getAccountType());
		accountInfo.setLoginedAccount(curAcc.getAccount());
		accountInfo.setLoginKey(curAcc.getLoginKey());
		// The language is 2052 for every product, while the LC string depends on prod; any product
		// other than the three listed leaves it unset.
		accountInfo.setLanguage((short) 2052);
		switch (prod) {
		case LEWA:
			accountInfo.setLcString("LEWA_LC_PLACEHOLDER");
			break;
		case MOLE:
			accountInfo.setLcString("MOLE_LC_PLACEHOLDER");
			break;
		case CTA_TENCENT_MOBILE_SECURE_CENTER:
			accountInfo.setLcString("CTA_LC_PLACEHOLDER");
			break;
		default:
			break;
		}
		
	}

	/**
	 * Created by the first forwarding method that runs and reused afterwards.
	 */
	private SecurityProtectProtocol securityService = null;
	
	@Override
	public int requestAuthorizationVerifyCode() {
			int ret;
			byte[] requestData = null;
			// A build exception is logged and then treated like a null body, returning 601.
			try {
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
			// Only the status is checked here: any other status returns 602, and the body goes to
			// parseVerifyCodeResp as is.
			if (retHTTP.get() != 200) {
				Logger.i("SecurityProtectProcessor", "requestAuthorizationVerifyCode sendHttpData retHttp not 200");
				return 602;
			}
			ret = parseVerifyCodeResp(rebackData);
			return ret;
	}

	@Override
	public int authorization(String verifyCode) {
		int ret;

		// Unlike requestAuthorizationVerifyCode, an exception from the builder is not caught here
		// and reaches the caller.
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
		// The status is already known to be 200, so parseDeviceBindResp returns the decoded seq or
		// -4.
		ret = parseDeviceBindResp(rebackData, retHTTP.get());
		return ret;
	}

	@Override
	public ItemMeta accountSecurityQuery() {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.queryLoginState(accountInfo);
	}
	
	/**
	 * Each forwarding method passes the stored account copy in place of an account from the
	 * caller.
	 */
	@Override
	public int accountSecurityBind(RawEntry pspKeyItem) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.accountSecurityBind(accountInfo, pspKeyItem);
	}

	@Override
	public int accountSecurityUnBind(RawEntry pspKeyItem) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.accountSecurityUnBind(accountInfo, pspKeyItem);
	}

	@Override
	public int accountSecurityMdfLevel(RawEntry pspKeyItem) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.accountSecurityMdfLevel(accountInfo, pspKeyItem);
	}

	@Override
	public int verifyCodeReq(String mEtMobileNumInput) {
		if (securityService == null) {
			securityService = new SecurityProtectProtocol();
		}
		return securityService.verifyCodeReq(accountInfo, mEtMobileNumInput);
	}

}
