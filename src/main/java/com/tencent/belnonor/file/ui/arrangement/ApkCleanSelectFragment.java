/*
 * Lists the unused files from FileListCache in a select-mode LocalFileAdapter and lets the user
 * select all of them and delete after a confirmation dialog. The adapter's count callback keeps
 * selectedCount and the select-all and delete buttons in step. Deletion shows a non-cancelable
 * loading dialog, and the result arrives as a NameList event on EventBus. onEvent then resets the
 * count, dismisses the dialog and switches to the empty state once the cache list is empty.
 * Registration happens in onViewCreated and unregistration in onDestroy, and the tips banner stays
 * hidden once closed, through a PrefsCache flag.
 */
package com.tencent.belnonor.file.ui.arrangement;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.cloud.CloudFileListActivity;
import com.tencent.belnonor.file.ui.search.ui.SearchSelectedFragment;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;

import filecache.FileListCache;

import model.NameList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.share.PrefsCache;
import app.share.ViewInjector;

import app.util4.CollectionUtils;
import app.util4.ToastHelper;

import app.report2.SoftUseUploadController;

import file.TextStyler;

public class ApkCleanSelectFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleText;
    private TextView selectAllButton;
    private TextView deleteButton;

    private ViewGroup tipsLayout;
    private ImageView tipsCloseButton;
    private ViewGroup bottomBar;
    private TextView successView;

    private LocalFileAdapter adapter;
    /**
     * Last count reported by the adapter's listener. It is used in the delete label and in the
     * confirmation message, and is reset to 0 when a NameList event arrives.
     */
    int selectedCount = 0;
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_apk_clean_select, container, false);
        ViewInjector.inject(rootView);
        // initViews must run first, because setupViews uses the fields it fills in.
        initViews(rootView);
        setupViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SoftUseUploadController.reportCount(38109, false);
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.apk_clean_list);
        backButton = rootView.findViewById(R.id.apk_clean_back);
        titleText = rootView.findViewById(R.id.apk_clean_title);
        selectAllButton = rootView.findViewById(R.id.apk_clean_select_all);
        deleteButton = rootView.findViewById(R.id.apk_clean_delete);

        tipsLayout = rootView.findViewById(R.id.apk_clean_tips_layout);
        tipsCloseButton = rootView.findViewById(R.id.apk_clean_tips_close);
        successView = rootView.findViewById(R.id.apk_clean_empty_view);
        bottomBar = rootView.findViewById(R.id.apk_clean_bottom_bar);

        // The tips close listener set here is replaced in setupViews, which runs right after, so
        // close clicks are handled by that later listener.
        tipsCloseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void setupViews() {
        TextStyler.applyStroke(titleText);
        titleText.setText(getString(R.string.apk_clean_page_title));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is built over the list from FileListCache.getUnusedFiles(), and onEvent
        // checks the same call to decide on the empty state.
        adapter = new LocalFileAdapter(getActivity(), FileListCache.getUnusedFiles(), -4);
        adapter.setSelectMode(true);
        adapter.setSelectCountListener(new LocalFileAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged(boolean isSelectAll, int selectCount) {
                selectedCount = selectCount;
                // A count of zero or below disables delete, so the confirmation dialog cannot open
                // with nothing selected.
                if (selectCount <= 0) {
                    deleteButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                }
                if (isSelectAll) {
                    selectAllButton.setText("取消全选");
                } else {
                    selectAllButton.setText("全选");
                }
                // With 3 selected, the label reads 删除（3）.
                deleteButton.setText("删除（" + selectedCount + "）");
            }
        });
        // HeaderItemDecoration is an inner class of LocalFileAdapter, so it is created through
        // this adapter instance.
        recyclerView.addItemDecoration(adapter.new HeaderItemDecoration());
        recyclerView.setAdapter(adapter);

        tipsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsLayout.setVisibility(View.GONE);
                // The key is the fixed prefix plus FileGroupType.APK_FILE as a string. Storing
                // false keeps the banner hidden on later visits.
                PrefsCache.getInstance().putBoolean("FILE_ARRANGE_TOP_TIPS_SHOW" + FileGroupType.APK_FILE, false);
            }
        });

        // Defaults to true, so the banner shows until it has been closed once. Otherwise its
        // visibility stays as the layout sets it.
        if (PrefsCache.getInstance().getBoolean("FILE_ARRANGE_TOP_TIPS_SHOW" + FileGroupType.APK_FILE, true)) {
            tipsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Log.e("import", "onDestroy: ");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.apk_clean_back) {
            // When the launching intent asks to return to the file module, that module is
            // initialised before the activity finishes.
            if (getActivity().getIntent().getBooleanExtra(ArrangementActivity.IS_NEED_BACKTO_FILE_MODULE, false)) {
                new Caller().initModule(getActivity());
            }
            getActivity().finish();
        } else if (id == R.id.apk_clean_select_all) {
            // The adapter reports the new state through the count listener, which updates both
            // buttons.
            adapter.toggleSelectAll();
        } else if (id == R.id.apk_clean_delete) {
            new DialogManager.DialogBuilder(getContext(), CloudFileListActivity.class).setMessage("删除提示").setSecondaryMessage("是否删除这" + selectedCount + "个安装包？").setCentered(true).setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The loading dialog goes up before deletion starts and is dismissed only in
                    // onEvent, when the NameList result arrives.
                    showLoadingDialog();
                    adapter.deleteSelectedFiles();
                    SoftUseUploadController.reportCount(38110, false);
                }
            }).create(2).show();
        } else if (id == R.id.apk_clean_tips_close) {
            // Only hides the banner. The preference is not written on this path.
            if (tipsLayout != null) tipsLayout.setVisibility(View.GONE);
        }
    }

    public void showEmptyState() {
        successView.setVisibility(View.VISIBLE);
        // Select-all and the bottom bar are hidden, so no action remains on an empty list.
        selectAllButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void showLoadingDialog() {
        // Skipped when detached or finishing, which leaves loadingDialog as it was.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), SearchSelectedFragment.class);
            // setCancelable(false) keeps the back key from dismissing it, and the cancel listener
            // only dismisses.
            builder.setSecondaryMessage(getString(R.string.apk_clean_loading_message)).setCancelable(false).setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            loadingDialog = (LoadingDialog) builder.create(3);
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // loadingDialog may be null if showLoadingDialog was skipped, so both checks are needed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Delivered on the main thread, so the handler can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameList nameList) {
        // The toast appears only when names is non-empty. The reset below runs for every event.
        if (!CollectionUtils.isCollectionEmpty(nameList.names)) {
            ToastHelper.showToast("删除成功");
        }
        selectedCount = 0;
        deleteButton.setEnabled(false);
        deleteButton.setText("删除（" + selectedCount + "）");
        dismissLoadingDialog();
        // The empty state depends on the cache list, not on the event, so while the list still has
        // entries it stays on screen.
        if (FileListCache.getUnusedFiles().size() <= 0) {
            showEmptyState();
        }
    }

}
