/*
 * Shows a guidance screen that sends the user to this app's system settings page. onCreate first
 * reads a data type and an optional title from the launching intent, then sets the layout and
 * status bar colour, builds the title bar from those two values, wires the button and reports
 * usage counts. The button opens the settings page and always closes the screen. Leaving through
 * the top bar's back control or the hardware back key sets RESULT_CANCELED first.
 */
package com.tencent.belnonor.permission.localguide.ui;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

import app.report2.SoftUseUploadController;

public class PermissionGuidanceDefaultActivity extends Activity {

    protected static final String TAG = "PermissionGuidanceDefaultActivity";
    /**
     * Intent extra key for an int that picks the title text and the extra usage count; it defaults
     * to 1 when the extra is absent.
     */
    public static final String DATATYPE = "DATATYPE";
    private int mDataType;
    /**
     * Intent extra key for a title; a non-empty value overrides both resource titles.
     */
    public static final String INTENT_EXTRA_DEFAULT_ACTIVITY_TITLE = "INTENT_EXTRA_DEFAULT_ACTIVITY_TITLE";
    private String mTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras must be read before setTitleBar and upload, since both read these fields; with no
        // intent the fields stay 0 and null, so only the base count is reported and the general
        // title is shown.
        if (intent != null) {
            mDataType = intent.getIntExtra(DATATYPE, 1);
            mTitle = intent.getStringExtra(INTENT_EXTRA_DEFAULT_ACTIVITY_TITLE);
        }
        setContentView(R.layout.layout_authority_default);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_white));
        setTitleBar();
        Button button_contact_authority_guidance = (Button) findViewById(R.id.button_contact_authority_guidance);
        button_contact_authority_guidance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // Builds a "package:<this app's package>" Uri so the settings screen opens on
                    // this app's details.
                    Uri uri = Uri.fromParts("package", AppContext.context.getPackageName(), null);
                    intent.setData(uri);
                    PermissionGuidanceDefaultActivity.this.startActivity(intent);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.getMessage());
                }
                finish();
            }
        });
        upload();
    }

    private void upload() {
        // The base count is sent on every creation, then at most one more chosen by data type:
        // type 4 sends 32397 and 32399, type 2 sends only 32397.
        SoftUseUploadController.reportCount(32397, false);
        switch (mDataType) {
            case 1:
                SoftUseUploadController.reportCount(32398, false);
                break;
            case 3:
                SoftUseUploadController.reportCount(32400, false);
                break;
            case 4:
                SoftUseUploadController.reportCount(32399, false);
                break;
            default:
                break;
        }
    }

    private void setTitleBar() {
        AndroidLTopbar topbar = (AndroidLTopbar) findViewById(R.id.top_bar_authority_guidance);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionGuidanceDefaultActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });
        // Title choice: a non-empty extra wins; otherwise type 4 gets the SMS string and every
        // other type the general one.
        if (!TextUtils.isEmpty(mTitle)) {
            topbar.setTitleText(mTitle);
        } else {
            if (mDataType == 4) {
                topbar.setTitleText(R.string.contact_authority_guidance_title_sms);
            } else {
                topbar.setTitleText(R.string.contact_authority_guidance_tittle);
            }
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the back key sets the result; the super call keeps the default key handling.
        if (i == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
        }
        return super.onKeyDown(i, keyEvent);
    }


}
