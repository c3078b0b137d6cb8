package com.tencent.belnonor.sdk.adaptive.dao.utils;

/**
 * Inherits isFilterEnabled() returning true, and its implicit constructor is public.
 */
public class KUPAI_5870_UtilsDao extends KUPAI_Base_UtilsDao {
    
}
