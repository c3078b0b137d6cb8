/*
 * Shows the cards of one shared card group, or the user's collected cards when no group id is
 * passed in, and lets the user pick cards to save, invite others through the WeChat open SDK, or
 * dissolve or leave the group. Loads start on BackgroundExecutor through JalteRioManager. Results
 * come back on GroupCallback, which posts messages to WeakHandler, so onCardListGet rebuilds the
 * adapter and the selection controls on the UI thread. Saving starts a CardRestoreTask. Handler
 * cases 16, 17 and 18 then update the progress dialog and show the result or failure dialog.
 * cardList and cardAdapter are shared by the list callbacks, the select-all toggle and the save
 * path, and cardList stays null until the first result arrives.
 */
package com.tencent.belnonor.ui.jalterio;

import app.ui.util.ClickThrottle;
import app.ui.util.SettingsLauncher;

import app.jalterio.ActivityMessageHandler;
import app.jalterio.CardRestoreTask;
import app.jalterio.JalteRioAccount;
import app.jalterio.JalteRioCallback;
import app.jalterio.JalteRioManager;
import app.jalterio.JalteRioSearchHelper;

import app.gold.model.ScoreInfo;
import app.gold.model.TaskDetail;
import app.gold.model.TaskFilter;
import app.gold.model.TaskItem;

import app.lanvevan.list.LanvevanItemAdapter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogParams;
import com.tencent.belnonor.ui.dialog.ProgressDisplayDialog;
import com.tencent.belnonor.ui.packcontact.MessageHandler;
import com.tencent.belnonor.wxapi.WeChatAppIds;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import doctor.stats.RunningState;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

import executor.BackgroundExecutor;

import network.NetworkChecker;

import ui.sync.ButtonClickListener;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the progress dialog's observer callbacks and the list rows' tap and checkbox callbacks
 * through onClick and onClickButton.
 */
public class JalteRioListActivity extends PimBaseActivity implements ProgressDisplayDialog.ProgressObserver, ButtonClickListener {
    /**
     * Intent extra keys read once by initArgs; an absent or empty group id switches the screen
     * into collected-card mode.
     */
    public static final String INTENT_EXTRA_GROUP_ID = "INTENT_EXTRA_GROUP_ID";
    public static final String INTENT_EXTRA_GROUP_NAME = "INTENT_EXTRA_GROUP_NAME";
    public static final String INTENT_EXTRA_NAME_URL = "INTENT_EXTRA_NAME_URL";
    public static final String INTENT_EXTRA_COLLECT_URL = "INTENT_EXTRA_COLLECT_URL";
    private static final String TAG = "JalteRioListActivity";
    private AndroidLTopbar topbar = null;
    private ListView cardListView = null;
    private TextView nullText = null;
    private TextView nullSubText = null;
    private TextView searchResultText = null;
    private Button saveButton = null;

    /**
     * A non-empty groupId selects the group load in loadCardList and onRestart, and isGroupOwner
     * compares it with the current open id to choose between dissolve and quit.
     */
    private String groupId = null;
    private String groupName = null;
    /**
     * Invite URL shared to WeChat by sendCollectToWx; the bottom button prefers it over
     * collectUrl.
     */
    private String nameUrl = null;
    private String collectUrl = null;
    private LinearLayout bottomLayout = null;
    private RelativeLayout mergeLayout = null;

    private Button bottomButton = null;
    private JalteRioPopupWindow titlePopup = null;
    private View exceptionLayout = null;

    private TextView exceptionText = null;
    private Button exceptionRetryButton = null;


    private ProgressDisplayDialog savingDialog = null;

    private TextView mergeTextView = null;
    private Dialog loadingDialog = null;

    private Dialog resultDialog = null;
    private LanvevanItemAdapter cardAdapter = null;
    /**
     * Replaced wholesale by each onCardListGet; it is set to an empty list when no cards arrive,
     * and the click callbacks return early while it is still null.
     */
    private List<TaskFilter> cardList = null;
    /**
     * Created last in initData, so any message posted before initData finishes would find it null.
     */
    private Handler handler = null;
    private MessageHandler contactPackHelper = null;
    /**
     * Kept in a field so onRestart can register the same instance again and onDestroy can clear
     * its references.
     */
    private JalteRioCallback groupCallback;

    private JalteRioSearchHelper cardListHelper = null;

