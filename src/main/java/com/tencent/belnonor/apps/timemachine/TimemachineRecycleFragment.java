/*
 * Shows the recycle bin of deleted contacts, loads it, and lets the user restore or permanently
 * delete selected entries. The RecycleLogic presenter is created in onAttach with this fragment as
 * its listener. Its results come back through notifyRecycleLogicResult and are re-posted to
 * RecycleHandler, which updates recycleItems, selectedCount and the view states on the handler's
 * thread. Restore runs through a permission request, a confirm dialog, login and PIM checks, a
 * guid fetch and presenter.restoreFromRecycle; delete runs through a confirm dialog and
 * presenter.deleteRecycleData. On success both paths end in refreshList, which prunes the shared
 * recycleItems list.
 */
package com.tencent.belnonor.apps.timemachine;

import app.ui.util.MiuiJumpUtil;
import app.ui.util.SoundPlayer;
import app.ui.util.UiTaskManager;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.MiuiHelpGuideActivity;
import com.tencent.belnonor.ui.PimPwdDialogActivity;
import com.tencent.belnonor.ui.accesslayer.MainUIState;
import com.tencent.belnonor.ui.components.PinnedHeaderListView;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.belnonor.ui.object.RecycleContact;
import com.tencent.belnonor.ui.securtauthorization.AuthorizationActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.KeyboardUtil;

import model.CallbackHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recycle.RecycleListener;
import recycle.RecycleLogic;

import account.AccountApiProvider;
import account.AccountInfoApi;

import app.util4.CollectionUtils;
import app.util4.MainThread2;

import account.login2.UserIdentityProcessor;

import app.report2.SoftUseUploadController;

import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;

import app.recycle.ui.RecycleListAdapter;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.service.ServiceRegistry;
import app.activity.ActivityCallback;
import app.autorun.SentinelCodeChecker;
import app.syvatra.SyvaTraManager;
import app.syvatra.SyvaTraScene;
import app.AppContext;
import contact.monitor.ContactMonitorHelper;
import doctor.stats.RunningState;
import executor.BackgroundExecutor;
import prefs.SharedPrefsSettings;

/**
 * 回收站模块的UI处理
 */

public class TimemachineRecycleFragment extends Fragment implements RecycleListener {

    private View emptyView;
    private TextView noContactText;
    private TextView searchNoMatchText;
    private RelativeLayout selectAllLayout;
    private ListView listView;
    View rootView;
    private Button selectAllButton;
    private RelativeLayout restoreLayout;
    private Button freshButton;
    private View deleteView;
    private Activity activity = null;
    /**
     * Backing list for the adapter: showItems hands this same list to the adapter. It is cleared
     * before each fetch, appended to by handler case 0, and pruned by refreshList after a
     * successful restore or delete.
     */
    private ArrayList<RecycleContact> recycleItems = new ArrayList<RecycleContact>();
    /**
     * Only cleared, in resetState.
     */
    private ArrayList<RecycleContact> tempItems = new ArrayList<RecycleContact>();
    private boolean isLoading = false;
    /**
     * Number of checked rows. Handler cases 16 to 19 keep it up to date, and it drives the restore
     * button label and the select-all toggle.
     */
    private int selectedCount = 0;
    /**
     * Holds arg1 of the last successful load message.
     */
    private int totalCount;
    /**
     * Shared by the loading and restoring spinners. dismissProgress nulls it only when it actually
     * dismissed a showing dialog.
     */
    private Dialog progressDialog = null;
    private boolean jumpFromMainUI = false;
    private RecycleListAdapter adapter;
    private RecycleLogic presenter;
    /**
     * Contact ids, as strings, of the most recent restore request. Handler case 2 passes them to
     * ContactMonitorHelper after a successful restore.
     */
    private List<String> selectedKeys = new ArrayList<String>();
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment. It reaches the fragment only through a WeakReference.
     */
    private final Handler handler = new RecycleHandler(this);
    private LayoutInflater inflater;
    /**
     * Makes startLoad a one-shot. It also lets isEmptyData tell "not loaded yet" apart from
     * "loaded and empty".
     */
    private boolean hasLoaded = false;
    /**
     * Limits the READ_CONTACTS request in onResume to the first resume of this fragment instance.
     */
    private boolean permissionRequested = false;

    private String pendingKey;
    private boolean needRefresh = true;
    /**
     * Set by onResume and onStop. While true, a restore success is recorded in showSuccessDialog
     * instead of shown at once.
     */
    private boolean isStopped;
    /**
     * Pending restore-success dialog. checkPendingTip shows it on the next resume.
     */
    private boolean showSuccessDialog;

    // VIP 温馨提示模块
    private View vipBlock;
    private TextView vipTitle;
    private TextView vipDesc;
    private TextView vipButton;
    /**
     * Spinner opened by the VIP block click and closed again in onResume.
     */
    private LoadingDialog loadingDialog;

