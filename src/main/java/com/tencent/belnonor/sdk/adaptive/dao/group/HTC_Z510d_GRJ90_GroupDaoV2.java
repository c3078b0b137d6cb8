/*
 * Adapts the contact group DAO to one handset build by fixing the account written for new groups
 * and translating four stock group titles when the default language is Chinese.
 */
package com.tencent.belnonor.sdk.adaptive.dao.group;

import android.content.ContentValues;
import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactGroupDaoV2;

import java.util.Locale;

public class HTC_Z510d_GRJ90_GroupDaoV2 extends SYSContactGroupDaoV2{

	public HTC_Z510d_GRJ90_GroupDaoV2(Context context) {
		super(context);
	}
	
	@Override
	protected final void fillAccount(ContentValues v) {
		v.put("account_name", "YOUSI");
		v.put("account_type", "DeviceOnly");
		v.put("group_visible", "1");
	}
	
	/**
	 * Matches exact English titles only, so under zh "Co-worker" maps to "同事" but "Coworkers"
	 * passes through as is; under any other language titles are returned unchanged.
	 */
	@Override
	protected final String normalizeTitle(String group) {
		String retGroup = group;
		String lang = Locale.getDefault().getLanguage();
		if(lang != null){
			if("zh".equals(lang.toLowerCase())){
				if("Friends".equals(retGroup)){
					retGroup = "朋友";
				}else if("Family".equals(retGroup)){
					retGroup = "家庭";
				}else if("Co-worker".equals(retGroup)){
					retGroup = "同事";
				}else if("Schoolmate".equals(retGroup)){
					retGroup = "同学";
				}
			}
		}
		return retGroup;
	}

}
