/*
 * Shows a full-screen guide with an optional title, either an animated image or a static drawable,
 * and a button that opens another app's screen named in the intent extras. onCreate reads every
 * extra and decides which image mode to use. It records that choice in the animated flag, which
 * onDestroy checks before stopping and releasing the animation. The screen launched for result
 * finishes this activity when it returns.
 */
package com.tencent.belnonor.apps.permissionguidance.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.sharpP.SharpPImageView;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

public class PermissionSharpGuideActivity extends Activity {

    private static final String TAG = "PermissionSharpGuideActivity";

    private SharpPImageView animationView;

    private TextView titleView;

    private boolean animated;

    public static final String RAW_ID = "rawid";

    public static final String TITLE = "title";

    public static final String PACKAGE = "package";
    
    public static final String CLASSNAME = "classname";
    
    public static final String ACTION = "action";
    
    public static final String RESOURCE = "resource";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        FileLog.logInfo(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissionsharpguide);

        // The extras are read without a null check, so the launching intent must carry them.
        Bundle extras = getIntent().getExtras();
        int rawId = extras.getInt(RAW_ID);

        titleView = (TextView) findViewById(R.id.guide_title);
        final String title = extras.getString(TITLE);
        final String packageName = extras.getString(PACKAGE);
        final String className = extras.getString(CLASSNAME);
        final String action = extras.getString(ACTION);
        // An empty or missing title hides the title view entirely.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        animationView = (SharpPImageView) findViewById(R.id.guide_animation);
        
        // When RESOURCE is absent it reads as -1, which selects the animation built from RAW_ID.
        // Any other value is shown as a plain image resource and no animation is started.
        int resId = extras.getInt(RESOURCE, -1);
        
        if(resId == -1){
        	animated = true;
        	animationView.setSharpPImage(rawId, 320, -1);
        }else{
        	animated = false;
        	animationView.setImageResource(resId);
        }
        
        
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            	try {
                    // The tap time is stored before the launch, so it is saved even if starting
                    // the target then fails.
                    SharedPrefsSettings.getInstance().putLong("LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP", System.currentTimeMillis());

                    Intent intent = new Intent();
                    // A blank ACTION means the target is the explicit PACKAGE and CLASSNAME
                    // component. Otherwise only the implicit action is used and those two extras
                    // are ignored.
                    if(StringUtil.isBlank(action)){
                    	intent.setComponent(new ComponentName(packageName, className));
                    }else{
                    	intent.setAction(action);
                    }
                    startActivityForResult(intent, 111);
				} catch (Throwable e) {
					// A launch failure is only printed, and the guide stays open.
					e.printStackTrace();
				}
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning request closes the guide, regardless of its request code or result code.
        FileLog.logError(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onResume() {
        FileLog.logInfo(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the animated path needs stopping and releasing. Errors thrown by either call are
        // printed and ignored.
        if (animationView != null && animated) {
            try {
                animationView.stopAnimation();
                animationView.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
