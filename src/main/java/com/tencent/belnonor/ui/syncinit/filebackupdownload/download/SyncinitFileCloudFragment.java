/*
 * Runs the setup step that lists cloud folders and files and lets the user choose which to
 * download. Callers supply the data and the mode flags through the setters before the view exists.
 * onCreateView wires the buttons and picks the mode. onActivityCreated turns the data into list
 * entries, counts the files, and fills in the title and age text. Taps come back through the
 * adapter's click callback, which keeps selectedCount in step with the entries' flags.
 * startDownload expands selected folders into their files, checks the network, then hands a
 * download action to the step listener.
 */
package com.tencent.belnonor.ui.syncinit.filebackupdownload.download;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.AppContext;
import app.filesearch.BackupManager;
import app.report2.SoftUseUploadController;
import app.ui.util.SettingsLauncher;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.belnonor.R;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.ui.syncinit.SyncinitActionListener;
import com.tencent.belnonor.ui.syncinit.SyncinitBaseFragment;
import com.tencent.belnonor.ui.syncinit.SyncinitState;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import network.NetworkChecker;

public class SyncinitFileCloudFragment extends SyncinitBaseFragment {
    
    private static final String LOG_TAG = SyncinitFileCloudFragment.class.getSimpleName();
    
    private RecyclerView recyclerView;

    private TextView cloudTitle;
    
    private TextView downloadButton;
    
    private View bottomView;
    
    /**
     * 全选或取消选择
     */
    private TextView selectButton;

    /**
     * 忽略按钮
     */
    private TextView ignoreButton;

    /**
     * 备份按钮
     */
    private TextView backupButton;
    
    private ImageView backButton;
    
    /**
     * Raw data from setCloudData. It is read once, in onActivityCreated, to build items.
     */
    private ArrayList<CloudFileInfo> cloudFiles;
    
    private ArrayList<CloudFolderInfo> cloudFolders;
    
    /**
     * Entries shown by the adapter: all folders first, then all files, each group in the order it
     * was supplied.
     */
    private List<DownloadItem2> items = new ArrayList<>();
    
    private CloudFileAdapter adapter;
    
    /**
     * Number of files across all entries. Each folder adds its count and each single file adds
     * one.
     */
    private int totalCount;
    
    /**
     * Files currently selected, counted the same way as totalCount. toggleSelectAll compares the
     * two to decide whether to clear or select everything.
     */
    private int selectedCount;
    
    private boolean showBackup;

    private TextView descView;

    private boolean isSimpleMode;


    /**
     * Must be called before onActivityCreated, since that is where the lists become entries. A
     * null list is skipped there.
     */
    public void setCloudData(ArrayList<CloudFileInfo> cloudFileList, ArrayList<CloudFolderInfo> cloudFolderList) {
        this.cloudFiles = cloudFileList;
        this.cloudFolders = cloudFolderList;
    }

    public void setBackupMode(boolean b) {
        this.showBackup = b;
    }

    /**
     * Read in onCreateView, so it has to be set before the view is created. It takes priority over
     * the backup flag when the mode is chosen.
     */
    public void setSimpleMode(boolean b) {
        this.isSimpleMode = b;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.syncinit_downloadfile_layout, container, false);

        ((TextView) root.findViewById(R.id.title)).setText(Html.fromHtml(getString(R.string.syncinit_third_step_for_cloud_file)));

        bottomView = root.findViewById(R.id.bottom);

        cloudTitle = (TextView)root.findViewById(R.id.cloudtitle);
        descView = (TextView)root.findViewById(R.id.clouddesc);

        selectButton = (TextView)root.findViewById(R.id.select);

        backupButton = (TextView)root.findViewById(R.id.backup);

        recyclerView = (RecyclerView)root.findViewById(R.id.rv);
        
