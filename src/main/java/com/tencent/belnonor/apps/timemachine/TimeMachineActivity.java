/*
 * Shows the cloud versions of the user's contacts that can be restored, and lets the user pick one
 * to roll back to. getTimeMachines either reuses the cached version list or starts a fetch on a
 * background executor. The fetch callback stores the list, reloads the local contact and group
 * counts, and posts a close message carrying the server result code. UiHandler runs on the
 * activity's looper and turns each message code into UI work: a loading dialog, the version list,
 * an empty view, an error layout with a toast, or the restore confirmation dialog. Choosing an
 * item sets selectedPosition and selectedVersionId before the confirmation dialog is built, and
 * confirming it starts the rollback activity.
 */
package com.tencent.belnonor.apps.timemachine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.components.RefreshListView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.AppContext;
import app.transfer.ContactDao;
import dao.DaoFactory;
import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;
import ui.adapter.TimeMachineListAdapter;

/**
 * The main ui of the time machine entrance
 */
@Deprecated
public class TimeMachineActivity
        extends PimBaseActivity
        implements RefreshListView.RefreshListener
{
    /**
     * 关闭弹出框、更新ListView
     */
    public static final int TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST = 100;

    /**
     * 获取时光倒流版本列表，请求新版本列表的时候用
     */
    public static final int TIMEMACHINE_DIALOG_LOADING_TM = 102;
    /**
     * 时光倒流回退确认
     */
    public static final int TIMEMACHINE_DIALOG_MAKESURE = 103;
    /**
     * 网络不可用
     */
    public static final int TIMEMACHINE_DIALOG_NET_ERR = 104;

    // 对话框ID
    public static final int DIALOG_ID_TIPS = 1;

    // 顶部栏
    private AndroidLTopbar topbar;

    // 列表
    private RefreshListView listView = null;

    /**
     * These two labels show the device's own contact and group counts next to the version list,
     * filled from the static counters below.
     */
    private TextView localContactView = null;
    private TextView localGroupView = null;
    /**
     * The counts are static, so they outlive one activity instance and a new instance can show the
     * last loaded numbers in initData before its own fetch returns; -1 means never loaded and the
     * label is left untouched.
     */
    private static int localContactNum = -1;
    private static int localGroupNum = -1;

    /**
     * The list layout and the detail layout are shown together, and the exception layout replaces
     * both when the fetch fails.
     */
    private LinearLayout rollbackVersionsLayout = null;
    private RelativeLayout exceptionLayout = null;
    private RelativeLayout detailLayout = null;

    /**
     * 时光倒流版本列表的适配器
     */
    private TimeMachineListAdapter adapter = null;

    /**
     * 记录时光倒流版本列表，展示和重新选定列表的时候用
     */
    private List<TimeMachineVersionInfo> versions = null;

    /**
     * 回复期望选定的id
     */
    private int selectedVersionId = -1;

    // 弹出框等待动画
    private Dialog loadingDialog;
    /**
     * Index into versions of the item the user picked; getDialog reads
     * versions.get(selectedPosition), so it must be set by the item click before
     * TIMEMACHINE_DIALOG_MAKESURE is handled.
     */
    private int selectedPosition = -1;

    /**
     * It is created during field initialisation, so it is bound to the looper of the thread that
     * builds the activity; background work reaches the views only by posting messages here.
     */
    private final Handler handler = new UiHandler(this);

    // 显示版本列表
    private void showVersionList()
    {
        // Hides the error layout and shows the list and detail areas, then rebinds the adapter.
        exceptionLayout.setVisibility(View.GONE);
        rollbackVersionsLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        refreshVersionList();
    }

    private void refreshVersionList()
    {
        // The pull-to-refresh header is reset before the empty check, so a refresh that returns
        // nothing still stops the header's loading state.
        listView.resetHeader();
        if (versions == null || versions.size() == 0) {
            return;
        }

        adapter.setVersions(versions);
        adapter.notifyDataSetChanged();

    }

    /**
     * 获取本地时光倒流
     */
    public void getTimeMachines(final boolean forceFresh)
    {
        // A forced refresh, or a list with no restorable entry, triggers a fetch; for example, a
        // list holding only ids -1000 and -999 counts as empty and is fetched again. Otherwise the
        // cached list is shown at once without a network call.
        if (forceFresh || !hasValidVersions(versions)) {
            sendMessageWhat(TIMEMACHINE_DIALOG_LOADING_TM);
            fetchTimeMachines();

        }
        else if (hasValidVersions(versions)) {
            showVersionList();
        }
    }

    /**
     * Called from the fetch callback before the close message is posted, so the handler reads
     * counts that are already updated; if the DAO comes back null, the contact count keeps its
     * previous value.
     */
    private void loadLocalCounts()
    {
        ContactDao contactDao = DaoFactory.createDao(1);
        if (contactDao != null) {
            localContactNum = contactDao.queryNumber();
        }
        // 获取分组
        localGroupNum = SYSContactGroupDao.getInstance(this).count();

    }

    private void sendMessageWhat(int msgIndex)
    {
        // arg1 defaults to 0, which the close-message handler treats as success.
        sendMessageWithArg(msgIndex, 0);
    }

    private void sendMessageWithArg(int what, int arg)
    {
        // arg1 carries the server result code to the handler for the close message.
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg;
        handler.sendMessage(msg);
    }

    /**
     * A static nested class holds no implicit reference to the activity, and the WeakReference
     * lets a finished activity be collected while messages are still queued.
     */
    private static final class UiHandler extends Handler
    {
        UiHandler(TimeMachineActivity activity)
        {
            super();
            this.activityRef = new WeakReference<TimeMachineActivity>(activity);
        }

        private WeakReference<TimeMachineActivity> activityRef;

        @Override
        public void handleMessage(Message msg)
        {
            // If the activity has already been collected, the message is dropped.
            TimeMachineActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST: {

                    // The dialog is dismissed only while it is showing and the activity is still
                    // alive; any exception from dismiss is logged so the list update below still
                    // runs.
                    if (activity.loadingDialog != null && activity.loadingDialog.isShowing() && !activity.isFinishing()) {
                        try {
                            activity.loadingDialog.dismiss();
                        } catch (Exception e) {
                            FileLog.logError("TimeMachineActivity", "TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST:" + e.toString());
                        }
                    }
                    FileLog.logError("TimeMachineActivity", "获取本地人数回来");
                    {
                        // A -1 sentinel leaves the label as it was, for example when the contact
                        // DAO could not be created.
                        if (localContactNum != -1) {
                            activity.localContactView.setText(localContactNum + "");
                        }
                        if (localGroupNum != -1) {
                            activity.localGroupView.setText(localGroupNum + "");
                        }
                    }

                    // This is message.msgId from the fetch callback: 0 means success and any other
                    // value picks the error text below.
                    int errCode = msg.arg1;
                    if (errCode == 0) {
                        // On success with an empty or null list, a separate "no versions" view is
                        // shown instead, and the list layouts keep their current visibility.
                        if (activity.versions != null && activity.versions.size() != 0) {
                            //显示版本列表
                            activity.showVersionList();
                        }
                        else {
                            activity.findViewById(R.id.tm_net_return_success_but_timemachine_null).setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        // On failure the list is swapped for the exception layout, and its retry
                        // button calls getTimeMachines(true) to force a new fetch with the loading
                        // dialog.
                        activity.rollbackVersionsLayout.setVisibility(View.GONE);
                        activity.exceptionLayout.setVisibility(View.VISIBLE);
                        activity.detailLayout.setVisibility(View.GONE);
                        Button bn = (Button) activity.findViewById(R.id.tm_exception_fresh);
                        if (bn != null) {
                            bn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    activity.getTimeMachines(true);
                                }

                            });
                        }
                        // Result codes map to messages: 602 keeps the network-failure text, and
                        // any unlisted code gets the unknown-error text with the code appended;
                        // for example, code 7 becomes that string followed by "7".
                        int strId = R.string.str_login_error_network_fail;
                        switch (errCode) {
                            case 602: {
                                break;
                            }
                            case 601: {
                                strId = R.string.str_tm_rollback_param_error;
                                break;
                            }
                            case 5: {
                                strId = R.string.str_tm_rollback_server_maintance;
                                break;
                            }
                            case 200: {
                                strId = R.string.str_sync_server_err_no_errorcode;
                                break;
                            }
                            case 3: {
                                strId = R.string.str_tm_rollback_version_limit;
                                break;
                            }
                            case 2: {
                                strId = R.string.str_tm_rollback_loginkey_expired;
                                break;
                            }
                            default: {
                                FileLog.logError("TimeMachineActivity", "get timemachine error code : " + errCode);
                                strId = R.string.str_tm_rollback_unknown_error;
                                break;
                            }
                        }
                        String strToast = activity.getString(strId);
                        if (strId == R.string.str_tm_rollback_unknown_error) {
                            strToast += errCode;
                        }
                        Toast.makeText(activity, strToast, Toast.LENGTH_SHORT).show();
                    }
                    // The last-update time is saved after every completed fetch, whether it
                    // succeeded or failed.
                    activity.saveLastUpdateTime();
                    break;
                }
                case TIMEMACHINE_DIALOG_LOADING_TM: {
                    // The loading dialog always appears. The first-use tips dialog is added only
                    // while the preference is still false, and the tips dialog's confirm button
                    // sets it to true.
                    activity.showLoadingDialog();
                    if (!SharedPrefsSettings
                            .getInstance()
                            .getBoolean("TIMEMACHINE_RECYCLE_SHOW_TIPS", false) && !activity.isFinishing()) {
                        activity.showDialog(DIALOG_ID_TIPS);
                    }
                    break;
                }
                case TIMEMACHINE_DIALOG_MAKESURE: {
                    // A new confirmation dialog is built each time from the currently selected
                    // version, so it always reflects the latest selection.
                    Dialog dialog = activity.getDialog(TIMEMACHINE_DIALOG_MAKESURE);
                    if (dialog == null || activity.isFinishing())
                        return;
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        FileLog.logError("TimeMachineActivity", "TIMEMACHINE_DIALOG_MAKESURE:" + e.toString());
                    }
                    break;
                }
                // Posted by the confirm button when there is no network, after that dialog has
                // been dismissed.
                case TIMEMACHINE_DIALOG_NET_ERR:
                    Toast.makeText(activity, R.string.str_login_error_network_fail, Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    // 是否有可回退的版本（不计 id 为 -1000 和 -999 的项）
    private boolean hasValidVersions(List<TimeMachineVersionInfo> vers)
    {
        // Returns true as soon as any entry has an id other than -1000 or -999. For example,
        // [-1000, -999] gives false and [-1000, 42] gives true.
        if (vers == null || vers.size() == 0) {
            return false;
        }
        for (TimeMachineVersionInfo v : vers) {
            if (v.getId() == -1000 || v.getId() == -999) {
                continue;
            }
            else {
                return true;
            }
        }
        return false;
    }

    /**
     * 显示载入时光倒流
     */
    private void showLoadingDialog()
    {
        // Showing a dialog on a finishing activity is skipped entirely.
        if (isFinishing())
            return;

        // Any previous loading dialog is dismissed and dropped first, so repeated fetches never
        // stack two of them.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                FileLog.logError("TimeMachineActivity", "showTimeMachineLoadingDialog():" + e.toString());
            }
            loadingDialog = null;
        }
        // The builder is given the activity class, the same key that onBackPressed passes to
        // DialogManager.dismissAll.
        DialogBuilder builder = new DialogBuilder(TimeMachineActivity.this, getClass());
        //现在点击返回按钮，也不取消拉取版本列表的任务
        builder.setMessageRes(R.string.str_timemachine_loading)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                    }
                });
        // The dialog is not cancelable, so the back key neither closes it nor stops the fetch;
        // only the close message dismisses it.
        loadingDialog = builder.create(3);
        loadingDialog.show();
    }

    protected void saveLastUpdateTime()
    {
        // The wall-clock time is stored in milliseconds under the TIMEMACHINE_LAST_UPDATE key.
        SharedPrefsSettings.getInstance().putLong("TIMEMACHINE_LAST_UPDATE", System.currentTimeMillis());

    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Activity.showDialog calls this only the first time an id is used and then reuses the
        // result, so the tips dialog is built once per activity.
        switch (id) {
            case DIALOG_ID_TIPS:
                return showTipsDialog();
        }
        return null;
    }

    // 首次使用云回退的提示
    public Dialog showTipsDialog()
    {

        // 弹框样式
        View view = LayoutInflater.from(this).inflate(R.layout.time_machine_recycle_info_dialog, null);
        // Combines a message with the inflated custom layout; the positive button records that the
        // tips have been seen.
        DialogBuilder builder = new DialogBuilder(TimeMachineActivity.this, getClass());
        builder
                .setMessageRes(R.string.dialog_two_way_to_restore)
                .setCustomView(view)
                .setOutlined(true)
                .setPositiveButtonRes(R.string.str_new_feature_btn_confirme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // 记录已经不是首次使用
                        SharedPrefsSettings.getInstance().putBoolean("TIMEMACHINE_RECYCLE_SHOW_TIPS", true);
                        dialog.dismiss();
                    }
                });

        return builder.create(8);
    }

    public Dialog getDialog(int type)
    {
        FileLog.logDebug("TimeMachineActivity", "timemachineDialogMakesure=" + type);
        // The builder uses the activity class as its key, like the other dialogs, so the back-key
        // dismissAll covers this one too.
        final DialogBuilder builder = new DialogBuilder(this, getClass());
        View v = getLayoutInflater().inflate(R.layout.pimui_dialog_timemachine_detail_view, null, false);
        // Throws if selectedPosition is still -1 or out of range, so callers must set it from an
        // item click first.
        TimeMachineVersionInfo versionInfo = versions.get(selectedPosition);
        ((TextView) v.findViewById(R.id.dialog_timemachine_contact_num)).setText(versionInfo.getContactCount()
                + "");
        ((TextView) v.findViewById(R.id.dialog_timemachine_group_num)).setText(versionInfo.getGroupCount()
                + "");

        // The timestamp is in seconds and is multiplied by 1000L to get milliseconds in long
        // arithmetic. The pattern has no separator between date and time, so characters 0–9 are
        // always the date (4+1+2+1+2) and the rest is "HH:mm".
        final String dotDateTime = new SimpleDateFormat("yyyy.MM.ddHH:mm")
                .format(new Date(versionInfo.getTimestamp() * 1000L));
        // The dash-separated version is split the same way for the dialog's date and time fields,
        // while the dot version goes into the intent extras.
        String lineDateTime = new SimpleDateFormat("yyyy-MM-ddHH:mm")
                .format(new Date(versionInfo.getTimestamp() * 1000L));
        String deviceModel = versionInfo.getModel();
        // A null or whitespace-only model falls back to the localized "unknown device" text.
        if (deviceModel == null || deviceModel.trim().length() == 0) {
            deviceModel = getString(R.string.str_tm_unknown_device);
        }
        ((TextView) v.findViewById(R.id.dialog_timemachine_model)).setText(deviceModel);
        ((TextView) v.findViewById(R.id.dialog_timemachine_date)).setText(lineDateTime.substring(0, 10));
        ((TextView) v.findViewById(R.id.dialog_timemachine_time)).setText(lineDateTime.substring(10));
        builder.setCustomView(v);
        // Cancel only dismisses the dialog and keeps the current selection.
        builder.setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // 为了防止dialog泄露.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    FileLog.logError("TimeMachineActivity",
                            "getDialog():" + e.toString());
                }
            }
        });
        builder.setPositiveButtonRes(R.string.str_tm_positive_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                // Without a network, the dialog is closed and the error toast is shown through the
                // handler rather than starting the rollback.
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    // 为了防止dialog泄露.
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        FileLog.logError("TimeMachineActivity",
                                "getDialog():" + e.toString());
                    }
                    sendMessageWhat(TIMEMACHINE_DIALOG_NET_ERR);

                }
                else {
                    // Records usage before leaving for the rollback screen.
                    SoftUseUploadController.reportCount(30024, false);
                    UseStateTracker.getInstance().onCode(2);
                    Intent i = new Intent(TimeMachineActivity.this,
                            TimemachineRollBackingActivity.class);
                    // The rollback screen gets the chosen version id plus the date and time cut
                    // from the dot-formatted string, opened with request code 2.
                    i.putExtra("VERSION_ID", selectedVersionId);
                    i.putExtra("VERSION_DATE", dotDateTime.substring(0, 10));
                    i.putExtra("VERSION_TIME", dotDateTime.substring(10));
                    startActivityForResult(i, 2);
                }
            }
        });
        return builder.create(7);
    }

    /**
     * 后台线程中获取TM版本信息
     */
    private void fetchTimeMachines()
    {
        // Runs the server request off the UI thread; results come back only through the listener
        // below.
        FileLog.logInfo("TimeMachineActivity", "refreshTimeMachines");

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run()
            {
                FileLog.logInfo("TimeMachineActivity",
                        "GetTimeMachineThread run start");
                TimeMachineFactory
                        .getTimeMachineProcessor(TimeMachineActivity.this, null)
                        .getTimeMachines(new ITimeMachine.IGetTimeMachinesListener() { // 从服务器获取时光倒流列表
                            @Override
                            public void result(PMessage message)
                            {

                                // The version list arrives in obj1 and the result code in msgId,
                                // and the field is replaced before the handler is told to redraw.
                                versions = (List<TimeMachineVersionInfo>) message.obj1;
                                loadLocalCounts();
                                sendMessageWithArg(TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST,
                                        message.msgId);
                                FileLog.logInfo("TimeMachineActivity",
                                        "GetTimeMachineThread run end");
                            }
                        });
            }
        });
    }

    /**
     * Pull-to-refresh calls the fetch directly, so it skips the loading and tips dialogs that
     * getTimeMachines would post.
     */
    @Override
    public void OnRefresh()
    {
        fetchTimeMachines();
    }

    @Override
    protected void initData()
    {

        // versions starts null on a new instance, so this first call takes the fetch path, which
        // only posts messages; the views the handler uses are bound further down in this method.
        setContentView(R.layout.layout_time_machine);
        getTimeMachines(false);

        topbar = (AndroidLTopbar) this.findViewById(R.id.timemachine_new_topbar);
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The back arrow first closes an open search bar; only a second press leaves the
                // screen.
                if (topbar.isSearchBarShown()) {
                    closeSearchBar();
                }
                else {
                    // When the user came from the doctor detect screen, that screen is brought
                    // back with CLEAR_TOP before this one finishes.
                    if (MainUIState.isJumpFromDoctorDetect()) {
                        Intent intent = new Intent(TimeMachineActivity.this, DoctorDetectNewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    TimeMachineActivity.this.finish();
                }
            }
        }, R.drawable.pimui_back_def_white);
        topbar.setRightEdgeImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try {
                    // Shows the same first-use tips dialog on demand; any exception from
                    // showDialog is only printed.
                    showDialog(DIALOG_ID_TIPS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, R.drawable.pimui_topbar_info_def);
        // 初始化查找按钮
        topbar.setNearRightImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opening search hides the title and both right icons, focuses the input and
                // raises the soft keyboard; closeSearchBar and onBackPressed undo this.
                topbar.setTitleVisible(false);
                topbar.setSearchBarVisible(true);
                topbar.setNearRightImageViewVisible(false);
                topbar.setRightImageViewVisible(false);
                topbar.findViewById(R.id.topbar_search_input).requestFocus();
                KeyboardUtil.showSoftInput(TimeMachineActivity.this,
                        getWindow());
            }
        }, R.drawable.pimui_topbar_search_def);
        // The search icon starts hidden and only the info icon is visible.
        topbar.setNearRightImageViewVisible(false);
        topbar.setRightImageViewVisible(true);
        topbar.setTitleText(this.getString(R.string.str_timemachine));
        localContactView = ((TextView) findViewById(R.id.timemachine_local_contact));
        localGroupView = ((TextView) findViewById(R.id.timemachine_local_group));
        // Shows counts left over from an earlier load right away; the close message updates them
        // after this fetch.
        if (localContactNum != -1) {
            localContactView.setText(localContactNum + "");
        }
        if (localGroupNum != -1) {
            localGroupView.setText(localGroupNum + "");
        }

        rollbackVersionsLayout = (LinearLayout) this.findViewById(R.id.tm_linear_can_rollback_versions);
        detailLayout = (RelativeLayout) this.findViewById(R.id.timemachine_detail);
        exceptionLayout = (RelativeLayout) this.findViewById(R.id.tm_exception_cant_get_version_liear);

        listView = (RefreshListView) this.findViewById(R.id.timemachine_listview);
        // Pull-to-refresh gestures call OnRefresh on this activity.
        listView.setOnRefreshListener(this);

        // The adapter's version and restore callbacks are empty, so taps routed through them have
        // no effect here.
        adapter = new TimeMachineListAdapter(this,
                new TimeMachineListAdapter.TimeMachineListener() {

                    @Override
                    public void onVersionClick(int position)
                    {
                    }

                    @Override
                    public void onRestoreClick(int position)
                    {
                    }
                });

        listView.setAdapter(adapter);
    }

    public void closeSearchBar()
    {
        // Restores the top bar to its normal state, hides the keyboard, and clears the "no match"
        // hint left by a search.
        topbar.setNearRightImageViewVisible(true);
        topbar.setRightImageViewVisible(true);
        topbar.setSearchBarVisible(false);
        topbar.setTitleVisible(true);
        KeyboardUtil.hideSoftInput(TimeMachineActivity.this);
        findViewById(R.id.recycle_search_no_contact_match_tv).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // Back with the search bar open only closes the search UI and keeps the activity open.
        if (topbar.isSearchBarShown()) {
            topbar.setSearchBarVisible(false);
            topbar.setTitleVisible(true);
            topbar.setNearRightImageViewVisible(true);
            topbar.setRightImageViewVisible(true);
            findViewById(R.id.recycle_search_no_contact_match_tv).setVisibility(View.GONE);
        }
        else {
            // Before leaving, tracked usage state is reset and every dialog registered under this
            // class is closed, so no window outlives the activity.
            UseStateTracker.getInstance().resetAll();
            DialogManager.dismissAll(getClass());
            if (MainUIState.isJumpFromDoctorDetect()) {
                Intent intent = new Intent(this, DoctorDetectNewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onUIInitFinished()
    {}

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // The clicked view's id is used directly as the index into versions; for example, a
            // view with id 2 selects versions.get(2).
            int index = v.getId();
            FileLog.logInfo("TimeMachineActivity", "mOnClickListener,id=" + index);
            if (versions == null) {
                return;
            }

            // The id and the position are both stored before the confirmation message is posted,
            // because getDialog reads selectedPosition and the positive button sends
            // selectedVersionId.
            selectedVersionId = versions.get(index).getId();
            FileLog.logInfo("TimeMachineActivity",
                    "mOnClickListener,versionId=" + selectedVersionId
                            + ",timestamp=" + versions.get(index).getTimestamp());
            selectedPosition = index;
            sendMessageWhat(TIMEMACHINE_DIALOG_MAKESURE);

        }
    };
}
