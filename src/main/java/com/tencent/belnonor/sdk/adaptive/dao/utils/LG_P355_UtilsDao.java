/*
 * UtilsDao subclass; its protected constructor passes null to UtilsDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class LG_P355_UtilsDao extends UtilsDao {
    
    protected LG_P355_UtilsDao(){
        super(null);
    }

}
