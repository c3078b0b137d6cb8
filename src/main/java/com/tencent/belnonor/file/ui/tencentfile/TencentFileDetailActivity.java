/*
 * Shows a cloud file's online preview in a WebView, with a bottom bar to download, share, convert,
 * reset or delete that file. start packs the file, a type code derived from its name, a source tag
 * and an optional URL into the Intent. onCreate reads these back, configures the WebView, and then
 * either fetches a preview URL from TransferQueue (FROM_FILE_DETAIL) or loads the passed URL
 * (FROM_TRANSFORM_PROCESS). When the page asks for a file, the chrome client parks the WebView's
 * callback in filePathCallback and starts a gallery or camera intent under request code 1.
 * onActivityResult and onRequestPermissionsResult later answer and clear that callback, and one
 * loading dialog is shared by the preview, authorization, reset and delete flows.
 */
package com.tencent.belnonor.file.ui.tencentfile;

import android.Manifest.permission;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.cloud.model.ItemInfo;

import app.AppContext;
import app.filesearch.BackupManager;
import app.filesearch.FlowWarningListener;
import app.util4.ToastHelper;
import account.AccountInfo2;
import common.display.StatusBarUtil;
import docs.DocManager;
import app.report2.SoftUseUploadController;
import file.conversion.ConversionLauncher;
import model.CloudFileHolder;
import model.CloudFileWrapper;
import model.PathList;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ResultCallback;
import com.tencent.protocol.TransferQueue;
import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.file.ui.share.DownloadAndShareProcessActivity;
import com.tencent.belnonor.ui.components.bottomview.CommonBottomView;
import com.tencent.belnonor.ui.components.bottomview.TabType;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles only its own back button through View.OnClickListener; bottom-bar taps are routed
 * through bottomViewListener instead.
 */
