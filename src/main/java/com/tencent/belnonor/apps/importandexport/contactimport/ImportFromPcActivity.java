/*
 * Shows a fixed instruction screen whose only control is a back button that closes it, and reports
 * a usage count each time the screen is set up.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import app.ui.util.StatusBarUtil;
import app.report2.SoftUseUploadController;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

public class ImportFromPcActivity extends PimBaseActivity implements View.OnClickListener {
    private ImageView backButton;

    @Override
    protected void applyStatusBarColor() {
    }

    @Override
    protected void initData() {
        setContentView(R.layout.layout_contact_import_from_pc);
        bindBackButton();
        SoftUseUploadController.reportCount(36955, false);
        // The status bar mode is set here, behind an SDK level 11 check, while applyStatusBarColor
        // is left empty.
        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    public static void jumpToMe(@NonNull Context context) {
        Intent intent = new Intent(context, ImportFromPcActivity.class);
        context.startActivity(intent);
    }

    /**
     * Must run after setContentView, because findViewById searches the layout set there.
     */
    private void bindBackButton() {
        backButton = findViewById(R.id.iv_contact_import_from_pc_back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_contact_import_from_pc_back) {
            finish();
        }
    }
}
