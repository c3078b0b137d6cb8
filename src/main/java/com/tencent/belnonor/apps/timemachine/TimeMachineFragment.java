/*
 * Shows the contact backup versions that the phone can roll back to, next to the local contact and
 * group counts, and lets the user pick a version to restore. A background thread fetches the
 * version list and local counts, then hands the results to the handler. The handler runs on the
 * thread that created the fragment, and it owns all view updates and the versionList field. A
 * click on a list item stores the chosen index and id, then posts a confirm message. The handler
 * then builds a detail dialog whose positive button starts the rollback activity.
 */
package com.tencent.belnonor.apps.timemachine;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.qqpim.perf.PerfTracker;
import com.tencent.belnonor.bll.account.SyncProcessor;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.IDao;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.qqpim.sdk.dao.DaoFactory;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.sdk.h.usage.SyncFlowCollector;
import com.tencent.qqpim.sdk.sync.contact.SYSContactGroupDao;
import com.tencent.belnonor.ui.adapter.TimeMachineAdapter;
import com.tencent.belnonor.ui.components.RefreshListView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TimeMachineFragment
    extends Fragment
    implements RefreshListView.OnRefreshListener {

    /**
     * Set in onAttach and read by nearly every method; the handler and showVersionList check it
     * for null or finishing before touching dialogs.
     */
    private Activity activity;
    /**
     * The activity's inflater, captured in onAttach; onCreateView and createVersionDialog inflate
     * with it instead of the inflater passed to onCreateView.
     */
    private LayoutInflater layoutInflater;
    /**
     * At most one loading dialog is kept: showLoadingDialog dismisses and drops any showing one
     * before creating a new one, and the list-update message dismisses it.
     */
    private Dialog loadingDialog;
    /** 回退版本列表 **/
    private RefreshListView listView = null;
    /** 本地通讯录联系人数 **/
    private TextView contactCountView = null;
    /** 本地通讯录组数 **/
    private TextView groupCountView = null;
    /** 可回退版本布局 **/
    private LinearLayout rollbackVersionsLayout = null;
    /**
     * Shown only when the fetch returns a non-zero result code; it holds the retry button wired up
     * in the handler.
     */
    private RelativeLayout cantGetVersionLayout = null;
    private RelativeLayout detailLayout = null;
    /** 回退列表适配器 **/
    private TimeMachineAdapter adapter = null;
    /** 回退列表数据 **/
    private List<TimeMachineVersionInfo> versionList = null;
    /** 回退版本ID **/
    private int selectedVersionId = -1;
    /** 回退版本位置 **/
    private int selectedPosition = -1;

    /** 本地通讯录联系人数量 **/
    private static int localContactCount = -1;
    /** 本地通讯录组数量 **/
    private static int localGroupCount = -1;

    /**
     * 更新界面
     */
    private static final int TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST = 100;
    /**
     * 显示回退提示框
     */
    private static final int TIMEMACHINE_DIALOG_MAKESURE = 103;
    /**
     * 无网络时提示
     */
    private static final int TIMEMACHINE_FAIL_NET = 104;
    /**
     * 显示等待框
     */
    private static final int TIMEMACHINE_SHOW_LOADINGDIALOG_ONLY = 102;
    private static final String TAG = "TimemachineFragent";

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the fragment. Every message, including those sent from GetTimeMachineThread, is
     * therefore handled there, which keeps view work off the worker thread.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives after each fetch: arg1 carries the server result code and obj carries
                // the version list, or whatever the processor returned as obj1.
                case TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST:
                    /* 关闭loading对话框 */
                    if (null != loadingDialog && loadingDialog.isShowing()
                        && null != activity && !activity.isFinishing()) {
                        try {
                            loadingDialog.dismiss();
                        } catch (Exception e) {
                            Logger.e(TAG,
                                "TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST:" + e.toString());
                        }
                    }

                    Logger.e(TAG, "获取本地人数回来");
                    // -1 means the count was never loaded; the static value survives fragment
                    // recreation, so an old count stays on screen until a new one is read.
                    if (localContactCount != -1) {
                        contactCountView.setText(localContactCount + "");
                    }
                    if (localGroupCount != -1) {
                        groupCountView.setText(localGroupCount + "");
                    }
                    
                    int msgIdReturn = msg.arg1;
                    // Replaces the cached list even when the fetch failed, so a failed refresh can
                    // leave versionList null and the next reload(false) fetches again.
                    versionList = (List<TimeMachineVersionInfo>) msg.obj;
                    // Zero is success; any other code switches to the cannot-get-versions layout
                    // and shows a toast for that code.
                    if(msgIdReturn == 0) {
                        if (null != versionList && versionList.size() != 0) {
                            showVersionList();
                        } else {
                            // A successful call with an empty or null list hides the version
                            // layout and shows the dedicated empty-result view.
                            activity.findViewById(R.id.tm_net_return_success_but_timemachine_null)
                                    .setVisibility(View.VISIBLE);
                            rollbackVersionsLayout.setVisibility(View.GONE);
                            listView.onRefreshComplete();
                        }
                    } else {
                        rollbackVersionsLayout.setVisibility(View.GONE);
                        cantGetVersionLayout.setVisibility(View.VISIBLE);
                        detailLayout.setVisibility(View.GONE);
                        // Ends the pull-to-refresh state on the failure path too, since
                        // refreshAdapter is not reached here.
                        listView.onRefreshComplete();

                        // The retry button forces a fetch with the loading dialog, the same as a
                        // user-requested refresh.
                        Button button =
                            (Button) activity.findViewById(R.id.tm_exception_fresh);
                        if (button != null) {
                            button.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    reload(true);
                                }
                            });
                        }

                        int strId;
                        // Each listed code selects its own message string; any other code is
                        // logged and falls back to the unknown-error string.
                        switch (msgIdReturn) {
                            case 200:
                                strId = R.string.str_sync_server_err_no_errorcode;
                                break;

                            case 2:
                                strId = R.string.str_tm_rollback_loginkey_expired;
                                break;
                            case 3:
                                strId = R.string.str_tm_rollback_version_limit;
                                break;
                            case 5:
                                strId = R.string.str_tm_rollback_server_maintance;
                                break;
                            case 601:
                                strId = R.string.str_tm_rollback_param_error;
                                break;
                            case 602:
                                strId = R.string.str_login_error_network_fail;
                                break;
                            default:
                                Logger.e(TAG, "get timemachine error code : " + msgIdReturn);
                                strId = R.string.str_tm_rollback_unknown_error;
                                break;
                        }

                        // Only the unknown-error text gets the numeric code appended, so code 7,
                        // for example, shows that text followed by "7", while code 602 shows the
                        // network-failure text alone.
                        Toast.makeText(
                            activity,
                            activity.getString(strId)
                                + (strId == R.string.str_tm_rollback_unknown_error ? msgIdReturn
                                    : ""), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both success and failure, so the stored time marks the last
                    // attempt rather than the last successful fetch.
                    saveLastUpdateTime();
                    break;

                case TIMEMACHINE_DIALOG_MAKESURE:
                    // The message id is only logged inside createVersionDialog; the dialog content
                    // comes from selectedPosition, which the item click listener sets before
                    // posting this message.
                    Dialog mdialog = createVersionDialog(msg.what);
                    if (mdialog != null && null != activity && !activity.isFinishing()) {
                        try {
                            mdialog.show();
                        } catch (Exception e) {
                            Logger.e(TAG, "TIMEMACHINE_DIALOG_MAKESURE:" + e.toString());
                        }
                    }
                    break;

                case TIMEMACHINE_FAIL_NET:
                    Toast.makeText(activity, R.string.str_login_error_network_fail,
                        Toast.LENGTH_SHORT).show();
                    break;

                // Posted by reload before the fetch thread starts, so the loading dialog shows
                // before the result message can arrive.
                case TIMEMACHINE_SHOW_LOADINGDIALOG_ONLY:
                    /* 显示loading对话框 */
                    showLoadingDialog();
                    // When the tips flag was never stored it reads as false, so the activity's
                    // dialog 1 is shown.
                    boolean show = PreferenceStore.getInstance().getBoolean("TIMEMACHINE_RECYCLE_SHOW_TIPS",
                        false);
                    if (!show) {
                        activity.showDialog(1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs after the activity is created, when the views from onCreateView
        // already exist; reload(false) reuses a cached list when it has a real version.
        e(savedInstanceState);
    }

    public void e(Bundle savedInstanceState) {
        reload(false);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        activity = act;
        // Must be set here, before onCreateView, which inflates with this inflater and would fail
        // on null.
        layoutInflater = activity.getLayoutInflater();
    }

    public void d(Bundle savedInstanceState) {
    }

    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against container without attaching; the fragment manager attaches the returned
        // view.
        rootView =
            layoutInflater.inflate(R.layout.layout_timemachine_and_recycle_tm, container, false);

        contactCountView = (TextView) rootView.findViewById(R.id.timemachine_local_contact);
        groupCountView = (TextView) rootView.findViewById(R.id.timemachine_local_group);

        // Fills in counts left in the static fields by an earlier load, so a recreated fragment
        // shows numbers before the new fetch completes.
        if (localContactCount != -1) {
            contactCountView.setText(localContactCount + "");
        }
        if (localGroupCount != -1) {
            groupCountView.setText(localGroupCount + "");
        }

        rollbackVersionsLayout =
            (LinearLayout) rootView
                .findViewById(R.id.tm_linear_can_rollback_versions);
        detailLayout = (RelativeLayout) rootView.findViewById(R.id.timemachine_detail);
        cantGetVersionLayout = (RelativeLayout) rootView
                .findViewById(R.id.tm_exception_cant_get_version_liear);

        listView = (RefreshListView) rootView.findViewById(R.id.timemachine_listview);

        listView.setOnRefreshListener(this);

        // The adapter gets itemClickListener, which treats the clicked view's id as an index into
        // versionList.
        adapter = new TimeMachineAdapter(activity, itemClickListener);
        listView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Returns early once the fragment is detached; otherwise it swaps the error layout for the
     * version layouts and refreshes the adapter.
     */
    private void showVersionList() {
        if (activity == null) {
            return;
        }

        cantGetVersionLayout.setVisibility(View.GONE);
        rollbackVersionsLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        refreshAdapter();
    }

    private void refreshAdapter() {
        // Called before the emptiness check so the pull-to-refresh indicator always stops; an
        // empty or null list leaves the adapter's previous data in place.
        listView.onRefreshComplete();
        if (versionList != null && versionList.size() != 0) {
            adapter.setVersions(versionList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A user refresh, or a cached list with no real version, triggers a new fetch behind the
     * loading dialog; otherwise the cached list is shown again without a network call.
     */
    public void reload(boolean isClickRefresh) {
        if (isClickRefresh || !hasValidVersions(versionList)) {
            sendWhat(TIMEMACHINE_SHOW_LOADINGDIALOG_ONLY);
            refreshTimeMachines();
            return;
        }

        if (hasValidVersions(versionList)) {
            showVersionList();
        }
    }

    /**
     * Runs on the worker thread before the result message is built, so the handler reads counts
     * that are already updated. When the DAO is null, the contact count keeps its earlier value,
     * possibly -1.
     */
    private void loadLocalCounts() {
        IDao daoByType = DaoFactory.getDaoByType(1, ContextHolder.context);
        if (daoByType != null) {
            localContactCount = daoByType.queryNumber();
        }
        SYSContactGroupDao sysContactGroupDao = SYSContactGroupDao.getInstance(activity);
        localGroupCount = sysContactGroupDao.getGroupCount();
    }

    private void sendWhat(final int what) {
        sendMessageWithArg(what, 0);
    }

    /**
     * Messages are queued, not run inline, so even calls from the UI thread take effect after the
     * current callback returns.
     */
    private void sendMessageWithArg(final int what, final int msgId) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = msgId;
        handler.sendMessage(msg);
    }

    /**
     * Reports whether the list holds at least one entry whose id is neither -1000 nor -999. For
     * example, ids [-1000, 42] give true, while [-999] or an empty list give false.
     */
    private boolean hasValidVersions(final List<TimeMachineVersionInfo> versions) {
        if (versions == null || versions.size() == 0) {
            return false;
        }
        for (TimeMachineVersionInfo info : versions) {
            if (info.getId() == -1000 || info.getId() == -999) {
                continue;
            }
            return true;
        }
        return false;
    }

    private void showLoadingDialog() {

        if (null == activity || activity.isFinishing()) {
            return;
        }

        // Dismisses an existing dialog before building a new one, so repeated reloads never stack
        // loading dialogs.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Logger.e(TAG, "showTimeMachineLoadingDialog():" + e.toString());
            }
            loadingDialog = null;
        }
        DialogManager.DialogBuilder ownBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // The dialog cannot be cancelled, so only the list-update message closes it, and the
        // cancel listener is left empty.
        ownBuilder
                .setMessageRes(R.string.str_timemachine_loading)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog2) {
                    }
                });

        loadingDialog = ownBuilder.create(3);
        loadingDialog.show();
    }

    /**
     * 保存本次更新时间
     */
    protected void saveLastUpdateTime() {
        // Stored in milliseconds since the epoch under a shared preference key that other screens
        // can read.
        PreferenceStore.getInstance().putLong("TIMEMACHINE_LAST_UPDATE",
            System.currentTimeMillis());
    }

    /**
     * 创建回退列表详情及Dialong
     */
    public Dialog createVersionDialog(int id) {
        Logger.d(TAG, "timemachineDialogMakesure=" + id);
        DialogManager.DialogBuilder ownBuilder = new DialogManager.DialogBuilder(activity, activity.getClass());

        View ownCustomView = layoutInflater.inflate(R.layout.dialog_timemachine_detail_view, null, false);
        // Relies on selectedPosition being a valid index into the current versionList; it is set
        // by the item click just before the confirm message.
        TimeMachineVersionInfo versionInfo = versionList
                .get(selectedPosition);
        ((TextView) ownCustomView.findViewById(R.id.dialog_timemachine_contact_num))
                .setText(versionInfo.getContactCount() + "");
        ((TextView) ownCustomView.findViewById(R.id.dialog_timemachine_group_num))
                .setText(versionInfo.getGroupCount() + "");

        // Neither pattern separates day from hour, so the result is a fixed ten-character date
        // directly followed by the five-character HH:mm time, which the substring(0, 10) and
        // substring(10) calls below split apart.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-ddHH:mm");
        SimpleDateFormat formatterBack = new SimpleDateFormat("yyyy.MM.ddHH:mm");
        // The version timestamp is in seconds; multiplying by the long literal 1000L gives the
        // milliseconds that Date expects, computed in long arithmetic.
        final String dottedDate = formatterBack.format(new Date(versionInfo
                .getTimestamp() * 1000L));

        String date = formatter.format(new Date(versionInfo.getTimestamp() * 1000L));

        String model = versionInfo.getModel();

        // A null or whitespace-only model falls back to the unknown-device string.
        String modelInfo =
            model == null || model.trim().length() == 0 ? activity
                .getString(R.string.str_tm_unknown_device) : model;

        ((TextView) ownCustomView.findViewById(R.id.dialog_timemachine_model))
                .setText(modelInfo);

        // 版本时间
        ((TextView) ownCustomView.findViewById(R.id.dialog_timemachine_date))
                .setText(date.substring(0, 10));
        ((TextView) ownCustomView.findViewById(R.id.dialog_timemachine_time))
                .setText(date.substring(10));

        ownBuilder.setCustomView(ownCustomView);

        ownBuilder.setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Logger.e(TAG, "getDialog():" + e.toString());
                }
            }
        });
        // With a network, it records the click statistics and opens the rollback screen for
        // result; without one, it closes the dialog and posts the network-failure toast through
        // the handler.
        ownBuilder.setPositiveButtonRes(R.string.str_tm_positive_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtil.isNetworkAvailable()) {
                    PerfStatsDelegate.recordCount(30024);
                    SyncFlowCollector.getInstance().onSyncButtonClicked(SyncProcessor.SyncType.SYNC_TIMELINE);
                    /** 如有网络，跳转到回退进度界面 */
                    Intent intent = new Intent(activity,
                            TimemachineRollBackingActivity.class);

                    // The rollback screen receives the version id and the date and time halves of
                    // the dotted format, split the same way as the dialog's date text.
                    intent.putExtra(
                        "VERSION_ID",
                        selectedVersionId);
                    intent.putExtra(
                        "VERSION_DATE",
                        dottedDate.substring(0, 10));

                    intent.putExtra(
                        "VERSION_TIME",
                        dottedDate.substring(10));
                    activity.startActivityForResult(
                        intent, 2);
                } else {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        Logger.e(TAG, "getDialog():" + e.toString());
                    }
                    sendWhat(TIMEMACHINE_FAIL_NET);
                }

            }
        });

        return ownBuilder.create(7);
    }

    /** 回退版本 监听器**/
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked view's id is used as the list index, so the adapter must give each item
            // view its position as its id.
            final int id = v.getId();
            Logger.i(TAG, "mOnClickListener,id=" + id);
            if (versionList != null) {
                // selectedVersionId and selectedPosition are both set before the message is sent,
                // because the handler builds the dialog later from selectedPosition and the
                // positive button reads selectedVersionId.
                selectedVersionId = versionList.get(id).getId();
                Logger.i(TAG, "mOnClickListener,versionId=" + selectedVersionId + ","
                    + "timestamp=" + versionList.get(id).getTimestamp());
                selectedPosition = id;
                sendWhat(TIMEMACHINE_DIALOG_MAKESURE);
            }
        }
    };

    /**
     * 请求网络 获取时光机列表
     */
    private void refreshTimeMachines() {
        // Each call starts a new thread; nothing here stops a pull-to-refresh and a reload from
        // running two fetches at once, and each result updates the views in turn.
        Logger.i(TAG, "refreshTimeMachines");
        new GetTimeMachineThread().start();
    }

    /**
     * 获取时光机Version列表线程
     */
    private final class GetTimeMachineThread
        extends
        Thread {

        @Override
        public void run() {
            Logger.v(TAG, "GetTimeMachineThread run start");
            PerfTracker.begin("get_timemachine_list");
            // A blocking call; its msgId and obj1 become the message's arg1 and obj.
            PMessage getTimeMachines =
                TimeMachineFactory.getTimeMachineProcessor(activity, null).getTimeMachines();
            // The fetched list is passed in the handler message below, and versionList is written
            // only on the handler's thread.
            PerfTracker.report("get_timemachine_list", 30592, false, null);
            loadLocalCounts();
            Message msg = new Message();
            msg.what = TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST;
            msg.arg1 = getTimeMachines.msgId;
            msg.obj = getTimeMachines.obj1;
            handler.sendMessage(msg);
            Logger.v(TAG, "GetTimeMachineThread run end");
            super.run();
        }
    }


    @Override
    public void onRefresh() {
        refreshTimeMachines();
    }
}
