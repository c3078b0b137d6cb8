/*
 * Shows a selectable list of local files supplied by a presenter, lets the user back the selection
 * up, and passes each UI action to the presenter. initContent builds a LocalFileAdapter in select
 * mode over presenter.getFiles(), toggles select-all once, and keeps the backup button and
 * select-all label in step with the selection count. Tapping backup calls uploadFiles with the
 * presenter's folder name or an empty folder, depending on the folder checkbox, and a BackupEvents
 * callback that sets backupStarted. EventBus events drive the rest: a loading dialog during login,
 * a storage refresh that ends in the backup screen, removal of rows by path, and closing the page
 * once the matching folder upload is confirmed after backupStarted is set. The fragment registers
 * with EventBus in onViewCreated and unregisters in onDestroy.
 */
package com.tencent.belnonor.file.ui.arrangement.fileselectpage;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;

import model.BooleanHolder;
import model.CallbackHolder;
import model.FolderFiles;
import model.KeyValueListener;
import model.NameList;
import model.SelectedItem;

import app.entry.EntrySource;
import app.share.FileTypeHelper;
import app.share.PrefsCache;
import app.share.ViewInjector;
import app.filesearch.BackupEvents;
import app.filesearch.BackupManager;
import app.util4.MainThread2;
import storage.StorageInfo;
import storage.StorageManager2;
import file.FileVipReporter;
import file.TextStyler;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArrangeFileSelectFragment extends Fragment implements
        View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    private TextView subtitleView;
    private TextView selectAllView;

    private CheckBox folderCheckBox;
    private TextView folderHintView;
    private Button backupButton;
    private ViewGroup tipsLayout;
    private ImageView tipsCloseButton;
    private LocalFileAdapter adapter;

    /**
     * Supplies the page text, file list, folder name and adapter codes, and receives the UI and
     * backup actions; assigned only in the constructor.
     */
    private ArrangeFileSelectPresenter presenter;

    /**
     * Loading dialog built by showProgressDialog; kept so a second show is skipped while it is
     * visible and so the BooleanHolder handler can dismiss it.
     */
    private Dialog progressDialog;

    /**
     * Set true by the BackupEvents callbacks on cancel, on the account status, or on either
     * flow-warning choice; handleConfirmUpload closes the page only after it is true.
     */
    boolean backupStarted = false;

    public ArrangeFileSelectFragment(ArrangeFileSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.file_arrangement_fragment, container, false);
        ViewInjector.inject(rootView);
        // initViews must run first, because initContent writes to the views it looks up.
        initViews(rootView);
        initContent();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, hence the check; on registering,
        // the sticky handlers receive any matching sticky event that was already posted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter.onPageShow();
        // Reports a page-display counter here, in addition to whatever the presenter reports in
        // onPageShow.
        SoftUseUploadController.reportCount(37464, false);
    }

    private void initViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.file_arrangement_recycler_view);
        backButton = rootView.findViewById(R.id.header_back_btn);
        titleView = rootView.findViewById(R.id.title);
        selectAllView = rootView.findViewById(R.id.select_all);
        folderCheckBox = rootView.findViewById(R.id.cb_data_folder);
        folderHintView = rootView.findViewById(R.id.tv_data_folder_hint_content);
        backupButton = rootView.findViewById(R.id.back_up_commit_button);
        tipsLayout = rootView.findViewById(R.id.file_arrangement_tip_layout);
        tipsCloseButton = rootView.findViewById(R.id.file_arrangement_tip_close);
        subtitleView = rootView.findViewById(R.id.file_arrangement_tv_tips);

        tipsCloseButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        backupButton.setOnClickListener(this);

        folderCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                // The presenter gets the inverse of the box state, so checking the folder box
                // calls onConfirmChanged(false) and unchecking it calls onConfirmChanged(true).
                presenter.onConfirmChanged(!isChecked);
            }
        });
    }

    private void initContent() {
        // Without a presenter nothing is filled in and adapter stays null, which the NameList and
        // FolderFiles handlers check for.
        if (presenter == null) {
            return;
        }
        TextStyler.applyStroke(titleView);
        titleView.setText(presenter.getTitle());
        // Reads as: back up to the "<folder name>" folder.
        folderHintView.setText("备份到\"" + presenter.getFolderName() + "\"文件夹");
        subtitleView.setText(presenter.getSubtitle());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the list from presenter.getFiles(), the same list
        // handleConfirmUpload later prunes.
        adapter = new LocalFileAdapter(getActivity(), presenter.getFiles(), presenter.getActionCode());
        adapter.setSelectMode(true);
        adapter.setInfoType(presenter.getPageCode());
        adapter.setSelectCountListener(new LocalFileAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged(
                    boolean isAllSelect,
                    int count) {
                // Backup is enabled only for a positive count; with 3 of 3 files selected the
                // button reads "立即备份(3)" (back up now) and the label reads "取消全选" (deselect all),
                // otherwise "全选" (select all).
                if (count <= 0) {
                    backupButton.setEnabled(false);
                } else {
                    backupButton.setEnabled(true);
                }
                if (isAllSelect) {
                    selectAllView.setText("取消全选");
                } else {
                    selectAllView.setText("全选");
                }
                backupButton.setText("立即备份(" + count + ")");
            }
        });
        adapter.setBatchSelectListener(new LocalFileAdapter.OnBatchSelectListener() {
            @Override
            public void onBatchSelect(
                    boolean showSelect,
                    ArrayList<Integer> positions) {
                // Applies the batch change to the given positions, then tells the presenter
                // whether the batch was selected or cleared.
                if (showSelect) {
                    adapter.selectPositions(positions);
                } else {
                    adapter.deselectPositions(positions);
                }
                presenter.onFolderChecked(showSelect);
            }
        });
        adapter.setFileClickListener(new LocalFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(Object object) {
                // Documents open in TBSX5Activity, the second file type FileTypeHelper recognises
                // is opened by FileTypeHelper itself, and anything else opens in
                // FileDetailActivity; the cast assumes the adapter reports only LocalFileInfo
                // items.
                LocalFileInfo localFileInfo = (LocalFileInfo) object;
                if (FileTypeHelper.isDocument(localFileInfo.path)) {
                    TBSX5Activity.show(getActivity(), localFileInfo, 7, "");
                } else if (FileTypeHelper.isTencentFile(localFileInfo.path)) {
                    FileTypeHelper.openTencentFile(localFileInfo.path);
                } else {
                    FileDetailActivity.start(getActivity(), localFileInfo, 7, "");
                }
            }
        });
        adapter.setSelectChangedListener(new LocalFileAdapter.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(
                    boolean isItemSelected,
                    int position) {
                // Only the new selected state reaches the presenter; the position is dropped.
                presenter.onItemOpenChanged(isItemSelected);
            }
        });
        // HeaderItemDecoration is an inner class of LocalFileAdapter, so it is created from this
        // adapter instance.
        recyclerView.addItemDecoration(adapter.new HeaderItemDecoration());
        recyclerView.setAdapter(adapter);

        // Runs the select-all label's toggle once before the user acts, so the page opens with its
        // selection already toggled.
        adapter.toggleSelectAll();

        // Replaces the fragment-wide listener set in initViews, so closing the tip also stores its
        // dismissal.
        tipsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsLayout.setVisibility(View.GONE);
                // The key appends the file source to a fixed prefix, so each file source remembers
                // its own dismissal.
                PrefsCache.getInstance().putBoolean("FILE_ARRANGE_TOP_TIPS_SHOW" + presenter.getFileSource(), false);
            }
        });

        // Defaults to true, so the tip shows until it is closed once; this only makes the tip
        // visible, and a false flag leaves the inflated visibility as it is.
        if (PrefsCache.getInstance().getBoolean("FILE_ARRANGE_TOP_TIPS_SHOW" + presenter.getFileSource(), true)) {
            tipsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_back_btn) {
            // When the launching intent sets is_need_backto_file_module, Caller initializes the
            // module before the page finishes.
            if (getActivity().getIntent().getBooleanExtra("is_need_backto_file_module", false)) {
                new Caller().initModule(getActivity());
            }
            getActivity().finish();
        } else if (id == R.id.select_all) {
            // toggleSelectAll returns the resulting all-selected state, which is what the
            // presenter records.
            boolean isAllSelect = adapter.toggleSelectAll();
            presenter.onAllSelectChanged(isAllSelect);
        } else if (id == R.id.back_up_commit_button) {
            // The click is reported before the upload starts.
            presenter.onBackupClick();

            BackupEvents backupEvents = new BackupEvents() {
                @Override
                public void onCancel() {
                    backupStarted = true;
                    // The button change goes through MainThread2.runOnMainThread, because Android
                    // views may only be changed on the main thread.
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            backupButton.setEnabled(false);
                        }
                    });
                }

                @Override
                public void onStatus(StatusType statusType) {
                    // Only ACCOUNT_TYPE marks the backup as started; every status is still
                    // forwarded to the presenter.
                    if (statusType == StatusType.ACCOUNT_TYPE) {
                        backupStarted = true;
                    }
                    presenter.onBackupTypeAction(statusType);
                }

                @Override
                public void onDialogAction(DialogAction dialogAction) {
                    // FLOW_WARNING_DIALOG_BACKUP_RIGHTNOW and FLOW_WARNING_DIALOG_WAIT_WIFI both
                    // disable the button and mark the backup as started; the action reaches the
                    // presenter in every case.
                    if (dialogAction == DialogAction.FLOW_WARNING_DIALOG_BACKUP_RIGHTNOW) {
                        backupButton.setEnabled(false);
                        backupStarted = true;
                    } else if (dialogAction == DialogAction.FLOW_WARNING_DIALOG_WAIT_WIFI) {
                        backupButton.setEnabled(false);
                        backupStarted = true;
                    }
                    presenter.onDialogAction(dialogAction);
                }
            };
            // The upload target is the presenter's folder name when the box is checked and an
            // empty folder otherwise; handleConfirmUpload matches confirmations against these same
            // two values.
            if (folderCheckBox.isChecked()) {
                adapter.uploadFiles(presenter.getFolderName(), EntrySource.FROM_ARRANGE_FILE_SELSET, backupEvents);
            } else {
                adapter.uploadFiles("", EntrySource.FROM_ARRANGE_FILE_SELSET, backupEvents);
            }
        } else if (id == R.id.file_arrangement_tip_close) {
            if (null != tipsLayout) {
                tipsLayout.setVisibility(View.GONE);
            }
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

    private void showProgressDialog() {
        // Returns early when there is no activity, the activity is finishing, or a dialog is
        // already showing, so repeated sticky events do not stack dialogs.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(),
                getActivity().getClass());
        // Not cancelable, so the dialog stays up until the BooleanHolder handler dismisses it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setSecondaryMessage(getString(R.string.import_data_success_loading));
        progressDialog = dialogBuilder.create(3);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sticky, so an event posted before registration is still delivered; only events for
     * FROM_ARRANGE_FILE_SELSET show the loading dialog, and such an event is then removed so a
     * later registration does not receive it again, while events for other sources stay sticky.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(KeyValueListener event) {
        if (event.listener == EntrySource.FROM_ARRANGE_FILE_SELSET) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                }
            });
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectedItem event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BooleanHolder event) {
        // Acts only while the loading dialog is visible: it dismisses the dialog and, when flag is
        // true, shows a toast saying login succeeded and backup should be tapped again.
        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgressDialog();

            if (event.flag) {
                Toast.makeText(getContext(), "登陆成功,请重新点击备份", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(CallbackHolder event) {
        // Refreshes storage info asynchronously; with a non-null result it reports the VIP state,
        // then on the main thread cancels the backup, calls BackupManager.showBackupAt(activity,
        // 1) and finishes the page, while a null result does nothing.
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if (storageInfo != null) {
                    FileVipReporter.reportVipState(storageInfo);
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked because the fragment can be detached while the refresh is
                            // running, in which case getActivity() returns null.
                            if (getActivity() != null) {
                                BackupManager.getInstance().cancelBackup(getContext());
                                BackupManager.getInstance().showBackupAt(getActivity(), 1);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }
                    });
                }
            }
        });
        // Removed at once, before the refresh returns, so a later registration does not start the
        // refresh again.
        EventBus.getDefault().removeStickyEvent(CallbackHolder.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameList nameList) {
        ArrayList<LocalFileInfo> toDeleted = new ArrayList<>();

        if (null != adapter) {
            // Each name is treated as a file path and removed from the adapter.
            for (String path : nameList.names) {
                adapter.removeFileByPath(path);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfirmUpload(FolderFiles files) {
        // Matches on the page title: files listed in the event are removed from the presenter's
        // list, through the iterator so the loop can delete while walking, and from the adapter;
        // contains relies on LocalFileInfo equality.
        if (files.folder.equals(presenter.getTitle())) {
            Iterator<LocalFileInfo> iterator = presenter.getFiles().iterator();
            while (iterator.hasNext()) {
                LocalFileInfo file = iterator.next();
                if (files.files.contains(file)) {
                    iterator.remove();
                    if (adapter != null) {
                        adapter.removeFileByPath(file.path);
                    }
                }
            }
        }

        // Matches the folder the upload went to: with the box checked and presenter folder "X", an
        // event for "X" qualifies, and with it unchecked only an event for "" does; the page then
        // closes only if backupStarted is set and the activity is not finishing.
        if ((folderCheckBox.isChecked() && files.folder.equals(presenter.getFolderName())) || (!folderCheckBox.isChecked() && files.folder.equals(""))) {
            if (backupStarted) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    backupButton.setEnabled(false);
                    BackupManager.getInstance().showBackupAt(getActivity(), 1);
                    getActivity().finish();
                }
            }

        }
    }
}
