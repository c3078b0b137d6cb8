/*
 * Reads every stored usage record, groups the records by their use count, merges or drops repeats
 * according to the code's class, and turns each kept record into a report in one DetailEntry. That
 * entry goes out as network command 3651 with an UploadResponse to be filled. The ResultCallback
 * gets 8193 when the reply's resultCode is 0 and 8194 on any other result, on a failed send, or
 * when there is nothing to upload. Each call builds a new DAO and map, so calls share no state.
 */
package app.ids;

import android.text.TextUtils;

import app.AppContext;
import app.device.ConfigFacade;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.softuse.model.DetailEntry;
import app.softuse.model.PendingReport;
import app.softuse.model.UploadResponse;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.softuseinfoupload.ResultCallback;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ResultCodeClassifier;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoDao;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoEntity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传软件使用习惯与统计结果。
 *
 *
 */
public final class SoftUseInfoUploader {

    /**
     * Tag passed to every FileLog call in this class.
     */
    private static final String TAG = "c";

    /**
     * Sends only when at least one report was built; otherwise it reports 8194 at once, on the
     * caller's thread. A null callback is allowed on every path.
     */
    public static void uploadSoftUse(final ResultCallback resultCallback){
        final DetailEntry detailEntry = buildFeatures();
        FileLog.logInfo(TAG, "csFeature = " + detailEntry);
        if (detailEntry != null && detailEntry.reports != null && detailEntry.reports.size() > 0) {
            FileLog.logInfo(TAG, "csFeature.featureId : params = " + detailEntry.reports.get(0).useCount + " : " + detailEntry.reports.get(0).paramValues);
            sendFeatures(detailEntry, resultCallback);
        } else {
            FileLog.logInfo(TAG, "csFeature == null");
            if(resultCallback!=null) {
                resultCallback.onResult(8194);
            }
        }
    }

