/*
 * Declares a sync session contract. It supplies account data, then runs a task or a database sync
 * (optionally filtered by a string list) against a DAO, and is closed afterwards. Counters report
 * local and server add, update and delete totals plus a failure count.
 */
package com.tencent.belnonor.sdk.sync.datasync.tcc;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.tccsync.ITccSyncDbAdapter;
import com.tencent.tccsync.RemoteSync;

import java.util.List;

public interface TccSyncSession {

    public void addData(int accountId, String account, String token, byte[] appUserKey, int appId, boolean isQQ);

    public int syncTask();

    public void syncDb(Context ctx, ITccSyncDbAdapter.DbAdapterType dbType, RemoteSync.SyncType type, IDao dao);

    public void syncDbFiltered(Context ctx, ITccSyncDbAdapter.DbAdapterType dbType, RemoteSync.SyncType type, IDao dao, List<String> filters, boolean all);

    public void close();

    public int getAddCount();

    public int getUpdateCount();

    public int getDeleteCount();

    public int getServerAddCount();

    public int getServerUpdateCount();

    public int getServerDeleteCount();

    public int getFailCount();

}
