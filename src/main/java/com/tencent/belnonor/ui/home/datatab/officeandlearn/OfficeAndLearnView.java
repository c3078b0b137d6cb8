/*
 * A home-screen section with two tappable rows, file backup and share space, that share one click
 * handler. The file-backup row hides its red point, asks for storage permission when read access
 * is denied, starts backup through a PluginLifecycle service taken from ServiceRegistry, clears a
 * preference flag and counts the tap. The share-space row first makes sure the user is logged in,
 * using LoginHelper with the host activity when needed. After that it starts backup if read
 * permission is held, opens the "shareSpace/home" page through PageRouter and starts a file scan
 * with lists from LocalUniqueIdMap.
 */
package com.tencent.belnonor.ui.home.datatab.officeandlearn;

import app.ui.util.MiuiJumpUtil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.R;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.flutter.router.PageRouter;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.MiuiVersionActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.HashMap;
import java.util.List;

import ui.guide.StrokeSpan;

import reddot.RedPointManager;

import prefs.SharedPrefsSettings;

import app.service.ServiceRegistry;

import app.plugin.PluginLifecycle;

import account.AccountApiProvider;

import feature.flags.FeatureFlags;

import login.LoginHelper;

import callback.ActivityCallback;

import app.util4.MainThread2;

import app.AppContext;

import app.report2.SoftUseUploadController;

public class OfficeAndLearnView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView fileBackupText;
    private TextView shareSpaceText;

    private TextView titleText;
    private RelativeLayout fileBackupLayout;
    private RelativeLayout shareSpaceLayout;

    public OfficeAndLearnView(Context context) {
        super(context);
        init(context);
    }

    public OfficeAndLearnView(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OfficeAndLearnView(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Any Throwable from inflating or binding is printed and swallowed. The view then keeps
        // null fields and has no click listeners.
        try {
            View rootView = LayoutInflater.from(context).inflate(R.layout.layout_office_and_learn, this, true);
            bindViews(rootView);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void bindViews(View view) {
        fileBackupText = view.findViewById(R.id.tv_office_file_backup);
        shareSpaceText = view.findViewById(R.id.tv_office_share_space);

        // These use this view's own findViewById instead of view. Since inflate attached the
        // layout to this and returned this, both search the same tree.
        fileBackupLayout = findViewById(R.id.rl_office_file_backup);
        shareSpaceLayout = findViewById(R.id.rl_office_share_space);

        titleText = findViewById(R.id.tv_office_and_learn_title);
        titleText.setText(StrokeSpan.createSpannable(getContext(), AppContext.context.getString(R.string.str_office_management)));

        // Only these two rows get the listener, which is why onClick branches on their two IDs
        // alone.
        fileBackupLayout.setOnClickListener(this);
        shareSpaceLayout.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_office_file_backup) {
            // The red point is hidden before the permission check, so it stays hidden whatever the
            // outcome.
            RedPointManager.getInstance().hideRedPoint(17);
            // A request is made only when read permission is denied. It casts context to
            // Activity, which is all the request needs from its host.
            if (PermissionChecker.checkSelfPermission(AppContext.context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                // On consent the callback runs openFileBackup. On refusal it logs the refused list
                // and posts a toast to the main thread through MainThread2.
                new PermissionRequest.PermissionRequestBuilder()
                        .with((Activity)context)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationaleTips(R.string.rationale_file)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                openFileBackup();
                            }

                            @Override
                            public void onDenied(List<String> list) {
                                FileLog.logInfo("TAG","onDenied    " + list);
                                MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppContext.context, R.string.cannot_use_without_permission, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        })
                        .build().request();
            } else {
                openFileBackup();
            }
            // The flag is cleared and the tap counted on every tap of this row, whichever
            // permission branch ran above.
            SharedPrefsSettings.getInstance().putBoolean("RED_POINT_NEW_FILE_BACKUP", false);
            SoftUseUploadController.reportCount(37756, false);
        } else if (v.getId() == R.id.rl_office_share_space) {
            openShareSpace();
            SoftUseUploadController.reportCount(37623, false);
        }
    }


    public void openFileBackup() {
        // Opening backup means calling onCreate on the registered PluginLifecycle service with the
        // application context. Both the backup row and openShareSpace reach it.
        PluginLifecycle backuper = ServiceRegistry.getInstance().getService(PluginLifecycle.class);
        backuper.onCreate(AppContext.context);
    }

    public void openShareSpace() {
        // For a logged-out user the context is cast to a host type picked in order:
        // BelnoNorHomeActivity when FeatureFlags.enabled, MiuiVersionActivity on MIUI, otherwise
        // MainUI3. The view must sit in that activity, or the cast throws ClassCastException.
        if (!AccountApiProvider.getAccount().isLogined()) {
            PimBaseFragmentActivity activity;
            if (FeatureFlags.enabled) {
                activity = (BelnoNorHomeActivity) context;
            } else if (MiuiJumpUtil.isMiuiVersion()) {
                activity = (MiuiVersionActivity) context;
            } else {
                activity = (MainUI3) context;
            }
            // After login the callback finishes the activity it is given, if that activity is
            // still running. It then repeats the steps of the logged-in branch.
            LoginHelper.getInstance().login(activity, new ActivityCallback() {
                @Override
                public void run(Activity callActivity) {
                    if (callActivity != null && !callActivity.isFinishing()) {
                        callActivity.finish();
                    }
                    // This read-permission test uses the app's own PermissionChecker class, not
                    // the androidx one used in onClick.
                    if (com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        openFileBackup();
                    }
                    PageRouter.openPageByUrl(getContext(), "shareSpace/home", new HashMap<>(), 0);

                    OfficeAndLearnView.startFileScan();
                }
            });
        } else {
            // Already logged in, the same steps run at once and in the same order: backup if read
            // access is granted, then the page, then the scan.
            if (com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                openFileBackup();
            }
            PageRouter.openPageByUrl(getContext(), "shareSpace/home", new HashMap<>(), 0);

            OfficeAndLearnView.startFileScan();
        }
    }

    //启动文件扫描
    private static void startFileScan() {
        // Each scan builds a new Caller. It passes four lists from the LocalUniqueIdMap singleton,
        // namely scan items, selected items, white list and black list, together with a result
        // callback.
        Caller caller = new Caller();
        caller.scanFiles(new FileMgr.ResultCallback() {
                             @Override
                             public void onResult(int result) {
                             }
                         },
                LocalUniqueIdMap.getInstance().getScanItems(), LocalUniqueIdMap.getInstance().getSelectedItems(),
                LocalUniqueIdMap.getInstance().getWhiteList(), LocalUniqueIdMap.getInstance().getBlackList());
    }
}
