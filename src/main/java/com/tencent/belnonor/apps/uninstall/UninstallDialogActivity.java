package com.tencent.belnonor.apps.uninstall;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.upload.ModulePermissionReportUtil;

import app.util4.MainThread2;
import app.report2.SoftUseUploadController;
import obterel.SelnoNoManager;

import java.util.List;

/**
 * Dialog offering a download from the uninstall flow. The random cleanup figures are filled in
 * when the views are created. Download status callbacks redraw the button and progress views.
 */
public class UninstallDialogActivity extends Activity implements View.OnClickListener {

    private RelativeLayout headLayout;
    private ImageView uninstallIcon;
    private TextView uninstallTitle;
    private TextView tipsText;
    private TextView garbageText;
    private LinearLayout apkCleanLayout;
    private TextView downloadButton;
    private ImageView closeButton;
    private SoftUninstallController downloadController;
    private ProgressBar downloadProgress;
    private ProgressTextView progressText;
    private FrameLayout progressLayout;
    /**
     * Null until the first status callback. After that it holds the last status-only item built by
     * the listener, which the next click reuses.
     */
    SoftItem softItem = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_unistall);
        initViews();

        // The listener field is set when the instance is built, so it is already non-null here.
        downloadController = new SoftUninstallController(this, itemChangeListener);
        // Counted on every onCreate, so a recreated activity counts again.
        SoftUseUploadController.reportCount(35723, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews(){
        headLayout = findViewById(R.id.rl_head);
        uninstallIcon = findViewById(R.id.iv_uninstall);
        uninstallTitle = findViewById(R.id.tv_uninstall);
        tipsText = findViewById(R.id.tv_uninstall_tips);
        garbageText = findViewById(R.id.tv_garbage);
        apkCleanLayout = findViewById(R.id.ll_apk_clean);
        downloadButton = findViewById(R.id.tv_download);
        closeButton = findViewById(R.id.iv_close);
        downloadProgress = findViewById(R.id.pb_download_progress);
        progressText = findViewById(R.id.tv_progress_change);
        progressLayout = findViewById(R.id.fl_progress);

        // All three download views, whether button or progress, route to the same permission
        // request in onClick.
        downloadProgress.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        progressText.setOnClickListener(this);

        showGarbageInfo();
    }

    private void requestPermission() {
        new PermissionRequest.PermissionRequestBuilder()
                .with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? Manifest.permission.READ_PHONE_STATE : "")
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        ModulePermissionReportUtil.allow(ModulePermissionReportUtil.ModuleName.OBTEREL_SUB_PAGE_USER_SINGLE);
                        // The download starts only after every requested permission is granted. A
                        // denial only shows a toast.
                        startHomeDownload();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        ModulePermissionReportUtil.deny(ModulePermissionReportUtil.ModuleName.OBTEREL_SUB_PAGE_USER_SINGLE, deniedList);
                        // The toast is posted to the main thread because it touches UI.
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UninstallDialogActivity.this, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                })
                .rationaleTips((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) ? R.string.str_game_download_permission_rationale : R.string.str_game_download_permission_rationale_highter_without_imei)
                .permissionDetailRationale(new int[]{R.string.str_default_permission_rationale, R.string.str_default_permission_rationale, R.string.str_default_permission_rationale})
                .build()
                .request();
    }

    private void startHomeDownload() {
        if (downloadController != null) {
            // This local shadows the field of the same name.
            SoftItem softItem = buildHomeSoftItem();
            // Set again here because the reuse path in buildHomeSoftItem does not set
            // downloadSource.
            softItem.downloadSource = DownloadScene.HOME_UNINSTALL;
            downloadController.uninstall(softItem);
        }
    }

    private SoftItem buildHomeSoftItem() {
        // Once any status callback has arrived, the item it built is reused. Only versionName is
        // refreshed, and the default fields below are not filled in.
        if (softItem != null){
            softItem.versionName = "http://download.example/s?aid=index&p=1&c=102897&vt=1&pf=0";
            return softItem;
        }
        SoftItem softItem = new SoftItem();
        softItem.sizeBytes = 19922944L;
        softItem.name = "com.tencent.qqpimsecure";
        softItem.packageName = "示例手机管家—微信清理";
        softItem.versionName = "http://download.example/s?aid=index&p=1&c=102897&vt=1&pf=0";
        softItem.developer = "5000005";
        softItem.uniqueKey = "com.tencent.qqpimsecure" + "7.15.0" + ".apk";
        softItem.summary = "http://icons.example/ma_icon/0/icon_5284_1559188826/256";
        softItem.iconUrl = "7.15.0";
        softItem.rank = 2;
        softItem.downloadSource = DownloadScene.HOME_UNINSTALL;
        return softItem;
    }

    /**
     * Builds a fresh item from each status change rather than updating the stored one. A value of
     * -1 for percent, publishTime or rank means "not given", and that field keeps its SoftItem
     * default.
     */
    private SelnoNoManager.DownloadStatusListener itemChangeListener = new SelnoNoManager.DownloadStatusListener() {
        @Override
        public void onStatusChanged(String uniqueKey, DownloadStatus status, int downloadPercent, long publishTime, int rank, String currentUsedBy, String downloadUrl) {
            Log.i("UninstallDialog", "onGameItemChanged: " );
            SoftItem item = new SoftItem();
            item.uniqueKey = uniqueKey;
            if (status != null){
                item.downloadMode = status;
            }
            if (downloadPercent != -1){
                item.downloadCount = downloadPercent;
            }
            if (publishTime != -1){
                item.publishTime = publishTime;
            }
            if (rank != -1){
                item.rank = rank;
            }
            softItem = item;
            // View changes happen in handleDownloadState, so they are posted to the main thread.
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleDownloadState(item);
                }
            });
        }
    };

    /**
     * Maps a download status to which of the button and the progress views is visible, and to the
     * button text.
     */
    private void handleDownloadState(SoftItem item){
        Log.i("UninstallDialog", "handleDownloadState: " + item.downloadMode);
        Log.i("UninstallDialog", "handleDownloadState: " + item.downloadCount);
        switch (item.downloadMode){
            case NORMAL:
            case WIFI_WAITING:
            case PRE_DOWNLOADED:
                downloadProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.str_iswaiting));
                break;
            case WAITING:
                downloadProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.str_iswaiting));
                break;
            case START:
            case RUNNING:
                // A 0% START or RUNNING update leaves the views as they were, so the button stays
                // until real progress arrives.
                if (item.downloadCount != 0){
                    downloadButton.setVisibility(View.GONE);
                    downloadProgress.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.VISIBLE);
                    // The percent is turned into a fraction for the text fill, e.g. 45 gives 0.45.
                    progressText.setTextWhiteLength(item.downloadCount / 100f);
                    downloadProgress.setProgress(item.downloadCount);
                    progressText.setText(getResources().getString(R.string.str_downloading) + item.downloadCount + "%");
                }
                break;
            case PAUSE:
                downloadButton.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                // Keeps the text fill at the paused percent even though the view is hidden, so it
                // matches when shown again.
                progressText.setTextWhiteLength(item.downloadCount / 100f);
                downloadButton.setText(getResources().getString(R.string.str_continue));
                break;
            case FINISH:
                downloadProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.str_installing));
                // A finished download is counted and the dialog closes at once.
                SoftUseUploadController.reportCount(35659, false);
                finish();
                break;
            case FAIL:
                downloadProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.str_can_retry));
                break;
            case INSTALLING:
                downloadProgress.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getResources().getString(R.string.str_iswaiting));
                break;
            default:
                break;
        }
    }

    /**
     * Math.random() is in [0, 1). So rand1 is 25 to 35 (MB), and rand2 is 109 to 156, shown as
     * "1.09" to "1.56" G.
     */
    private void showGarbageInfo(){
        // The sizes shown are random values, not measured ones
        int rand1 = (int) (11 * Math.random() + 25);
        int rand2 = (int) (48 * Math.random() + 109);
        Spanned appSize = Html.fromHtml("剩余<font color='#FFB625'> " + rand1 + "MB " + "</font>安装包待清理");
        Spanned garbageSize = Html.fromHtml("还有共<font color='#FFB625'> " + String.format("%.2f", rand2 / 100f) + " G" + "</font>垃圾可清理");

        tipsText.setText(appSize);
        garbageText.setText(garbageSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.pb_download_progress:
            case R.id.tv_download:
            case R.id.tv_progress_change:
                // The click is counted whatever the permission outcome.
                requestPermission();
                SoftUseUploadController.reportCount(35658, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is cancelled when the dialog goes away.
        if (downloadController != null){
            downloadController.cancel();
        }
    }
}
