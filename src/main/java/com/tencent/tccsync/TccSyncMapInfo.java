/*
 * Holds the state of the last sync map: time, anchor, item count, error code, reload flag,
 * database type, sync type and map version. TccRemoteSyncMap.getLastMapInfo passes an instance to
 * a native call as an in-out argument. Every setter is private, so after construction values
 * change only through setData, and each field reads 0 or false until then.
 */
package com.tencent.tccsync;

public class TccSyncMapInfo {
    
    private long  iLastSyncTime;            // 上次同步时间。
    private long  iLastAnchor;
    private long  iLastSyncMapItemNum;
    // 上次同步错误号
    private int   iLastSyncError;
    // 是否重装
    private boolean isReLoad;
    // 上次同步的数据库类型
    private int   iDbType;
    // 上次同步类型
    private int   iLastSyncType;
    
    // map 版本
    private int   iMapVer;
    
    /**
     * Assigns all eight fields in one call. isReLoad and mapver are stored directly, with mapver
     * going into iMapVer, while the other six go through their private setters.
     */
    public void setData(long iLastSyncTime, long iLastAnchor,
            long iLastSyncMapItemNum, int iLastSyncError, boolean isReLoad,
            int iDbType, int iLastSyncType, int mapver) {
        setLastSyncTime(iLastSyncTime);
        setLastAnchor(iLastAnchor);
        
        setLastSyncMapItemNum(iLastSyncMapItemNum);
        setLastSyncError(iLastSyncError);
        this.isReLoad = isReLoad;
        setDbType(iDbType);
        setLastSyncType(iLastSyncType);
        this.iMapVer = mapver;
    }
    
    /**
     * The private setters exist only for setData; callers outside this class can only read the
     * values through the getters.
     */
    private void setLastSyncTime(long iLastSyncTime) {
        this.iLastSyncTime = iLastSyncTime;
    }

    public long getLastSyncTime() {
        return iLastSyncTime;
    }

    private void setLastAnchor(long iLastAnchor) {
        this.iLastAnchor = iLastAnchor;
    }

    public long getLastAnchor() {
        return iLastAnchor;
    }

    private void setLastSyncMapItemNum(long iLastSyncMapItemNum) {
        this.iLastSyncMapItemNum = iLastSyncMapItemNum;
    }

    public long getLastSyncMapItemNum() {
        return iLastSyncMapItemNum;
    }

    private void setLastSyncError(int iLastSyncError) {
        this.iLastSyncError = iLastSyncError;
    }

    public int getLastSyncError() {
        return iLastSyncError;
    }

    private void setDbType(int iDbType) {
        this.iDbType = iDbType;
    }

    public int getDbType() {
        return iDbType;
    }

    private void setLastSyncType(int iLastSyncType) {
        this.iLastSyncType = iLastSyncType;
    }

    public int getLastSyncType() {
        return iLastSyncType;
    }
    
}
