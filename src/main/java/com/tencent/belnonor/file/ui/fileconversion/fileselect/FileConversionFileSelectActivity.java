/*
 * Shows the scanned local files that match one conversion type, lets the user check one of them
 * and start a conversion, and opens a file's detail screen or a search screen. loadData reads the
 * conversion type from the launching Intent, and this must happen before updateTypeTexts and
 * updateFileList turn it into labels and a file-type code. If Caller.scanEnabled is set, the list
 * is filled at once from LocalUniqueIdMap. Otherwise a Timer reloads from FileListCache every two
 * seconds until a ScanFinishedEvent arrives over EventBus. The send entry sets a flag, so the next
 * onResume asks whether the file was sent, and answering yes starts a fresh scan.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileselect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.fileconversion.filedetail.FileConversionDetaiActivity;
import com.tencent.belnonor.file.ui.fileconversion.filesearch.FileConversionFileSearchActvity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import model.NameList;
import model.ScanFinishedEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util4.MainThread2;

import file.FileEventHub;
import file.TextStyler;

import app.report2.SoftUseUploadController;

import common.display.StatusBarUtil;

import file.conversion.ConversionLauncher;

import filecache.FileListCache;

public class FileConversionFileSelectActivity extends Activity {
    private static final String TAG = FileConversionFileSelectActivity.class.getSimpleName();

    public static final String FILE_CONVERSION_TYPE = "FILE_CONVERSION_TYPE";

    /**
     * Puts the conversion type into the Intent as an int extra; loadData reads it back under the
     * same key.
     */
    public static void jump(Context context, int fileConversionType){
        Intent intent = new Intent(context, FileConversionFileSelectActivity.class);
        intent.putExtra(FILE_CONVERSION_TYPE,fileConversionType);
        context.startActivity(intent);
    }

    private ImageView loadingIcon;
    /**
     * A tap on the row body, not the check area, reports a counter and opens the detail screen for
     * that file with the current conversionType.
     */
    private FileConvesionSelectAdapter.ItemClickListener adapterClickListenerer = new FileConvesionSelectAdapter.ItemClickListener() {
        @Override
        public void onItemClick(LocalFileInfo data) {
            SoftUseUploadController.reportCount(36856, false);

            FileConversionDetaiActivity.show(FileConversionFileSelectActivity.this, data, conversionType, 0);
        }
    };

    private TextView typeHint;

    /**
     * 单文件单选
     */
    private FileConvesionSelectAdapter adapter;
    /**
     * Stays false until the first ScanFinishedEvent. Each timer tick checks it, so once it is set,
     * reloads stop even before the timer is cancelled.
     */
    private boolean loadFinished = false;
    /**
     * Created lazily by startRefreshTimer and released by cancelTimer, which runs both when the
     * scan finishes and in onDestroy.
     */
    private Timer refreshTimer;
    private View listHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.activityFileConversionFileSelect);

        listHint = findViewById(R.id.conversionConfirm);
        typeHint = (TextView) findViewById(R.id.typeHint);
        emptyHint = (TextView) findViewById(R.id.emptyHint);
        loadingContainer = findViewById(R.id.loadingContainer);
        loadingIcon = (ImageView) findViewById(R.id.loadingIcon);
        searchEntry = findViewById(R.id.searchEntry);
        sendButton = (TextView) findViewById(R.id.sendButton);

        findViewById(R.id.sendFileEntry).setOnClickListener(clickListener);

        recyclerView = (RecyclerView) findViewById(R.id.fileList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        // The adapter starts with the unfiltered list from LocalUniqueIdMap; the type filter is
        // applied only when updateFileList runs later.
        adapter = new FileConvesionSelectAdapter(this, LocalUniqueIdMap.getInstance().getLocalFiles(), adapterClickListenerer);
        recyclerView.setAdapter(adapter);

        searchEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(36854, false);

                FileConversionFileSearchActvity.jump(FileConversionFileSelectActivity.this,conversionType);
            }
        });

        // Starts the conversion on the path of the single checked file; if nothing is checked, it
        // shows a toast instead.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    LocalFileInfo fileInfo = adapter.getCheckedFile();
                    if(fileInfo != null)
                        ConversionLauncher.launchFromPath(conversionType, fileInfo.path, FileConversionFileSelectActivity.this, ConversionLauncher.EntryPoint.SELECT);
                    else
                        Toast.makeText(FileConversionFileSelectActivity.this, getString(R.string.noFileSelected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        findViewById(R.id.back).setOnClickListener(clickListener);

        TextStyler.applyStroke((TextView) findViewById(R.id.headerText));

        // Must run before updateTypeTexts, because it sets conversionType from the Intent; until
        // then the field holds its initial 0.
        loadData();

        updateTypeTexts();

        //打开页面
        SoftUseUploadController.reportCount(36852, false);
    }

    private RecyclerView recyclerView;
    private View searchEntry;
    private TextView sendButton;
    private TextView emptyHint;
    private View loadingContainer;
    /**
     * Shared by the back button and the send-file entry. The entry dispatches a fixed event string
     * through FileEventHub and sets pendingSendDialog, so the confirmation appears when the user
     * comes back to this screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                finish();

            } else if (v.getId() == R.id.sendFileEntry) {
                SoftUseUploadController.reportCount(36858, false);
                FileEventHub.getInstance().dispatchEvent("https://share.example/v/2020021915345211946");
                pendingSendDialog = true;
            }
        }
    };

    /**
     * Set by the send entry and used up in onResume, so the dialog shows only once per send.
     */
    private boolean pendingSendDialog = false;
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingSendDialog){
            showSendConfirmDialog();
            pendingSendDialog = false;
        }
    }

    /**
     * Asks whether the file was sent. The positive button rescans through refreshFiles; the
     * negative button and cancelling only dismiss the dialog.
     */
    private void showSendConfirmDialog() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this, getClass());
        dialogBuilder.setMessage("温馨提示");

        dialogBuilder.setSecondaryMessage("文件是否发送成功？");

        dialogBuilder.setPositiveButton("已发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshFiles();
            }
        });
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setNegativeButton("未发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialogBuilder.setCentered(true);
        dialogBuilder.create(2).show();
    }

    private void updateTypeTexts() {
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        // Chooses the format word used in both the subtitle and the type hint: 0 to 3 give "pdf",
        // 4 gives "word", 5 "excel", 6 "ppt", and any other value an empty string.
        if (conversionType == 1 || conversionType == 2
                || conversionType == 3 || conversionType == 0) {
            subtitle.setText(getString(R.string.selectSubtitle, "pdf"));
            typeHint.setText(getString(R.string.selectTypeHint, "pdf"));
        } else if (conversionType == 5) {
            subtitle.setText(getString(R.string.selectSubtitle, "excel"));
            typeHint.setText(getString(R.string.selectTypeHint, "excel"));
        } else if (conversionType == 4) {
            subtitle.setText(getString(R.string.selectSubtitle, "word"));
            typeHint.setText(getString(R.string.selectTypeHint, "word"));
        } else if (conversionType == 6) {
            subtitle.setText(getString(R.string.selectSubtitle, "ppt"));
            typeHint.setText(getString(R.string.selectTypeHint, "ppt"));
        } else {
            subtitle.setText(getString(R.string.selectSubtitle, ""));
            typeHint.setText(getString(R.string.selectTypeHint, ""));
        }
    }

    private int conversionType = 0;
    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 1, which falls in the pdf group; with no Intent the field
            // keeps 0, which is also pdf.
            conversionType = intent.getIntExtra(FILE_CONVERSION_TYPE, 1);
        }

        // Here the list and the empty/list hints are set at once. On the other branch the hints
        // are set only later, by the ScanFinishedEvent handler.
        if(Caller.scanEnabled){//当前扫描已结束
            FileLog.logError("FileConversionInstance","is1111:");
            updateFileList(LocalUniqueIdMap.getInstance().getLocalFiles());

            if (adapter.isEmpty()) {
                emptyHint.setVisibility(View.VISIBLE);
                listHint.setVisibility(View.GONE);
            } else {
                emptyHint.setVisibility(View.GONE);
                listHint.setVisibility(View.VISIBLE);
            }
        } else {
            // Polls for partial results while the scan is still running.
            startRefreshTimer();

            if (!loadFinished) {
                showLoading();
            } else {
                hideLoading();
            }
        }

        // The check keeps register from being called twice for the same subscriber if loadData
        // runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }

    /**
     * Shows the spinner and starts a full scan with LocalUniqueIdMap's scan items, selected items,
     * white list and black list. The callback ignores returnCode and only posts a
     * ScanFinishedEvent. That handler is delivered on the main thread, so the UI update is safe
     * whichever thread the callback uses.
     */
    private void refreshFiles(){
        showLoading();
        Caller caller = new Caller();
        caller.scanAllFiles(new FileMgr.ResultCallback() {
            @Override
            public void onResult(int returnCode) {
                Log.i("FIleShowTest","onFinish refreshFile: ");
                EventBus.getDefault().post(new ScanFinishedEvent());
            }
        }, LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(), LocalUniqueIdMap.getInstance().getWhiteList(), LocalUniqueIdMap.getInstance().getBlackList());
    }

    /**
     * 更新列表内容
     *
     * @param fileName_fileIdjson 文件列表
     */
    private void updateFileList(ArrayList<LocalFileInfo> fileName_fileIdjson) {
        // Rebuilds the adapter from the given list, keeping only entries that are non-null, have a
        // non-empty path, exist on disk and whose fileType equals the code for conversionType.
        FileListCache.markDirty();

        // Type codes: conversion 0 to 3 keep fileType 4, 5 keeps 2, 4 keeps 1, 6 keeps 3, and any
        // other value falls back to 4. For example, with conversionType 5 a file whose fileType is
        // 4 is dropped.
        int selectedFileType = 4;
        if (conversionType == 1 || conversionType == 2
                || conversionType == 3 || conversionType == 0) {
            selectedFileType = 4;
        } else if (conversionType == 5) {
            selectedFileType = 2;
        } else if (conversionType == 4) {
            selectedFileType = 1;
        } else if (conversionType == 6) {
            selectedFileType = 3;
        }
        ArrayList<LocalFileInfo> newFileNames = new ArrayList<>();
        for (LocalFileInfo info : fileName_fileIdjson){
            if (info == null || TextUtils.isEmpty(info.path)
                    || !new File(info.path).exists()
                    || info.fileType != selectedFileType)
                continue;

            newFileNames.add(info);
        }

        // updateItems re-checks the previously checked file if its path is still in the new list.
        adapter.updateItems(newFileNames);
    }

    private void showLoading() {
        loadingContainer.setVisibility(View.VISIBLE);
        searchEntry.setVisibility(View.GONE);
        // Rotates the icon a full turn about its centre every 2000 ms, forever, at constant speed.
        // The search entry is hidden while loading, and hideLoading reverses both.
        RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF,
                0.5F);
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(animation);
    }

    private void hideLoading() {
        loadingIcon.clearAnimation();

        loadingContainer.setVisibility(View.GONE);
        searchEntry.setVisibility(View.VISIBLE);
    }



    public void onDestroy() {
        // Unregistering and cancelling here stop EventBus deliveries and timer reloads once the
        // activity is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        cancelTimer();
        super.onDestroy();
    }

    private void cancelTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void startRefreshTimer() {
        FileLog.logInfo(TAG, "startTime: isLoadfinish:" + loadFinished);
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        // The task starts with no delay and repeats every 2000 ms. It runs on the Timer's own
        // thread, so the reload is posted to the main thread, because it touches the adapter and
        // views.
        if (!loadFinished) {
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    FileLog.logInfo(TAG, "startTime needrefresh: isLoadfinish:" + loadFinished);
                    if (!loadFinished) {
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                FileListCache.markDirty();
                                updateFileList(FileListCache.reloadAllFiles());
                            }
                        });
                    }
                }
            }, 0, 2 * 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NameList name) {
        // Rebuilds the filtered list from LocalUniqueIdMap on the main thread whenever a NameList
        // event is posted.
        ArrayList<String> fileName_fileIdjson = name.names;
        FileListCache.markDirty();
        updateFileList(LocalUniqueIdMap.getInstance().getLocalFiles());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanFinishedEvent name) {
        // Ends loading mode: hides the spinner, stops polling, rebuilds the list, sets
        // loadFinished, then shows either the empty hint or the list hint depending on whether the
        // adapter has any rows.
        FileLog.logInfo(TAG, "LocalFileScanSuccessEvent");
        hideLoading();
        cancelTimer();
        FileListCache.markDirty();
        updateFileList(LocalUniqueIdMap.getInstance().getLocalFiles());
        loadFinished = true;

        if (adapter.isEmpty()) {
            emptyHint.setVisibility(View.VISIBLE);
            listHint.setVisibility(View.GONE);
        } else {
            emptyHint.setVisibility(View.GONE);
            listHint.setVisibility(View.VISIBLE);
        }
    }
}
