/*
 * Screen that lists the pending files from FileListCache in select mode so the user can back them
 * up, with every file selected when it opens. The backup button passes a target folder name to
 * adapter.uploadFiles, chosen by the checkbox, along with a BackupEvents callback that sets
 * pendingBackup on some outcomes. A later FolderFiles event whose folder matches the same checkbox
 * choice, while pendingBackup is set, opens the backup screen and finishes the activity. The
 * fragment is registered with EventBus from onViewCreated until onDestroy. Its events drive a
 * loading dialog, a login-result message, a storage refresh, list reloads and the removal of
 * single files.
 */
package com.tencent.belnonor.file.ui.arrangement;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.tencent.belnonor.file.checker.FileGroupType;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.browser.TBSX5Activity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;

import app.entry.EntrySource;
import app.report2.SoftUseUploadController;
import app.share.FileTypeHelper;
import app.share.PrefsCache;
import app.share.ViewInjector;
import app.util4.MainThread2;
import app.filesearch.BackupEvents;
import app.filesearch.BackupManager;
import file.FileVipReporter;
import file.TextStyler;
import filecache.FileListCache;
import filecheck.ImportantFileScanTask;
import model.BooleanHolder;
import model.CallbackHolder;
import model.FolderFiles;
import model.KeyValueListener;
import model.NameList;
import model.SelectedItem;
import storage.StorageInfo;
import storage.StorageManager2;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 微信重要文件选择备份
 */