    /**
     * Holds the activity only weakly, so queued messages do not keep a closed screen alive; a
     * message that arrives after the activity has been collected is dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<JalteRioListActivity> activityRef;

        public WeakHandler(JalteRioListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            JalteRioListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Card list forwarded by GroupCallback.onCollectCards.
                case 2:
                    activity.onCardListGet((List<TaskFilter>) msg.obj);
                    break;
                // Posted before every list result or error, so the loading spinner closes before
                // the list or error view changes.
                case 3:
                    activity.dismissLoadingDialog();
                    break;
                // Saving progress value carried in arg1.
                case 16:
                    activity.setSavingProgress(msg.arg1);
                    break;
                // Save failed: closes the progress dialog, drops the keep-screen-on flag set by
                // showSavingDialog, shows a fresh failure dialog and re-enables the save button.
                case 18: {
                    FileLog.logError(TAG, "IUnpackImportContactThreadObsv.UNPACK_IMPORT_SUCC");
                    activity.dismissSavingDialog();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    final Dialog d = activity.buildFailDialog();
                    if (d != null && !activity.isFinishing()) {
                        try {
                            d.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    activity.saveButton.setClickable(true);
                    break;
                }
                // Save finished: msg.obj is a PMessage whose arg1, arg2 and arg3 become the new,
                // illegal and skipped counts in buildResultDialog.
                case 17: {
                    FileLog.logError(TAG, "IUnpackImportContactThreadObsv.UNPACK_IMPORT_SUCC");
                    activity.dismissSavingDialog();
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // The result dialog is built once and reused, so a second success message
                    // shows the counts of the first.
                    if (activity.resultDialog == null) {
                        activity.resultDialog = activity.buildResultDialog(((PMessage) msg.obj).arg1, ((PMessage) msg.obj).arg2, ((PMessage) msg.obj).arg3);
                    }
                    if (activity.resultDialog != null && !activity.isFinishing()) {
                        try {
                            activity.resultDialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    activity.saveButton.setClickable(true);
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Both observer callbacks are empty because showSavingDialog hides the dialog's buttons and
     * makes it non-cancelable.
     */
    @Override
    public void onUserCancel(int i, boolean b) {

    }

    @Override
    public void onUserStop(int i) {

    }

    @Override
    protected void initData() {
        initArgs();
        setContentView(R.layout.layout_lanvevan_list);
        mergeLayout = (RelativeLayout) findViewById(R.id.btn_merge_auto_rlayout);
        mergeLayout.setVisibility(View.VISIBLE);
        bottomLayout = (LinearLayout) findViewById(R.id.jalterio_bottom_llyout);
        bottomLayout.setVisibility(View.INVISIBLE);
        bottomButton = (Button) findViewById(R.id.jalterio_bottom_btn);
        bottomButton.setOnClickListener(clickListener);
        bottomButton.setVisibility(View.INVISIBLE);
        saveButton = (Button) findViewById(R.id.lanvevan_save_btn);
        saveButton.setOnClickListener(clickListener);
        // Stays disabled until at least one card is checked; updateSelectState and onCardListGet
        // enable it again.
        saveButton.setEnabled(false);
        saveButton.setVisibility(View.INVISIBLE);
        mergeTextView = (TextView) findViewById(R.id.merge_text_tv);
        mergeTextView.setOnClickListener(clickListener);
        exceptionLayout = findViewById(R.id.jalterio_exception);
        exceptionText = (TextView) findViewById(R.id.jalterio_exception_tv);
        exceptionRetryButton = (Button) findViewById(R.id.jalterio_exception_fresh);
        exceptionRetryButton.setOnClickListener(clickListener);
        cardListView = (ListView) findViewById(R.id.lanvevan_list);
        cardListView.setDivider(null);
        cardListView.setAlwaysDrawnWithCacheEnabled(true);
        cardListView.setCacheColorHint(0);

        nullText = (TextView) findViewById(R.id.card_null_text);
        nullSubText = (TextView) findViewById(R.id.card_null_text_sub);
        searchResultText = (TextView) findViewById(R.id.card_null_search_result);
        initTopbar();
        initTitlePopup();
        contactPackHelper = new ActivityMessageHandler(this);
        groupCallback = new GroupCallback(this);
        JalteRioManager.getInstance().setCallback(groupCallback);
        handler = new WeakHandler(this);
    }

    /**
     * Bridges manager results to the screen through a weak reference. Each callback refreshes the
     * cached activity with isActivityAlive and returns when it is gone. View changes go through
     * runOnUiThread, while list data and spinner dismissal are posted to the handler.
     */
    private static class GroupCallback implements JalteRioCallback {
        private WeakReference<JalteRioListActivity> activityRef = null;
        private JalteRioListActivity activity = null;

        public GroupCallback(JalteRioListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Stores the strong reference in a field so the runnables below can use it; onDestroy
         * nulls both this field and the weak reference.
         */
        private boolean isActivityAlive() {
            activity = activityRef.get();
            return activity != null;
        }

        @Override
        public void onNeedAuth() {
            if (!this.isActivityAlive()) {
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupCallback.this.activity.exceptionLayout.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.setClass(GroupCallback.this.activity, JalteRioAuthActivity.class);
                    intent.putExtra("jump_from_belnonor", true);
                    GroupCallback.this.activity.startActivity(intent);
                    GroupCallback.this.activity.finish();
                }
            });
        }

