/*
 * Imports the contact lines held by ContactImportHelper while playing an animation, then shows
 * either a success panel with a count or a failure panel with a retry button. onCreate copies the
 * lines and posts the start of the animation and the import. Conversion to backup items and the
 * restore run on a background executor. The restore observer drives the progress text and hands
 * the final result to the main thread. The back key is ignored until the success path sets
 * importFinished.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.importandexport.ExcelContactLine;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.localsync.ILocalRestoreObserver;

import app.backup2.ContactRestoreOperator;
import app.transfer.BackupItem;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.StatusBarUtil;
import app.util4.CollectionUtils;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;

import java.util.ArrayList;

import uilib.doraemon.DoraemonAnimationView;

public class ContactImportingActivity extends Activity {
    private TextView progressText = null;
    private DoraemonAnimationController animator;
    /**
     * Values 0 and 1 pick separate report counters, while other values only get the shared ones;
     * it is 0 when the intent lacks the extra.
     */
    private int sourceType;
    /**
     * A shallow copy of the helper's list, so the import and any retry use the lines seen at start
     * even if the helper's list changes later.
     */
    private ArrayList<ExcelContactLine> contactLines;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_importing);
        progressText = findViewById(R.id.activity_contact_importing_text);
        findViewById(R.id.activity_contact_importing_finish_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_contact_importing_finish_merge).setOnClickListener(clickListener);
        if (getIntent() == null) {
            finish();
            return;
        }
        sourceType = getIntent().getIntExtra("extra_src_type", 0);
        contactLines = new ArrayList<>(ContactImportHelper.getContactLines());
        // With nothing to import, the screen closes right away.
        if (CollectionUtils.isCollectionEmpty(contactLines)) {
            finish();
            return;
        }
        // At most six names are taken for the animation: 10 lines give 6 names, 3 lines give 3.
        ArrayList<String> names = new ArrayList<>(6);
        // 只有前6个名字会被使用到
        for (int i = 0; i < Math.min(contactLines.size(), 6); i++) {
            names.add(ExcelContactConverter.buildStructuredName(contactLines.get(i)));
        }
        animator = new DoraemonAnimationController();
        animator.setNames(names);
        // Posted to the decor view so the animation and the import start in a later main-thread
        // message, after onCreate has returned.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                animator.playContactAnimation((DoraemonAnimationView) findViewById(R.id.activity_contact_importing_animation));
                importContacts(contactLines);
            }
        });
        if (Build.VERSION.SDK_INT >= 11) {
            StatusBarUtil.setStatusBarMode(this, true);
        }
        SoftUseUploadController.reportCount(36989, false);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.activity_contact_importing_finish_back) {
                startActivity(new Intent(ContactImportingActivity.this, ImportAndExportActivity.class));
                finish();
            } else if (id == R.id.activity_contact_importing_finish_merge) {
                startMergeContacts();
            }
        }
    };

    /**
     * Set only by showImportSuccess; until then the back key does nothing.
     */
    boolean importFinished;

    @Override
    public void onBackPressed() {
        if (importFinished) {
            startActivity(new Intent(this, ImportAndExportActivity.class));
            finish();
        }
    }

    private void importContacts(final ArrayList<ExcelContactLine> lines) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread: conversion and restore both happen here, and the
                // outcome comes back through restoreObserver.
                ArrayList<BackupItem> items = ExcelContactConverter.toVCardEntries(lines);
                ContactRestoreOperator operator = new ContactRestoreOperator(restoreObserver);
                operator.restoreContacts(items);
            }
        });
    }

    private void onRestoreFinished(final ArrayList<ExcelContactLine> lines, boolean result) {
        // A new int array holds only zeros and the loop below counts zeros, so the count shown
        // equals lines.size(): 5 lines give 5.
        final int[] results = new int[lines.size()];
        if (result) {
            // Source-specific counters are reported first, then the shared success counter.
            if (sourceType == 0) {
                SoftUseUploadController.reportCount(36962, false);
            } else if (sourceType == 1) {
                SoftUseUploadController.reportCount(36976, false);
            }
            SoftUseUploadController.reportCount(36990, false);
            int successCount = 0;
            for (int i : results) {
                if (i == 0) successCount++;
            }
            final int count = successCount;
            // The UI is changed through runOnUiThread, since this runs on whatever thread
            // delivered the restore callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showImportSuccess(count);
                }
            });
        } else {
            if (sourceType == 0) {
                SoftUseUploadController.reportCount(36963, false);
            } else if (sourceType == 1) {
                SoftUseUploadController.reportCount(36977, false);
            }
            SoftUseUploadController.reportCount(36991, false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailView(lines);
                }
            });
        }
    }

    private void showFailView(final ArrayList<ExcelContactLine> lines) {
        final ViewGroup failView = findViewById(R.id.activity_contact_importing_fail);
        failView.setVisibility(View.VISIBLE);
        // Retrying hides the panel, replays the animation and imports the same lines again, which
        // leads back to onRestoreFinished.
        findViewById(R.id.layout_contact_importing_fail_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failView.setVisibility(View.GONE);
                animator.playContactAnimation((DoraemonAnimationView) findViewById(R.id.activity_contact_importing_animation));
                importContacts(lines);
            }
        });
    }

    private void showImportSuccess(int count) {
        importFinished = true;
        animator.playAnimation();
        // Fades the progress text out over 100 ms; setFillAfter keeps it hidden after the
        // animation ends.
        AlphaAnimation hideAnim = new AlphaAnimation(1, 0);
        hideAnim.setDuration(100);
        hideAnim.setFillAfter(true);
        hideAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        progressText.startAnimation(hideAnim);
        TextView finishTextView = findViewById(R.id.activity_contact_importing_finish_text);
        finishTextView.setText(count + "个联系人导入成功");
        final ViewGroup finishView = findViewById(R.id.activity_contact_importing_finish);
        finishView.setVisibility(View.VISIBLE);
        // The finish panel fades in over one second and stays fully opaque afterwards.
        AlphaAnimation showAnim = new AlphaAnimation(0, 1);
        showAnim.setDuration(1000);
        showAnim.setFillAfter(true);
        showAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        finishView.startAnimation(showAnim);
    }

    private void startMergeContacts() {
        Intent intent = new Intent();
        boolean isPassEntrance = false;
        intent.putExtra("IS_JUMP_FROM_CONTACT_ARRANGEMENT_ACTIVITY", isPassEntrance);
        intent.setClass(this, MergeContactAutoActivity.class);
        // The merge screen opens through MiuiJumpUtil with request code 3 and the merge setting's
        // string as its title.
        MiuiJumpUtil.jumpOrStartForResult(this, intent, 3, getString(R.string.setting_merge));
    }

    private ILocalRestoreObserver restoreObserver = new ILocalRestoreObserver() {
        @Override
        public void onAllRestoreProgressBegin() {
            Log.e("TTTTT", "onAllRestoreProgressBegin");
        }

        @Override
        public void onAllRestoreFinish(final int errorCode) {
            Log.e("TTTTT", "onAllRestoreFinish " + errorCode);
        }

        @Override
        public void onRestoreProcessBegin() {
            Log.e("TTTTT", "onRestoreProcessBegin");
        }

        @Override
        public void onRestoreProcessFinish(final int errorCode) {
            Log.e("TTTTT", "onRestoreProcessFinish " + errorCode);
            // Only error code 2 counts as success; any other code leads to the fail view.
            onRestoreFinished(contactLines, errorCode == 2);
        }

        @Override
        public void onRestoreProgressChange(final int dataType, final int progress) {
            Log.e("TTTTT", "onRestoreProgressChange " + dataType + ", " + progress);
            // Each progress value is shown as a percentage, so 40 gives 正在导入...40%; the label
            // update is posted to the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressText.setText("正在导入..." + progress + "%");
                }
            });
        }
    };
}
