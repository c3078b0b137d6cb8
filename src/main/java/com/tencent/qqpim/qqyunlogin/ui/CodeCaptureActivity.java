/*
 * Adapts the shared CameraActivity scanner to this flow: it supplies the layout, top bar and
 * viewfinder, starts the camera once the preview surface is ready, and asks the user to confirm a
 * decoded code. Confirming opens shareCode as a URI with ACTION_VIEW and closes the screen.
 * Cancelling resets the capture controller and restarts decoding so scanning continues. Leaving by
 * the top bar or the back key records the same statistic.
 */
package com.tencent.qqpim.qqyunlogin.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.qqpim.R;
import com.tencent.qrcode.camera.ViewfinderView;
import com.tencent.qqpim.bll.qrcode.decode.CameraActivity;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;

/**
 * 扫描二维码界面
 * 
 */
public class CodeCaptureActivity extends CameraActivity {

    /**
     * startTalvaZa looks up the top bar, so it must run after setContentView.
     */
    @Override
    protected void initListeners() {
        setContentView(R.layout.activity_code_capture);
        startTalvaZa();
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
    }

    @Override
    protected void initDelayed() {
    }

    private final void startTalvaZa() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.top_bar_scan);
        topBar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vibrate2();
                finish();
            }
        }, R.drawable.topbar_back_def);
        topBar.setTitleText(getString(R.string.scan_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface already exists, the camera starts now. Otherwise this activity is
        // registered as the holder's callback, to be told when the surface appears.
        if (surfaceReady) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // The push-buffers type is ignored on newer platform versions but is needed for camera
            // preview on old ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onDone() {
        // Only the text shown in the dialog is shortened; the full shareCode is what gets opened.
        String showCodeText = showDebugToast(shareCode);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this,
                CodeCaptureActivity.class);
        builder.setTitleRes(R.string.link_jump_confirm_tittle)
                .setMessage(getString(R.string.link_jump_confirm, showCodeText))
                .setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri uri = Uri.parse(shareCode);
                        Intent jump = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(jump);
                        } catch (Exception e) {
                            // A URI that no app can handle is only logged; finish still runs, so
                            // the scanner closes either way.
                            e.printStackTrace();
                        }
                        finish();
                    }
                }).setNegativeButtonRes(R.string.str_CANCEL, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the captured state and, when the decode handler exists, restarts
                        // decoding so the next code can be read.
                        captureController.reset();
                        if (decodeHandler != null) {
                            decodeHandler.restart();
                        }
                    }
                });
        Dialog dialog = builder.create(2);
        dialog.show();
    }

    /** 内容过长时截断 */
    private String showDebugToast(String content) {
        // content must be non-null. Example: a 150-character string becomes its first 100
        // characters followed by the ellipsis, while a string of exactly 100 is returned
        // unchanged.
        String contentStr = "";
        if (content.length() > 100) {
            contentStr = content.substring(0, 100) + "……";
            return contentStr;
        }
        return content;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event still reaches super, so back keeps its default behaviour and only the
            // statistic is added.
            vibrate2();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void vibrate2() {
        PerfStatsDelegate
                .recordSpan(30079,
                        2, 0, 0);
    }
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    	DialogManager.dismissAll(CodeCaptureActivity.class);
    }
}
