/*
 * Shows the contact changes a sync would make: local and cloud counts, a summary text, and a list
 * of added, deleted and invalid contacts. Callers enter through showContactChangePreviewView,
 * which logs the user in first if needed. onCreate builds the views and starts a loading
 * animation. initData creates a PreviewChangeManager with cloudDataListener and starts its query.
 * When that listener fires, setData(200) gathers counts and lists on a background executor and
 * posts the results to the UI thread. The sync-now button syncs directly, while the two cover
 * buttons go through VIP dialogs that set result code -213 (cloud covers local) or 215 (local
 * covers cloud) before syncing and finishing.
 */
package com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange;

import account.AccountApiProvider;

import app.AppContext;

import callback.ActivityCallback;

import app.cloud.CloudDataObserver;

import contactchange.ui.ContactChangeAdapter;

import app.contacts2.ContactCache;

import app.coupon2.CouponChecker;

import common.display.StatusBarUtil2;

import executor.BackgroundExecutor;


import login.LoginHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.util.StatusBarUtil;
import app.ui.util.SyncInitUtil;

import com.tencent.qqpim.jalterio.model.ContactSummary;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.previewcontacts.ContactSummaries;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.newsync.syncresult.ProblemContactsActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import contact.vcard.ContactHelper;

import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.List;

import storage.StorageManager2;

import app.transfer.BackupItem;

/**
 * 联系人变更预览页
 */

public class MainUI4PreviewContactChangeActivity extends PimBaseActivity {
    /**
     * Log tag shared by this page's FileLog calls.
     */
    public static final String TAG = "MainUI4PreviewContactChangeActivity";

    /**
     * Intent extra keys: PAGE_FROM carries an int source code, and SYNC_RECORD carries the
     * caller's Bundle when one is given.
     */
    public static final String PAGE_FROM = "PAGE_FROM";
    public static final String SYNC_RECORD = "SYNC_RECORD";

    private AndroidLTopbar topBar;
    private View loadingView;
    private View loadingContainer;
    private TextView localContactNumText;
    private TextView serverContactNumText;
    private TextView changeDetailText;
    private ListView listView;
    private ContactChangeAdapter.ContactChangeData adapterData;
    /**
     * Created in initData; it supplies counts, change lists and the sync action used by setData
     * and the buttons.
     */
    private PreviewChangeManager presenter;

    /**
     * Stays -1 until setData's background task reads the local count.
     */
    private int localContactCount = -1;
    // 云端联系人个数
    private int cloudContactCount = -1;

    /**
     * Read from the PAGE_FROM extra, 0 when absent, and handed to VIPGuideDialog for its
     * per-source reporting.
     */
    private int pageFrom = 0;

    // 适配器
    ContactChangeAdapter adapter = null;

