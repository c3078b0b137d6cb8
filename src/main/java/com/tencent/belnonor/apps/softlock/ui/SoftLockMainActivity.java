/*
 * Lists the installed apps found in a fixed package table, lets the user choose which ones to
 * lock, and starts the lock service once a password has been set. initData starts loadAppsTask on
 * a background executor. When the task finishes, it sends message 1 to a main-looper handler,
 * which builds the list rows and adapter and marks the data ready. The handler then sends message
 * 2, which asks for the lock-related permissions if the password lock is already on. After the
 * password screen returns, saveLockedApps writes each checked app's lock flag to shared
 * preferences, keyed by the package's tag, and starts the service. Single-row clicks toggle the
 * same preferences. Leaving the screen sets an activity result only for three known launch
 * actions.
 */
package com.tencent.belnonor.apps.softlock.ui;

import app.util.AppInfo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import account.AccountApiProvider;
import softlock.cache.AppInfoCache;
import app.AppContext;
import app.defaults.SoftwareLockModel;
import app.defaults.DefaultAppPackages;
import executor.BackgroundExecutor;
import lockmodel.AppItem;
import app.media.ApkLockStore;
import app.permission2.PermissionUtil2;
import prefs.SharedPrefsSettings;

import ui.softlock.SoftLockListAdapter;

import app.report2.SoftUseUploadController;

public class SoftLockMainActivity extends PimBaseActivity {

    /**
     * Log tag
     */
    private final static String LOG_TAG = "SoftLockMainActivity";

    /**
     * The three ACTION_JUMP_* values are compared against the launching intent's action in
     * updateResult. Only when one of them matched does leaving the screen set an activity result.
     */
    public final static String ACTION_JUMP_SRC_DOCTOR = "com.tencent.belnonor.apps.softlock.ui.src_doctor";

    public final static String ACTION_JUMP_SRC_SYNC_RESULT_PAGE = "com.tencent.belnonor.apps.softlock.ui.src_sync_result_page";

    public final static String ACTION_JUMP_SRC_DSK_DOCTOR = "com.tencent.belnonor.apps.softlock.ui.src_dsk_doctor";

    /**
     * Result codes expected back from the more-software page. onActivityResult reacts to
     * SET_MORE_SOFTWARE_SUCCESS by rebuilding the adapter.
     */
    public final static int SET_MORE_SOFTWARE_SUCCESS = 7;

    public final static int SET_MORE_SOFTWARE_FAILED = 8;

    /**
     * Rows shown in the list, rebuilt from installedApps on the main thread. Index i here matches
     * index i in installedApps and in the adapter's checkedStates, and the click listeners rely on
     * that.
     */
    private ArrayList<AppItem> lockItems = new ArrayList<AppItem>();

    /**
     * Replaced as a whole by loadAppsTask on a background thread. The main thread reads it only
     * after message 1, which is sent once the loop has finished.
     */
    private ArrayList<LocalAppInfo> installedApps = new ArrayList<LocalAppInfo>();

    private SoftLockListAdapter adapter;

    /**
     * Request code for the password screen. onActivityResult also treats a result code equal to
     * this value (1) as "password set".
     */
    private static final int REQUEST_COMMON = 1;

    private ListView listView;
    private Button startButton;

    /**
     * Value from getLockableAppCount: the length of the saved list, or -1 when the lock is off or
     * no list was saved.
     */
    private int lockableAppCount = -1;

    /**
     * Becomes true only after the adapter has been built from the loaded apps, so the start button
     * cannot open the password screen while lockItems is still empty.
     */
    private boolean dataReady = false;

    private boolean protectStarted;

    private Dialog loadingDialog = null;

    /**
     * Taken from the jump_src extra, 0 when the extra is absent, and passed on unchanged to the
     * password screen.
     */
    private int jumpSource;

    private Handler handler = new LockHandler(this);

    /**
     * Carries the two steps that follow loading. The weak reference lets a message that arrives
     * after the activity is gone be dropped instead of keeping the activity reachable.
     */
    private static final class LockHandler extends Handler {

        private WeakReference<SoftLockMainActivity> activityRef = null;

