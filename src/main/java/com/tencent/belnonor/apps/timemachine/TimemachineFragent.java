/*
 * Fragment that lists the user's cloud contact backup versions, lets the user open a version's
 * details or roll back to it, and shows VIP upsell views chosen by the account's storage VIP
 * level. updateVersionList checks login, posts a loading-dialog message and calls loadVersions.
 * loadVersions fetches versions on a background executor, reads local contact and group counts,
 * then posts to uiHandler, which stores versionList and versionCount and dispatches
 * LOAD_TIMEMACHINE_SUCCESS with the result code. WeakHandler then shows the list, a no-data view
 * or an error toast on the main thread. Rolling back goes through a contacts permission request,
 * selectedIndex and selectedVersionId, and a confirm dialog built by the handler. The host
 * activity must be TimemachineAndRecycleFragmentActivity, since several paths cast to it.
 */
package com.tencent.belnonor.apps.timemachine;

import app.ui.util.MiuiJumpUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.ui.PermissionTipsActivity;
import com.tencent.qqpim.apps.timemachine.timemachinedetail.TimeMachineDetailActivity;
import com.tencent.belnonor.dao.contact.SYSContactGroupDao;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.TimeMachineFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.sdk.accesslayer.interfaces.timemachine.ITimeMachine;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.MiuiHelpGuideActivity;
import com.tencent.belnonor.ui.components.RefreshListView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.FileLog;

import model.CallbackHolder;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import account.AccountApiProvider;
import account.AccountInfoApi;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import app.util4.MainThread2;

import app.report2.SoftUseUploadController;

import ui.adapter.TimeMachineListAdapter;

import app.AppContext;
import app.activity.ActivityCallback;
import app.service.ServiceRegistry;
import app.transfer.ContactDao;
import dao.DaoFactory;
import prefs.SharedPrefsSettings;
import network.NetworkChecker;
import executor.BackgroundExecutor;

/**
 * Registers itself as the list's refresh listener, so a pull-to-refresh gesture calls OnRefresh,
 * which reloads versions without the loading dialog.
 */
public class TimemachineFragent extends Fragment implements RefreshListView.RefreshListener {
    private static final String LOG_TAG = TimemachineFragent.class.getSimpleName();
    /**
     * Set in onAttach before any view exists; the handler checks it is non-null and not finishing
     * before touching views, and several click paths cast it to the host activity type.
     */
    private Activity activity;
    /**
     * Taken from the attached activity and used in onCreateView in place of the inflater argument.
     */
    private LayoutInflater layoutInflater;
    // 时间机器
    private Dialog timeMachineDialog;
    private RefreshListView versionListView = null;
    private TextView bottomVipText;
    private TextView bottomUpdateText;
    private RelativeLayout bottomVipLayout;
    private TextView localContactText = null;
    private TextView localGroupText = null;
    private LinearLayout rollbackVersionsLayout = null;
    private RelativeLayout cantGetVersionLayout = null;
    private RelativeLayout detailLayout = null;
    private TextView emptyTipText;
    private Button retryButton;
    private VipEntryPoint vipEntryPoint = null;
    private TimeMachineListAdapter versionAdapter = null;
    /**
     * Replaced as a whole on the main thread by the runnable posted from loadVersions; null until
     * the first load returns, and read by the adapter callbacks, the confirm dialog and the VIP
     * bottom views.
     */
    private List<TimeMachineVersionInfo> versionList = null;
    /**
     * Total count reported by the load result (pmsg.arg1), kept apart from the list size;
     * updateBottomVipView compares it with 10 when choosing the expired-member text.
     */
    private int versionCount = 0;
    /**
     * Stays -1 until a restore is allowed; set together with selectedIndex in the permission
     * callback and passed to the rollback screen as VERSION_ID.
     */
    private int selectedVersionId = -1;
    /**
     * createConfirmDialog reads versionList.get(selectedIndex), so this must be set before
     * TIMEMACHINE_DIALOG_MAKESURE is sent, which the permission callback does in that order.
     */
    private int selectedIndex = -1;
    /**
     * Its tag always holds a Boolean saying whether the footer is currently added to the list;
     * onScroll and updateBottomVipView read it, so every add or remove must update it too.
     */
    private View vipFooterView;
    /**
     * Static so a new fragment instance can show the last known counts in onCreateView right away;
     * -1 means not read yet, and loadLocalCounts writes both from the load callback.
     */
    private static int localContactCount = -1;
    private static int localGroupCount = -1;
    /**
     * Makes onPageShown start a load only the first time; onEvent also sets it so a later
     * onPageShown does not reload again.
     */
    private boolean hasLoadedOnce = false;