    /**
     * 打开联系人变更预览页，未登录时先登录
     */
    public static void showContactChangePreviewView(@NonNull final Activity hostActivity, final Bundle extras, int pageFrom) {
        // When already logged in, the page starts at once. Otherwise the login callback starts it
        // only if login succeeded and the host is still alive, posting to the host's UI thread.
        if (!AccountApiProvider.getAccount().isLogined()) {
            LoginHelper.getInstance().login(hostActivity, new ActivityCallback() {
                @Override
                public void run(Activity activity) {
                    if (AccountApiProvider.getAccount().isLogined()) {
                        if (hostActivity != null && !hostActivity.isFinishing()) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(hostActivity, MainUI4PreviewContactChangeActivity.class);
                                    intent.putExtra(PAGE_FROM, pageFrom);
                                    if (extras != null) {
                                        intent.putExtra(SYNC_RECORD, extras);
                                    }
                                    hostActivity.startActivity(intent);
                                }
                            });
                        }
                    }
                    // The activity passed to the callback is finished whether or not login
                    // succeeded; any exception from finish is only logged.
                    if (activity != null && !activity.isFinishing()) {
                        try {
                            activity.finish();
                        } catch (Exception e) {
                            FileLog.logError(TAG, e.toString());
                        }
                    }
                }
            });
        } else {
            // Same intent as the post-login path: the source is always set, and the bundle only
            // when non-null.
            Intent intent = new Intent(hostActivity, MainUI4PreviewContactChangeActivity.class);
            intent.putExtra(PAGE_FROM, pageFrom);
            if (extras != null) {
                intent.putExtra(SYNC_RECORD, extras);
            }
            hostActivity.startActivity(intent);
        }
    }

    /**
     * 页面数据通过监听获得
     */
    private CloudDataObserver cloudDataListener = new CloudDataObserver() {

        @Override
        public void getCloudDataFinish(Message msg) {
            // Every finished cloud-data fetch reloads the whole page through the 200 branch,
            // whatever the message holds.
            setData(200);
        }
    };

    /**
     * Dispatches on a sync type code. 215, -213 and 201 only post hideLoading, and only when the
     * activity is finishing. 200 runs the full load. Any other code does nothing.
     */
    public void setData(int syncType) {
        FileLog.logInfo(TAG, "setData : SYNC TYPE : " + syncType);

        switch (syncType) {

            case 215:
                // 高级同步保留本地，删除云端
                if (isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
                break;

            case -213:
                // 高级同步保留云端，删除本地
                if (isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
                break;

            case 200:
                FileLog.logInfo(TAG, "setData");

                // Counting, list building and sorting run on BackgroundExecutor. Each view change
                // is posted back with runOnUiThread, because Android views may only be touched
                // from the UI thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long startTime = System.currentTimeMillis();
                            // 联系人本地个数
                            int localFirst = presenter.getLocalNum();

                            // The first read becomes both the stored count and the number shown
                            // (via lll below).
                            localContactCount = localFirst;
                            int localSecond = presenter.getLocalNum();

                            // The cloud count arrives asynchronously. It is stored in
                            // cloudContactCount and written to its text view, with
                            // finishing/destroyed checked both before posting and inside the
                            // runnable, since the page can close in between. onFail changes
                            // nothing, so the field stays -1 and the text keeps its layout value.
                            ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
                                @Override
                                public void onCloudContactNumGot(final int num) {
                                    cloudContactCount = num;
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            if (isFinishing() || isDestroyed()) {
                                                return;
                                            }
                                            serverContactNumText.setText(String.valueOf(num));
                                        }
                                    });
                                }

                                @Override
                                public void onFail() {

                                }
                            }, false);

                            SpannableStringBuilder changeDetail = presenter.getChangeDetail();

                            // This local shadows the adapterData field, which keeps the empty
                            // instance made in readJumpFromIntent.
                            ContactChangeAdapter.ContactChangeData adapterData = new ContactChangeAdapter.ContactChangeData();
                            // Each of the four lists is sorted ascending by ContactSummaries
                            // before display. Note that localDeleted is filled from getAllChanges.
                            adapterData.localAdded = presenter.getLocalChanges();
                            ContactSummaries.sortSummariesAsc(adapterData.localAdded);

                            adapterData.localDeleted = presenter.getAllChanges();
                            ContactSummaries.sortSummariesAsc(adapterData.localDeleted);

                            adapterData.cloudAdded = presenter.getServerWillAdd();
                            ContactSummaries.sortSummariesAsc(adapterData.cloudAdded);

                            adapterData.cloudDeleted = presenter.getServerWillDelete();
                            ContactSummaries.sortSummariesAsc(adapterData.cloudDeleted);

                            // Exception contacts become summaries. A blank display name becomes
                            // "未命名", and a first phone of "0" becomes "" before normalizing. A
                            // null phone is stored as "" without normalizing. Example: an unnamed
                            // item with phone "0" yields name "未命名" and the normalized form of "".
                            List<BackupItem> smds = ContactCache.getInstance().getExceptionContacts2();
                            if (smds != null && smds.size() != 0) {
                                List<ContactSummary> summaries = new ArrayList<ContactSummary>();

                                for (BackupItem smd : smds) {
                                    ContactSummary summary = new ContactSummary();
                                    String vcardName = ContactHelper.getDisplayName(smd);
                                    if (StringUtil.isEmpty(vcardName)) {
                                        vcardName = "未命名";
                                    }
                                    summary.name = vcardName;

                                    String num = ContactHelper.getFirstPhone(smd);
                                    if (num != null) {
                                        if (num.equals("0")) {
                                            num = "";
                                        }
                                        summary.phone = ContactHelper.normalizePhoneNumber(num);
                                    } else {
                                        summary.phone = "";
                                    }
                                    summaries.add(summary);
                                }

                                // One summary is added per item, so this holds whenever smds is
                                // non-empty; invalid is left untouched otherwise.
                                if (summaries.size() != 0) {
                                    adapterData.invalid = summaries;
                                }
                            }

                            // totalChange decides, on the UI thread, between the no-change layout
                            // and the list, and whether the merge tip shows.
                            final int totalChange = adapterData.totalCount();
                            FileLog.logInfo(TAG, "totalChange=" + totalChange);

                            // Skips posting UI work once the page is closing.
                            if (isFinishing()) {
                                return;
                            }

                            // Final copies so the anonymous runnable can capture them.
                            final int lll = localFirst;
                            final ContactChangeAdapter.ContactChangeData rightData = adapterData;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), hence
                                    // the version guard.
                                    if (isFinishing()
                                            || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                                        return;
                                    }
                                    hideLoading();
                                    localContactNumText.setText(String.valueOf(lll));
                                    changeDetailText.setText(changeDetail);

                                    // Exactly one layout is shown. If a first sync is pending, the
                                    // sync-init layout. If there are no changes and no invalid
                                    // contacts, the no-change layout. Otherwise, the change list.
                                    if (SyncInitUtil.isNeedRunInitSync()) {
                                        // In all three branches changeDetailText has already been
                                        // set, but only the list branch leaves it visible.
                                        View noChangeLayout = findViewById(R.id.sync_init_layout);
                                        changeDetailText.setVisibility(View.GONE);
                                        noChangeLayout.setVisibility(View.VISIBLE);
                                    } else if (0 == totalChange
                                            && (rightData.invalid == null || rightData.invalid.size() == 0)) {
                                        View noChangeLayout = findViewById(R.id.no_change_layout);
                                        changeDetailText.setVisibility(View.GONE);
                                        noChangeLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        // The adapter is bound to listView only here, so in the
                                        // other two branches the list never gets an adapter.
                                        listView.setVisibility(View.VISIBLE);
                                        changeDetailText.setVisibility(View.VISIBLE);
                                        adapter.setData(rightData);
                                        listView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Merge tip rule: no changes, a local count of at most 2, and
                                    // a cloud count that differs. For example, local 1 and cloud 2
                                    // show the tip, while local 2 and cloud 2 do not.
                                    if (0 == totalChange && (lll <= 2)) {
                                        // cloudContactCount holds whatever the cloud callback has
                                        // stored by now, which is -1 if that callback has not run
                                        // yet; with local 1 that also shows the tip.
                                        if (lll != cloudContactCount) {
                                            TextView tips = (TextView) findViewById(R.id.empty_list_tips);
                                            tips.setText(R.string.str_cloud_and_local_will_merge);
                                        }
                                    }

                                    // sEndTime is static on PreviewChangeManager. Two durations
                                    // are logged: since this task's startTime, and since the
                                    // manager's sStartTime.
                                    PreviewChangeManager.sEndTime = System.currentTimeMillis();
                                    FileLog.logInfo(TAG, "test_prev_change setData 设置dialog数据 耗时" + (PreviewChangeManager.sEndTime - startTime));
                                    FileLog.logWarning(TAG, "test_prev_change wholeTime=" + (PreviewChangeManager.sEndTime - PreviewChangeManager.sStartTime));
                                }
                            });

                        } catch (Exception ex) {
                            // An exception before runOnUiThread means hideLoading is never posted,
                            // so the loading view stays up.
                            FileLog.logError(TAG, ex.toString());
                        }
                    }

                });
                break;

            // Same handling as 215 and -213.
            case 201:
                if (isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate: it sets the content view and finds every view that setData
        // and the buttons use later.
        readJumpFromIntent();
        SoftUseUploadController.reportCount(37786, false);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            pageFrom = intent.getIntExtra(PAGE_FROM, 0);
            FileLog.logInfo(TAG, "PAGE FROM : " + pageFrom);
            intent.getBundleExtra(SYNC_RECORD);
        }

        // cloudDataListener, passed in here, is what drives setData(200). The ChangeCallback
        // overrides nothing.
        presenter = new PreviewChangeManager(cloudDataListener, new PreviewChangeManager.ChangeCallback() {
        }, MainUI4PreviewContactChangeActivity.this);

        // Only called once presenter is assigned, since the listener's setData path dereferences
        // presenter.
        presenter.startQuery();
    }

    /**
     * 初始化页面视图
     */
    private void readJumpFromIntent() {

        // Sets the layout, white status bar and top bar, starts the loading animation, and wires
        // the list adapter and buttons.
        FileLog.logInfo(TAG, "contactPreviewPageInit");
        setContentView(R.layout.pimui_dialog_mainui4_preview_contact);
        StatusBarUtil2.setStatusBarColor(MainUI4PreviewContactChangeActivity.this, Color.WHITE);
        // Light status bar mode is applied only on API 11 (HONEYCOMB) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            StatusBarUtil.setStatusBarMode(this, true);
        }

        topBar = (AndroidLTopbar) findViewById(R.id.contact_preview_top_bar);
        topBar.setTitleText(R.string.sync_change_preview_title, getResources().getColor(R.color.black));
        topBar.setStyle(4);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = findViewById(R.id.prev_cont_loading);
        loadingContainer = findViewById(R.id.prev_cont_loading_container);

        // Must follow the lookup of loadingView, because it starts the animation on that view.
        jumpToBackUriIfNeeded();

        // 本地联系人个数
        localContactNumText = (TextView) findViewById(R.id.local_contact_num_text);

        serverContactNumText = (TextView) findViewById(R.id.server_contact_num_text);

        // 云端联系人个数
        serverContactNumText = (TextView) findViewById(R.id.server_contact_num_text);

        changeDetailText = (TextView) findViewById(R.id.change_detail_text);
        listView = (ListView) findViewById(R.id.listviewabc);

        // 将divider置null,删除默认的divider
        listView.setDivider(null);

        // Starts empty; the list shows data only after setData's UI runnable binds rightData.
        adapterData = new ContactChangeAdapter.ContactChangeData();
        // Tapping the invalid entry opens ProblemContactsActivity when the page is not finishing,
        // then finishes this page in either case.
        adapter = new ContactChangeAdapter(this, adapterData, new ContactChangeAdapter.InvalidClickListener() {
            @Override
            public void onInvalidClick() {
                if (!isFinishing()) {
                    Intent intent = new Intent(MainUI4PreviewContactChangeActivity.this, ProblemContactsActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        // 立即同步
        findViewById(R.id.sync_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One extra count is reported when the cloud-covers-local button is visible. Then
                // clickSync runs with whatever result code the presenter holds, and the page
                // closes.
                FileLog.logInfo(TAG, "click sync");
                View syncToLocalButton = findViewById(R.id.sync_cloud_cover_local_btn);
                if (syncToLocalButton.getVisibility() == View.VISIBLE) {
                    SoftUseUploadController.reportCount(37402, false);
                }
                SoftUseUploadController.reportCount(33353, false);
                presenter.clickSync();
                finish();
            }
        });

        // Both cover buttons are hidden when a first sync is pending or a reflow should run. Their
        // click listeners are still attached below.
        if (SyncInitUtil.isNeedRunInitSync() || SyncInitUtil.shouldRunReflow()) {
            SoftUseUploadController.reportCount(37782, false);
            findViewById(R.id.sync_cloud_cover_local_btn).setVisibility(View.GONE);
            findViewById(R.id.sync_local_cover_cloud_btn).setVisibility(View.GONE);
        } else {
            SoftUseUploadController.reportCount(37400, false);
        }
        findViewById(R.id.sync_cloud_cover_local_btn).setOnClickListener(view -> showCloudCoverLocalDialog(view));
        findViewById(R.id.sync_local_cover_cloud_btn).setOnClickListener(view -> showLocalCoverCloudDialog(view));
    }

    /**
     * Non-VIP users get VIPGuideDialog type 1 with the page source; free users also get a coupon
     * prompt when it closes. VIP users get VIPSyncTypeGuideDialog, whose selection leads to
     * onCloudCoverLocalSelected.
     */
    private void showCloudCoverLocalDialog(View view) {
        SoftUseUploadController.reportCount(37401, false);
        // 如果非VIP
        if (!StorageManager2.getInstance().isVip()) {
            VIPGuideDialog dialog = new VIPGuideDialog(this);
            dialog.setData(1);
            dialog.setPageFrom(pageFrom);
            // 免费用户 进行dialog关闭回调
            if (StorageManager2.getInstance().isFreeUser()) {
                dialog.setOnDismissListener(di ->
                        onCloudCoverLocalDialogDismiss(di));
            }
            dialog.show();
        } else {
            VIPSyncTypeGuideDialog dialog = new VIPSyncTypeGuideDialog(MainUI4PreviewContactChangeActivity.this);
            // Counts are queried again from the presenter at click time, not taken from
            // localContactCount or cloudContactCount; 0 is used when presenter is null.
            int localNum = presenter != null ? presenter.getLocalNum() : 0;
            int cloudNum = presenter != null ? presenter.getServerNum() : 0;
            dialog.setData(1, localNum, cloudNum, selected ->
                    onCloudCoverLocalSelected(selected));
            dialog.show();
        }
    }

    private void onCloudCoverLocalDialogDismiss(DialogInterface dialogInterface) {
        // The coupon prompt appears only while the page is alive, because it uses this activity as
        // its host.
        if (!isDestroyed() && !isFinishing()) {
            CouponChecker.showCouponDialog("500201", this);
        }
    }

    /**
     * The selected value is ignored. Setting -213 before clickSync selects cloud-keeps, matching
     * the -213 case in setData, and the page then closes.
     */
    private void onCloudCoverLocalSelected(int selected) {
        //云覆盖本地
        if (presenter != null) {
            presenter.setResultCode(-213);
            presenter.clickSync();
            finish();
        }
    }

    /**
     * Mirror of showCloudCoverLocalDialog with type 0, leading to onLocalCoverCloudSelected.
     */
    private void showLocalCoverCloudDialog(View view) {
        SoftUseUploadController.reportCount(37403, false);
        // 如果非VIP
        if (!StorageManager2.getInstance().isVip()) {
            VIPGuideDialog dialog = new VIPGuideDialog(this);
            dialog.setData(0);
            dialog.setPageFrom(pageFrom);
            // 免费用户 进行dialog关闭回调
            if (StorageManager2.getInstance().isFreeUser()) {
                dialog.setOnDismissListener(di ->
                        onLocalCoverCloudDialogDismiss(di));
            }
            dialog.show();
        } else {
            VIPSyncTypeGuideDialog dialog = new VIPSyncTypeGuideDialog(MainUI4PreviewContactChangeActivity.this);
            int localNum = presenter != null ? presenter.getLocalNum() : 0;
            int cloudNum = presenter != null ? presenter.getServerNum() : 0;
            dialog.setData(0, localNum, cloudNum, selected ->
                    onLocalCoverCloudSelected(selected));
            dialog.show();
        }
    }

    private void onLocalCoverCloudDialogDismiss(DialogInterface dialogInterface) {
        // Same lifecycle guard as the cloud-cover dismiss handler.
        if (!isDestroyed() && !isFinishing()) {
            CouponChecker.showCouponDialog("500201", this);
        }
    }


    private void onLocalCoverCloudSelected(int selected) {
        // 本地覆盖云端
        if (presenter != null) {
            // 215 selects local-keeps, matching the 215 case in setData, before clickSync; the
            // page then closes.
            presenter.setResultCode(215);
            presenter.clickSync();
            finish();
        }
    }

    private void jumpToBackUriIfNeeded() {

        // Only loads the loading animation with the application context and starts it on
        // loadingView; hideLoading stops it.
        Animation operatingAnim = AnimationUtils.loadAnimation(AppContext.context, R.anim.news_loading_animation);

        loadingView.startAnimation(operatingAnim);
    }

    /**
     * Null-safe, so it can run even if the views were not found. Every caller in this class posts
     * it to the UI thread.
     */
    private void hideLoading() {

        // 停止loading页面动画
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty; setup happens in readJumpFromIntent and initData.
     */
    @Override
    protected void onUIInitFinished() {

    }


}
