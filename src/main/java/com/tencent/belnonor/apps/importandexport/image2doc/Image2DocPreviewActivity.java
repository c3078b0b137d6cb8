/*
 * Shows the chosen image, lets the user pick a target document type, and runs the conversion
 * behind a scan animation. initData reads the image Uri from the intent and finishes at once if it
 * is absent. It then builds the converter, whose callback either opens a result screen or shows
 * the failure layout. Finally it either starts a type 1 conversion straight away (import flow) or
 * shows the type dialog. startConversion stores the type for retry, checks the network, switches
 * to the scan look and hands the Uri to the converter, and jumpToBackUriIfNeeded restores the
 * preview look after either outcome.
 */
package com.tencent.belnonor.apps.importandexport.image2doc;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.ui.util.StatusBarUtil;
import network.NetworkChecker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;

/**
 * 转换二级界面：图片预览并和转换进度条
 *
 */
public class Image2DocPreviewActivity extends PimBaseActivity {

    private ImageToDocConverter converter;
    private ImageView previewImage;
    private ScanAnimView scanAnimView;
    private ImageView animText;
    private View failLayout;
    private View rootView, topBar;
    private Uri imageUri;
    private FileTypeDialog fileTypeDialog;
    private boolean fromImportExcel;
    /**
     * Last type passed to startConversion, using the dialog's codes: 0 Word, 1 Excel, 2 PDF. The
     * retry button reuses it, and it is 0 before any conversion has started.
     */
    private int conversionType;
    private View retryButton;
    /**
     * Intent key for the image Uri parcelable; without it initData finishes the activity before
     * anything else is set up.
     */
    public static final String EXTRA_URI = "image_uri";

