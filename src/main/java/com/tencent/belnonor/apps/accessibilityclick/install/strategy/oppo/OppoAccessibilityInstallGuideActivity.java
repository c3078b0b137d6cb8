/*
 * Guides installation of a set of packages passed in as a HashMap extra named "map", on devices
 * that have a backup app. initData reads the map and closes the activity when it is missing. It
 * then reads the version of the target package and picks a guide layout to match. onUIInitFinished
 * starts the archive work on a background executor, which records success or failure once in
 * checkResult. The install button shows a progress dialog and starts a poll on the handler every
 * 500 ms. A success opens system settings or the backup app; a failure shows a toast. Pressing
 * back reports which of the packages are now installed.
 */
package com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.pridano.SoftwareUtils;

import app.report2.SoftUseUploadController;

public class OppoAccessibilityInstallGuideActivity extends PimBaseActivity {
    private Dialog progressDialog;
    /**
     * Holds 0 until initData reads it, and -1 when the target package is not installed.
     */
    private int version = 0;

    private final String targetPackage = "com.coloros.backuprestore";
    /**
     * An installed version code of at least this value selects the 5020 guide layout, and leads to
     * opening system settings instead of the backup app.
     */
    private final int minVersion = 5020;
    
    /**
     * Reaches the activity through a SoftReference rather than a strong field; messages that
     * arrive after the activity is gone or finishing are dropped.
     */
    private static class InstallGuideHandler extends Handler {

        private SoftReference<OppoAccessibilityInstallGuideActivity> activityRef;

        public InstallGuideHandler(OppoAccessibilityInstallGuideActivity activity) {
            this.activityRef = new SoftReference<OppoAccessibilityInstallGuideActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final OppoAccessibilityInstallGuideActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Message 3 is a poll. Removing pending 3s first keeps at most one poll queued, even
            // after repeated taps. Example: if the archive work finishes 1.2 s after a tap, checks
            // run at 0, 0.5 and 1.0 s while the result is still 0, and the result is acted on at
            // 1.5 s.
            if (msg.what == 3) {
                removeMessages(3);
                switch (activity.checkResult.get()) {
                    case 0:
                        sendEmptyMessageDelayed(3, 500L);
                        break;
                    case 1:
                        activity.jumpToBackUriIfNeeded();
                        break;
                    case -1:
                        activity.onArchiveFailure();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private InstallGuideHandler guideHandler;
    private TextView installButton;

    private ViewStub guideStub;
    private HashMap<String, String> installMap;
    @Override
    protected void initData() {
        FileLog.logInfo(this.toString(), "initData()");
        setContentView(R.layout.layout_oppo_acc_install_guide);

        try {
            // getExtras returns null when no extras were supplied, and the call on it then throws;
            // the exception is caught and installMap stays null, so the check below finishes the
            // activity.
            installMap = (HashMap<String, String>) getIntent().getExtras().getSerializable("map");
        } catch (Exception e) {
            FileLog.logErrorByObject(this, e.toString());
        }
        if (installMap == null || installMap.isEmpty()) {
            this.finish();
            FileLog.logErrorByObject(this, "map is null!");
            return;
        }
        installButton = (TextView) this.findViewById(R.id.install);
        installButton.setOnClickListener(installClickListener);
        guideHandler = new InstallGuideHandler(this);

        try {
            // Despite the method's name, this reads the installed version code of targetPackage,
            // not anything from the Intent.
            version = readJumpFromIntent();
        } catch (Exception e) {
            FileLog.logErrorByObject(this, e.toString());
        }
        FileLog.logInfoByObject(this, "mVersion=" + version);
        guideStub = (ViewStub) findViewById(R.id.guide_stub);
        if (version >= minVersion) {
            guideStub.setLayoutResource(R.layout.layout_oppo_install_guide_5020);
        } else {
            guideStub.setLayoutResource(R.layout.layout_oppo_install_guide_normal);
        }
        guideStub.inflate();

        // Joins the package names with a trailing comma, so keys a and b give "a,b,", in HashMap
        // iteration order.
        StringBuilder installedPkgs = new StringBuilder();
        for (String pkg : installMap.keySet()) {
            installedPkgs.append(pkg).append(",");
        }
        SoftUseUploadController.reportStringParams(34536, false, new String[]{installedPkgs.toString()});
    }

    private int readJumpFromIntent() {
        int ver = -1;
        PackageManager pm = getPackageManager();
        try {
            // A package that is not installed makes getPackageInfo throw; the catch turns that
            // into -1.
            PackageInfo packageInfo = pm.getPackageInfo(targetPackage, 0);
            if (packageInfo != null) {
                ver = packageInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ver;
    }

    private View.OnClickListener installClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.install) {
                // The dialog is built lazily and reused. Both result paths dismiss it and set it
                // to null, so the next tap builds a new one.
                if (progressDialog == null) {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(OppoAccessibilityInstallGuideActivity.this, OppoAccessibilityInstallGuideActivity.class);

                    progressDialog = dialogBuilder.create(3);
                }
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }

                // Starts the polling loop in InstallGuideHandler.
                guideHandler.sendEmptyMessage(3);
            }
        }
    };


    /**
     * Runs on the handler when checkResult is 1.
     */
    private void jumpToBackUriIfNeeded() {
        FileLog.logInfoByObject(this, "onArchiveSucc");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        PackageManager packageManager = getPackageManager();
        Intent intent = null;
        // A version of 5020 or more opens system settings. Otherwise the backup app is launched,
        // trying the coloros package name first and the oppo one second.
        if (version >= minVersion) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = packageManager.getLaunchIntentForPackage("com.coloros.backuprestore");
            if (intent == null) {
                intent = packageManager.getLaunchIntentForPackage("com.oppo.backuprestore");
            }
        }

        try {
            // 34537 is reported only if startActivity returns. Any exception it throws is logged
            // and reported under 34538 with its message.
            startActivity(intent);
            SoftUseUploadController.reportStringParams(34537, false, new String[0]);
        } catch (Exception e) {
            FileLog.logError(this.toString(), e.getMessage());
            SoftUseUploadController.reportStringParams(34538, false, new String[]{e.getMessage()});
        }
    }