    /**
     * The callback fires when the network manager finishes. A nonzero retCode or null data gives
     * 8194. A good reply is passed on only when cmdId is 13651 and data is an UploadResponse; with
     * any other good reply the ResultCallback is never called.
     */
    private static void sendFeatures(DetailEntry detailEntry, final ResultCallback resultCallback) {
        final UploadResponse response = new UploadResponse();
        SharkNetworkManager.getInstance().sendRequestWithCallback(3651, 0, detailEntry, response, new ResponseCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia data) {
                FileLog.logInfo(TAG, "softUsageInfoUpload() cmdId = " + cmdId);
                if (retCode != 0 || data == null) {
                    if (resultCallback != null) {
                        resultCallback.onResult(8194);
                    }
                } else if (cmdId == 13651 && data instanceof UploadResponse) {
                    final UploadResponse resp = (UploadResponse) data;
                    if (resultCallback != null) {
                        resultCallback.onResult(resp.resultCode == 0 ? 8193 : 8194);
                    }
                }
            }
        });
    }

    /**
     * 构建软件使用习惯
     *
     * @return 软件使用习惯
     */
    private static DetailEntry buildFeatures() {
        // Reports follow HashMap iteration order, not the order of the stored records, and the
        // list capacity is the number of groups, not the number of reports.
        final HashMap<Integer, ArrayList<SoftUseInfoEntity>> entityMap = loadEntities();
        if (entityMap != null && entityMap.size() > 0) {
            final DetailEntry detailEntry = new DetailEntry();
            detailEntry.reports = new ArrayList<>(entityMap.size());
            for (Map.Entry<Integer, ArrayList<SoftUseInfoEntity>> entry : entityMap
                    .entrySet()) {
                if (entry == null) {
                    continue;
                }
                final Integer featureId = entry.getKey();
                if(ConfigFacade.isDebugSwitch()) {
                    FileLog.logDebug(TAG, "featureId " + IdNames.getIdName(featureId));
                }
                final List<SoftUseInfoEntity> infoEntities = entry.getValue();
                // Skipped groups add nothing, so detailEntry can come back with zero reports,
                // which uploadSoftUse treats as nothing to send.
                if (featureId == null || infoEntities == null || infoEntities.size() <= 0) {
                    continue;
                }
                for (SoftUseInfoEntity useInfoEntity : infoEntities) {
                    PendingReport report = new PendingReport();
                    report.useCount = useInfoEntity.getUseCount();
                    // Milliseconds become whole seconds, truncated by integer division: a start
                    // time of 5,500 ms becomes 5.
                    report.startTimeSec = (int) (useInfoEntity.getStartTime() / 1000L);
                    report.networkType = useInfoEntity.getNetworkType();
                    // Scenes are always sent as an empty list.
                    report.scenes = new ArrayList<>(0);
                    String paramValues = getParamValues(useInfoEntity);
                    FileLog.logInfo(TAG, "getCSFeature() paramValues = " + paramValues);
                    if (!TextUtils.isEmpty(paramValues)) {
                        // A value containing ';' is sent whole as one item, even if it also
                        // contains '|'.
                        if (paramValues.contains(";")) {
                            report.paramValues = new ArrayList<>(1);
                            report.paramValues.add(paramValues);
                        } else if (paramValues.contains("|")) {
                            // Example: "a||b" splits into "a", "" and "b", and the empty piece is
                            // dropped, giving two items; a trailing '|' yields no empty piece
                            // because split discards it.
                            String[] split = paramValues.split("\\|");
                            report.paramValues = new ArrayList<>(split.length);
                            for (String tmp : split) {
                                if (!TextUtils.isEmpty(tmp)) {
                                    report.paramValues.add(tmp);
                                }
                            }
                        } else {
                            report.paramValues = new ArrayList<>(1);
                            report.paramValues.add(paramValues);
                        }
                    } else {
                        // A null or empty value becomes an empty list, never null.
                        report.paramValues = new ArrayList<>(0);
                    }
                    detailEntry.reports.add(report);
                }
            }
            return detailEntry;
        } else {
            FileLog.logInfo(TAG, "featureIdWithEntityListMap == null start");
            return null;
        }
    }

    /**
     * Loads all records through a fresh DAO on the application context and returns null when there
     * are none.
     */
    private static HashMap<Integer, ArrayList<SoftUseInfoEntity>> loadEntities() {
        final SoftUseInfoDao infoDao = new SoftUseInfoDao(AppContext.context);
        final ArrayList<SoftUseInfoEntity> logs = infoDao.getAllLogs();
        return groupByFeatureId( logs);
    }

    /**
     * The group key is each record's use count. The first record for a key is always stored. A
     * later record is handled by classifyCode: 2 copies its foreground time onto the first stored
     * record and drops it; 0 appends it; 1 appends it unless it is a duplicate; any other class
     * drops it. Null records are skipped, and null or empty input gives null.
     */
    private static HashMap<Integer, ArrayList<SoftUseInfoEntity>> groupByFeatureId(ArrayList<SoftUseInfoEntity> rawData) {
        if (rawData == null || rawData.size() <= 0) {
            return null;
        }
        final HashMap<Integer, ArrayList<SoftUseInfoEntity>> featureIdIdWithEntityListMap = new HashMap<>();
        for (SoftUseInfoEntity logEntityItem : rawData) {
            if (logEntityItem == null) {
                continue;
            }
            final Integer featureId = logEntityItem.getUseCount();
            final ArrayList<SoftUseInfoEntity> sorted = featureIdIdWithEntityListMap.get(featureId);
            if (sorted == null) {
                final ArrayList<SoftUseInfoEntity> entityList = new ArrayList<>(
                        1);
                entityList.add(logEntityItem);
                featureIdIdWithEntityListMap.put(featureId, entityList);
            } else {
                if (ResultCodeClassifier.classifyCode(featureId) == 2) {
                    sorted.get(0).setForegroundTime(logEntityItem.getForegroundTime());
                } else if (ResultCodeClassifier.classifyCode(featureId) == 0) {
                    sorted.add(logEntityItem);
                } else if (ResultCodeClassifier.classifyCode(featureId) == 1) {
                    boolean sameAsLastRecord = false;
                    for (SoftUseInfoEntity entity : sorted) {
                        // For class 1, a stored record is a duplicate candidate only if its launch
                        // count, foreground time and calendar day all match; it counts as a
                        // duplicate only when isFinalCode is also true for the key.
                        if ((entity).getLaunchCount() != logEntityItem.getLaunchCount() || (entity).getForegroundTime() != logEntityItem.getForegroundTime() || !isSameDay(entity.getStartTime(), logEntityItem.getStartTime())) {
                            continue;
                        }
                        if (ResultCodeClassifier.isFinalCode(featureId)) {
                            sameAsLastRecord = true;
                            break;
                        }
                    }
                    if (!sameAsLastRecord) {
                        sorted.add(logEntityItem);
                    }
                }
            }
        }
        return featureIdIdWithEntityListMap;
    }

    /**
     * Integer division by 86,400,000 ms counts whole days since the epoch in UTC, not local time:
     * 86,399,999 and 86,400,000 fall on day 0 and day 1, so they are different days.
     */
    private static boolean isSameDay(long mill1, long mill2) {
        final long dayTime1 = mill1 / (1000 * 3600 * 24);
        final long dayTime2 = mill2 / (1000 * 3600 * 24);
        return dayTime1 == dayTime2;
    }

    /**
     * Returns the stored values when they are non-empty. For a known error code with empty values
     * it returns "". For a warning code it returns "sessionCount|endTime", so 4 and 9000 give
     * "4|9000", which buildFeatures splits into two items. Every other case returns null. The
     * debug block only logs.
     */
    private static String getParamValues(SoftUseInfoEntity log) {
        if (ConfigFacade.isDebugSwitch()) {
            boolean hasParam = ResultCodeClassifier.isKnownErrorCode(log.getUseCount());
            FileLog.logInfoByObject(SoftUseInfoUploader.class, log.getUseCount() + "hasParam=" + hasParam);
        }

        final String paramValues = log.getParamValues();
        if (!TextUtils.isEmpty(paramValues)) {
            return paramValues;
        } else if (ResultCodeClassifier.isKnownErrorCode(log.getUseCount())) {
            String paramValues2 = log.getParamValues();
            return TextUtils.isEmpty(paramValues2) ? "" : paramValues2;
        } else {
            final boolean hasFeature = ResultCodeClassifier.isWarningCode(log.getUseCount());
            if (hasFeature) {
                return log.getSessionCount() + "|"
                        + log.getEndTime();
            } else {
                return null;
            }
        }
    }

}
