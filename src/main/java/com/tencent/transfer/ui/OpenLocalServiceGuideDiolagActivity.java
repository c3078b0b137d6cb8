/*
 * Shows a dialog asking the user to turn on location service. The open button opens the system
 * location settings and places a hint overlay at the bottom of the screen through the
 * WindowManager. While it is shown, a one-second poll and a LocalServiceHelper both watch for the
 * service; either can remove the overlay. If the settings screen cannot be opened, the guidance
 * activity is shown instead. Returning from settings removes the overlay and closes the dialog,
 * and reports a count when the service is now on.
 */
package com.tencent.transfer.ui;

import helper.LocalServiceHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.transfer.ui.util.LocalServiceUtilForMate8;
import com.tencent.wscl.wslib.platform.Logger;


import app.report2.SoftUseUploadController;

public class OpenLocalServiceGuideDiolagActivity extends TBaseActivity {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity; it runs checkRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Created on the first startHelper call and reused. dismissToast does nothing while it is
     * null.
     */
    private LocalServiceHelper helper;
    
    @Override
    protected void initData() {}

    /**
     * Inflated once and reused on later showToast calls; windowManager is set in showToast.
     */
    private View toastView = null;
    private WindowManager windowManager = null;
    
    @Override
    protected void initView() {
        setContentView(R.layout.activity_open_local_service_guide_dialog);
        // Both buttons share clickListener, which dispatches on the view id.
        findViewById(R.id.dialog_btn_open).setOnClickListener(clickListener);
        findViewById(R.id.dialog_btn_close).setOnClickListener(clickListener);
        
        SoftUseUploadController.reportCount(90151, false);
    }

    @Override
    protected void initListener() {}
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            int id = v.getId();
            
            if(id == R.id.dialog_btn_open){
                // showToast runs only if opening settings did not throw. Any exception, for
                // example when no activity handles the settings intent, falls back to the guidance
                // screen.
                try{
                    openLocationSettings();
                    showToast();
                } catch (Exception e){
                    Logger.e("OpenLocalServiceGuideDiolagActivity", "open setting activity fail");
                    e.printStackTrace();
                    
                    jumpToGuidance();
                }
            } else if (id == R.id.dialog_btn_close){
                finish();
            }
        }
    };
    
    /**
     * Opens the guidance screen, closes this dialog and sets the HAD_OPEN_PERMMISSION_TURORIAL
     * preference to true.
     */
    private void jumpToGuidance() {
        Intent intent = new Intent(this, OpenLocalServiceGuidanceAcitvity.class);
        startActivity(intent);
        
        finish();
        
        SharePrefUtil.setBoolean("HAD_OPEN_PERMMISSION_TURORIAL", true);
        
        SoftUseUploadController.reportCount(90154, false);
    }
    
    private void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Keeps the settings screen out of recents and skips its transition. Request code 0 is
        // ignored by onActivityResult, which handles any result the same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 0);
        
        SoftUseUploadController.reportCount(90152, false);
    }
    
    private void showToast() {
        if (toastView == null) {
            // Inflated without a parent because the view is added straight to the window manager,
            // not to this activity's layout.
            toastView = LayoutInflater.from(this).inflate(R.layout.layout_open_localservice_toast, null);
        }
        ((TextView)toastView.findViewById(R.id.textview_authoritity_toast)).setText(R.string.str_setting_open_local_service);
        toastView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissToast();
            }
        });
        // Uses the application context's window manager with a TYPE_TOAST window. Not focusable
        // and not touch-modal, so touches outside the overlay reach the settings screen under it.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);  
        LayoutParams params = new LayoutParams();  
        params.type = LayoutParams.TYPE_TOAST;  
        params.format = PixelFormat.TRANSLUCENT;  
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE  
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;  
        params.gravity = Gravity.BOTTOM;  
        params.x = 0;  
        params.y = 0;  
        params.width = LayoutParams.WRAP_CONTENT;  
        params.height = LayoutParams.WRAP_CONTENT;  
        try {
            // The parent check stops a second addView of an already attached view when showToast
            // runs again.
            if(toastView.getParent() == null){
                windowManager.addView(toastView, params);
            }
            // First check after 1000 ms. An exception from addView skips both the polling and the
            // helper.
            handler.postDelayed(checkRunnable, 1000);
            startHelper();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void dismissToast(){
        // Acts only when the overlay is attached and the helper exists. It then removes the
        // overlay, stops the helper and cancels any pending check.
        if(windowManager != null && toastView != null && toastView.getParent() != null && helper != null && handler != null){
            try{
                windowManager.removeView(toastView);
                helper.stop();
                handler.removeCallbacks(checkRunnable);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from settings always removes the overlay and closes the dialog; the count is
        // reported only when the service is now on.
        dismissToast();
        finish();
        
        if(LocalServiceUtilForMate8.isOpenMyLocalService(this)){
            SoftUseUploadController.reportCount(90153, false);
        }
    }
    
    /**
     * Reposts itself every 1000 ms until the service is on, then dismisses, which also removes any
     * pending post.
     */
    Runnable checkRunnable = new Runnable() {
        
        @Override
        public void run() {
            if(LocalServiceUtilForMate8.isOpenMyLocalService(OpenLocalServiceGuideDiolagActivity.this)){
                dismissToast();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    
    
    /**
     * Creates the helper once with a callback that removes the overlay on success and on failure
     * alike, then starts it on every call.
     */
    private void startHelper() {
        if (helper == null) {
            helper = new LocalServiceHelper(this);
            helper.setCallback(new LocalServiceHelper.Callback() {
                @Override
                public void onSuccess() {
                    dismissToast();
                }

                @Override
                public void onFailure() {
                    dismissToast();
                }
            });
        }

        helper.start();
    }
}
