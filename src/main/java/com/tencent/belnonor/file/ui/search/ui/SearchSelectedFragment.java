/*
 * Shows a list of local files with checkable rows and lets the user delete, back up, share or, in
 * share-space mode, add the selected files. onCreateView reads jump_from and picks a layout by
 * folderName. onViewCreated then registers with EventBus, reads the preselection from the
 * arguments and builds a LocalFileAdapter through setupAdapter or setupAdapterWithSelection.
 * Adapter callbacks feed updateSelection, which keeps selectedCount, the counter text, the
 * select-all label and the add button in step. EventBus events report backup state, delete
 * completion and upload progress. setFiles must be called before the view is created, because the
 * adapter is built from fileList in onViewCreated.
 */
package com.tencent.belnonor.file.ui.search.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cloud.model.ItemInfo;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.adapter.LocalFileAdapter;
import com.tencent.belnonor.file.ui.adapter.SelectionFlags;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.dialog.LoadingDialog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import model.BooleanHolder;
import model.FolderFiles;
import model.CloudFileRef;
import model.NameList;
import model.KeyValueListener;
import model.CloudFileWrapper;

import filecheck.FileCheckHelper;
import uniqueid.DownloadNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.ToastHelper;
import app.util4.CollectionUtils;
import app.util4.MainThread2;

import app.share.PrefsCache;
import app.share.ViewInjector;

import app.filesearch.BackupEvents;

import app.entry.EntrySource;

import app.report2.SoftUseUploadController;

import file.TextStyler;

import fragments.ByteArrayUtil;

