/*
 * Requests the gold task detail and retries until a usable reply arrives or three attempts have
 * failed, then reports once to the callback given at construction. A reply is usable only when ret
 * is 0, the detail and its item list are non-null, and at least one item has a task type from
 * 10010 to 10019. On success the callback gets code 0 and the whole detail. After the last failure
 * it gets -1 and null. The attempt counter belongs to the instance and is not reset anywhere
 * shown, so one fetcher serves one round of attempts.
 */
package com.tencent.belnonor.apps.goldscore;

import app.gold.data.GoldDetail;
import app.gold.data.GoldItem;
import app.gold.listener.GoldDetailCallback;
import app.gold.manager.GoldManager;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import model.counter.FeatureCounts;

public class GoldMissionFetcher {

    private GoldDetailCallback callback;
    private static final String TAG = "e";

    /**
     * Failed attempts so far. Each failure adds one and calls fetchMission again from inside the
     * reply callback.
     */
    private int currentTimes;
    private int maxTimes = 3;

    public GoldMissionFetcher(GoldDetailCallback callback) {
        currentTimes = 0;
        this.callback = callback;
    }


    /**
     * Trace: three failing replies move currentTimes to 1, 2 and 3. The fourth call sees 3 < 3 as
     * false and reports -1 without sending a request. Each retry is issued as soon as the failing
     * reply is handled.
     */
    public void fetchMission() {

        FileLog.logInfo(TAG, "getMission: mCurrentTimes" + currentTimes);
        if (currentTimes < maxTimes) {

            GoldManager.getGoldDetail(0,
                    new GoldDetailCallback() {

                        @Override
                        public void onGoldDetail(int ret, GoldDetail goldDetail) {
                            if (ret == 0 && null != goldDetail && goldDetail.goldItems != null) {
                                List<FeatureCounts> qDetails = new ArrayList<FeatureCounts>();
                                FileLog.logInfo(TAG, "ret == GetGoldDetailCallBack.RET_OK && null != " +
                                        "goldDetail" +
                                        " && goldDetail" +
                                        ".goldItems " +
                                        "!= null");
                                for (GoldItem goldItem : goldDetail.goldItems) {
                                    FileLog.logInfo(TAG,
                                            "id:" + goldItem.taskType + " leftTimes:" +
                                                    goldItem.finishedCount + " " +
                                                    "maxTimes:" + goldItem.maxCount + " " +
                                                    "period:" + goldItem.status + " " +
                                                    "score:" + goldItem.score);

                                    // Only task types 10010 through 10019 count; for example,
                                    // 10015 is kept and 10020 is not. The callback receives
                                    // goldDetail itself, not the qDetails list built here, so the
                                    // list only decides success through its size.
                                    if (goldItem.taskType >= 10010 && goldItem
                                            .taskType <= 10019) {
                                        FeatureCounts qDetail = new FeatureCounts();
                                        qDetail.value = goldItem.taskType;
                                        qDetail.totalCount = goldItem.finishedCount;
                                        qDetail.failedCount = goldItem.maxCount;
                                        qDetail.reportedCount = goldItem.score;
                                        qDetails.add(qDetail);
                                    }
                                }
                                // A successful reply that holds no matching task type counts as a
                                // failure and uses up one attempt.
                                if (qDetails.size() > 0) {
                                    FileLog.logInfo(TAG, "qDetails.size() > 0 回调成功");
                                    if (null != callback) {
                                        callback.onGoldDetail(0, goldDetail);
                                    }
                                } else {
                                    FileLog.logInfo(TAG, "qDetails.size() == 0 失败处理");
                                    currentTimes += 1;
                                    fetchMission();
                                }
                            } else {
                                FileLog.logInfo(TAG, "ret：" + ret + " " +
                                        "goldDetail==null?"+(goldDetail==null?"true":"false")+ " 失败处理");
                                currentTimes += 1;
                                fetchMission();
                            }
                        }
                    }, 10000);
        } else {
            // Reached once currentTimes equals maxTimes. With a null callback the failure goes
            // unreported.
            FileLog.logInfo(TAG, "重试次数超过3次，失败回调");
            if (null != callback)
                callback.onGoldDetail(-1, null);
        }
    }
}
