package com.tencent.belnonor.sdk.adaptive.dao.utils;

/**
 * Inherits isFilterEnabled() returning true from KUPAI_Base_UtilsDao and overrides nothing.
 */
public class Coolpad_5890_UtilsDao extends KUPAI_Base_UtilsDao {

}
