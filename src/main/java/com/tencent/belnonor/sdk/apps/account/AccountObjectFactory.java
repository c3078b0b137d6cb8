/*
 * Builds an AccInfoObject from the IAccountInfo that AccountInfoFactory returns, copying its type,
 * account and login key, adding ConfigFacade.getSyncedText as the LC string, and setting the
 * language to the fixed value 2052 rather than one set elsewhere.
 */
package com.tencent.belnonor.sdk.apps.account;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.def.AccInfoObject;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IAccountInfo;
import app.device.ConfigFacade;

public class AccountObjectFactory {

	
	public static AccInfoObject create(){
		AccInfoObject accInfoObject = new AccInfoObject();
		IAccountInfo pimInitAccountInfoImpl = AccountInfoFactory.getAccountInfo();
		accInfoObject.setAccType(pimInitAccountInfoImpl.getAccountType());
		accInfoObject.setLoginedAccount(pimInitAccountInfoImpl.getAccount());
		accInfoObject.setLoginKey(pimInitAccountInfoImpl.getLoginKey());
		accInfoObject.setLcString(ConfigFacade.getSyncedText());
		accInfoObject.setLanguage((short) 2052);
		return accInfoObject;
	}
}
