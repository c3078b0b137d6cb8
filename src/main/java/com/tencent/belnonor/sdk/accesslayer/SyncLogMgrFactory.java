/*
 * Provides the sync-log manager and phone-profile objects. It also translates the sync side's
 * integer codes for data type, result and operation type into the codes the sync log uses. The
 * three converters are plain switch lookups with no shared state. Each one falls back to a fixed
 * value for any code it does not list.
 */
package com.tencent.belnonor.sdk.accesslayer;

import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncLogMgr;
import com.tencent.belnonor.sdk.accesslayer.interfaces.ISyncProfile;

import app.sdk.synclog.SyncLogMgrProvider;
import app.sdk.synclog.SyncProfileClient;

public class SyncLogMgrFactory {
   
    /** 获得一个日志管理器的实例 */
    public static ISyncLogMgr getSyncLogMgr() {
        // Obtained through getInstance rather than new, unlike getSyncProfile below, which builds
        // a fresh SyncProfileClient on each call.
        return SyncLogMgrProvider.getInstance();
    }
    
    /** 获得手机信息的实例 */
    public static ISyncProfile getSyncProfile() {
        return new SyncProfileClient();
    }
    
    /** 转换一下同步的类型到syncLog的类型，未知类型返回-1 */
    public static int convertSyncDataTypeToLogDataType(int syncDataType) {
        // Only single power-of-two inputs are listed. For example, 16 maps to 2, while 32 and
        // combined values such as 3 (1|2) stay at -1.
        int result = -1;
        switch (syncDataType) {
        case 1:
            result = 0;
            break;
        case 2:
            result = 8;
            break;
        case 4:
            result = 1;
            break;
        case 8:
            result = 12;
            break;
        case 16:
            result = 2;
            break;
        case 64:
            result = 9;
            break;
        case 128:
            result = 11;
            break;
        case 256:
            result = 10;
            break;
        case 512:
            result = 7;
            break;
        case 1024:
            result = 5;
            break;
        default:
            break;
        }
        return result;
    }
    
    /** 转换一下同步返回的results到syncLog的返回结果result */
    public static int convertSyncResultToLogResult(int syncResult) {
        // Starts at 1, so every unlisted code, including 0 and 1, is reported as 1. For example, 5
        // gives 0 and 4 gives 2.
        int logResult = 1;
        switch (syncResult) {
        case 2:
        case 3:
        case 5:
        case 6:
            logResult = 0;
            break;
        case 4:
            logResult = 2;
            break;
        default:
            break;
        }
        return logResult;
    }
    
    /** 转换一下同步返回的oper类型到syncLog的operType */
    public static int convertSyncOperationTypeToLogOperType(int syncOperType) {
        // Both -213 and 213 map to 1, and 0 alone maps to -1. Any unlisted code, such as 202, ends
        // up as 0.
        int logOperType = 0;
        switch (syncOperType) {
        case -213:
        case 213:
        case 204:
        case 205:
            logOperType = 1;
            break;
        case 200:
        case 201:
            logOperType = 2;
            break;
        case 0:
            logOperType = -1;
            break;
        default:
            logOperType = 0;
            break;
        }
        return logOperType;
    }

}
