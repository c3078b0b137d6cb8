/*
 * Gathers the device and account facts that push notification wording depends on, and stores them
 * where other push code can read them. Each public run…Condition method hands its work to
 * BackgroundExecutor, so callers return at once and results arrive later. Most results are written
 * to SharedPrefsSettings, JsonListCache or PushReminderHelper rather than returned. The
 * software-update path is the longest. It loads the recoverable app list, caches it, picks one
 * item, and fetches server details for that package. It then merges those details into the item
 * and saves the list again. Only then does it fire the optional SoftDataCallback.
 */
package com.tencent.belnonor.common.push;

import android.Manifest;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import executor.BackgroundExecutor;
import app.AppContext;
import app.calllog.CallLogHelper;
import app.contacts2.ContactCache;
import app.install.report2.ContactChangeTask;
import app.install.report2.TaskQueue;
import app.transfer.BackupItem;
import app.util3.StringSanitizer;
import account.AccountApiProvider;
import account.AccountInfo2;
import cache.json.JsonListCache;
import clean.CleanListener;
import clean.RubbishCleaner;
import dao.DaoFactory;
import app.report2.ObteRelUsageReporter;
import selnono.RecoverSoftModel;
import prefs.SharedPrefsSettings;
import sms.cleanup.SmsCleanupHelper;
import sms.cleanup.SmsRecord;
import storage.StorageInfo;
import storage.StorageManager2;

import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.object.RecoverSoftItem;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.protocol.ObterelProtocolManager;
import com.tencent.belnonor.dao.calllog.SYSCallLogDao;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.qqpimsecure.wechatclean.scanner.RubbishModel;
import com.tencent.qqpimsecure.wechatclean.scanner.WechatScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import tmsdkforclean.fg.module.cleanV2.RubbishEntity;
import tmsdkforclean.fg.module.cleanV2.RubbishHolder;

import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;

/**
 * 推送条件辅助类 用于推送文案中的条件判断
 */
public class PushConditionHelper {

