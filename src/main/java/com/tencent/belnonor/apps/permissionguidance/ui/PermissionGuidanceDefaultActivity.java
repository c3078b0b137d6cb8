/*
 * Shows a fallback permission-guidance screen whose single button opens this app's settings page
 * and then closes the screen. initData reads the dataType and title extras first, so
 * readJumpFromIntent and onUIInitFinished see the values it sets. The top-bar title comes from the
 * intent; when none was supplied, it is chosen by dataType. onUIInitFinished reports a general
 * usage count plus one count keyed by dataType. Leaving by the top-bar arrow or the hardware back
 * key returns RESULT_CANCELED.
 */
package com.tencent.belnonor.apps.permissionguidance.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.AppContext;
import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import app.report2.SoftUseUploadController;

public class PermissionGuidanceDefaultActivity extends PimBaseActivity {
	
	public static final String INTENT_EXTRA_DEFAULT_ACTIVITY_TITLE = "INTENT_EXTRA_DEFAULT_ACTIVITY_TITLE";
	
	public static final String DATATYPE = "DATATYPE";
	
    private int dataType;
	private String title;
    @Override
    protected void initData() {
    		Intent itent = getIntent() ;
    		if(itent!=null) {
    			// When the extra is absent the type defaults to 1, which gives the generic title
    			// and the case-1 report.
    			dataType = itent.getIntExtra(DATATYPE, 1) ;
    			title = itent.getStringExtra(INTENT_EXTRA_DEFAULT_ACTIVITY_TITLE) ;
    		}
        // The layout must be set before readJumpFromIntent, because that method looks up the top
        // bar by id.
        setContentView(R.layout.layout_authority_default);
        readJumpFromIntent() ;
        Button backBtn = (Button) findViewById(R.id.button_contact_authority_guidance);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // One specific device model on API level 19 gets a vendor permission-manager
                    // activity addressed as an explicit component. Every other device uses the
                    // standard application-details settings action. Both intents target this app
                    // through a package: URI.
                    if(PlatformInfo.getModel().equals("OPPO R7st") && PlatformInfo.getSdkVersion() == 19){
                        Intent intent = new Intent();
                        ComponentName cm = new ComponentName("com.color.safecenter", "com.color.safecenter.permission.PermissionManagerActivity");
                        intent.setComponent(cm);
                        intent.setData(Uri.fromParts("package", AppContext.context.getPackageName(), null));
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", AppContext.context.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // A launch failure, such as no activity resolving the intent, is only logged,
                    // and the screen still finishes below.
                    FileLog.logError("PermissionGuidanceDefaultActivity",  e.getMessage());
                }
                // The screen closes whether or not settings opened, and no result is set on this
                // path.
                finish();
            }
        });
    }

	@Override
	protected void onUIInitFinished() {
        // This count is reported on every display. dataType 3, 4 and 1 each add one more count,
        // and any other value adds nothing.
        SoftUseUploadController.reportCount(32397, false);
            switch (dataType){
                case 3:
                    SoftUseUploadController.reportCount(32400, false);
                    break;
                case 4:
                    SoftUseUploadController.reportCount(32399, false);
                    break;
                case 1:
                    SoftUseUploadController.reportCount(32398, false);
                    break;
            }
	}

    /**
     * Despite its name, this method reads no intent itself. It relies on title and dataType
     * already being set by initData.
     */
    private void readJumpFromIntent() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.top_bar_authority_guidance);
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }, R.drawable.pimui_back_def_white);

        // An explicit title wins. Otherwise dataType 4 selects the SMS title string and every
        // other type selects the generic one.
        if (!TextUtils.isEmpty(title)) {
            topBar.setTitleText(title);
        } else {
            if (dataType == 4) {//短信授权强提醒
                topBar.setTitleText(R.string.contact_authority_guidance_title_sms);
            } else {
                topBar.setTitleText(R.string.contact_authority_guidance_tittle);
            }
        }


    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This only marks the result as cancelled; super.onKeyDown still handles the key as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(Activity.RESULT_CANCELED);
		}		
		return super.onKeyDown(keyCode, event);
	}
}
