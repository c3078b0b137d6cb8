/*
 * Debug screen whose four toggle buttons write boolean flags to a shared preference store.
 * onCreate reads each flag to set its toggle's starting state, and clickListener writes the flag
 * back when its toggle is tapped. For the server, logcat and log-file toggles, the stored flag is
 * the inverse of the checked state.
 */
package com.tencent.belnonor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ToggleButton;

import com.tencent.belnonor.R;
import com.tencent.securedownload.sdk.util.PreferenceStore;

/**
 *
 * 调试工具
 *
 */
public class DebugActivity extends Activity {

    /**
     * Held so the click handler can read each toggle's checked state after a tap.
     */
    private ToggleButton serverToggle;
    private ToggleButton locatToggle;
    private ToggleButton logFileToggle;

    private ToggleButton miuiToggle;


    /**
     * Each case stores the inverse of the toggle's new checked state; for example, checking the
     * server toggle writes IS_RELEASE_SERVER false. Ids without a case are ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.togglebutton_debug_server:
                    if (serverToggle.isChecked()) {
                        PreferenceStore.getInstance().putBoolean("IS_RELEASE_SERVER", false);
                    } else {
                        PreferenceStore.getInstance().putBoolean("IS_RELEASE_SERVER", true);
                    }
                    break;
                case R.id.togglebutton_debug_miuiversion:
                    if (miuiToggle.isChecked()) {
                        PreferenceStore.getInstance().putBoolean("I_S_T_M_V", false);
                    } else {
                        PreferenceStore.getInstance().putBoolean("I_S_T_M_V", true);
                    }
                    break;
                case R.id.togglebutton_debug_locat:
                    if (locatToggle.isChecked()) {
                        PreferenceStore.getInstance().putBoolean("IS_LOGCAT_OFF", false);
                    } else {
                        PreferenceStore.getInstance().putBoolean("IS_LOGCAT_OFF", true);
                    }
                    break;
                case R.id.togglebuton_debug_logfile:
                    if (logFileToggle.isChecked()) {
                        PreferenceStore.getInstance().putBoolean("IS_LOG_FILE_OFF", false);
                    } else {
                        PreferenceStore.getInstance().putBoolean("IS_LOG_FILE_OFF", true);
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.activity_debug);

        serverToggle = (ToggleButton) findViewById(R.id.togglebutton_debug_server);
        serverToggle.setOnClickListener(clickListener);

        // IS_RELEASE_SERVER defaults to true when unset, so the server toggle starts unchecked.
        if (PreferenceStore.getInstance().getBoolean("IS_RELEASE_SERVER", true)) {
            serverToggle.setChecked(false);
        } else {
            serverToggle.setChecked(true);
        }


        miuiToggle = (ToggleButton) findViewById(R.id.togglebutton_debug_miuiversion);
        miuiToggle.setOnClickListener(clickListener);

        // I_S_T_M_V defaults to false and sets the toggle directly, without inversion.
        if (PreferenceStore.getInstance().getBoolean("I_S_T_M_V", false)) {
            miuiToggle.setChecked(true);
        } else {
            miuiToggle.setChecked(false);
        }


        locatToggle = (ToggleButton)findViewById(R.id.togglebutton_debug_locat);
        locatToggle.setOnClickListener(clickListener);


        // Both log flags default to true, so these toggles start unchecked until a flag is stored
        // as false.
        if (PreferenceStore.getInstance().getBoolean("IS_LOGCAT_OFF", true)) {
            locatToggle.setChecked(false);
        } else {
            locatToggle.setChecked(true);
        }

        logFileToggle = (ToggleButton)findViewById(R.id.togglebuton_debug_logfile);
        logFileToggle.setOnClickListener(clickListener);

        if (PreferenceStore.getInstance().getBoolean("IS_LOG_FILE_OFF", true)) {
            logFileToggle.setChecked(false);
        } else {
            logFileToggle.setChecked(true);
        }


    }

}