    @Override
    protected void initData() {
        setContentView(R.layout.activity_img2doc_preview);
        scanAnimView = (ScanAnimView) findViewById(R.id.anim_img);
        animText = (ImageView) findViewById(R.id.anim_text);
        failLayout = findViewById(R.id.fail_layout);
        rootView = findViewById(R.id.root_view);
        topBar = findViewById(R.id.topbar);
        retryButton = findViewById(R.id.retry);
        // One listener serves all three buttons and dispatches on view id. Retry hides the failure
        // layout and reruns with the stored type. Done hides it and reopens the type dialog, which
        // is created lazily once and then reused.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.retry) {
                    failLayout.setVisibility(View.GONE);
                    startConversion(conversionType);

                } else if (id == R.id.back) {
                    onBackPressed();

                } else if (id == R.id.done) {
                    failLayout.setVisibility(View.GONE);
                    if (null == fileTypeDialog) {
                        fileTypeDialog = new FileTypeDialog(Image2DocPreviewActivity.this);
                    }
                    fileTypeDialog.show();
                }
            }

        };
        retryButton.setOnClickListener(listener);
        findViewById(R.id.back).setOnClickListener(listener);
        findViewById(R.id.done).setOnClickListener(listener);
        // The listeners are attached before this check, but a missing Uri returns before the
        // converter exists, so no conversion can start.
        imageUri = getIntent().getParcelableExtra(EXTRA_URI);
        if (imageUri == null) {
            finish();
            return;
        }
        // A non-null file opens the next screen with the file Uri as intent data, reports a count,
        // restores the preview look and finishes; null reports a different count and shows the
        // failure layout. The failure branch posts its view changes through runOnUiThread, while
        // the success branch calls startActivity and finish directly.
        converter = new ImageToDocConverter(this, new ImageToDocConverter.ConvertCallback() {
            @Override
            public void onConverted(File file) {
                FileLog.logInfo(Image2DocPreviewActivity.this.toString(), "Image2DocLog onFileResult file=" + file);
                if (file != null) {
                    Intent intent;
                    // The import flow returns to ImportAndExportActivity; otherwise the result
                    // screen shows the file.
                    if (fromImportExcel) {
                        intent = new Intent(Image2DocPreviewActivity.this, ImportAndExportActivity.class);
                    } else {
                        intent = new Intent(Image2DocPreviewActivity.this, Image2DocResultActivity.class);
                    }
                    intent.setData(Uri.fromFile(file));
                    SoftUseUploadController.reportCount(38006, false);
                    startActivity(intent);
                    jumpToBackUriIfNeeded();
                    finish();
                } else {
                    SoftUseUploadController.reportCount(38007, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            failLayout.setVisibility(View.VISIBLE);
                            jumpToBackUriIfNeeded();
                        }
                    });
                }
            }
        });
        previewImage = (ImageView) findViewById(R.id.previewImg);
        previewImage.setImageURI(imageUri);
        // Read before any conversion can start, so the callback above sees the right value when it
        // picks the next screen.
        fromImportExcel = getIntent().getBooleanExtra(Image2DocGuideActivity.EXTRA_FROM_IMPORT_EXCEL, false);// 是否从导入功能进
        if (fromImportExcel) {
            // The import path skips the dialog and converts straight to type 1, the same code the
            // dialog's Excel button passes.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startConversion(1);
                }
            });
        } else {
            // Otherwise nothing converts until the user presses one of the dialog's buttons.
            if (null == fileTypeDialog) {
                fileTypeDialog = new FileTypeDialog(Image2DocPreviewActivity.this);
            }
            fileTypeDialog.show();
        }
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarMode(this, false);
    }

    @Override
    protected void onUIInitFinished() {

    }

    //选择转换目标文件类型的对话框
    private class FileTypeDialog extends Dialog {

        public FileTypeDialog(Context context) {
            super(context, R.style.fullWidthDialog);
        }

        /**
         * The window is anchored to the bottom at full width and wrap height. Each button reports
         * its own count, starts conversion with its type code and then dismisses the dialog.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            SoftUseUploadController.reportCount(38010, false);
            WindowManager.LayoutParams wl = getWindow().getAttributes();
            wl.gravity = Gravity.BOTTOM;// 设置重力
            // Clearing the dim flag keeps the preview image undimmed behind the sheet.
            wl.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(wl);

            setContentView(R.layout.dialog_img2doc_chooce_filetype);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int viewId = view.getId();
                    if (viewId == R.id.word) {
                        SoftUseUploadController.reportCount(38011, false);
                        startConversion(0);
                        dismiss();

                    } else if (viewId == R.id.excel) {
                        SoftUseUploadController.reportCount(38013, false);
                        startConversion(1);
                        dismiss();

                    } else if (viewId == R.id.pdf) {
                        SoftUseUploadController.reportCount(38012, false);
                        startConversion(2);
                        dismiss();
                    }
                }
            };
            findViewById(R.id.word).setOnClickListener(listener);
            findViewById(R.id.excel).setOnClickListener(listener);
            findViewById(R.id.pdf).setOnClickListener(listener);
        }
    }

    /**
     * 根据所选的终稿类型（ Word、PDF、Excel），开始转换
     *
     * @param type 终稿类型（ Word、PDF、Excel）
     */
    private void startConversion(int type) {
        // The type is stored before the network check. With no network only a toast appears, the
        // screen stays in preview state and the converter is not called.
        conversionType = type;
        // 执行转换流程-> 如果没有网络，直接返回，待网络恢复正常~
        if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
            ToastUtil.showToast("无网络，请检查网络后重试", Toast.LENGTH_SHORT);
        } else {
            // Switches to the scan look first, so the animation runs while the converter works.
            readJumpFromIntent();
            converter.handleUri(imageUri, type);
        }
    }

    /**
     * 进入扫描状态：深色背景并显示扫描动画
     */
    private void readJumpFromIntent() {
        StatusBarUtil.setStatusBarMode(this, true);
        topBar.setVisibility(View.GONE);
        rootView.setBackgroundColor(getResources().getColor(R.color.scan_bg_black));
        scanAnimView.setVisibility(View.VISIBLE);
        animText.setVisibility(View.VISIBLE);
        // Before the first layout pass the measured width is 0. In that case the code waits for
        // the next global layout, removes the listener at once so it fires only one time, and then
        // starts the scan with the real width.
        int previewImageWidth = previewImage.getMeasuredWidth();
        //View树的Measure有延时，采用addOnGlobalLayoutListener解决
        if (previewImageWidth == 0) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    startScanAnim(previewImage.getMeasuredWidth());
                }
            });
        } else {
            startScanAnim(previewImageWidth);
        }
    }

    private void startScanAnim(int width) {
        scanAnimView.startScan(width);
    }

    //退出扫描状态，恢复预览界面
    private void jumpToBackUriIfNeeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StatusBarUtil.setStatusBarMode(Image2DocPreviewActivity.this, false);
                topBar.setVisibility(View.VISIBLE);
                rootView.setBackgroundColor(getResources().getColor(R.color.white));
                scanAnimView.stopScan();
                scanAnimView.setVisibility(View.GONE);
                animText.setVisibility(View.GONE);
            }
        });

    }
}