public class TencentFileDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "TencentFileDetail";


    /**
     * Bound in onCreate; errorLayout is shown in place of the WebView and bottom bar when the
     * preview URL cannot be obtained.
     */
    ImageView backButton;
    TextView titleView;
    WebView webView;
    RelativeLayout errorLayout;


    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    public static final String TENCENT_FILE_TYPE = "TENCENT_FILE_TYPE";

    /**
     * The FROM value decides how the page URL is obtained, and whether a successful reset reopens
     * CloudFileDetailActivity; any value other than the two constants below loads nothing into the
     * WebView.
     */
    public static final String FROM = "FROM";
    public static final String FROM_FILE_DETAIL = "FROM_FILE_DETAIL";
    public static final String FROM_TRANSFORM_PROCESS = "FROM_TRANSFORM_PROCESS";
    public static final String URL = "URL";

    /**
     * The file this screen acts on. The download and share tabs overwrite its filename with the
     * title text, and a successful reset sets its uploadedTencentFile to 0 before passing it on.
     */
    private CloudFileInfo fileInfo;
    /**
     * Type code taken from the Intent, defaulting to 10 when absent; it selects the conversion
     * target and the value reported in onCreate.
     */
    private int fileType;
    private String fromSource;
    private String url;
    private Dialog loadingDialog;
    /**
     * Pending WebView file-chooser callback, held between onShowFileChooser and the later activity
     * or permission result; it is set to null after it receives a value so the same callback is
     * not answered twice.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Holds "file:" plus the absolute path of the temp camera file; it is used as the chooser
     * result when the camera returns no URI of its own.
     */
    private String photoPath = null;
    private CommonBottomView bottomView;

    /**
     * data must be non-null because its filename is read here to compute the type code; url is
     * read back only for FROM_TRANSFORM_PROCESS.
     */
    public static void start(Context context, CloudFileInfo data, String from, String url) {
        Intent intent = new Intent(context, TencentFileDetailActivity.class);
        intent.putExtra(EXTRA_DATA, data);
        intent.putExtra(TENCENT_FILE_TYPE, TencentFileHelper.getInstance().getFileType(data.filename));
        intent.putExtra(FROM, from);
        intent.putExtra(URL, url);  //提供给腾讯文档转码流程，资源的来源URL
        context.startActivity(intent);
    }

    /**
     * Binds the views, registers the five bottom tabs, reads the extras and stops early if no file
     * was passed; after that it configures the WebView, starts loading the page and installs the
     * WebView and chrome clients.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tencent_file_detail);
        StatusBarUtil.setStatusBarDarkMode(this, true);
        backButton = findViewById(R.id.tencent_file_back);
        titleView = findViewById(R.id.tencent_file_title);
        webView = findViewById(R.id.tencent_file_webview);
        errorLayout = findViewById(R.id.tencent_file_error);
        bottomView = findViewById(R.id.tencent_file_bottom);
        backButton.setOnClickListener(this);

        bottomView.setTabs(bottomViewListener, TabType.DOWNLOAD, TabType.SHARE, TabType.CONVERSION,
                TabType.TENCENT_FILE_RESET, TabType.DELETE);

        //获取参数
        fileInfo = getIntent().getParcelableExtra(EXTRA_DATA);
        // 10 is the fallback when the extra is missing; it falls outside the cases handled by the
        // CONVERSION tab, so that tab then does nothing.
        fileType = getIntent().getIntExtra(TENCENT_FILE_TYPE, 10);
        fromSource = getIntent().getStringExtra(FROM);

        // finish() does not end onCreate, so the return is needed to skip the WebView setup that
        // reads fileInfo.
        if (fileInfo == null) {
            finish();
            return;
        }

        titleView.setText(fileInfo.filename);
        //配置WebView
        WebSettings settings = webView.getSettings();
        // An exception in any of these calls skips the rest of this block only; the settings after
        // the catch are still applied.
        try {
            settings.setJavaScriptEnabled(true);//启用支持Javascript
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setBlockNetworkImage(false);
            settings.setUseWideViewPort(true);//(1)让webview读取网页设置的viewport,false(默认)不使用;
            settings.setLoadWithOverviewMode(true);//(2)缩放至屏幕大小
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // Geolocation is gated at JELLY_BEAN, and third-party cookies are gated at LOLLIPOP,
            // the level where CookieManager.setAcceptThirdPartyCookies was added.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setGeolocationEnabled(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//支持多窗口
        settings.setSupportZoom(true);//支持缩放
        settings.setBuiltInZoomControls(true);//启用内置缩放装置
        settings.setDisplayZoomControls(false);//隐藏原生的缩放控件

        // File and content-provider loads are allowed inside the WebView, while the two lines
        // below stop file: URLs from reaching other files or other origins.
        settings.setAllowFileAccess(true);//设置可以访问文件
        settings.setAppCacheEnabled(true);//设置打开APPCache功能
        settings.setAllowContentAccess(true);  //设置可以访问Content Provider
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);  //禁止file URL跨域访问

        //其他细节操作
        settings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        settings.setDefaultTextEncodingName("UTF-8");  //设置编码格式
        settings.setNeedInitialFocus(true);
        settings.setBlockNetworkLoads(false);

        // In the file-detail flow, a blocking dialog is shown while TransferQueue resolves the
        // preview URL; the dialog is cancelable, and cancelling it finishes the activity.
        if (fromSource.equals(FROM_FILE_DETAIL)) {
            showLoading("正在打开...");
            TransferQueue.getInstance().loadPreviewUrl(fileInfo, new TransferQueue.ProgressCallback() {
                @Override
                public void onProgress(float progress) {

                }

                // The URL is stored on the activity field, and webView.post runs the load and the
                // dialog dismissal on the UI thread, whatever thread delivers this callback.
                @Override
                public void onSuccess2(String url) {
                    TencentFileDetailActivity.this.url = url;
                    webView.post(new Runnable() {
                        @Override
                        public void run() {

                            FileLog.logInfo(TAG, "get URL :" + TencentFileDetailActivity.this.url);
                            webView.loadUrl(TencentFileDetailActivity.this.url);
                            dismissLoading();
                        }
                    });
                }

                @Override
                public void onFail2(int errorCode) {
                    dismissLoading();
                    // Error code -34 hands off to DocManager.authorize, and its result comes back
                    // in onActivityResult under DocManager.requestCode; every other code switches
                    // to the error layout.
                    if (errorCode == -34) {
                        DocManager.getInstance().authorize(TencentFileDetailActivity.this);
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.setVisibility(View.GONE);
                                bottomView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            });
        } else if (fromSource.equals(FROM_TRANSFORM_PROCESS)) {
            // The conversion flow already has the URL, so no dialog or network lookup happens
            // here.
            url = getIntent().getStringExtra(URL);
            webView.loadUrl(url);
        }

        // Hardware layer on LOLLIPOP and above, software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Type 5 is reported under the type name for 1, which matches the CONVERSION tab where 1
        // and 5 share one target; for example, fileType 2 reports getTypeName(2).
        if (fileType == 5) {
            SoftUseUploadController.reportStringParams(37989, false, new String[]{TencentFileHelper.getInstance().getTypeName(1)});
        } else {
            SoftUseUploadController.reportStringParams(37989, false, new String[]{TencentFileHelper.getInstance().getTypeName(fileType)});
        }

        // A load error only shows a short toast; the WebView keeps whatever it displays and no
        // error layout is shown.
        webView.setWebViewClient(new WebViewClient() {
            //当发生错误时
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getApplicationContext(), "Failed loading app!", Toast
                        .LENGTH_SHORT).show();
            }
        });
        // The two openFileChooser overloads are not overrides in this API level set; they only
        // log, so they produce no file selection.
        webView.setWebChromeClient(new WebChromeClient() {

            // For Android 3.0+
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                FileLog.logInfo(TAG, "openFileChooser 3.0+: ");
            }

            //For Android 4.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                FileLog.logInfo(TAG, "openFileChooser 4.0: ");
            }

            // Returning true tells the WebView this code owns filePathCallback and will call
            // onReceiveValue on it; before LOLLIPOP the method returns false.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                FileLog.logInfo(TAG, "onShowFileChooser ");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Stored before the permission checks, so that onRequestPermissionsResult and
                    // onActivityResult can answer it later.
                    TencentFileDetailActivity.this.filePathCallback = filePathCallback;
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    for (String acceptType : acceptTypes) {
                        FileLog.logInfo(TAG, "onShowFileChooser1: " + acceptType);
                    }

                    // Both flags start false; one pass over the accept types sets them, and they
                    // pick the gallery, the camera or an immediate null answer.
                    boolean allowMultiple = false;
                    boolean validType = false;

                    outer:
                    for (String acceptType : fileChooserParams.getAcceptTypes()) {
                        FileLog.logInfo(TAG, "onShowFileChooser: " + fileChooserParams.getFilenameHint() + "--" + fileChooserParams.getTitle() + "--" + fileChooserParams.getMode() + "--" + fileChooserParams.isCaptureEnabled());
                        FileLog.logInfo(TAG, "onShowFileChooser: " + filePathCallback);

                        for (String t : acceptType.split(", ?+")) {

                            if ("*/*".equals(t)) {
                                allowMultiple = true;
                                validType = true;
                                break outer;
                            }

                            if ("image/*".equals(t)) {

                                if (fileChooserParams.getMode() == FileChooserParams.MODE_OPEN) {
                                    allowMultiple = true;

                                } else {
                                    validType = true;
                                }
                            }
                        }
                    }

                    // A page that gives no accept types at all is treated like validType and goes
                    // to the gallery.
                    if (fileChooserParams.getAcceptTypes().length == 0) {
                        validType = true;
                    }
                    // When neither flag is set, the callback receives null and no activity is started.
                    if (validType) {
//有图片写入权限 才可调用系统相册或相机

                        if (!photo_permission())
                            return true;
                        // Reached only when the permission is already held. Otherwise
                        // photo_permission has asked for it under code 111, this method has
                        // already returned true, and onRequestPermissionsResult opens the picker
                        // or answers null.
                        openImagePicker();
                    } else if (allowMultiple) {
                        // Both storage and camera permission must be granted. A request under code
                        // 112 defers the camera start to onRequestPermissionsResult.
                        if (!camera_permission())
                            return true;
                        openCamera();
                    } else {
                        filePathCallback.onReceiveValue(null);
                        TencentFileDetailActivity.this.filePathCallback = null;
                    }

                    return true;
                }
                // On releases before LOLLIPOP, the WebView keeps its default handling of the
                // chooser.
                return false;
            }

        });

    }


    /**
     * 打开相册
     */
    private void openImagePicker() {
        // Uses request code 1, shared with openCamera; onActivityResult tells the two apart only
        // by whether the returned Intent carries URIs.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);    //多选
        startActivityForResult(i, 1);
    }

    /**
     * 调用系统相机
     */
    private void openCamera() {
        // Creates a temp JPEG for the camera to write into; if the file cannot be created,
        // photoPath is cleared and no camera activity starts.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFile();
            takePictureIntent.putExtra("PhotoPath", photoPath);
        } catch (IOException ex) {
            // Error occurred while creating the File
            FileLog.logInfo(TAG, "Image file creation failed");
        }
        if (photoFile != null) {
            // The "file:" prefix makes Uri.parse in onActivityResult yield a file URI pointing at
            // this temp image.
            photoPath = "file:" + photoFile.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                        AppContext.context, "com.tencent.belnonor.fileprovider", photoFile));
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
            startActivityForResult(takePictureIntent, 1);
        } else {
            photoPath = null;
        }

    }

    /**
     * Keeps at most one dialog showing: a second call while it is visible returns early, and its
     * title is ignored. The builder is marked non-cancelable, but the created dialog is then made
     * cancelable, and a cancel (back press) finishes the activity.
     */
    public void showLoading(String title) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, TencentFileDetailActivity.class);
        builder.setSecondaryMessage(title).setCancelable(false);
        loadingDialog = builder.create(3);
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
     * Does nothing when no dialog exists or it is already hidden, so every callback path can call
     * it unconditionally.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tencent_file_back) {
            finish();
        }
    }

    /**
     * Each tab except CONVERSION and DELETE first sends a usage count; the numbers are passed as
     * they stand.
     */
    private CommonBottomView.OnTabClickListener bottomViewListener = new CommonBottomView.OnTabClickListener() {
        @Override
        public void onClick(View v, TabType type) {
            switch (type) {
                case DOWNLOAD://下载
                    SoftUseUploadController.reportCount(37990, false);
                    ArrayList<CloudFileInfo> list = new ArrayList<>();
                    // The title was set from fileInfo.filename in onCreate, so this copies it back
                    // before the file is handed to the upload.
                    fileInfo.filename = titleView.getText().toString();
                    list.add(fileInfo);
                    // The listener opens the backup screen on confirm, or when the flow-warning
                    // dialog returns wait-for-wifi or download-now; other actions do nothing.
                    TencentFileBackupManager.getInstance().uploadFiles(list, TencentFileDetailActivity.this, true, new FlowWarningListener() {
                        @Override
                        public void onConfirm() {
                            BackupManager.getInstance().showBackupAt(TencentFileDetailActivity.this, 2);
                        }

                        @Override
                        public void onAction(FlowWarningAction action) {
                            switch (action) {
                                case FLOW_WARNING_DIALOG_WAIT_WIFI:
                                case FLOW_WARNING_DIALOG_DOWNLOAD_RIGHTNOW:
                                    BackupManager.getInstance().showBackupAt(TencentFileDetailActivity.this, 2);
                                    break;
                            }
                        }
                    });
                    break;
                case SHARE://分享
                    SoftUseUploadController.reportCount(37991, false);
                    fileInfo.filename = titleView.getText().toString();
                    DownloadAndShareProcessActivity.startDownloadAndShareFromTencentFile(TencentFileDetailActivity.this, fileInfo);
                    break;
                case CONVERSION://转换
                    // Types 1 and 5 share one conversion target, and 2 and 3 each have their own;
                    // for example, fileType 3 launches target 6. Any other type, including the
                    // default 10, does nothing.
                    switch (fileType) {
                        case 1:
                        case 5:
                            ConversionLauncher.launchFromCloud(4, fileInfo, TencentFileDetailActivity.this);
                            break;
                        case 2:
                            ConversionLauncher.launchFromCloud(5, fileInfo, TencentFileDetailActivity.this);
                            break;
                        case 3:
                            ConversionLauncher.launchFromCloud(6, fileInfo, TencentFileDetailActivity.this);
                            break;
                    }
                    break;

                case TENCENT_FILE_RESET://重置
                    showResetDialog();
                    break;
                case DELETE://删除
                    showDeleteDialog();
            }
        }
    };

    /**
     * Asks for confirmation first; only the positive button calls TransferQueue.rollbackFile, and
     * the loading dialog stays up until that call succeeds or fails.
     */
    private void showResetDialog() {
        SoftUseUploadController.reportCount(37993, false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFileDetailActivity.class);
        builder.setMessage("是否确认重置文件？");
        builder.setSecondaryMessage("用于重置腾讯文档编辑后发生格式错乱的文件，重置后编辑过的内容将永久消失，请谨慎操作！");
        builder.setCentered(true);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButtonColor("确认重置", 0xFFFF2222, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                showLoading("正在重置中...");
                TransferQueue.getInstance().rollbackFile(fileInfo, new TransferQueue.RestoreCallback() {
                    @Override
                    public void onSuccess3(CloudFileInfo info) {
                        dismissLoading();
                        ToastHelper.showToast("重置成功");
                        // Subscribers receive fileInfo wrapped in CloudFileWrapper; the flag below
                        // is reset on the same object afterwards.
                        EventBus.getDefault().post(new CloudFileWrapper(fileInfo));
                        fileInfo.uploadedTencentFile = 0;
                        if (fromSource.equals(FROM_FILE_DETAIL)) {
                            finish();
                            // finish() only schedules closing, so the detail screen is still
                            // launched from this activity's context; both known sources reopen it
                            // with the updated file, and any other source just closes.
                            CloudFileDetailActivity.start(TencentFileDetailActivity.this, fileInfo);
                        } else if (fromSource.equals(FROM_TRANSFORM_PROCESS)) {
                            finish();
                            CloudFileDetailActivity.start(TencentFileDetailActivity.this, fileInfo);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFail3(int errorCode) {
                        dismissLoading();
                        ToastHelper.showToast("重置失败");
                    }
                });
                // The confirm dialog closes right after the request starts, leaving only the
                // loading dialog while the rollback runs.
                dialog.dismiss();
            }
        });
        builder.create(2).show();
    }

    /**
     * Deletes through FileOperateRepo using the file converted by toShareItem into a one-item
     * list; each cancel or failure leaves the screen open.
     */
    private void showDeleteDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CloudFileDetailActivity.class);
        builder.setMessage("删除提示");
        builder.setSecondaryMessage("确定删除选中的云端文件吗？");
        builder.setCentered(true);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButtonColor("确定删除", 0xFFFF2222, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                ArrayList<ItemInfo> itemInfos = new ArrayList<>();
                itemInfos.add(fileInfo.toShareItem());
                showLoading("正在删除中...");
                FileOperateRepo.getInstance().deleteFiles(itemInfos, new ResultCallback() {
                    @Override
                    public void onSuccess() {
                        dismissLoading();
                        ArrayList<String> files = new ArrayList<>();
                        // The local path is localPrefix, the platform separator, then filename;
                        // for example, "docs" and "a.docx" give "docs/a.docx". It is posted with
                        // fileInfo.prefix in a PathList event, followed by a CloudFileHolder
                        // event.
                        files.add(fileInfo.localPrefix + File.separator + fileInfo.filename);
                        EventBus.getDefault().post(new PathList(fileInfo.prefix, files));
                        EventBus.getDefault().post(new CloudFileHolder(fileInfo));

                        ToastHelper.showToast("删除成功");
                        // All three branches end in finish(), so every successful delete closes
                        // the screen.
                        if (fromSource.equals(FROM_FILE_DETAIL)) {
                            finish();
                        } else if (fromSource.equals(FROM_TRANSFORM_PROCESS)) {
                            finish();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFail(String tip) {
                        dismissLoading();
                        ToastHelper.showToast("删除失败");
                    }
                });
                // Closes the confirmation right away; the result is reported by the loading dialog
                // and a toast.
                dialog.dismiss();
            }
        });
        builder.create(2).show();
    }

    /**
     * Handles two kinds of result: the authorization started from onCreate, and the gallery or
     * camera started for the WebView chooser under request code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch returns before the file chooser handling below.
        if (requestCode == DocManager.requestCode) {
            // After a successful authorization, the account is recorded as authorized and the
            // preview URL is fetched again. A second failure goes straight to the error layout,
            // without another authorization attempt.
            if (resultCode == RESULT_OK) {
                ToastHelper.showToast("授权成功，正在打开腾讯文档编辑页面");
                //记录已授权，
                DocManager.getInstance().recordAuthorized(AccountInfo2.getInstance().getAccount());
                TransferQueue.getInstance().loadPreviewUrl(fileInfo, new TransferQueue.ProgressCallback() {
                    @Override
                    public void onProgress(float progress) {

                    }

                    @Override
                    public void onSuccess2(final String url) {
                        TencentFileDetailActivity.this.url = url;
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                FileLog.logInfo(TAG, "get URL :" + TencentFileDetailActivity.this.url);
                                webView.loadUrl(TencentFileDetailActivity.this.url);
                                dismissLoading();
                            }
                        });
                    }

                    @Override
                    public void onFail2(int errorCode) {
                        dismissLoading();
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.setVisibility(View.GONE);
                                bottomView.setVisibility(View.GONE);
                                errorLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            } else {
                // A refused or cancelled authorization closes the screen, since no preview can be
                // shown.
                ToastHelper.showToast("授权失败，请重新授权");
                finish();
            }
            return;
        }
        // Chooser results are handled only from LOLLIPOP, the same level at which
        // onShowFileChooser stores the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (resultCode == RESULT_CANCELED && requestCode == 1) {
                filePathCallback.onReceiveValue(null);
                return;  // 取消时，必须有此行代码，机制导致
            }
            // Stays null for any result other than OK with request code 1, so the callback below
            // then receives null.
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK && requestCode == 1) {
                // With no pending chooser callback, the result is dropped.
                if (null == this.filePathCallback) {
                    return;
                }
                ClipData clipData;
                String dataString = null;

                // A camera that wrote to EXTRA_OUTPUT can return a null Intent; calling
                // getClipData on it then throws, which is caught here and leaves both clipData and
                // dataString null.
                try {
                    clipData = data.getClipData();
                    dataString = data.getDataString();
                } catch (Exception p) {
                    clipData = null;
                }

                // The temp camera file is used only when the Intent carries no URI at all; for
                // example, a null Intent with photoPath "file:/x/img.jpg" gives a one-element
                // array holding that file URI.
                if (clipData == null && dataString == null && this.photoPath != null) {
                    results = new Uri[]{Uri.parse(this.photoPath)};
                } else {
                    // Multi-select results arrive in ClipData and take priority; for example,
                    // three picked images give a three-element array in picking order.
                    if (clipData != null) { // checking if multiple files selected
                        final int numSelectedFiles = clipData.getItemCount();
                        results = new Uri[numSelectedFiles];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    } else {
                        // A single pick arrives as the data string and becomes a one-element
                        // array.
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }

            // Every chooser request must get exactly one answer, so the callback is answered here
            // and cleared.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }

    }

    /**
     * 获取手机储存权限，取得后才可打开相册
     */
    public boolean photo_permission() {
        // Below M, permissions are granted at install and this returns true. Otherwise it checks
        // only storage, but requests storage and camera together under code 111 and returns false
        // until onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA
                }, 111);
                return false;
            } else
                // Permission has already been granted
                return true;
        } else
            return true;
    }

    /**
     * Returns true only when both storage and camera permission are held, or on releases below M.
     * Otherwise it requests both under code 112 and falls through to return false.
     */
    public boolean camera_permission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA
                }, 112);
            } else
                // Permission has already been granted
                return true;
        } else
            return true;
        return false;
    }

    /**
     * Treats the request as granted only if no entry is denied; an empty grantResults array leaves
     * granted true, so the picker or camera opens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (granted) {
            if (requestCode == 111) {
                openImagePicker();
            } else if (requestCode == 112) {
                openCamera();
            }

        } else if ((requestCode == 111 || requestCode == 112) && filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    /**
     * The prefix is "img_", the timestamp and an underscore; createTempFile adds random characters
     * before ".jpg", so two shots in the same second get different names. A null directory from
     * getExternalFilesDir makes createTempFile fall back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }
}
