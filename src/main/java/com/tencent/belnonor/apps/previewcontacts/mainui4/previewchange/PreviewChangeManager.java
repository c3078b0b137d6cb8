/*
 * Gathers the counts and contact lists for a pre-sync preview screen and starts the sync screen
 * when the user confirms. startQuery either runs queryChanges on a background executor or, while
 * an initial sync is still pending, tells the observer the cloud step finished with null.
 * queryChanges fills localChange and the local count cache, then passes local and server counts to
 * CloudDataLogic, whose before-sync lists the list getters convert to ContactSummary.
 * getChangeDetail builds a coloured one-line summary and waits up to ten seconds for cloud change
 * counts. clickSync wraps extras and resultCode in a SyncTask and opens the home activity with it.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange;

import account.AccountApiProvider;

import executor.BackgroundExecutor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;

import app.AppContext;
import app.cloud.CloudDataLogic;
import app.cloud.CloudDataObserver;
import app.contacts2.ContactCache;
import app.model3.CollectResult;
import app.transfer.BackupItem;
import app.ui.util.SyncInitUtil;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;

import contact.vcard.ContactHelper;

import account.login2.ContactRecordCounter;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PreviewChangeManager {
    public static final String TAG = "a";
    /**
     * Set around the server count request and used only to log how long it took.
     */
    long queryStartTime = 0,queryEndTime = 0;
    private CloudDataObserver contactProvider;
    private CloudDataLogic localCompare;
    private ChangeCallback changeCallback;
    Bundle extras;
    private Activity activity;
    /**
     * -1 means not read yet; getLocalNum fills it on first use and nothing here clears it.
     */
    private int localNumCache = -1;
    /**
     * ARGB colours handed to decorateLocalSpan for the number runs of the two text parts.
     */
    int cloudColor = 0xFFFFB230,localColor = 0xFF2377FF;
    /**
     * Filled by collectLocalChange on the background thread; getServerWillAdd reads its add ids.
     */
    CollectResult localChange;
    /**
     * Written by the cloud change callback and read by getChangeDetail after its latch is released
     * or times out.
     */
    int addedCount = 0,deletedCount = 0;

    public PreviewChangeManager(CloudDataObserver contactProvider,
                                ChangeCallback changeCallback, @NonNull Activity activity) {
        this.changeCallback = changeCallback;
        this.contactProvider = contactProvider;

        // Built on the same observer passed in; after checkCloudData it supplies the before-sync
        // lists read by the getters below.
        localCompare = new CloudDataLogic(this.contactProvider);

        // The check runs after the other fields are assigned, so a null activity still throws
        // before the constructor returns.
        if (activity == null) {
            throw new NullPointerException("activity must NOT be null!");
        }
        this.activity = activity;

    }

    public interface ChangeCallback {}

    public void startQuery() {
        // While an initial sync is pending, no comparison runs; every getter below also returns
        // null or empty text in that state.
        if (!SyncInitUtil.isNeedRunInitSync()) {
            queryChanges();
        } else {
            contactProvider.getCloudDataFinish(null);
        }
    }

    private void queryChanges() {

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileLog.logInfo(TAG, "查询云端、本地变化");
                // 云端联系人数量未知时先请求一次
                if (ContactRecordCounter.getServerContactNum() == -1) {
                    queryStartTime = System.currentTimeMillis();
                    // The observer only logs the elapsed time; the count itself is read later
                    // through the static getServerContactNum.
                    new ContactRecordCounter(new IGetRecordNumObserver() {
                        @Override
                        public void getRecordNumFinished(Message message) {
                            queryEndTime = System.currentTimeMillis();
                            FileLog.logInfo(TAG, "test_prev_change 查询云端联系人耗时 " + (queryEndTime - queryStartTime));
                        }
                    }).start();
                }
                // Runs first so localChange and localNumCache are filled before checkCloudData and
                // before any getter relies on them.
                collectLocalChange();
                localCompare.checkCloudData(getLocalNum(), getServerNum());
            }
        });
    }


    // 获取联系人数量
    int getLocalNum() {
        long s = System.currentTimeMillis();
        int localNum = localNumCache;
        // Only the first call reads from the statistics util; if it returns 350, every later call
        // returns the cached 350 without reading again.
        if (localNum == -1) {
            localNum =
                    StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
            localNumCache = localNum;
        }
        FileLog.logInfo(TAG, "localNum=" + localNum);
        FileLog.logInfo(TAG, "test_prev_change getLocalNum 获取本地联系人数量 耗时" + (System.currentTimeMillis() - s));


        return localNum;
    }

    int getServerNum() {
        // -1 when the server count is still unknown; getServerWillAdd treats 0 as a first sync.
        int serverNum = ContactRecordCounter.getServerContactNum();
        FileLog.logInfo(TAG, "serverNum=" + serverNum);
        return serverNum;
    }

    SpannableStringBuilder getChangeDetail() {
        if (SyncInitUtil.isNeedRunInitSync()) {
            return new SpannableStringBuilder("");
        }
        long s = System.currentTimeMillis();
        SpannableStringBuilder changeDetail = null;
        // Detailed text needs more than two local contacts and a server count other than 0 (-1
        // also passes); otherwise the generic 有联系人变更 text is returned.
        if (getLocalNum() > 2 && getServerNum() != 0) {
            CollectResult localChange = ContactCache.getInstance().getLocalChangeSummary();
            int localChangeAddedCount = 0, localChangeDeletedCount = 0;
            if (localChange != null) {
                localChangeAddedCount = localChange.addCount;
                localChangeDeletedCount = localChange.deleteCount;
            }
            // Reset so a timeout leaves 0, not values from a previous call. If onFail5 fires the
            // latch is released at once, and the cloud-based counts stay
            // 0.
            addedCount = 0;
            deletedCount = 0;
            // One-count latch released by either callback, so a failure ends the wait at once.
            final CountDownLatch latch = new CountDownLatch(1);
            ContactCache.getInstance().getCloudContactNumAndChange(new ContactCache.CloudChangeCallback() {
                @Override
                public void onChangeGot(int delRecycleNum, int delNum, int add, int isDupl) {
                    FileLog.logInfo(TAG, "onCloudContactChangeNumGot add=" + add + " del=" + delNum);
                    addedCount = add;
                    deletedCount = delNum;
                    latch.countDown();

                }

                @Override
                public void onFail5() {
                    latch.countDown();
                }
            });
            try {
                // Waits at most 10 seconds; the boolean result is ignored, so a timeout falls
                // through with the reset zeros.
                latch.await(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }

            getLocalNum();
            getServerNum();

            // Counts from the cloud callback feed the 本地 part of the text; counts from the local
            // change summary feed the 云端 part.
            int fixLocalChangeAdded = addedCount;
            int fixLocalChangeDeleted = deletedCount;

            String localChangeAddedDes = "", localChangeDeletedDes = "";
            String cloudChangeAddedDes = "", cloudChangeDeletedDes = "";

            // A count of zero or less leaves its fragment empty, so it drops out of the joined
            // text.
            if (fixLocalChangeAdded > 0) {
                localChangeAddedDes = "将增加" + fixLocalChangeAdded + "人";
            }
            if (fixLocalChangeDeleted > 0) {
                localChangeDeletedDes = "将减少" + fixLocalChangeDeleted + "人";
            }

            if (localChangeAddedCount > 0) {
                cloudChangeAddedDes = "将增加" + localChangeAddedCount + "人";
            }
            if (localChangeDeletedCount > 0) {
                cloudChangeDeletedDes = "将减少" + localChangeDeletedCount + "人";
            }

            String localChangeDes = "";
            String cloudChangeDes = "";
            // With 3 added and 2 deleted this gives 本地将增加3人，将减少2人; with only 3 added, 本地将增加3人;
            // with neither, an empty string.
            if (!TextUtils.isEmpty(localChangeAddedDes) && !TextUtils.isEmpty(localChangeDeletedDes)) {
                localChangeDes = "本地" + localChangeAddedDes + "，" + localChangeDeletedDes;
            } else if (!TextUtils.isEmpty(localChangeAddedDes) || !TextUtils.isEmpty(localChangeDeletedDes)) {
                localChangeDes = "本地" + localChangeAddedDes + localChangeDeletedDes;
            }
            if (!TextUtils.isEmpty(cloudChangeAddedDes) && !TextUtils.isEmpty(cloudChangeDeletedDes)) {
                cloudChangeDes = "云端" + cloudChangeAddedDes + "，" + cloudChangeDeletedDes;
            } else if (!TextUtils.isEmpty(cloudChangeAddedDes) || !TextUtils.isEmpty(cloudChangeDeletedDes)) {
                cloudChangeDes = "云端" + cloudChangeAddedDes + cloudChangeDeletedDes;
            }

            FileLog.logInfo(TAG, "test_prev_change getChangeDetail 拼文本 耗时" + (System.currentTimeMillis() - s));

            // 本地和云端的文本分别着色后再拼接
            SpannableStringBuilder localChangeStr = new SpannableStringBuilder(localChangeDes);
            // Each part gets its number spans before the parts are joined, so the spans stay on
            // the right characters after appending.
            decorateLocalSpan(localChangeStr, cloudColor);
            SpannableStringBuilder cloudChangeStr = new SpannableStringBuilder(cloudChangeDes);
            decorateLocalSpan(cloudChangeStr, localColor);

            // Both parts give 同步后 plus local, ；, cloud; neither gives an empty builder; exactly
            // one gives 同步后 plus that part with no separator.
            if (!TextUtils.isEmpty(localChangeDes) && !TextUtils.isEmpty(cloudChangeDes)) {
                changeDetail = new SpannableStringBuilder("同步后").append(localChangeStr.append('；').append(cloudChangeStr));
            } else if (TextUtils.isEmpty(localChangeDes) && TextUtils.isEmpty(cloudChangeDes)) {
                changeDetail = localChangeStr.append(cloudChangeStr);
            } else {
                changeDetail = new SpannableStringBuilder("同步后").append(localChangeStr.append(cloudChangeStr));
            }


        } else {
            changeDetail = new SpannableStringBuilder("有联系人变更");
        }



        return changeDetail;
    }

    /**
     * 给后面的数字加颜色
     */
    private void decorateLocalSpan(SpannableStringBuilder builder, int color) {
        FileLog.logInfo(TAG, "decorateLocalSpan");
        if (builder == null) {
            return;
        }
        int startIndex = -1, endIndex = -1;
        // Scans for digit runs; a run is closed by the next non-digit and only a closed run gets a
        // span, so digits at the very end stay uncoloured, while every count built here is
        // followed by 人. For 本地将增加12人 the span covers indexes 5 to 7.
        for (int i = 0; i < builder.length(); i++) {
            if (Character.isDigit(builder.charAt(i)) && startIndex == -1) {
                startIndex = i;
            } else if (!Character.isDigit(builder.charAt(i)) && startIndex != -1 && endIndex == -1) {
                endIndex = i;
            }
            if (startIndex != -1 && endIndex != -1) {
                builder.setSpan(new ForegroundColorSpan(color), startIndex, endIndex,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                // Resetting both markers lets later runs in the same text be coloured, such as the
                // deleted count after the added one.
                startIndex = -1;
                endIndex = -1;
            }
        }

    }

    // 获取新增联系人
    List<ContactSummary> getLocalChanges() {
        if (SyncInitUtil.isNeedRunInitSync()) {
            return null;
        }
        // Reads the list CloudDataLogic prepared in checkCloudData during queryChanges.
        return ContactSummaries.fromCloudSummaries(localCompare.getDataAddOnWebBeforeSync());
    }

    // 获取被删联系人
    List<ContactSummary> getAllChanges() {
        if (SyncInitUtil.isNeedRunInitSync()) {
            return null;
        }
        List<ContactSummary> contactSummaryList = new ArrayList<>();
        // Entries from getDataDelOnWebBeforeSync come first, then those from
        // getDataDelOnWebAndRecycleBeforeSync, with no de-duplication between them.
        contactSummaryList.addAll(ContactSummaries.fromCloudSummaries(localCompare.getDataDelOnWebBeforeSync()));
        contactSummaryList.addAll(ContactSummaries.fromCloudSummaries(localCompare.getDataDelOnWebAndRecycleBeforeSync()));
        return contactSummaryList;
    }


    /**
     * Holds the first non-null result; a null result is not stored, so it is recomputed on the
     * next call.
     */
    private List<ContactSummary> serverWillAddCache = null;

    // 获取服务器将要增加的联系人
    List<ContactSummary> getServerWillAdd() {
        FileLog.logInfo(TAG, "getServerWillAdd");
        if (SyncInitUtil.isNeedRunInitSync()) {
            return null;
        }

        if (serverWillAddCache != null) {
            FileLog.logInfo(TAG, "return cache " + serverWillAddCache);
            return serverWillAddCache;
        }
        long s = System.currentTimeMillis();

        List<ContactSummary> contactSummaryList = null;
        int serverNum = getServerNum();
        // 首次同步
        if (serverNum == 0) {
            contactSummaryList = ContactSummaries.toSummaries(ContactHelper.queryAllContacts());
            serverWillAddCache = contactSummaryList;
            FileLog.logInfo(TAG, "test_prev_change getServerWillAdd 耗时" + (System.currentTimeMillis() - s));
            return contactSummaryList;

        } else {
            // 查询服务器将要新增的联系人
            List<String>addIdList = localChange.getAddIds();

            if (addIdList != null && !addIdList.isEmpty()) {
                contactSummaryList = ContactSummaries.toSummaries(ContactHelper.queryContacts(addIdList,
                        BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL, true));
                FileLog.logInfo(TAG, "test_prev_change getServerWillAdd 耗时" + (System.currentTimeMillis() - s));
                serverWillAddCache = contactSummaryList;
                FileLog.logInfo(TAG, "test_prev_change getServerWillAdd 耗时" + (System.currentTimeMillis() - s));
                return contactSummaryList;
            } else {
                // A null or empty id list returns null without caching.
                return null;
            }

        }
    }

    // 获取服务器将要删除的联系人
    List<ContactSummary> getServerWillDelete() {
        if (SyncInitUtil.isNeedRunInitSync()) {
            return null;
        }
        return ContactSummaries.fromCloudSummaries(localCompare.getDataDelOnLocalBeforeSync());
    }

    /**
     * Defaults to 200; setResultCode changes it before clickSync, where it chooses the report
     * counter and becomes the task's sync mode.
     */
    private int resultCode = 200;

    /**
     * 点击智能同步按钮
     */
    public void clickSync() {
        FileLog.logInfo(TAG, "clickSync");
        try {
            SyncTask jumpTask = new SyncTask();
            // With extras, the task carries the retry records, init event 9 and state 1; without
            // them, startSync(9) is called instead.
            if (extras != null) {
                jumpTask.setRetryRecords(extras);
                jumpTask.setInitEvent(9);
                jumpTask.setState(1);
            } else {
                jumpTask.startSync(9);
            }
            // Each listed code reports its own counter, 200 only when extras were set; any other
            // code reports nothing.
            switch (resultCode) {
                case 200:
                    if (extras != null) {
                        SoftUseUploadController.reportCount(34321, false);
                    }
                    break;
                case 201:
                    SoftUseUploadController.reportCount(34322, false);
                    break;
                case -213:
                    SoftUseUploadController.reportCount(34323, false);
                    break;
                case 215:
                    SoftUseUploadController.reportCount(34324, false);
                    break;
                default:
                    break;
            }

            jumpTask.setSyncMode(resultCode);

            Intent intent = new Intent();
            Bundle bundleObject = new Bundle();

            // The task travels to BelnoNorHomeActivity as a Parcelable under the
            // EXTRA_SERIALIZABLE key.
            bundleObject.putParcelable("EXTRA_SERIALIZABLE", jumpTask);
            intent.putExtras(bundleObject);
            intent.setClass(activity, BelnoNorHomeActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collectLocalChange() {
        FileLog.logInfo(TAG, "collectLocalChange");
        long s = System.currentTimeMillis();
        AccountApiProvider.getAccount().refreshAccount();
        // Stored in a field so getServerWillAdd can later read its add ids.
        localChange = ContactCache.getInstance().getLocalChangeDetail();
        // Also warms localNumCache, so the getLocalNum call in checkCloudData returns the cached
        // value.
        int localNum = getLocalNum();
        FileLog.logInfo(TAG, "localNum=" + localNum);
        long e = System.currentTimeMillis();
        FileLog.logInfo(TAG, "test_prev_change collectLocalChange 查询本地变更 耗时" + (e - s));
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    static long sStartTime = 0;static long sEndTime = 0;
}
