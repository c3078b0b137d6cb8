/*
 * Lists backed-up apps in a RecyclerView and switches between list, error and empty layouts as a
 * RestorePresenter calls the RestoreView methods. The mode is 0 for browse, 1 for selecting items
 * to delete and 2 for selecting items to recover. The adapter reports selection changes through a
 * listener, which refreshes the matching bottom button. Delete hands a copy of the selection to
 * presenter.restore. Recover first asks for storage permissions, plus phone state below API 29,
 * and then has the adapter install the items. A PACKAGE_ADDED receiver marks newly installed
 * packages as recovered. Presenter callbacks are posted to the main thread and only applied while
 * the activity is alive and not finishing.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest.IPermissionRequestCallback;
import com.tencent.belnonor.permission.PermissionRequest.PermissionRequestBuilder;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil.ModuleName;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import app.backup.SelectableItem;
import app.restore.RestoreContracts;
import app.restore.RestorePresenterImpl;
import app.util4.CollectionUtils;
import app.util4.FileSizeFormat;
import app.util4.MainThread2;
import common.display.ScreenUtil;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;

public class SoftBackUpFragment extends Fragment implements RestoreContracts.RestoreView, View.OnClickListener {

    /**
     * Set only through setPresenter and used without null checks from onViewCreated onward, so it
     * must be assigned before the view is created.
     */
    private RestoreContracts.RestorePresenter presenter;
    private FrameLayout normalContainer;
    private RelativeLayout errorLayout;

    private TextView retryButton;
    private TextView failText;
    private LinearLayout emptyLayout;

    private TextView deleteOnceButton;
    private TextView recoverOnceButton;

    private FrameLayout deleteOnceContainer;
    private FrameLayout recoverOnceContainer;

    private RecyclerView recyclerView;

    private BackupAdapter adapter;

    private RestorePresenterImpl model;

    /**
     * Kept so that showLoading does not open a second dialog and dismissLoading can close the
     * current one.
     */
    private Dialog loadingDialog = null;

    /**
     * 0 browse, 1 delete selection, 2 recover selection. updateSelection and updateLayoutForMode
     * branch on it.
     */
    private int mode = 0;

    /**
     * After updateSelection this points at the list the adapter passed in, so clear() here empties
     * that same list object.
     */
    private List<SelectableItem> selectedItems = new ArrayList<>();

    private InstallBroadcastReceiver installReceiver;


    public static SoftBackUpFragment newInstance() {
        return new SoftBackUpFragment();
    }

    @Override
    public void setPresenter(RestoreContracts.RestorePresenter result) {
        this.presenter = result;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_soft_backup, container, false);
        // Built with this fragment as its view.
        model = new RestorePresenterImpl(this);
        normalContainer = view.findViewById(R.id.fl_normal);
        errorLayout = view.findViewById(R.id.fl_error);
        emptyLayout = view.findViewById(R.id.ll_empty);

        deleteOnceButton = view.findViewById(R.id.tv_delete_once);
        recoverOnceButton = view.findViewById(R.id.tv_recover_once);
        deleteOnceContainer = view.findViewById(R.id.fl_delete_once);
        recoverOnceContainer = view.findViewById(R.id.fl_recover_once);

        recyclerView = view.findViewById(R.id.list_soft);

        failText = view.findViewById(R.id.tv_fail);
        retryButton = view.findViewById(R.id.tv_retry);

        recoverOnceButton.setOnClickListener(this);
        deleteOnceButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);
        return view;
    }

    /**
     * Must run before loadData, because loadData calls adapter.setListener and adapter is created
     * here.
     */
    private void initRecyclerView() {
        recyclerView.addItemDecoration(new DividerItemDecoration2());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BackupAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        // presenter.load() runs before the receiver is registered. Results come back through
        // showResult or the other callbacks, which post to the main thread.
        loadData();
        registerInstallReceiver();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with presenter.onStop() in onPause, so the presenter is active only while the
        // fragment is resumed.
        presenter.onStart();
    }

    private void loadData() {
        presenter.load();
        adapter.setListener(new BackupAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(List<SelectableItem> items, long size) {
                updateSelection(items, size);
            }
        });
    }

    public int getMode() {
        return mode;
    }

    /**
     * Requires the view to exist, since it touches adapter and the bottom containers.
     */
    public void setMode(int mode) {
        this.mode = mode;
        adapter.setMode(mode);
        updateLayoutForMode();
    }

    /**
     * Example: in mode 1 the delete bar becomes visible and the list gets a 72dp bottom margin so
     * its last rows are not hidden behind the bar. Mode 0 removes both, and an unknown mode leaves
     * the layout unchanged.
     */
    private void updateLayoutForMode() {
        FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) recyclerView.getLayoutParams();
        switch (mode) {
            case 0:
                deleteOnceContainer.setVisibility(View.GONE);
                recoverOnceContainer.setVisibility(View.GONE);
                listParams.setMargins(0, 0, 0, 0);
                break;
            case 1:
                deleteOnceContainer.setVisibility(View.VISIBLE);
                recoverOnceContainer.setVisibility(View.GONE);
                listParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(72.0F));
                break;
            case 2:
                recoverOnceContainer.setVisibility(View.VISIBLE);
                deleteOnceContainer.setVisibility(View.GONE);
                listParams.setMargins(0, 0, 0, ScreenUtil.dpToPx(72.0F));
                break;
            default:
                break;
        }
    }

    /**
     * In mode 0 only the stored list changes. size is the byte total of the selection and is used
     * only by the recover button.
     */
    public void updateSelection(List<SelectableItem> items, long size) {
        this.selectedItems = items;
        if (mode == 1) {
            updateDeleteButton();
        } else if (mode == 2) {
            updateRecoverButton(size);
        }
    }

    /**
     * Example: with 3 items selected the button is marked selected and shows str_delete_once with
     * 3. With 0 it is unselected and shows the default text.
     */
    private void updateDeleteButton() {
        int size = selectedItems.size();
        deleteOnceButton.setSelected(size != 0);
        if (size != 0) {
            deleteOnceButton.setText(getString(R.string.str_delete_once, selectedItems.size()));
            deleteOnceButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            deleteOnceButton.setText(getString(R.string.str_delete_once_default));
        }
    }

    /**
     * The count and the formatted byte size both go into the label. For example, 2 items with
     * their size produce str_recover_once with 2 and that size.
     */
    private void updateRecoverButton(long size) {
        if (selectedItems.size() != 0) {
            recoverOnceButton.setSelected(true);
            String sizeText = FileSizeFormat.formatSizeDecimal(size);
            recoverOnceButton.setText(getString(R.string.str_recover_once, selectedItems.size(), sizeText));
            recoverOnceButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            recoverOnceButton.setSelected(false);
            recoverOnceButton.setText(getString(R.string.str_recover_once_default));
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onViewCreated and released here, together with any
        // downloads the adapter still has running.
        adapter.cancelDownloads();
        unregisterInstallReceiver();
        ObteRelUsageReporter.clearObteRel();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override
    public void showResult(final List<SelectableItem> unrecovered, final List<SelectableItem> recovered) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    adapter.setItems(unrecovered, recovered);
                }
            }
        });
    }

    @Override
    public void showEmpty() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((SoftBackUpActivity) getActivity()).setRightBtnCanClick(true);
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    normalContainer.setVisibility(View.VISIBLE);
                    dismissLoading();
                }
            }
        });
    }

    @Override
    public void showFailed() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((SoftBackUpActivity) getActivity()).setRightBtnCanClick(false);
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    normalContainer.setVisibility(View.GONE);
                    failText.setText(getString(R.string.str_failed_error));
                    dismissLoading();
                }
            }
        });
    }

    @Override
    public void showFinished() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((SoftBackUpActivity) getActivity()).setRightBtnCanClick(false);
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    normalContainer.setVisibility(View.GONE);
                    dismissLoading();
                }
            }
        });
    }

    @Override
    public void appendResult(final List<SelectableItem> unrecovered, final List<SelectableItem> recovered) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    adapter.resetItems(unrecovered, recovered);
                }
            }
        });
    }

    /**
     * Unlike the other callbacks this is not posted to the main thread, so it must be called
     * there. An already-showing dialog makes it return early.
     */
    @Override
    public void showLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getContext(), SoftBackUpFragment.class);
        dialogBuilder.setSecondaryMessageRes(R.string.uninstall_applist_loading).setCancelable(false);
        loadingDialog = dialogBuilder.create(3);
        // This later call overrides the builder's setCancelable(false). A back press therefore
        // cancels the dialog, and the listener below finishes the activity.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        loadingDialog.show();
    }

    /**
     * Skipped once the activity is gone or finishing, so no dismiss is attempted on a dialog whose
     * window is being torn down.
     */
    public void dismissLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showItems(final List<SelectableItem> items) {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ((SoftBackUpActivity) getContext()).setCurrentMode(0);
                    selectedItems.clear();
                    adapter.removeItems(items);
                    if (adapter.getItemCount() == 0) {
                        // showFinished posts its own runnable, so the empty layout appears on a
                        // later main-thread pass, after the toast is queued.
                        showFinished();
                    }
                    ToastUtil.showToast(getString(R.string.str_delete_cloud_success), Toast.LENGTH_SHORT);
                    dismissLoading();
                }
            }
        });

        // Runs on the calling thread straight away, not inside the runnable, and reports once per
        // item. Deleting 3 items sends three counts of 34523.
        for (int i = 0; i < items.size(); i++) {
            SoftUseUploadController.reportCount(34523, false);
        }
    }

    @Override
    public void showRestoreFailed() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtil.showToast(getString(R.string.str_delete_cloud_fail), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void showNoPermission() {
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    failText.setText(getString(R.string.str_network_error_retry));
                }
            }
        });
        showFailed();
    }

    private void registerInstallReceiver() {
        installReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_ADDED");
        // PACKAGE_ADDED intents carry a package: data URI. Without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        getActivity().registerReceiver(installReceiver, filter);
    }

    private void unregisterInstallReceiver(){
        // The receiver is registered in onViewCreated, so it is normally non-null here. The field
        // is not reset afterwards.
        if(installReceiver != null){
            getActivity().unregisterReceiver(installReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_delete_once) {
            // The list is copied before clearing because clear() also empties the adapter's list,
            // as noted on selectedItems. Example: with 2 selected, the presenter receives a new
            // list of 2 while the shared list becomes empty.
            List<SelectableItem> items = new ArrayList<>(selectedItems);
            selectedItems.clear();
            if (!CollectionUtils.isCollectionEmpty(items)) {
                presenter.restore(items);
            }
            // Counted on every tap, even when nothing was selected and no request was sent.
            SoftUseUploadController.reportCount(34522, false);
        } else if (vId == R.id.tv_recover_once) {
            // The permission request and install happen only when something is selected.
            if (!CollectionUtils.isCollectionEmpty(selectedItems)) {
                //Install App List
                ModulePermissionReportUtil.expose(ModuleName.OBTEREL_SUB_PAGE_USER_ALL);
                PermissionRequestBuilder permissionRequestBuilder = new PermissionRequestBuilder()
                        .with(getActivity())
                        .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                (Build.VERSION.SDK_INT < 29) ? Manifest.permission.READ_PHONE_STATE : "")
                        .callback(new IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                ModulePermissionReportUtil.allow(ModuleName.OBTEREL_SUB_PAGE_USER_ALL);
                                FileLog.logInfo("SoftBackUpModel    PERMISSION", "onAllowed");
                                // The adapter installs the selection. Then the shared list is
                                // cleared and the activity returns everything to mode 0, which
                                // also resets the adapter's mode and the layout.
                                adapter.installItems(selectedItems);
                                selectedItems.clear();
                                ((SoftBackUpActivity) getContext()).setCurrentMode(0);
                            }

                            @Override
                            public void onDenied(final List<String> deniedPermission) {
                                ModulePermissionReportUtil.deny(ModuleName.OBTEREL_SUB_PAGE_USER_ALL, deniedPermission);
                                FileLog.logInfo("SoftBackUpModel    PERMISSION", "onDenied : " + deniedPermission);
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                int sdkInt = Build.VERSION.SDK_INT;
                // One detail rationale is given for each of the three permission slots.
                permissionRequestBuilder.rationaleTips(R.string.str_obterel_download_permission_rationale)
                        .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale, R.string.str_default_permission_rationale, R.string.str_default_permission_rationale})
                        .build()
                        .request();
            }
            SoftUseUploadController.reportCount(34518, false);
        } else if (vId == R.id.tv_retry) {
            // Reloads through the presenter, whose callbacks then pick which layout to show.
            presenter.load();
        }
    }

    /**
     * Takes the package name from the intent's data URI. For example, package:com.example.app
     * gives com.example.app, which the adapter then marks as recovered. Intents with no action or
     * no data are ignored.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                if (intent.getData() == null) return;
                String installPackageName = intent.getData().getSchemeSpecificPart();
                adapter.markRecovered(installPackageName);
            }
        }
    }
}