        downloadButton = (TextView)root.findViewById(R.id.download);
        
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileLog.logInfo(LOG_TAG, "click:" + System.currentTimeMillis() + " mViewCreateTime:" + mViewCreateTime);
                // mode is assigned later in this same method, so by the time a click can arrive it
                // holds its final value.
                if (mode == MODE_SIMPLE) {
                    SoftUseUploadController.reportCount(36763, false);
                }
                startDownload();
            }
        });
        
        ignoreButton = (TextView)root.findViewById(R.id.ignore);
        ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring moves to the current step index and passes no pending action.
                listener.goToStep(SyncinitState.getInstance().currentIndex, null);
            }
        });

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
        
        backButton = (ImageView)root.findViewById(R.id.back);

        // Simple mode wins over backup mode. For example, if both flags are true the mode is
        // MODE_SIMPLE, yet the backup button still shows because its visibility follows showBackup
        // alone.
        if (isSimpleMode) {
            mode = MODE_SIMPLE;
        } else if (showBackup) {
            mode = MODE_BACKUP;
        } else {
            mode = MODE_DEFAULT;
        }

        if (showBackup) {
            backupButton.setVisibility(View.VISIBLE);
        } else {
            backupButton.setVisibility(View.GONE);
        }

        // Simple mode swaps the ignore button for a back button and replaces the HTML title with
        // the plain title string.
        if (isSimpleMode) {
            backButton.setVisibility(View.VISIBLE);
            ignoreButton.setVisibility(View.GONE);
            ((TextView) root.findViewById(R.id.title)).setText(getString(R.string.syncinit_third_step_for_cloud_file_just_title));
        } else {
            backButton.setVisibility(View.GONE);
            ignoreButton.setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(R.id.title)).setText(Html.fromHtml(getString(R.string.syncinit_third_step_for_cloud_file)));
        }

        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.switchToBackup(true);
                    // This counter is reported only in backup mode, so it is skipped when simple
                    // mode is also on, even though showBackup is set.
                    if (mode == MODE_BACKUP) {
                        SoftUseUploadController.reportCount(36747, false);
                    }
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.goBack();
                }
            }
        });

        FileLog.logInfo(LOG_TAG, "onCreateView:" + System.currentTimeMillis());

        animateBottomView();
        
        return root;
    }

    /**
     * Outside simple mode the bottom bar stays hidden for 500 ms and then fades in over 300 ms.
     * fillBefore and fillAfter hold alpha at 0 before the fade and at 1 after it. In simple mode
     * the bar keeps its inflated visibility.
     */
    private void animateBottomView() {
        if (!isSimpleMode) {
            bottomView.setVisibility(View.INVISIBLE);
            bottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomView.setVisibility(View.VISIBLE);
                    AlphaAnimation aanim = new AlphaAnimation(0f, 1f);
                    aanim.setDuration(300L);
                    aanim.setFillAfter(true);
                    aanim.setFillBefore(true);
                    bottomView.startAnimation(aanim);
                }
            }, 500L);
        }
    }
    
    /**
     * If every file is selected, clears all flags and resets the count to 0; otherwise selects
     * every entry and sets the count to totalCount. For example, with totalCount 13 and 5
     * selected, one tap shows 13 of 13 and a second tap shows 0 of 13. notifyDataSetChanged
     * redraws all check marks, including those on rows that are off screen.
     */
    private void toggleSelectAll() {
        if (selectedCount == totalCount) {
            selectButton.setText("选择");
            for (DownloadItem2 b : items) {
                b.selected = false;
            }
            selectedCount = 0;
            adapter.notifyDataSetChanged();
        } else {
            selectButton.setText("取消选择");
            for (DownloadItem2 b : items) {
                b.selected = true;
            }
            selectedCount = totalCount;
            adapter.notifyDataSetChanged();
        }
        cloudTitle.setText(getString(R.string.syncinit_download_file_title, selectedCount, totalCount));
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // Returns before any counter is reported when nothing is selected.
        if (selectedCount <= 0) {
            Toast.makeText(AppContext.context, "请选择需要下载的文件", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Which counters are reported depends on the mode; counter 36775 is reported on every
        // start that gets past the empty check.
        if (showBackup) {
            SoftUseUploadController.reportCount(36753, false);
        }

        if (!showBackup && !isSimpleMode) {
            SoftUseUploadController.reportCount(36761, false);
        }

        SoftUseUploadController.reportCount(36775, false);
        
        // Collected before the network check and declared final so the step actions below can
        // capture it and read it later, when the step listener calls back.
        final ArrayList<CloudFileInfo> selectedItems = new ArrayList<>();
        for (DownloadItem2 i : items) {
            if (i.selected) {
                // A single file is added as it is. A folder is replaced by the files the
                // repository lists under its folder name, so the list holds files, not entries.
                if (i.cloudFile != null) {
                    selectedItems.add(i.cloudFile);
                } else {
                    // 文件夹：加入该文件夹下的全部文件
                    selectedItems.addAll(FileOperateRepo.getInstance().getFilesIn(i.cloudFolder.newFolderName));
                }
            }
        }
        // With no network, a dialog offers the settings screen, and neither a step change nor a
        // download happens.
        boolean isNetworkAvailable = NetworkChecker.isNetworkAvailable(AppContext.context);
        if (!isNetworkAvailable) {
            showNetErrorDialog();
            return;
        }
        // Any network type other than Wi-Fi needs confirmation before anything proceeds.
        boolean isGPRS = NetworkUtil.getNetworkType() != NetworkType.WIFI;
        if (isGPRS) {
            SoftUseUploadController.reportCount(36776, false);
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(getActivity(), this.getActivity().getClass());
            builder.setSecondaryMessageRes(
                            R.string.syncinit_init_file_cloud_download_gprs_message)
                    .setMessageRes(
                            R.string.str_warmtip_title)
                    .setCancelable(false)
                    .setIconRes(android.R.drawable.ic_dialog_alert)
                    .setPositiveButtonRes(
                            R.string.syncinit_init_file_cloud_download_gprs,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (listener != null) {
                                        // Confirming does not download directly. It moves to the
                                        // current step index and passes an action that the step
                                        // listener runs as its primary action.
                                        listener.goToStep(SyncinitState.getInstance().currentIndex, new SyncinitActionListener() {
                                            @Override
                                            public void onPrimaryAction() {
                                                // errorCount is set to the number of queued files
                                                // before they are handed to BackupManager, and the
                                                // sync type is marked as download afterwards.
                                                SyncinitState.getInstance().errorCount = selectedItems.size();
                                                SoftUseUploadController
                                                        .reportCount(36777, false);
                                                SoftUseUploadController
                                                        .reportCount(36778, false);
                                                BackupManager.getInstance().downloadFiles(selectedItems);
                                                SyncinitState.getInstance().syncType = SyncinitState.SyncType.DOWNLOAD;
                                            }

                                            @Override
                                            public void onSecondaryAction() {

                                            }
                                        });
                                    }
                                }

                            }).setNegativeButton(getString(R.string.str_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only closes the dialog. Selections and counts stay as
                            // they were, so the user can try again.
                            dialog.dismiss();
                        }
                    });
            builder.create(2).show();
        } else {
            // On Wi-Fi the same primary action is passed at once, without the confirmation-only
            // counter 36777.
            if (listener != null) {
                listener.goToStep(SyncinitState.getInstance().currentIndex, new SyncinitActionListener() {
                    @Override
                    public void onPrimaryAction() {
                        SyncinitState.getInstance().errorCount = selectedItems.size();
                        SoftUseUploadController.reportCount(36778, false);
                        BackupManager.getInstance().downloadFiles(selectedItems);
                        SyncinitState.getInstance().syncType = SyncinitState.SyncType.DOWNLOAD;
                    }

                    @Override
                    public void onSecondaryAction() {

                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Kept only so the download click handler can log it next to the click time.
        mViewCreateTime = System.currentTimeMillis();

        FileLog.logInfo(LOG_TAG, "onActivityCreated:" + System.currentTimeMillis());

        SoftUseUploadController.reportCount(
                36740, false);

        if (showBackup) {
            SoftUseUploadController.reportCount(
                    36743, false);
        } else {
            SoftUseUploadController.reportCount(
                    36746, false);
        }
        
        // -1 means no folder or file time has been seen yet.
        long latestTime = -1;
        
        // Folders are added before files, so adapter positions list every folder first.
        if (cloudFolders != null) {
            for (CloudFolderInfo f : cloudFolders) {
                DownloadItem2 i = new DownloadItem2();
                i.cloudFolder = f;
                i.selected = false;
                items.add(i);
                // Each folder adds its file count. For example, folders of 4 and 6 plus 3 single
                // files give totalCount 13.
                totalCount = totalCount + f.count;
                if (f.time > latestTime) {
                    latestTime = f.time;
                }
            }
        }
        if (cloudFiles != null) {
            for (CloudFileInfo f : cloudFiles) {
                DownloadItem2 i = new DownloadItem2();
                i.cloudFile = f;
                i.selected = false;
                items.add(i);
                totalCount++;
                // Files use their upload time and folders use their time field. The largest value
                // across both becomes latestTime.
                if (f.uploadTime > latestTime) {
                    latestTime = f.uploadTime;
                }
            }
        }
        
        // The adapter shares this items list, so flag changes made here appear after a redraw.
        adapter = new CloudFileAdapter(getActivity(), items, itemClickListener);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.context, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        
        // The title starts at 0 selected because every entry was created unselected.
        cloudTitle.setText(getString(R.string.syncinit_download_file_title, 0, totalCount));

        long today = System.currentTimeMillis();
        // Counts whole days since the newest entry, rounded down: 3.5 days ago is 302,400,000 ms /
        // 86,400,000 = 3. Less than one day, or no entries at all, gives 0 and the today text.
        long interval = latestTime < 0 ? 0 : today - latestTime;
        int intervalDays = (int)(interval / (24 * 60 * 60 * 1000));
        if (intervalDays > 0) {
            descView.setText(getString(R.string.syncinit_download_file_desc, intervalDays));
        } else {
            descView.setText(getString(R.string.syncinit_download_file_desc_today));
        }

    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The positive button opens the system settings; no negative button is set here.
     */
    private void showNetErrorDialog() {
        final DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(
                getActivity(), getActivity().getClass());
        dialogBuilder
                .setSecondaryMessageRes(R.string.dialog_net_access_err)
                .setMessageRes(R.string.str_warmtip_title)
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_view_net_setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                SettingsLauncher.openSettings(getActivity());
                            }
                        });

        dialogBuilder.create(1).show();
    }

    /**
     * Flips the tapped entry and moves selectedCount by one for a file or by the folder's count,
     * so tapping an unselected folder of 6 takes 5 to 11. The check icon is set directly on the
     * tapped row's holder instead of rebinding the list.
     */
    private CloudFileAdapter.ItemClickListener itemClickListener = new CloudFileAdapter.ItemClickListener() {
        @Override
        public void onClick(View view, int position) {
            DownloadItem2 i = items.get(position);
            if (i.selected) {
                i.selected = false;
                if (i.cloudFile != null) {
                    selectedCount--;
                } else {
                    selectedCount = selectedCount - i.cloudFolder.count;
                }
                cloudTitle.setText(getString(R.string.syncinit_download_file_title, selectedCount, totalCount));
                CloudFileAdapter.FileViewHolder holder = (CloudFileAdapter.FileViewHolder)recyclerView.getChildViewHolder(view);
                holder.selectView.setImageResource(R.drawable.check_nor);
            } else {
                i.selected = true;
                if (i.cloudFile != null) {
                    selectedCount++;
                } else {
                    selectedCount = selectedCount + i.cloudFolder.count;
                }
                cloudTitle.setText(getString(R.string.syncinit_download_file_title, selectedCount, totalCount));
                CloudFileAdapter.FileViewHolder holder = (CloudFileAdapter.FileViewHolder)recyclerView.getChildViewHolder(view);
                holder.selectView.setImageResource(R.drawable.check_sel);
            }
        }
    };

    /**
     * Chosen once in onCreateView from the mode flags and read by the button handlers to pick
     * which counters to report.
     */
    private int mode;

    /**
     * Mode codes that are only ever compared with ==, so all that matters is that they differ.
     */
    private int MODE_DEFAULT = 10;
    private int MODE_BACKUP = 11;
    private int MODE_SIMPLE = 12;

    /**
     * Set in onActivityCreated and read only when logging a download click.
     */
    private long mViewCreateTime;
}