    /**
     * Stores the host activity and its inflater, and builds the presenter with this fragment as
     * listener. onCreateView and initViews depend on these, so this must run first.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
        presenter = new RecycleLogic(this.activity, this, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the activity's inflater saved in onAttach, not the inflater parameter.
        rootView = this.inflater.inflate(R.layout.layout_timemachine_and_recycle_recycle, container, false);
        // 初始化回收站页面基础控件
        initViews();
        // 数据处理模块EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            // Guarded because EventBus throws if the same subscriber registers twice, and
            // onCreateView can run again when the view is recreated.
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Assumes the host is TimemachineAndRecycleFragmentActivity; any other host throws
        // ClassCastException here.
        jumpFromMainUI = ((TimemachineAndRecycleFragmentActivity) activity).mJumpFromMainUIDialog;
        // Loads immediately only when the recycle page is the current page; otherwise nothing
        // loads until a later startLoad call.
        if (((TimemachineAndRecycleFragmentActivity) activity).getCurrentPage() == TimemachineAndRecycleFragmentActivity.RECYCLE) {
            startLoad();
        }
        FileLog.logInfo("RecycleFragment", "ContactPermissionCheckUtil : isFromMainPage  " + getActivity().getIntent().getBooleanExtra("IS_FROM_MAINPAGE", false));
        // The background contact-permission check runs unless the launching intent carried
        // IS_FROM_MAINPAGE=true. A missing extra counts as false, so the check runs.
        if (!getActivity().getIntent().getBooleanExtra("IS_FROM_MAINPAGE", false)) {
            ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(null, false);
        }
    }

    /**
     * 首次调用时获取回收站数据
     */
    public void startLoad() {
        // The first call sets the flag before fetching, so repeated calls, for example on every
        // page switch, trigger only one fetch. The refresh button and the login event call
        // fetchRecycleData directly and bypass this guard.
        if (!hasLoaded) {
            hasLoaded = true;
            fetchRecycleData();
        }
    }

