/*
 * Shows a title and a guide image or animation. When the user taps the button, it records the
 * current time under LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP and opens a target page given by
 * extras, either by action or by package and class name. When that page returns, the activity
 * finishes itself, so a caller that used startActivityForResult gets its result only after the
 * user leaves the target page.
 */
package com.tencent.belnonor.permission.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tencent.belnonor.permission.R;
import com.tencent.sharpP.SharpPImageView;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import prefs.SharedPrefsSettings;

public class PermissionSharpGuideActivity extends Activity {

    private final static String TAG = PermissionSharpGuideActivity.class.getSimpleName();

    private TextView mTitle;

    /**
     * Extras keys read in onCreate; OppoPermissionController fills TITLE, RAW_ID, PACKAGE and
     * CLASSNAME.
     */
    public final static String TITLE = "title";

    public final static String RAW_ID = "rawid";

    public final static String PACKAGE = "package";

    public final static String CLASSNAME = "classname";
    
    public final static String ACTION = "action";
    
    public final static String RESOURCE = "resource";
    
    private static final int REQUEST_CODE=111;
    
    private SharpPImageView mGuideAnimation;
    
    /**
     * True when the SharpP animation was loaded from RAW_ID, so onDestroy knows it must stop and
     * release it.
     */
    private boolean mIsSharp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FileLog.logInfo(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.permissionsharpguide);
        // Extras must be present: getExtras returns null for an intent without any, and the next
        // line would then throw. A missing RAW_ID reads as 0.
        Bundle extras = getIntent().getExtras();
        int rawId = extras.getInt(RAW_ID);

        mTitle = (TextView) findViewById(R.id.guide_title);
        String t = extras.getString(TITLE);
        if (!TextUtils.isEmpty(t)) {
            mTitle.setText(t);
        } else {
            mTitle.setVisibility(View.GONE);
        }
        final String pkg = extras.getString(PACKAGE);
        final String classname = extras.getString(CLASSNAME);
        final String action = extras.getString(ACTION);
        mGuideAnimation = (SharpPImageView) findViewById(R.id.guide_animation);
        // -1 marks RESOURCE as absent. A given resource is shown as a plain image; otherwise the
        // SharpP animation from RAW_ID is played.
        int resId = extras.getInt(RESOURCE, -1);
        if (resId != -1) {
            mIsSharp = false;
            mGuideAnimation.setImageResource(resId);
        } else {
            mIsSharp = true;
            mGuideAnimation.setSharpPImage(rawId, 320, -1);
        }
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    SharedPrefsSettings.getInstance().putLong(
                            "LAST_TIME_HANDLE_OPEN_OPPO_AUTO_STARTUP",
                            System.currentTimeMillis());
                    Intent intent = new Intent();
                    // A non-blank ACTION takes precedence over PACKAGE and CLASSNAME. Otherwise
                    // both must name an existing activity, or the launch throws; the catch
                    // swallows this and leaves the guide open, with the timestamp already written.
                    if (StringUtil.isBlank(action)) {
                        intent.setComponent(new ComponentName(pkg, classname));
                    } else {
                        intent.setAction(action);
                    }
                    startActivityForResult(intent, REQUEST_CODE);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLog.logError(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes for any request or result code, since REQUEST_CODE is the only request this
        // activity makes.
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
        if (mGuideAnimation != null && mIsSharp) {
            try {
                mGuideAnimation.stopAnimation();
                mGuideAnimation.release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
