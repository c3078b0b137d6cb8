package com.tencent.belnonor.sdk.adaptive.dao.utils;

/**
 * Behaves exactly as KUPAI_Base_UtilsDao, including isFilterEnabled() returning true.
 */
public class KUPAI_9120_UtilsDao extends KUPAI_Base_UtilsDao {
    
}
