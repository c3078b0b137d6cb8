/*
 * Receives pushed transfer-percentage commands and keeps the current one in shared preferences
 * under a single key. handleResult stores a parsed command through setCmd only if its window
 * covers the current second; otherwise it clears the key. getCmd reads the key back, clears it
 * once the command has expired, and falls back to a zero-percent default when nothing valid is
 * stored. Every read and write of the key is synchronized on the class object.
 */
package com.tencent.belnonor.common.galrodor.business.syncinittransfer;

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

public class SyncinitTransferPercentObsv implements PushResultListener {
    private static final String TAG = "SyncinitTransferPercentObsv";
    private static final String SPLITE = "@@";
    private static final String INVALIDATE = "null";

    @Override
    public Object parse(List<String> param) {
        TransferPercentCmd resp = new TransferPercentCmd();
        try {
            handleResp(resp, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resp;
    }

    private void handleResp(TransferPercentCmd resp, List<String> param) throws Exception {
        // Only a null or empty list is skipped. A list with one or two entries throws on the
        // missing index, and parse then returns the object with the fields filled before the
        // failure.
        if (param == null || param.size() <= 0) {
            return;
        }
        resp.beginTime = Long.valueOf(param.get(0));
        resp.endTime = Long.valueOf(param.get(1));
        resp.percent = Integer.valueOf(param.get(2));
    }

    @Override
    public void handleResult(int resultType, GalroDorInfo galroDorInfo, Object object,
                             long pushTime, long taskSeqNum, GalroDorExtra extra) {
        // Exceptions are caught here, including a ClassCastException when object is not a
        // TransferPercentCmd. A command that fails at any step before the report is not reported.
        try {
            FileLog.logInfo(TAG, "SyncinitTransferPercentObsv.handleResult()");
            if (resultType != 0 || object == null) {
                return;
            }
            TransferPercentCmd resp = (TransferPercentCmd) object;
            resp.galroDor = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(resp.galroDor, galroDorInfo, pushTime);
            setCmd(resp);
            GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setCmd(@NonNull TransferPercentCmd cmd) {

        // Times are compared in seconds and the window is inclusive. With begin 100 and end 200,
        // any second from 100 through 200 stores the command, and any other second clears the
        // stored value instead.
        long timeStampSecond = System.currentTimeMillis() / 1000L;
        if (timeStampSecond < cmd.beginTime || timeStampSecond > cmd.endTime) {
            FileLog.logError(TAG, "SyncinitTransferPercentObsv cmd EXPIRED !!!");
            synchronized (SyncinitTransferPercentObsv.class) {
                SharedPrefsSettings.getInstance().putString("SYNCINIT_TRANSFER_PERCENT_PARAMS", "");
            }
            return;
        }

        // Example: begin 100, end 200 and percent 30 are written as "100@@200@@30@@". The trailing
        // separator does no harm because split drops trailing empty strings.
        StringBuilder sb = new StringBuilder();
        sb.append(cmd.beginTime).append(SPLITE);
        sb.append(cmd.endTime).append(SPLITE);
        sb.append(cmd.percent).append(SPLITE);
        FileLog.logInfo(TAG, "SyncinitTransferPercentObsv.setCmd = " + sb);
        synchronized (SyncinitTransferPercentObsv.class) {
            SharedPrefsSettings.getInstance().putString("SYNCINIT_TRANSFER_PERCENT_PARAMS", sb.toString());
        }
    }

    public static TransferPercentCmd getCmd() {
        try {
            String result;
            synchronized (SyncinitTransferPercentObsv.class) {
                result = SharedPrefsSettings.getInstance().getString("SYNCINIT_TRANSFER_PERCENT_PARAMS", "");
            }
            // An empty value means the key was never set or was cleared after expiry.
            if (TextUtils.isEmpty(result)) {
                return getDefault();
            } else {
                FileLog.logInfo(TAG, "SyncinitTransferPercentObsv.getCmd = " + result);

                String[] item = result.split(SPLITE);

                long beginTime = Long.valueOf(item[0]);
                long endTime = Long.valueOf(item[1]);

                long timeStampSecond = System.currentTimeMillis() / 1000L;
                // A stored command that has since expired is erased, so later reads take the empty
                // path directly.
                if (timeStampSecond < beginTime || timeStampSecond > endTime) {
                    synchronized (SyncinitTransferPercentObsv.class) {
                        SharedPrefsSettings.getInstance().putString("SYNCINIT_TRANSFER_PERCENT_PARAMS", "");
                    }
                    return getDefault();
                }

                TransferPercentCmd cmd = new TransferPercentCmd();
                cmd.beginTime = beginTime;
                cmd.endTime = endTime;
                cmd.percent = Integer.valueOf(item[2]);

                return cmd;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return getDefault();
    }

    /**
     * The default window runs from 0 to the current second, so it counts as current when it is
     * created, and its percent is 0.
     */
    private static TransferPercentCmd getDefault() {
        TransferPercentCmd cmd = new TransferPercentCmd();
        cmd.beginTime = 0;
        cmd.endTime = System.currentTimeMillis() / 1000L;
        cmd.percent = 0;
        return cmd;
    }
}
