/*
 * Overrides simCardOneisNull to return a new list holding whatever b_2.b() returns, or an empty
 * list when that call returns null.
 */
package com.tencent.belnonor.sdk.adaptive.dao.utils;

import android.content.Context;

import com.tencent.belnonor.sdk.adaptive.core.UtilsDao;

import java.util.ArrayList;
import java.util.List;

import ne.a_2;
import ne.b_2;

/**
 * OPPO R831T适配
 */
public class OPPO_R831T_UtilsDao extends UtilsDao {

    public OPPO_R831T_UtilsDao(Context context) {
        super(context);
    }

    @Override
    public List<a_2> simCardOneisNull() {
        // The caller always receives a non-null list of its own.
        List<a_2> simList = new ArrayList<a_2>();
        List<a_2> simList2 = b_2.b();
        if (simList2 != null) {
            simList.addAll(simList2);
        }
        return simList;
    }

}
