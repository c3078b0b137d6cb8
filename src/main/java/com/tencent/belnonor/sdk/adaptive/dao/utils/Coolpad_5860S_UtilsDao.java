package com.tencent.belnonor.sdk.adaptive.dao.utils;

/**
 * Declares no constructor, so its implicit one is public, unlike KUPAI_Base_UtilsDao's.
 */
public class Coolpad_5860S_UtilsDao extends KUPAI_Base_UtilsDao {

}
