/*
 * Implements IStatisticsUtil by handing each call to the static StatisticsUtil methods, adding log
 * lines. Both contact-count methods store their result in the shared static localContactCount, so
 * it holds whichever count ran last. Only the four-argument syncCollectLocalDataChange stores its
 * result in lastChangeResult; the two-argument overload returns a counts-only, validity-checked
 * result without touching it.
 */
package app.sdk.stats;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import app.model3.CollectResult;
import app.transfer.BackupItem;

/**
 * 联系人模块的StatisticsUtil接口
 */
public class StatisticsUtilAdapter implements IStatisticsUtil {

    public static final String TAG = "b";

    private static int localContactCount = 0;

    /**
     * Shared by all instances and replaced on each four-argument collect call.
     */
    private static CollectResult lastChangeResult;//最近一次收集的结果

    @Override
    public int getLocalCalllogNum(Context ctx) {
        return StatisticsUtil.getLocalCalllogNum2(ctx);
    }

    @Override
    public int getLocalContactNum(Context ctx) {
        localContactCount = StatisticsUtil.getLocalContactNum(ctx);

        FileLog.logInfo(TAG, "getLocalContactNum=" + localContactCount);

        return localContactCount;
    }

    /**
     * 权限检查本地联系人数量无需exceptionLock
     *
     * @param ctx Context
     * @return 本地联系人数
     */
    @Override
    public int getLocalContactNumForPermissionCheck(Context ctx) {
        // Overwrites the same localContactCount as getLocalContactNum, but the count comes from
        // the version without the throttle.
        localContactCount = StatisticsUtil.getLocalContactNumForPermission(ctx);

        FileLog.logInfo(TAG, "getLocalContactNum=" + localContactCount);

        return localContactCount;
    }

    @Override
    public int getLocalSmsNum(Context ctx) {
        return StatisticsUtil.getLocalSmsNum2(ctx);
    }

    @Override
    public CollectResult syncCollectLocalDataChange(int dir, String account) {
        // Goes through the counts-only overload and leaves lastChangeResult unchanged.
        return StatisticsUtil.collectLocalChanges(dir, account);
    }

    @Override
    public CollectResult syncCollectLocalDataChange(int dir, String account, boolean needDetails, boolean checkValid) {
        FileLog.logInfo(TAG, "syncCollectLocalDataChange");
        lastChangeResult = StatisticsUtil.collectLocalChanges(dir, account, needDetails, checkValid);
        return lastChangeResult;
    }

    @Override
    public List<BackupItem> getExceptionContacts() {
        FileLog.logInfo(TAG, "getExceptionContacts");
        return StatisticsUtil.getExceptionContacts();
    }

}
