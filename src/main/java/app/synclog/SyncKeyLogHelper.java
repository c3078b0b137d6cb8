/*
 * Collects the key facts of one sync session into a space-separated key=value string, plus a comma
 * list of selected package ids, and reports both when the session ends. beginLog creates both
 * builders. The append methods add to them only while they exist. endLog appends errorCode, clears
 * the builders and passes their text to flushLog, which truncates it, logs it and reports it under
 * id 30130. The singleton holds this state between calls, and none of these methods is
 * synchronized.
 */
package app.synclog;

import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SyncKeyLogHelper
 * 
 * 该类用于日志的上报
 */
public class SyncKeyLogHelper
{
    /**
     * This is null before beginLog and after endLog, and every append checks it first, so appends
     * made outside a session are dropped.
     */
    private StringBuilder logBuilder;
    /**
     * Holds package ids separated by commas, and lives and dies with logBuilder.
     */
    private StringBuilder packageBuilder;
    private static volatile SyncKeyLogHelper instance;
    
    /**
     * The lock is taken on every call, not only while instance is null. The field is volatile, so
     * other threads see the published instance.
     */
    public static SyncKeyLogHelper getInstance()
    {
        synchronized (SyncKeyLogHelper.class)
        {
            if(instance == null)
            {
                instance = new SyncKeyLogHelper();
            }
        }
        return instance;
    }
    
    public void beginLog(String account, String brand, String model, int localNum, int netNum, int dataType, int syncMode)
    {
        // Creating fresh builders throws away any earlier session that was never ended with
        // endLog.
        logBuilder = new StringBuilder();
        logBuilder.append("beginTime=" + currentTimeString());
        logBuilder.append(" account=" + account + " manufacturer=" + brand + " model=" + model);
        // syncMode is logged under the key syncType, so a later appendSyncType call adds a second
        // syncType entry.
        logBuilder.append(" localNum=" + localNum + " netNum=" + netNum + " dataType=" + dataType + " syncType=" + syncMode);
        packageBuilder = new StringBuilder();
    }
    
    public void appendSyncKey(String key)
    {
        if(logBuilder != null)
        {
            logBuilder.append(" syncKey=" + key);
        }
    }
    
    public void appendLocalMapExist(boolean isExist)
    {
        if(logBuilder != null)
        {
            logBuilder.append(" isLocalMapExist=" + isExist);
        }
    }
    
    public void appendNeedDownloadMap(boolean isNeed)
    {
        if(logBuilder != null)
        {
            logBuilder.append(" isNeedDownloadMap=" + isNeed);
        }
    }
    
    public void appendDownloadMap(boolean isDownload)
    {
        if(logBuilder != null)
        {
            logBuilder.append(" downloadMap=" + isDownload);
        }
    }
    
    public void appendSyncType(int syncType)
    {
        if(logBuilder != null)
        {
            logBuilder.append(" syncType=" + syncType);
        }
    }
    
    public void appendLocalCounts(int localNum, int localAdd, int localDel, int localMdf, int upNum, int upAdd, int upDel, int upMdf)
    {
        if(logBuilder != null)
        {
            logBuilder.append(" localNum=" + localNum +" localAdd=" + localAdd +" localDel=" + localDel +" localMdf=" + localMdf
                              + " uploadNum="+upNum+" sendAddNum="+upAdd+" sendDelNum="+upDel+" sendMdfNum="+upMdf);
        }
    }
    
    public void appendNetCounts(int netNum, int downAdd, int downDel, int downMdf)
    {
        if(logBuilder != null)
        {
            logBuilder.append(" netNum=" + netNum + " netAdd=" + downAdd + " netDel=" + downDel + " netMdf=" + downMdf);
        }
    }
    
    public void endLog(int errorCode)
    {
        try
        {
            // Both builders must exist, which means beginLog has run and endLog has not yet run; a
            // second endLog call does nothing.
            if(logBuilder != null && packageBuilder != null)
            {
                logBuilder.append(" errorCode=" + errorCode);
                String synclog = logBuilder.toString();
                // Both builders are cleared before flushLog, so the session is closed even if
                // reporting throws; the catch only logs the error.
                logBuilder = null;
                
                String packageLog = packageBuilder.toString();
                packageBuilder = null;
                
                flushLog(synclog, packageLog);
            }
        }
        catch(Throwable t)
        {
            FileLog.logInfo("SyncKeyLogHelp", t.toString());
        }
    }
    
    public void appendPackageId(int packageID)
    {
        try
        {
            // Ids that shouldLogCode rejects are ignored; for example 6 is dropped, while 7 adds
            // "7,".
            if(!shouldLogCode(packageID))
            {
                return;
            }
            
            if(packageBuilder != null)
            {
                // Every id is followed by a comma, so the list ends with one, as in "3,1007,".
                packageBuilder.append(packageID + ",");
            }
        }
        catch(Throwable t)
        {
            FileLog.logError("SyncKeyLogHelp", t.toString());
        }
    }
    
    /**
     * Formats the current time down to the second. If that throws, it falls back to the date
     * alone, and if that also fails it returns the empty string.
     */
    private String currentTimeString()
    {
        String timeString = "";
        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            timeString = formatter.format(new Date(System.currentTimeMillis()));
        }
        catch(Exception e)
        {
            SimpleDateFormat formatterDay = new SimpleDateFormat("yyyy-MM-dd");
            try
            {
                timeString = formatterDay.format(new Date(System.currentTimeMillis()));
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return timeString;
    }
    
    private void flushLog(String synclog, String packageLog)
    {
        // endLog always appends errorCode first, so this early return does not trigger on that
        // path.
        if(TextUtils.isEmpty(synclog))
        {
            return;
        }
        
        // synclog and packageLog are each cut to their first 2000 characters independently. A
        // report can therefore carry up to 4000 characters plus the prefix and separator.
        if(synclog.length() > 2000)
        {
            synclog = synclog.substring(0, 2000);
        }
        
        if (!TextUtils.isEmpty(packageLog) && packageLog.length() > 2000)
        {
            packageLog = packageLog.substring(0, 2000);
        }
        
        FileLog.logInfo("SyncKeyLogHelp", "syncLog = " + synclog);
        FileLog.logInfo("SyncKeyLogHelp", "packageLog = " + packageLog);
        
        // The report text is "sync_result;" + synclog + ";" + packageLog, and packageLog is empty
        // when no id passed the filter.
        SoftUseUploadController.reportCountWithParam(30130, "sync_result;" + synclog + ";" + packageLog, false);
    }
    
    /**
     * Allows ids 3 to 5, 7 to 19, 1003 to 1005, 1007 to 1015, 1017 to 1019, and 2001; every other
     * value returns false.
     */
    private boolean shouldLogCode(int code)
    {
        switch (code)
        {
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1011:
            case 1012:
            case 1013:
            case 1014:
            case 1015:
            case 2001:
            case 1003:
            case 1004:
            case 1005:
            case 1017:
            case 1018:
            case 1019:
                return true;
            default:
                return false;
        }
    }
}