        LockHandler(SoftLockMainActivity activity) {
            // Bound to the main looper, so messages posted from the background task are handled on
            // the UI thread, where views may be touched.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<SoftLockMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SoftLockMainActivity theThis = activityRef.get();
            if (theThis == null || msg == null) {
                return;
            }
            switch (msg.what) {
            case 1:
                // lockItems must be rebuilt from installedApps before the adapter is created,
                // because the adapter is handed this list.
                theThis.buildLockItems();
                theThis.protectStarted = SoftwareLockModel.isPasswordLockEnabled();
                theThis.lockableAppCount = theThis.getLockableAppCount();
                theThis.adapter = new SoftLockListAdapter(AppContext.context, theThis.lockItems, theThis.itemLockListener,
                        theThis.protectStarted, theThis.itemActionListener, theThis.lockableAppCount);
                theThis.listView.setAdapter(theThis.adapter);
                theThis.findViewById(R.id.linearLayout_softlock_applist).setVisibility(View.VISIBLE);
                theThis.dismissLoadingDialog();
                theThis.dataReady = true;
                // Queued behind the current message, so the permission request starts only after
                // the list is visible and the loading dialog is gone.
                sendEmptyMessage(2);
                break;
            case 2:
                if (SoftwareLockModel.isPasswordLockEnabled()) {
                    theThis.jumpToBackUriIfNeeded();
                }
                break;
            }
        }
    }

    @Override
    protected void initData() {
        readJumpFromIntent();
        SharedPrefsSettings.getInstance().putBoolean("F_R", true);
        FileLog.logInfo("GetUserIdentityProcessor", "set FIRST_RUN true");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, so jumpSource stays 0 for launches
            // without the extra.
            jumpSource = bundle.getInt("jump_src");
        }
        setContentView(R.layout.activity_soft_lock);
        setTitle(R.string.soft_lock_title);
        listView = (ListView) findViewById(R.id.soft_lock_app_list);
        startButton = (Button) findViewById(R.id.soft_lock_start);
        AndroidLTopbar topBar = (AndroidLTopbar) this.findViewById(R.id.toolbar_soft_lock);
        topBar.setStyle(4);
        topBar.setTitleText(R.string.soft_lock_title);
        topBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        // load the installed lockable apps in the background
        BackgroundExecutor.getInstance().execute(loadAppsTask);

