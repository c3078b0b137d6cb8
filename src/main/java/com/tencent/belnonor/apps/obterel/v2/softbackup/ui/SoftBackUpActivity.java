/*
 * Hosts the backup list screen. It builds the top bar with a back arrow, attaches one
 * SoftBackUpFragment to R.id.content and owns the right-hand toggle button. Taps on the toggle
 * read the fragment's mode and switch it. setCurrentMode updates the button label and colour and
 * then forwards the mode to the fragment, and the fragment calls back to enable or disable the
 * toggle.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;

import app.report2.ObteRelUsageReporter;

public class SoftBackUpActivity extends PimBaseFragmentActivity implements View.OnClickListener {

    public static final int RESULT_CODE_BACKUP_DATA = 101;
    private AndroidLTopbar topbar;

    private TextView deleteButton;
    private SoftBackUpFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_backup);
        setStatusBarColor(R.color.software_box_bg);
        initViews();
        initFragment();
    }

    private void initViews() {
        setStatusDrawable(R.color.software_box_bg);
        topbar = findViewById(R.id.backup_toolbar);
        deleteButton = findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(this);
        topbar.setOnClickListener(this);
        topbar.setTitleText(getString(R.string.str_my_backup), getResources().getColor(R.color.uninstall_toolbar_title_color));
        topbar.setBackgroundColor(getResources().getColor(R.color.problem_contacts_activity_bg));
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, R.drawable.pimui_back_def_black);
    }

    private void initFragment() {
        // After recreation the FragmentManager has already restored the fragment. Reusing it here
        // stops a second copy from being stacked in the same container.
        fragment = (SoftBackUpFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment == null) {
            fragment = SoftBackUpFragment.newInstance();
            FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.content);
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle moves mode 0 to mode 1. Any other mode, including 2, returns to 0.
        if(v.getId() == R.id.tv_delete){
            int mode = fragment.getMode();
            if(mode == 0){
                setCurrentMode(1);
            }else{
                setCurrentMode(0);
            }
        }
    }

    /**
     * Mode 0 shows the manage label, and any other value shows cancel. This needs fragment to be
     * set, which initFragment in onCreate ensures.
     */
    public void setCurrentMode(int mode){
        if(mode == 0){
            deleteButton.setText(getString(R.string.str_manager));
            deleteButton.setTextColor(getResources().getColor(R.color.software_backup_delete));
        }else{
            deleteButton.setText(getString(R.string.str_cancel));
            deleteButton.setTextColor(getResources().getColor(R.color.software_backup_btn));

        }
        fragment.setMode(mode);
    }

    /**
     * Called by the fragment. It enables the toggle when the list is shown and disables it on
     * failure or on the empty state.
     */
    public void setRightBtnCanClick(boolean isClick){
        if(deleteButton != null){
            deleteButton.setEnabled(isClick);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragment's onDestroy makes the same call, so it runs once from each when both are
        // destroyed.
        ObteRelUsageReporter.clearObteRel();
    }
}