    /**
     * Called from onActivityCreated when this page is the current one; the usage counter is
     * reported on every call, the load only once.
     */
    public void onPageShown() {
        if (!hasLoadedOnce) {
            hasLoadedOnce = true;
            // Non-forced: loads only when there are no valid cached versions, otherwise shows the
            // cached list.
            updateVersionList(false);
        }
        SoftUseUploadController.reportCount(31052, false);
    }

    /**
     * Holds the dialog from showCloudLoading so onResume can dismiss it when the user comes back.
     */
    private LoadingDialog loadingDialog;

    /**
     * Reports which VIP branch is on screen and, only for normal or unknown storage info, attaches
     * a scroll listener that reports when the list is scrolled to its very end while the VIP
     * footer is attached.
     */
    public void bindScrollListener() {

        StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();

        if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
            SoftUseUploadController.reportCount(37420, false);
        } else {
            SoftUseUploadController.reportCount(37422, false);
        }

        // Null storage info is treated as a normal account here, matching the else branch above
        // that reported the normal counter.
        if (storageInfo == null || storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL) {
            if (versionListView != null) {
                versionListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        FileLog.logInfo(LOG_TAG, "onScroll :   getLastVisiblePosition  " + view.getLastVisiblePosition() + " totalItemCount : " + totalItemCount);
                        // getCount includes header and footer views, so the last position equals
                        // getCount() - 1 only when the footer row is on screen; e.g. 12 rows with
                        // last visible 11 reports. It reports again on every scroll callback while
                        // that stays true.
                        if (view.getLastVisiblePosition() == view.getCount() - 1 && vipFooterView != null && (boolean) vipFooterView.getTag()) {
                            SoftUseUploadController.reportCount(37424, false);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only when this page is the one currently selected in the host activity.
        if (((TimemachineAndRecycleFragmentActivity) activity).getCurrentPage() == TimemachineAndRecycleFragmentActivity.TIMEMACHIE) {
            onPageShown();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, because onCreateView uses the inflater taken from it.
        this.activity = activity;
        this.layoutInflater = this.activity.getLayoutInflater();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the inflater taken from the activity in onAttach rather than the one passed in.
        View view = layoutInflater.inflate(R.layout.layout_timemachine_and_recycle_tm, container, false);
        bottomVipLayout = (RelativeLayout) view.findViewById(R.id.bottomviplayout);
        bottomVipText = (TextView) view.findViewById(R.id.bottomviptv);
        bottomUpdateText = (TextView) view.findViewById(R.id.bottomupdate);
        emptyTipText = (TextView) view.findViewById(R.id.tm_view);
        retryButton = (Button) view.findViewById(R.id.tm_exception_fresh);
        bottomVipLayout.setOnClickListener(bottomVipClickListener);

        localContactText = (TextView) view.findViewById(R.id.timemachine_local_contact);
        localGroupText = (TextView) view.findViewById(R.id.timemachine_local_group);
        // Shows counts left by a previous load at once; -1 keeps the layout's own text until the
        // handler fills it in.
        if (localContactCount != -1) {
            localContactText.setText(localContactCount + "");
        }
        if (localGroupCount != -1) {
            localGroupText.setText(localGroupCount + "");
        }
        rollbackVersionsLayout = (LinearLayout) view.findViewById(R.id.tm_linear_can_rollback_versions);
        detailLayout = (RelativeLayout) view.findViewById(R.id.timemachine_detail);
        cantGetVersionLayout = (RelativeLayout) view.findViewById(R.id.tm_exception_cant_get_version_liear);
        versionListView = (RefreshListView) view.findViewById(R.id.timemachine_listview);
        versionListView.setOnRefreshListener(this);
        // Inflated with the list as parent only for layout params (attach false), then added as a
        // footer once here; later adds and removes go through updateBottomVipView.
        vipFooterView = layoutInflater.inflate(R.layout.layout_buttom_vip_tips_for_time_machine, versionListView, false);
        versionListView.addFooterView(vipFooterView);
        // Marks the footer as attached; updateBottomVipView re-adds it only when this tag is
        // false, so it is never added twice.
        vipFooterView.setTag(true);

        // The footer opens the VIP flow from the list bottom: notifies the registered
        // ActivityCallback, shows the cloud loading dialog and tells the host the click source.
        vipFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.TIMEMACHINE_LIST_FOOTER_VIP);
                showCloudLoading();
                SoftUseUploadController.reportCount(37425, false);
                ((TimemachineAndRecycleFragmentActivity) activity).setClickVipFrom(TimemachineAndRecycleFragmentActivity.VipClickSource.TIMEMACHINE_LIST_BOTTOM);

            }
        });