    /**
     * Returns false before the first load even though the list is empty. After a load, a null or
     * zero-size list gives true.
     */
    public boolean isEmptyData() {
        return hasLoaded && (recycleItems == null || recycleItems.size() == 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the loading dialog that a VIP block click may have left open before leaving this
        // screen.
        dismissLoading();
        SoftUseUploadController.reportCount(33692, false);
        SoftUseUploadController.reportCount(34734, false);
        // The stopped flag is cleared before checkPendingTip, so a restore success that arrived
        // while stopped is shown now.
        setStopped(false);
        checkPendingTip();
        // Only the first resume of this instance asks for READ_CONTACTS. Both outcomes are ignored
        // here; the restore button asks again with write access.
        if (!permissionRequested) {
            permissionRequested = true;
            requestContactPermission();
        }
    }

    private void requestContactPermission() {
        new PermissionRequest.PermissionRequestBuilder()
                .permissions(Manifest.permission.READ_CONTACTS)
                .rationaleTips(R.string.str_recycle_contact_permission_rationale)
                .callback(new PermissionRequest.IPermissionRequestCallback() {

                    @Override
                    public void onAllowed() {
                    }

                    @Override
                    public void onDenied(List<String> denied) {
                    }

                })
                .with(getActivity())
                .build()
                .request();
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next resume, handler case 2 defers the success dialog instead of
        // showing it on a stopped screen.
        setStopped(true);
    }

    public void setStopped(boolean isStop) {
        isStopped = isStop;
    }

    public void checkPendingTip() {
        // The flag is cleared after showing, so one success produces exactly one dialog.
        if (showSuccessDialog) {
            showRestoreSuccess();
            showSuccessDialog = false;
        }
    }

    /**
     * Finds the views in rootView and wires every click, scroll and touch listener. It needs
     * rootView already inflated and activity already set by onAttach.
     */
    private void initViews() {
        // 获取空列表对应的View
        emptyView = rootView.findViewById(R.id.recycle_exception_cant_get_data);
        // 空列表显示联系人数量所在的TextView
        noContactText = (TextView) rootView.findViewById(R.id.recycle_no_contact_text);
        // 搜索ui中，搜索无结果时显示的TextView
        searchNoMatchText = (TextView) rootView.findViewById(R.id.recycle_search_no_contact_match_tv);
        // 获取全选按钮
        selectAllLayout = (RelativeLayout) rootView.findViewById(R.id.select_all_layout);
        selectAllButton = (Button) rootView.findViewById(R.id.recycle_select_all_btn);
        deleteView = rootView.findViewById(R.id.recycle_delete);

        vipBlock = rootView.findViewById(R.id.vip_block);
        vipTitle = (TextView) rootView.findViewById(R.id.vip_title);
        vipDesc = (TextView) rootView.findViewById(R.id.vip_desc);
        vipButton = (TextView) rootView.findViewById(R.id.vip_btn);
        // A null StorageInfo counts as a normal user. The chosen TipType is reported, passed to
        // the registered ActivityCallback, and followed by a loading spinner that onResume closes.
        vipBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
                TipType clickTipType = TipType.NONE;
                if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                    // VIP (会员、青铜、白银、钻石)
                    ((TimemachineAndRecycleFragmentActivity) activity).setClickVipFrom(TimemachineAndRecycleFragmentActivity.VipClickSource.RECYCLE_TOP_VIP);
                    SoftUseUploadController.reportCount(36341, false);
                    clickTipType = TipType.RECYCLE_TOP_VIP;
                } else {
                    // Normal (普通或新用户)
                    ((TimemachineAndRecycleFragmentActivity) activity).setClickVipFrom(TimemachineAndRecycleFragmentActivity.VipClickSource.RECYCLE_TOP_NORMAL);
                    SoftUseUploadController.reportCount(36338, false);
                    clickTipType = TipType.RECYCLE_TOP_NORMAL;
                    // countExpiringItems returns -1 for an empty list, so an empty bin takes the
                    // "nothing expiring" branch here.
                    if (countExpiringItems(recycleItems) > 0) {
                        SoftUseUploadController.reportCount(37427, false);
                    } else {
                        SoftUseUploadController.reportCount(37429, false);
                    }
                }
                ActivityCallback activityCallback = ServiceRegistry.getInstance().getService(ActivityCallback.class);
                activityCallback.onEvent(clickTipType);
                // The spinner stays up until onResume or dismissLoading closes it.
                showLoading();
            }
        });
        // 回收按钮
        restoreLayout = (RelativeLayout) rootView.findViewById(R.id.recycle_restore_layout);
        // Restoring needs both READ_CONTACTS and WRITE_CONTACTS. When allowed, it posts what=21 so
        // the handler thread opens the rollback dialog, and only while the fragment is still
        // added.
        restoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PermissionRequest.PermissionRequestBuilder()
                        .permissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                        .rationaleTips(R.string.str_recycle_contact_permission_rationale)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {

                            @Override
                            public void onAllowed() {
                                SoftUseUploadController.reportCount(34737, false);
                                handler.sendEmptyMessage(21);
                            }

                            @Override
                            public void onDenied(List<String> denied) {
                                // The toast is posted to the main thread, so it shows whatever
                                // thread the denial callback runs on.
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                        .with(getActivity())
                        .build()
                        .request();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否有选中的联系人
                boolean isChecked = false;
                // The confirm dialog opens only if at least one row is checked. With nothing
                // checked, the tap does nothing.
                for (RecycleContact contact : recycleItems) {
                    if (contact.isSelected()) {
                        isChecked = true;
                        break;
                    }
                }
                if (isChecked) {
                    SoftUseUploadController.reportCount(34736, false);
                    showDeleteConfirm();
                }
            }
        });

        // 获取刷新按钮
        freshButton = (Button) rootView.findViewById(R.id.fresh_recycle_btn);
        freshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bypasses startLoad's one-shot guard. It clears the list and reloads every time.
                fetchRecycleData();//点击刷新，重新下载数据
            }
        });

        ImageView searchButton = (ImageView) activity.findViewById(R.id.topbar_btn_clean_search);
        // The adapter gets the same handler, so it can post messages into RecycleHandler.
        adapter = new RecycleListAdapter(activity, handler);
        // 获取ListView
        listView = (ListView) rootView.findViewById(R.id.recycle_list);
        // The footer is added before setAdapter. Older Android versions reject addFooterView after
        // an adapter has been set.
        View footView = LayoutInflater.from(activity).inflate(R.layout.obterel_null_footview, null, false);
        listView.addFooterView(footView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        if (listView instanceof PinnedHeaderListView) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = layoutInflater.inflate(R.layout.recycle_list_header, listView, false);
            ((PinnedHeaderListView) listView).setPinnedHeaderView(layout);
        }
        // A tag of true means the next select-all click checks every row. The click listener and
        // handler cases 16 and 17 always change the text and the tag together.
        selectAllButton.setTag(Boolean.valueOf(true));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Keeps the pinned header in step with the first visible row. It only applies when
                // the layout's list is a PinnedHeaderListView.
                if (view instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
                }
            }
        });

        // 触摸列表时隐藏键盘
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still handle the touch, so scrolling and clicks
                // keep working after the keyboard hides.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtil.hideSoftInput(activity);
                }
                return false;
            }
        });

        // 启动时隐藏键盘
        KeyboardUtil.hideSoftInput(activity);
    }

    /**
     * Needs a logged-in account, otherwise it hands over to the activity's login flow. The list is
     * cleared before presenter.refresh so the next case 0 message starts from empty. Results
     * arrive as queued handler messages, so when called on the handler's thread they cannot be
     * handled before this method has created the spinner.
     */
    public void fetchRecycleData() {
        FileLog.logInfo("RecycleFragment", "getData for getRecycleData");
        AccountInfoApi accountInfo = AccountApiProvider.getAccount();
        if (accountInfo != null && accountInfo.isLogined()) {
            RunningState.setRunning(true);
            if (this.recycleItems != null) {
                this.recycleItems.clear();
            }
            presenter.refresh();
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
            builder.setSecondaryMessageRes(R.string.loading)
                    .setCancelable(false)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
            // Dismisses any earlier spinner before replacing the reference, so it isn't orphaned
            // on screen.
            dismissProgress();
            progressDialog = builder.create(3);
            progressDialog.show();
            // The dialog is built non-cancelable and then made cancelable after show. Back can
            // close it, and the cancel listener does nothing.
            progressDialog.setCancelable(true);
            // Tips are shown once per install: the flag is read with default true and written
            // false before the dialog opens.
            if (SharedPrefsSettings.getInstance().getBoolean("TIMEMACHINE_RECYCLE_SHOW_TIPSS", true)) {
                SharedPrefsSettings.getInstance().putBoolean("TIMEMACHINE_RECYCLE_SHOW_TIPSS", false);
                ((TimemachineAndRecycleFragmentActivity) activity).showTipsDialog();
            }
        } else {
            ((TimemachineAndRecycleFragmentActivity) activity).handleLogin();
        }
    }

    /**
     * Called after a successful restore or delete to clear temporary state.
     */
    private void resetState() {
        needRefresh = true;
        if (tempItems != null) {
            tempItems.clear();
        }
        pendingKey = null;
    }

    /**
     * Dismisses only when the activity is not finishing and the dialog is showing. In any other
     * case the reference is kept. A throw from dismiss is logged and swallowed, and it leaves the
     * reference set.
     */
    private void dismissProgress() {
        if (progressDialog != null && activity != null) {
            if (!activity.isFinishing() && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Throwable t) {
                    FileLog.logInfo("RecycleFragment", "clearProgressDialog() t = " + t.toString());
                }
            }
        }
    }

    /**
     * Sorts in place, and callers pass recycleItems itself, so the stored order changes. VIP users
     * keep the presenter's order. For others, items are ordered by ascending deleteTime:
     * deleteTimes 7 and 3 compare as 7-3=4, which is positive, so 3 comes first.
     */
    public void showItems(ArrayList<RecycleContact> items) {
        StorageInfo storageInfo = StorageManager2.getInstance().getStorageInfo();
        if (storageInfo == null || storageInfo.vipLevel == StorageInfo.VipLevel.NORMAL) {
            // 非VIP用户 按 deleteTime 升序排序
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object paramObject1, Object paramObject2) {
                    return compareByDeleteTime((RecycleContact) paramObject1, (RecycleContact) paramObject2);
                }

                public int compareByDeleteTime(RecycleContact contact1, RecycleContact contact2) {
                    return (int) (contact1.deleteTime - contact2.deleteTime);
                }
            });
        }
        // setItems receives the list itself, so later changes to recycleItems show up on the next
        // notifyDataSetChanged.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty bin: everything except the empty text is hidden, and the refresh button is also hidden
     * because nothing failed.
     */
    private void showEmptyState() {
        // 隐藏 VIP 说明模块
        vipBlock.setVisibility(View.GONE);

        // 隐藏列表
        listView.setVisibility(View.GONE);
        // 隐藏全选模块
        selectAllLayout.setVisibility(View.GONE);

        // 显示空白文案
        emptyView.setVisibility(View.VISIBLE);

        // 隐藏底部恢复按钮
        restoreLayout.setVisibility(View.GONE);

        // 隐藏刷新按钮 (获取回收站数据失败展示)
        freshButton.setVisibility(View.GONE);

        // 显示空回收站文案
        noContactText.setText(R.string.pack_contacts_no_contact);
    }

    /**
     * Returns early if the fragment is detached or the activity is finishing, because the views
     * may be gone. It uses the same layout as the empty state, but shows the refresh button and
     * failure text.
     */
    private void showLoadFailed() {
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }

        // 隐藏 VIP 说明模块
        vipBlock.setVisibility(View.GONE);
        // 隐藏列表
        listView.setVisibility(View.GONE);

        // 隐藏全选模块
        selectAllLayout.setVisibility(View.GONE);

        // 显示空白文案
        emptyView.setVisibility(View.VISIBLE);

        // 隐藏底部恢复按钮
        restoreLayout.setVisibility(View.GONE);

        // 显示刷新按钮 (获取回收站数据失败展示)
        freshButton.setVisibility(View.VISIBLE);

        // 展示获取回收站数据失败文案
        noContactText.setText(R.string.get_recycle_fail);
    }

    /**
     * Called after each case 0 message. A non-empty list shows list, select-all, restore and
     * delete; an empty one shows the empty state and asks the activity to hide search.
     */
    private void showList() {
        if (activity == null || activity.isFinishing() || !isAdded()) {
            return;
        }
        if (recycleItems != null && recycleItems.size() > 0) {
            // 显示列表
            listView.setVisibility(View.VISIBLE);

            // 显示全选模块
            selectAllLayout.setVisibility(View.VISIBLE);

            // 隐藏空白文案
            emptyView.setVisibility(View.GONE);

            // 显示底部恢复按钮
            restoreLayout.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            // The restore label is only refreshed for a non-zero selection. A zero selection keeps
            // whatever label was set earlier.
            if (selectedCount > 0) {
                updateRestoreButton(selectedCount, recycleItems.size());
            }
            // 显示列表元素
            showItems(this.recycleItems);
            // Passes the count of items with deleteTime at most 5, or -1 when the list is empty,
            // so the VIP block picks its wording.
            updateVipBlock(countExpiringItems(this.recycleItems));
            StorageManager2.getInstance().getStorageInfo();

        } else {
            // 显示空状态
            showEmptyState();
            //隐藏搜索按钮
            hideSearchView();
        }
    }

    private void hideSearchView() {
        if (getActivity() != null && getActivity() instanceof TimemachineAndRecycleFragmentActivity) {
            ((TimemachineAndRecycleFragmentActivity) getActivity()).hideSearchRecycleContactsView();
        }
    }

    /**
     * Fetches storage info asynchronously and applies it on the main thread, skipped if the
     * activity is gone. VIP users always see the renew text. For others, days>0 puts that number
     * into the title: items with deleteTime 2, 5 and 9 give days=2. days==0 shows the generic
     * tips, and days<0 hides the block.
     */
    private void updateVipBlock(final int days) {
        // 显示VIP说明模块
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(final StorageInfo storageInfo) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        if (storageInfo != null && storageInfo.vipLevel != StorageInfo.VipLevel.NORMAL) {
                            // VIP (会员、青铜、白银、钻石)
                            vipBlock.setVisibility(View.VISIBLE);
                            vipButton.setText(R.string.str_vip_renew);
                            vipTitle.setText(R.string.str_recycle_vip_tips_title_for_vip);
                            vipDesc.setText(R.string.str_recycle_vip_tips_desc_for_vip);
                            SoftUseUploadController.reportCount(36340, false);
                        } else {
                            // 普通用户
                            if (days > 0) {
                                // 普通用户(非新用户)
                                vipBlock.setVisibility(View.VISIBLE);
                                vipButton.setText(R.string.str_save_forever);
                                vipTitle.setText(AppContext.context.getString(R.string.str_recycle_contact_is_in_clear, days));
                                vipDesc.setText(R.string.str_recycle_contact_days_for_normal_user);
                                SoftUseUploadController.reportCount(37426, false);
                            } else if (days == 0) {
                                // 新用户
                                vipBlock.setVisibility(View.VISIBLE);
                                vipButton.setText(R.string.str_save_forever);
                                vipTitle.setText(R.string.str_recycle_vip_tips_title);
                                vipDesc.setText(R.string.str_recycle_vip_tips_desc);
                                SoftUseUploadController.reportCount(37428, false);
                            } else {
                                // 在所有联系人均被彻底删除时,days < 0.
                                vipBlock.setVisibility(View.GONE);
                            }
                            // Reported for every non-VIP outcome, including the one where the
                            // block is hidden.
                            SoftUseUploadController.reportCount(36337, false);
                        }
                    }
                });

            }
        });
    }

    /**
     * Returns -1 for a null or empty list, so callers can tell "no items" from "no expiring items"
     * (0). Null entries are skipped. Example: deleteTimes 1, 5, 6 give 2.
     */
    private int countExpiringItems(ArrayList<RecycleContact> items) {
        int result = 0;
        if (items == null || items.size() == 0) {
            return -1;
        }
        for (RecycleContact item : items) {
            if (item != null && item.deleteTime <= 5L) {
                result++;
            }
        }

        return result;
    }

    /**
     * Sticky subscription, so a CallbackHolder posted before this fragment registered is delivered
     * as soon as it registers. Storage info is refreshed first, and the reload runs on the UI
     * thread only when that info is non-null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder holder) {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo info) {
                if (info != null) {
                    FileLog.logInfo("HeaderController", "account");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchRecycleData();//登录成功后，重新下载回收站数据
                        }
                    });
                }
            }
        });
    }

    /**
     * Unregisters, then clears every sticky event on the default bus, not just CallbackHolder, so
     * a new instance won't replay the old login event. Nulling the presenter's listener stops late
     * results from reaching this fragment.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().removeAllStickyEvents();
        presenter.setListener(null);
        super.onDestroy();
    }

    /**
     * Static, holding the fragment through a WeakReference, so queued messages don't keep a
     * destroyed fragment alive. The count field persists between messages.
     */
    private static final class RecycleHandler extends Handler {
        private WeakReference<TimemachineRecycleFragment> fragmentRef;
        private int count;

        RecycleHandler(TimemachineRecycleFragment fragment) {
            fragmentRef = new WeakReference<TimemachineRecycleFragment>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message message) {
            // Messages that arrive after the fragment has been collected are dropped.
            final TimemachineRecycleFragment fragment = fragmentRef.get();

            if (fragment == null) {
                return;
            }
            FileLog.logInfo("RecycleFragment", "RecycleLogic type:" + message.what);
            switch (message.what) {
                // obj is expected to be an ArrayList<RecycleContact>. When the list is still empty
                // (the first page after fetchRecycleData cleared it), selection is reset, the
                // spinner is closed and the restore button is disabled. The page is then appended:
                // a 20-item page followed by a 10-item page leaves 30 items, and the reset only
                // happens for the first.
                case 0:// 获取联系人数据成功
                {
                    fragment.totalCount = message.arg1;
                    RunningState.setRunning(false);
                    FileLog.logInfo("RecycleFragment", "GET_RECYCLE_DATA_SUCC这里是在获取联系人数据");
                    if (fragment.recycleItems.size() == 0) {
                        fragment.selectedCount = 0;
                        fragment.rootView.findViewById(R.id.recycle_restore_layout).setVisibility(View.VISIBLE);
                        fragment.dismissProgress();
                        count = 0;
                        fragment.updateRestoreButton(count, fragment.recycleItems != null ? fragment.recycleItems.size() : 0);
                    }
                    if (fragment.recycleItems == null) {
                        fragment.recycleItems = (ArrayList<RecycleContact>) message.obj;
                    }
                    FileLog.logInfo("RecycleFragment", "list size " + fragment.recycleItems.size());
                    // Appends rather than replaces, so this only gives a correct list because
                    // fetchRecycleData cleared it beforehand.
                    final ArrayList<RecycleContact> contacts = (ArrayList<RecycleContact>) message.obj;
                    fragment.recycleItems.addAll(contacts);
                    FileLog.logInfo("RecycleFragment", "list size " + fragment.recycleItems.size());
                    fragment.showList();
                }
                break;
                // Load failure: the running flag is cleared, the spinner closed, and the failure
                // view with its refresh button shown. The error text is built only for the log.
                case 1:// 获取联系人数据失败
                    RunningState.setRunning(false);

                    fragment.dismissProgress();
                    fragment.showLoadFailed();

                    FileLog.logError("RecycleFragment", "Handler handleMessage: get recycle data failed,return " + message.arg1);
                    FileLog.logError("RecycleFragment", "GET_RECYCLE_DATA_FAIL : " + fragment.getErrorMessage(message));
                    break;
                // The SharedPreferences and contact-monitor work runs off the main thread. The UI
                // part then hops back through runOnUiThread, and only while the fragment is still
                // attached to an activity.
                case 2:
                    // 召回成功
                    SoftUseUploadController.reportCount(34740, false);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            FileLog.logInfo("RecycleFragment", "RecycleFragment RESTORE_RECYCLE_DATA_SUCC");
                            // selectedKeys was refilled by restoreRecycle2 for this request only.
                            if (fragment.selectedKeys.size() > 0) {
                                ContactMonitorHelper.saveDeletedContacts(fragment.selectedKeys);
                            }
                            RunningState.setRunning(false);
                            if (fragment.getActivity() != null) {
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MainUIState.isJumpFromDoctorDetect()) {
                                            UiTaskManager.setExtraTask(513);
                                        }
                                        // Stores the current local contact count under
                                        // LAST_SYNC_CONTACT_NUM after the restore.
                                        int contactCountNow = StatisticsFactory.getStatisticsUtil().getLocalContactNum(fragment.activity);
                                        SharedPrefsSettings.getInstance().putInt("LAST_SYNC_CONTACT_NUM", contactCountNow);
                                        fragment.dismissProgress();
                                        fragment.refreshAfterRestore();
                                        // If the screen is stopped, the dialog is deferred to
                                        // checkPendingTip on the next resume rather than shown on
                                        // a hidden screen.
                                        if (fragment.isStopped) {
                                            fragment.showSuccessDialog = true;
                                        } else {
                                            FileLog.logDebug("RecycleFragment", "RecycleFragment isOnStop false");
                                            fragment.showRestoreSuccess();
                                            fragment.showSuccessDialog = false;
                                        }
                                    }
                                });
                            }
                        }
                    });
                    break;
                // Restore failure. Besides the toast, it switches the page to the failure view
                // with its refresh button.
                case 3:
                    // 召回失败
                    SoftUseUploadController.reportCount(34741, false);
                    RunningState.setRunning(false);

                    if (MainUIState.isJumpFromDoctorDetect()) {
                        UiTaskManager.setExtraTask(514);
                    }

                    fragment.dismissProgress();
                    fragment.showLoadFailed();
                    FileLog.logError("RecycleFragment", "handleMessage RESTORE_RECYCLE_DATA_FAIL " + message.arg1);
                    // Computed before the branch, so the login hand-off inside getErrorMessage
                    // happens even when the sentinel branch is taken.
                    String tips = fragment.getErrorMessage(message);
                    // A code recognised by SentinelCodeChecker triggers the READ_CONTACTS request
                    // again instead of a toast.
                    if (SentinelCodeChecker.isSentinelCode(message.arg1)) {
                        fragment.retryPermission();
                    } else {
                        Toast.makeText(fragment.activity, fragment.activity.getString(R.string.restore_fail) + ":" + tips, Toast.LENGTH_SHORT).show();
                    }
                    break;

                // Row checked. When the count reaches the list size the toggle flips to "cancel
                // all": with 4 rows, checking the 4th makes count 4 == 4.
                case 16:
                    KeyboardUtil.hideSoftInput(fragment.activity);
                    count = ++fragment.selectedCount;
                    FileLog.logInfo("RecycleFragment", "RecycleLogic type:选中的情况下：" + count);
                    fragment.updateRestoreButton(count, fragment.recycleItems.size());
                    FileLog.logInfo("RecycleFragment", "RecycleLogic type:选中的情况下：" + count);
                    if (count == fragment.recycleItems.size()) {
                        fragment.selectAllButton.setText(R.string.cancel_select_all_msg);
                        fragment.selectAllButton.setTag(Boolean.valueOf(false));
                    }
                    break;
                // Row unchecked. The toggle flips back only when the count drops to size-1, that
                // is on the first uncheck after a full selection.
                case 17:
                    KeyboardUtil.hideSoftInput(fragment.activity);
                    count = --fragment.selectedCount;
                    FileLog.logInfo("RecycleFragment", "RecycleLogic type:取消选中的情况下：" + count);
                    fragment.updateRestoreButton(count, fragment.recycleItems.size());
                    FileLog.logInfo("RecycleFragment", "RecycleLogic type:取消选中的情况下：" + count);
                    if (count == fragment.recycleItems.size() - 1) {
                        fragment.selectAllButton.setText(R.string.select_all_msg);
                        fragment.selectAllButton.setTag(Boolean.valueOf(true));
                    }
                    break;
                // Sets the count to every row without touching the toggle text, which the
                // select-all click has already set.
                case 18:
                    KeyboardUtil.hideSoftInput(fragment.activity);
                    fragment.selectedCount = fragment.recycleItems.size();
                    count = fragment.selectedCount;
                    fragment.updateRestoreButton(count, fragment.recycleItems.size());
                    break;
                // Clears the count the same way and disables the restore button through a zero
                // count.
                case 19:
                    KeyboardUtil.hideSoftInput(fragment.activity);
                    fragment.selectedCount = 0;
                    count = fragment.selectedCount;
                    fragment.updateRestoreButton(count, fragment.recycleItems.size());
                    break;
                // Wires the select-all button, only while the fragment is still added.
                case 20: {
                    if (fragment.isAdded()) {
                        fragment.setupSelectAll();
                    }
                    break;
                }
                // Sent by the restore button once contact permissions are granted.
                case 21: {
                    if (fragment.isAdded()) {
                        fragment.showRollbackDialog();
                    }
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * The label gets a "(n)" suffix for a non-zero selection, for example "(3)". The button is
     * disabled when either the selection or the total is zero.
     */
    private void updateRestoreButton(int selectedCount, int totalCount) {
        String stateText = "";
        if (selectedCount != 0) {
            stateText = "(" + selectedCount + ")";
        }
        FileLog.logInfo("RecycleFragment", "RecycleLogic type:字符串显示为：  " + stateText);
        TextView restoreText = (TextView) this.restoreLayout.findViewById(R.id.recycle_restore_layout_tv);
        restoreText.setText(activity.getString(R.string.recycle_restore_btn_text) + stateText);
        restoreText.setEnabled(!(selectedCount == 0 || totalCount == 0));
        restoreLayout.setEnabled(!(selectedCount == 0 || totalCount == 0));
    }

    /**
     * Only plays a sound; the list itself is updated through refreshList.
     */
    private void refreshAfterRestore() {
        SoundPlayer.playXiu();
    }

    /**
     * arg2==1 selects one table of codes and any other arg2 selects another, so the same arg1 maps
     * to different texts. Some codes also start the activity's login flow as a side effect.
     * Example: arg2=0, arg1=12 gives error-code text + "12" and calls handleLogin; arg2=1, arg1=7
     * gives restore_fail + "7".
     */
    private String getErrorMessage(Message message) {
        String tips;
        if (message.arg2 == 1) {
            switch (message.arg1) {
                case 3:
                case 6:
                    tips = activity.getString(R.string.str_tm_rollback_fail_net_error);
                    break;
                case 1:
                    tips = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                    ((TimemachineAndRecycleFragmentActivity) activity).handleLogin();
                    break;
                default:
                    tips = activity.getString(R.string.restore_fail) + message.arg1;
                    break;
            }
        } else {
            switch (message.arg1) {
                case 2:
                    tips = activity.getString(R.string.str_tm_rollback_loginkey_expired);
                    ((TimemachineAndRecycleFragmentActivity) activity).handleLogin();
                    break;
                case 3:
                    tips = activity.getString(R.string.str_tm_rollback_version_limit);
                    break;
                case 5:
                    tips = activity.getString(R.string.str_tm_rollback_server_maintance);
                    break;
                case 601:
                    tips = activity.getString(R.string.str_tm_rollback_param_error);
                    break;
                case 602:
                    tips = activity.getString(R.string.str_mobileregister_err_neterr);
                    break;
                default:
                    tips = activity.getString(R.string.str_tm_rollback_error_code) + message.arg1;
                    if (message.arg1 == 12) { //未登陆
                        ((TimemachineAndRecycleFragmentActivity) activity).handleLogin();
                    }
                    break;
            }
        }
        return tips;
    }

    /**
     * Repacks the presenter's PMessage fields msgId, arg1, arg2 and obj1 into what, arg1, arg2 and
     * obj, so RecycleHandler handles them on its own looper whatever thread the presenter calls
     * from.
     */
    @Override
    public void notifyRecycleLogicResult(PMessage msg) {
        Message message = handler.obtainMessage(msg.msgId, msg.arg1, msg.arg2, msg.obj1);
        handler.sendMessage(message);
    }

    /**
     * Replaces any earlier click listener. The Boolean tag decides whether the click checks or
     * unchecks all rows in the adapter, and then the text and tag are flipped together.
     */
    public void setupSelectAll() {
        selectAllButton.setTextColor(getResources().getColor(R.color.topbar_custome_not_selected));
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Boolean) selectAllButton.getTag()) {
                    adapter.selectAll(true);
                    selectAllButton.setText(R.string.cancel_select_all_msg);
                    selectAllButton.setTag(Boolean.valueOf(false));
                } else {
                    adapter.selectAll(false);
                    selectAllButton.setText(R.string.select_all_msg);
                    selectAllButton.setTag(Boolean.valueOf(true));
                }
            }
        });
    }

    /**
     * Confirm dialog for restoring. On OK, the branch chosen by MiuiJumpUtil opens the help guide
     * activity instead of restoring. Otherwise the restore is reported and restoreRecycle2 runs.
     */
    private void showRollbackDialog() {
        Resources xmlResources = activity.getResources();
        String dialogTitle = xmlResources
                .getString(R.string.str_timemachine_rollback_dialog_title);
        String dialogContent = xmlResources.getString(R.string.str_restore_cont_to_loacl_tip);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(dialogTitle)
                .setSecondaryMessage(dialogContent)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (MiuiJumpUtil.isMiuiVersion()) {
                            MiuiHelpGuideActivity.jumpToMeFromFunction(getActivity(), null,
                                    getString(R.string.str_recycle_bin));
                            dialog.dismiss();
                        } else {
                            // 召回通讯录
                            SoftUseUploadController.reportCount(34738, false);
                            UseStateTracker.getInstance().onCode(3);
                            reportStat(30050, 0, 0, 0);
                            SoftUseUploadController.reportCount(30025, false);
                            restoreRecycle2();
                        }
                    }
                }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create(2);
        dialog.show();
    }


    /**
     * Confirm dialog for permanent deletion. On OK, deleteSelected runs after reporting; cancel
     * only dismisses.
     */
    private void showDeleteConfirm() {
        Resources xmlResources = activity.getResources();
        String dialogTitle = xmlResources.getString(R.string.miui_timemachinefaq_title);
        String dialogContent = xmlResources.getString(R.string.str_delete_confirm);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(dialogTitle)
                .setSecondaryMessage(dialogContent)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SoftUseUploadController.reportCount(34739, false);
                        deleteSelected();
                    }
                }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create(18);

        dialog.show();
    }

    /**
     * Started on the activity with request code 1, so the result goes to the activity's
     * onActivityResult, not this fragment's.
     */
    private void gotoSecondPwd() {
        FileLog.logInfo("RecycleFragment", "gotoSecondPwd()");
        if (activity.isFinishing())
            return;

        Intent intent = new Intent(activity, PimPwdDialogActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    /**
     * Started on the activity with request code 3, so the activity receives the result.
     */
    private void gotoAuthority() {
        FileLog.logInfo("RecycleFragment", "gotoAuthority()");
        if (activity.isFinishing())
            return;
        Intent intent = new Intent(activity, AuthorizationActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * An expired login key and a required PIM check are both handled before anything else, and
     * each returns without restoring. Otherwise the selected ids are collected, a guid is fetched
     * asynchronously, and presenter.restoreFromRecycle runs. Its callback reports the outcome to
     * the presenter and updates the list on the main thread. With nothing selected, it reloads
     * instead.
     */
    public void restoreRecycle2() {
        FileLog.logInfo("RecycleFragment", "restoreRecycle()");

        if (UserIdentityProcessor.getInstance().isLoginKeyExpired()) {
            FileLog.logInfo("RecycleFragment", "进入授权activity");
            gotoAuthority();
            return;
        } else if (UserIdentityProcessor.getInstance().getCheckPim()) {
            FileLog.logInfo("CheckPim", "TimemachineRecycleFragment : restoreRecycle needCheckPim ");
            FileLog.logInfo("RecycleFragment", "进入通讯录二次密码activity");
            gotoSecondPwd();
            return;
        }

        // Counted only when more than one contact is restored at once.
        if (selectedCount > 1) {
            FileLog.logInfo("RecycleFragment", "restoreContactCnt > 1");
            SoftUseUploadController.reportCount(30131, false);
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setSecondaryMessageRes(R.string.restoring)
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
        dismissProgress();
        progressDialog = builder.create(3);
        progressDialog.show();
        final ArrayList<Integer> contactIds = new ArrayList<Integer>();
        // Cleared so that handler case 2 saves only this request's ids.
        this.selectedKeys.clear();
        if (!CollectionUtils.isCollectionEmpty(this.recycleItems)) {
            for (RecycleContact contact : this.recycleItems) {
                if (contact.isSelected()) {
                    contactIds.add(contact.contactId);
                    this.selectedKeys.add(String.valueOf(contact.contactId));
                }
            }
        }
        // Set before the branch. The empty-selection branch clears it again right away, and
        // handler cases 2 and 3 clear it for a real request.
        RunningState.setRunning(true);
        if (contactIds.size() > 0) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(final String guid) {
                            presenter.restoreFromRecycle(contactIds, guid, new RecycleLogic.ResultCallback() {
                                @Override
                                public void onResult(final boolean isOk) {
                                    presenter.handleResult(isOk, guid);
                                    // Rebuilt from the rows checked when the server answers, not
                                    // when the restore started, and then passed to refreshList.
                                    selectedItems.clear();
                                    for (RecycleContact contact : recycleItems) {
                                        if (contact.isSelected()) {
                                            selectedItems.add(contact);
                                        }
                                    }
                                    MainThread2.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshList(isOk, selectedItems);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

        } else {
            // Nothing was checked, so the spinner just opened is closed again and the list
            // reloaded.
            dismissProgress();
            fetchRecycleData();
            RunningState.setRunning(false);
        }
    }

    /**
     * Shared by the restore and delete paths. It is filled on background threads and read by
     * refreshList on the main thread.
     */
    private List<RecycleContact> selectedItems = new ArrayList<>();

    /**
     * 恢复成功的提示
     */
    private void showRestoreSuccess() {
        // The dialog is built with icon 0 and cannot be closed by an outside touch, so the user
        // must press OK.
        Resources xmlResources = activity.getResources();
        String dialogTitle = xmlResources.getString(R.string.str_warmtip_title);
        String dialogContent = xmlResources.getString(R.string.restore_succ);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
        builder.setMessage(dialogTitle).setSecondaryMessage(dialogContent)
                .setIconRes(0).setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK resets the use-state tracker. Normal entry reloads the bin; entry from the
                // doctor screen returns to DoctorDetectNewActivity with CLEAR_TOP and finishes
                // this activity.
                UseStateTracker.getInstance().resetAll();
                dialog.dismiss();
                // 从诊断界面进入时跳回诊断界面
                if (!MainUIState.isJumpFromDoctorDetect()) {
                    SyvaTraManager.getInstance().setScene(SyvaTraScene.RECYCLE_CONTACT_SUCCESS);
                    fetchRecycleData();
                } else {
                    Intent intent2 = new Intent(activity, DoctorDetectNewActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent2);
                    activity.finish();
                }
            }
        });

        Dialog dialog = builder.create(1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Arguments are reordered for reportQuad as (logicId, opType, logicId2, val). The call (30050,
     * 0, 0, 0) passes 30050 and three zeros.
     */
    private void reportStat(int logicId, int opType, int val, int logicId2) {
        SoftUseUploadController.reportQuad(logicId, opType, logicId2, val);
    }

    /**
     * Asks for READ_CONTACTS again; handler case 3 calls it for sentinel error codes.
     */
    private void retryPermission() {
        requestContactPermission();
    }

    /**
     * Works on a copy of recycleItems, so the background loop is not affected by main-thread
     * changes to the list. Checked rows are split by state: WEB_RECYCLE rows contribute contactId
     * and all others contribute groupId. With nothing checked it returns without calling the
     * presenter.
     */
    private void deleteSelected() {
        final ArrayList<RecycleContact> items = new ArrayList<RecycleContact>(recycleItems);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                selectedItems.clear();
                final ArrayList<Integer> webContactIds = new ArrayList<>();
                final ArrayList<Integer> webGroupIds = new ArrayList<>();
                for (RecycleContact contact : items) {
                    if (contact.isSelected()) {
                        selectedItems.add(contact);
                        Log.i("RecycleFragment", "serverId: " + contact.contactId + "     clientId: " + contact.groupId);
                        if (contact.state == RecycleContact.RemoveState.WEB_RECYCLE) {
                            Log.i("RecycleFragment", "serverId: " + contact.contactId + "    name : " + contact.name);
                            webContactIds.add(contact.contactId);
                        } else {
                            Log.i("RecycleFragment", "clientId: " + contact.groupId + "    name : " + contact.name);
                            webGroupIds.add(contact.groupId);
                        }
                    }
                }
                // With no ids of either kind, it returns before any server call, and no toast is
                // shown.
                if (webGroupIds.size() == 0 && webContactIds.size() == 0) {
                    return;
                }

                presenter.deleteRecycleData(webGroupIds, webContactIds, new RecycleLogic.ResultCallback() {
                    @Override
                    public void onResult(final boolean isOk) {
                        // Results arriving after the activity is gone or finishing are dropped.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("RecycleFragment", "delRecycleData:" + isOk);
                                Toast.makeText(activity, isOk ? getResources().getString(R.string.time_machine_detail_title_delete_succ) : getResources().getString(R.string.time_machine_detail_title_delete_fail), Toast.LENGTH_SHORT).show();
                                // The toast reports success or failure. refreshList changes the
                                // list only when isOk is true.
                                refreshList(isOk, selectedItems);
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * On success the removed items leave recycleItems, the presenter's offset grows by the number
     * removed, and every selection and the select-all toggle are reset. On failure nothing changes
     * and the selection stays.
     */
    private void refreshList(boolean isOk, List<RecycleContact> deletes) {
        if (isOk) {

            recycleItems.removeAll(deletes);
            Log.i("RecycleFragment", "refreshList size: " + recycleItems.size());
            presenter.addOffset(deletes.size());
            adapter.notifyDataSetChanged();
            adapter.selectAll(false);
            selectAllButton.setText(R.string.select_all_msg);
            selectAllButton.setTag(Boolean.valueOf(true));

            // When the last item is removed, the page switches to the empty state and search is
            // hidden.
            if (recycleItems.isEmpty()) {
                //list为空时，隐藏搜索框
                showEmptyState();
                hideSearchView();
            }
            resetState();
        }
    }

    /**
     * The dialog is created before the activity check but shown only if the activity is still
     * alive. Its cancel listener dismisses it.
     */
    private void showLoading() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), CloudFragment.class);
        builder.setSecondaryMessage(getString(R.string.str_file_loading))
                .setCancelable(false)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        loadingDialog = (LoadingDialog) builder.create(3);
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.show();
    }

    /**
     * Safe to call repeatedly: it dismisses only a dialog that exists and is showing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
