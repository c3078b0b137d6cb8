/*
 * Shows groups of contacts loaded by ContactMergeManager, lets the user choose which contacts to
 * delete, and carries out the deletion. onUIInitFinished checks the network and the login, then
 * runs HeinzSyncRunnable in the background. Its results come back through resultCallback to
 * showContacts, which fills the adapter and sets the buttons on the UI thread. While the load
 * runs, ActivityHandler drives a loading overlay that scrolls avatars and cycles contact names,
 * until data has arrived and a minimum number of ticks has passed. Deletion runs from the confirm
 * dialog to performDelete, a permission check, ContactLoadRunnable, a UI refresh and possibly a
 * backup prompt. Leaving the page sets the result code and reports the outcome.
 */
package com.tencent.belnonor.apps.multiphonecontact.ui;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.SettingsLauncher;
import app.ui.util.UiTaskManager;
import app.ui.util.WeChatShare;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenProblemHandler;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.AvatarVerticalScrollView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.belnonor.ui.newsync.syncmain.syncjumptask.SyncTask;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountApiProvider;
import account.AccountInfoApi;
import app.AppContext;
import contact.vcard.ContactHelper;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;
import healthcheck.DoctorUtil;
import login.LoginHelper;
import contact.merge.ContactGroup;
import contact.merge.ContactInfo;
import contact.merge.ContactMergeManager;
import network.NetworkChecker;
import app.postlogin.ReturnOkAndFinishTask5;
import prefs.SharedPrefsSettings;
import app.reddot.RedDotManager;
import app.startup.task.ContactChangeRefreshTask;
import app.config.strategy.ConfigStrategyFactory;
import app.transfer.BackupItem;

/**
 * Views are only touched on the UI thread. resultCallback, HeinzSyncRunnable, ContactLoadRunnable
 * and loadDisplayNames run work on other threads and hand view updates back through runOnUiThread.
 */
public class MultiPhoneContactActivity extends PimBaseActivity {
    /* Result code set when contacts were deleted and the page was opened from the detect page */
    public static final int MULTI_PHONE_CONTACT = 10001;

