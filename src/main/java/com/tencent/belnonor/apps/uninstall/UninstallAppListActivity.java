/*
 * Lists installed apps for uninstalling, lets the user sort and select them, and removes the
 * selection one app at a time. Views are wired only after the USAGE_STATS permission is granted; a
 * denial closes the page. Loading goes through AppListRepository in two stages, and each stage
 * replaces appList and redraws through refreshList on the main thread. Uninstalling is chained: a
 * package-removed broadcast followed by onResume, a dialog-hide event, or an accessibility result
 * calls uninstallFirstSelected to move to the next selected app. The receiver and the EventBus
 * subscription are released in onDestroy.
 */
package com.tencent.belnonor.apps.uninstall;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.software.AppEntry;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;

import common.display.ScreenUtil;
import common.display.StatusBarUtil2;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import prefs.SharedPrefsSettings;

import app.report2.SoftUseUploadController;

/**
 * 应用卸载列表页
 */
public class UninstallAppListActivity extends PimBaseActivity implements View.OnClickListener {
    private AndroidLTopbar topbar;
    private RecyclerView packageListView;
    private LinearLayout sortLayout;
    private TextView sortText;
    private ImageView chooseIcon;
    private TextView emptyView;
    private TextView confirmButton;
    private UninstallAppListAdapter adapter;
    private UnInstallBroadcastReceiver uninstallReceiver;
    /**
     * Created in readJumpFromIntent and reused by the usage-access dialog and by reloads; null
     * until loading starts.
     */
    private AppListRepository loader;
    /**
     * Recreated in every onStart; consulted for an accessibility connection before uninstalling.
     */
    private UninstallAccessibilityLogic accessibilityGuide;

    /**
     * Replaced with a fresh copy on each load callback rather than changed in place.
     */
    private List<AppEntry> appList;
    private Dialog loadingDialog = null;

    /**
     * 0 sorts by storage and 1 by install time. It starts from the saved preference and follows
     * the popup choice, so later refreshes keep the chosen order.
     */
    private int sortMode = 0;

    /**
     * Set when a package removal arrives and consumed in onResume, which then moves on to the next
     * selected app.
     */
    private volatile boolean pendingRefresh = false;

    @Override
    protected void initData() {
        setContentView(R.layout.activity_uninstall_app_list);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        setupTopbar();

        new PermissionRequest.PermissionRequestBuilder().permissions("USAGE_STATS").with(this).rationaleTips(R.string.str_uninstall_permission_rationale)
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // Views are looked up only in this branch, so these fields stay null after
                        // a denial; every later use depends on this branch having run.
                        packageListView = (RecyclerView) findViewById(R.id.rv_package_list);
                        confirmButton = (TextView) findViewById(R.id.tv_confirm_uninstall);
                        sortText = (TextView) findViewById(R.id.tv_topbar_choose_sort);
                        sortLayout = (LinearLayout) findViewById(R.id.ll_topbar_choose_sort);
                        emptyView = (TextView) findViewById(R.id.tv_empty);
                        chooseIcon = (ImageView) findViewById(R.id.iv_choose);

                        sortLayout.setOnClickListener(UninstallAppListActivity.this);
                        confirmButton.setOnClickListener(UninstallAppListActivity.this);
                        // Order matters here: the adapter must exist before readJumpFromIntent
                        // starts loading, because refreshList hands each result to it.
                        showLoadingDialog();
                        registerUninstallReceiver();
                        setupRecyclerView();
                        readJumpFromIntent();

                    }

                    @Override
                    public void onDenied(List<String> deniedPermissionList) {
                        // Finishing and the toast are both posted to the main thread.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                Toast.makeText(UninstallAppListActivity.this, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }).build().request();
        SoftUseUploadController.reportCount(34346, false);
        // Registered whether or not permission is granted, and undone in onDestroy; onDialogHide
        // depends on it.
        EventBus.getDefault().register(this);

    }

    private void showLoadingDialog() {
        // A dialog that is already showing is kept, so repeated calls never stack dialogs.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(this, UninstallAppListActivity.class);
        builder.setSecondaryMessageRes(R.string.uninstall_applist_loading).setCancelable(false);

        loadingDialog = builder.create(3);
        // Set after create, so it overrides the builder's non-cancelable setting: back cancels the
        // dialog, and the listener then closes the page while loading.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        loadingDialog.show();
    }

    /**
     * 加载应用列表
     */
    protected void readJumpFromIntent() {
        appList = new ArrayList<>();
        loader = new AppListRepository();
        // onPreload delivers a first list and onLoaded a later one; both copy the result so the
        // activity keeps its own list.
        loader.loadAppList(new AppListRepository.AppListCallback() {
            @Override
            public void onPreload(List<AppEntry> result) {
                appList = new ArrayList<>(result);
                refreshList();
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On API 26 and later, usage stats access for this package leads to a
                        // fresh reload; without it the user is asked to open the settings. Older
                        // versions skip both and only hide the loading dialog.
                        if (Build.VERSION.SDK_INT >= 26) {
                            if (loader.hasUsageStatsPermission(AppContext.context.getPackageName())) {
                                reloadAppListAfterAccessibility();
                            } else {
                                jumpToBackUriIfNeeded();
                            }
                        }
                        hideLoadingDialog();
                    }
                });
            }

