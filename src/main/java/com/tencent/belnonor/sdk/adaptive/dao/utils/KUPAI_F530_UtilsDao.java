/*
 * UtilsDao subclass whose protected no-argument constructor passes null to UtilsDao.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

public class KUPAI_F530_UtilsDao extends UtilsDao {

    protected KUPAI_F530_UtilsDao() {
        super(null);
    }
    
}
