/*
 * Maps SMS recipients to contact names: the draft hook joins looked-up names, each followed by a
 * comma, then getSMSEntityDefault_Str and getContactName_default strip a trailing comma, and the
 * latter swaps in name1 when the text holds "null".
 */
package com.tencent.belnonor.sdk.adaptive.dao.smsvariant;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

import java.util.List;

/**
 * 短信DAO，备份的时候经过了Contact备份后的解析过程
 * 
 */
public class SmsContactNameResolverDao extends SYSSmsDaoV2 {

	/** 构造函数
	 * @param context Context
	 */
	public SmsContactNameResolverDao(Context context) {
		super(context);
	}
	
	//需要时去掉末尾的逗号
	@Override
	protected String getSMSEntityDefault_Str(String phoneNumber,boolean ignore) {
		// Only one trailing comma goes, e.g. "a,b," becomes "a,b"; phoneNumber must be non-null
		// when ignore is true.
		if(ignore && phoneNumber.endsWith(",")) {
			return phoneNumber.substring(0, phoneNumber.length()-1);			
		}
		return phoneNumber;
	}
	
	//需要草稿姓名时，按号码查出联系人姓名并以逗号连接
	@Override
	protected String getSmsEntityDefault_Draft(SYSContactDao contactDao, List phoneNumbers, String name, boolean needDraftName) {
		// Null in any of the three gives null; name is otherwise unused.
		if(phoneNumbers != null && name != null && contactDao != null) {
			if(needDraftName) {	
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<phoneNumbers.size(); i++) {
					// A null lookup result is appended as the text "null", which
					// getContactName_default later detects.
					sb.append(contactDao.lookupFirstContactNameByPhone((String) phoneNumbers.get(i)));
					sb.append(",");
				}
				return sb.toString();
			}
			return super.getSmsEntityDefault_Draft(contactDao, phoneNumbers, name, needDraftName);
		}
		return null;
	}
	
	//去掉末尾的逗号，含"null"时改用name1
	@Override
	protected String getContactName_default(String name1, String name2, boolean ignore){
		if(!TextUtils.isEmpty(name2)) {
			if(ignore)
			{
				if(name2.endsWith(","))
				{
					name2 = name2.substring(0, name2.length()-1).trim();
				}
									
				// E.g. "x,null," trims to "x,null" and is then replaced by name1 as a whole.
				if(name2.indexOf("null") != -1)
				{
					name2 = name1;
				}
			}
		}
		return name2;
	}
}
