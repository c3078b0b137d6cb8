package com.tencent.belnonor.sdk.apps.account;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.belnonor.sdk.net.http.DeviceInfo;

public class AccountObjectFactory {

	
	/**
	 * Copies the current account values into a new object. The language comes from DeviceInfo, not
	 * from the account's own language setting.
	 */
	public static AccInfoObject create(){
		AccInfoObject accInfoObject = new AccInfoObject();
		IAccountInfo pimInitAccountInfoImpl = AccountInfoFactory.getAccountInfo();
		accInfoObject.setAccType(pimInitAccountInfoImpl.getAccountType());
		accInfoObject.setLoginedAccount(pimInitAccountInfoImpl.getAccount());
		accInfoObject.setLoginKey(pimInitAccountInfoImpl.getLoginKey());
		accInfoObject.setLcString(PreferenceStore.getInstance().getAccount());
		accInfoObject.setLanguage(DeviceInfo.getLanguage());
		return accInfoObject;
	}
}
