/*
 * Receives pushed game sync-result commands and keeps the latest one in shared preferences as a
 * single @@-joined string. Each command carries an account, password, game id, area, result code,
 * server and two optional data fields. handleResult stores a parsed command through setCmd only if
 * its window covers the current second; otherwise it clears the key. getCmd rebuilds the command
 * from the stored string, returns null when nothing valid is stored and erases an expired entry.
 * Every access to the key is synchronized on the class object.
 */
package com.tencent.belnonor.common.galrodor.business.syncresultgame;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;

import galrodor.engine.GalroDorReport;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

import galrodor.stat.GalroDorConverter;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

public class GalroDorSyncResultGameObsv implements PushResultListener
{
    private static final String TAG = "GalroDorSyncResultGameObsv";
    private static final String SPLITE = "@@";
    /**
     * This marker is written in place of a null extraData or backupData so that getCmd can map it
     * back to null.
     */
    private static final String INVALIDATE = "null";

    @Override
    public Object parse(List<String> param)
    {
        SyncResultGameCmd resp = new SyncResultGameCmd();
        try
        {
            handleResp(resp, param);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return resp;
    }

    private void handleResp(SyncResultGameCmd resp, List<String> param) throws Exception
    {
        // All ten entries are read. A list shorter than ten throws on the first missing index, and
        // parse still returns the object with the earlier fields set.
        if (param == null || param.size() <= 0)
            return;
        /*
        * item1: 开始时间(Long)
        * item2: 有效期(Long)
        * item3: 游戏帐号(String)
        * item4: 游戏密码(String)
        * item5: 游戏标志(String)
        * item6: 游戏区服(String)
        * item7: 结果码(Integer)
        * item8: 游戏服(String)
        * item9：用于保存流水号
        * item10：用于保存额外数据
        * */
        resp.beginTime = Long.valueOf(param.get(0));
        // The second entry is used as an absolute end time in seconds, compared directly with the
        // current second in both setCmd and getCmd.
        resp.endTime = Long.valueOf(param.get(1));
        resp.gameAccount = param.get(2);
        resp.gamePassword = param.get(3);
        resp.gameId = param.get(4);
        resp.gameArea = param.get(5);
        resp.resultCode = Integer.valueOf(param.get(6));
        resp.gameServer = param.get(7);
        resp.extraData = param.get(8);
        resp.backupData = param.get(9);
    }

    @Override
    public void handleResult(int resultType, GalroDorInfo galroDorInfo, Object object,
                             long pushTime, long taskSeqNum, GalroDorExtra extra)
    {
        try
        {
            FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.handleResult()");
            // Only result code 0 with a non-null object is stored and reported. Any exception,
            // such as a failing cast, skips whatever steps remain.
            if (resultType != 0 || object == null)
            {
                return;
            }
            SyncResultGameCmd resp = (SyncResultGameCmd) object;
            resp.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(resp.galroDor, galroDorInfo, pushTime);
            setCmd(resp);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private static void setCmd(@NonNull SyncResultGameCmd cmd)
    {

        // The window is inclusive and in seconds, the same rule getCmd uses. An expired push
        // therefore clears any earlier stored command instead of keeping it.
        long timeStampSecond = System.currentTimeMillis() / 1000L;
        if (timeStampSecond < cmd.beginTime || timeStampSecond > cmd.endTime)
        {
            FileLog.logError(TAG, "GalroDorSyncResultGameObsv cmd EXPIRED !!!");
            synchronized (GalroDorSyncResultGameObsv.class)
            {
                SharedPrefsSettings.getInstance().putString("sy_resu_pas", "");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(cmd.beginTime).append(SPLITE);
        sb.append(cmd.endTime).append(SPLITE);
        sb.append(cmd.gameAccount).append(SPLITE);
        sb.append(cmd.gamePassword).append(SPLITE);
        sb.append(cmd.gameId).append(SPLITE);
        sb.append(cmd.gameArea).append(SPLITE);
        sb.append(cmd.resultCode).append(SPLITE);
        sb.append(cmd.gameServer).append(SPLITE);
        // Only the two optional fields are replaced by the INVALIDATE marker when null; the fields
        // before them are appended as they are.
        sb.append(cmd.extraData == null ? INVALIDATE : cmd.extraData).append(SPLITE);
        sb.append(cmd.backupData == null ? INVALIDATE : cmd.backupData);
        // account and password are not written to the log
        FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.setCmd = " + cmd.beginTime + SPLITE + cmd.endTime);
        synchronized (GalroDorSyncResultGameObsv.class)
        {
            SharedPrefsSettings.getInstance().putString("sy_resu_pas", sb.toString());
        }
    }

    public static SyncResultGameCmd getCmd()
    {
        try
        {
            String result;
            synchronized (GalroDorSyncResultGameObsv.class)
            {
                result = SharedPrefsSettings.getInstance().getString("sy_resu_pas", "");
            }
            if (TextUtils.isEmpty(result))
            {
                return null;
            } else
            {
                FileLog.logInfo(TAG, "GalroDorSyncResultGameObsv.getCmd");

                // The field order matches setCmd: begin, end, account, password, id, area, result
                // code, server, extra, backup.
                String[] item = result.split(SPLITE);

                long beginTime = Long.valueOf(item[0]);
                long endTime = Long.valueOf(item[1]);

                long timeStampSecond = System.currentTimeMillis() / 1000L;
                if (timeStampSecond < beginTime || timeStampSecond > endTime)
                {
                    synchronized (GalroDorSyncResultGameObsv.class)
                    {
                        // The key is cleared only if it still holds the value just read. This
                        // keeps a newer command, saved by setCmd between the two locked blocks,
                        // from being erased.
                        if (result.equals(SharedPrefsSettings.getInstance().getString("sy_resu_pas", "")))
                        {
                            SharedPrefsSettings.getInstance().putString("sy_resu_pas", "");
                        }
                    }
                    return null;
                }

                SyncResultGameCmd cmd = new SyncResultGameCmd();
                cmd.beginTime = beginTime;
                cmd.endTime = endTime;
                cmd.gameAccount = item[2];
                cmd.gamePassword = item[3];
                cmd.gameId = item[4];
                cmd.gameArea = item[5];
                cmd.resultCode = Integer.valueOf(item[6]);
                cmd.gameServer = item[7];
                // The two optional parts are read separately. If the last one is missing, only
                // that field becomes null. For example, an empty backupData leaves the string
                // ending in the separator, and split drops the empty trailing part.
                try
                {
                    cmd.extraData = item[8].equals(INVALIDATE) ? null : item[8];
                } catch (Exception e)
                {
                    cmd.extraData = null;
                }
                try
                {
                    cmd.backupData = item[9].equals(INVALIDATE) ? null : item[9];
                } catch (Exception e)
                {
                    cmd.backupData = null;
                }

                return cmd;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