    /**
     * Builds a new TaskQueue and enqueues one ContactChangeTask, but only when the run limit
     * allows checks and both contact read and write permissions are granted. Otherwise nothing is
     * queued and nothing is logged.
     */
    public static void runWelteLorCondition() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                TaskQueue contactTaskQueue = new TaskQueue();
                if (!PermissionCheckLimit.shouldNotCheckAndRunLimit() && PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
                    contactTaskQueue.enqueue(new ContactChangeTask());
                }
            }
        });

    }

    /**
     * 检测软件备份数据是否可更新
     */
    public static void runSoftUpdateScanCondition() {
        // Passes a null callback, so the scan still runs and caches its results, but no caller is
        // notified.
        runSoftUpdateScanCondition(null);
    }

    /**
     * 软件数据获取完成的回调
     */
    public static interface SoftDataCallback {
        /**
         * Called at most once per scan, and only after the merged item has passed validation and
         * the list has been saved. Any early exit, failed load or empty result means it never
         * fires.
         */
        void onDataReady();
    }

    /**
     * 检测软件备份数据是否可更新
     */
    public static void runSoftUpdateScanCondition(final SoftDataCallback callback) {
        // The callback is captured by the loader listener and passed on to fetchRecoverSoftDetail.
        // It is invoked on whatever thread delivers the network result, not on the caller's
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Only onRecoverLoaded does any work. The download, package and keyword events are
                // left empty because this scan only needs the list. The second constructor
                // argument is null.
                new RecoverSoftModel(new RecoverSoftModel.RecoverSoftListener() {

                    @Override
                    public void onRecoverLoadFailed() {
                    }

                    @Override
                    public void onRecoverLoaded(List<RecoverSoftItem> itemList) {
                        // The raw list is saved before details are fetched, so the cache holds the
                        // list even if the detail request later fails. A successful fetch
                        // overwrites this entry under the same key.
                        JsonListCache.saveList("KEY_CAN_UPDATE_SOFT_DATA", itemList);

                        fetchRecoverSoftDetail(itemList, callback);
                    }

                    @Override
                    public void onDownloadStateChanged(String name, String state) {
                    }

                    @Override
                    public void onDownloadPaused(String name) {
                    }

                    @Override
                    public void onDownloadError(String name, int errorID,
                            String errorMessage) {
                    }

                    @Override
                    public void onDownloadWaiting(String name) {
                    }

                    @Override
                    public void onDownloadProgress(String name, int progress,
                            long rate) {
                    }

                    @Override
                    public void onDownloadDone(String name) {
                    }

                    @Override
                    public void onPackageResult(String name, String version, String status) {
                    }

                    @Override
                    public void onKeywordsUpdated(List<String> keywords) {
                    }
                }, null).loadRecoverList();
            }
        });
    }

    /**
     * 获取推荐软件的详情
     */
    private static void fetchRecoverSoftDetail(final List<RecoverSoftItem> recoverList, final SoftDataCallback callback) {
        // A null or empty list ends the chain here without calling the callback.
        if (recoverList == null || recoverList.size() == 0) {
            return;
        }
        // 从中选出一个合适的item
        RecoverSoftItem item = PushReminderHelper.pickRecommendSoftItem(recoverList);
        // The choice of item is left to PushReminderHelper. If it finds nothing suitable, the
        // chain stops and the callback is not called.
        if (item == null) {
            return;
        }
        final RecoverSoftItem recoverItem = item;

        // Runs on a fresh background task because the guid lookup and the network request below
        // are blocking or asynchronous work.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // The recommend request needs the device guid, so it is issued only inside the
                // guid callback.
                SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {

                    @Override
                    public void onGuid(String guid) {
                        // Requests details for exactly one package: the picked item's packageName.
                        List<String> pkgList = new ArrayList<String>();
                        pkgList.add(recoverItem.packageName);
                        List<RcmAppInfo> arrayList = ObterelProtocolManager.requestRecommendList(pkgList, guid);

                        if (arrayList != null && arrayList.size() > 0) {
                            // Only the first returned entry is used. A null or empty response ends
                            // the chain silently, with no log and no callback.
                            SoftItem softItem = convertToSoftItem(arrayList.get(0));

                            // If the server gives no versionName, the locally known version is
                            // kept. mergeSoftItem would otherwise not need this, since it only
                            // fills empty target fields.
                            if (TextUtils.isEmpty(softItem.versionName)) {
                                softItem.versionName = recoverItem.versionName;
                            }

                            // Merges into recoverItem. Fields already set on the local item win,
                            // except inside the signature-gated block of mergeSoftItem.
                            mergeSoftItem(recoverItem, softItem);

                            // 判断recoverItem是否有完整的数据
                            if (TextUtils.isEmpty(recoverItem.name) || TextUtils.isEmpty(recoverItem.shortDescription) || TextUtils.isEmpty(recoverItem.signature)) {
                                // Name, shortDescription and signature must all be non-empty after
                                // the merge. If any is missing, the item is treated as incomplete,
                                // the earlier cached list is left as is, and the callback is
                                // skipped.
                                Log.i("TriggerService", "onCallback: 获取数据失败，请稍后重试");
                                return;
                            }

                            // Finds the list entry whose non-blank uniqueKey matches the merged
                            // item and swaps it for the merged object. For example, with [A, B, C]
                            // and B matching, the list becomes [A, C, B'], so the updated item
                            // moves to the end.
                            for (Iterator<RecoverSoftItem> iter = recoverList.iterator(); iter.hasNext(); ) {
                                RecoverSoftItem item = iter.next();
                                if (!StringUtil.isBlank(item.uniqueKey)) {
                                    if (item.uniqueKey.equals(recoverItem.uniqueKey)) {
                                        iter.remove();
                                        // The loop breaks right after remove and add, so the
                                        // iterator is never used again once the list has changed.
                                        // At most one entry is replaced.
                                        recoverList.add(recoverItem);
                                        break;
                                    }
                                }
                            }

                            Log.i("TriggerService", "onCallback: 获取数据成功:" + String.valueOf(recoverItem));
                            // Overwrites the list saved on load, now with the enriched item
                            // included.
                            JsonListCache.saveList("KEY_CAN_UPDATE_SOFT_DATA", recoverList);

                            if (callback != null) {
                                callback.onDataReady();
                            }

                        }
                    }
                });

            }
        });
    }

    /**
     * 将拉取到的数据合并到软件对象中
     */
    private static void mergeSoftItem(SoftItem recommendItem, SoftItem fetchedItem) {
        // A null target makes this a no-op. fetchedItem is not checked, so callers must pass a
        // non-null value, which convertToSoftItem always does.
        if (recommendItem == null) {
            return;
        }

        // The general rule is that a target field is filled only when it is empty, so locally
        // known values survive.
        if (TextUtils.isEmpty(recommendItem.packageName)) {
            recommendItem.packageName = fetchedItem.packageName;
        }
        if (TextUtils.isEmpty(recommendItem.name)) {
            recommendItem.name = fetchedItem.name;
        }
        if (TextUtils.isEmpty(recommendItem.versionName)) {
            recommendItem.versionName = fetchedItem.versionName;
        }
        // An empty signature is taken to mean the target lacks server data. The whole block is
        // then copied at once, overwriting versionCode, md5, the flags and the times even if they
        // were set. Only tags, which is copied when non-null, and permissions, which is copied
        // when empty, are guarded.
        if (TextUtils.isEmpty(recommendItem.signature)) {
            recommendItem.signature = fetchedItem.signature;
            recommendItem.versionCode = fetchedItem.versionCode;
            recommendItem.md5 = fetchedItem.md5;
            recommendItem.hashType = fetchedItem.hashType;
            recommendItem.recommended = fetchedItem.recommended;
            recommendItem.official = fetchedItem.official;
            recommendItem.safeLevel = fetchedItem.safeLevel;
            recommendItem.safeTips = fetchedItem.safeTips;
            recommendItem.betaVersion = fetchedItem.betaVersion;
            recommendItem.startTime = fetchedItem.startTime;
            recommendItem.endTime = fetchedItem.endTime;
            if (fetchedItem.tags != null) {
                recommendItem.tags = fetchedItem.tags;
            }
            if (TextUtils.isEmpty(recommendItem.permissions)) {
                recommendItem.permissions = fetchedItem.permissions;
            }
            recommendItem.autoInstall = fetchedItem.autoInstall;
            recommendItem.visible = fetchedItem.visible;
        }
        // A size of zero counts as unknown and is replaced.
        if (recommendItem.sizeBytes == 0) {
            recommendItem.sizeBytes = fetchedItem.sizeBytes;
        }
        // A null or empty screenshot list is replaced by the fetched one, which may itself be
        // null.
        if (recommendItem.screenshots == null || recommendItem.screenshots.size() <= 0) {
            recommendItem.screenshots = fetchedItem.screenshots;
        }

        if (TextUtils.isEmpty(recommendItem.shortDescription)) {
            recommendItem.shortDescription = fetchedItem.shortDescription;
        }
        if (TextUtils.isEmpty(recommendItem.uniqueKey)) {
            recommendItem.uniqueKey = fetchedItem.uniqueKey;
        }
        if (TextUtils.isEmpty(recommendItem.language)) {
            recommendItem.language = fetchedItem.language;
        }
        if (TextUtils.isEmpty(recommendItem.iconPath)) {
            recommendItem.iconPath = fetchedItem.iconPath;
        }
        if (TextUtils.isEmpty(recommendItem.extraOne)) {
            recommendItem.extraOne = fetchedItem.extraOne;
        }
        if (TextUtils.isEmpty(recommendItem.topicId)) {
            recommendItem.topicId = fetchedItem.topicId;
        }
        if (TextUtils.isEmpty(recommendItem.title)) {
            recommendItem.title = fetchedItem.title;
        }
        if (TextUtils.isEmpty(recommendItem.extraText)) {
            recommendItem.extraText = fetchedItem.extraText;
        }
        if (TextUtils.isEmpty(recommendItem.updateTime)) {
            recommendItem.updateTime = fetchedItem.updateTime;
        }
        if (TextUtils.isEmpty(recommendItem.thumbnailUrl)) {
            recommendItem.thumbnailUrl = fetchedItem.thumbnailUrl;
        }
        if (TextUtils.isEmpty(recommendItem.bannerUrl)) {
            recommendItem.bannerUrl = fetchedItem.bannerUrl;
        }
        if (TextUtils.isEmpty(recommendItem.bannerText)) {
            recommendItem.bannerText = fetchedItem.bannerText;
        }

        if (TextUtils.isEmpty(recommendItem.sizeText)) {
            recommendItem.sizeText = fetchedItem.sizeText;
        }
        if (TextUtils.isEmpty(recommendItem.summary)) {
            recommendItem.summary = fetchedItem.summary;
        }
        if (TextUtils.isEmpty(recommendItem.extraOne)) {
            recommendItem.extraOne = fetchedItem.extraOne;
        }
        if (TextUtils.isEmpty(recommendItem.iconUrl)) {
            recommendItem.iconUrl = fetchedItem.iconUrl;
        }
        if (TextUtils.isEmpty(recommendItem.channel)) {
            recommendItem.channel = fetchedItem.channel;
        }
        if (TextUtils.isEmpty(recommendItem.category)) {
            recommendItem.category = fetchedItem.category;
        }
        // Copied only when the target is zero and the source is not, so a zero never overwrites a
        // zero.
        if (recommendItem.downloadCount == 0 && fetchedItem.downloadCount != 0) {
            recommendItem.downloadCount = fetchedItem.downloadCount;
        }
        if (TextUtils.isEmpty(recommendItem.reason)) {
            recommendItem.reason = fetchedItem.reason;
        }
        // An empty description triggers copying of the description, tagOne and developer, plus one
        // usage report. The second report argument is 3 when fetchedItem.recommended is set and 1
        // otherwise. On this file's only path, convertToSoftItem always sets recommended to true,
        // so the 3 branch runs.
        if (TextUtils.isEmpty(recommendItem.description)) {
            recommendItem.description = fetchedItem.description;
            recommendItem.tagOne = fetchedItem.tagOne;
            recommendItem.developer = fetchedItem.developer;

            if (fetchedItem.recommended) {
                ObteRelUsageReporter.addObteRelItem(2, 3, fetchedItem.name, fetchedItem.packageName, fetchedItem.versionName,
                        fetchedItem.versionCode, fetchedItem.extraOne, fetchedItem.recommended, false, fetchedItem.sizeBytes, fetchedItem.signature,
                        fetchedItem.name, fetchedItem.extraText, fetchedItem.description, fetchedItem.updateTime, fetchedItem.developer, recommendItem.position);
            } else {
                ObteRelUsageReporter.addObteRelItem(2, 1, fetchedItem.name, fetchedItem.packageName, fetchedItem.versionName,
                        fetchedItem.versionCode, fetchedItem.extraOne, fetchedItem.recommended, false, fetchedItem.sizeBytes, fetchedItem.signature,
                        fetchedItem.name, fetchedItem.extraText, fetchedItem.description, fetchedItem.updateTime, fetchedItem.developer, recommendItem.position);
            }
        }
    }

    /**
     * Maps a server RcmAppInfo to a SoftItem. Where a field is assigned twice, the later line
     * decides the final value.
     */
    private static SoftItem convertToSoftItem(RcmAppInfo info) {
        SoftItem item = new SoftItem();

        // The key is the package name, then the version name, then ".apk", passed through
        // sanitizeName. For example, "com.x" and "1.2" give "com.x1.2.apk" before sanitizing.
        item.uniqueKey = StringSanitizer.sanitizeName(info.packageName + info.versionName + ".apk");
        item.sizeBytes = info.fileSize;
        item.name = info.packageName;
        item.packageName = info.packageName;
        item.autoInstall = info.autoInstall;
        item.signature = info.certSignature;
        // Joins the permission list with commas, so ["A", "B"] becomes "A,B". A null list stays
        // null, which lets mergeSoftItem treat it as empty.
        item.permissions = info.permissions == null ? null : TextUtils.join(",", info.permissions);
        item.shortDescription = info.summary;
        item.recommended = true;
        try {
            // If md5 does not parse as an int, the exception is printed and versionCode keeps its
            // default value from SoftItem.
            item.versionCode = Integer.parseInt(info.md5);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        item.versionName = info.versionName;
        item.extraOne = info.apkUrl;
        item.downloadSource = DownloadScene.MORE;
        // Overwrites the packageName placed in name above, so name ends up as appName.
        item.name = info.appName;
        item.extraText = "";
        item.description = info.description;
        item.updateTime = info.updateTime;
        item.screenshots = info.screenshotUrls;

        item.channel = info.channel;
        item.summary = info.summary;
        item.shortDescription = info.summary;
        item.visible = info.visible;
        item.iconUrl = info.iconUrl;
        item.description = info.description;
        item.category = info.categoryName;
        // Replaces the apkUrl set earlier, so extraOne ends up holding downloadUrl.
        item.extraOne = info.downloadUrl;
        item.sizeText = info.sizeText;
        item.downloadCount = info.downloadCount;
        item.rank = info.priority;
        item.tagOne = info.tag;
        item.downloadCount = info.downloadCount;
        item.developer = info.developerName;
        item.reason = info.reason;

        return item;
    }

    /**
     * 扫描短信和存储条件
     */
    public static void runSmsAndStorageScanCondition() {
        // Runs two independent scans on one background task. The SMS scan needs the run limit to
        // allow checks plus READ_SMS. The storage scans need only READ_EXTERNAL_STORAGE.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 扫描短信条件
                if (!PermissionCheckLimit.shouldNotCheckAndRunLimit() && PermissionChecker.checkPermission(Manifest.permission.READ_SMS)) {
                    // Reached only when the run limit allows checks and READ_SMS is granted.
                    FileLog.logDebug("PushConditionScanHelper", "scanCleanBusinessCondition");
                    // Only onFinish does anything, and it just logs the cached junk-SMS count read
                    // back from the helper. Nothing is written to settings here.
                    SmsCleanupHelper.onStart().start(AppContext.context, new SmsCleanupHelper.CleanupListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onProgress(int progress, int max) {
                        }

                        @Override
                        public void onSmsDelete(SmsRecord sms) {
                        }

                        @Override
                        public void onFinish() {
                            Log.e("SmsCleanBusiness", "onDetectFinish: 垃圾短信已经扫描成功");
                            Log.e("SmsCleanBusiness", "count:" + SmsCleanupHelper.onStart().getCacheCount(AppContext.context));
                        }
                    });
                } else {
                    // Without SMS permission, nothing is scanned or recorded for SMS.
                    Log.e("TriggerService", "onParamGet: 无短信权限");
                }

                // 扫描存储条件
                if (PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // Only registers a listener on the shared cleaner. No scan is started in this
                    // method. Each onSizeUpdated overwrites CAN_CLEAN_RUBBISH_SIZE, so the last
                    // reported size is what remains.
                    RubbishCleaner.getInstance().addScanListener(new CleanListener() {
                        @Override
                        public void onScanReset() {
                        }

                        @Override
                        public void onRubbishFound(RubbishEntity entity) {
                        }

                        @Override
                        public void onScanFinished(RubbishHolder result) {
                        }

                        @Override
                        public void onCleanFinished() {
                        }

                        @Override
                        public void onCleanCanceled() {
                        }

                        @Override
                        public void onSizeUpdated(long needCleanSize) {
                            Log.e("TriggerService", "onParamGet0: needCleanSize" + needCleanSize);
                            SharedPrefsSettings.getInstance().putLong("CAN_CLEAN_RUBBISH_SIZE", needCleanSize);
                        }
                    });

                    // Declared final so the end callback can read the scanner's data manager once
                    // scanning ends.
                    final WechatScanner scanner = new WechatScanner();
                    scanner.start(AppContext.context, new WechatScanner.OnScannerListener() {
                        @Override
                        public void onScannerProgess(RubbishModel rubbish) {
                        }

                        @Override
                        public void onScannerEnd() {
                            // Stored once, when the scan ends, as the total size gathered by the
                            // scanner.
                            SharedPrefsSettings.getInstance().putLong("CAN_WECHAT_CLEAN_SIZE", scanner.getWechatDataMgr().getTotalSize());
                        }
                    });
                } else {
                    // Without storage permission, neither size key is updated and earlier values
                    // remain.
                    Log.e("TriggerService", "onParamGet: 无存储权限");
                }
            }
        });

    }

    /**
     * 会员条件检查
     */
    public static void runVipScanCondition() {
        // Logged-in users get their storage and VIP info refreshed and stored. Logged-out users
        // have both VIP keys reset to zero.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (AccountApiProvider.getAccount().isLogined()) {
                    StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                        @Override
                        public void result(StorageInfo storageInfo) {
                            // A null result writes nothing, so the previously stored expiry and
                            // level stay in place.
                            if (storageInfo != null) {
                                SharedPrefsSettings.getInstance().putLong("CURRENT_VIP_EXPIRE_MOMENT", storageInfo.expireDate);
                                SharedPrefsSettings.getInstance().putInt("CURRENT_VIP_LEVEL_TYPE", storageInfo.vipLevel.toInt());
                                // expireDate is treated as seconds and scaled to milliseconds for
                                // display. For example, 86400 becomes 86400000 ms. The stored
                                // value stays in seconds.
                                CharSequence date = DateFormat.format("yyyy-MM-dd", new Date(storageInfo.expireDate * 1000L).getTime());
                                Log.i("TriggerService", "会员条件检测成功 result: 会员过期时间：" + date + ", 用户是否为会员：" + (storageInfo.vipLevel.toInt() != 0));
                            }
                        }
                    });
                } else {
                    // Zero expiry and level 0 record the logged-out user as a non-member. The log
                    // line above uses a level other than 0 to mean member.
                    SharedPrefsSettings.getInstance().putLong("CURRENT_VIP_EXPIRE_MOMENT", 0L);
                    SharedPrefsSettings.getInstance().putInt("CURRENT_VIP_LEVEL_TYPE", 0);
                }
            }
        });
    }

    /**
     * 联系人导入导出条件检查
     */
    public static void runContactSumScanCondition() {
        // Stores the sum of local and cloud contact counts under one key. Local counts 0 without
        // READ_CONTACTS, and cloud is added only when logged in.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int localNum = 0;
                if (PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS)) {
                    localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
                }
                // Uses AccountInfo2 for the login check, whereas runVipScanCondition uses
                // AccountApiProvider.
                if (AccountInfo2.getInstance().isLogined()) {
                    // A final copy is needed so the anonymous callback can read the local count.
                    final int localFinalNum = localNum;
                    ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
                        @Override
                        public void onCloudContactNumGot(int cloudNum) {
                            // For example, 120 local plus 300 cloud stores 420.
                            int sum = localFinalNum + cloudNum;
                            SharedPrefsSettings.getInstance().putInt("CURRENT_ALL_CONTACT_SUM_OF_LOCAL_AND_CLOUD", sum);
                            Log.i("TriggerService", "联系人导入导出条件检测成功 result: 云端数：" + cloudNum + ", 本地数：" + localFinalNum + "，总和：" + sum);
                        }

                        @Override
                        public void onFail() {
                            Log.i("TriggerService", "联系人导入导出条件检测失败，原因是获取云端数据失败 所以联系人数只算本地的：" + localFinalNum);
                            // On a cloud failure, the stored sum falls back to the local count
                            // alone.
                            SharedPrefsSettings.getInstance().putInt("CURRENT_ALL_CONTACT_SUM_OF_LOCAL_AND_CLOUD", localFinalNum);
                        }
                    }, false);
                } else {
                    Log.i("TriggerService", "联系人导入导出条件检测失败，原因是没有登陆，所以联系人数只算本地的：" + localNum);
                    // When not logged in, only the local count is stored, which is 0 if contact
                    // permission is missing.
                    SharedPrefsSettings.getInstance().putInt("CURRENT_ALL_CONTACT_SUM_OF_LOCAL_AND_CLOUD", localNum);
                }
            }
        });
    }

    /**
     * 通话记录扫描条件
     */
    public static void runCallLogScanCondition() {
        // Counts today's incoming calls and hands the count to PushReminderHelper. This requires
        // the run limit to allow checks and READ_CALL_LOG.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean hasCallLogPermission = false;
                if (!PermissionCheckLimit.shouldNotCheckAndRunLimit() && PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG)) {
                    hasCallLogPermission = true;
                }
                if (hasCallLogPermission) {
                    // 设置开始时间
                    Calendar calendar = Calendar.getInstance();
                    // Builds today's window in the device's default time zone. Start is 00:00:00
                    // and end is 23:59:59 of the current date. Both are epoch milliseconds passed
                    // as strings.
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    long start = calendar.getTimeInMillis();
                    // 设置结束时间
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    long end = calendar.getTimeInMillis();
                    // Obtains the system call-log DAO through the factory and casts it to
                    // SYSCallLogDao.
                    SYSCallLogDao sysCallLogDao = (SYSCallLogDao) DaoFactory.createDao(16);
                    List<String> idList = sysCallLogDao.getAllEntityId(String.valueOf(start), String.valueOf(end));
                    // No entries in the window records zero calls and skips the batch query.
                    if (idList == null || idList.isEmpty()) {
                        // 记录当天来电数
                        PushReminderHelper.setCallIdentPushCallNum(0);
                        FileLog.logError("PushCondition", "CallIdent已扫描，并记录当天接到的电话数: " + 0);
                        return;
                    }
                    // Loads all matched entries in one batch. A null result leaves the count at 0.
                    BackupItem[] item = sysCallLogDao.queryBatch(idList.toArray(new String[idList.size()]));
                    int incallCount = 0;
                    if (item != null) {
                        for (int i = 0; i < item.length; i++) {
                            BackupItem backupItem = item[i];
                            // nullToEmpty keeps the comparison from failing on a missing type.
                            // Only "INCOMING" is counted. Any other type, or an empty one, is
                            // skipped.
                            String vCardCallType = StringUtil.nullToEmpty(CallLogHelper.getVCardCallType(backupItem));
                            if ("INCOMING".equals(vCardCallType)) {
                                incallCount += 1;
                            }
                        }
                    }
                    // 记录当天来电数
                    PushReminderHelper.setCallIdentPushCallNum(incallCount);

                    FileLog.logError("PushCondition", "CallIdent已扫描，并记录当天接到的电话数: " + incallCount);
                } else {
                    // Without permission, the stored call count is not touched and keeps its
                    // previous value.
                    FileLog.logError("PushCondition", "CallIdent未扫描，无读取通话记录权限:");
                }
            }
        });
    }
}
