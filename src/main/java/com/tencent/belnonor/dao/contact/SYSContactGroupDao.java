/*
 * Provides the shared group record store: getInstance reuses the store cached in DaoManager, or
 * builds a SYSContactGroupDaoV2 from the context and caches it for later calls.
 */
package com.tencent.belnonor.dao.contact;

import android.content.Context;

import app.transfer.RecordStore;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;

public abstract class SYSContactGroupDao implements RecordStore {
    public static RecordStore getInstance(Context context) {
        RecordStore contactGroupDao = DaoManager.getInstance().getGroupDao();
        if (contactGroupDao == null) {
            contactGroupDao = new SYSContactGroupDaoV2(context);
            DaoManager.getInstance().setGroupDao(contactGroupDao);
        }
        return contactGroupDao;
    }
}