        // The adapter reports clicks by row index into versionList, so each callback must check or
        // trust that index against the current list.
        versionAdapter = new TimeMachineListAdapter(activity, new TimeMachineListAdapter.TimeMachineListener() {

            @Override
            public void onVersionClick(int index) {
                // 详细
                SoftUseUploadController.reportCount(34726, false);
                // A null list or an index past the end ignores the click instead of throwing.
                if (null == versionList || versionList.size() <= index) {
                    return;
                }
                openVersionDetail(versionList.get(index).getId(), versionList.get(index).getContactCount(), versionList.get(index).getGroupCount());
            }

            @Override
            public void onRestoreClick(int index) {

                // Rolling back writes contacts, so the rollback flow starts only after the
                // contacts permissions are granted.
                PermissionRequest.IPermissionRequestCallback timeMachineRequest = new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // On MIUI the user is sent to a help guide page instead of the rollback
                        // flow.
                        if (MiuiJumpUtil.isMiuiVersion()) {
                            MiuiHelpGuideActivity.jumpToMeFromFunction(getActivity(), null, getString(R.string.str_timemachine));
                        } else {
                            // 回滚
                            selectedIndex = index;
                            // Reads the id by index, so versionList must still contain that row
                            // when permission is granted.
                            selectedVersionId = versionList.get(index).getId();
                            SoftUseUploadController.reportCount(34727, false);
                            // The confirm dialog is created and shown by uiHandler on its looper,
                            // not directly here.
                            sendEmptyMessage(TIMEMACHINE_DIALOG_MAKESURE);
                        }

                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The denial callback may not arrive on the main thread, so the toast is
                        // posted there.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                // Requests both read and write contacts, showing a rationale text if needed, bound
                // to the current activity.
                PermissionRequest timeMachineContactPermissionRequest = new PermissionRequest.PermissionRequestBuilder()
                        .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                        .rationaleTips(R.string.str_time_machine_contact_permission_rationale)
                        .callback(timeMachineRequest)
                        .with(getActivity()).build();
                timeMachineContactPermissionRequest.request();
            }

        });

