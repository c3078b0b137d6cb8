/*
 * Supplies replacement column names to UtilsDao: changeCOLUMN_NAME gives "index" and
 * changeItemEqualsName gives "name", both as fixed strings.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * 适配，联想A798T百度版手机
 * 使用index字段作为索引，按name比较
 */
public class Lenovo_A798t_BaiDu_UtilsDao extends UtilsDao {

    public Lenovo_A798t_BaiDu_UtilsDao(Context context) {
        super(context);
    }


    @Override
    public String changeCOLUMN_NAME() {
        return "index";
    }

    @Override
    public String changeItemEqualsName() {
        return "name";
    }

}
