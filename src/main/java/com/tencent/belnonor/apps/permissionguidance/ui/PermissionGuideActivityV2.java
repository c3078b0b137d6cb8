/*
 * Shows a list of permissions a caller wants granted, lets the user open each one's request dialog
 * or settings page, and reports the outcome through usage counters and a static
 * PermissionResultCallback. jumpToMe stores the callback and packs the permission ids, titles and
 * descriptions into the launch extras. initData reads them, builds the adapter and starts a
 * background refresh that fills the shared PermissionGrantCache. Adapter taps reach
 * jumpToPermissionSettings through ActivityHandler. On return, onRestart or onResume offers a
 * recheck dialog that refreshes the cache and reports the result. Every exit path reports results,
 * clears the callback and calls finish, which empties the cache.
 */
package com.tencent.belnonor.apps.permissionguidance.ui;

import app.AppContext;
import app.autorun.AutoRunHelper;
import app.defaults.TopActivityUtil;
import app.cytetro.PermissionGuideText;
import app.permission2.PermissionUtil2;
import app.ui.util.MiuiJumpUtil;
import app.renlevo.VendorReporter;
import com.tencent.belnonor.apps.accessibilityclick.ui.GuidanceToast;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.permissionguidance.controller.AutoStartupReporter;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionGuideLauncher;
import com.tencent.belnonor.apps.permissionguidance.controller.PermissionResultCallback;
import common.display.StatusBarUtil2;
import executor.BackgroundExecutor;
import app.report2.SoftUseUploadController;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.belnonor.permission.utils.AutoStartupJumpUtil;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;
import com.tencent.belnonor.permission.utils.ToastController;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionGuideActivityV2 extends PimBaseActivity {

    public static boolean CACHE_HAS_CONTACT_PERM = true;
    public static boolean CACHE_HAS_AUTORUN_PERM = true;
    public static boolean CACHE_HAS_SOFT_USAGE_PERM = true;

    /**
     * Turns adapter button messages into settings jumps on the main thread without keeping a
     * finished activity alive.
     */
    private static class ActivityHandler extends Handler {

        // 弱引用Activity，避免Handler持有已结束的Activity
        private WeakReference<PermissionGuideActivityV2> activityRef;

        public ActivityHandler(PermissionGuideActivityV2 activity) {
            // Bound to the main looper, so jumpToPermissionSettings and the UI work it starts run
            // on the UI thread.
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PermissionGuideActivityV2 activity = activityRef.get();
            // Messages that arrive after the activity is gone or finishing are dropped rather than
            // opening a settings page for a dead screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // The message's arg1 is read as the permission id to open.
                case MSG_PERM_BTN_CLICKED:
                    int permissionId = msg.arg1;
                    activity.jumpToPermissionSettings(activity, permissionId);
                    break;
                default:
                    break;
            }
        }
    }

    public static final String TAG = PermissionGuideActivityV2.class.getSimpleName();

    /**
     * 需要开启的权限列表
     */
    public static final String JUMP_KEY_PERMS = "jump_key_perms";
    /**
     * 权限说明列表标题列表资源Id
     */
    public static final String JUMP_KEY_PERM_TITLES = "jump_key_titles";
    /**
     * 权限说明列表描述列表
     */
    public static final String JUMP_KEY_PERM_DESCS = "jump_key_descs";

    /**
     * 权限说明栏标题
     */
    public static final String JUMP_KEY_TITLE = "jump_key_title";
    public static final String JUMP_KEY_DESC = "jump_key_desc";
    // 业务类型
    public static final String JUMP_KEY_BUSINESS_TYPE = "jump_key_business_type";
    // 请求来源
    public static final String JUMP_KEY_SRC = "jump_key_jump_src";
    // 全部授权后是否自动退出
    public static final String JUMP_KEY_AUTOBACK = "jump_key_autoback";
    // 接口请求结果回调
    private static PermissionResultCallback resultCallback;

    /**
     * The only message type the handler acts on; any other what value is ignored.
     */
    public static final int MSG_PERM_BTN_CLICKED = 0;
    public static final String KEY_PERM_ID = "key_perm_id";
    // 需要申请的权限id集合
    private ArrayList<Integer> perms;
    // 需要申请的权限标题资源id
    private ArrayList<Integer> permTitleResIds;
    // 需要申请的权限描述
    private ArrayList<String> permDescs;

    // 对应每项权限首次检查时是否已授权
    private SparseBooleanArray reportedPerms;


    private AndroidLTopbar topbar;
    private ListView permissionList;
    private TextView guideDescView;

    private ImageView permissionImage;
    private TextView permissionTitle;

    private PermissionGuideAdapter adapter;

    private String title;
    private String desc;
    private int businessType = -1;
    private int jumpSrc = 0;
    private boolean autoBack = true;

    // 弹窗提示重新检测权限
    private Dialog recheckDialog;
    /**
     * Created with the activity and handed to the adapter in initData, so list taps come back here
     * as MSG_PERM_BTN_CLICKED messages.
     */
    private ActivityHandler handler = new ActivityHandler(this);
    /**
     * Id of the last permission tapped. Background tasks in readJumpFromIntent read it and reset
     * it to 0 only if it still holds the id they read. The recheck dialog reads it to mark the
     * user's claim for ids 6 and 9.
     */
    private AtomicInteger pendingPermission = new AtomicInteger(0);
    /**
     * Kept apart from pendingPermission so the recheck dialog's "continue" button can reopen the
     * same page even after pendingPermission has been reset to 0.
     */
    private int requestedPermission;
    /**
     * True while the user has been sent to a settings page. It tells onRestart or onResume to show
     * the recheck dialog once. Runtime-permission requests (ids 3, 11, 12) clear it at once
     * because their result arrives through a callback.
     */
    private boolean waitingForResult = false;

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, Color.WHITE);
    }

    @Override
    protected void initData() {
        // Both a missing intent and an intent without extras end here. perms is still null then,
        // so reportPermissionResults hands the callback allGranted=false with an empty result map
        // before the screen closes.
        Intent intent = getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle == null) {
            reportPermissionResults();
            resultCallback = null;
            finish();
            return;
        }

        title = bundle.getString(JUMP_KEY_TITLE);
        desc = bundle.getString(JUMP_KEY_DESC);
        perms = bundle.getIntegerArrayList(JUMP_KEY_PERMS);
        permTitleResIds = bundle.getIntegerArrayList(JUMP_KEY_PERM_TITLES);
        permDescs = bundle.getStringArrayList(JUMP_KEY_PERM_DESCS);
        businessType = bundle.getInt(JUMP_KEY_BUSINESS_TYPE, -1);
        jumpSrc = bundle.getInt(JUMP_KEY_SRC, 0);
        autoBack = bundle.getBoolean(JUMP_KEY_AUTOBACK, true);

        // 没有权限item，无法初始化界面
        if (perms == null || perms.size() == 0) {
            FileLog.logError(TAG, "mPerms must not be null");
            reportPermissionResults();
            resultCallback = null;
            finish();
            return;
        }

        // Counts an entry into the screen, keyed by business type. Unknown types, including the
        // default -1, report nothing.
        switch (businessType) {
            case 0:
                SoftUseUploadController.reportCount(32893, false);
                break;
            case 1:
                SoftUseUploadController.reportCount(32898, false);
                break;
            default:
                break;
        }

        // 初始化所有权限状态
        refreshPermissionStates();

        // 构建列表数据
        List<PermissionGuideAdapter.PermissionGuideItem> permissionGuideItems = new ArrayList<>();
        // Items are built by position, so index i pairs perms[i] with the title and description at
        // index i. Shorter title or description lists fall back to default text for the remaining
        // ids.
        for (int i = 0; i < perms.size(); i++) {
            PermissionGuideAdapter.PermissionGuideItem item = new PermissionGuideAdapter.PermissionGuideItem();
            item.permission = perms.get(i);
            item.title = getPermissionTitle(i);
            item.desc = getPermissionDesc(i);
            permissionGuideItems.add(item);
        }

        adapter = new PermissionGuideAdapter(permissionGuideItems, handler);

        setContentView(R.layout.activity_perm_guide_v2);
        topbar = findViewById(R.id.topbar);
        permissionList = findViewById(R.id.permissions_lv);
        guideDescView = findViewById(R.id.guide_desc_tv);

        permissionImage = findViewById(R.id.permission_img);
        permissionTitle = findViewById(R.id.permission_title);

        topbar.setTitleText(title);
        topbar.setStyle(4);
        topbar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top bar's back arrow goes through the same all-granted check and
                // exit-confirmation dialog as the system back key.
                onBackPressed();
            }
        });
        guideDescView.setText(desc);

        if (adapter != null) {
            permissionList.setAdapter(adapter);
        }

        View disableBtn = findViewById(R.id.disable_btn);
        // Only business type 0 shows the disable button. Confirming its dialog turns auto backup
        // off and closes the screen. Every other type hides it.
        if (businessType == 0) {
            disableBtn.setVisibility(View.VISIBLE);
            disableBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDisableBackupDialog();
                }
            });
        } else if (businessType == 1) {
            disableBtn.setVisibility(View.GONE);
        } else {
            // 其他业务默认隐藏禁用按钮
            disableBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * 上报点击
     *
     * @param permission
     */
    private void reportPermissionClick(int permission) {
        // Click counters go in two passes: first one keyed by permission id (some with extra
        // counters depending on jumpSrc), then one keyed by business type. A tap on id 6 from
        // jumpSrc 11 therefore adds its 6-specific counters plus the business-type counter.
        switch (permission) {
            case 6:
                VendorReporter.reportSecondStep();

                // For source 16, the extra autostart counter is sent only when the vendor check
                // returns true. Source 11 has its own counter.
                if (jumpSrc == 16) {
                    if (MiuiJumpUtil.isMiuiVersion()) {
                        FileLog.logInfo(TAG, "统计点 小米初始化-数据保护-自启权限点击");
                        SoftUseUploadController.reportCount(33176, false);
                    }
                } else if (jumpSrc == 11) {
                    SoftUseUploadController.reportCount(35522, false);
                }

                SoftUseUploadController.reportCount(34824, false);

                break;
            case 7:
                SoftUseUploadController.reportCount(32927, false);
                break;

            case 9:
                SoftUseUploadController.reportCount(34822, false);
                if (jumpSrc == 11) {
                    SoftUseUploadController.reportCount(35520, false);
                }
                break;
            case 11:
                SoftUseUploadController.reportCount(32923, false);
                break;
            default:
                break;
        }

        switch (businessType) {
            case 0:
                SoftUseUploadController.reportCount(32894, false);
                break;
            case 1:
                SoftUseUploadController.reportCount(32899, false);
                break;
            default:
                break;
        }
    }

    /**
     * 上报未授权权限的曝光
     */
    private void reportPermissionStat(int permission) {
        // Exposure counters for one permission, called only from the first refresh and only for
        // ids that were not granted at that moment. Ids other than 6, 7, 9 and 11 report nothing.
        switch (permission) {
            case 6:
                AutoStartupReporter.reportPermissionState();

                VendorReporter.reportFirstStep();
                //上报全局操作序列
                SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(4, 6), false);
                // This counter needs both source 16 and a true vendor check. The general autostart
                // exposure counter below is sent regardless.
                if (jumpSrc == 16 && MiuiJumpUtil.isMiuiVersion()) {
                    FileLog.logInfo(TAG, "统计点 小米初始化-数据保护-自启权限曝光");
                    SoftUseUploadController.reportCount(33175, false);
                }
                SoftUseUploadController.reportCount(34823, false);
                break;
            case 7:
                SoftUseUploadController.reportCount(32926, false);
                break;
            case 9:
                SoftUseUploadController.reportCount(34821, false);
                break;
            case 11:
                SoftUseUploadController.reportCount(32922, false);
                //上报全局操作序列
                SoftUseUploadController.reportCountWithParam(32736, PermissionUploadInfo.getInfo(1, 1), false);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到指定权限的设置页面
     *
     * @param activity
     * @param permission 权限id
     */
    private void jumpToPermissionSettings(Context activity, int permission) {
        // State is recorded before the switch so the recheck dialog and readJumpFromIntent know
        // which id was opened. The click is counted even for ids whose case does nothing.
        FileLog.logInfo(TAG, "permission=" + permission);
        requestedPermission = permission;
        waitingForResult = true;
        pendingPermission.set(permission);
        reportPermissionClick(permission);
        switch (permission) {
            // 通话记录
            case 3:
                // The runtime request shows a system dialog and answers through the callback, so
                // no recheck dialog is needed. A grant triggers a cache refresh; a denial changes
                // nothing.
                waitingForResult = false;
                new PermissionRequest.PermissionRequestBuilder().permissions("android.permission.READ_CALL_LOG").with(
                        PermissionGuideActivityV2.this).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        refreshPermissionStates();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                }).build().request();
                break;
            // 自启动
            case 6:
                // 706 is 700 plus the autostart id, the same request code onActivityResult handles
                // for autostart.
                AutoStartupJumpUtil.jump(this, permission + 700);
                break;
            // 使用情况访问
            case 7:
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // Goes through startSettingsActivity, which derives request code 707 from id 7.
                startSettingsActivity(permission, intent);
                break;
            // 相机
            case 8:
                // Camera has no page to open here; only a long toast with guidance is shown.
                ToastUtil.showToast(getString(R.string.perm_camera_guide_toast_wording), Toast.LENGTH_LONG);
                break;
            // 进程保护
            case 9:
                // waitingForResult stays true, so coming back from the protection guide offers the
                // recheck dialog.
                ProcessProtectUtil.jumpToGuide();
                break;
            // 直接跳转悬浮窗口授权页面
            case 10:
                // 6.0版本以上才有悬浮窗权限
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // Overlay permission needs Android 6.0 (M) or later. On older versions the
                    // method returns here, before the delayed ToastController release is
                    // scheduled.
                    return;
                }
                try {
                    Intent _perintent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // From Android O onward the overlay screen is opened without a package URI.
                    // Earlier versions get "package:" plus this app's package name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        _perintent.setData(Uri.parse("package:" + AppContext.context.getPackageName()));
                    }
                    ((Activity) activity).startActivityForResult(_perintent, 11);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.toString());
                }
                break;
            // 联系人
            case 11:
                // Same pattern as the call-log request: system dialog, refresh on grant, nothing
                // on denial.
                waitingForResult = false;
                new PermissionRequest.PermissionRequestBuilder().permissions("android.permission.READ_CONTACTS").with(
                        PermissionGuideActivityV2.this).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        refreshPermissionStates();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                }).build().request();
                break;
            // 拨打电话
            case 12:
                waitingForResult = false;
                new PermissionRequest.PermissionRequestBuilder().permissions("android.permission.CALL_PHONE").with(
                        PermissionGuideActivityV2.this).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        refreshPermissionStates();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {

                    }
                }).build().request();
                break;
            default:
                break;
        }
        // 8秒后释放ToastController
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(8000);
                } catch (Exception e) {
                    FileLog.logError(TAG, e.toString());
                }
                ToastController.release();
            }
        });
    }

    /**
     * Request code is 700 plus the permission id, so id 7 gives 707 for onActivityResult. A null
     * intent does nothing. A failed start is logged and no toast is shown.
     */
    private void startSettingsActivity(int permission, Intent intent) {
        if (intent != null) {
            int requestCode = permission + 700;
            try {
                startActivityForResult(intent, requestCode);
                // Only usage access gets the floating guidance toast, placed at the bottom with a
                // 200-pixel vertical offset.
                if (permission == 7) {
                    GuidanceToast toast = new GuidanceToast(AppContext.context,
                            AppContext.context.getString(R.string.soft_lock_open_usage_tips));
                    toast.setGravity(Gravity.BOTTOM, 0, 200);
                    toast.show();
                }
            } catch (Exception e) {
                FileLog.logError(TAG, e.toString());
            }
        }
    }

    @Override
    protected void onRestart() {
        FileLog.logInfo(TAG, "onRestart");
        super.onRestart();
        // onRestart runs before onResume when returning to a stopped activity. Whichever sees the
        // flag first shows the dialog and clears it, so the dialog appears once per return.
        if (waitingForResult) {
            showRecheckDialog();
            waitingForResult = false;
        }
    }

    @Override
    protected void onResume() {
        FileLog.logInfo(TAG, "onResume");
        super.onResume();
        if (waitingForResult) {
            showRecheckDialog();
            waitingForResult = false;
        }
        // Reads the cached states, which the asynchronous refresh may not have updated yet. The
        // all-granted header can therefore appear on a later resume rather than this one.
        if (isAllPermissionsGranted()) {
            permissionImage.setImageResource(R.drawable.permission_all_granted_img);
            permissionTitle.setText(R.string.str_permission_all_open_title);
            guideDescView.setText(R.string.str_permission_all_open_desc);
        }
    }

    private void readJumpFromIntent() {
        // Reports the outcome of the last tapped permission on a background thread. Ids 6, 7 and
        // 11 produce success or failure counters; other ids are only cleared.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int permissionId = pendingPermission.get();
                switch (permissionId) {
                    case 6:
                        VendorReporter.reportAutoRunState();
                        // The autostart success or failure counters need source 16 and a true
                        // vendor check. reportAutoRunState above is called for every autostart
                        // result.
                        if (jumpSrc == 16 && MiuiJumpUtil.isMiuiVersion()) {
                            if (AutoRunHelper.isAutoRunAllowed()) {
                                FileLog.logInfo(TAG, "统计点 小米初始化-数据保护-自启权限开启成功");
                                SoftUseUploadController.reportCount(33177, false);
                            } else {
                                FileLog.logInfo(TAG, "统计点 小米初始化-数据保护-自启权限开启失败");
                                SoftUseUploadController.reportCount(33178, false);
                            }
                        }
                        break;
                    case 7:
                        if (PermissionUtil2.hasUsageStatsPermission()) {
                            SoftUseUploadController.reportCount(32928, false);
                        } else {
                            SoftUseUploadController.reportCount(32929, false);
                        }
                        break;
                    case 11:
                        // The contact check reports through its own callback, so these counters
                        // may be sent after pendingPermission has already been reset below.
                        ContactPermissionCheckUtil.checkContactPermissionDenyInBackground(new ContactPermissionCheckUtil.ContactDenyCallback() {
                            @Override
                            public void onResult(boolean hasPermission) {
                                if (!hasPermission) {
                                    SoftUseUploadController.reportCount(32924, false);
                                } else {
                                    SoftUseUploadController.reportCount(32925, false);
                                }
                            }
                        }, true);
                        break;
                    default:
                        break;
                }
                // Resets only if no newer tap has replaced the id meanwhile. For example, if the
                // user tapped id 7 while this task handled 6, the 7 is kept.
                pendingPermission.compareAndSet(permissionId, 0);
            }
        });
    }

    /**
     * 检查单个权限是否已经打开
     *
     * @param permId 权限id
     * @return boolean 是否已打开
     */
    private boolean isPermissionGranted(int permId) {
        // Live check, unlike isAllPermissionsGranted, which reads the cache.
        return PermissionGuideLauncher.hasPermission(permId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileLog.logInfo(TAG, "onActivityResult requestCode=" + requestCode + " resultCode+" + resultCode);
        // Request codes follow the 700-plus-id pattern: 707 usage access, 706 autostart, 711 id
        // 11. Only 711 also refreshes the cache and reports the outcome here.
        switch (requestCode) {
            case 707:
                // Usage access is judged by TopActivityUtil.hasTopAbility rather than by
                // resultCode.
                if (TopActivityUtil.hasTopAbility(AppContext.context)) {
                    jumpToBackUriIfNeeded();
                }
                break;
            case 706:
                if (resultCode == RESULT_OK) {
                    jumpToBackUriIfNeeded();
                }
                break;
            case 711:
                if (resultCode == RESULT_OK) {
                    jumpToBackUriIfNeeded();
                }
                refreshPermissionStates();
                readJumpFromIntent();
                break;
            default:
                break;
        }
    }

    private void jumpToBackUriIfNeeded() {
    }

    /**
     * 获取权限标题
     *
     * @param index 权限列表中的index
     * @return 标题
     */
    private String getPermissionTitle(int index) {
        // A provided title resource id takes precedence when the list covers this index. Otherwise
        // the default name for the permission id is used. For example, with perms [6, 11] and one
        // title id, index 0 uses the resource and index 1 uses the default text for 11.
        String ret = "";
        try {
            // 权限标题列表非空，则用权限标题列表的资源id来获取权限的标题
            if (permTitleResIds != null && index < permTitleResIds.size()) {
                int wordingId = permTitleResIds.get(index);
                try {
                    // A bad resource id is caught here and leaves the title empty instead of
                    // falling back to the default name.
                    ret = getString(wordingId);
                } catch (Exception ex) {
                    FileLog.logError(TAG, ex.toString());
                }
            } else {
                ret = PermissionGuideText.getGuideName(perms.get(index));
            }
        } catch (Exception ex) {
            // The outer catch covers lookups by id and turns any failure into an empty title, so
            // list building never throws.
            FileLog.logError(TAG, ex.toString());
            ret = "";
        }
        return ret;
    }

    /**
     * 获取权限描述
     *
     * @param index 权限列表中的index
     * @return 描述
     */
    private String getPermissionDesc(int index) {
        // Same precedence as titles: a caller-supplied description string at this index wins;
        // otherwise the default description for the id. Any failure yields an empty string.
        String ret = "";
        try {
            if (permDescs != null && index < permDescs.size()) {
                ret = permDescs.get(index);
            } else {
                ret = PermissionGuideText.getGuideDesc(perms.get(index));
            }
        } catch (Exception ex) {
            FileLog.logError(TAG, ex.toString());
            ret = "";
        }
        return ret;
    }

    /**
     * 点击了禁用自动备份
     */
    private void showDisableBackupDialog() {
        // The dialog cannot be dismissed by back or an outside tap. The positive button only
        // closes it and keeps the user on this screen. The negative button turns auto backup off,
        // reports results and exits.
        FileLog.logInfo(TAG, "handleDisableAutoBackup");
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
        builder.setMessage(getString(R.string.str_warmtip_title));
        builder.setSecondaryMessageRes(R.string.disable_autobackuo_warn_message);
        builder.setPositiveButton("修复权限", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLog.logInfo(TAG, "onClick 修复权限");
                dialog.dismiss();
            }


        });

        builder.setNegativeButton("确认关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FileLog.logInfo(TAG, "onClick 确认关闭");
                AutoBackupManager.setAutoBackup(false);
                // Results are reported before the callback is cleared, so the caller still
                // receives the outcome when auto backup is switched off.
                reportPermissionResults();
                resultCallback = null;
                finish();
            }
        });
        builder.setCancelable(false);

        Dialog dialog = builder.create(2);
        dialog.show();
    }

    /**
     * 检查是否全部权限都已经打开
     *
     * @return boolean
     */
    private boolean isAllPermissionsGranted() {
        // Reads the cache that refreshPermissionStates fills, so the answer reflects the last
        // completed refresh, not the current system state.
        return PermissionGrantCache.allGranted();
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when the cache says all are granted. Otherwise it asks for confirmation
        // with a warning chosen by business type. The positive button keeps the user here; the
        // negative one reports and exits.
        if (isAllPermissionsGranted()) {
            FileLog.logInfo(TAG, "all granted");
            reportPermissionResults();
            resultCallback = null;
            finish();
        } else {
            FileLog.logInfo(TAG, "not all granted");
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
            builder.setMessage((String) null);
            builder.setSecondaryMessage(getWarningMessage(businessType));
            builder.setMaxHeight(R.drawable.permission_dialog_img);
            builder.setPositiveButton("继续授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }


            });

            builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    reportPermissionResults();
                    resultCallback = null;
                    finish();
                }
            });
            Dialog dialog = builder.create(8);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void reportPermissionResults() {
        // Each listed id maps to 0 when granted and -1 when not. allGranted starts false and
        // becomes true only when perms exists and every id is granted. Example: perms [6, 11] with
        // only 6 granted gives {6: 0, 11: -1} and allGranted false.
        SparseIntArray results = new SparseIntArray();
        boolean allGranted = false;
        if (perms != null) {
            allGranted = true;
            for (int permission : perms) {
                boolean granted = PermissionGrantCache.isGranted(permission);
                results.put(permission, granted ? 0 : -1);
                if (!granted) {
                    allGranted = false;
                }
            }
        }
        // Counters are sent before the caller is told, so both use the same cached states.
        reportResults(results);
        if (resultCallback != null) {
            resultCallback.onResult(allGranted, results);
        }
    }

    private void reportResults(SparseIntArray results) {
        if (results == null) {
            return;
        }
        // Nothing is counted until the first refresh has recorded the baseline in reportedPerms,
        // or when there is no result to compare.
        if (results.size() <= 0 || perms == null || reportedPerms == null) {
            return;
        }
        List<Integer> grantedPerms = new ArrayList<>();
        // Collects ids granted now that were not granted at the first check. Example: perms [6,
        // 11], 11 already granted on entry, 6 granted during the session gives [6]. One of two ids
        // is newly granted, so the partial branch runs.
        for (int perm : perms) {
            boolean isGranted = PermissionGrantCache.isGranted(perm);
            boolean isReported = reportedPerms.get(perm);
            if (isGranted && !isReported) {
                grantedPerms.add(perm);
            }
        }
        for (Integer perm : grantedPerms) {
            FileLog.logInfo(TAG, "need report succ:" + perm);
            reportGrantedPermission(perm);
        }
        // The branches compare the number of newly granted ids with the full list: all of them,
        // none of them, or some.
        if (grantedPerms.size() == perms.size()) {
            reportAllGrantSuccess();
        } else if (grantedPerms.size() == 0) {
            reportAllGrantFail();
        } else {
            reportPartialGrant(grantedPerms);
        }
    }

    /**
     * Failure counter by business type. Types other than 0 and 1 report nothing.
     */
    private void reportAllGrantFail() {
        FileLog.logInfo(TAG, "reportPermGrantAllFail");
        switch (businessType) {
            // 自动备份业务
            case 0:
                SoftUseUploadController.reportCount(32920, false);
                break;
            case 1:
                SoftUseUploadController.reportCount(32921, false);
                break;
            default:
                break;
        }
    }

    /**
     * Per-permission success counters. Ids 6, 7 and 11 carry a parameter built from the source
     * code; id 9 is counted only for jumpSrc 11.
     */
    private void reportGrantedPermission(int permission) {
        switch (permission) {
            case 6:
                SoftUseUploadController.reportCountWithParam(32738,
                        PermissionUploadInfo.getInfo(4, getUploadSourceCode()), false);

                if (jumpSrc == 11) {
                    SoftUseUploadController.reportCount(35523, false);
                }
                break;
            case 7:
                SoftUseUploadController.reportCountWithParam(32738,
                        PermissionUploadInfo.getInfo(5, getUploadSourceCode()), false);

                break;
            case 9:
                if (jumpSrc == 11) {
                    SoftUseUploadController.reportCount(35521, false);
                }
                break;
            case 11:
                SoftUseUploadController.reportCountWithParam(32738,
                        PermissionUploadInfo.getInfo(1, getUploadSourceCode()), false);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the request source to the code used in upload parameters. Example: jumpSrc 3 gives 18.
     * Sources 7 and 8 share 16. Any unmapped source, such as 11 or 16, gives 0.
     */
    private int getUploadSourceCode() {
        switch (jumpSrc) {
            case 1:
                return 7;
            case 2:
                return 17;
            case 3:
                return 18;
            case 4:
                return 19;
            case 5:
                return 15;
            case 7:
            case 8:
                return 16;
            default:
                break;
        }
        return 0;
    }

    /**
     * Only some combinations produce counters: business type 0 with ids 11 or 6, and business type
     * 1 with ids 7 or 6. Each adds a general counter plus one chosen by jumpSrc. Other ids are
     * only logged.
     */
    private void reportPartialGrant(List<Integer> results) {
        if (results == null) {
            return;
        }
        // 上报部分授权成功
        for (Integer result : results) {
            FileLog.logInfo(TAG, "report partially,mBusinessType=" + businessType + " permission=" + result);
            switch (businessType) {
                // 自动备份业务
                case 0:

                    if (result == 11) {

                        SoftUseUploadController.reportCount(32896, false);

                        switch (jumpSrc) {
                            case 16:
                                SoftUseUploadController.reportCount(32857, false);
                                break;
                            case 1:
                                SoftUseUploadController.reportCount(32886, false);
                                break;
                            case 2:
                                SoftUseUploadController.reportCount(32876, false);
                                break;
                            case 3:
                                SoftUseUploadController.reportCount(32866, false);
                                break;
                            case 4:
                                SoftUseUploadController.reportCount(32838, false);
                                break;
                            case 5:
                                SoftUseUploadController.reportCount(32848, false);
                                break;
                            default:
                                break;
                        }
                    } else if (result == 6) {

                        SoftUseUploadController.reportCount(32897, false);

                        switch (jumpSrc) {
                            case 16:
                                SoftUseUploadController.reportCount(32858, false);
                                break;
                            case 1:
                                SoftUseUploadController.reportCount(32887, false);
                                break;
                            case 2:
                                SoftUseUploadController.reportCount(32877, false);
                                break;
                            case 3:
                                SoftUseUploadController.reportCount(32867, false);
                                break;
                            case 4:
                                SoftUseUploadController.reportCount(32839, false);
                                break;
                            case 5:
                                SoftUseUploadController.reportCount(32849, false);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    if (result == 7) {
                        SoftUseUploadController.reportCount(32901, false);
                        switch (jumpSrc) {
                            case 16:
                                SoftUseUploadController.reportCount(32861, false);
                                break;
                            case 1:
                                SoftUseUploadController.reportCount(32891, false);
                                break;
                            case 2:
                                SoftUseUploadController.reportCount(32881, false);
                                break;
                            case 3:
                                SoftUseUploadController.reportCount(32871, false);
                                break;
                            case 4:
                                SoftUseUploadController.reportCount(32907, false);
                                break;
                            case 5:
                                SoftUseUploadController.reportCount(32853, false);
                                break;
                            default:
                                break;
                        }
                    } else if (result == 6) {
                        SoftUseUploadController.reportCount(32902, false);
                        switch (jumpSrc) {
                            case 16:
                                SoftUseUploadController.reportCount(32862, false);
                                break;
                            case 1:
                                SoftUseUploadController.reportCount(32892, false);
                                break;
                            case 2:
                                SoftUseUploadController.reportCount(32882, false);
                                break;
                            case 3:
                                SoftUseUploadController.reportCount(32872, false);
                                break;
                            case 4:
                                SoftUseUploadController.reportCount(32908, false);
                                break;
                            case 5:
                                SoftUseUploadController.reportCount(32854, false);
                                break;
                            default:
                                break;
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Mirrors the partial report: one general success counter per business type, plus one chosen
     * by jumpSrc (16 and 1 to 5). Other sources add nothing more.
     */
    private void reportAllGrantSuccess() {
        switch (businessType) {
            // 自动备份业务
            case 0:
                SoftUseUploadController.reportCount(32895, false);
                switch (jumpSrc) {
                    case 16:
                        SoftUseUploadController.reportCount(32856, false);
                        break;
                    case 1:
                        SoftUseUploadController.reportCount(32885, false);
                        break;
                    case 2:
                        SoftUseUploadController.reportCount(32875, false);
                        break;
                    case 3:
                        SoftUseUploadController.reportCount(32865, false);
                        break;
                    case 4:
                        SoftUseUploadController.reportCount(32837, false);
                        break;
                    case 5:
                        SoftUseUploadController.reportCount(32847, false);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                SoftUseUploadController.reportCount(32900, false);
                switch (jumpSrc) {
                    case 16:
                        SoftUseUploadController.reportCount(32860, false);
                        break;
                    case 1:
                        SoftUseUploadController.reportCount(32890, false);
                        break;
                    case 2:
                        SoftUseUploadController.reportCount(32880, false);
                        break;
                    case 3:
                        SoftUseUploadController.reportCount(32870, false);
                        break;
                    case 4:
                        SoftUseUploadController.reportCount(32906, false);
                        break;
                    case 5:
                        SoftUseUploadController.reportCount(32852, false);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Colors a fixed character range of the warning text for types 0 and 1. Other types get the
     * plain literal text.
     */
    private CharSequence getWarningMessage(int businessType) {
        switch (businessType) {
            case 0:
                SpannableString spannableString1 = new SpannableString(getString(R.string.warning_msg_auto_backup));
                // The offsets 19 to 25 index into the resource text as loaded. If that text
                // changes length, the offsets must move with it, and setSpan throws when the end
                // passes the text length.
                spannableString1.setSpan(new ForegroundColorSpan(0xFF3A69F6), 19, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString1;
            case 1:
                SpannableString spannableString2 = new SpannableString(getString(R.string.warning_msg_soft_lock));
                spannableString2.setSpan(new ForegroundColorSpan(0xFF3A69F6), 16, 24, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannableString2;
            default:
                break;
        }
        return "所需权限尚未开启，确认退出？";
    }

    /**
     * 跳转到权限页
     *
     * @param context
     * @param currentTitle             标题
     * @param currentDesc              描述
     * @param currentPerms             需要开启权限
     * @param currentPermDescs         权限描述wording
     * @param currentBusinessType      业务类型
     * @param currentType              请求来源
     * @param permissionResultCallback 接口回调
     */
    public static void jumpToMe(Context context, @NonNull String currentTitle, @NonNull String currentDesc,
                                @NonNull ArrayList<Integer> currentPerms, @NonNull ArrayList<String> currentPermDescs,
                                int currentBusinessType, int currentType, PermissionResultCallback permissionResultCallback) {
        // Passing null title resource ids makes every title come from the default name for its
        // permission id.
        jumpToMe(context, currentTitle, currentDesc, currentPerms, null, currentPermDescs, currentBusinessType, currentType, permissionResultCallback);
    }

    /**
     * A null context or an empty permission list returns without starting anything and without
     * storing the callback.
     */
    public static void jumpToMe(Context context, @NonNull String currentTitle, @NonNull String currentDesc,
                                @NonNull ArrayList<Integer> currentPerms, ArrayList<Integer> currentPermTitleResIds,
                                ArrayList<String> currentPermDescs, int currentBusinessType, int currentType, PermissionResultCallback permissionResultCallback) {
        FileLog.logInfo(TAG, "jumpToMe");
        if (context == null) {
            FileLog.logError(TAG, "context must not be null!");
            return;
        }
        if (currentPerms.size() == 0) {
            FileLog.logError(TAG, "perms must not be null");
            return;
        }
        // The callback is stored statically before the launch, replacing any earlier one. The exit
        // paths read it and then clear it.
        resultCallback = permissionResultCallback;
        Bundle bundle = new Bundle();
        // Title and description are stored as empty strings when null. JUMP_KEY_AUTOBACK is not
        // written, so initData falls back to its default of true.
        bundle.putString(JUMP_KEY_TITLE, StringUtil.nullToEmpty(currentTitle));
        bundle.putString(JUMP_KEY_DESC, StringUtil.nullToEmpty(currentDesc));
        bundle.putIntegerArrayList(JUMP_KEY_PERMS, currentPerms);
        bundle.putIntegerArrayList(JUMP_KEY_PERM_TITLES, currentPermTitleResIds);
        bundle.putStringArrayList(JUMP_KEY_PERM_DESCS, currentPermDescs);
        bundle.putInt(JUMP_KEY_BUSINESS_TYPE, currentBusinessType);
        bundle.putInt(JUMP_KEY_SRC, currentType);

        Intent intent = new Intent(context, PermissionGuideActivityV2.class);
        // NEW_TASK lets a non-activity context start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.logError(TAG, e.toString());
        }
    }


    /**
     * 从设置页返回后，弹窗提示重新检测权限
     */
    private void showRecheckDialog() {
        // The dialog is built once and reused until one of its buttons or a cancel sets the field
        // to null, after which the next call builds a new one.
        if (recheckDialog == null) {
            recheckDialog = new DialogManager.DialogBuilder(this, PermissionGuideActivityV2.class)
                    .setMessageRes(R.string.permission_guide_recheck_dialog_title)
                    .setSecondaryMessageRes(R.string.permission_guide_recheck_dialog_desc)
                    .setPositiveButton(getString(R.string.permission_guide_recheck_dialog_positive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileLog.logInfo(TAG, "重新检查");
                                    // "Recheck" first records the user's claim for autostart (6)
                                    // or process protection (9). Those states may depend on that
                                    // claim. Then the cache is refreshed.
                                    switch (pendingPermission.get()) {
                                        case 6:
                                            AutoRunHelper.setClickAllowedAutoRun();
                                            break;
                                        case 9:
                                            ProcessProtectUtil.setHasClickAllowedProtectPermission();
                                            break;
                                        default:
                                            break;
                                    }
                                    doRecheck();
                                    recheckDialog = null;
                                    SoftUseUploadController.reportCount(33490, false);
                                }
                            })
                    .setNegativeButton(getString(R.string.permission_guide_recheck_dialog_negative),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    FileLog.logInfo(TAG, "继续开启");
                                    // "Continue" reopens the same page, which sets
                                    // waitingForResult again, so the dialog returns when the user
                                    // comes back.
                                    jumpToPermissionSettings(PermissionGuideActivityV2.this, requestedPermission);
                                    dialog.dismiss();
                                    recheckDialog = null;
                                    SoftUseUploadController.reportCount(33491, false);

                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            FileLog.logInfo(TAG, "onCancel，重新检测");
                            // Cancelling counts as a recheck, with its own counter.
                            doRecheck();
                            dialog.dismiss();
                            recheckDialog = null;
                            SoftUseUploadController.reportCount(33492, false);
                        }
                    })
                    .create(2);
        }

        // Guards against showing it twice if onRestart and onResume both reach this point before
        // the flag is cleared.
        if (recheckDialog.isShowing()) {
            FileLog.logInfo(TAG, "dialog is showing");
            return;
        }
        FileLog.logInfo(TAG, "really show dialog " + recheckDialog);

        recheckDialog.show();

    }

    private void doRecheck() {
        FileLog.logInfo(TAG, "doRecheck");
        // Both steps below run asynchronously. readJumpFromIntent reads pendingPermission when its
        // task runs, not when this method is called.
        AutoStartupReporter.reportAutoStartupVendorState();
        // 初始化所有权限状态
        refreshPermissionStates();
        readJumpFromIntent();
    }


    /**
     * 更新所有权限的状态
     */
    private synchronized void refreshPermissionStates() {
        // The method's lock only covers posting the task. The real work runs on a background
        // thread under the class lock, so overlapping refreshes run one after another.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (PermissionGuideActivityV2.class) {
                    // Each id is queried live and written to the shared cache. Every id posts a
                    // separate list refresh to the UI thread.
                    for (int permissionItem : perms) {
                        boolean granted = isPermissionGranted(permissionItem);
                        FileLog.logInfo(TAG, " Permission " + permissionItem + "    granted : " + granted);
                        PermissionGrantCache.setGranted(permissionItem, granted);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileLog.logInfo(TAG, "notifyDataSetChanged in onResume");
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                    // Only the first completed refresh records the baseline. Those states decide
                    // which ids later count as newly granted and which get exposure counters.
                    if (reportedPerms == null) {
                        reportedPerms = new SparseBooleanArray();
                        for (int permission : perms) {
                            boolean granted = PermissionGrantCache.isGranted(permission);
                            reportedPerms.put(permission, granted);
                            if (!granted) {
                                reportPermissionStat(permission);
                            }
                        }
                    }
                    // With autoBack true (the default), the screen reports and closes as soon as a
                    // refresh finds every id granted. finish is then called from this background
                    // thread.
                    if (isAllPermissionsGranted() && autoBack) {
                        reportPermissionResults();
                        resultCallback = null;
                        finish();
                    }
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        FileLog.logInfo(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        FileLog.logInfo(TAG, "finish");
        // Clears the shared grant cache so a later launch starts from fresh checks. Every exit
        // path in this class goes through finish.
        PermissionGrantCache.clearAll();
    }

}