        // Header text and button are chosen once at view creation; null storage info falls into
        // the normal-account header.
        StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
        if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
            versionAdapter.setHeader(R.string.str_time_machine_top_vip_title_for_vip, R.string.str_time_machine_top_vip_desc_for_vip, R.string.str_time_machine_top_vip_btn_for_vip, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(37421, false);
                    ((TimemachineAndRecycleFragmentActivity) activity).setClickVipFrom(TimemachineAndRecycleFragmentActivity.VipClickSource.TIMEMACHINE_TOP_VIP);
                    SoftUseUploadController.reportCount(36335, false);
                    ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.TIMEMACHINE_TOP_VIP);
                }
            });
        } else {
            versionAdapter.setHeader(R.string.str_time_machine_top_vip_title_for_normal, R.string.str_time_machine_top_vip_desc_for_normal, R.string.str_time_machine_top_vip_btn_for_normal, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(37423, false);
                    SoftUseUploadController.reportCount(36332, false);
                    ((TimemachineAndRecycleFragmentActivity) activity).setClickVipFrom(TimemachineAndRecycleFragmentActivity.VipClickSource.TIMEMACHIE_TOP_NORMAL);
                    ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(TipType.TIMEMACHIE_TOP_NORMAL);
                    // Only the normal-account header button shows the cloud loading dialog; the
                    // VIP header button does not.
                    showCloudLoading();
                }
            });
        }
        versionListView.setAdapter(versionAdapter);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry always forces a reload, even when a cached valid list exists.
                updateVersionList(true);
            }
        });

        FileLog.logInfo(LOG_TAG, "ContactPermissionCheckUtil : isFromMainPage  " + getActivity().getIntent().getBooleanExtra("IS_FROM_MAINPAGE", false));

        // The background contact permission check runs only when the launching intent's
        // IS_FROM_MAINPAGE extra is false or missing.
        if (!getActivity().getIntent().getBooleanExtra("IS_FROM_MAINPAGE", false)) {
            ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(null, false);
        }
        // EventBus throws when the same subscriber registers twice, and onCreateView can run more
        // than once per instance; registering also delivers any pending sticky CallbackHolder
        // event to onEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    /**
     * Message codes for uiHandler; LOAD_TIMEMACHINE_SUCCESS is sent for every load result, with
     * the result code in arg1, and 0 is the only success value.
     */
    private static final int LOAD_TIMEMACHINE_SUCCESS = 100;
    private static final int TIMEMACHINE_START_LOADINGDIALOG = 102;
    private static final int TIMEMACHINE_DIALOG_MAKESURE = 103;
    private static final int TIMEMACHINE_NET_ERROR = 104;

    /**
     * Switches from the error view to the list layout and binds data; skipped if the fragment has
     * no activity.
     */
    private void showVersionList() {
        if (activity == null) {
            return;
        }
        cantGetVersionLayout.setVisibility(View.GONE);
        rollbackVersionsLayout.setVisibility(View.VISIBLE);
        detailLayout.setVisibility(View.VISIBLE);
        versionListView.setVisibility(View.VISIBLE);
        bindVersionList();
    }

    private void bindVersionList() {
        // Resets the list header before the empty check, so it is done even when there is nothing
        // to bind.
        versionListView.resetHeader();
        // An empty or null list hides the bottom VIP bar and leaves the adapter holding whatever
        // it had before.
        if (versionList == null || versionList.size() == 0) {
            bottomVipLayout.setVisibility(View.GONE);
            return;
        }
        versionAdapter.setVersions(versionList);
        versionAdapter.notifyDataSetChanged();
        // With cached storage info the VIP views update at once; otherwise they update after a
        // refresh, posted to the UI thread because the callback thread is not known.
        if (StorageManager2.getInstance().getStorageInfo() != null) {
            refreshVipState();
        } else {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo info) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshVipState();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        FileLog.logInfo(LOG_TAG, "onResume  ");
        super.onResume();
        // Closes the cloud loading dialog opened before leaving for the VIP flow.
        dismissLoading();
        if (versionListView != null) {
            // Undoes the bottom stacking that updateBottomVipView may turn on once, so the list
            // starts at the top again.
            versionListView.setStackFromBottom(false);
        }
        // Every resume forces a reload with the loading dialog and counts a page view.
        updateVersionList(true);
        SoftUseUploadController.reportCount(34725, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        FileLog.logInfo(LOG_TAG, "onHiddenChanged : " + hidden);
        super.onHiddenChanged(hidden);
    }

    /**
     * Entry point for loading: logged out shows the error view and asks the host to log in; logged
     * in reloads when forced or when the cache has no valid version, otherwise just rebinds the
     * cached list.
     */
    public void updateVersionList(boolean forceUpdate) {
        // Does nothing without a live activity, since both branches touch views or dialogs.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        AccountInfoApi loginInfoEntity = AccountApiProvider.getAccount();
        if (loginInfoEntity == null || !loginInfoEntity.isLogined()) {
            // Views are not created yet, so there is nothing to update and login is not requested
            // either.
            if (rollbackVersionsLayout == null) {
                return;
            }
            rollbackVersionsLayout.setVisibility(View.GONE);
            cantGetVersionLayout.setVisibility(View.VISIBLE);
            emptyTipText.setText(R.string.get_recycle_fail);
            emptyTipText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
            detailLayout.setVisibility(View.GONE);
            requestLogin();
        } else {
            // E.g. onPageShown with a cached list of only placeholder ids (-1000, -999) still
            // reloads, because hasValidVersions returns false.
            if (forceUpdate || !hasValidVersions(versionList)) {
                sendEmptyMessage(TIMEMACHINE_START_LOADINGDIALOG);
                loadVersions();
            } else {
                if (hasValidVersions(versionList)) {
                    showVersionList();
                }
            }
        }
    }

    /**
     * Returns true as soon as one entry has an id other than -1000 and -999; [-1000] gives false,
     * [-999, 42] gives true, and null or empty gives false.
     */
    private boolean hasValidVersions(final List<TimeMachineVersionInfo> versions) {
        if (versions == null || versions.size() == 0) {
            return false;
        }
        for (TimeMachineVersionInfo timeMachineVersionInfo : versions) {
            if (timeMachineVersionInfo.getId() != -1000 && timeMachineVersionInfo.getId() != -999) {
                return true;
            }
        }
        return false;
    }

    /**
     * Login is handled by the host activity; this fragment only shows the error view beforehand.
     */
    private void requestLogin() {
        FileLog.logInfo(LOG_TAG, "handleLogin()");
        ((TimemachineAndRecycleFragmentActivity) activity).handleLogin();
    }

    /**
     * 读取本地的参数
     */
    private void loadLocalCounts() {
        // A null dao keeps the previous contact count; the group count below is always
        // overwritten.
        ContactDao cDao = DaoFactory.createDao(1);
        if (cDao != null) {
            localContactCount = cDao.queryNumber();
        }
        // Runs in the load callback before the UI post, so the handler sees fresh counts when it
        // fills the text views.
        localGroupCount = SYSContactGroupDao.getInstance(AppContext.context).count();
    }

    /**
     * Shows a non-cancelable loading dialog, closing any dialog already showing so only one is
     * kept in timeMachineDialog.
     */
    private void showLoadingDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dismiss can throw if the window is already gone, so the error is logged and the
        // reference is dropped anyway.
        if (timeMachineDialog != null && timeMachineDialog.isShowing()) {
            try {
                timeMachineDialog.dismiss();
            } catch (Exception e) {
                FileLog.logError(LOG_TAG, "showTimeMachineLoadingDialog():" + e.toString());
            }
            timeMachineDialog = null;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        // Back cannot cancel it; the handler dismisses it when LOAD_TIMEMACHINE_SUCCESS arrives.
        builder.setMessageRes(R.string.str_timemachine_loading).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        timeMachineDialog = builder.create(3);
        timeMachineDialog.show();
    }

    /**
     * 功能简述：存储最近一次更新时间
     */
    protected void saveLastUpdateTime() {
        // 保存最后一次获取信息时间
        SharedPrefsSettings.getInstance().putLong("TIMEMACHINE_LAST_UPDATE", System.currentTimeMillis());
    }

    /**
     * Opens the detail page with the version id and counts; request code 111 is matched in
     * onActivityResult, where result code 1 reloads the list.
     */
    private void openVersionDetail(int versionId, int contactCount, int groupCount) {
        Intent intent = new Intent(getActivity(), TimeMachineDetailActivity.class);
        intent.putExtra("VERSION_ID_TAG", versionId);
        intent.putExtra("CONTACT_NUM_TAG", contactCount);
        intent.putExtra("GROUP_NUM_TAG", groupCount);
        startActivityForResult(intent, 111);
    }

    /**
     * The argument is only logged; the dialog content comes from versionList.get(selectedIndex),
     * which throws if selectedIndex is still -1.
     */
    public Dialog createConfirmDialog(int timemachineDialogMakesure) {
        Dialog confirmDialog;
        FileLog.logDebug(LOG_TAG, "timemachineDialogMakesure = " + timemachineDialogMakesure);
        TimeMachineVersionInfo vInfo = versionList.get(selectedIndex);
        // The pattern has no separator between date and time, so the first 10 characters are the
        // yyyy.MM.dd part and the rest is HH:mm, which the substring calls below depend on.
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy.MM.ddHH:mm");
        // Timestamps are in seconds; multiplying by 1000L keeps the product in long arithmetic as
        // milliseconds.
        Date cDate = new Date(vInfo.getTimestamp() * 1000L);
        String curTime = sFormat.format(cDate);

        Resources res = activity.getResources();
        String title = res.getString(R.string.miui_timemachinefaq_title);
        String message = res.getString(R.string.time_machine_recycle_tips);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setTitle(title).setMessage(message).setIconRes(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_tm_positive_btn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SoftUseUploadController.reportCount(34728, false);

                // If contacts write or delete permission is denied, the user goes to the
                // permission tips page instead of the rollback.
                if (ContactPermissionCheckUtil.isContactWriteAndDeleteDeny()) {
                    jumpToPermissionTips();
                } else {
                    // With network available the rollback activity starts with the version id,
                    // date and time; it is started from the activity, so its result with request
                    // code 2 goes to the activity.
                    if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
                        SoftUseUploadController.reportCount(30024, false);
                        UseStateTracker.getInstance().onCode(2);
                        Intent timeMachineRollBackIntent = new Intent(activity, TimemachineRollBackingActivity.class);
                        timeMachineRollBackIntent.putExtra("VERSION_ID", selectedVersionId);
                        timeMachineRollBackIntent.putExtra("VERSION_DATE", curTime.substring(0, 10));
                        timeMachineRollBackIntent.putExtra("VERSION_TIME", curTime.substring(10));
                        activity.startActivityForResult(timeMachineRollBackIntent, 2);
                    } else {
                        // Without network the confirm dialog is closed (a failed dismiss is only
                        // logged) and the handler shows the network error toast.
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            FileLog.logError(LOG_TAG, "getDialog():" + ex.toString());
                        }
                        sendEmptyMessage(TIMEMACHINE_NET_ERROR);
                    }
                }
            }
        }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        confirmDialog = builder.create(2);

        return confirmDialog;
    }

    /**
     * 后台读取时光机版本
     */
    private void loadVersions() {
        // Loads on a background thread; no loading dialog is shown here, so callers that want one
        // send TIMEMACHINE_START_LOADINGDIALOG first.
        FileLog.logInfo(LOG_TAG, "refreshTimeMachines");
        // 启动线程读取数据
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Skips the load if no activity is attached yet.
                if (activity == null) {
                    return;
                }
                FileLog.logInfo(LOG_TAG, "GetTimeMachineThread run start");
                // Gets the processor for the app context with a null second argument and asks it
                // for the version list asynchronously.
                ITimeMachine iTimeMachine = TimeMachineFactory.getTimeMachineProcessor(AppContext.context, null);
                iTimeMachine.getTimeMachines(new ITimeMachine.IGetTimeMachinesListener() {
                    @Override
                    public void result(PMessage pmsg) {
                        // This callback may run off the main thread. versionList and versionCount
                        // are written on the main thread before the message below is posted.
                        final List<TimeMachineVersionInfo> loadedList = (List<TimeMachineVersionInfo>) pmsg.obj1;
                        // arg1 is the total version count and msgId the result code the handler
                        // switches on.
                        final int loadedCount = pmsg.arg1;
                        final int resultCode = pmsg.msgId;
                        FileLog.logInfo(LOG_TAG, "总的时光机个数:" + loadedCount);
                        loadLocalCounts();
                        // Both the field writes and the message go through uiHandler, so the
                        // LOAD_TIMEMACHINE_SUCCESS message is queued after the assignment runs and
                        // always sees the new list.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                versionList = loadedList;
                                versionCount = loadedCount;
                                sendMessage(LOAD_TIMEMACHINE_SUCCESS, resultCode);
                            }
                        });
                        FileLog.logInfo(LOG_TAG, "GetTimeMachineThread run end");
                    }
                });
            }
        });
    }

    /**
     * Pull-to-refresh reloads directly, without the loading dialog or the login check in
     * updateVersionList.
     */
    @Override
    public void OnRefresh() {
        loadVersions();
    }

    /**
     * Holds the fragment weakly so queued messages do not keep it alive; a collected fragment, a
     * finishing or missing activity, or a detached fragment makes every message a no-op.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<TimemachineFragent> mFragentRef;

        WeakHandler(TimemachineFragent fragent) {
            mFragentRef = new WeakReference<TimemachineFragent>(fragent);
        }

        @Override
        public void handleMessage(Message msg) {
            TimemachineFragent fragent = mFragentRef.get();
            if (fragent == null) {
                return;
            }

            if (fragent.activity == null || fragent.activity.isFinishing() || !fragent.isAdded()) {
                return;
            }

            // Defaults: result code 0 and the network failure text, which result code 602 keeps.
            int msgRet = 0;
            int rtnId = R.string.str_login_error_network_fail;
            switch (msg.what) {
            case LOAD_TIMEMACHINE_SUCCESS:
                // 关闭等待条
                if (null != fragent.timeMachineDialog && fragent.timeMachineDialog.isShowing() && fragent.activity != null && !fragent.activity.isFinishing()) {
                    try {
                        fragent.timeMachineDialog.dismiss();
                    } catch (Exception e) {
                        FileLog.logError(LOG_TAG, "TIMEMACHINE_CLOSE_LOADINGDIALOG_UPDATE_LIST:" + e.toString());
                    }
                }
                FileLog.logError(LOG_TAG, "获取本地人数回来");
                // 显示本地联系人和分组人数
                if (localContactCount != -1) {
                    fragent.localContactText.setText(localContactCount + "");
                }
                if (localGroupCount != -1) {
                    fragent.localGroupText.setText(localGroupCount + "");
                }

                // arg1 carries the load result code set in loadVersions.
                msgRet = msg.arg1;
                // 成功获取时光机版本列表，则更新显示列表
                switch (msgRet) {
                // Success with no versions shows the no-data text and hides retry; success with
                // versions shows and binds the list.
                case 0:
                    if (fragent.versionList == null || fragent.versionList.size() == 0) {
                        // 无时光机数据时
                        fragent.versionListView.setVisibility(View.GONE);
                        fragent.rollbackVersionsLayout.setVisibility(View.GONE);
                        fragent.detailLayout.setVisibility(View.GONE);
                        fragent.cantGetVersionLayout.setVisibility(View.VISIBLE);
                        fragent.emptyTipText.setText(R.string.timemachine_no_data);
                        fragent.retryButton.setVisibility(View.GONE);
                    } else {
                        fragent.showVersionList();
                    }
                    break;


                // Any nonzero code shows the error view with retry, then a toast chosen from the
                // code.
                default:
                    // 异常时
                    fragent.rollbackVersionsLayout.setVisibility(View.GONE);
                    fragent.cantGetVersionLayout.setVisibility(View.VISIBLE);
                    fragent.emptyTipText.setText(R.string.get_recycle_fail);
                    fragent.emptyTipText.setVisibility(View.VISIBLE);
                    fragent.retryButton.setVisibility(View.VISIBLE);
                    fragent.detailLayout.setVisibility(View.GONE);

                    // E.g. code 3 shows the version limit text and code 777 falls to default,
                    // which logs it and uses the unknown error text.
                    switch (msgRet) {
                    case 601:
                        rtnId = R.string.str_tm_rollback_param_error;
                        break;
                    case 5:
                        rtnId = R.string.str_tm_rollback_server_maintance;
                        break;
                    case 2:
                        rtnId = R.string.str_tm_rollback_loginkey_expired;
                        break;
                    case 200:
                        rtnId = R.string.str_sync_server_err_no_errorcode;
                        break;
                    case 3:
                        rtnId = R.string.str_tm_rollback_version_limit;
                        break;
                    case 602:
                        break;
                    default:
                        FileLog.logError(LOG_TAG, "get timemachine error code : " + msgRet);
                        rtnId = R.string.str_tm_rollback_unknown_error;
                        break;
                    }

                    // Only the unknown error text gets the raw code appended, so code 777 shows
                    // that text followed by 777.
                    Toast
                            .makeText(
                                    fragent.activity,
                                    fragent.activity.getString(rtnId) + (rtnId == R.string.str_tm_rollback_unknown_error ? msgRet + "" : ""),
                                    Toast.LENGTH_SHORT).show();

                    break;
                }
                // The last update time is saved for every result, errors included.
                fragent.saveLastUpdateTime();

                break;
            case TIMEMACHINE_START_LOADINGDIALOG:
                fragent.showLoadingDialog();
                break;
            case TIMEMACHINE_DIALOG_MAKESURE:
                // The confirm dialog is built here on the handler's looper, and shown only while
                // the activity is alive; a failed show is logged.
                Dialog d0 = fragent.createConfirmDialog(TIMEMACHINE_DIALOG_MAKESURE);
                if (d0 != null && fragent.activity != null && !fragent.activity.isFinishing()) {
                    try {
                        d0.show();
                    } catch (Exception e) {
                        FileLog.logError(LOG_TAG, "TIMEMACHINE_DIALOG_MAKESURE:" + e.toString());
                    }
                }
                break;
            case TIMEMACHINE_NET_ERROR:
                Toast.makeText(fragent.activity, R.string.str_login_error_network_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor during fragment construction, so it uses
     * the looper of the thread creating the fragment.
     */
    private final Handler uiHandler = new WeakHandler(this);

    private void sendEmptyMessage(int what) {
        sendMessage(what, 0);
    }

    /**
     * All messages go through here with arg1 as the only payload; sendEmptyMessage passes 0.
     */
    private void sendMessage(int what, int arg1) {
        Message snd = new Message();
        snd.what = what;
        snd.arg1 = arg1;
        uiHandler.sendMessage(snd);
    }

    /**
     * Opens the permission tips page with this feature's title and the code 7.
     */
    private void jumpToPermissionTips() {
        PermissionTipsActivity.jump2Me(activity, AppContext.context.getString(R.string.str_timemachine), 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail page (request 111) returning result 1 triggers a reload.
        if (requestCode == 111) {
            if (resultCode == 1) {
                loadVersions();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so the bus holds no reference to a destroyed fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Clears every sticky event on the default bus, not only CallbackHolder ones, so a later
        // instance does not receive an old one when it registers.
        EventBus.getDefault().removeAllStickyEvents();
        super.onDestroy();
    }

    /**
     * Sticky, so a CallbackHolder posted before registration is delivered on register; it
     * refreshes storage info and, when that succeeds, forces a reload on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder event) {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo info) {
                // A null refresh result is ignored, leaving the current list and flags as they
                // are.
                if (info != null) {
                    FileLog.logInfo("HeaderController", "account");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hasLoadedOnce = true;
                            updateVersionList(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only bottomVipLayout uses this listener in the shown code; any other view would keep
     * TipType.NONE but still notify the callback and show the loading dialog.
     */
    private View.OnClickListener bottomVipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TipType tipType = TipType.NONE;
            if (v.getId() == R.id.bottomviplayout) {
                vipEntryPoint = VipEntryPoint.BOTTOM;
                SoftUseUploadController.reportCount(36329, false);
                ((TimemachineAndRecycleFragmentActivity) activity).setClickVipFrom(TimemachineAndRecycleFragmentActivity.VipClickSource.TIMEMACHINE_BOTTOM);
                tipType = TipType.TIMEMACHINE_BOTTOM;
            }
            ServiceRegistry.getInstance().getService(ActivityCallback.class).onEvent(tipType);
            showCloudLoading();
        }
    };

    /**
     * Records which VIP entry point was tapped; the shown code assigns only BOTTOM.
     */
    private enum VipEntryPoint {
        BOTTOM, TOP_VIP, TOP_NORMAL,
    }

    /**
     * Uses cached storage info when there is any, otherwise refreshes it and updates the views
     * only if the activity is still alive.
     */
    private void refreshVipState() {

        StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
        if (storageInfo == null) {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo info) {
                    if (activity != null && !activity.isFinishing()) {
                        updateBottomVipView(info);
                    }
                }
            });
        } else {
            updateBottomVipView(storageInfo);
        }
    }

    /**
     * Chooses the bottom VIP bar text and footer state from the VIP level; null storage info or a
     * null version list hides the bar.
     */
    private void updateBottomVipView(StorageInfo storageInfo) {
        if (storageInfo == null) {
            bottomVipLayout.setVisibility(View.GONE);
            return;
        }
        if (versionList == null) {
            bottomVipLayout.setVisibility(View.GONE);
            return;
        }
        switch (storageInfo.vipLevel) {
        case NORMAL:
            SoftUseUploadController.reportCount(36328, false);
            bottomVipLayout.setVisibility(View.VISIBLE);
            SoftUseUploadController.reportCount(36331, false);
            // A positive expire date with more than 10 versions shows the expired-member text;
            // e.g. versionCount 11 picks it, while 10 falls back to the normal text.
            if (storageInfo.expireDate > 0) { // 曾经会员
                if (versionCount > 10) {
                    bottomVipText.setText(getString(R.string.timemachine_vip_expire_bottom));
                    bottomUpdateText.setText(getString(R.string.timemachine_continue_vip));
                } else {
                    bottomVipText.setText(getString(R.string.timemachine_normal_botttom));
                    bottomUpdateText.setText(getString(R.string.timemachine_vip));
                }
            } else { // 从来不是会员
                bottomVipText.setText(getString(R.string.timemachine_normal_botttom));
                bottomUpdateText.setText(getString(R.string.timemachine_vip));
            }

            // With 10 or more rows the footer is kept, re-added only if its tag says it was
            // removed; the list is stacked from the bottom once ever, tracked by a stored flag.
            if (versionList != null && versionList.size() >= 10) {
                if (!SharedPrefsSettings.getInstance().getBoolean("T_M_H_S_L_F_G", false)) {
                    versionListView.setStackFromBottom(true);
                    SharedPrefsSettings.getInstance().putBoolean("T_M_H_S_L_F_G", true);
                }
                if (!(boolean) vipFooterView.getTag()) {
                    versionListView.addFooterView(vipFooterView);
                }
                vipFooterView.setTag(true);
            } else {
                // Fewer than 10 rows removes the footer and marks the tag, so onScroll stops
                // reporting.
                versionListView.removeFooterView(vipFooterView);
                vipFooterView.setTag(false);
            }
            break;
        // VIP and SVIP accounts get no bottom bar and no footer.
        case VIP:
        case SVIP:
            SoftUseUploadController.reportCount(36334, false);
            bottomVipLayout.setVisibility(View.GONE);
            versionListView.removeFooterView(vipFooterView);
            vipFooterView.setTag(false);
            break;
        // Any other VIP level leaves the views as they are.
        default:
            break;
        }
    }

    /**
     * Shows a non-cancelable loading dialog before the VIP flow; it is kept in loadingDialog so
     * onResume can dismiss it.
     */
    private void showCloudLoading() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), CloudFragment.class);
        builder.setMessage(getString(R.string.str_file_loading)).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // The dialog is created before the activity check, and is only shown while the activity is
        // alive.
        loadingDialog = (LoadingDialog) builder.create(3);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        loadingDialog.show();
    }

    /**
     * Safe to call with no dialog created; only a showing dialog is dismissed.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

}
