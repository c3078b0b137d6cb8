/*
 * Overrides two UtilsDao column-name hooks with constant strings; nothing is queried here.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

/**
 * UtilsDao / HuaWei_T8951_BaiDu34
 * 内容：重写UtilsDao，匹配HuaWei_T8951_BaiDu34
 */
public class HuaWei_T8951_BaiDu34_UtilsDao extends UtilsDao{
    /**
     * 用于获取联系人索引项的列名
     */
    @Override
    public String changeCOLUMN_NAME(){
        return "index";
    }

    @Override
    public String changeItemEqualsName() {
    	return "name";
    }

    /**
     * Protected, so instances come only from this package or subclasses; null is handed to the
     * UtilsDao constructor.
     */
    protected HuaWei_T8951_BaiDu34_UtilsDao() {
        super(null);
    }
}