        @Override
        public void onHasSubChanged(boolean hasSub) {

        }

        @Override
        public void onAuthResult(boolean success) {

        }

        @Override
        public void onCollectionCardInfo(ScoreInfo cardInfo) {

        }

        @Override
        public void onCardGroups(List<TaskItem> data) {

        }

        /**
         * Closes the spinner and hides any earlier error view. A null list sends no message 2, so
         * the current list stays on screen.
         */
        @Override
        public void onCollectCards(List<TaskFilter> data) {
            if (!this.isActivityAlive()) {
                return;
            }
            this.activity.handler.sendEmptyMessage(3);
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupCallback.this.activity.exceptionLayout.setVisibility(View.GONE);
                }
            });
            if (data != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = data;
                this.activity.handler.sendMessage(msg);
            }

        }

        @Override
        public void onError(final PMessage errorMsg) {
            if (!this.isActivityAlive()) {
                return;
            }
            this.activity.handler.sendEmptyMessage(3);

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupCallback.this.activity.exceptionLayout.setVisibility(View.VISIBLE);
                    switch (errorMsg.msgId) {
                        case -6000:
                            GroupCallback.this.activity.exceptionText.setText(R.string.lanvevan_sever_error);
                            break;
                        case 1002:
                            GroupCallback.this.activity.exceptionText.setText(R.string.lanvevan_sever_error);
                            break;
                        case 1003:
                            GroupCallback.this.activity.exceptionText.setText(R.string.lanvevan_sever_error);
                            break;
                        case 2002:
                            GroupCallback.this.activity.exceptionText.setText(R.string.lanvevan_sever_error);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onDropOutResult(final boolean isSuccess) {
            FileLog.logDebug(TAG, "onDropOutCardGroupCallback return " + isSuccess);
            if (!this.isActivityAlive()) {
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupCallback.this.activity.dismissLoadingDialog();
                    if (isSuccess) {

                        SoftUseUploadController.reportCount(30433, false);
                        FileLog.logDebug(TAG, "onDropOutCardGroupCallback()");
                        GroupCallback.this.activity.jumpToWeChatMainActivity();
                        RunningState.setRunning(false);
                        GroupCallback.this.activity.finish();
                    } else {
                        ToastUtil
                                .showToast(GroupCallback.this.activity.getString(R.string.lanvevan_toast_dissolve_tips), Toast.LENGTH_SHORT);
                    }
                }
            });
        }

        @Override
        public void onDissolveResult(final boolean isSuccess) {

            FileLog.logInfo(TAG, "onDissolveCardGroupCallback return " + isSuccess);
            if (!this.isActivityAlive()) {
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GroupCallback.this.activity.dismissLoadingDialog();
                    if (isSuccess) {

                        SoftUseUploadController.reportCount(30434, false);
                        FileLog.logDebug(TAG, "onDissolveCardGroupCallback()");
                        GroupCallback.this.activity.jumpToWeChatMainActivity();
                        GroupCallback.this.activity.finish();
                    } else {
                        ToastUtil
                                .showToast(GroupCallback.this.activity.getString(R.string.lanvevan_toast_dissolve_tips), Toast.LENGTH_SHORT);
                    }
                }
            });

        }

        @Override
        public void onUserInfo(TaskDetail userInfo) {

        }
    }

    /**
     * Missing extras leave all four fields null, which gives the collected-card title, no
     * more-menu icon and the loadCollectCards branch.
     */
    private void initArgs() {
        FileLog.logInfo(TAG, "InitArg() start");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString(INTENT_EXTRA_GROUP_ID);
            groupName = extras.getString(INTENT_EXTRA_GROUP_NAME);
            nameUrl = extras.getString(INTENT_EXTRA_NAME_URL);
            collectUrl = extras.getString(INTENT_EXTRA_COLLECT_URL);
        }
        FileLog.logInfo(TAG, "InitArg() end");
    }

    @Override
    protected void onStart() {
        super.onStart();
        FileLog.logInfo(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FileLog.logInfo(TAG, "onRestart");
        showLoadingDialog(getString(R.string.lanvevan_loading));
        JalteRioManager.getInstance().setCallback(groupCallback);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (JalteRioListActivity.this.groupId != null && JalteRioListActivity.this.groupId.length() > 0) {
                    JalteRioManager.getInstance().loadCardGroupList(groupId, groupName);
                } else {
                    JalteRioManager.getInstance().loadCollectCards();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLog.logInfo(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        FileLog.logInfo(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLog.logInfo(TAG, "onStop");
        dismissLoadingDialog();
        dismissSavingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (groupCallback instanceof GroupCallback) {
            ((GroupCallback) groupCallback).activityRef.clear();
            ((GroupCallback) groupCallback).activity = null;
        }
        DialogManager.dismissAll(JalteRioListActivity.class);
        FileLog.logInfo(TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FileLog.logInfo(TAG, "onNewIntent");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            jumpToWeChatMainActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public Handler getHandler() {
        return handler;
    }

    //保存名片
    private void collectSelectedCards() {
        RunningState.setRunning(true);
        saveButton.setClickable(false);
        SoftUseUploadController.reportCount(30376, false);
        ArrayList<String> al = new ArrayList<>();
        for (TaskFilter tmpTItem : cardList) {
            if (tmpTItem.done) {
                al.add(tmpTItem.category);
            }
        }
        saveCards(al);
    }

    /**
     * The popup's quit or dissolve entry is chosen once, when the popup is created, from the
     * ownership check at that moment.
     */
    public void initTitlePopup() {
        titlePopup = new JalteRioPopupWindow(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileLog.logDebug(TAG, "mTitlePupup");
                switch (v.getId()) {
                    case R.id.pop_contact_manage_relative: {
                        FileLog.logDebug(TAG, "initTitlePopup() 解散或退出");
                        // An owner with cards on the list gets a confirmation first; an owner with
                        // an empty list dissolves at once through confirmDissolve with no dialog.
                        if (isGroupOwner(groupId)) { //你是分享者 解散名片组
                            if (cardList != null && cardList.size() > 0) {
                                Dialog d = buildQuitDialog();
                                d.show();
                            } else {
                                confirmDissolve();
                            }
                        } else {
                            Dialog d = buildQuitDialog();
                            d.show();
                        }
                        if (titlePopup.isShowing()) {
                            titlePopup.dismiss();
                        }
                    }
                    break;
                    case R.id.pop_more_sync_relative: {
                        FileLog.logDebug(TAG, "initTitlePopup() 收集");
                        if (nameUrl != null && nameUrl.length() > 0) {
                            SoftUseUploadController.reportCount(30421, false);
                            sendCollectToWx(nameUrl);
                        }
                        if (titlePopup.isShowing()) {
                            titlePopup.dismiss();
                        }
                    }
                    break;
                }
            }
        });
        titlePopup.setAnimationStyle(android.R.style.Animation_Dialog);
        if (isGroupOwner(groupId)) {
            FileLog.logDebug(TAG, "显示解散名片组的Button");
            titlePopup.showDiscardLabel();
        } else {
            FileLog.logDebug(TAG, "显示退出名片组的Button");
            titlePopup.showQuitLabel();
        }
    }

    /**
     * Calls the throttle first and ignores the tap when checkThrottle(300) returns true, so a fast
     * double tap does not fire two actions.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (ClickThrottle.checkThrottle(300)) {
                return;
            }

            switch (v.getId()) {
                case R.id.left_edge_image_relative:
                    jumpToWeChatMainActivity();
                    finish();
                    break;
                case R.id.merge_text_tv:
                    toggleSelectAll();
                    break;
                case R.id.lanvevan_save_btn:
                    // cardList is non-null here because the save button becomes visible only after
                    // onCardListGet has assigned it.
                    if (cardList.size() > 0) {
                        collectSelectedCards();
                    }
                    break;
                case R.id.right_edge_image_relative:
                    FileLog.logDebug(TAG, "R.id.right_edge_image_relative");
                    titlePopup.showAtView(topbar.findViewById(R.id.right_edge_image_relative));
                    break;
                case R.id.jalterio_bottom_btn:
                    // nameUrl takes priority and is shared to WeChat; otherwise collectUrl opens
                    // in JalteRioWapActivity; with neither set the tap does nothing.
                    if (nameUrl != null && nameUrl.length() > 0) {
                        SoftUseUploadController.reportCount(30421, false);
                        sendCollectToWx(nameUrl);
                    } else if (collectUrl != null && collectUrl.length() > 0) {
                        SoftUseUploadController.reportCount(30421, false);
                        Intent i = new Intent();
                        i.putExtra("WCCARDURL", collectUrl);
                        i.putExtra("WCCARDTITLE", getString(R.string.lanvevan_name_title_collect));
                        i.setClass(JalteRioListActivity.this, JalteRioWapActivity.class);
                        RunningState.setRunning(false);
                        startActivity(i);
                    }
                    break;
                // Search mode opens the keyboard, hides the select-all row and shows the top bar's
                // search field; onClick later leaves this mode when a row is tapped.
                case R.id.right_image_relative:
                    FileLog.logDebug(TAG, "搜索");
                    KeyboardUtil.showSoftInput(JalteRioListActivity.this, getWindow());

                    mergeLayout.setVisibility(View.GONE);
                    topbar.setSearchBarVisible(true);
                    break;
                // The spinner is shown before the network check, so the offline path must dismiss
                // it before showing the network dialog.
                case R.id.jalterio_exception_fresh:
                    showLoadingDialog(getString(R.string.lanvevan_loading));
                    if (!NetworkChecker.isNetworkAvailable(JalteRioListActivity.this)) {
                        dismissLoadingDialog();
                        showNetErrorDialog();
                        return;
                    }
                    loadCardList();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Flips the state based on whether the adapter reports every card checked. Example: 5 cards
     * all checked → all unchecked → updateSelectState(0, 5), which disables save and shows the
     * partial-selection icon.
     */
    private void toggleSelectAll() {
        if (cardAdapter == null) {
            return;
        }
        boolean isAllChecked = !cardAdapter.isAllChecked();
        cardAdapter.setAllChecked(isAllChecked);
        if (isAllChecked) {
            updateSelectState(cardList.size(), cardList.size());
        } else {
            updateSelectState(0, cardList.size());
        }
    }

    /**
     * Save is enabled for any count above zero. The all-selected icon is shown when the counts
     * match, including 0 of 0.
     */
    private void updateSelectState(int selectedCount, int totalCount) {
        saveButton.setEnabled(selectedCount != 0);

        if (selectedCount == totalCount) {
            mergeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
        } else {
            mergeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        }
    }

    /**
     * Group mode gets the group name as title plus a more icon that opens titlePopup; collected
     * mode gets a fixed title and no menu. The search icon is added hidden and is shown only when
     * onCardListGet receives cards.
     */
    private void initTopbar() {
        topbar = (AndroidLTopbar) findViewById(R.id.lanvevan_list_topbar);

        if (groupName != null && groupName.length() > 0) {
            topbar.setTitleText(groupName);
            topbar.setRightEdgeImageView(true, clickListener, R.drawable.title_icon_more);
        } else {
            topbar.setTitleText(R.string.lanvevan_collectcard);
        }
        topbar.setLeftImageView(true, clickListener, R.drawable.pimui_back_def_white);
        topbar.setNearRightImageView(true, clickListener, R.drawable.pimui_topbar_search_def);
        topbar.setNearRightImageViewVisible(false);
    }

    /**
     * Dissolves without a confirmation, used by the owner when the list is empty. The spinner goes
     * up first, an offline device gets the network dialog instead, and the request runs off the UI
     * thread; its result arrives at GroupCallback.onDissolveResult.
     */
    private void confirmDissolve() {
        try {
            showLoadingDialog(getString(R.string.lanvevan_waiting_dialog_dissoluting));
            if (!NetworkChecker.isNetworkAvailable(JalteRioListActivity.this)) {
                dismissLoadingDialog();
                showNetErrorDialog();
                return;

            }
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileLog.logDebug(TAG, "dissolveCardGroup() Current User openID = " + getCurrentOpenId());
                    FileLog.logDebug(TAG, "dissolveCardGroup() mGroupID/mGroupName = " + groupId + " / " + groupName);
                    dissolveCardGroup3(groupId, groupName);
                }
            });
            FileLog.logDebug(TAG, "OK !!!!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onUIInitFinished() {
        if (!NetworkChecker.isNetworkAvailable(JalteRioListActivity.this)) {
            exceptionLayout.setVisibility(View.VISIBLE);
            showNetErrorDialog();
            return;
        }
        showLoadingDialog(getString(R.string.lanvevan_loading));
        loadCardList();
    }

    /**
     * Runs the manager load off the UI thread; the result or error returns through GroupCallback,
     * which also closes the spinner.
     */
    private void loadCardList() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (groupId != null && groupId.length() > 0) {
                    JalteRioManager.getInstance().loadCardGroupList(groupId, groupName);
                } else {
                    JalteRioManager.getInstance().loadCollectCards();
                }
            }
        });
    }

    @Override
    public void onClick(int position, View v, Object data) {
        if (cardList == null) {
            return;
        }
        SoftUseUploadController.reportCount(30378, false);
        if (topbar.isSearchBarVisible()) {
            topbar.setSearchBarVisible(false);
            KeyboardUtil.hideSoftInput(JalteRioListActivity.this);

            mergeLayout.setVisibility(View.VISIBLE);
            TaskFilter tcard = (TaskFilter) cardAdapter.getItem(position);
            cardAdapter.setItems(cardList);
            cardAdapter.notifyDataSetChanged();
            // Starts at -1 so the first increment makes it index 0 of the loop.
            int positionQ = -1;
            for (TaskFilter t : cardList) {
                positionQ++;
                if (t != null && t.tag.equals(tcard.tag)) {
                    break;
                }
            }
            if (positionQ < cardList.size()) {
                cardListView.requestFocusFromTouch();
                cardListView.setSelection(positionQ);
                TaskFilter tcard2 = (TaskFilter) cardAdapter.getItem(positionQ);
                tcard2.done = true;
                cardAdapter.notifyDataSetChanged();

                saveButton.setEnabled(true);
                // After checking the card, the select-all icon is recomputed over the whole list:
                // it shows all-selected only when every card is done.
                boolean flag = true;
                for (TaskFilter t : cardList) {
                    if (!t.done) {
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    mergeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
                } else {
                    mergeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
                }
            }

        } else {
            // Outside search mode a tap opens the card's page, using its tag as the URL and its
            // keyword plus a suffix string as the title.
            TaskFilter card = (TaskFilter) data;
            Intent i = new Intent();
            i.putExtra("WCCARDURL", card.tag);
            i.putExtra("WCCARDTITLE", card.keyword + getString(R.string.lanvevan_name_title_name));
            i.setClass(JalteRioListActivity.this, JalteRioWapActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onClickButton(int position, View v, Object data) {
        if (cardList == null) {
            return;
        }
        int count = 0;

        if (topbar.isSearchBarVisible()) {
            onClick(position, null, data);
        } else {
            for (TaskFilter tmpTItem : cardList) {
                if (tmpTItem.done) {
                    count++;
                }
            }

            updateSelectState(count, cardList.size());
        }
    }

    /**
     * When offline it undoes collectSelectedCards' button lock and running flag before showing the
     * network dialog. Otherwise it shows the progress dialog and starts a restore task built from
     * the selected category names, with contactPackHelper passed in.
     */
    private void saveCards(ArrayList<String> category) {
        if (!NetworkChecker.isNetworkAvailable(JalteRioListActivity.this)) {
            saveButton.setClickable(true);
            RunningState.setRunning(false);
            showNetErrorDialog();
            return;
        }
        showSavingDialog();
        CardRestoreTask task = CardRestoreTask.CardRestoreTaskFactory.createFromNames(contactPackHelper, category, groupName);
        task.start();
    }

    public void setBotomRLayoutVisiable() {
        mergeLayout.setVisibility(View.VISIBLE);
    }


    /**
     * With no cards it leaves an empty non-null list, hides the list and save controls, and shows
     * empty-state text and a bottom button whose wording depends on group or collected mode. With
     * cards it builds a new adapter and search helper over the new list. Save is enabled when any
     * card is done, and the all-selected icon shows when every card is done.
     */
    private void onCardListGet(List<TaskFilter> l) {
        FileLog.logInfo(TAG, "onBCCollectGet()");
        if (l == null || l.size() < 1) {
            topbar.setNearRightImageViewVisible(false);
            topbar.setSearchBarVisible(false);
            cardList = new ArrayList<>();
            cardListView.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
            saveButton.setVisibility(View.INVISIBLE);
            bottomButton.setVisibility(View.VISIBLE);
            nullText.setVisibility(View.VISIBLE);
            nullSubText.setVisibility(View.VISIBLE);
            if (groupId != null && groupId.length() > 0) {
                nullText.setText(R.string.lanvevan_name_null_msg);
                nullSubText.setText(R.string.lanvevan_name_null_msg_sub);
                bottomButton.setText(getString(R.string.lanvevan_name_null_button));
            } else {
                nullText.setText(R.string.lanvevan_collect_null_msg);
                nullSubText.setText(R.string.lanvevan_collect_null_msg_sub);
                bottomButton.setText(getString(R.string.lanvevan_collect_null_button));
            }
            return;
        }
        topbar.setNearRightImageViewVisible(true);
        bottomLayout.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);
        bottomButton.setVisibility(View.INVISIBLE);
        cardList = l;
        // Runs before the adapter is replaced, while the old adapter still holds the previous
        // list, so checks made before a reload carry over to matching cards.
        if (cardAdapter != null) {
            copySelectState(cardAdapter.getItems(), l);
        }
        cardAdapter = new LanvevanItemAdapter(JalteRioListActivity.this, JalteRioListActivity.this, cardList);
        cardListView.setAdapter(cardAdapter);
        cardListView.setVisibility(View.VISIBLE);
        cardListHelper = new JalteRioSearchHelper(JalteRioListActivity.this, topbar, cardListView, mergeTextView, searchResultText);
        cardListHelper.setCards(cardList);
        nullText.setVisibility(View.INVISIBLE);
        nullSubText.setVisibility(View.INVISIBLE);

        boolean flag = true;
        for (TaskFilter t : cardAdapter.getItems()) {
            if (t.done) {
                saveButton.setEnabled(true);
            } else {
                flag = false;
            }
        }
        if (flag) {
            mergeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.select_icon_whlie, 0);
        } else {
            mergeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discard_select, 0);
        }
    }

    /**
     * For each old card, the first new card with an equal category takes its done value; new cards
     * with no match keep their own. The nested scan costs old size × new size comparisons. Any
     * exception, such as a null category, is swallowed and returns false, and the caller ignores
     * the result.
     */
    private boolean copySelectState(List<TaskFilter> oldList, List<TaskFilter> newList) {
        try {
            if (oldList == null || newList == null) {
                return false;
            }
            int oldLength = oldList.size();
            int newLen = newList.size();
            for (int i = 0; i < oldLength; i++) {
                for (int j = 0; j < newLen; j++) {
                    if (newList.get(j).category.equals(oldList.get(i).category)) {
                        newList.get(j).done = oldList.get(i).done;
                        break;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Offline shows the network dialog and sends nothing. When not logged in and the W_C_C_P_N
     * preference is still at its default true, the preference is cleared and
     * JalteRioPublicNumberActivity opens once; the share is still sent after that.
     */
    private void sendCollectToWx(String wxUrl) {
        FileLog.logInfo(TAG, "onCollectSendToWX():" + wxUrl);
        if (!NetworkChecker.isNetworkAvailable(JalteRioListActivity.this)) {
            showNetErrorDialog();
            return;
        }
        if (!JalteRioManager.getInstance().isLoggedIn() && SharedPrefsSettings.getInstance().getBoolean("W_C_C_P_N", true)) {
            FileLog.logDebug(TAG, "提醒小伙伴or在当前名片组内收集，没有关注公众号");
            SharedPrefsSettings.getInstance().putBoolean("W_C_C_P_N", false);
            Intent i = new Intent(JalteRioListActivity.this, JalteRioPublicNumberActivity.class);
            startActivity(i);
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = wxUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getString(R.string.card_share_invited);
        if (TextUtils.isEmpty(groupName)) {
            msg.description = getString(R.string.card_collect_invited);
        } else {
            msg.description = groupName + getString(R.string.card_collect_invited);
        }
        // The thumbnail is the wccardshare drawable, recompressed as JPEG at quality 80 into
        // thumbData.
        Resources res = this.getResources();
        BitmapDrawable
                draw =
                (BitmapDrawable) res.getDrawable(R.drawable.wccardshare);
        Bitmap thumb = draw.getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        msg.thumbData = baos.toByteArray();

        // Sends a webpage message to a chat session, using the app id from WeChatAppIds and the
        // transaction tag collect.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "collect";
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(this, WeChatAppIds.getAppId());
        api.sendReq(req);
    }

    // 保存的进度框
    private void showSavingDialog() {
        dismissSavingDialog();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioListActivity.class);
        savingDialog = new ProgressDisplayDialog(this, new DialogParams());
        savingDialog.setObserverAndType(this, 1);
        savingDialog.hideBtns();
        savingDialog.setTitleRes(R.string.lanvevan_dialog_saving_title, R.string.lanvevan_dialog_saving_msg);

        savingDialog.setCancelable(false);
        savingDialog.setIndeterminate(false);
        savingDialog.show();

    }

    //解散名片组
    final private void dissolveCardGroup3(String GID, String GName) {
        JalteRioManager.getInstance().dissolveCardGroup2(GID, GName);

    }

    //退出名片组
    final private void dropOutCardGroup3(String GID, String cuOpenID, String GName) {
        JalteRioManager.getInstance().dropOutCardGroup2(GID, cuOpenID, GName);

    }


    /**
     * Ownership means the group id equals the current open id. Example: an empty group id or an
     * empty open id gives false.
     */
    private boolean isGroupOwner(String groupID) {
        if (TextUtils.isEmpty(groupID)) {
            return false;
        }
        String cuOpenID = getCurrentOpenId();
        // Equals: the open id is non-empty and equal to groupID.
        return !(TextUtils.isEmpty(cuOpenID) || !cuOpenID.equals(groupID));
    }

    private String getCurrentOpenId() {
        return JalteRioAccount.loadOpenId();
    }

    /**
     * Title, text and confirm label depend on ownership. Confirm checks ownership again, shows the
     * matching spinner, closes everything when offline, and otherwise runs dissolve or drop-out on
     * BackgroundExecutor.
     */
    private Dialog buildQuitDialog() {
        String title = getString(R.string.lanvevan_dialog_quit_title);
        String secondaryText;
        String rightText;
        if (isGroupOwner(groupId)) {
            secondaryText = getString(R.string.lanvevan_dialog_dissolution_text);
            rightText = getString(R.string.lanvevan_dialog_dissolution);
        } else {
            secondaryText = getString(R.string.lanvevan_dialog_text);
            rightText = getString(R.string.str_update_exit);
        }
        String leftString = this.getString(R.string.soft_restore_download_cancel);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioListActivity.class);
        builder.setMessage(title).setSecondaryMessage(secondaryText)
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            if (isGroupOwner(groupId)) {
                                FileLog.logDebug(TAG, "dissolving...");
                                showLoadingDialog(getString(R.string.lanvevan_waiting_dialog_dissoluting));
                            } else {
                                FileLog.logDebug(TAG, "dropouting...");
                                showLoadingDialog(getString(R.string.lanvevan_waiting_dialog_quiting));
                            }
                            if (!NetworkChecker.isNetworkAvailable(JalteRioListActivity.this)) {
                                dialog.dismiss();
                                dismissLoadingDialog();
                                showNetErrorDialog();
                                return;

                            }
                            BackgroundExecutor.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (isGroupOwner(groupId)) {
                                        FileLog.logDebug(TAG, "dissolveCardGroup() Current User openID = " + getCurrentOpenId());
                                        FileLog.logDebug(TAG, "dissolveCardGroup() mGroupID/mGroupName = " + groupId + " / " + groupName);
                                        dissolveCardGroup3(groupId, groupName);
                                    } else {
                                        FileLog.logDebug(TAG, "dropOutCardGroup() Current User openID = " + getCurrentOpenId());
                                        FileLog.logDebug(TAG, "dropOutCardGroup() mGroupID/mGroupName = " + groupId + " / " + groupName);
                                        dropOutCardGroup3(groupId, getCurrentOpenId(), groupName);
                                    }
                                }
                            });
                            FileLog.logDebug(TAG, "OK !!!!");
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }).setNegativeButton(leftString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    FileLog.logDebug(TAG, "Cancel ...");
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        });
        return builder.create(2);
    }

    /**
     * Example: newNum 3, illegelNum 1, skipNum 2 → sIsModifyContact is set, 4 is reported, and the
     * title reads 3 added with 3 others. newNum 0 gives the no-add title whatever the other
     * counts. Confirm returns to JalteRioMainActivity, clears RunningState and finishes.
     */
    private Dialog buildResultDialog(int newNum, int illegelNum, int skipNum) {
        String title = null;
        String leftString = null;
        if (newNum + illegelNum > 0) {
            JalteRioMainActivity.sIsModifyContact = true;
            SoftUseUploadController.reportIntPair(30377, newNum + illegelNum);
        }

        if (newNum > 0) {
            int secLen = illegelNum + skipNum;
            if (secLen > 0) {
                title = getString(R.string.lanvevan_dialog_title_add_update, newNum, secLen);
            } else {
                title = getString(R.string.lanvevan_dialog_title_add, newNum);
            }
            leftString = getString(R.string.str_new_feature_btn_confirme);
        } else {
            title = getString(R.string.lanvevan_dialog_title_no_add);
            leftString = getString(R.string.str_new_feature_btn_confirme);
        }

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioListActivity.class);
        builder.setMessageRes(R.string.lanvevan_dialog_title).setSecondaryMessage(title).setPositiveButton(leftString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                    jumpToWeChatMainActivity();
                    RunningState.setRunning(false);
                    JalteRioListActivity.this.finish();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

        });
        return builder.create(1);
    }

    /**
     * OK clears RunningState and opens JalteRioMainActivity; this path does not finish this
     * activity.
     */
    protected Dialog buildFailDialog() {
        Dialog d = null;
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioListActivity.class);
        builder.setMessageRes(R.string.lanvevan_dialog_fail_title)
                .setSecondaryMessageRes(R.string.lanvevan_dialog_fail_msg)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                            RunningState.setRunning(false);
                            jumpToWeChatMainActivity();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                });
        d = builder.create(1);
        return d;
    }

    /**
     * Ignored when no saving dialog exists or the screen is closing; exceptions from the dialog
     * are logged and dropped.
     */
    private void setSavingProgress(int progress) {
        if (savingDialog == null || isFinishing()) {
            return;
        }
        try {
            savingDialog.setProgress(progress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Skipped when the dialog is absent, already hidden, or the activity is finishing.
     */
    private void dismissSavingDialog() {
        if (savingDialog == null || !savingDialog.isShowing() || isFinishing()) {
            return;
        }
        try {
            savingDialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The single button opens the system settings through SettingsLauncher; the dialog is shown at
     * once.
     */
    private void showNetErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioListActivity.class);
        builder.setSecondaryMessageRes(R.string.dialog_net_access_err).setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingsLauncher.openSettings(JalteRioListActivity.this);

                    }

                });
        Dialog netErrDialog = builder.create(1);
        netErrDialog.show();
    }

    /**
     * Each call replaces the loadingDialog reference with a new cancelable dialog, so
     * dismissLoadingDialog acts on the most recent one.
     */
    private void showLoadingDialog(String info) {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, JalteRioListActivity.class);
        builder.setSecondaryMessage(info).setCancelable(true);
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing JalteRioMainActivity forward and closes the
     * activities stacked above it.
     */
    public void jumpToWeChatMainActivity() {
        Intent intent = new Intent(JalteRioListActivity.this, JalteRioMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
