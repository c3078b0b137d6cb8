/*
 * SMS DAO for the old API that changes only how recipient addresses are joined when sign_up is
 * true. Otherwise it defers to the parent.
 */
package com.tencent.qqpim.sdk.adaptive.dao.sms;

import android.content.Context;

import com.tencent.belnonor.sdk.sync.contact.SYSContactDao;
import com.tencent.qqpim.sdk.sync.sms.SYSSmsDaoV1;

import java.util.List;

/**
 * 三星Galaxy T959的特殊短信处理
 */
public class SumSung_GT_T959_SMSV1 extends SYSSmsDaoV1 {
    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public SumSung_GT_T959_SMSV1(Context context) {
        super(context);
    }

    /**
     * With sign_up true, group_sign is ignored and each ID in list_to is looked up through
     * contactDao. The results are joined with a comma after every entry. For example, two IDs give
     * "addrA,addrB,", and an empty list gives "".
     */
    @Override
    protected String buildAddresses(SYSContactDao contactDao, List list_to, String group_sign, boolean sign_up) {
        if (sign_up) {
            StringBuffer sb_e_sign = new StringBuffer();
            for (int j = 0; j < list_to.size(); j++) {
                sb_e_sign.append(contactDao.getAddress((String)list_to.get(j))).append(",");
            }
            return sb_e_sign.toString();
        }
        return super.buildAddresses(contactDao, list_to, group_sign, sign_up);
    }

}
