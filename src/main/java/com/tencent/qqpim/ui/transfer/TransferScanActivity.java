/*
 * Shows the camera preview for scanning the sender's QR code. Once the camera base class reports a
 * result, it hands the scanned text to OtherLinckActivity and closes.
 */
package com.tencent.qqpim.ui.transfer;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tencent.qqpim.R;
import com.tencent.qrcode.camera.ViewfinderView;
import com.tencent.qqpim.bll.qrcode.decode.CameraActivity;
import app.report2.SoftUseUploadController;
import com.tencent.qqpim.ui.OtherLinckActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

/**
 * 作用: 接收端的扫描二维码页面
 */
public class TransferScanActivity extends CameraActivity {
    
    @Override
    protected void initUI() {
        setContentView(R.layout.layout_transfer_scan);
        viewfinderView = (ViewfinderView) findViewById(R.id.picture_viewfinder_view);
        // The viewfinder shares the camera manager inherited from CameraActivity.
        viewfinderView.setCameraManager(cameraManager);
        initTopBar();
    }

    @Override
    protected void onUIInitialized() {
    }
    
    /**
     * 初始化标题栏
     */
    private void initTopBar() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.transfer_scan_topbar);
        topBar.setTitleText(R.string.transfer_scan_title);
        topBar.setLeftImageView(true, new ScanBackClickListener(this), R.drawable.topbar_back_def);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.picture_preview_view)).getHolder();
        // Surface 已创建则直接初始化相机，否则等待回调
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // This activity registers itself as the surface callback so the camera can start once
            // the surface exists; the push-buffer surface type is the one camera preview uses.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onScanResult() {
        SoftUseUploadController.reportCount(30246, false); // 数据传输-点击扫描对方二维码的数量
        Intent intent = new Intent(this, OtherLinckActivity.class);
        intent.putExtra("INTENT_EXTRA_SCAN_LINK", scanResult);
        this.startActivity(intent);
        this.finish();
    }
}
