/*
 * Shows an FAQ screen whose button opens an external account app, and decides where to go when the
 * user leaves. initData copies the jump extras from the launching intent into fields, and
 * readJumpFromIntent reads them later from either back action. On leaving, the code hands off to
 * the first-guide handler, restarts a home screen, or replays the saved intent, and finishes this
 * activity on every path.
 */
package com.tencent.belnonor.ui;

import app.AppContext;
import app.ui.util.MiuiJumpUtil;
import feature.flags.FeatureFlags;
import app.report2.SoftUseUploadController;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.tencent.belnonor.R;
import com.tencent.belnonor.jumpcontroller.JumpFuncModel;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.FileLog;

public class MiuiVersionTimemachineFAQ extends PimBaseActivity {
    public static final String TAG = "MiuiVersionTimemachineFAQ";
    private AndroidLTopbar topBar = null;
    /**
     * These flags and the saved intent are set only when a launching intent exists; otherwise they
     * keep their defaults of false, 0 and null.
     */
    private boolean fromFirstGuide;
    private boolean fromMainUi;
    private boolean hadRequestCode;
    private int requestCode;
    private Intent mainIntent;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent != null){
            fromMainUi = intent.getBooleanExtra("JUMP_FROM_MAIN_UI", false);
            mainIntent = intent.getParcelableExtra("JUMP_INIT_MAIN_INTENT");
            hadRequestCode = intent.getBooleanExtra("JUMP_HAD_REQUEST_CODE", false);
            fromFirstGuide = intent.getBooleanExtra("JUMP_FROM_FIRST_GUIDE", false);
            // requestCode is read only when the flag is set, and it is used only under the same
            // flag, so a missing code never reaches startActivityForResult.
            if(hadRequestCode){
                requestCode = intent.getIntExtra("JUMP_REQUEST_CODE", 0);
            }
        }
        setContentView(R.layout.layout_miuitimemachine_faq);
        topBar = (AndroidLTopbar) this.findViewById(R.id.top_bar);
        topBar.setTitleText(R.string.miui_timemachinefaq_title);
        topBar.setStyle(4);
        // The top bar's back arrow and the hardware back key run the same exit logic.
        topBar.setBackClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                readJumpFromIntent();
            }
        });
        
        findViewById(R.id.miui_help_guide_btn).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                try {  
                    PackageManager packageManager = AppContext.context.getPackageManager();  
                    // getLaunchIntentForPackage returns null when the package has no launch entry;
                    // any exception from launching drops into the catch, which tries an explicit
                    // component.
                    Intent it = packageManager.getLaunchIntentForPackage("com.xiaomi.account");  
                    startActivity(it);  
                } catch (Exception e) {  
                    e.printStackTrace();
                    // Fall back to opening the Xiaomi account settings screen directly
                    try {
                        Intent intent = new Intent();  
                        // If this second attempt also fails, the error is only printed and the
                        // screen stays as it is.
                        ComponentName cname = new ComponentName("com.xiaomi.account", "com.xiaomi.account.ui.AccountSettingsActivity");
                        intent.setComponent(cname);
                        MiuiVersionTimemachineFAQ.this.startActivity(intent);
                    } catch(Exception e1){
                        e1.printStackTrace();
                    }
                } 
            }
        });
    }

    @Override
    protected void onUIInitFinished() {}
    
    /**
     * Starts with no extras, so every flag is false and mainIntent is null; leaving then launches
     * nothing and just finishes.
     */
    public static void jumpToMe(Activity activity){
        activity.startActivity(new Intent(activity, MiuiVersionTimemachineFAQ.class));
    }
    
    private void readJumpFromIntent() {
        // The first-guide case wins over all others and returns before reporting or logging.
        if (fromFirstGuide) {
            MiuiHelpGuideActivity.handleBackFromFirstGuide(this);
            finish();
            return;
        }
        boolean isMiui = MiuiJumpUtil.isMiuiVersion();
        if(!isMiui){
            SoftUseUploadController.reportCount(32190, false);
        }
        // Without a saved intent nothing is launched, and the method falls through to the log and
        // finish.
        if (mainIntent != null) {
            // From the main UI, the saved intent is pointed at a home class and started; the class
            // is chosen by the platform check, then by FeatureFlags.enabled.
            if(fromMainUi){
                if(isMiui){
                    mainIntent.setClass(this, MiuiJumpUtil.getHomeActivityClass());
                } else {
                    JumpFuncModel.refreshMainClassNames();
                    if (FeatureFlags.enabled) {
                        mainIntent.setClass(this, BelnoNorHomeActivity.class);
                    }else{
                        mainIntent.setClass(this, MainUI3.class);
                    }
                }
                startActivity(mainIntent);
            } else if(!isMiui){
                Intent shouldIntent = null;
                if (FeatureFlags.enabled) {
                    shouldIntent = new Intent(this, BelnoNorHomeActivity.class);
                } else {
                    shouldIntent = new Intent(this, MainUI3.class);
                }
                // NEW_TASK together with CLEAR_TASK clears the existing task so the home screen
                // becomes its root, and the saved intent is then started above it.
                shouldIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(shouldIntent);
                MiuiJumpUtil.setMiuiShow(false);
                if(hadRequestCode){
                    startActivityForResult(mainIntent, requestCode);
                }else{
                    startActivity(mainIntent);
                }
            }
        }
        FileLog.logInfo(TAG, "handleResult isFromFirstGuide=" + fromFirstGuide);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        readJumpFromIntent();
    }
}