        // Until dataReady is set, a click only shows a please-wait toast.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataReady) {
                    openSetPassword();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.soft_lock_please_wait), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // protection already on: show how many days it has been running
        if (SoftwareLockModel.isPasswordLockEnabled()) {
            // With protection already on, the start button is hidden and replaced by a text
            // showing how many days protection has been active.
            startButton.setVisibility(View.GONE);
            TextView tv = (TextView) findViewById(R.id.soft_lock_start_protect_tv);
            tv.setVisibility(View.VISIBLE);
            // The start date is stored in this date-only form by saveLockedApps, so the parsed
            // value is midnight, local time, of the start day.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String dateString = SharedPrefsSettings.getInstance().getString("S_L_S_D", "");
                Date dateTmp = formatter.parse(dateString);
                Date dateNow = new Date();
                long l = dateNow.getTime() - dateTmp.getTime();
                // Whole elapsed days plus one. A start earlier today gives less than 86,400,000
                // ms, so 0 + 1 = 1. A start two calendar days ago at 14:00 gives about 2.58 days,
                // so 2 + 1 = 3.
                long day = l / (24 * 60 * 60 * 1000) + 1;
                tv.setText(getResources().getString(R.string.soft_lock_protect_info) + Long.toString(day) + "\u5929");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shown last in initData and dismissed by message 1, after the background load finishes.
        showLoadingDialog();
    }

    /**
     * A missing intent or an empty action leaves jumpAction null, so updateResult later sets no
     * result.
     */
    private void readJumpFromIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        jumpAction = action;
    }

    /**
     * Only builds and sends a request for the three lock permissions. The rationale array lists
     * one string per permission, in the same order. Both callbacks only write a log line.
     */
    private void jumpToBackUriIfNeeded() {
        new PermissionRequest.PermissionRequestBuilder()
                .permissions("AUTO_RUN", "PROCESS_PROTECT", "USAGE_STATS")
                .with(this)
                .rationaleTips(R.string.str_soft_lock_permission_rationale).permissionDetailRationale(
                new int[] {
                        R.string.str_soft_lock_permission_rationale_for_auto_run,
                        R.string.str_soft_lock_permission_rationale_for_process_protect,
                        R.string.str_soft_lock_permission_rationale_for_usage_stats })
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        FileLog.logInfo("SoftLockMainActivity", "onAllowed");
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        FileLog.logInfo("SoftLockMainActivity", "onDenied    " + deniedPermissions);
                    }
                }).build().request();
    }

    /**
     * Counts the rows checked in the adapter. It opens the password screen only if at least one
     * row is checked or the more-software page has a saved list.
     */
    private void openSetPassword() {
        int total = 0;
        for (int i = 0; i < lockItems.size(); i++) {
            if (adapter.checkedStates.get(i)) {
                total++;
            }
        }
        // nothing checked and nothing chosen on the "more software" page
        if (total == 0 && getLockableAppCount() < 1) {
            String noAppTip = getResources().getString(R.string.soft_lock_manager_no_app_to_protect);
            Toast.makeText(getApplication(), noAppTip, Toast.LENGTH_SHORT).show();
            return;
        }
        // Forwards the launch action and source so the password screen receives the same jump
        // context this screen got.
        Intent i = new Intent();
        i.setClass(this, SetLockPasswordActivity.class);
        i.putExtra("jump_action", jumpAction);
        i.putExtra("jump_src", jumpSource);
        startActivityForResult(i, REQUEST_COMMON);
    }

    /**
     * Stays null unless the launch intent carried a non-empty action.
     */
    private String jumpAction = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Dispatches on the child's result code, not the request code. A code of 1 saves the
        // checked locks, and SET_MORE_SOFTWARE_SUCCESS rebuilds the list. Any other code is
        // ignored.
        switch (resultCode) {
        case REQUEST_COMMON:
            // password set: lock the checked apps
            saveLockedApps();
            break;
        case SET_MORE_SOFTWARE_SUCCESS:
            PelbeRenProblemHandler.updateProblem(104, false, null);
            // Rebuilding the adapter re-reads getLockableAppCount, so a list just saved on the
            // more-software page is picked up.
            setupAdapter();
            break;
        }
        return;
    }

    /**
     * Creates a new adapter from the current lockItems and lock state. Before loading finishes,
     * lockItems is still the initial empty list.
     */
    private void setupAdapter() {
        lockableAppCount = getLockableAppCount();
        protectStarted = SoftwareLockModel.isPasswordLockEnabled();
        adapter = new SoftLockListAdapter(getApplication(), lockItems, itemLockListener, SoftwareLockModel.isPasswordLockEnabled(),
                itemActionListener, lockableAppCount);
        listView.setAdapter(adapter);
    }

    private void saveLockedApps() {
        // Returns early if no adapter has been built yet, since the checked states live in the
        // adapter.
        if (adapter == null || lockItems == null) {
            return;
        }
        for (int i = 0; i < lockItems.size(); i++) {
            if (adapter.checkedStates.get(i)) {
                // Called inside the loop, so the lock is enabled only when at least one row is
                // checked.
                SoftwareLockModel.setLockEnabled(true);
                // The preference key is the tag that DefaultAppPackages.tagByPackage maps the
                // package to. buildLockItems and the row click listener read and write the same
                // key.
                SharedPrefsSettings.getInstance().putBoolean(DefaultAppPackages.tagByPackage.get((lockItems.get(i)).packageName), true);
                reportLockClick(lockItems.get(i).packageName);
                (lockItems.get(i)).locked = true;
            }
        }
        // Switches the adapter to lock mode and redraws it, so the rows show their new locked
        // state.
        adapter.setLockMode(SoftwareLockModel.isPasswordLockEnabled());
        adapter.notifyDataSetChanged();
        startButton.setVisibility(View.GONE);
        // Stores the account, the account type and today's date. initData reads the date back to
        // compute the day count.
        SharedPrefsSettings.getInstance().putString("S_L_S_A",
                AccountApiProvider.getAccount().getAccount());
        SharedPrefsSettings.getInstance().putInt("S_L_A_T",
                AccountApiProvider.getAccount().getAccountType());
        Date dateNow = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        SharedPrefsSettings.getInstance().putString("S_L_S_D",
                formatter.format(dateNow));
        TextView tv = (TextView) findViewById(R.id.soft_lock_start_protect_tv);
        tv.setVisibility(View.VISIBLE);

        // Resets the lock state before starting the service, so the service begins from the newly
        // saved preferences.
        SoftwareLockLogic.getInstance().resetLockState();
        SoftwareLockLogic.getInstance().startSoftLockService(getApplicationContext());

        SoftUseUploadController.reportCount(31714, false);

        PermissionUtil2.hasUsageStatsPermission();
    }

    /**
     * Builds one row per non-null entry of installedApps. Each row's locked flag comes from the
     * package's tag preference, which is false when unset.
     */
    private void buildLockItems() {
        lockItems = new ArrayList<AppItem>();
        for (LocalAppInfo appInfo : installedApps) {
            if (appInfo == null) {
                continue;
            }
            AppItem item = new AppItem(appInfo.getIcon(), appInfo.getAppName(), appInfo.getPackageName(), SharedPrefsSettings.getInstance()
                    .getBoolean(DefaultAppPackages.tagByPackage.get(appInfo.getPackageName()), false), true);
            lockItems.add(item);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exit, so a result is set before the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exit() {
        // updateResult must run before finish, so the caller receives the result.
        updateResult();
        finish();
    }

    private void updateResult() {
        // Leaves the result untouched unless the screen was opened with one of the three jump
        // actions.
        if (!ACTION_JUMP_SRC_DOCTOR.equals(jumpAction) && !ACTION_JUMP_SRC_SYNC_RESULT_PAGE.equals(jumpAction) && !ACTION_JUMP_SRC_DSK_DOCTOR.equals(jumpAction)) {
            return;
        }
        // RESULT_OK requires both lock support and usage-stats permission. Missing either gives
        // RESULT_CANCELED.
        if (SoftwareLockLogic.getInstance().isLockSupported()) {
            if (PermissionUtil2.hasUsageStatsPermission()) {
                setResult(Activity.RESULT_OK);
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
    }

    /**
     * True when this app's own package is among the enabled notification-listener packages.
     */
    private Boolean isNotificationListenerEnabled() {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(getApplicationContext());
        return packageNames.contains(getApplicationContext().getPackageName());
    }

    /**
     * Only counts the saved list while the lock is enabled. Otherwise, or when no list is stored,
     * it returns -1, which openSetPassword treats the same as an empty list.
     */
    private int getLockableAppCount() {
        if (SoftwareLockModel.isLockEnabled()) {
            String[] savedArr = ApkLockStore.loadList();
            if (savedArr != null) {
                return savedArr.length;
            }
        }
        return -1;
    }

    /**
     * Runs on the background executor and fills installedApps with one entry per table package
     * that is installed.
     */
    private Runnable loadAppsTask = new Runnable() {

        public void run() {
            installedApps = new ArrayList<LocalAppInfo>();
            Drawable iconDrawable;
            LocalAppScanner reader = new LocalAppScanner(getApplicationContext());
            LocalAppInfo appInfo = null;
            ApplicationInfo appPkgInfo = null;
            for (Map.Entry pm1 : DefaultAppPackages.tagByPackage.entrySet()) {
                final String pkgName = (String) pm1.getKey();
                // A null ApplicationInfo means the package is not installed, so it is left out.
                appPkgInfo = reader.getApplicationInfo(pkgName);
                if (appPkgInfo == null) {
                    // not installed
                    continue;
                }
                // Tries the cache first. On a miss it builds the info from the scanner and stores
                // it for the next load.
                appInfo = AppInfoCache.getInstance().load(pkgName);
                if (appInfo == null) {
                    appInfo = reader.buildLocalAppInfo(appPkgInfo);
                    AppInfoCache.getInstance().save(appInfo);
                }

                if (appInfo == null) {
                    appInfo = reader.buildLocalAppInfo(appPkgInfo);
                }

                // fall back to a built-in name and icon for the known apps
                if (appInfo == null) {
                    FileLog.logInfo(LOG_TAG, "can not find apk " + (String) pm1.getKey());
                    appInfo = new LocalAppInfo();
                    appInfo.setPackageName(pkgName);
                    // Only four packages have a built-in name and drawable. Any other package that
                    // still has no info is dropped through the null at the end of this chain.
                    if (pkgName.equals("com.tencent.mm")) {
                        appInfo.setAppName("\u5fae\u4fe1");
                        appInfo.setIcon(getResources().getDrawable(R.drawable.default_icon_wechat));
                    } else if (pkgName.equals("com.tencent.mobileqq")) {
                        appInfo.setAppName("QQ");
                        appInfo.setIcon(getResources().getDrawable(R.drawable.default_icon_qq));
                    } else if (pkgName.equals(DefaultAppPackages.contactsPackage)) {
                        appInfo.setAppName("\u8054\u7cfb\u4eba");
                        appInfo.setIcon(getResources().getDrawable(R.drawable.default_icon_contact));
                    } else if (pkgName.equals(DefaultAppPackages.messagePackage)) {
                        appInfo.setAppName("\u77ed\u4fe1");
                        appInfo.setIcon(getResources().getDrawable(R.drawable.default_icon_mms));
                    } else {
                        appInfo = null;
                    }
                }
                // Each entry that is kept gets its icon set to whatever the scanner returns for
                // the package.
                iconDrawable = reader.getAppIcon(pkgName);
                if (appInfo != null) {
                    appInfo.setIcon(iconDrawable);
                    installedApps.add(appInfo);
                }
            }
            // Sent once after the loop, even when no app was found, so the handler always builds
            // the list and dismisses the loading dialog.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    };

    /**
     * Does nothing if a dialog is already showing. Below API level 22 no dialog is created at all.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            // only shown from API level 22 on
            int sdkVersion = AppInfo.getSdkVersion();
            if (sdkVersion < 22) {
                return;
            }
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, 
                    getClass());
            builder.setSecondaryMessageRes(R.string.dialog_merge_load).setCancelable(false);
            loadingDialog = builder.create(3);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Null-safe, so message 1 can call it even when no dialog was ever shown.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Toggles the lock of the clicked app.
     */
    private SoftLockListAdapter.ListItemClickListener itemLockListener = new SoftLockListAdapter.ListItemClickListener() {

        // Toggles the clicked row. The preference key is looked up through installedApps at the
        // same position as the row in lockItems.
        @Override
        public void onItemClick(int position, View view) {
            if (view == null) {
                return;
            }

            // The stored preference, not the row's locked field, decides which way the toggle
            // goes. Both are updated together.
            if (SharedPrefsSettings.getInstance().getBoolean(DefaultAppPackages.tagByPackage.get(installedApps
                    .get(position).getPackageName()), false)) {
                SharedPrefsSettings.getInstance().putBoolean(DefaultAppPackages.tagByPackage.get(installedApps
                        .get(position).getPackageName()), false);
                ImageButton imageButton = (ImageButton) view.findViewById(R.id.soft_lock_app_list_item_locked);
                (lockItems.get(position)).locked = false;
                imageButton.setBackgroundResource(R.drawable.ic_lock_open_black_off);

                String successTip = getResources().getString(R.string.delock_success);
                Toast.makeText(getApplication(),
                        successTip, Toast.LENGTH_SHORT).show();
            } else {
                ImageButton imageButton = (ImageButton) view.findViewById(R.id.soft_lock_app_list_item_locked);
                (lockItems.get(position)).locked = true;
                SharedPrefsSettings.getInstance().putBoolean(DefaultAppPackages.tagByPackage.get(installedApps.get(position)
                        .getPackageName()), true);
                reportLockClick(installedApps.get(position).getPackageName());
                imageButton.setBackgroundResource(R.drawable.ic_lock_black_b);

                String successTip = getResources().getString(R.string.lock_success);
                Toast.makeText(getApplication(), successTip,
                        Toast.LENGTH_SHORT).show();
            }

            // After each toggle, the service follows isAppLockEnabled: it is started while any
            // lock remains enabled and stopped otherwise.
            SoftwareLockLogic.getInstance().resetLockState();
            if (SoftwareLockLogic.getInstance().isAppLockEnabled()) {
                SoftwareLockLogic.getInstance().startSoftLockService(getApplicationContext());
            } else {
                SoftwareLockLogic.getInstance().stopSoftLockService(getApplicationContext());
            }

        }
    };
    /**
     * Opens the page for locking more apps.
     */
    private SoftLockListAdapter.MoreClickListener itemActionListener = new SoftLockListAdapter.MoreClickListener() {

        @Override
        public void onMoreClick(View view) {

            // Reports one of two counters, depending on whether the password lock is on, before
            // opening the page.
            if (SoftwareLockModel.isPasswordLockEnabled()) {
                SoftUseUploadController.reportCount(31852, false);
                FileLog.logInfo("EMID", "_EMID_BelnoNor_Software_Lock_More_Software_Locked_Block_Click  +1");
            } else {
                SoftUseUploadController.reportCount(31851, false);
                FileLog.logInfo("EMID", "_EMID_BelnoNor_Software_Lock_More_Software_Unlocked_Block_Click  +1");
            }

            Intent intent = new Intent();
            intent.setClass(SoftLockMainActivity.this, MoreSoftwareActivity.class);
            // Started with request code 8. onActivityResult looks only at the result code, so the
            // page's SET_MORE_SOFTWARE_SUCCESS decides what happens.
            startActivityForResult(intent, 8);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        FileLog.logInfo(LOG_TAG, "onResume");

        // Shows the permission banner and wires its button while any of the three permissions is
        // missing, and hides it otherwise.
        if (!PermissionChecker.checkPermission("AUTO_RUN", "PROCESS_PROTECT",
                "USAGE_STATS")) {
            findViewById(R.id.perm_denied_lv).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_grant_permission).setOnClickListener(grantClickListener);
        } else {
            findViewById(R.id.perm_denied_lv).setVisibility(View.GONE);
        }

        // Rebuilds the adapter on every resume, so lock state changed elsewhere shows up. This
        // runs before any background load has finished on the first resume.
        setupAdapter();

        // The success toast and counter fire only once after the grant button was pressed:
        // permissionGrantPending is cleared here.
        if (AppInfo.getSdkVersion() >= 22) {
            if (SoftwareLockModel.isPasswordLockEnabled()) {
                boolean notificationListenerEnabled = isNotificationListenerEnabled();
                if (notificationListenerEnabled) {
                    if (permissionGrantPending) {
                        SoftUseUploadController.reportCount(31858, false);
                        Toast.makeText(getApplicationContext(), R.string.soft_lock_open_permission_success, Toast.LENGTH_SHORT)
                                .show();
                        permissionGrantPending = false;
                    }
                }
            }
        }
    }

    /**
     * Asks for the three lock permissions plus outgoing-call processing. The detail rationale
     * array has four strings, matching the permission order.
     */
    private View.OnClickListener grantClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_grant_permission) {
                // Set before the request, so the next onResume can tell that the user came back
                // from granting.
                permissionGrantPending = true;
                new PermissionRequest.PermissionRequestBuilder().with(SoftLockMainActivity.this).rationaleTips(R.string.str_soft_lock_permission_rationale)
                        .permissions("AUTO_RUN", "PROCESS_PROTECT",
                                "USAGE_STATS", Manifest.permission.PROCESS_OUTGOING_CALLS)
                        .permissionDetailRationale(new int[] { R.string.str_soft_lock_permission_rationale_for_auto_run,
                                R.string.str_soft_lock_permission_rationale_for_process_protect,
                                R.string.str_soft_lock_permission_rationale_for_usage_stats,
                                R.string.str_soft_lock_permission_rationale_for_outgoing })
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                FileLog.logInfo("SoftLockMainActivity", "onAllowed");
                            }

                            @Override
                            public void onDenied(List<String> deniedPermissions) {
                                FileLog.logInfo("SoftLockMainActivity", "onDenied    " + deniedPermissions);
                            }
                        }).build().request();
            }
        }
    };

    /**
     * Reports the lock click of a known app.
     *
     * @param packageName package name of the app
     */
    private void reportLockClick(String packageName) {
        // Maps each known package to its counter, and any other package reports nothing.
        // packageName must be non-null, because equals is called on it.
        if (packageName.equals("com.tencent.mm")) {
            SoftUseUploadController.reportCount(31717, false);
        } else if (packageName.equals("com.tencent.mobileqq")) {
            SoftUseUploadController.reportCount(31715, false);
        } else if (packageName.equals(DefaultAppPackages.contactsPackage)) {
            SoftUseUploadController.reportCount(31716, false);
        } else if (packageName.equals(DefaultAppPackages.messagePackage)) {
            SoftUseUploadController.reportCount(31718, false);
        } else if (packageName.equals(DefaultAppPackages.dialerPackage)) {
            SoftUseUploadController.reportCount(31742, false);
        } else if (packageName.equals(DefaultAppPackages.galleryPackage)) {
            SoftUseUploadController.reportCount(31865, false);
        }
    }

    @Override
    protected void onUIInitFinished() {
    }

    private boolean returnFromPermissionSettings;

    @Override
    protected void onRestart() {
        super.onRestart();
        if (returnFromPermissionSettings) {
            AutoStartupReporter.reportAutoStartupVendorState();
            ToastController.release();
            returnFromPermissionSettings = false;
        }
    }

    /**
     * Set by the grant button and cleared in onResume after the success toast is shown.
     */
    private boolean permissionGrantPending = false;

}