public class ImportantFileSelectFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private LocalFileAdapter adapter;
    private TextView selectAllView;
    private CheckBox checkBox;
    private Button backupButton;
    private ImageView backButton;
    private Dialog dialog;
    private TextView tipView;
    private TextView titleView;
    private ViewGroup tipLayout;
    private ImageView closeTipButton;

    /**
     * Set to true by the BackupEvents callbacks and read only by handleConfirmUpload. Nothing in
     * this class ever sets it back to false.
     */
    boolean pendingBackup = false;

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        View layoutView = LayoutInflater.from( getContext() ).inflate( R.layout.important_file_select_fragment_layout, container, false );
        ViewInjector.inject( layoutView );

        // initViews must run first because initList uses titleView, tipView, recyclerView and the
        // other views it looks up.
        initViews( layoutView );
        initList();

        return layoutView;
    }

    @Override
    public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        // EventBus throws if an object registers twice, so the check covers a view that is
        // recreated while the fragment lives on. Registering also delivers any pending sticky
        // events to the handlers below.
        if ( !EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().register( this );
        }

        SoftUseUploadController.reportCount( 37464, false );
    }

    private void initViews( View layoutView ) {
        recyclerView = layoutView.findViewById( R.id.recyclerView );
        titleView = layoutView.findViewById( R.id.tv_important_file );
        backButton = layoutView.findViewById( R.id.iv_back );
        selectAllView = layoutView.findViewById( R.id.tv_select_all );
        checkBox = layoutView.findViewById( R.id.cb_save );
        tipView = layoutView.findViewById( R.id.tv_folder_tip );
        backupButton = layoutView.findViewById( R.id.btn_backup );
        tipLayout = layoutView.findViewById( R.id.tips_layout );
        closeTipButton = layoutView.findViewById( R.id.tips_close_button );
        closeTipButton.setOnClickListener( this );
        backButton.setOnClickListener( this );
        selectAllView.setOnClickListener( this );
        backupButton.setOnClickListener( this );
    }

    private void initList() {
        TextStyler.applyStroke( titleView );
        titleView.setText( getString( R.string.string_wechat_important_files ) );
        // The tip text reads roughly "back up to the '<folder name>' folder", using the same
        // string that onClick passes as the target folder when the checkbox is checked.
        tipView.setText("备份到\"" + getString( R.string.string_wechat_important_files ) + "\"文件夹");
        LinearLayoutManager layoutManager = new LinearLayoutManager( getContext(), LinearLayoutManager.VERTICAL, false );
        recyclerView.setLayoutManager( layoutManager );
        adapter = new LocalFileAdapter( getActivity(), FileListCache.getPendingFiles(), -3 );
        adapter.setSelectMode( true );
        adapter.setInfoType( 101 );
        //监听选中项变化
        adapter.setSelectCountListener( new LocalFileAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged( boolean isSelectAll, int selectCount ) {

                // Backup is allowed only when at least one file is selected. The label shows the
                // count, so 5 selected files gives "立即备份(5)".
                if ( selectCount <= 0 ) {
                    backupButton.setEnabled( false );
                } else {
                    backupButton.setEnabled( true );
                }
                if ( isSelectAll ) {
                    selectAllView.setText( "取消全选" );
                } else {
                    selectAllView.setText( "全选" );

                }
                backupButton.setText( "立即备份" + "(" + selectCount + ")" );
            }
        });
        adapter.setBatchSelectListener( new LocalFileAdapter.OnBatchSelectListener() {
            @Override
            public void onBatchSelect( boolean selectMode, ArrayList<Integer> positions ) {
                if ( selectMode ) {
                    // Selecting or deselecting a group of rows is forwarded to the adapter by
                    // position, based on the mode it reports.
                    adapter.selectPositions( positions );
                } else {
                    adapter.deselectPositions( positions );
                }
            }
        } );
        adapter.setFileClickListener( new LocalFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick( Object data ) {
                // Documents open in TBSX5Activity and files that FileTypeHelper treats as Tencent
                // files open through that helper. Everything else opens FileDetailActivity.
                LocalFileInfo selected = (LocalFileInfo) data;
                if (FileTypeHelper.isDocument(selected.path)) {
                    TBSX5Activity.show(ImportantFileSelectFragment.this.getActivity(), selected, 7, "");
                } else if (FileTypeHelper.isTencentFile(selected.path)) {
                    FileTypeHelper.openTencentFile(selected.path);
                } else {
                    FileDetailActivity.start(ImportantFileSelectFragment.this.getActivity(), selected, 7, "");
                }
            }
        } );
        recyclerView.addItemDecoration( adapter.new HeaderItemDecoration() );
        recyclerView.setAdapter( adapter );
        //默认全选,模拟一次点击事件
        adapter.toggleSelectAll();
        // This listener replaces the fragment-wide listener set in initViews, so tapping close
        // hides the tip and also stores that it should stay hidden.
        closeTipButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                tipLayout.setVisibility( View.GONE );
                // The key is the fixed prefix joined with the group type, so this setting affects
                // only the tip for this file group.
                PrefsCache.getInstance().putBoolean( "FILE_ARRANGE_TOP_TIPS_SHOW" + FileGroupType.WECHAT_IMPORT_FILE, false );
            }
        } );

        //初始加载,是否显示tips
        if ( PrefsCache.getInstance().getBoolean( "FILE_ARRANGE_TOP_TIPS_SHOW" + FileGroupType.WECHAT_IMPORT_FILE, true ) ) {
            // The stored value defaults to true, so the tip appears until the user closes it once.
            tipLayout.setVisibility( View.VISIBLE );
        }

    }


    @Override
    public void onClick( View view ) {
        int id = view.getId();
        if ( id == R.id.iv_back ) {
            // When the launching intent asks for it, the file module is initialised before the
            // activity closes.
            if (getActivity().getIntent().getBooleanExtra("is_need_backto_file_module", false)){
                new Caller().initModule(getActivity());
            }
            getActivity().finish();
        } else if ( id == R.id.tv_select_all ) {
            adapter.toggleSelectAll();
        } else if ( id == R.id.btn_backup ) {

            SoftUseUploadController.reportCount( 37465, false );
            
            // The callbacks only report statistics and mark pendingBackup. The actual navigation
            // away happens later, in handleConfirmUpload or in the CallbackHolder handler.
            BackupEvents backupEvents = new BackupEvents() {
                @Override
                public void onCancel() {
                    // The flag is set directly, and only the button change is posted to the main
                    // thread.
                    pendingBackup = true;
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            backupButton.setEnabled( false );
                        }
                    });
                }

                @Override
                public void onStatus( StatusType statusType ) {
                    if ( statusType == StatusType.ACCOUNT_TYPE) {
                        // An account status marks the backup as pending but leaves the button
                        // enabled.
                        pendingBackup = true;
                    } else if (
                            statusType == StatusType.IGNORE_BIGFILE_BACKUP_TYPE
                    ) {
                        SoftUseUploadController.reportCount( 37466, false );
                    } else if (
                            statusType == StatusType.NOT_VIP_STORAGE_NOT_ENOUGH_TYPE
                    ) {
                        SoftUseUploadController.reportCount( 37469, false );
                    }
                }

                @Override
                public void onDialogAction( DialogAction dialogAction ) {
                    if (
                            dialogAction == DialogAction.NOT_VIP_STORAGE_NOT_ENOUGH_DIALOG_OPENVIP_ACTION
                    ) {
                        SoftUseUploadController.reportCount( 37470, false );
                    } else if (
                        dialogAction == DialogAction.IGNORE_BIGFILE_DIALOG_IGN_BACKUP_ACTION
                    ) {
                        SoftUseUploadController.reportCount( 37468, false );
                    } else if (dialogAction == DialogAction.IGNORE_BIGFILE_DIALOG_BACKUP_ACTION) {
                        SoftUseUploadController.reportCount( 37467, false );
                    } else if (dialogAction == DialogAction.FLOW_WARNING_DIALOG_BACKUP_RIGHTNOW) {
                        // Both choices in the data-usage warning, backing up now or waiting for
                        // Wi-Fi, disable the button and mark the backup as pending.
                        backupButton.setEnabled( false );
                        pendingBackup = true;
                    } else if (dialogAction == DialogAction.FLOW_WARNING_DIALOG_WAIT_WIFI) {
                        backupButton.setEnabled( false );
                        pendingBackup = true;
                    }
                }
            };

            // The folder passed here, either the named folder or "", is the same value that
            // handleConfirmUpload compares against, based on the checkbox state at that later
            // moment.
            if ( checkBox.isChecked() ) {
                adapter.uploadFiles( getString( R.string.string_wechat_important_files ), EntrySource.FROM_IMPORTAINT_FILE, backupEvents );
            } else {
                adapter.uploadFiles("", EntrySource.FROM_IMPORTAINT_FILE, backupEvents);
            }
        } else if ( id == R.id.tips_close_button ) {
            if ( tipLayout != null ) {
                tipLayout.setVisibility( View.GONE );
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( EventBus.getDefault().isRegistered( this ) ) {
            EventBus.getDefault().unregister( this );
        }
        Log.e( "import", "onDestroy: " );
    }


    private void showLoadingDialog() {

        // Returns early when there is no activity, when it is finishing, or when a dialog is
        // already showing, so no more than one loading dialog exists at a time.
        if (getActivity() == null) return;

        if (getActivity().isFinishing()) return;

        if (dialog != null && dialog.isShowing()) return;

        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder( getActivity(),
                getActivity().getClass() );
        builder.setCancelable( false );
        builder.setMessage( getString( R.string.post_ing ) );
        dialog = builder.create( 3 );

        dialog.show();
    }

    private void dismissLoadingDialog(){

        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent( final KeyValueListener keyValueListener ) {

        // Only events for this screen's source are handled. The sticky event is removed so a later
        // registration does not show the dialog again.
        if (keyValueListener.listener == EntrySource.FROM_IMPORTAINT_FILE) {
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog();
                }
            });
            EventBus.getDefault().removeStickyEvent( keyValueListener );

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent( final BooleanHolder value ) {

        // Acts only while the loading dialog from the KeyValueListener event is showing. If flag
        // is true, the toast tells the user the login succeeded and asks them to tap backup again.
        if (dialog != null && dialog.isShowing()){
            dismissLoadingDialog();
            if (value.flag){
                Toast.makeText(getContext(),"登陆成功,请重新点击备份",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent( CallbackHolder holder) {
        // 刷新储存信息
        StorageManager2.getInstance().refreshStorageInfo( new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo storageInfo) {
                if ( storageInfo != null) {
                    FileVipReporter.reportVipState(storageInfo);
                    MainThread2.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback can arrive after the fragment has been detached, so the
                            // activity is checked again before it is used.
                            if (getActivity() != null) {
                                BackupManager.getInstance().cancelBackup( getContext() );
                                BackupManager.getInstance().showBackupAt(getActivity(), 1);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            }
                        }
                    });

                }
            }
        } );

        // The sticky event is removed as soon as the refresh starts, before its callback runs, so
        // it is handled only once.
        EventBus.getDefault().removeStickyEvent(CallbackHolder.class);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent( NameList names ) {
        if (adapter != null){
            // Reloads the whole list from the cache, replacing the adapter's files.
            adapter.setFiles(FileListCache.getPendingFiles());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent( SelectedItem selectedItem ) {
        // Applies only to a folder item whose time is after ImportantFileScanTask's cutoff and
        // whose belong value is 1. Every equal entry is dropped from the cached pending list, and
        // the adapter also drops the row with the same path.
        if ( selectedItem.isFolder && selectedItem.item.fileInfo.time > ImportantFileScanTask.getCutoffTime() && selectedItem.item.fileInfo.belong == 1  ) {
            ArrayList<LocalFileInfo> pendingFiles = FileListCache.getPendingFiles();
            Iterator<LocalFileInfo> it = pendingFiles.iterator();
            while (it.hasNext()){
                if (it.next().equals( selectedItem.item.fileInfo )){
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    it.remove();
                }
            }
            FileListCache.setPendingFiles(pendingFiles);
            if ( adapter != null ) {
                adapter.removeFileByPath( selectedItem.item.fileInfo.path );
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConfirmUpload(FolderFiles uploadItems ) {
        // Because && binds tighter than ||, this reads as (checked and folder equals the named
        // folder) or (unchecked and folder is ""). For example, an unchecked box with folder ""
        // passes.
        if ( checkBox.isChecked() &&
                uploadItems.folder.equals( getString( R.string.string_wechat_important_files ) ) ||
                !checkBox.isChecked() && uploadItems.folder.equals( "" ) ) {
            // Leaves the screen only after a BackupEvents callback has marked the backup as
            // pending and while the activity is still alive.
            if ( pendingBackup &&
                    getActivity() != null && !getActivity().isFinishing() ) {
                backupButton.setEnabled( false );
                BackupManager.getInstance().showBackupAt( getActivity(), 1 );
                getActivity().finish();
            }
        }

    }

}
