/*
 * Sorts installed apps into selected and unselected lists for advanced backup, and starts an APK
 * upload when the user taps an app. queryBackupLists first drops apps whose package matches a
 * built-in or remotely configured prefix. It then splits the rest using two caches filled by
 * earlier server replies, and asks the server only about packages that neither cache knows.
 * handleAppClick either reopens an existing upload task or hands the app to uploadApkFile, which
 * builds a file record in a task given to BackgroundExecutor and passes it to BackupManager2.
 * Nothing in this class clears the caches, so later queries on the singleton can finish without a
 * network request.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qq.taf.jce.PrileLia;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.apps.obterel.v3.uploadapkicon.UploadApkIconLauncher;
import com.tencent.belnonor.file.ui.transfercenter.AdvancedBackupVipGuideDialog;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.torrilin.PackageListConfig;
import app.configfile.parse.ConfigParserManager;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.util4.CollectionUtils;
import app.filesearch.BackupEvents;
import app.filesearch.BackupManager2;
import app.filesearch.BackupRequest;
import app.upload.FileUploadCenter;
import app.upload.UploadFileItem;
import app.AppContext;
import app.report2.SoftUseUploadController;
import file.VipStorageUtils;
import executor.BackgroundExecutor;
import hotword.HotWordListResponse;
import hotword.HotWordItem;
import hotword.KeywordListResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AdvancedBackupHelper {
    /**
     * Receives the outcome of queryBackupLists. On null input both lists are null; on a failed
     * server query selected is null and not_selected holds every app that survived the prefix
     * filter.
     */
    public interface ClassifyCallback {
        void onResult(List<LocalAppInfo> selected, List<LocalAppInfo> not_selected);
    }

    /**
     * Id sent with the server query in queryBackupLists.
     */
    private final int requestId = 2404;
    /**
     * Marked volatile so the double-checked locking in getInstance never hands out a reference to
     * a partly built helper.
     */
    private static volatile AdvancedBackupHelper instance;
    /**
     * Filled in the constructor from newline-separated text and matched with startsWith, so an
     * entry ending in a dot covers a whole package namespace, and any other entry also matches
     * packages that begin with it.
     */
    private List<String> whitelistPrefixes = new ArrayList<>();
    /**
     * Packages the server has reported as selected; this class only ever adds to it, and
     * partitionApps checks it before localPackages, so it wins when a package is in both.
     */
    private Set<String> serverSelectedPackages = new HashSet<>();
    /**
     * Packages the server was asked about and did not select; any that a later reply selects are
     * removed from it.
     */
    private Set<String> localPackages = new HashSet<>();
    /**
     * Raw Comparator whose compare casts both arguments to LocalAppInfo and orders apps by the
     * strings PinYinMatch.getPinyin returns for their names.
     */
    private Comparator<LocalAppInfo> pinyinComparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((LocalAppInfo) o1, (LocalAppInfo) o2);
        }

        public int compareNames(LocalAppInfo o1, LocalAppInfo o2) {
            // A null name sorts before any non-null one and two null names tie, so getPinyin is
            // never called with null.
            if (o1.getAppName() == null && o2.getAppName() == null) {
                return 0;
            }
            if (o1.getAppName() == null) {
                return -1;
            }
            if (o2.getAppName() == null) {
                return 1;
            }
            return PinYinMatch.getPinyin(o1.getAppName()).compareTo(PinYinMatch.getPinyin(o2.getAppName()));
        }
    };

    /**
     * The unsynchronized first check skips locking once the helper exists; the second check inside
     * the lock stops two threads that both saw null from creating two helpers.
     */
    public static AdvancedBackupHelper getInstance() {
        if (instance == null) {
            synchronized (AdvancedBackupHelper.class) {
                if (instance == null) {
                    instance = new AdvancedBackupHelper();
                }
            }
        }
        return instance;
    }

    private AdvancedBackupHelper() {
        // The text ends with a newline, but split drops trailing empty strings, so no empty prefix
        // (which would match every package) is added; Arrays.asList gives a fixed-size list.
        whitelistPrefixes = Arrays.asList(("com.android.bbk.\n" +
                "com.bbk.\n" +
                "com.coloros.\n" +
                "com.google.android.\n" +
                "com.heytap.\n" +
                "com.icoolme.\n" +
                "com.mi.\n" +
                "com.miui.\n" +
                "com.xiaomi.\n" +
                "com.nearme.\n" +
                "com.oppo.\n" +
                "com.samsung.\n" +
                "com.sec.\n" +
                "com.vivo.\n" +
                "com.zte.\n" +
                "zte.com.\n" +
                "com.yozo.vivo.\n" +
                "cn.wps.moffice_eng.xiaomi.lite\n" +
                "com.android.calculator2\n" +
                "com.android.email\n" +
                "com.android.midrive\n" +
                "com.aspire.popular\n" +
                "com.baidu.duersdk.opensdk\n" +
                "com.baidu.input_mi\n" +
                "com.cmic.mmnes\n" +
                "com.diotek.sec.lookup.dictionary\n" +
                "com.duokan.phone.remotecontroller\n" +
                "com.finshell.wallet\n" +
                "com.iflytek.inputmethod.miui\n" +
                "com.mediatek.webview\n" +
                "com.mfashiongallery.emag\n" +
                "com.standardar.service\n" +
                "com.unionpay.tsmservice\n" +
                "com.wali.live\n" +
                "com.yo.voicetranslate\n" +
                "cuuca.sendfiles.Activity\n").split("\\n"));
    }

    /**
     * Removes filtered packages from the caller's list in place, then reports the selected and
     * unselected apps, each sorted by pinyin name. When every remaining app is already cached, the
     * callback runs before this method returns; otherwise it runs later from the network callback.
     * Each app needs a non-null package name, since startsWith is called on it. Example: apps A, B
     * and C, with A cached as selected and the server answering [C] for the pending B and C, give
     * selected [A, C] and not_selected [B], and B joins localPackages.
     */
    public void queryBackupLists(List<LocalAppInfo> apps, @NonNull ClassifyCallback callback) {
        if (apps == null) {
            callback.onResult(null, null);
            return;
        }
        PackageListConfig config = ConfigParserManager.getRemoteCheckConfig();
        // Copied because whitelistPrefixes is fixed-size; the remote names from PackageListConfig
        // are added for this call only and never stored.
        List<String> list = new ArrayList<>(whitelistPrefixes);
        if (config != null && config.packageNames != null) {
            list.addAll(config.packageNames);
        }
        // Iterator.remove lets the list shrink while it is walked; the first matching prefix is
        // enough to drop an app.
        for (Iterator<LocalAppInfo> iterator = apps.iterator(); iterator.hasNext(); ) {
            LocalAppInfo app = iterator.next();
            boolean discard = false;
            for (String prefix : list) {
                if (app.getPackageName().startsWith(prefix)) {
                    discard = true;
                    break;
                }
            }
            if (discard) {
                iterator.remove();
            }
        }

        final List<LocalAppInfo> selected = new ArrayList<>();
        final List<LocalAppInfo> not_selected = new ArrayList<>();
        final List<LocalAppInfo> pending = new ArrayList<>();
        // Cached answers decide what they can, and only the pending apps need the server.
        partitionApps(apps, selected, not_selected, pending);
        if (CollectionUtils.isCollectionEmpty(pending)) {
            // 服务端已经有了全部的选择结果
            Collections.sort(selected, pinyinComparator);
            Collections.sort(not_selected, pinyinComparator);
            callback.onResult(selected, not_selected);
        }else {
            // 需要去服务端查询
            HotWordListResponse request = buildRequest(pending);
            // The timeout argument is 10000 ms, and a reply's keywords list is read as the package
            // names the server selects among those sent.
            SharkNetworkManager.getInstance().sendRequestWithTimeout(requestId, request, new KeywordListResponse(), new ResponseCallback() {
                @Override
                public void onFinish(int requestId, int code, int flag, int errcode, final PrileLia response) {
                    // A null response is treated as a failed query.
                    if (response != null) {
                        final KeywordListResponse response1 = (KeywordListResponse) response;
                        if (response1.keywords != null) {
                            // 服务端有全量或者部分的选择结果
                            for (LocalAppInfo app : pending) {
                                // keywords is matched by exact package name, and pending apps
                                // missing from it count as unselected.
                                if (response1.keywords.contains(app.getPackageName())) {
                                    selected.add(app);
                                } else {
                                    not_selected.add(app);
                                }
                            }
                            // 保留服务端返回的全量的选择结果
                            serverSelectedPackages.addAll(response1.keywords);
                            // 未选列表的保存
                            for (LocalAppInfo app : pending) {
                                localPackages.add(app.getPackageName());
                            }
                            // Drops every package this reply selects, so none of them stays in
                            // both caches.
                            localPackages.removeAll(response1.keywords);
                        } else {
                            // 服务端全量都是不选
                            not_selected.addAll(pending);
                            for (LocalAppInfo app : pending) {
                                localPackages.add(app.getPackageName());
                            }
                        }
                        // Sorting happens after the merge, so cached apps and newly answered apps
                        // interleave by name.
                        Collections.sort(selected, pinyinComparator);
                        Collections.sort(not_selected, pinyinComparator);
                        callback.onResult(selected, not_selected);
                    } else {
                        // 查询服务端失败
                        callback.onResult(null, apps);
                    }
                }
            }, 10000L);

        }
    }

    /**
     * Puts each app into exactly one output list: serverSelectedPackages is checked first, then
     * localPackages, and an app known to neither is pending.
     */
    private void partitionApps(List<LocalAppInfo> source, List<LocalAppInfo> selected, List<LocalAppInfo> not_selected, List<LocalAppInfo> pending) {
        for (LocalAppInfo app : source) {
            if (serverSelectedPackages.contains(app.getPackageName())) {
                selected.add(app);
            } else if (localPackages.contains(app.getPackageName())) {
                not_selected.add(app);
            } else {
                pending.add(app);
            }
        }
    }

    /**
     * Wraps each pending package name in its own HotWordItem, in list order, inside the object
     * sent as the query body.
     */
    private HotWordListResponse buildRequest(List<LocalAppInfo> pending) {
        HotWordListResponse response = new HotWordListResponse();
        response.hotWords = new ArrayList<>();
        for (LocalAppInfo app : pending) {
            HotWordItem item = new HotWordItem();
            item.word = app.getPackageName();
            response.hotWords.add(item);
        }
        return response;
    }

    /**
     * An existing task is found by comparing each uploading item's file path with the app's APK
     * path, and the first match wins. Without a match a new upload starts and counters are
     * reported; the second counter depends on whether the server had selected the package. With a
     * match, the tap is passed to FileUploadCenter and nothing is counted.
     */
    public void handleAppClick(LocalAppInfo appInfo, Context context) {
        List<UploadFileItem> items = FileUploadCenter.getInstance().getUploadingTasks();
        UploadFileItem target = null;
        for (UploadFileItem item : items) {
            if (StringUtil.isStringEqual(item.fileInfo.path, appInfo.getApkPath())) {
                target = item;
                break;
            }
        }
        if (target == null) {
            uploadSelected(appInfo, context);
        } else {
            // 任务已经存在,则往下走
            FileUploadCenter.getInstance().onItemClick(target);
        }
        if (target == null) {
            SoftUseUploadController.reportCount(37886, false);
            if (serverSelectedPackages.contains(appInfo.getPackageName())) {
                SoftUseUploadController.reportCount(37880, false);
            }else {
                SoftUseUploadController.reportCount(37883, false);
            }
        }
    }

    private void uploadSelected(LocalAppInfo appInfo, Context context) {
        uploadApkFile(appInfo, context);
    }

    /**
     * The work is handed to BackgroundExecutor. The context is cast to Activity for the backup
     * call, so passing any other Context throws ClassCastException.
     */
    private void uploadApkFile(final LocalAppInfo appInfo, final Context context) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LocalAppInfo actualApp = appInfo;
                // An app with no APK path is looked up again by package name through
                // LocalAppScanner to get a full record.
                if (TextUtils.isEmpty(appInfo.getApkPath())) {
                    actualApp = new LocalAppScanner(AppContext.context).getLocalAppInfo(appInfo.getPackageName());
                }
                // 上传apk
                final List<LocalFileInfo> list = new ArrayList<>();
                LocalFileInfo info = new LocalFileInfo();
                info.fileType = 9;
                info.path = actualApp.getApkPath();
                // File.lastModified and File.length return 0 for a missing file, so those fields
                // become 0 instead of throwing.
                File file = new File(actualApp.getApkPath());
                info.time = file.lastModified();
                info.name = file.getName();
                info.from = 4;
                info.belong = 2;
                info.size = file.length();
                info.version = actualApp.getSignature();
                info.appName = actualApp.getAppName();
                info.packageName = actualApp.getPackageName();
                list.add(info);
                // 上传应用图标
                UploadApkIconLauncher.start(info.packageName);
                // 区分会员上传与普通上传的统计
                boolean isMember = VipStorageUtils.isFileVip();
                if (isMember) {
                    SoftUseUploadController.reportCount(37888, false);
                }else {
                    SoftUseUploadController.reportCount(37887, false);
                }
                // The initial value is always replaced below; the guide type depends only on
                // whether the server had selected the package.
                AdvancedBackupVipGuideDialog.GuideType guideType = AdvancedBackupVipGuideDialog.GuideType.CURRENT_VERSION;
                if (serverSelectedPackages.contains(appInfo.getPackageName())) {
                    guideType = AdvancedBackupVipGuideDialog.GuideType.NOT_MASS;
                } else {
                    guideType = AdvancedBackupVipGuideDialog.GuideType.CURRENT_VERSION;
                }
                // The request carries a single-file list, and only the two events named in the
                // switches are counted; other statuses and actions are ignored.
                BackupManager2.getInstance().backup(new BackupRequest(list, new BackupEvents() {
                    @Override
                    public void onStatus(StatusType statusType) {
                        switch (statusType) {
                            case NOT_VIP_STORAGE_NOT_ENOUGH_TYPE:
                                SoftUseUploadController.reportCount(37889, false);
                                break;
                        }
                    }

                    @Override
                    public void onDialogAction(DialogAction action) {
                        switch (action) {
                            case NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION:
                                SoftUseUploadController.reportCount(37890, false);
                                break;
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }), (Activity) context, guideType);
            }
        });
    }
}