            @Override
            public void onLoaded(List<AppEntry> result) {
                appList = new ArrayList<>(result);
                refreshList();
            }
        });
    }

    /**
     * 提示用户开启应用使用情况访问权限
     */
    private void jumpToBackUriIfNeeded() {
        DialogBuilder builder = new DialogBuilder(this, UninstallAppListActivity.class);
        builder.setMessageRes(R.string.uninstall_applist_dialog_title).setSecondaryMessage(getString(R.string.uninstall_applist_dialog_content))
                .setPositiveButtonRes(R.string.uninstall_applist_dialog_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the usage access settings; the reload happens through
                        // onActivityResult.
                        loader.openUsageAccessSettings(UninstallAppListActivity.this);
                    }
                }).setNegativeButtonRes(R.string.uninstall_applist_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(2).show();
    }

    private void refreshList() {
        // Posted to the main thread because it touches views and is called from the load
        // callbacks. Each refresh re-sorts with the current sortMode. A null or empty list shows
        // the empty view instead.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (CollectionUtils.isCollectionEmpty(appList)) {
                    showEmptyView();
                } else {
                    emptyView.setVisibility(View.GONE);
                    packageListView.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    adapter.setAppList(appList);
                    adapter.sortBy(sortMode);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onUIInitFinished() {
        FileLog.logInfo("UninstallAppListActivity", "onUIInitFinished");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses every dialog opened with this class as owner, including the loading and
        // usage-access dialogs.
        DialogManager.dismissAll(this.getClass());
        // The helper skips a receiver that was never created, as happens when permission is
        // denied.
        unregisterUninstallReceiver();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        accessibilityGuide = new UninstallAccessibilityLogic();

    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        packageListView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        adapter = new UninstallAppListAdapter(this);
        packageListView.setLayoutManager(new LinearLayoutManager(this));
        packageListView.setAdapter(adapter);
        packageListView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Dividers are 0.5 dp tall and start 79 dp in from the left padding, leaving the left
            // part of each row without a line.
            private final int dividerHeight = ScreenUtil.dpToPx(0.5f);
            ColorDrawable dividerDrawable = new ColorDrawable(0xeeeeeeee);
            int leftInset = ScreenUtil.dpToPx(79f);

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                final int left = parent.getPaddingLeft() + leftInset;
                final int right = parent.getWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                // Starting at 1 skips the first visible child, so a divider is drawn under every
                // visible row except the topmost one on screen.
                for (int i = 1; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + dividerHeight;
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(c);
                }

            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                // Space is reserved only below adapter positions 2 and later, excluding the last
                // item: with 5 items, positions 2 and 3 get the 0.5 dp offset. A view without a
                // position reports -1 and gets none.
                if (itemPosition > 1 && itemPosition != state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, dividerHeight);
                }
            }
        });
        adapter.setListener(new UninstallAppListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(int count, long fileSize) {
                // With nothing selected the button is disabled and shows the plain label;
                // otherwise the label carries the count and the total size in decimal units.
                confirmButton.setEnabled(count != 0);
                String uninstallButtonText;
                if (count != 0) {
                    uninstallButtonText = FileSizeFormat.formatSizeDecimal(fileSize);
                    confirmButton.setText(getString(R.string.uninstall_applist_uninstall_once, count, uninstallButtonText));
                    confirmButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    uninstallButtonText = getString(R.string.uninstall_applist_uninstall);
                    confirmButton.setText(uninstallButtonText);
                }
            }
        });
        // Read before loading starts, so the first refresh already uses the saved order; any value
        // other than 1 keeps the layout's default label.
        sortMode = SharedPrefsSettings.getInstance().getInt("UN_A_CH", 0);
        if (sortMode == 1) {
            sortText.setText(getString(R.string.uninstall_applist_choose_install_time));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_topbar_choose_sort:
                // The icon stays selected while the popup is open and is reset in onDismissed.
                chooseIcon.setSelected(true);
                UninstallChoosePopupWindow choose = new UninstallChoosePopupWindow(this);
                choose.setListener(new UninstallChoosePopupWindow.ChooseListener() {
                    @Override
                    public void onStorageChosen() {
                        sortText.setText(getString(R.string.uninstall_applist_choose_storage));
                        // Updating sortMode as well as the adapter keeps this order when a later
                        // load calls refreshList.
                        sortMode = 0;
                        adapter.sortBy(0);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onInstallTimeChosen() {
                        SoftUseUploadController.reportCount(34347, false);
                        sortText.setText(getString(R.string.uninstall_applist_choose_install_time));
                        sortMode = 1;
                        adapter.sortBy(1);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onDismissed() {
                        chooseIcon.setSelected(false);
                    }
                });

                choose.showAtLocation(sortLayout, Gravity.TOP | Gravity.END, ScreenUtil.dpToPx(11f), ScreenUtil.dpToPx(63f));
                break;
            case R.id.tv_confirm_uninstall:
                SoftUseUploadController.reportCount(34349, false);

                long lastShown = SharedPrefsSettings.getInstance().getLong("OBTEREL_LAST_SHOW_ACCESIBILITY_GUIDE_TIME", 0L);
                // 辅助功能未连接且距上次引导超过7天时再次引导
                if (!accessibilityGuide.isConnected() && Math.abs(System.currentTimeMillis() - lastShown) > 604800000L) {
                    accessibilityGuide.startInstallDialog(this);
                } else {
                    // Starts the chain: removing this app later brings the broadcast and onResume
                    // that lead on to the next one.
                    adapter.uninstallFirstSelected();
                }

                break;
            default:
                break;
        }

    }

    private void setupTopbar() {
        // Set up before the permission request, so the title and back button work even when
        // permission is denied.
        topbar = (AndroidLTopbar) findViewById(R.id.uninstall_choose_toolbar);
        topbar.setOnClickListener(this);
        topbar.setStyle(4);
        topbar.setTitleText(getString(R.string.uninstall_applist_title));
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public class UnInstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action or without a package URI are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                if (intent.getData() == null) {
                    return;
                }
                // A removal that is part of an update leaves the app installed, so it is not
                // treated as uninstalled.
                if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    return;
                }
                // The scheme-specific part of a package URI is the bare package name; for example,
                // package:x.y gives x.y.
                String packageName = intent.getData().getSchemeSpecificPart();
                adapter.removeApp(packageName);
                adapter.updateSelection(false, packageName);
                adapter.notifyDataSetChanged();
                // Tells onResume to continue with the next selected app once the activity resumes.
                pendingRefresh = true;
                // Checks the activity's own list and shows the empty view when it has no entries
                // left.
                if (appList.isEmpty()) {
                    showEmptyView();
                }
                FileLog.logInfo("UninstallAppListActivity", "uninstall success");
                ToastUtil.showToast(getString(R.string.uninstall_applist_uninstall_success), Toast.LENGTH_SHORT);
                SoftUseUploadController.reportCount(34350, false);
            }
        }
    }


    private void unregisterUninstallReceiver() {
        if (uninstallReceiver != null) {
            unregisterReceiver(uninstallReceiver);
        }
    }

    private void registerUninstallReceiver() {
        uninstallReceiver = new UnInstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // PACKAGE_REMOVED intents carry a package data URI, so without this scheme the filter
        // would not match them.
        filter.addDataScheme("package");
        registerReceiver(uninstallReceiver, filter);
    }

    /**
     * REQUEST_CODE_JUMP_TO_ACCESSIBILITY and RESULT_CODE_JUMP_TO_API_O_PERMISSION are checked as
     * request codes in onActivityResult, and RESULT_CODE_JUMP_TO_ACCESSIBILITY as a result code.
     */
    public final static int REQUEST_CODE_JUMP_TO_ACCESSIBILITY = 0x100;
    public final static int RESULT_CODE_JUMP_TO_ACCESSIBILITY = 0x110;
    public final static int RESULT_CODE_JUMP_TO_API_O_PERMISSION = 0x120;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_JUMP_TO_ACCESSIBILITY) {
            // A matching result code continues uninstalling directly. Any other result continues
            // only if accessibility is now connected, so leaving the guide without enabling it
            // stops the chain.
            if (resultCode == RESULT_CODE_JUMP_TO_ACCESSIBILITY) {
                adapter.uninstallFirstSelected();
            } else {
                if (accessibilityGuide.isConnected()) {
                    adapter.uninstallFirstSelected();
                }
            }
        } else if (requestCode == RESULT_CODE_JUMP_TO_API_O_PERMISSION) {
            // Returning from this request reloads the list through the repository's reload path.
            reloadAppListAfterAccessibility();
        }


    }

    /**
     * 重新加载应用列表。
     */
    private void reloadAppListAfterAccessibility() {
        loader.reloadAppList(new AppListRepository.AppListCallback() {
            @Override
            public void onPreload(List<AppEntry> result) {
                // Same copy-and-refresh as the first load. The loading dialog is hidden here too,
                // which does nothing if it was already dismissed.
                appList = new ArrayList<>(result);
                refreshList();
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();

                    }
                });
            }

            @Override
            public void onLoaded(List<AppEntry> result) {
                appList = new ArrayList<>(result);
                refreshList();

            }


        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pendingRefresh){
            // Cleared before acting, so one removal advances the chain only once; adapter is null
            // when permission was never granted.
            pendingRefresh = false;
            if(adapter != null){
                adapter.uninstallFirstSelected();
            }
        }
    }

    //dialog消失后，继续执行自己的流程.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDialogHide(UninstallMarker marker){
        // EventBus calls this on the main thread for each posted UninstallMarker; it continues
        // with the next selected app if the list was set up.
        if(adapter != null){
            adapter.uninstallFirstSelected();
        }
    }
}