    /**
     * 0 means pending, 1 success and -1 failure. The background task writes it once, from 0 only,
     * and the handler reads it on each poll.
     */
    private AtomicInteger checkResult = new AtomicInteger(0);

    private void onArchiveFailure() {
        FileLog.logInfoByObject(this, "onArchiveFail");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        ToastUtil.showToast("辅助安装失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, reports 34539 with the map's packages that are now
        // installed, or 34540 when none of them is.
        super.onBackPressed();
        // installMap is null when initData closed the activity early.
        if (installMap != null && installMap.keySet() != null) {
            boolean result = false;
            StringBuilder installedPkgs = new StringBuilder();
            Iterator<String> it = installMap.keySet().iterator();
            while (it.hasNext()) {
                String pkg = it.next();
                if (SoftwareUtils.isPackageInstalled(this, pkg)) {
                    installedPkgs.append(pkg).append(",");
                    result = true;
                }
            }

            if (result) {
                SoftUseUploadController.reportStringParams(34539, false, new String[]{installedPkgs.toString()});
            } else {
                SoftUseUploadController.reportStringParams(34540, false, new String[0]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onUIInitFinished() {
        // 处理archive
        executor.BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // handleArchives runs off the main thread, and its result reaches the UI only
                // through checkResult.
                OppoBackupHelper oppoBackupHelper = new OppoBackupHelper(OppoAccessibilityInstallGuideActivity.this, installMap);
                boolean flag = oppoBackupHelper.handleArchives();
                // compareAndSet from 0 keeps the first result written; res is false if checkResult
                // had already left 0.
                boolean res = checkResult.compareAndSet(0, flag ? 1 : -1);
                FileLog.logInfoByObject(OppoAccessibilityInstallGuideActivity.this, "compareAndSet res=" + res);
            }
        });
    }

    /**
     * 发起安装
     *
     * @param installMap 安装列表
     */
    public static void jumpToMe(@NonNull  Context context, @NonNull HashMap<String, String> installMap) {
        // A HashMap is Serializable, so initData can read it back with getSerializable("map").
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen; a
        // failure to start is only logged.
        Intent intent = new Intent(context, OppoAccessibilityInstallGuideActivity.class);
        intent.putExtra("map", installMap);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(OppoAccessibilityInstallGuideActivity.class.getSimpleName(), e.toString());
        }
    }

}
