/*
 * Maps SMS recipient numbers to contact names: the draft hook looks up each number and appends the
 * name plus a comma, and the string hook drops that final comma.
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

import java.util.List;

/**
 * 短信DAO，将短信备份的联系人的姓名补充上去
 * 
 */
public class SmsEntityNameDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsEntityNameDao(Context context) {
		super(context);
	}
	
	//需要时去掉entityName末尾的逗号
	@Override
	protected String getSMSEntityDefault_Str(String phoneNumber,boolean ignore) {
		// One comma only, e.g. "a,b," becomes "a,b"; phoneNumber must not be null when ignore is
		// true.
		if(ignore && phoneNumber.endsWith(",")) {
			return phoneNumber.substring(0, phoneNumber.length()-1);			
		}
		return phoneNumber;
	}
	
	//这个方法被Override掉使得获取的entityName为姓名
	@Override
	protected String getSmsEntityDefault_Draft(SYSContactDao contactDao, List phoneNumbers, String name, boolean needDraftName) {
		// Returns null when any of the three inputs is null; name itself is not otherwise used.
		if(phoneNumbers != null && name != null && contactDao != null) {
			if(needDraftName) {	
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<phoneNumbers.size(); i++) {
					sb.append(contactDao.lookupFirstContactNameByPhone((String) phoneNumbers.get(i)));
					sb.append(",");
				}
				return sb.toString();
			}
			return super.getSmsEntityDefault_Draft(contactDao, phoneNumbers, name, needDraftName);
		}
		return null;
	}
}
