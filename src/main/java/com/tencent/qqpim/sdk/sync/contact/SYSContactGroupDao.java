/*
 * Supplies the GroupDao for a context, falling back to the SYSContactGroupDaoV2 implementation
 * when DaoProvider holds none.
 */
package com.tencent.qqpim.sdk.sync.contact;

import android.content.Context;
import android.os.Build;

import com.tencent.qqpim.sdk.adaptive.core.DaoProvider;
import com.tencent.qqpim.sdk.dao.GroupDao;
import com.tencent.wscl.wslib.platform.Logger;

public abstract class SYSContactGroupDao implements GroupDao {

    public static GroupDao getInstance(Context context) {
        GroupDao dao = DaoProvider.getInstance(context).getGroupDao();
        // With no dao stored, a new V2 dao is created and registered through setGroupDao so later
        // calls reuse it.
        if (dao == null) {
            Logger.d("IGroupDao", " IGroupDao is null model is" + Build.MODEL);
            dao = new SYSContactGroupDaoV2(context);
            DaoProvider.getInstance(context).setGroupDao(dao);
        }
        return dao;
    }
}