public class SearchSelectedFragment
  extends Fragment
  implements View.OnClickListener
{
  /**
   * Passed to every upload started from this page; all three callbacks ignore their events.
   */
  BackupEvents operationListener = new BackupEvents() {
      @Override
      public void onCancel() {}
      
      @Override
      public void onDialogAction(BackupEvents.DialogAction arg1) {}
      
      @Override
      public void onStatus(BackupEvents.StatusType arg1) {}
    };
  private LocalFileAdapter adapter;
  private TextView backupNameView;
  private View backupLayout;
  private Button cleanButton;
  private CheckBox checkBox;
  private TextView countView;
  private View deleteLayout;
  private TextView emptyHintView;
  /**
   * Sorted copy of the files to show; the background handler initFileBackupState also writes each
   * entry's uniqueId.
   */
  private ArrayList<LocalFileInfo> fileList = new ArrayList();
  /**
   * An empty name selects the plain layout and an empty upload target; any other name selects the
   * folder layout with a backup checkbox.
   */
  private String folderName = "";
  private boolean isRecentWechat;
  /**
   * Set from the "jump_from" argument in onCreateView: 4 passes the preselection as files, 5 is
   * share-space add mode, and 0 to 3 pick which usage counters are reported.
   */
  private int jumpFrom = 0;
  /**
   * Delete progress dialog, shown by showDeleteProgress and closed by dismissProgress.
   */
  private LoadingDialog loadingDialog;
  private Button addButton;
  /**
   * Wait dialog, shown by showLoadingDialog and closed by dismissLoadingDialog.
   */
  private Dialog progressDialog;
  private RecyclerView recyclerView;
  private TextView selectAllView;
  /**
   * Starts as the preselection size from the arguments, then follows the adapter's count;
   * updateSelection reads the old value before overwriting it.
   */
  private int selectedCount = 0;
  private View uploadLayout;
  
  public SearchSelectedFragment()
  {
    this.folderName = "";
  }
  
  @SuppressLint({"ValidFragment"})
  public SearchSelectedFragment(String paramString)
  {
    // The name chosen here decides the layout inflated and the folder offered as backup target.
    this.folderName = paramString;
  }
  
  /**
   * Replaces the contents rather than the list object, so fileList stays the same instance the
   * adapter and background handler use; entries are ordered by LocalFileInfo's natural order.
   */
  public void setFiles(ArrayList<LocalFileInfo> list) {
    this.fileList.clear();
    this.fileList.addAll(list);
    if (!this.fileList.isEmpty()) {
      Collections.sort(this.fileList);
    }
  }

  /**
   * Does nothing when the wait dialog was never created or is already closed.
   */
  private void dismissLoadingDialog()
  {
    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
      this.progressDialog.dismiss();
    }
  }
  
  private void dismissProgress()
  {
    if ((this.loadingDialog != null) && (this.loadingDialog.isShowing())) {
      this.loadingDialog.dismiss();
    }
  }
  
  public static SearchSelectedFragment newInstance() {
    return new SearchSelectedFragment();
  }
  
  public static SearchSelectedFragment newInstance(String paramString) {
    return new SearchSelectedFragment(paramString);
  }
  
  /**
   * Builds the adapter from the files and the preselected positions; on a null or empty list
   * nothing is set up and adapter keeps its previous value. paramInt is a saved first visible
   * position, or negative when none was saved.
   */
  private void setupAdapter(final ArrayList<LocalFileInfo> paramArrayList, ArrayList<Integer> paramArrayList1, int paramInt) {
    if ((paramArrayList != null) && (paramArrayList.size() > 0))
    {
      this.adapter = new LocalFileAdapter(getActivity(), paramArrayList, paramArrayList1, -3);
      this.adapter.setSelectCountListener(new LocalFileAdapter.OnSelectCountListener()
      {
        @Override
        public void onSelectCountChanged(boolean paramAnonymousBoolean, int paramAnonymousInt)
        {
          // Every count change from the adapter goes through updateSelection, which may also leave
          // the page.
          SearchSelectedFragment.this.updateSelection(paramAnonymousBoolean, paramAnonymousInt);
        }
      });
      this.adapter.setBatchSelectListener(new LocalFileAdapter.OnBatchSelectListener()
      {
        @Override
        public void onBatchSelect(boolean paramAnonymousBoolean, ArrayList<Integer> paramAnonymousArrayList)
        {
          // A batch event carries the positions it affects, selecting them all or clearing them
          // all.
          if (paramAnonymousBoolean) {
            SearchSelectedFragment.this.adapter.selectPositions(paramAnonymousArrayList);
          } else {
            SearchSelectedFragment.this.adapter.deselectPositions(paramAnonymousArrayList);
          }
          // Selection counters are reported only when the page was opened with jump_from 0.
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38243, false);
          }
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (!paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38244, false);
          }
        }
      });
      this.adapter.setSelectChangedListener(new LocalFileAdapter.OnSelectChangedListener()
      {
        @Override
        public void onSelectChanged(boolean paramAnonymousBoolean, int paramAnonymousInt)
        {
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38241, false);
          }
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (!paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38242, false);
          }
        }
      });
      // The header decoration is an inner class of the adapter, so it is bound to this adapter
      // instance.
      this.recyclerView.addItemDecoration(this.adapter.new HeaderItemDecoration());
      LinearLayoutManager localLinearLayoutManager = new LinearLayoutManager(getContext());
      // Sorting puts the smallest selected position first; for positions [12, 5, 9] with no saved
      // position, paramInt becomes 4 and item 4 is scrolled to the top.
      Collections.sort(paramArrayList1);
      if (!CollectionUtils.isCollectionEmpty(paramArrayList1))
      {
        // Without a saved position, scroll to just above the first selected item
        if (paramInt < 0) {
          paramInt = paramArrayList1.get(0).intValue() - 1;
        }
        localLinearLayoutManager.scrollToPositionWithOffset(paramInt, 0);
      }
      this.recyclerView.setLayoutManager(localLinearLayoutManager);
      this.recyclerView.setAdapter(this.adapter);
      // Initial sync of the labels: with 3 files and 3 preselected positions, everything counts as
      // selected.
      updateSelection(paramArrayList.size() == this.selectedCount, this.selectedCount);
    }
  }
  
  /**
   * Same wiring as setupAdapter, but the preselection is given as file objects and applied with
   * selectFiles; there is no position list, so no initial scroll is made.
   */
  private void setupAdapterWithSelection(ArrayList<LocalFileInfo> paramArrayList1, ArrayList<LocalFileInfo> paramArrayList2)
  {
    if ((paramArrayList1 != null) && (paramArrayList1.size() > 0))
    {
      this.adapter = new LocalFileAdapter(getActivity(), paramArrayList1, new ArrayList<Integer>(), -3);
      this.adapter.selectFiles(paramArrayList2);
      this.adapter.setSelectCountListener(new LocalFileAdapter.OnSelectCountListener()
      {
        @Override
        public void onSelectCountChanged(boolean paramAnonymousBoolean, int paramAnonymousInt)
        {
          SearchSelectedFragment.this.updateSelection(paramAnonymousBoolean, paramAnonymousInt);
        }
      });
      this.adapter.setBatchSelectListener(new LocalFileAdapter.OnBatchSelectListener()
      {
        @Override
        public void onBatchSelect(boolean paramAnonymousBoolean, ArrayList<Integer> paramAnonymousArrayList)
        {
          if (paramAnonymousBoolean) {
            SearchSelectedFragment.this.adapter.selectPositions(paramAnonymousArrayList);
          } else {
            SearchSelectedFragment.this.adapter.deselectPositions(paramAnonymousArrayList);
          }
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38243, false);
          }
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (!paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38244, false);
          }
        }
      });
      this.adapter.setSelectChangedListener(new LocalFileAdapter.OnSelectChangedListener()
      {
        @Override
        public void onSelectChanged(boolean paramAnonymousBoolean, int paramAnonymousInt)
        {
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38241, false);
          }
          if ((SearchSelectedFragment.this.jumpFrom == 0) && (!paramAnonymousBoolean)) {
            SoftUseUploadController.reportCount(38242, false);
          }
        }
      });
      this.recyclerView.addItemDecoration(this.adapter.new HeaderItemDecoration());
      LinearLayoutManager localLinearLayoutManager = new LinearLayoutManager(getContext());
      this.recyclerView.setLayoutManager(localLinearLayoutManager);
      this.recyclerView.setAdapter(this.adapter);
      updateSelection(paramArrayList1.size() == this.selectedCount, this.selectedCount);
    }
  }
  
  private void showDeleteProgress()
  {
    // Skipped when the fragment is detached or its activity is finishing, so no dialog is attached
    // to a dying window.
    if ((getActivity() != null) && (!getActivity().isFinishing()))
    {
      DialogManager.DialogBuilder localDialogBuilder = new DialogManager.DialogBuilder(getActivity(), SearchSelectedFragment.class);
      localDialogBuilder.setMessage(getString(R.string.deleting)).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface paramAnonymousDialogInterface)
        {
          // Cancelling only closes the dialog; the delete already scheduled still runs.
          paramAnonymousDialogInterface.dismiss();
        }
      });
      this.loadingDialog = ((LoadingDialog)localDialogBuilder.create(3));
      this.loadingDialog.setCanceledOnTouchOutside(false);
      this.loadingDialog.show();
    }
  }
  
  private void showLoadingDialog()
  {
    // Returns early when the dialog is already showing, so repeated events do not stack dialogs.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
      return;
    }
    DialogManager.DialogBuilder localDialogBuilder = new DialogManager.DialogBuilder(getActivity(), getActivity().getClass());
    localDialogBuilder.setMessage(getString(R.string.please_wait));
    this.progressDialog = localDialogBuilder.create(3);
    this.progressDialog.setCanceledOnTouchOutside(false);
    this.progressDialog.show();
  }
  
  /**
   * paramBoolean tells whether every row is selected and paramInt is the new count. For example,
   * with 10 files and 3 preselected, a drop to 0 leaves the page; with all 10 or none preselected
   * the page stays, and share-space mode never leaves here.
   */
  private void updateSelection(boolean paramBoolean, int paramInt)
  {
    // Everything selected earlier has been handled: leave this page
    if ((paramInt == 0) && (this.selectedCount != this.fileList.size()) && (this.selectedCount != 0) && (this.jumpFrom != 5))
    {
      dismissProgress();
      try
      {
        FragmentActivity localFragmentActivity = getActivity();
        if (localFragmentActivity != null) {
          localFragmentActivity.getSupportFragmentManager().popBackStack();
        }
        return;
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
        return;
      }
    }
    // Stored only after the exit check, because that check needs the previous count.
    this.selectedCount = paramInt;
    // getContext is null while the fragment is detached, so the counter text is skipped then.
    if (getContext() != null) {
      this.countView.setText(getContext().getString(R.string.selected_count, new Object[] { Integer.valueOf(paramInt) }));
    }
    TextView localTextView = this.selectAllView;
    String str;
    if (paramBoolean) {
      str = "取消全选";
    } else {
      str = "全选";
    }
    localTextView.setText(str);
    // The add button is made visible only in share-space mode; it is enabled only while at least
    // one file is selected.
    if (this.addButton != null) {
      if (paramInt > 0)
      {
        this.addButton.setText("立即添加(" + paramInt + ")");
        this.addButton.setEnabled(true);
        return;
      }
      this.addButton.setText("立即添加");
      this.addButton.setEnabled(false);
    }
  }
  
  /**
   * Maps a local file onto an ItemInfo: type from its origin, duration holding the file size, url
   * the path, id the name, createTime now and updateTime 0, with the text fields left empty.
   */
  public ItemInfo buildFileInfo(LocalFileInfo localLocalFileInfo)
  {
    ItemInfo localItemInfo = new ItemInfo();
    localItemInfo.type = localLocalFileInfo.from;
    localItemInfo.cover = "";
    localItemInfo.duration = localLocalFileInfo.size;
    localItemInfo.createTime = System.currentTimeMillis();
    localItemInfo.title = "";
    localItemInfo.updateTime = 0L;
    localItemInfo.url = localLocalFileInfo.path;
    localItemInfo.id = localLocalFileInfo.name;
    localItemInfo.subtitle = "";
    return localItemInfo;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Delete and clean ask for confirmation; backup and the empty hint start an upload; the
    // remaining ids share, toggle the selection, go back or add to the share space.
    int i = paramView.getId();
    if ((i != R.id.delete_layout) && (i != R.id.clean_button))
    {
      if ((i != R.id.backup_layout) && (i != R.id.empty_hint))
      {
        if (i == R.id.upload_layout) {
          if (this.adapter != null) {
            this.adapter.shareSelectedFiles(getActivity());
          }
          // Each entry point reports its own counter for the share action.
          if (this.jumpFrom == 1) {
            SoftUseUploadController.reportCount(35819, false);
          } else if (this.jumpFrom == 0) {
            SoftUseUploadController.reportCount(38238, false);
            SoftUseUploadController.reportCount(35838, false);
          } else if (this.jumpFrom == 3) {
            SoftUseUploadController.reportCount(35834, false);
          } else if (this.jumpFrom == 2) {
            SoftUseUploadController.reportCount(35855, false);
          }
          if (this.isRecentWechat) {
            SoftUseUploadController.reportCount(36284, false);
          }
        } else if (i == R.id.select_all) {
          if (this.adapter != null)
          {
            // The returned flag picks which of the two select-all counters is reported.
            boolean bool = this.adapter.toggleSelectAll();
            if ((this.jumpFrom == 0) && (bool)) {
              SoftUseUploadController.reportCount(38239, false);
            }
            if ((this.jumpFrom == 0) && (!bool)) {
              SoftUseUploadController.reportCount(38240, false);
            }
          }
        } else if (i == R.id.back_button) {
          FragmentActivity localFragmentActivity = getActivity();
          if (localFragmentActivity != null) {
            localFragmentActivity.getSupportFragmentManager().popBackStack();
          }
        } else if (i == R.id.add_button) {
          uploadToShareSpace();
        }
      } else {
        uploadSelected();
        if (this.jumpFrom == 1) {
          SoftUseUploadController.reportCount(35821, false);
        } else if (this.jumpFrom == 0) {
          SoftUseUploadController.reportCount(38236, false);
          SoftUseUploadController.reportCount(35840, false);
        } else if (this.jumpFrom == 3) {
          SoftUseUploadController.reportCount(35836, false);
        } else if (this.jumpFrom == 2) {
          SoftUseUploadController.reportCount(35856, false);
        }
        if (this.isRecentWechat) {
          SoftUseUploadController.reportCount(36283, false);
        }
      }
    }
    else
    {
      // Confirmation is shown only when something is selected; otherwise a toast asks the user to
      // pick files first.
      if (this.selectedCount != 0)
      {
        DialogManager.DialogBuilder localDialogBuilder = new DialogManager.DialogBuilder(getContext(), SearchSelectedFragment.class);
        localDialogBuilder.setTitle("删除提示");
        localDialogBuilder.setMessage("确定删除选中的本地文件吗？");
        localDialogBuilder.setPositiveButton("确定删除", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
            paramAnonymousDialogInterface.dismiss();
            SearchSelectedFragment.this.showDeleteProgress();
            // The delete runs on the main thread 400 ms after the progress dialog appears; its
            // completion comes back as a NameList event.
            MainThread2.runOnMainThreadDelayed(new Runnable()
            {
              @Override
              public void run()
              {
                if (SearchSelectedFragment.this.adapter != null) {
                  SearchSelectedFragment.this.adapter.deleteSelectedFiles();
                }
              }
            }, 400L);
            if (SearchSelectedFragment.this.jumpFrom == 2) {
              // Opened with jump_from 2, the page records the time of the delete in shared
              // preferences.
              PrefsCache.getInstance().putLong("LASTTIME_ARRANGE_CHECK_FILE_OPERATION_MOMENT", System.currentTimeMillis());
            } else if (SearchSelectedFragment.this.jumpFrom == 0) {
              SoftUseUploadController.reportCount(38237, false);
            }
          }
        });
        localDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface paramAnonymousDialogInterface)
          {
            paramAnonymousDialogInterface.dismiss();
          }
        });
        localDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
          @Override
          public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
          {
            paramAnonymousDialogInterface.dismiss();
          }
        });
        localDialogBuilder.setCancelable(true);
        localDialogBuilder.create(2).show();
        if (this.isRecentWechat) {
          SoftUseUploadController.reportCount(36285, false);
        }
      }
      else
      {
        ToastUtil.showToast("请先选择文件", 0);
      }
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Unregistering here stops events from reaching a destroyed fragment.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEvent(CloudFileRef paramCloudFileRef)
  {
    // Differs from the CloudFileWrapper handler only in the last flag passed to the adapter.
    this.adapter.updateBackupState(paramCloudFileRef.cloudFile.uniqueID, true, true);
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEvent(CloudFileWrapper paramCloudFileWrapper)
  {
    this.adapter.updateBackupState(paramCloudFileWrapper.cloudFile.uniqueID, true, false);
  }
  
  @Subscribe(threadMode=ThreadMode.BACKGROUND, sticky=true)
  public void onEvent(final BooleanHolder paramBooleanHolder)
  {
    // Runs on a background thread: when the wait dialog is up and the flag is set, the upload is
    // retried, and the dialog is closed in every case. The same sticky BooleanHolder also triggers
    // initFileBackupState.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()) && (paramBooleanHolder.flag)) {
      uploadSelected();
    }
    dismissLoadingDialog();
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void onEvent(NameList paramNameList)
  {
    // Delete completion: the success toast appears only when names were returned, while the reset,
    // counters and return to the previous page happen in every case.
    if (!CollectionUtils.isCollectionEmpty(paramNameList.names)) {
      ToastHelper.showToast("删除成功");
    }
    this.countView.setText(getString(R.string.selected_count, new Object[] { Integer.valueOf(0) }));
    this.selectedCount = 0;
    if (this.jumpFrom == 1) {
      SoftUseUploadController.reportCount(35820, false);
    } else if (this.jumpFrom == 0) {
      SoftUseUploadController.reportCount(35839, false);
    } else if (this.jumpFrom == 3) {
      SoftUseUploadController.reportCount(35835, false);
    } else if (this.jumpFrom == 2) {
      SoftUseUploadController.reportCount(35854, false);
    }
    dismissProgress();
    Activity localActivity = getActivity();
    if (localActivity != null) {
      localActivity.onBackPressed();
    }
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN, sticky=true)
  public void onEvent(KeyValueListener paramKeyValueListener)
  {
    // Only events tagged with this page's entry source show the wait dialog; the sticky copy is
    // then removed so a later registration does not receive it again.
    if (paramKeyValueListener.listener == EntrySource.FROM_SEARCH_SELECT)
    {
      showLoadingDialog();
      EventBus.getDefault().removeStickyEvent(paramKeyValueListener);
    }
  }
  
  @Subscribe(threadMode=ThreadMode.MAIN)
  public void handleConfirmUpload(FolderFiles paramFolderFiles) {
    // Closes this page after an upload was confirmed, but only while the activity is still alive.
    if ((getActivity() != null) && (!getActivity().isFinishing())) {
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }
  
  // Looks up the cloud backup state of every file and hands it to the adapter on the main thread
  @Subscribe(threadMode=ThreadMode.BACKGROUND, sticky=true)
  public void initFileBackupState(BooleanHolder paramBooleanHolder) {
    // A false flag leaves the backup states untouched.
    if (paramBooleanHolder.flag) {
      final ConcurrentHashMap localConcurrentHashMap = new ConcurrentHashMap();
      int i = 0;
      while (i < this.fileList.size())
      {
        LocalFileInfo localLocalFileInfo = this.fileList.get(i);
        CloudFileInfo localCloudFileInfo = FileCheckHelper.findCloudFile(localLocalFileInfo);
        String str = DownloadNotifier.getInstance().getUniqueId(localLocalFileInfo);
        if (localCloudFileInfo != null) {
          // The first flag marks a cloud match; the second is true only when the cloud record's
          // uploadedTencentFile equals 1.
          localConcurrentHashMap.put(str, new SelectionFlags(true, localCloudFileInfo.uploadedTencentFile == 1));
        } else {
          localConcurrentHashMap.put(str, new SelectionFlags(false, false));
        }
        // Storing the id on each file lets the adapter match it with the map key.
        this.fileList.get(i).uniqueId = str;
        i += 1;
      }
      // The map is handed over on the main thread; the result is dropped when no adapter was
      // built.
      MainThread2.post(new Runnable() {
          @Override
          public void run() {
            if (SearchSelectedFragment.this.adapter != null) {
              SearchSelectedFragment.this.adapter.setFilesWithBackupStates(localConcurrentHashMap, SearchSelectedFragment.this.fileList);
            }
          }
        });
    }
  }
  
  @Override
  public void onViewCreated(@NonNull View paramView, @Nullable Bundle paramBundle) {
    super.onViewCreated(paramView, paramBundle);
    // Registering here delivers any sticky events posted before this page existed.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    Bundle localBundle = getArguments();
    ArrayList<Integer> localPositionList = new ArrayList();
    ArrayList localArrayList = new ArrayList();
    if (localBundle != null) {
      // jumpFrom is already set by onCreateView; mode 4 reads the preselected files from
      // "SELECTED_FILES", and every other mode reads positions from "pos".
      if (this.jumpFrom == 4) {
        localArrayList = localBundle.getParcelableArrayList("SELECTED_FILES");
        this.selectedCount = localArrayList.size();
      } else {
        localPositionList = localBundle.getIntegerArrayList("pos");
        this.selectedCount = localPositionList.size();
      }
      this.isRecentWechat = localBundle.getBoolean("IS_RECENT_WECHAT_FILE", false);
    }
    // Picking files for the share space: only the add button is offered
    if (this.jumpFrom == 5)
    {
      this.deleteLayout.setVisibility(View.GONE);
      this.backupLayout.setVisibility(View.GONE);
      this.uploadLayout.setVisibility(View.GONE);
      this.addButton.setVisibility(View.VISIBLE);
      this.addButton.setOnClickListener(this);
    }
    // In mode 4 setupAdapterWithSelection is always called and checks the list itself; in other
    // modes the adapter is built only when fileList has entries, and -1 means no saved scroll
    // position.
    if ((!CollectionUtils.isCollectionEmpty(this.fileList)) && (this.jumpFrom != 4))
    {
      setupAdapter(this.fileList, localPositionList, localBundle != null ? localBundle.getInt("FIRST_VISIBLE_ITEM_POSITION", -1) : -1);
    } else if (this.jumpFrom == 4) {
      setupAdapterWithSelection(this.fileList, localArrayList);
    }
    // Opening the page reports one counter for each known entry point; modes 1 and 3 share one of
    // them.
    if (this.jumpFrom == 1) {
      SoftUseUploadController.reportCount(36069, false);
    } else if (this.jumpFrom == 0) {
      SoftUseUploadController.reportCount(36067, false);
    } else if (this.jumpFrom == 3) {
      SoftUseUploadController.reportCount(36069, false);
      SoftUseUploadController.reportCount(35833, false);
    } else if (this.jumpFrom == 2) {
      SoftUseUploadController.reportCount(35853, false);
    }
  }
  
  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater paramLayoutInflater, @Nullable ViewGroup paramViewGroup, @Nullable Bundle paramBundle)
  {
    ViewGroup localViewGroup;
    if ("".equals(this.folderName)) {
      localViewGroup = (ViewGroup)paramLayoutInflater.inflate(R.layout.fragment_search_selected, paramViewGroup, false);
    } else {
      localViewGroup = (ViewGroup)paramLayoutInflater.inflate(R.layout.fragment_search_selected_folder, paramViewGroup, false);
    }
    Bundle localBundle = getArguments();
    if (localBundle != null) {
      // jumpFrom must be read here, before initViews and onViewCreated rely on it.
      this.jumpFrom = localBundle.getInt("jump_from", 0);
    }
    if (this.jumpFrom != 5) {
      // ViewInjector is skipped in share-space mode.
      ViewInjector.inject(localViewGroup);
    }
    initViews(localViewGroup);
    return localViewGroup;
  }
  
  private void initViews(View paramView)
  {
    this.recyclerView = ((RecyclerView)paramView.findViewById(R.id.recycler_view));
    this.deleteLayout = paramView.findViewById(R.id.delete_layout);
    this.backupLayout = paramView.findViewById(R.id.backup_layout);
    this.uploadLayout = paramView.findViewById(R.id.upload_layout);
    this.addButton = ((Button)paramView.findViewById(R.id.add_button));
    this.selectAllView = ((TextView)paramView.findViewById(R.id.select_all));
    ImageView localImageView = (ImageView)paramView.findViewById(R.id.back_button);
    this.countView = ((TextView)paramView.findViewById(R.id.selected_count));
    TextStyler.applyStroke(this.countView);
    this.deleteLayout.setOnClickListener(this);
    this.backupLayout.setOnClickListener(this);
    this.uploadLayout.setOnClickListener(this);
    this.selectAllView.setOnClickListener(this);
    localImageView.setOnClickListener(this);
    // Only the folder layout has the backup checkbox and label, whose text shows the folder name.
    if (!"".equals(this.folderName))
    {
      this.checkBox = ((CheckBox)paramView.findViewById(R.id.backup_checkbox));
      this.backupNameView = ((TextView)paramView.findViewById(R.id.backup_name));
      this.backupNameView.setText("备份到\"" + this.folderName + "\"文件夹");
      // For this one folder name, the delete and backup controls are swapped for the empty hint
      // and clean button, which onClick routes to upload and delete.
      if ("无用文件".equals(this.folderName))
      {
        this.emptyHintView = ((TextView)paramView.findViewById(R.id.empty_hint));
        this.cleanButton = ((Button)paramView.findViewById(R.id.clean_button));
        this.deleteLayout.setVisibility(View.GONE);
        this.backupLayout.setVisibility(View.GONE);
        this.checkBox.setVisibility(View.GONE);
        this.backupNameView.setVisibility(View.GONE);
        this.emptyHintView.setVisibility(View.VISIBLE);
        this.cleanButton.setVisibility(View.VISIBLE);
        this.emptyHintView.setOnClickListener(this);
        this.cleanButton.setOnClickListener(this);
      }
    }
  }
  
  private void uploadSelected()
  {
    if (this.adapter != null)
    {
      // The folder is used as upload target only on the folder layout with its checkbox ticked;
      // otherwise an empty target is passed.
      if ("".equals(this.folderName)) {
        this.adapter.uploadFiles("", EntrySource.FROM_SEARCH_SELECT, this.operationListener);
      } else if (this.checkBox.isChecked()) {
        this.adapter.uploadFiles(this.folderName, EntrySource.FROM_SEARCH_SELECT, this.operationListener);
      } else {
        this.adapter.uploadFiles("", EntrySource.FROM_SEARCH_SELECT, this.operationListener);
      }
    }
  }
  
  private void uploadToShareSpace()
  {
    if (this.adapter != null)
    {
      // Each selected file becomes an ItemInfo with author set to its unique id, serialized as
      // UTF-8 bytes and turned into a list of ints.
      List<List<Integer>> localArrayList = new ArrayList();
      for (LocalFileInfo localLocalFileInfo : this.adapter.getSelectedFiles())
      {
        ItemInfo localItemInfo = buildFileInfo(localLocalFileInfo);
        localItemInfo.author = DownloadNotifier.getInstance().getUniqueId(localLocalFileInfo);
        localArrayList.add(ByteArrayUtil.toIntList(localItemInfo.toByteArray("UTF-8")));
      }
      ((SpaceLocalFileSelectedActivity)getActivity()).callUploadToShareSpace(localArrayList);
    }
  }
}
