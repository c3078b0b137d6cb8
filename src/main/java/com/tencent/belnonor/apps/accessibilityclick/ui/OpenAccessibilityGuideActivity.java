package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import app.AppContext;
import app.util4.MainThread2;

public class OpenAccessibilityGuideActivity extends PimBaseActivity {
    private View guideView;

    @Override
    protected void initData() {
        setContentView(R.layout.openaccessibilityguide);
        guideView = findViewById(R.id.openaccessiblity_view);
        String toastMsg = AppContext.context.getString(R.string.str_setting_open_accessibility);
        if ("Flyme".equals(PlatformInfo.getRomName())) {
            toastMsg = AppContext.context.getString(R.string.str_setting_open_accessibility_flyme);
        }
        TextView tips = (TextView)findViewById(R.id.textview_authoritity_toast);
        tips.setText(toastMsg);
        // A tap anywhere on the layout closes the guide.
        findViewById(R.id.openaccessiblity_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden until settings has been open for 1500 ms.
        guideView.setVisibility(View.GONE);
    }

    @Override
    protected void onUIInitFinished() {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // Settings opens in its own new task, which is why this task can later be moved back to
        // the front above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
            // After 1500 ms the guide becomes visible and this task is brought back in front of
            // settings; moveTaskToFront needs API 11.
            MainThread2.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    guideView.setVisibility(View.VISIBLE);
                    ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    if (Build.VERSION.SDK_INT >= 11) {
                        activityManager.moveTaskToFront(getTaskId(), 0);
                    }
                }
            }, 1500);

        } catch (Exception ex) {
            ex.printStackTrace();
            // If settings cannot be opened, the guide closes.
            this.finish();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onStop() {
        super.onStop();
    }
}
