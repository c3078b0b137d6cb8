/*
 * Shows a preview of a file picked for conversion and, when the convert button is pressed, passes
 * its path and conversion type to the conversion launcher. Callers start it through show(), which
 * packs the conversion type and a LocalFileInfo into the intent and starts it for a result.
 * onCreate reads both extras, sets the title from the path, and opens the file in the FileView
 * once the QbSdk core is ready, with a placeholder text shown until then. Every exit path releases
 * the FileView first, and only the convert path sets RESULT_OK.
 */
package com.tencent.belnonor.file.ui.fileconversion.filedetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.belnonor.file.R;
import com.tencent.belnonor.file.ui.browser.FileView;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;

/**
 * 预览待转换的文件
 */
public class FileConversionDetaiActivity extends Activity {
    /**
     * Intent key for the conversion type. The file info is stored under the literal key
     * "FILEINFO", so onCreate must read it with that same string.
     */
    public static final String FILE_CONVERSION_TYPE = "FILE_CONVERSION_TYPE";
    private ImageView backButton;
    private TextView titleView;
    private TextView actionView;
    private FileView fileView;

    /**
     * Stays 0 when the intent has no FILE_CONVERSION_TYPE extra, because onCreate passes 0 as the
     * default.
     */
    private int conversionType = 0;

    // 存放被转换文件路径
    private LocalFileInfo fileInfo;
    private String filePath;

    /**
     * Starts for a result so the caller's requestCode handler can tell a convert (RESULT_OK) from
     * a plain back-out.
     */
    public static void show(Activity activity, LocalFileInfo fileInfo, int conversionType, int requestCode) {
        Intent starter = new Intent(activity, FileConversionDetaiActivity.class);
        starter.putExtra(FILE_CONVERSION_TYPE, conversionType);
        starter.putExtra("FILEINFO", fileInfo);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        common.display.StatusBarUtil.setStatusBarDarkMode(this, true);
        setContentView(R.layout.fileConversionDetail);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        conversionType = intent.getIntExtra(FILE_CONVERSION_TYPE, 0);

        backButton = (ImageView) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.title);
        actionView = (TextView) findViewById(R.id.convertButton);
        fileView = (FileView) findViewById(R.id.fileView);
        backButton.setOnClickListener(clickListener);
        actionView.setOnClickListener(clickListener);

        // Precondition: the intent must carry a LocalFileInfo under "FILEINFO", because its path
        // is read on the next line with no check.
        fileInfo = intent.getParcelableExtra("FILEINFO");
        filePath = fileInfo.path;

        String title = app.share.FileTypeHelper.getFileName(filePath);
        file.TextStyler.applyStroke(titleView);
        // Uses a fixed placeholder title when getFileName returns null for the path.
        titleView.setText(title == null ? "无标题文件" : title);

        // If the core is already initialised, the file opens at once. Otherwise a full-size white
        // loading label covers the FileView until the init callback fires.
        if (QbSdk.isTbsCoreInited()) {
            fileView.openFile(this, new File(filePath), filePath);
        } else {
            final TextView loadingView = new TextView(this);
            loadingView.setText("加载中，请稍候");
            loadingView.setBackgroundResource(android.R.color.white);
            loadingView.setGravity(Gravity.CENTER);
            loadingView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            fileView.addView(loadingView);

            QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {

                @Override
                public void onViewInitFinished(boolean b) {
                }

                @Override
                public void onCoreInitFinished() {
                    // Initialisation can finish after the user has left the screen. Returning here
                    // avoids opening the file in a closing activity.
                    if (isFinishing()) {
                        return;
                    }
                    // Removes the placeholder before openFile so it does not stay on top of the
                    // opened document.
                    fileView.removeView(loadingView);
                    fileView.openFile(FileConversionDetaiActivity.this, new File(filePath), filePath);
                }
            });
        }


        common.display.StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.drawable.fileConversionDetailStatusBar));

        app.report2.SoftUseUploadController.reportCount(36909, false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backButton) {
                if (fileView != null) {
                    fileView.release();
                }
                finish();
            } else if (v.getId() == R.id.convertButton) {
                if (fileView != null) {
                    fileView.release();
                }
                // The result is set before launching the conversion. This branch itself never
                // calls finish(), so the result is only delivered when the activity closes later.
                setResult(RESULT_OK);
                file.conversion.ConversionLauncher.launchFromPath(conversionType, filePath, FileConversionDetaiActivity.this,
                        file.conversion.ConversionLauncher.EntryPoint.DETAIL);

            }
        }
    };

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity first, and the FileView is released
        // afterwards.
        super.onBackPressed();
        if (fileView != null) {
            fileView.release();
        }
    }
}