    private static final String TAG = MultiPhoneContactActivity.class.getSimpleName();
    /**
     * Replaced with a new instance by every showContacts call. It is true when at least one
     * selected contact is also marked ignored, and toggleSmartSelect flips it. It stays null until
     * showContacts has run once.
     */
    private AtomicBoolean smartSelected;
    private TextView tipsText;
    private TextView noDataText;
    private Button noDataButton;
    private Button contactButton;
    /**
     * Read from the launching intent in initData. handleBackActivity uses it to choose between
     * MULTI_PHONE_CONTACT and RESULT_OK, and when it is true showBackupSuggestIfNeeded never shows
     * its dialog.
     */
    private boolean jumpFromDetect;
    private MultiPhoneContactGuidAnimation guidAnimation;
    private Dialog loadingDialog;
    private TextView smartFilterText;
    private LinearLayout orderLayout;
    private boolean contactsDeleted;
    private ContactMergeManager mergeManager;
    /**
     * Makes sure checkPermissionAndLoad(0) runs at most once, whether initData or
     * GuidAnimationListener reaches it first.
     */
    private boolean autoSyncTriggered;
    /**
     * Copied from the fromHardup flag each time showContacts runs. It is passed to syncContacts,
     * picks the report id after a deletion, and is inverted before it goes to reportResults in
     * onDestroy.
     */
    private boolean localDeleteMode;
    /**
     * Set to true by every selection change the adapter reports and never set back to false.
     * onDestroy forwards it to reportResults.
     */
    private boolean allChecked;
    private View smartSelectLayout;
    /**
     * Receives load results from mergeManager, possibly off the UI thread. what 0 and 3 carry the
     * contact groups, 1 means the login has expired and 2 means a load error. Cases 1 and 2 wrap
     * their view changes in runOnUiThread. Case 0 can call showContacts directly because
     * showContacts does its own switch to the UI thread.
     */
    private ContactMergeManager.ResultCallback resultCallback = new ContactMergeManager.ResultCallback() {
        @Override
        public void onResult(int what, final ArrayList<ContactGroup> data, final boolean fromHardup) {
            switch (what) {
                case 3:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dataLoaded = true;

                            // The order entry is made visible only for account type 10. For other
                            // accounts it keeps whatever visibility the layout gives it.
                            if (AccountApiProvider.getAccount().getAccountType() == 10) {
                                SoftUseUploadController.reportCount(31355, false);

                                orderLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    // falls through: the loaded list is shown as well
                case 0:
                    // Null and empty results take the same path: an empty list goes to
                    // showContacts so that the no-data text appears, and the red dot and problem
                    // 106 are cleared.
                    if (data == null || data.size() <= 0) {
                        MultiPhoneContactActivity.this.dataLoaded = true;
                        RedDotManager.getInstance().setMainPluginRedDot(false);
                        showContacts(new ArrayList<ContactGroup>(), false);
                        PelbeRenProblemHandler.updateProblem(106, false, 0);
                    } else {
                        SoftUseUploadController.reportCount(31129, false);
                        // fromHardup becomes showContacts' localDelete flag, which switches the
                        // page into the local-delete layout.
                        showContacts(data, fromHardup);
                        PelbeRenProblemHandler.updateProblem(106, true, data.size());
                    }
                    return;
                case 1:
                    FileLog.logDebug(TAG, "Result_LoginKey_Expire");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            dataLoaded = true;
                            showLoginExpired();
                        }
                    });
                    return;
                case 2:
                    runOnUiThread(new Runnable() {
                        public void run() {
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setText(R.string.new_engine_t3_sys_error);
                            noDataButton.setVisibility(View.VISIBLE);
                            dataLoaded = true;
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    };
    private MultiPhoneContactAdapter adapter;
    /**
     * Shared by the delete button, the no-data button, the smart-select row and the loading
     * overlay with its cancel button. The overlay's own id matches no case, so a tap on it is
     * taken by the overlay and does nothing. This keeps taps from reaching the list underneath.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_multi_phone_contact: {
                    SoftUseUploadController.reportCount(31224, false);

                    // Nothing is deleted here; performDelete runs only from the positive button of
                    // this dialog.
                    createDeleteConfirmDialog().show();
                }
                break;
                case R.id.button_multi_phone_contact_nodata: {
                    handleBackActivity();
                }
                break;
                case R.id.linear_multiphone_smart_select: {
                    toggleSmartSelect();
                }
                break;
                case R.id.loading_animation_cancel:
                    SoftUseUploadController.reportCount(31218, false);
                    if (!MultiPhoneContactActivity.this.isFinishing()) {
                        finish();
                    }
                    break;
            }
        }
    };
    /**
     * Passed to avatarScrollView every time showLoadingAnimation binds the overlay.
     */
    private int[] avatarResIds = new int[]{
        R.drawable.loading_animation_avatar_1,
        R.drawable.loading_animation_avatar_2,
        R.drawable.loading_animation_avatar_3,
        R.drawable.loading_animation_avatar_4,
        R.drawable.loading_animation_avatar_5,
        R.drawable.loading_animation_avatar_6,
    };
    private View loadingView;
    private AvatarVerticalScrollView avatarScrollView;
    private TextView loadingTipsText;
    /**
     * Used for two things: the minimum number of animation ticks before the overlay may hide, and
     * the largest number of contacts loadDisplayNames queries for overlay text.
     */
    private final int maxWaitCount = 30;
    /**
     * Synchronized because loadDisplayNames adds to it on a background thread while
     * ActivityHandler reads it on the UI thread.
     */
    private List<String> displayNames = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Counts overlay ticks. It is incremented only in updateLoadingAnimation and never reset, so
     * when the overlay is shown again later it can hide as soon as data arrives.
     */
    private int waitCount = 0;
    private int tickIntervalMs = 100;
    /**
     * Each message with what 1 is one overlay tick. updateLoadingAnimation keeps at most one
     * pending at a time.
     */
    private final Handler animationHandler = new ActivityHandler(this);
    /**
     * Set to true by every result path, and back to false by showLoadingAnimation. The overlay
     * cannot hide while it is false.
     */
    private boolean dataLoaded = false;
    /** True between onStop and the next onResume; the backup suggestion is not shown then. */
    private boolean isInBackground = false;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            jumpFromDetect = intent.getBooleanExtra("JUMP_From_DETECT_ACTIVITY", false);
        }

        // Created before any load starts. The background runnables also create one if it is null,
        // which makes them independent of initData having run.
        mergeManager = new ContactMergeManager();
        mergeManager.setCallback(resultCallback);
        mergeManager.setReportEnabled(true);

        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_multi_phone_contact);

        initTopBar();

        smartSelectLayout = findViewById(R.id.linear_multiphone_smart_select);
        tipsText = (TextView) findViewById(R.id.textview_multi_phone_contact_tips);
        smartFilterText = (TextView) findViewById(R.id.textView_multiphone_smart_filter);
        noDataText = (TextView) findViewById(R.id.textview_multi_phone_contact_nodata);
        noDataButton = (Button) findViewById(R.id.button_multi_phone_contact_nodata);
        noDataButton.setOnClickListener(clickListener);

        adapter = new MultiPhoneContactAdapter(getApplicationContext());
        adapter.setListener(new ContactSelectListener());
        ListView listview = (ListView) findViewById(R.id.listview_multi_phone_contact);
        listview.setDivider(null);
        listview.setAdapter(adapter);

        contactButton = (Button) findViewById(R.id.button_multi_phone_contact);
        contactButton.setOnClickListener(clickListener);
        smartSelectLayout.setOnClickListener(clickListener);

        orderLayout = (LinearLayout) findViewById(R.id.linearlayout_multiphone_order);
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump2MultiPhoneOrderActivity();
            }
        });

        guidAnimation = (MultiPhoneContactGuidAnimation) findViewById(R.id.multiphonecontact_guid);
        guidAnimation.setOnFinishListener(new GuidAnimationListener());
        // When the M_C_I_F_U preference is set, onUIInitFinished skips the guide animation, so the
        // permission check is started here instead. Otherwise it is left to GuidAnimationListener
        // when the guide finishes.
        if (SharedPrefsSettings.getInstance().getBoolean("M_C_I_F_U", false)) {
            if (autoSyncTriggered) {
                return;
            }
            autoSyncTriggered = true;
            checkPermissionAndLoad(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isInBackground = true;
    }

    @Override
    protected void onUIInitFinished() {
        // The guide plays only when the flag is unset, the user is logged in and the platform
        // supports animation.
        if (!SharedPrefsSettings.getInstance().getBoolean("M_C_I_F_U", false)) {
            if (AccountApiProvider.getAccount().isLogined()) {
                if (PlatformInfo.isAnimationSupported()) {
                    guidAnimation.setVisibility(View.VISIBLE);
                    guidAnimation.startGuide();
                }
            }
        }

        // These two run side by side: loadContacts starts the overlay and the real load, and
        // loadDisplayNames gathers the names the overlay cycles through.
        loadContacts();
        loadDisplayNames();

        SoftUseUploadController.reportCount(31137, false);
        SoftUseUploadController.reportCount(31219, false);
    }

    private void initTopBar() {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.multi_phone_contact_top_bar);
        topbar.setTitleText(getString(R.string.setting_multi_phone_contact));
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackActivity();
            }
        });
    }

    /**
     * type 0 checks read permission for the first view of the page. type 1 checks write and delete
     * permission right before a deletion and, if allowed, starts it. Both paths end in
     * handlePermissionResult.
     */
    private void checkPermissionAndLoad(final int type) {
        Intent intent = getIntent();
        boolean isJumpFromContactArrangement = intent.getBooleanExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", false);
        //如果是从整理联系人进入的
        if (isJumpFromContactArrangement) {
            FileLog.logInfo(TAG, "ContactPermissionCheckUtil : handlePermissionResultFromCache");
            //从缓存中获取结果
            handlePermissionResult(type);
        } else {
            //从后台获取结果
            ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
                @Override
                public void onResult(boolean isDeny) {
                    FileLog.logInfo(TAG, "bundle");
                    new PermissionResultCallback(type).onResult(isDeny);
                }
            }, false);
        }
    }

    /**
     * Reads both deny flags on the calling thread, which can be a background thread in the
     * checkContactPermissionDenyInBackground path, then acts on the UI thread.
     */
    private void handlePermissionResult(final int type) {
        final boolean deny = ContactPermissionCheckUtil.isContactReadDeny();
        final boolean writeDeny = ContactPermissionCheckUtil.isContactWriteAndDeleteDeny();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    // Type 0 only sends the user to the permission tips when reading is denied.
                    // When reading is allowed nothing happens here, because loadContacts already
                    // started the load.
                    case 0:
                        if (deny) {
                            SoftUseUploadController.reportCount(31259, false);
                            jumpToPermissionTips();
                        }
                        break;
                    case 1:
                        // With write or delete denied, the loading dialog opened by performDelete
                        // is dismissed here, because ContactLoadRunnable, which would otherwise
                        // dismiss it, never starts.
                        if (writeDeny) {
                            SoftUseUploadController.reportCount(31259, false);
                            DoctorUtil.setHasMultiPhoneContact(false);
                            jumpToPermissionTips();

                            MultiPhoneContactActivity.this.dismissLoadingDialog();
                        } else {
                            BackgroundExecutor.getInstance().execute(new ContactLoadRunnable());
                        }
                        break;
                }
            }
        });
    }

    private void jumpToPermissionTips() {
        PermissionTipsActivity.jump2Me(this, AppContext.context.getString(R.string.setting_multi_phone_contact), 2);
    }

    /**
     * Checks run in this order: network first, then the account. Only when both pass does the
     * overlay appear and the background load start.
     */
    private void loadContacts() {
        FileLog.logInfo(TAG, "heinz getContactList");
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            AccountInfoApi facade = AccountApiProvider.getAccount();
            if (facade == null || !facade.isLogined()) {
                // showLoginExpired starts a login with request code 35, and onActivityResult picks
                // the flow up from there.
                showLoginExpired();
            } else {
                showLoadingAnimation();
                // 执行读取
                BackgroundExecutor.getInstance().execute(new HeinzSyncRunnable());
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * Carries the action type into the background permission callback. It ignores isDeny and
     * defers to handlePermissionResult.
     */
    private class PermissionResultCallback implements ContactPermissionCheckUtil.ContactDenyCallback {
        private int actionType;

        public PermissionResultCallback(int actionType) {
            this.actionType = actionType;
        }

        @Override
        public void onResult(boolean isDeny) {
            handlePermissionResult(actionType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 35 is the login started by showLoginExpired. A missing or still logged-out
        // account ends the page; otherwise the error UI is cleared and the load is retried.
        if (requestCode == 35) {
            AccountInfoApi facade = AccountApiProvider.getAccount();
            if (facade == null || !facade.isLogined()) {
                // 登录失败
                Toast.makeText(this, R.string.str_tm_rollback_loginkey_expired, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (noDataText != null) {
                    noDataText.setText("");
                }
                if (noDataButton != null) {
                    noDataButton.setVisibility(View.INVISIBLE);
                }
                if (!SharedPrefsSettings.getInstance().getBoolean("M_C_I_F_U", false)) {
                    if (PlatformInfo.isAnimationSupported()) {
                        guidAnimation.setVisibility(View.VISIBLE);
                        guidAnimation.startGuide();
                    }
                }

                // This also sets dataLoaded back to false, so the overlay stays up until the
                // retried load reports through resultCallback.
                showLoadingAnimation();

                // 这在后台去读取合并联系人，不阻塞主界面
                BackgroundExecutor.getInstance().execute(new HeinzSyncRunnable(), "read_multi_phone_contact");
            }
        } else if (requestCode == 43) {
            // For request 43 only a cancelled result is acted on: it closes the page.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the list controls and shows the expired-login text, then opens the login flow. Its
     * result comes back to onActivityResult with request code 35.
     */
    private void showLoginExpired() {
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.str_tm_rollback_loginkey_expired);
        noDataButton.setVisibility(View.VISIBLE);
        contactButton.setVisibility(View.INVISIBLE);
        tipsText.setVisibility(View.INVISIBLE);
        smartSelectLayout.setVisibility(View.INVISIBLE);

        UiTaskManager.setTask(35);
        LoginHelper.getInstance().login(this, 35, new ReturnOkAndFinishTask5());
    }

    private void showNetworkError() {
        // Showing and then hiding binds the overlay views and clears the tick just scheduled. The
        // overlay ends up hidden and avatarScrollView non-null, so later ticks are not skipped.
        showLoadingAnimation();
        hideLoadingAnimation();

        noDataText.setVisibility(View.VISIBLE);
        noDataText.setText(R.string.synccontact_network_tips);
        noDataButton.setVisibility(View.VISIBLE);
        contactButton.setVisibility(View.INVISIBLE);
        tipsText.setVisibility(View.INVISIBLE);
        smartSelectLayout.setVisibility(View.INVISIBLE);

        showNetworkSettingsDialog();
    }

    /**
     * The positive button opens the system settings through SettingsLauncher, and the page stays
     * open behind it.
     */
    private void showNetworkSettingsDialog() {
        DialogBuilder builder = new DialogBuilder(this, this.getClass());
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err)
        .setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
        .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsLauncher.openSettings(MultiPhoneContactActivity.this);
            }
        });
        builder.create(1).show();
    }

    @Override
    public void finish() {
        super.finish();
        BackgroundExecutor.getInstance().execute(new ContactChangeRefreshTask());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes all dialogs built with this class as owner, then reports the final groups and
        // flags through mergeManager.
        DialogManager.dismissAll(this.getClass());

        if (mergeManager != null) {
            mergeManager.reportResults(adapter.getGroups(), contactsDeleted, !localDeleteMode, allChecked);
        }
    }

    /**
     * Stores the current time under D_L_T_D_M_P_C_S and sets mu_c_a before the deletion starts.
     * The loading dialog shown here stays up until ContactLoadRunnable or the permission-denied
     * branch dismisses it.
     */
    private void performDelete() {
        SharedPrefsSettings.getInstance().putLong("D_L_T_D_M_P_C_S", System.currentTimeMillis());

        SoftUseUploadController.reportCount(31067, false);

        RedDotManager.getInstance().setMainPluginRedDot(false);

        SharedPrefsSettings.getInstance().putBoolean("mu_c_a", true);
        showLoadingDialog(R.string.str_multi_phone_contact_delete_loading);

        checkPermissionAndLoad(1);
    }

    /**
     * The selection count and smartSelected are worked out on the calling thread; every view
     * change is posted to the UI thread. Example: two groups whose selected contacts are A
     * (ignored) and B give a count of 2 and set smartSelected, so the button reads "label(2)" and
     * the filter shows the cancel text.
     */
    private void showContacts(final ArrayList<ContactGroup> groups, final boolean localDelete) {
        localDeleteMode = localDelete;

        AtomicInteger selectedContacts = new AtomicInteger(0);
        smartSelected = new AtomicBoolean(false);
        for (ContactGroup group : groups) {
            for (ContactInfo contact : group.contacts) {
                if (contact.selected) {
                    selectedContacts.incrementAndGet();
                    if (contact.ignored) {
                        smartSelected.set(true);
                    }
                }
            }
        }

        runOnUiThread(() -> {
            adapter.setShowRecent(localDelete);
            // Local-delete mode shows its own tips text, hides smart select and always enables the
            // adapter.
            if (localDelete) {
                tipsText.setText(R.string.str_multi_phone_contact_delete_local_tips);
                smartSelectLayout.setVisibility(View.INVISIBLE);
                adapter.setEnabled(true);
            } else {
                smartSelectLayout.setVisibility(View.VISIBLE);
            }

            contactButton.setText(getString(R.string.str_multi_phone_contact_button));
            // An empty list shows the no-data text and button instead of the list controls. The
            // adapter still gets the empty list below.
            if (groups == null || groups.size() == 0) {
                tipsText.setVisibility(View.INVISIBLE);
                smartSelectLayout.setVisibility(View.INVISIBLE);
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(R.string.str_multi_phone_contact_nodata);
                noDataButton.setVisibility(View.VISIBLE);
            } else {
                contactButton.setVisibility(View.VISIBLE);

                tipsText.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.INVISIBLE);
                noDataButton.setVisibility(View.INVISIBLE);

                // Smart select appears only when the strategy 100017 flag multiPhoneSmallSelect is
                // on and the page is not in local-delete mode.
                if (ConfigStrategyFactory.getStrategy100017().getGlobalParams().multiPhoneSmallSelect && !localDelete) {
                    smartSelectLayout.setVisibility(View.VISIBLE);
                } else {
                    smartSelectLayout.setVisibility(View.INVISIBLE);
                }

                // With at least one contact already selected, the button is enabled and shows the
                // count. String.valueOf on the AtomicInteger gives its current number.
                if (selectedContacts.get() > 0) {
                    adapter.setEnabled(true);
                    contactButton.setEnabled(true);
                    contactButton.setText(getString(R.string.str_multi_phone_contact_button) + "(" + String.valueOf(selectedContacts) + ")");
                    if (smartSelected.get()) {
                        smartFilterText.setText(getString(R.string.str_multi_phone_contact_alligent_select_cancel));
                    } else {
                        smartFilterText.setText(getString(R.string.str_multi_phone_contact_alligent_select));
                    }
                } else {
                    // With nothing selected, the adapter and the button are both disabled until
                    // the user picks contacts or toggles smart select.
                    adapter.setEnabled(false);
                    smartFilterText.setText(getString(R.string.str_multi_phone_contact_alligent_select));
                    contactButton.setEnabled(false);
                }
            }
            adapter.setGroups(groups);
            // The main red dot stays lit only while there is at least one group.
            RedDotManager.getInstance().setMainPluginRedDot(groups.size() > 0);
            adapter.notifyDataSetChanged();
            dataLoaded = true;
        });
    }

    /**
     * Adapter callbacks. Selection changes keep the delete button's count up to date, and phone
     * taps open the confirmation dialog.
     */
    class ContactSelectListener implements MultiPhoneContactAdapter.SelectionListener {
        @Override
        public void onSelectionCountChanged(int selectedContacts) {
            FileLog.logInfo(TAG, "isAllCheck() is = " + selectedContacts);
            allChecked = true;
            SoftUseUploadController.reportCount(31222, false);
            // Example: 3 selected gives an enabled button with "label(3)"; 0 disables it and
            // restores the plain label.
            if (selectedContacts > 0) {
                contactButton.setEnabled(true);
                contactButton.setText(getString(R.string.str_multi_phone_contact_button) + "(" + selectedContacts + ")");
            } else {
                contactButton.setEnabled(false);
                contactButton.setText(getString(R.string.str_multi_phone_contact_button));
            }
            // The filter text goes back to the select label after a manual change, but
            // smartSelected keeps its value.
            smartFilterText.setText(getString(R.string.str_multi_phone_contact_alligent_select));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onPhoneClicked(BackupItem item) {
            if (item == null) {
                return;
            }
            SoftUseUploadController.reportCount(31360, false);
            confirmPhoneNumberByWechat(item);
        }
    }

    /**
     * Runs the deletion off the UI thread on the groups currently held by the adapter, then
     * updates the list on the UI thread. An exception from syncContacts is only logged, and
     * whatever ended up in removed is still applied.
     */
    private class ContactLoadRunnable implements Runnable {
        @Override
        public void run() {
            if (mergeManager == null) {
                mergeManager = new ContactMergeManager();
                mergeManager.setCallback(resultCallback);
                mergeManager.setReportEnabled(true);
            }

            ArrayList<ContactGroup> removed = new ArrayList<>();
            // syncContacts fills removed with the groups it deleted. The UI is only updated when
            // at least one group was removed; otherwise only the loading dialog is dismissed.
            try {
                mergeManager.syncContacts(getApplicationContext(), adapter.getGroups(), removed, localDeleteMode);
            } catch (Exception e) {
                FileLog.logError(TAG, "syncContacts e = " + e.getMessage());
            }

            if (removed.size() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Set once groups were removed. handleBackActivity and onDestroy read it to
                        // choose the result code and the report.
                        contactsDeleted = true;
                        ArrayList<ContactGroup> groups = adapter.getGroups();
                        // Removes the deleted groups from the adapter's own list, which is then
                        // set again and redrawn.
                        groups.removeAll(removed);

                        if (localDeleteMode) {
                            // The report id depends on the mode; the third value is the number of
                            // removed groups.
                            SoftUseUploadController.reportIntTriple(31274, 1, removed.size());
                        } else {
                            SoftUseUploadController.reportIntTriple(31270, 1, removed.size());
                        }

                        // All groups gone: the page switches to the no-data state.
                        if (groups.size() == 0) {
                            contactButton.setVisibility(View.INVISIBLE);
                            contactButton.setText(getString(R.string.str_multi_phone_contact_button));
                            tipsText.setVisibility(View.INVISIBLE);
                            smartSelectLayout.setVisibility(View.INVISIBLE);
                            noDataText.setVisibility(View.VISIBLE);
                            noDataText.setText(R.string.str_multi_phone_contact_nodata);
                            noDataButton.setVisibility(View.VISIBLE);
                        } else {
                            // Groups remain but their earlier selection no longer applies, so the
                            // button is disabled until the user selects again.
                            contactButton.setText(getString(R.string.str_multi_phone_contact_button));
                            contactButton.setEnabled(false);
                        }
                        // Saves the number of remaining groups under mu_c_d_c.
                        SharedPrefsSettings.getInstance().putInt("mu_c_d_c", groups.size());

                        adapter.setGroups(groups);
                        adapter.notifyDataSetChanged();

                        dismissLoadingDialog();

                        DoctorUtil.setHasMultiPhoneContact(false);
                        // Runs after contactsDeleted has been set, which showBackupSuggestIfNeeded
                        // requires.
                        showBackupSuggestIfNeeded();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }
    }

    /**
     * Starts the load only; the groups and any error come back through resultCallback.
     */
    private final class HeinzSyncRunnable implements Runnable {
        @Override
        public void run() {
            if (mergeManager == null) {
                mergeManager = new ContactMergeManager();
                mergeManager.setCallback(resultCallback);
                mergeManager.setReportEnabled(true);
            }
            FileLog.logInfo(TAG, "heinz run");
            mergeManager.loadMultiPhoneContacts(getApplicationContext(), true);
        }
    }

    /**
     * Switches between selecting exactly the ignored contacts and deselecting them, then recounts
     * for the delete button. Example: a group with A (ignored) and B. Turning it on selects A and
     * clears B, count 1. Turning it off clears A, and B stays unselected, count 0.
     */
    private void toggleSmartSelect() {
        final ArrayList<ContactGroup> groups = adapter.getGroups();
        int selectedContacts = 0;

        if (smartSelected.get()) {
            SoftUseUploadController.reportCount(31220, false);

            smartFilterText.setText(getString(R.string.str_multi_phone_contact_alligent_select));
            adapter.setEnabled(false);
            for (ContactGroup group : groups) {
                for (ContactInfo contact : group.contacts) {
                    // Turning it off keeps any manual selection of contacts that are not ignored
                    // and counts those.
                    if (contact.selected && contact.ignored) {
                        contact.selected = false;
                    }
                    if (contact.selected) {
                        selectedContacts++;
                    }
                }
            }
            adapter.setHideSummary(true);
        } else {
            SoftUseUploadController.reportCount(31221, false);

            smartFilterText.setText(getString(R.string.str_multi_phone_contact_alligent_select_cancel));
            adapter.setEnabled(true);
            for (ContactGroup group : groups) {
                for (ContactInfo contact : group.contacts) {
                    // Turning it on overwrites every selection: only ignored contacts end up
                    // selected.
                    if (contact.ignored) {
                        contact.selected = true;
                        selectedContacts++;
                    } else {
                        contact.selected = false;
                    }
                }
            }
            adapter.setHideSummary(false);
        }
        adapter.notifyDataSetChanged();
        // The flag flips only after both loops, so during the loop the branch taken matches the
        // state before the tap.
        smartSelected.set(!smartSelected.get());
        if (selectedContacts > 0) {
            contactButton.setEnabled(true);
            contactButton.setText(getString(R.string.str_multi_phone_contact_button) + "(" + selectedContacts + ")");
        } else {
            contactButton.setEnabled(false);
            contactButton.setText(getString(R.string.str_multi_phone_contact_button));
        }
    }


    private Dialog createDeleteConfirmDialog() {
        DialogBuilder builder = new DialogBuilder(this, this.getClass());
        builder.setMessageRes(R.string.str_warmtip_title)
        .setSecondaryMessageRes(R.string.str_multi_phone_contact_delete_affirm)
        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(31223, false);
                performDelete();
            }
        }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create(2);
    }

    /**
     * A new dialog is built only when none is showing, so repeated calls do not stack dialogs. It
     * cannot be cancelled, so only dismissLoadingDialog closes it.
     */
    private void showLoadingDialog(int titleRes) {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            DialogBuilder builder = new DialogBuilder(this, this.getClass());
            builder.setSecondaryMessageRes(titleRes).setCancelable(false);
            loadingDialog = builder.create(3);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Does nothing when the page is already finishing.
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The prompt appears only when the page was not opened from the detect page, is in the
     * foreground, and has deleted contacts.
     */
    private void showBackupSuggestIfNeeded() {
        if (jumpFromDetect) {
            return;
        }

        if (isInBackground) {
            return;
        }
        if (!contactsDeleted) {
            return;
        }
        Dialog v = createBackupSuggestDialog();
        if (v != null) {
            v.show();
        }
    }

    private Dialog createBackupSuggestDialog() {
        DialogBuilder mDialogBuilder = new DialogBuilder(this, this.getClass());
        mDialogBuilder.setMessageRes(R.string.str_multi_phone_contact_success_suggest_backup_tittle)
        .setSecondaryMessageRes(R.string.str_multi_phone_contact_success_suggest_backup)
        // 现在立即前往
        .setPositiveButtonRes(R.string.str_merge_finish_gotobackup,
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLog.logInfo(TAG, "backToMain");

                UiTaskManager.setTask(15);

                dialog.dismiss();

                Intent intent = new Intent(MultiPhoneContactActivity.this.getApplicationContext(), MiuiJumpUtil.getHomeActivityClass());
                // FLAG_ACTIVITY_CLEAR_TOP means that if the home activity is already in the task,
                // the activities above it are closed and it receives this intent. The SyncTask
                // goes along as a parcelable under EXTRA_SERIALIZABLE.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SyncTask task = new SyncTask();
                Bundle bundle = new Bundle();
                bundle.putParcelable("EXTRA_SERIALIZABLE", task);
                intent.putExtras(bundle);
                MultiPhoneContactActivity.this.startActivity(intent);
                finish();
            }
        })
        .setNegativeButtonRes(R.string.str_merge_finish_notbackup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 暂时不备份
                dialog.dismiss();
            }
        });
        return mDialogBuilder.create(2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleBackActivity so that the result code and health flags are set
        // before finishing. The event is not passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackActivity();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Before finishing, records whether groups remain, in DoctorUtil and under problem 106. If
     * anything was deleted, it sets a result code that depends on where the page was opened from.
     * A deletion always clears the multi-phone flag, even when groups remain.
     */
    private void handleBackActivity() {
        FileLog.logInfo(TAG, "handleBackActivity()");

        ArrayList<ContactGroup> groups = adapter.getGroups();
        if (groups != null) {
            if (groups.size() > 0) {
                DoctorUtil.setHasMultiPhoneContact(true);
                PelbeRenProblemHandler.updateProblem(106, true, groups.size());
            } else {
                DoctorUtil.setHasMultiPhoneContact(false);
                PelbeRenProblemHandler.updateProblem(106, false, 0);
            }
        }
        if (jumpFromDetect) {
            if (contactsDeleted) {
                setResult(MULTI_PHONE_CONTACT);
                DoctorUtil.setHasMultiPhoneContact(false);
            }
        } else {
            if (contactsDeleted) {
                setResult(RESULT_OK);
                DoctorUtil.setHasMultiPhoneContact(false);
            }
        }
        finish();
    }

    /**
     * Holds the activity weakly, so a pending delayed tick does not keep a destroyed activity in
     * memory. A message arriving after the activity is collected is dropped.
     */
    private static final class ActivityHandler extends Handler {
        private WeakReference<MultiPhoneContactActivity> activityRef;

        ActivityHandler(MultiPhoneContactActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MultiPhoneContactActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg == null) {
                return;
            }

            if (msg.what == 1) {
                // waitCount is read before updateLoadingAnimation increments it, so the avatars
                // scroll on ticks where it is 3, 8, 13 and so on, once every five ticks.
                if (activity.waitCount % 5 == 3) {
                    activity.avatarScrollView.startScroll();
                }
                activity.loadingTipsText.setText(activity.nextDisplayName(activity.waitCount));

                // Schedules the next tick or hides the overlay. The message being handled has
                // already been removed, so hasMessages does not block this.
                activity.updateLoadingAnimation();
            }
        }
    }

    /**
     * Any exception from starting the order page is caught and printed, and the user stays on this
     * page.
     */
    private void jump2MultiPhoneOrderActivity() {
        FileLog.logInfo(TAG, "jump2MultiPhoneOrderActivity()");

        try {
            SoftUseUploadController.reportCount(31356, false);

            startActivity(new Intent(this, SmartParseOrderActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check whether phone number valid by wechat
     */
    private void confirmPhoneNumberByWechat(final BackupItem iEntity) {
        // Only logs the contact's source id; the user's choice is handled in showConfirmDialog.
        FileLog.logInfo(TAG, "confirmPhoneNumberByWechat(): contact id = " + iEntity.getSourceId());
        showConfirmDialog(iEntity);
    }

    /**
     * show the confirm dialog
     */
    private void showConfirmDialog(final BackupItem iEntity) {
        if (iEntity == null) {
            return;
        }

        final TwoBtnWithIconDialog dialog = new TwoBtnWithIconDialog(this);

        dialog.setOnCloseClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logInfo(TAG, "setOnCloseClick");
                dialog.dismiss();
            }
        });

        dialog.setOnWechatClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logInfo(TAG, "setOnWechatClick");
                try {
                    SoftUseUploadController.reportCount(31362, false);

                    // Builds the share text from the header string plus one number per line,
                    // skipping empty ones. Example: header, "111", "", "222" gives header +
                    // "111\r\n222", because the last line break is removed below.
                    List<String> phoneNumberList = getPhoneNumbers(iEntity);
                    if (phoneNumberList != null) {
                        int phoneNumberListSize = phoneNumberList.size();
                        if (phoneNumberListSize > 0) {
                            FileLog.logInfo(TAG, "phoneNumberList.size = " + phoneNumberListSize);

                            StringBuilder shareContentSb = new StringBuilder();
                            // If the string resource cannot be read, the built-in literal is used
                            // as the header.
                            try {
                                shareContentSb.append(getString(R.string.phone_number_wechat_content));
                            } catch (Throwable e) {
                                shareContentSb.append("Hey！ 我的通讯录里有好几个你的号码，用哪个可以和你保持联系啊？\r\n");
                                e.printStackTrace();
                            }

                            for (String phoneNumber : phoneNumberList) {
                                if (TextUtils.isEmpty(phoneNumber)) {
                                    continue;
                                }
                                FileLog.logInfo(TAG, "phoneNumber = " + phoneNumber);
                                shareContentSb.append(phoneNumber);
                                shareContentSb.append("\r\n");
                            }

                            String shareContent = shareContentSb.toString();
                            if (shareContent.endsWith("\r\n")) {
                                shareContent = shareContent.substring(0, shareContent.lastIndexOf("\r\n"));
                            }
                            FileLog.logInfo(TAG, "shareContent = " + shareContent);

                            // The toast appears only when shareText returns true. No numbers, or
                            // an empty list, means nothing is shared.
                            if (WeChatShare.shareText(false, shareContent)) {
                                Toast.makeText(MultiPhoneContactActivity.this, R.string.pack_contacts_opening_wechat, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Throwable e) {
                    FileLog.logError(TAG, "throwable = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        });

        dialog.seOnSmsClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logInfo(TAG, "setOnWechatClick");
                SoftUseUploadController.reportCount(31363, false);

                List<String> phoneNumberList = getPhoneNumbers(iEntity);
                FileLog.logInfo(TAG, "iEntity.getId() = " + iEntity.getSourceId());

                // This loop only logs the numbers; sendSms does its own filtering.
                if (phoneNumberList != null) {
                    for (String phoneNumber : phoneNumberList) {
                        if (TextUtils.isEmpty(phoneNumber)) {
                            continue;
                        }
                        FileLog.logInfo(TAG, "phoneNumber = " + phoneNumber);
                    }
                }

                // A failure to start the SMS activity becomes a short toast rather than a crash.
                try {
                    sendSms(phoneNumberList);
                } catch (Exception e) {
                    FileLog.logError(TAG, "e = " + e.getMessage());
                    e.printStackTrace();
                    ToastUtil.showToastByResId(R.string.phone_number_sms_open_fail, Toast.LENGTH_SHORT);
                }
            }
        });

        SoftUseUploadController.reportCount(31361, false);
        dialog.show();
    }

    /**
     * send sms by the phone number list
     */
    private void sendSms(List<String> phoneNumberList) throws Exception {
        if (phoneNumberList != null) {
            int phoneNumberListSize = phoneNumberList.size();
            if (phoneNumberListSize > 0) {
                FileLog.logInfo(TAG, "phoneNumberListSize = " + phoneNumberListSize);

                StringBuilder phoneNumberSb = new StringBuilder();
                for (String phoneNumber : phoneNumberList) {
                    if (TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }
                    FileLog.logInfo(TAG, "phoneNumber = " + phoneNumber);
                    phoneNumberSb.append(phoneNumber);
                    phoneNumberSb.append(";");
                }

                String phoneNumberSendStr = phoneNumberSb.toString();
                if (phoneNumberSendStr.endsWith(";")) {
                    phoneNumberSendStr = phoneNumberSendStr.substring(0, phoneNumberSendStr.length() - 1);
                }
                FileLog.logInfo(TAG, "phoneNumberSendStr = " + phoneNumberSendStr);

                Intent intentSms = new Intent(Intent.ACTION_VIEW);
                intentSms.putExtra("address", phoneNumberSendStr);
                try {
                    // If the body resource cannot be read, the built-in literal is used instead.
                    intentSms.putExtra("sms_body", getString(R.string.phone_number_sms_content));
                } catch (Throwable e) {
                    intentSms.putExtra("sms_body", "Hey！ 我的通讯录里有好几个你的号码，所以发短信确认下这个号码是否能和你保持联系，" +
                                          "收到请回复哟：）【来自 QQ同步助手】");
                    e.printStackTrace();
                }
                intentSms.setType("vnd.android-dir/mms-sms");
                startActivity(intentSms);
                // Reported only when startActivity returned without throwing; a throw goes to the
                // caller's catch.
                SoftUseUploadController.reportCount(31365, false);
            }
        }
    }

    private List<String> getPhoneNumbers(BackupItem iEntity) {
        return ContactHelper.getPhoneNumbers(iEntity);
    }

    /**
     * Starts the first permission check when the guide animation finishes, unless initData has
     * already started it.
     */
    private class GuidAnimationListener implements MultiPhoneContactGuidAnimation.FinishListener {
        @Override
        public void onFinish() {
            if (MultiPhoneContactActivity.this.autoSyncTriggered) {
                return;
            }
            MultiPhoneContactActivity.this.autoSyncTriggered = true;
            MultiPhoneContactActivity.this.checkPermissionAndLoad(0);
        }
    }

    /**
     * Turns the tick count into an index that wraps around. Example: 4 names and waitCount 6 give
     * index 2. An empty list gives "", so the text is cleared.
     */
    private String nextDisplayName(int waitCount) {
        if (displayNames == null || displayNames.isEmpty()) {
            return "";
        }

        return displayNames.get(waitCount % displayNames.size());
    }

    /**
     * Binds the overlay views again on each call and makes the overlay visible. It clears
     * dataLoaded so the overlay waits for the coming load, then schedules the first tick.
     */
    private void showLoadingAnimation() {
        SoftUseUploadController.reportCount(31217, false);

        loadingView = findViewById(R.id.loading_animation);
        loadingView.setOnClickListener(clickListener);
        // Alpha 204 of 255 is 80 percent opaque black.
        loadingView.setBackgroundColor(Color.argb(204, 0, 0, 0));
        findViewById(R.id.loading_animation_cancel).setOnClickListener(clickListener);

        avatarScrollView = findViewById(R.id.loading_animation_avatar);
        avatarScrollView.setAvatars(avatarResIds);

        loadingTipsText = findViewById(R.id.loading_animation_tips);
        loadingView.setVisibility(View.VISIBLE);

        dataLoaded = false;
        updateLoadingAnimation();
    }

    private void hideLoadingAnimation() {
        // Drops any pending tick first, so no late message restarts the scroll after the overlay
        // is hidden.
        animationHandler.removeMessages(1);
        if (avatarScrollView != null) {
            avatarScrollView.stopScroll();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps one tick chain alive at tickIntervalMs. It stops when the page is finishing, when the
     * overlay has never been bound, or when a tick is already queued. It hides only when data is
     * loaded and waitCount has passed maxWaitCount. From a fresh start, the call at about 3100 ms,
     * with waitCount at 31, is the first that can hide it.
     */
    private void updateLoadingAnimation() {
        if (this.isFinishing()) {
            return;
        }

        if (avatarScrollView == null) {
            return;
        }

        if (animationHandler.hasMessages(1)) {
            return;
        }

        if (dataLoaded && waitCount > maxWaitCount) {
            hideLoadingAnimation();
        } else {
            waitCount++;
            animationHandler.sendEmptyMessageDelayed(1, tickIntervalMs);
        }
    }

    /**
     * Collects overlay text on a background thread. Nothing is added when the contact id list or
     * the query result is null or empty, and the overlay text then stays empty.
     */
    private void loadDisplayNames() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<Long> ids = ContactHelper.getAllEntityIds();
                if (ids == null || ids.isEmpty()) {
                    return;
                }

                // Queries at most maxWaitCount contacts. Example: 100 ids give subList(0, 30); 12
                // ids give all 12.
                List<BackupItem> contacts = ContactHelper.queryContacts(ids.subList(0, ids.size() > maxWaitCount ? maxWaitCount : ids.size()),
                                                                           BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL, false);
                if (contacts == null || contacts.isEmpty()) {
                    return;
                }

                for (BackupItem contact : contacts) {
                    String name = ContactHelper.getDisplayName(contact);
                    String phone = ContactHelper.getFirstPhone(contact);
                    if (!StringUtil.isBlank(name) && !StringUtil.isBlank(phone)) {
                        // Entries read "phone, name" when both are present, or just the name.
                        // Contacts without a name are skipped even if they have a phone.
                        displayNames.add(String.format("%s, %s", phone, name));
                    } else if (!StringUtil.isBlank(name)) {
                        displayNames.add(name);
                    }
                }

                contacts.clear();
            }
        });
    }
}
