/*
 * Shows a topic's list of recommended games and lets the user download, install or open each one.
 * The list is seeded from the launching intent's RcmAppInfo extras, which are converted to
 * SoftItem entries and given their current state from DownloadCenter. DownloadController fetches
 * further pages on pull-up. It also reports download events back through loadListener, whose
 * callbacks find rows by uniqueKey, update their fields and refresh them. The shared items list
 * holds disabled placeholder entries at its head and tail, and its indices are the positions used
 * by every callback; the wrapping header adapter shifts them on screen.
 */
package com.tencent.belnonor.apps.gamereservate.uiv2;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.ui.cardnews.CardNewsRecycleView;
import com.tencent.belnonor.apps.newsv2.ui.components.HeaderFooterAdapter;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.ObterelSoftwareDetailActivity;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.apps.obterel.object.ReportKeyBuilder;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.reportintentservice.ReportIntentService;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

import account.AccountApiProvider;
import network.NetworkChecker;
import app.AppContext;
import app.device.ConfigFacade;
import app.download.helper.DownloadItemConverter;
import app.loadcallback.RecommendPageLoader;
import app.obterel.convert.SoftItemConverter;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.ui.util.SettingsLauncher;
import app.util4.MainThread2;
import app.util4.ServiceStarter;
import common.display.ScreenUtil;
import common.display.StatusBarUtil2;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import operation.OperationReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameTopicActivity extends Activity {
    private ObterelAdapter softAdapter;
    private HeaderFooterAdapter wrapperAdapter;
    private String title;
    private CardNewsRecycleView recycleView;
    /**
     * Backing list shared by reference with softAdapter, so changes appear only after a notify
     * call. Real entries sit between disabled placeholders at index 0 and at the tail, and every
     * position handed to the click, bind and refresh code indexes this list directly, placeholders
     * included.
     */
    private List<SoftItem> items = new ArrayList();
    /**
     * Created in loadIntentData, where it is bound to loadListener; it is unregistered in
     * onDestroy.
     */
    private DownloadController loader;
    private long topicId;
    /**
     * Gates loadMore; it starts from the HASMORE extra and is overwritten by each successful page
     * load.
     */
    private boolean hasMore;
    private int beginPos;
    /**
     * Fixed to GAME_TOPIC by the constructor and passed into report keys, report intents and
     * DownloadItem conversion.
     */
    private ObterelEntryScene sourceType;

    /**
     * Packs the extras under the keys that loadIntentData reads back. The topic id travels as a
     * string and is parsed only if it is all digits. The activity is started from the application
     * context rather than from an Activity, which is why FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void jumpToMe(ArrayList<RcmAppInfo> datas, String title, String topicId, int beginPos, boolean more) {
        Bundle mainActivityBundle = new Bundle();
        mainActivityBundle.putParcelableArrayList("DATALIST", datas);
        mainActivityBundle.putString("CID", topicId);
        mainActivityBundle.putInt("BEGINPOS", beginPos);
        mainActivityBundle.putBoolean("HASMORE", more);
        mainActivityBundle.putString("TITLE", title);
        Intent intent = new Intent(AppContext.context, GameTopicActivity.class);
        intent.putExtras(mainActivityBundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.context.startActivity(intent);
    }

    public GameTopicActivity() {
        sourceType = ObterelEntryScene.GAME_TOPIC;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_topic_activity);
        // Must run before the top bar is set up, because it fills title from the extras; a null or
        // empty title falls back to game_center_title.
        loadIntentData();
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_white));
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.newstopbar);
        topBar.setTitleText(TextUtils.isEmpty(this.title) ? getString(R.string.game_center_title) : this.title);
        topBar.setStyle(1);
        topBar.setBackClickListener(this::onTopbarBack);
        recycleView = (CardNewsRecycleView) findViewById(R.id.recycleview);
        recycleView.setLayoutManager(new LinearLayoutManager(recycleView.getContext()));
        recycleView.addItemDecoration(new TopSpacingDecoration(ScreenUtil.dpToPx(0.0F)));
        // The adapter receives the same items instance filled by loadIntentData, so rows added
        // there or by onLoaded need no re-registration, only notification.
        softAdapter = new ObterelAdapter(this, items, new ObterelAdapter.ItemActionListener() {
            @Override
            public void onItemClick(int position) {
                ObterelSoftwareDetailActivity.jumpToMe(GameTopicActivity.this, items.get(position), ObterelEntryScene.GAME_TOPIC, position);
            }

            @Override
            public void onItemButtonClick(int position) {
                // A button tap first asks for storage and phone-state permissions. Only onAllowed
                // continues to onItemBtnClick; a denial just shows a toast posted to the main
                // thread.
                new PermissionRequest.PermissionRequestBuilder()
                        .with(GameTopicActivity.this)
                        .permissions(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE
                        )
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                onItemBtnClick(position);
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                MainThread2.runOnMainThread(() -> Toast.makeText(
                                        GameTopicActivity.this,
                                        R.string.str_permission_denied,
                                        Toast.LENGTH_SHORT
                                ).show());
                            }
                        })
                        .rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                ? R.string.str_game_download_permission_rationale
                                : R.string.str_game_download_permission_rationale_highter_without_imei)
                        .build().request();
            }

            @Override
            public void onItemBound(int position) {
                // Binding can report a position beyond the list, and placeholders (enabled false)
                // and free items are skipped. Every other bound row starts ReportIntentService
                // with its position, source scene, item and download source.
                if (position >= items.size()) {
                    return;
                }
                SoftItem item = items.get(position);
                if (item.isFree || !item.enabled) {
                    return;
                }
                Intent reportIntent = new Intent(GameTopicActivity.this, ReportIntentService.class);
                reportIntent.putExtra("position", position);
                reportIntent.putExtra("sourcefrom", sourceType.toInt());
                reportIntent.putExtra("softboxitem", item);
                reportIntent.putExtra("fromwhich", item.downloadSource.toInt());
                ServiceStarter.startServiceSafely(GameTopicActivity.this, reportIntent);
            }
        });
        // The wrapper may add header rows ahead of softAdapter's rows, so on-screen positions
        // equal items indices plus getHeaderCount(); refreshItemView applies that offset.
        wrapperAdapter = new HeaderFooterAdapter(softAdapter);
        recycleView.setAdapter(wrapperAdapter);
        recycleView.initViews();
        // Reaching the bottom calls loadMore, which either asks the controller for a page or ends
        // the pull-up at once.
        recycleView.setPullUpLoadListener(new CardNewsRecycleView.PullUpLoadListener() {
            @Override
            public void onPullUpLoad() {
                GameTopicActivity.this.loadMore();
            }
        });
    }

    private void onTopbarBack(View view) {
        finish();
    }

    /**
     * The controller is built before the extras are read, so it starts with the field defaults
     * (topicId 0, beginPos 0, hasMore false); updateParams later pushes the parsed values. If
     * there are no extras at all, the controller keeps the defaults and items stays empty.
     */
    protected void loadIntentData() {
        this.loader = new DownloadController(loadListener, topicId, beginPos, hasMore);
        Bundle data = getIntent().getExtras();
        if (data != null) {
            String topicIdStr = data.getString("CID");
            // "123" becomes 123, while an empty value or one like "12a" leaves topicId at 0.
            // Long.valueOf throws NumberFormatException for a digit string beyond the long range.
            if (!TextUtils.isEmpty(topicIdStr) && TextUtils.isDigitsOnly(topicIdStr)) {
                this.topicId = Long.valueOf(topicIdStr);
            }
            // Missing keys give 0 for BEGINPOS and false for HASMORE.
            this.beginPos = data.getInt("BEGINPOS");
            this.hasMore = data.getBoolean("HASMORE", false);
            title = data.getString("TITLE");
            loader.updateParams(topicId, beginPos, hasMore);
            List<RcmAppInfo> list = data.getParcelableArrayList("DATALIST");
            if (list != null) {
                for (RcmAppInfo item : list) {
                    SoftItem si = SoftItemConverter.toSoftItem(item);
                    // Entries from the intent always get hasUpdate true, which onLoaded does not
                    // set for later pages.
                    si.hasUpdate = true;
                    si.downloadSource = DownloadScene.GAME_TOPIC;
                    // An installed package overrides any task state. Otherwise the task's savePath
                    // goes into channel, which installItem later opens as the package file, and
                    // its status and progress go into downloadMode and rank.
                    if (loader.isInstalled(item)) {
                        si.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                    } else {
                        DownloadInfo task = DownloadCenter.getInstance().getTaskStatus(si.uniqueKey);
                        si.channel = task.savePath;
                        si.downloadMode = task.status;
                        si.rank = task.progress;
                        // A paused task whose progress value is 3 is shown as WIFI_WAITING;
                        // onCancelled writes the same rank 3 and WIFI_WAITING pair.
                        if (task.status == DownloadStatus.PAUSE && task.progress == 3) {
                            si.downloadMode = DownloadStatus.WIFI_WAITING;
                        }
                        // The task's url and md5 fill language and screenshotUrl only when the
                        // converter left language empty, so converter values are kept.
                        if (TextUtils.isEmpty(si.language) && !TextUtils.isEmpty(task.url)) {
                            si.language = task.url;
                            si.screenshotUrl = task.md5;
                        }
                        // downloadCount and publishTime hold the attempts and byte size here, and
                        // onProgress later writes progress and total size into the same two
                        // fields.
                        si.downloadCount = task.attempts;
                        si.publishTime = task.sizeBytes;
                    }
                    items.add(si);
                }
                // Both helpers check the end entries before adding, so a list already framed by
                // placeholders is left unchanged.
                insertHeaderPlaceholder();
                appendFooterPlaceholder();
            }
        }
    }

    /**
     * Work that touches views or the list's size is posted with runOnUiThread, so these callbacks
     * can be invoked from any thread. Most handlers scan items linearly and update every entry
     * whose uniqueKey matches.
     */
    private DownloadController.Callback loadListener = new DownloadController.Callback() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoaded(RecommendPageLoader.RecommendLoadResult result, List<RcmAppInfo> mlist, boolean more) {
            // Header loading is stopped for every result, including results the switch ignores.
            showHeaderLoading(false);
            switch (result) {
                case SUCCESS:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onPullUpLoadFinished receives the inverse of more, so it gets true
                            // once no further page exists.
                            if (more) {
                                recycleView.onPullUpLoadFinished(false);
                            } else {
                                recycleView.onPullUpLoadFinished(true);
                            }
                            hasMore = more;
                            // The tail placeholder is removed first so that new rows follow the
                            // last real row. For example, [P, A, B, P] plus page [C] becomes [P,
                            // A, B], then [P, A, B, C]. The header check finds P already at index
                            // 0 and does nothing, and the footer step gives [P, A, B, C, P].
                            if (mlist != null && mlist.size() > 0) {
                                removeTailPlaceholder();
                                for (int i = 0; i < mlist.size(); i++) {
                                    RcmAppInfo app = mlist.get(i);
                                    SoftItem item = SoftItemConverter.toSoftItem(app);
                                    item.downloadSource = DownloadScene.GAME_TOPIC;
                                    // Each row's state is derived exactly as in loadIntentData
                                    // (installed check, task status, progress value 3 as Wi-Fi
                                    // wait, url/md5 fill-in), except that hasUpdate is not forced
                                    // true.
                                    if (loader.isInstalled(app)) {
                                        item.downloadMode = DownloadStatus.INSTALL_SUCCESS;
                                    } else {
                                        DownloadInfo task = DownloadCenter.getInstance().getTaskStatus(item.uniqueKey);
                                        item.channel = task.savePath;
                                        item.downloadMode = task.status;
                                        item.rank = task.progress;
                                        if (task.status == DownloadStatus.PAUSE && task.progress == 3) {
                                            item.downloadMode = DownloadStatus.WIFI_WAITING;
                                        }
                                        if (TextUtils.isEmpty(item.language) && !TextUtils.isEmpty(task.url)) {
                                            item.language = task.url;
                                            item.screenshotUrl = task.md5;
                                        }
                                        item.downloadCount = task.attempts;
                                        item.publishTime = task.sizeBytes;
                                    }
                                    items.add(item);
                                }
                                insertHeaderPlaceholder();
                                appendFooterPlaceholder();
                            }
                            // The adapter is notified even for an empty page, which changes no
                            // rows.
                            softAdapter.notifyDataSetChanged();
                            hasMore = more;
                        }
                    });
                    break;
                case FAIL:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed load ends the pull-up with false, the same value a
                            // successful load passes when more pages exist, and hasMore is left
                            // unchanged.
                            recycleView.onPullUpLoadFinished(false);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTaskAdded(String uniqueKey) {
            // pos is incremented for every entry, placeholders included, so it stays equal to the
            // items index passed to refreshItemView.
            int pos = 0;
            if (items != null && items.size() > 0) {
                for (SoftItem item : items) {
                    if (item.uniqueKey.equals(uniqueKey)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        refreshItemView(item, pos, true);
                    }
                    pos++;
                }
            }
        }

        @Override
        public void onProgress(String uniqueKey, int progress, long totalSize) {
            // The whole scan runs on the UI thread so that it cannot overlap list mutations. total
            // is false, so a progress tick for an off-screen row causes no rebind at all, instead
            // of a full notifyDataSetChanged each time.
            runOnUiThread(() -> {
            int pos = 0;
            if (items != null && items.size() > 0) {
                for (SoftItem item : items) {
                    if (item.uniqueKey.equals(uniqueKey)) {
                        item.downloadMode = DownloadStatus.RUNNING;
                        item.downloadCount = progress;
                        item.publishTime = totalSize;
                        refreshItemView(item, pos, false);
                    }
                    pos++;
                }
            }
            });
        }

        @Override
        public void onInstalled(String uniqueKey, String fileName) {
            // A matching row is marked FINISH and its channel is set to fileName, which is the
            // path installItem will open when the row is tapped.
            int pos = 0;
            if (items != null && items.size() > 0) {
                for (SoftItem item : items) {
                    if (item.uniqueKey.equals(uniqueKey)) {
                        item.channel = fileName;
                        item.downloadMode = DownloadStatus.FINISH;
                        refreshItemView(item, pos, true);
                    }
                    pos++;
                }
            }
        }

        @Override
        public void onError(String uniqueKey, int failCode, String failReason) {
            // A failed row becomes FAIL with downloadCount reset to 0; rank and publishTime keep
            // their last values.
            int pos = 0;
            if (items != null && items.size() > 0) {
                for (SoftItem item : items) {
                    if (item.uniqueKey.equals(uniqueKey)) {
                        item.downloadMode = DownloadStatus.FAIL;
                        item.downloadCount = 0;
                        refreshItemView(item, pos, true);
                    }
                    pos++;
                }
            }
        }

        @Override
        public void onPaused(String uniqueKey) {

        }

        @Override
        public void onStateChanged(String uniqueKey, boolean opt) {
            // A row with rank 0 becomes PAUSE whatever opt is. A row with nonzero rank becomes
            // PAUSE with rank reset to 0 when opt is true, and WIFI_WAITING with rank kept when
            // opt is false. For example, rank 3 with opt false becomes WIFI_WAITING and keeps rank
            // 3.
            int pos = 0;
            if (items != null && items.size() > 0) {
                for (SoftItem item : items) {
                    if (item.uniqueKey.equals(uniqueKey)) {
                        if (item.rank == 0) {
                            item.downloadMode = DownloadStatus.PAUSE;
                        } else {
                            if (opt) {
                                item.downloadMode = DownloadStatus.PAUSE;
                                item.rank = 0;
                            } else {
                                item.downloadMode = DownloadStatus.WIFI_WAITING;
                            }
                        }
                        refreshItemView(item, pos, true);
                    }
                    pos++;
                }
            }
        }

        @Override
        public void onTasksRemoved(List<String> uniqueKeyList) {
            // Each removed key gets its own full scan, and matches return to NORMAL with both
            // counters zeroed. This is how a cancel started from onItemBtnClick resets the row.
            for (String uniqueKey : uniqueKeyList) {
                int pos = 0;
                if (items != null && items.size() > 0) {
                    for (SoftItem item : items) {
                        if (item.uniqueKey.equals(uniqueKey)) {
                            item.downloadMode = DownloadStatus.NORMAL;
                            item.downloadCount = 0;
                            item.publishTime = 0;
                            refreshItemView(item, pos, true);
                        }
                        pos++;
                    }
                }
            }
        }

        @Override
        public void onCancelled(String uniqueKey) {
            // Unlike the other handlers, this one skips the empty-list check; a for-each over an
            // empty list simply does nothing.
            int pos = 0;
            if (items != null) {
                for (SoftItem item : items) {
                    if (item.uniqueKey.equals(uniqueKey)) {
                        // Rank 3 with WIFI_WAITING is the same pair loadIntentData gives a paused
                        // task whose progress is 3.
                        item.rank = 3;
                        item.downloadMode = DownloadStatus.WIFI_WAITING;
                        refreshItemView(item, pos, true);
                    }
                    pos++;
                }
            }
        }

        @Override
        public void onAllTasksUpdated() {

        }

        @Override
        public void onRefresh() {

        }

        @Override
        public void onDownloadEvent(String uniqueKey, String url, String md5) {
            // Only the data fields change here: md5 goes to extraThree and url to language. No
            // refresh is issued, so the row shows the new values at its next bind.
            if (items != null) {
                for (SoftItem item : items) {
                    if (item.uniqueKey.equals(uniqueKey)) {
                        item.extraThree = md5;
                        item.language = url;
                    }
                }
            }
        }
    };

    /**
     * A disabled SoftItem is inserted at index 0 only when the first entry is enabled, so calling
     * this again never stacks placeholders. An empty list is left alone.
     */
    private void insertHeaderPlaceholder() {
        if (items.size() > 0 && items.get(0).enabled) {
            SoftItem placeholder = new SoftItem();
            placeholder.enabled = false;
            items.add(0, placeholder);
        }
    }

    /**
     * Removes at most one trailing entry, and only if it is disabled.
     */
    private void removeTailPlaceholder() {
        if (items.size() > 0) {
            if (!items.get(items.size() - 1).enabled) {
                items.remove(items.size() - 1);
            }
        }
    }

    /**
     * Appends a disabled entry only when the last entry is enabled; an empty list gets nothing.
     */
    private void appendFooterPlaceholder() {
        if (items.size() > 0) {
            if (items.get(items.size() - 1).enabled) {
                SoftItem placeholder = new SoftItem();
                placeholder.enabled = false;
                items.add(placeholder);
            }
        }
    }

    /**
     * The page request goes through the controller, and the result arrives in
     * loadListener.onLoaded. With no more pages, the pull-up is ended immediately with true.
     */
    private void loadMore() {
        if (hasMore) {
            loader.loadRecommend();
        } else {
            recycleView.onPullUpLoadFinished(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches loadListener so controller events no longer reach this activity's list and
        // views.
        loader.unregisterListener();
    }

    /**
     * Posted to the UI thread because onLoaded, its only caller here, can run on any thread.
     */
    private void showHeaderLoading(boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    recycleView.setHeaderLoading();
                } else {
                    recycleView.stopHeaderLoading();
                }
            }
        });
    }

    /**
     * Uses the same guard as onItemBound, then branches on the row's downloadMode: start or resume
     * a download, install the finished file, cancel an active task, or offer to open an installed
     * app.
     */
    public void onItemBtnClick(final int position) {
        if (position >= items.size()) {
            return;
        }
        final SoftItem item = items.get(position);
        if (item.isFree || !item.enabled) {
            return;
        }
        switch (item.downloadMode) {
            // A pre-downloaded row counts one extra event and then takes the same start path as
            // the cases below.
            case PRE_DOWNLOADED:
                SoftUseUploadController.reportCount(30873, false);
                // falls through to start the download
            case FAIL:
            case WIFI_WAITING:
            case NORMAL:
            case PAUSE:
                if (item.downloadMode == DownloadStatus.NORMAL && item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31350, false);
                }
                if (item.downloadMode == DownloadStatus.NORMAL && item.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31353, false);
                }
                if (item.downloadMode == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }

                // The operation report, the usage record and the counters here are sent before any
                // of the checks below, so they are counted even when the method returns early.
                BelnoNorOperationObject object = new BelnoNorOperationObject();
                object.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                object.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, object);
                ObteRelUsageReporter.addObteRelItemLegacy(
                        1,
                        1,
                        item.packageName,
                        item.name,
                        item.iconUrl,
                        item.installType,
                        item.description,
                        item.hasUpdate,
                        false,
                        item.sizeBytes,
                        item.versionName,
                        item.developer,
                        item.category,
                        item.language,
                        item.screenshotUrl);
                SoftUseUploadController.reportCountWithParam(30930, ReportKeyBuilder.buildReportKey(
                        sourceType,
                        position,
                        item.name,
                        item.tagOne,
                        RcmReportItem.DisplayStyle.GRID,
                        item.hasUpdate), false);
                SoftUseUploadController.reportCount(30720, false);
                SoftUseUploadController.reportCount(30910, false);
                // A row without versionName does not download. It reports a semicolon-joined
                // string of "recover", the account, name, icon URL and install type, then returns.
                if (TextUtils.isEmpty(item.versionName)) {
                    String params = "recover;" + AccountApiProvider.getAccount().getAccount() + ";" + item.name + ";" + item.iconUrl + ";" + item.installType;
                    SoftUseUploadController.reportCountWithParam(30772, params, false);
                    return;
                }
                // Without a network, the row is left unchanged and a dialog offers network
                // settings.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    SoftUseUploadController.reportCount(31184, false);
                    showNetErrorDialog();
                    return;
                }
                boolean payNetflow = false;
                // Any network type other than WIFI marks the download as using metered traffic,
                // and that flag goes into the DownloadItem.
                if (NetworkUtil.getNetworkType() != NetworkType.WIFI) {
                    payNetflow = true;
                }
                // Builds that are not the Google Play variant download directly; the Google Play
                // variant instead opens a market search for the item's name.
                if (!ConfigFacade.isGooglePlay()) {
                    // The row is set to WAITING before startDownloads. A storage-unavailable error
                    // resets it to NORMAL and shows the SD card dialog, while an
                    // insufficient-space error sets FAIL and shows a toast with the package name.
                    // The finally block refreshes the row whichever way the call ends, success
                    // included.
                    item.downloadMode = DownloadStatus.WAITING;
                    List<DownloadItem> itemList = new ArrayList<DownloadItem>();
                    DownloadItem downloadItem = DownloadItemConverter.toDownloadItem(item, sourceType, payNetflow, position);
                    downloadItem.fileSize = item.sizeBytes;
                    itemList.add(downloadItem);
                    try {
                        loader.startDownloads(itemList);
                    } catch (StorageUnavailableException sue) {
                        SoftUseUploadController.reportCount(31186, false);
                        showSdcardErrorDialog();
                        item.downloadMode = DownloadStatus.NORMAL;
                    } catch (InsufficientSpaceException ise) {
                        SoftUseUploadController.reportCount(31187, false);
                        Toast.makeText(this, getString(R.string.obterel_storage_not_enough, item.packageName), Toast.LENGTH_SHORT).show();
                        item.downloadMode = DownloadStatus.FAIL;
                    } finally {
                        if (softAdapter != null) {
                            softAdapter.notifyItemChanged(position);
                        } else {
                            notifyItemChangedAt(position);
                        }
                    }
                } else {
                    SoftUseUploadController.reportCount(31185, false);
                    MarketLauncher.launchMarketSearch(this, item.name);
                }
                break;
            case FINISH:
                // A finished row is installed from the file path held in channel.
                installItem(item, position);
                break;
            case START:
            case RUNNING:
            case WAITING:
                // Tapping an active row cancels it. rank is cleared and the task is removed; the
                // row returns to NORMAL when the controller calls onTasksRemoved.
                SoftUseUploadController.reportCount(30767, false);
                List<String> keyList = new ArrayList<String>();
                keyList.add(item.uniqueKey);
                item.rank = 0;
                loader.removeTasks(keyList);
                break;
            case INSTALL_SUCCESS:
                // An installed row counts an extra event for the two card scenes, reports the same
                // click key as the start path, and then asks whether to open the app.
                if (item.downloadSource == DownloadScene.OBTEREL_TOPIC_CARD) {
                    SoftUseUploadController.reportCount(31395, false);
                } else if (item.downloadSource == DownloadScene.OBTEREL_SINGLE_CARD) {
                    SoftUseUploadController.reportCount(31383, false);
                }
                SoftUseUploadController.reportCountWithParam(30930, ReportKeyBuilder.buildReportKey(
                        sourceType,
                        position,
                        item.name,
                        item.tagOne,
                        RcmReportItem.DisplayStyle.GRID,
                        item.hasUpdate), false);
                // The dialog is built and shown on the main thread.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(GameTopicActivity.this, GameTopicActivity.class);
                        builder.setTitleRes(R.string.soft_download_reminder_title)
                                .setMessage(AppContext.context.getString(R.string.str_opp_third_app, item.packageName))
                                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // Any failure to launch falls back to a package lookup.
                                            Intent intent = getPackageManager().getLaunchIntentForPackage(item.packageName);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // If the package lookup also fails, the app is treated
                                            // as gone: the row returns to NORMAL with
                                            // downloadCount 0 and is refreshed. If the package
                                            // still exists, only the dialog is dismissed.
                                            PackageInfo packageInfo = null;
                                            try {
                                                packageInfo = getPackageManager().getPackageInfo(item.packageName, 0);
                                            } catch (PackageManager.NameNotFoundException e1) {
                                                e1.printStackTrace();
                                            }
                                            dialog.dismiss();
                                            if (packageInfo == null) {
                                                item.downloadMode = DownloadStatus.NORMAL;
                                                item.downloadCount = 0;
                                                if (softAdapter != null) {
                                                    softAdapter.notifyItemChanged(position);
                                                } else {
                                                    notifyItemChangedAt(position);
                                                }
                                            }
                                        }
                                    }
                                }).setNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both the negative button and a back-press cancel only dismiss the dialog; the
                // row's state does not change.
                dialog.dismiss();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).setCancelable(true);
                        builder.create(2).show();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Posts the row notification to the UI thread; it does nothing while softAdapter is null.
     */
    private void notifyItemChangedAt(final int position) {
        if (softAdapter != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    softAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * Reports the install click, then checks that the file at channel still exists. If it does, it
     * reports the install start with the OBTEREL_SOFT_LIST scene and hands the file to the
     * installer.
     */
    private void installItem(SoftItem item, int position) {
        SoftUseUploadController.reportCount(30781, false);
        SoftUseUploadController.reportCountWithParam(30933, ReportKeyBuilder.buildReportKey(
                sourceType,
                position,
                item.name,
                item.tagOne,
                RcmReportItem.DisplayStyle.GRID,
                item.hasUpdate), false);

        // hasUpdate is passed to the report as 1 for true and 0 for false.
        int hasUpdateFlagInt = 0;
        if (item.hasUpdate) {
            hasUpdateFlagInt = 1;
        }

        File f = new File(item.channel);
        // A deleted package file shows a toast and resets the row to NORMAL with downloadCount 0,
        // so a later tap downloads again.
        if (!f.exists()) {
            Toast.makeText(this, getString(R.string.obterel_install_package_has_delete), Toast.LENGTH_SHORT).show();
            item.downloadMode = DownloadStatus.NORMAL;
            item.downloadCount = 0;
            notifyItemChangedAt(position);
            return;
        }

        DownloadScene eTypeForInstall = DownloadScene.OBTEREL_SOFT_LIST;

        SoftInstallReportHelper.reportInstallBegin(
                item.name,
                item.iconUrl,
                item.installType,
                item.channel,
                eTypeForInstall,
                hasUpdateFlagInt,
                0,
                position,
                RcmReportItem.DisplayStyle.GRID,
                sourceType,
                "",
                item.developer,
                item.category,
                item.language,
                item.screenshotUrl);

        // The install-activity report is sent before InstallCenter.install, and both use the same
        // file path.
        SoftInstallReportHelper.startInstallActivity(item.name, item.channel);
        InstallCenter.install(this, item.channel);
    }

    private void showSdcardErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        // A single OK button only dismisses the dialog, and the row state has already been set by
        // the caller.
        builder.setMessageRes(R.string.obterel_not_sdcard).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(1).show();
    }

    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        // The positive button opens system settings, and there is no negative button.
        builder.setMessageRes(R.string.dialog_net_access_err).setTitleRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_view_net_setting,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(GameTopicActivity.this);
                    }
                });
        builder.create(1).show();
    }

    /**
     * Turns an items index into an on-screen position by adding the wrapper's header count. For
     * example, with 1 header, index 4 maps to position 5. If the visible range is 2 to 8, only
     * that row is notified. If the row is off screen, the whole adapter is refreshed only when
     * total is true, and otherwise nothing happens.
     */
    private void refreshItemView(SoftItem item, int position, boolean total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recycleView.getLayoutManager();
                // Without a layout manager the visible range cannot be read, so the refresh is
                // skipped.
                if (layoutManager == null) {
                    return;
                }
                int firstPos = layoutManager.findFirstVisibleItemPosition();
                int lastPos = layoutManager.findLastVisibleItemPosition();
                int visBegin = wrapperAdapter.getHeaderCount() + position;
                if (firstPos <= visBegin && visBegin <= lastPos) {
                    // The non-null payload reaches onBindViewHolder's payload list, so the adapter
                    // can rebind that row partially.
                    wrapperAdapter.notifyItemChanged(position + wrapperAdapter.getHeaderCount(), Integer.valueOf(0));
                } else {
                    if (total) {
                        softAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
}
