/*
 * Implements DBService on top of abstract raw operations that subclasses supply. Each public
 * method first calls startTrace with its operation code (1 query, 2 insert, 3 delete, 4 update, 5
 * batch) plus the caller ident, the shared process type and the transaction state, then delegates
 * to the matching raw method. Any Throwable from a raw call is printed and turned into a sentinel,
 * -1 for counts and ids or null for cursors, so callers must check return values rather than
 * catch.
 */
package bratetec;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ep.storage.api.DBService;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;

public abstract class MonitoredDbService implements DBService
{
    private static byte[] lock = new byte[0];
    /**
     * Static, so every instance reports the same value to startTrace and to the constructor log.
     */
    private static byte processType = 0;
    protected String authority = null;
    protected long ident = 0L;
    private byte txState = 0;

    public MonitoredDbService(long ident, String authority)
    {
        this.ident = ident;
        this.authority = authority;

        Logger.i("DBService","DBServiceWithMonitor mProcessType:"+processType+" mIdent:"+ident);
    }

    protected abstract int updateRaw(String table, ContentValues values, String whereClause, String[] whereArgs) throws Throwable;

    protected abstract int deleteRaw(String table, String whereClause, String[] whereArgs) throws Throwable;

    protected abstract long insertRaw(String table, ContentValues values) throws Throwable;

    protected abstract Cursor queryRaw(String table, String[] columns, String selection, String[] selectionArgs, String order) throws Throwable;

    protected abstract Cursor rawQuery(String sql) throws Throwable;

    protected abstract ContentProviderResult[] applyBatchRaw(ArrayList<ContentProviderOperation> paramArrayList);

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        MonitoredDbService.TraceToken token = this.startTrace(this.ident, processType, (byte) 4, this.txState);
        // -1 marks failure; a successful update returns the provider's row count, which can be 0.
        int ret = -1;
        try {
            ret = this.updateRaw(table, values, whereClause, whereArgs);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        MonitoredDbService.TraceToken token = this.startTrace(this.ident, processType, (byte) 3, this.txState);
        int ret = -1;
        try {
            ret = this.deleteRaw(table, whereClause, whereArgs);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public long insert(String table, ContentValues values) {
        MonitoredDbService.TraceToken token = this.startTrace(this.ident, processType, (byte) 2, this.txState);
        // -1L marks failure; ProviderDbService also yields -1 when the provider returns no Uri, so
        // both cases look the same.
        long ret = -1L;
        try {
            ret = this.insertRaw(table, values);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String order) {
        MonitoredDbService.TraceToken token = this.startTrace(this.ident, processType, (byte) 1, this.txState);
        // Stays null on failure; a provider that returns no cursor also yields null.
        Cursor cursor = null;
        try {
            cursor = this.queryRaw(table, columns, selection, selectionArgs, order);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return cursor;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> paramArrayList) {
        MonitoredDbService.TraceToken token = this.startTrace(this.ident, processType, (byte) 5, this.txState);

        // Unlike the other methods there is no catch, so unchecked exceptions from applyBatchRaw
        // reach the caller.
        return this.applyBatchRaw(paramArrayList);
    }

    @Override
    public Cursor querySql(String sql) {
        // Uses the same code 1 as query, so traces do not tell raw SQL apart from table queries.
        MonitoredDbService.TraceToken token = this.startTrace(this.ident, processType, (byte) 1, this.txState);
        Cursor cursor = null;
        try {
            cursor = this.rawQuery(sql);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return cursor;
    }

    /**
     * Returns null here, so every token the public methods receive is null.
     */
    private MonitoredDbService.TraceToken startTrace(long ident, byte processType, byte type, byte state)
    {
        return null;
    }

    private class TraceToken
    {
    }
}
