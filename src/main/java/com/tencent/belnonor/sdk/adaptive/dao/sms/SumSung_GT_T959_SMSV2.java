/*
 * Builds and tidies comma-joined contact names by overriding three parent hooks. When the flag is
 * set, the draft hook joins the names it looks up, and the other two hooks remove the single
 * trailing comma that joining leaves.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.belnonor.dao.sms.SYSSmsDaoV2;

import java.util.List;

/**
 * SamSung GT-T959：联系人名称以半角逗号拼接，并去除末尾的逗号
 */
public class SumSung_GT_T959_SMSV2 extends SYSSmsDaoV2 {

	public SumSung_GT_T959_SMSV2(Context context) {
		super(context);
	}

	@Override
	protected final String getSmsEntityDefault_Draft(SYSContactDao sysContactDao, List list,
			String field_info_type, boolean f) {
		StringBuffer sb;
		String str = null;
		if ((list != null) && (field_info_type != null)) {
			// If the list or field_info_type is null, or the DAO is missing, the method returns
			// null without calling the parent.
			if (sysContactDao == null) {
				return null;
			}
			if (f) {
				sb = new StringBuffer();
				for (int i = 0; i < list.size(); i++) {
					String field_person_id = (String) list.get(i);
					String cName = sysContactDao.queryNameById(field_person_id);
					// A null name is appended as the text null. Ids resolving to Ann and null give
					// "Ann,null,", and an empty list gives "".
					sb.append(cName).append(",");
				}
				str = sb.toString();
			} else {
				str = super.getSmsEntityDefault_Draft(sysContactDao, list, field_info_type, f);
			}
		}
		return str;
	}

	@Override
	protected final String getSMSEntityDefault_Str(String body, boolean f) {
		if(f){
			if(body.endsWith(",")){
				body = body.substring(0, body.length() - 1);
			}
		}
		return body;
	}

	@Override
	protected final String getContactName_default(String field_contact_name, String body,
			boolean bodyContainsComma) {
		if (!TextUtils.isEmpty(body) && bodyContainsComma) {

			if (body.endsWith(",")) {
				body = body.substring(0, body.length() - 1);

				body = body.trim();
			}

			// 拼接结果中含有未查到的名称时，改用传入的名称
			if (body.indexOf("null") != -1) {

				body = field_contact_name;
			}
		}

		return body;
	}

}
