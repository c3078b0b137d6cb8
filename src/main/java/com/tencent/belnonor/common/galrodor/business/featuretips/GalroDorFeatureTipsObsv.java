/*
 * Receives pushed feature tips with a validity window, stores them in shared preferences while the
 * window is open, and serves them back through getCmd. parse turns the start time, end time and
 * semicolon-separated tip text into a FeatureTipsInfo. handleResult attaches the command entry,
 * calls setCmd and then reports execution, so a failing setCmd skips the report. Times are
 * compared in seconds against currentTimeMillis() / 1000. Writes and clears of the stored value
 * hold a lock on the class, and getCmd uses that lock to clear an expired value only if it has not
 * been replaced.
 */
package com.tencent.belnonor.common.galrodor.business.featuretips;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Arrays;
import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

public class GalroDorFeatureTipsObsv implements PushResultListener {

    private static final String TAG = GalroDorFeatureTipsObsv.class.getSimpleName();
    private static final String SPLIT_LABEL = ";";
    // 存储字段之间的分隔符
    private static final String PARAM_STORE_SPLIT_LABEL = "@@";


    @Override
    public Object parse(List<String> list) {
        FeatureTipsInfo result = new FeatureTipsInfo();
        try {
            handleResp(result, list);
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logError(TAG, "parse error");
        }
        return result;
    }


    @Override
    public void handleResult(int resultCode, GalroDorInfo cmdInfo, Object object,
                             long commandID, long pushId, GalroDorExtra extra) {
        try {
            FileLog.logInfo(TAG, "handleResult");
            if (resultCode != 0 || object == null) {
                FileLog.logInfo(TAG, "resp NULL");
                return;
            }
            FeatureTipsInfo result = (FeatureTipsInfo) object;
            result.cmdInfo = new GalroDorConfigEntry();
            GalroDorConverter.fillGalroDorObject(result.cmdInfo, cmdInfo, commandID);
            setCmd(result);
            GalroDorReport.reportCmdExecResult(cmdInfo.cmdId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void handleResp(FeatureTipsInfo result, List<String> list) throws Exception {
        // With an empty list nothing is set, which leaves both times zero and tips null. setCmd
        // then treats the command as expired and clears the stored tips.
        if (list == null || list.size() <= 0) {
            return;
        }
        result.startTime = Long.valueOf(list.get(0));
        result.endTime = Long.valueOf(list.get(1));
        // Needs at least three entries; for example, "a;b" yields the tips [a, b].
        result.tips = Arrays.asList(list.get(2).split(SPLIT_LABEL));

    }

    private static void setCmd(FeatureTipsInfo result) {
        long now = System.currentTimeMillis() / 1000;
        // A command that has expired or not yet started erases any stored tips rather than keeping
        // an older set.
        if (now < result.startTime || now > result.endTime) {
            FileLog.logError(TAG, "GalroDorSyncResultGameObsv cmd EXPIRED !!!");
            synchronized (GalroDorFeatureTipsObsv.class) {
                prefs.SharedPrefsSettings.getInstance().putString("FE_TI_P", "");
            }
        } else {
            StringBuilder s = new StringBuilder();
            // Blank tips are dropped. The separator goes after every kept tip except the one at
            // the last index, so [a, ""] yields "a;", and the split in getCmd later discards the
            // trailing piece.
            for (int i = 0; i < result.tips.size(); i++) {
                if (!StringUtil.isBlank(result.tips.get(i))) {
                    s.append(result.tips.get(i));
                    if (i != result.tips.size() - 1) {
                        s.append(SPLIT_LABEL);
                    }
                }
            }
            FileLog.logInfo(TAG, s.toString());
            // If every tip is blank, nothing is written and the previously stored value stays.
            if (!StringUtil.isBlank(s.toString())) {
                StringBuilder store = new StringBuilder();
                // Stored as start@@end@@tips, for example 100@@200@@a;b.
                store.append(result.startTime).append(PARAM_STORE_SPLIT_LABEL)
                        .append(result.endTime).append(PARAM_STORE_SPLIT_LABEL)
                        .append(s);
                FileLog.logInfo(TAG, store.toString());
                prefs.SharedPrefsSettings.getInstance().putString("FE_TI_P",
                        store.toString());
            }

        }
    }

    public static FeatureTipsInfo getCmd() {
        try {
            FeatureTipsInfo resultFeatureTipsInfo;
            String storeTxt = prefs.SharedPrefsSettings.getInstance().getString("FE_TI_P", "");
            if (StringUtil.isBlank(storeTxt)) {
                return null;
            } else {
                FileLog.logInfo(TAG, storeTxt);
                String[] storeParam = storeTxt.split(PARAM_STORE_SPLIT_LABEL);
                long startTime = Long.valueOf(storeParam[0]);
                long endTime = Long.valueOf(storeParam[1]);
                long now = System.currentTimeMillis() / 1000;
                // The window is checked again on read because the stored value can outlive it.
                if (now < startTime || now > endTime) {
                    synchronized (GalroDorFeatureTipsObsv.class) {
                        // Clearing only when the value still matches what was read keeps any newer
                        // value that setCmd wrote between the two reads.
                        if (storeTxt.equals(prefs.SharedPrefsSettings.getInstance().getString("FE_TI_P", ""))) {
                            prefs.SharedPrefsSettings.getInstance().putString("FE_TI_P", "");
                        }
                    }
                    return null;
                }
                List<String> tips = Arrays.asList(storeParam[2].split(SPLIT_LABEL));
                FileLog.logInfo(TAG, tips.toString());
                resultFeatureTipsInfo = new FeatureTipsInfo();
                resultFeatureTipsInfo.startTime = startTime;
                resultFeatureTipsInfo.endTime = endTime;
                resultFeatureTipsInfo.tips = tips;
                // Text made only of separators, such as ";;", splits into an empty list, which is
                // reported as no tips.
                if (resultFeatureTipsInfo.tips.size() == 0) {
                    return null;
                }
            }
            return resultFeatureTipsInfo;
        } catch (Exception e) {
            // Malformed stored text, such as missing @@ parts or non-numeric times, ends up here
            // and yields null.
            e.printStackTrace();
        }
        return null;
    }

}
