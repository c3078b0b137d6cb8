/*
 * Shows the progress of fetching one cloud file, then passes the local copy on to another handler.
 * The static start method stores the file and launches this screen for a result. onCreate builds
 * the views, registers with EventBus and calls d_2.a().a with the file. h_2 events move the
 * progress bar, and e_2 events either hand the file to f_2 or switch to the failed view with a
 * retry button. Any xe.c_2 event closes the screen.
 */
package com.tencent.qqpim.file.ui.cloud;

import com.tencent.belnonor.file.ui.cloud.FileDownloadProgressBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.qqpim.file.c_2;

import hd.e_2;
import hd.h_2;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import xe.f_2;

import xg.d_2;

public class DownloadBeforeShareActivity extends AppCompatActivity {

    //下载后要分享的文件
    private static CloudFileInfo cloudFileInfo;

    private ConstraintLayout rootLayout;
    private ImageView backImage;
    private TextView titleText;
    private RelativeLayout downloadingLayout;
    private ImageView fileIcon;
    private TextView fileNameText;
    private FileDownloadProgressBar progressBar;
    private RelativeLayout failedLayout;
    private ImageView errorImage;
    private Button retryButton;

    /**
     * Sets the static field before launching, so the new screen finds the file in onCreate. A
     * second call replaces the file for any instance that is already open.
     */
    public static void start(Activity activity, int requestCode, CloudFileInfo cloudFileInfo) {
        DownloadBeforeShareActivity.cloudFileInfo = cloudFileInfo;

        Intent intent = new Intent(activity, DownloadBeforeShareActivity.class);
        intent.putExtra("cloud_file_info", cloudFileInfo);

        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(c_2.f_2.d);

        initViews();

        // Registered here and unregistered in onDestroy. The @Subscribe handlers below receive events
        // only between those two calls, on the main thread.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // With no stored file, the views still appear, but no request is made and the file name
        // stays blank.
        if (cloudFileInfo != null) {
            d_2.a().a(cloudFileInfo, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    private void initViews() {

        rootLayout = findViewById(c_2.e_2.r);
        backImage = findViewById(c_2.e_2.cW);
        titleText = findViewById(c_2.e_2.cZ);
        downloadingLayout = findViewById(c_2.e_2.fa);
        fileIcon = findViewById(c_2.e_2.cX);
        fileNameText = findViewById(c_2.e_2.hd);
        progressBar = findViewById(c_2.e_2.et);
        failedLayout = findViewById(c_2.e_2.eZ);
        errorImage = findViewById(c_2.e_2.cY);
        retryButton = findViewById(c_2.e_2.aq);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the aeh check on yl.a_2.a passes; otherwise it shows a short
                // "check the network connection" message. The retry puts the layouts back into the
                // downloading state before making the request again.
                if (aeh.a_2.a(yl.a_2.a)) {
                    if (cloudFileInfo != null) {
                        downloadingLayout.setVisibility(View.VISIBLE);
                        failedLayout.setVisibility(View.GONE);
                        d_2.a().a(cloudFileInfo, DownloadBeforeShareActivity.this);
                    }
                } else {
                    we.b_2.a("请检查网络连接");
                }
            }
        });

        if (cloudFileInfo != null) {
            fileNameText.setText(cloudFileInfo.a);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgress(h_2 downloadTaskBean) {

        if (downloadTaskBean.a != null) {
            if (progressBar != null) {
                // The progress field d is cast to int before it is set on the bar.
                progressBar.setProgress((int) downloadTaskBean.a.d);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadResult(e_2 downloadResultEvent) {

        // Results that arrive after finish() has been called are ignored.
        if (isFinishing()) {
            return;
        }

        // Compares field l with the stored file's, so results for other files leave this screen
        // unchanged.
        if (cloudFileInfo != null && downloadResultEvent.a.a.l.equals(cloudFileInfo.l)) {

            if (downloadResultEvent.b) {
                // The path is the hf.c_2.a directory joined to the file name. For example, "/dir"
                // and "a.pdf" give "/dir/a.pdf".
                String filePath = hf.c_2.a + File.separator + cloudFileInfo.a;
                File file = new File(filePath);

                f_2.a().a(this, file, 5);
            } else {
                downloadingLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This shares its name with the progress handler, but EventBus dispatches by parameter type,
     * so only xe.c_2 events reach it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDownloadProgress(xe.c_2 downloadDeleteEvent) {
        finish();
    }
}
