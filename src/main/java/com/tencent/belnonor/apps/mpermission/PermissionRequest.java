/*
 * Runs a runtime-permission request and reports the result once through
 * IPermissionRequestCallback. The builder collects the permissions, the callback and the dialog
 * text. The constructor resolves a checker, a title and a rationale for each permission, and an
 * optional rationale dialog config. request() fills the shared denied list through
 * checkPermissions(), may show the rationale dialog, and then guide() picks one of three routes: a
 * single bridge request, a chained system request, or the permission list activity. Each route
 * ends in checkCallback(), which rechecks the denied entries, drops the ones now granted and calls
 * onAllowed or onDenied; some shortcuts call onAllowed directly.
 */
package com.tencent.belnonor.apps.mpermission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.bridgerequest.BridgeRequest;
import com.tencent.belnonor.permission.bridgerequest.BridgeRequestManager;
import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.PermissionCheckerFactory;
import com.tencent.belnonor.permission.permissionchecker.checker.MPermissionChecker;
import com.tencent.belnonor.permission.rationale.authorized.AuthorizedConfig;
import com.tencent.belnonor.permission.rationale.authorized.AuthorizedManager;
import com.tencent.belnonor.apps.mpermission.rationale.list.PermissionRequestActivity;
import com.tencent.belnonor.apps.mpermission.rationale.list.PermissionRequestActivityCallback;
import com.tencent.belnonor.apps.mpermission.utils.PermissionUtil;
import com.tencent.belnonor.apps.mpermission.utils.SolutionUtils;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.FileScanConfig;
import com.tencent.wscl.wslib.platform.DismissListener;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.tencent.belnonor.apps.previewcontacts.widgets.LetterChangedListener;
import ur.SettingManager;
import vw.JceRequestDispatcher;
import bratetec.AppContextHolder;

/**
 * Holds the state of one permission request; mDeniedList, mPermissionState and the lookup maps are
 * filled by the request methods and read by the guide and callback steps.
 */
public class PermissionRequest {

    private static final String TAG = "PermissionRequest";
    /**
     * 申请的权限列表
     */
    private String[] mPermission;
    private boolean forceRationaleList;
    private boolean forceForbiddenRationaleList;

    /**
     * 被拒绝的权限列表
     */
    private CopyOnWriteArrayList<String> mDeniedList;
    /**
     * 用于M权限申请
     */
    private Activity mActivity;
    /**
     * Each check takes its context in this order: mActivity if set, then mContext, then
     * AppContextHolder.context.
     */
    private Context mContext;

    /**
     * May be null; every result call below tests it first, so a request without a callback runs
     * silently.
     */
    private IPermissionRequestCallback mCallback;

    /**
     * Kept in a field so that the anonymous callback created in requestToActivity can unregister
     * the same instance after it fires.
     */
    private PermissionRequestActivityCallback mActivityCallback;

    /**
     * 是否在申请前显示 Rationale tip
     */
    private boolean mShowRationaleFirst;
    /**
     * 是否显示授权窗口(Rationale tips)
     */
    private boolean mShowAuthorizedDialog;

    /**
     * 是否忽略授权窗口的取消
     */
    private boolean mIgnoreRationaleDialogCancel;

    /**
     * Stored as given and passed to the dialog config inverted, through
     * setCancelEnable(!mNonCancelable).
     */
    private boolean mNonCancelable;
    /**
     * rationale tips 授权窗口Config
     */
    private AuthorizedConfig mAuthorizedConfig;

    /**
     * Set by request() to the length of the permission array, empty entries included. guide()
     * compares it with 1 so that the single-request route is taken only when exactly one
     * permission was asked for. If two were asked and one is already granted, the denied list has
     * size 1 but this value is 2, so the list or chained route is used.
     */
    private int mInitPermissionNum;

    /**
     * 存放涉及到的权限的Checker
     */
    private ConcurrentHashMap<String, IPermissionChecker> mPermissionCheckerMap;

    /**
     * 存放需要List页面请求申请的权限
     */
    private ConcurrentHashMap<String, PermissionState> mPermissionState;
    /**
     * 存放需要List页面请求申请权限的Title
     */
    private ConcurrentHashMap<String, String> mPermissionTitle;
    /**
     * 存放需要List页面的请求申请权限里的 rationale
     */
    private ConcurrentHashMap<String, String> mPermissionRationale;

    /**
     * 强制显示权限申请说明列表，默认为false
     */
    private boolean forceOptionForRationale;

    /**
     * The steps must run in this order: init() creates the maps and checkers, and
     * generateDetailPermissionTitleAndRationale() then clears and fills those maps.
     */
    private PermissionRequest(PermissionRequestBuilder builder) {
        mPermission = builder.mPermission;
        mActivity = builder.mActivity;
        mContext = builder.mContext;
        mCallback = builder.mCallback;

        forceRationaleList = builder.forceRationaleList;
        forceForbiddenRationaleList = builder.forceForbiddenRationaleList;
        mIgnoreRationaleDialogCancel = builder.mIgnoreRationaleCancel;
        mNonCancelable = builder.mNonCancelable;
        // The rationale-first mode is kept only when the factory reports that the permissions need
        // the M or test checker; otherwise request() checks first and asks later.
        mShowRationaleFirst = builder.mShowRationaleFirst && PermissionCheckerFactory.needRunMAndTestChecker(mPermission);

        init();
        generateDetailPermissionTitleAndRationale(builder.mPermissionDetailRationale);

        // The dialog config exists only when rationale text or a rationale resource id was given;
        // otherwise mAuthorizedConfig stays null and mShowAuthorizedDialog stays false.
        if (!StringUtils.isEmpty(builder.mRationale) || builder.mRationaleResWithPermissions != 0) {
            mShowAuthorizedDialog = true;

            // An empty or missing title or button falls back to a string resource read through the
            // application context.
            String defaultTitle = TextUtils.isEmpty(builder.mTitle)
                    ? AppContextHolder.context.getString(R.string.str_warmtip_title) : builder.mTitle;
            String defaultBtn = TextUtils.isEmpty(builder.mBtn)
                    ? AppContextHolder.context.getString(R.string.permission_request_rationale_confirm) : builder.mBtn;
            mAuthorizedConfig = new AuthorizedConfig(defaultTitle,
                    builder.mRationale,
                    defaultBtn,
                    builder.mRationaleResWithPermissions,
                    new AuthorizedConfig.IAuthorizedCallback() {
                        // Used on the check-first path, where mDeniedList is already filled when
                        // the dialog is shown, so confirming goes straight to guide().
                        @Override
                        public void onNext() {
                            Logger.d(TAG, "Authorized dialog : onNext");
                            guide();
                        }

                        @Override
                        public void onCancel() {
                            Logger.d(TAG, "Authorized dialog : onCancel");
                            // A cancel normally reports the current state through checkCallback(),
                            // which rechecks and calls onDenied for whatever is still missing;
                            // with the ignore flag, the cancel is treated like a confirm.
                            if (!mIgnoreRationaleDialogCancel) {
                                checkCallback();
                            } else {
                                Logger.d(TAG, "mIgnoreRationaleDialogCancel");
                                guide();
                            }
                        }
                    });
            mAuthorizedConfig.setCancelEnable(!mNonCancelable);
        }

    }

    /**
     * Replaces the activity after build(); a rationale dialog is shown only when an activity is
     * present.
     */
    public PermissionRequest with(Activity activity) {
        mActivity = activity;
        return this;
    }

    private void init() {
        mDeniedList = new CopyOnWriteArrayList<>();
        mPermissionState = new ConcurrentHashMap<>();
        mPermissionTitle = new ConcurrentHashMap<>();
        mPermissionRationale = new ConcurrentHashMap<>();
        generateChecker();
    }

    /**
     * Blank entries get no checker, and checkPermissions() skips them as well, so they never reach
     * the denied list. Repeated permissions collapse into one map entry. ConcurrentHashMap rejects
     * null values, so the factory must return a checker for every non-blank permission.
     */
    private void generateChecker() {
        mPermissionCheckerMap = new ConcurrentHashMap<>();
        for (String permission : mPermission) {
            if (StringUtils.isEmpty(permission)) {
                continue;
            }
            mPermissionCheckerMap.put(permission, PermissionCheckerFactory.getPermissionChecker(permission));
        }
    }

    private void generateDetailPermissionTitleAndRationale(String[] permissionDetailRationale) {
        generatePermissionDetailTitle();
        generatePermissionDetailRationale(permissionDetailRationale);
    }

    /**
     * Resolves the title resource id for each requested permission through PermissionUtil and
     * stores the resulting text keyed by the permission string.
     */
    private void generatePermissionDetailTitle() {
        mPermissionTitle.clear();
        for (int i = 0; i < mPermission.length; i++) {
            mPermissionTitle.put(mPermission[i],
                    AppContextHolder.context.getString(PermissionUtil.getPermissionTitle(mPermission[i])));
        }
    }

    private void generatePermissionDetailRationale(String[] permissionDetailRationale) {
        mPermissionRationale.clear();
        // Detail rationales are used only when their count matches the permission count exactly.
        // For example, two permissions given with the single-string overload (one rationale) make
        // every permission fall back to the default rationale string.
        if (permissionDetailRationale != null && permissionDetailRationale.length == mPermission.length) {
            for (int i = 0; i < permissionDetailRationale.length; i++) {
                mPermissionRationale.put(mPermission[i], permissionDetailRationale[i]);
            }
        } else {
            for (String permission : mPermission) {
                mPermissionRationale.put(permission,
                        AppContextHolder.context.getString(R.string.str_default_permission_rationale));
            }
        }
    }

    /**
     * 权限申请入口
     */
    public void request() {
        // An empty array with a callback set is reported as allowed at once, without any check or
        // dialog.
        Logger.d(TAG, "PERMISSION REQUEST : " + mPermission);
        if ((mPermission == null || mPermission.length == 0) && mCallback != null) {
            mCallback.onAllowed();
            return;
        }

        // Recorded here rather than in the constructor, so guide() sees a value only after
        // request() has run.
        mInitPermissionNum = mPermission.length;

        // Check-first path: permissions are checked before anything is shown, and the dialog or
        // the guide appears only if something is missing.
        if (!mShowRationaleFirst) {
            checkPermissions();
            if (mDeniedList.size() == 0) {
                if (mCallback != null) {
                    mCallback.onAllowed();
                }
                return;
            }

            if (mShowAuthorizedDialog) {
                showAuthorized();
            } else {
                guide();
            }
        } else {
            // Rationale-first path: the constructor's dialog callback is replaced, so the
            // permission check happens only after the user has answered the dialog. When the
            // config is null, mShowAuthorizedDialog is false and the else branch below runs
            // instead.
            if (mAuthorizedConfig != null) {
                mAuthorizedConfig.setIAuthorizedCallback(new AuthorizedConfig.IAuthorizedCallback() {
                    @Override
                    public void onNext() {
                        checkPermissions();
                        if (mDeniedList.size() == 0) {
                            if (mCallback != null) {
                                mCallback.onAllowed();
                            }
                            return;
                        } else {
                            guide();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Even after a cancel the permissions are checked, so a set that is
                        // already fully granted still reports onAllowed; otherwise checkCallback()
                        // rechecks the denied entries and reports onDenied.
                        if (!mIgnoreRationaleDialogCancel) {
                            //拒绝 -> 继续检查
                            checkPermissions();
                            if (mDeniedList.size() == 0) {
                                if (mCallback != null) {
                                    mCallback.onAllowed();
                                }
                                return;
                            } else {
                                checkCallback();
                            }
                        } else {
                            Logger.d(TAG, "mIgnoreRationaleDialogCancel");
                            checkPermissions();
                            if (mDeniedList.size() == 0) {
                                if (mCallback != null) {
                                    mCallback.onAllowed();
                                }
                                return;
                            } else {
                                guide();
                            }
                        }
                    }
                });
            }
            if (mShowAuthorizedDialog) {
                showAuthorized();
            } else {
                // No dialog configured: behaves like the check-first path.
                checkPermissions();
                if (mDeniedList.size() == 0) {
                    if (mCallback != null) {
                        mCallback.onAllowed();
                    }
                    return;
                }
                guide();
            }
        }
    }

    /**
     * 仅检查权限，无其他操作。
     */
    public void justCheckPermission() {
        Logger.d(TAG, "PERMISSION REQUEST : " + mPermission);
        if ((mPermission == null || mPermission.length == 0) && mCallback != null) {
            mCallback.onAllowed();
            return;
        }

        checkPermissions();
        if (mDeniedList.size() == 0) {
            if (mCallback != null) {
                mCallback.onAllowed();
            }
            return;
        } else {
            if (mCallback != null) {
                // The callback receives the live denied list instance, not a copy.
                mCallback.onDenied(mDeniedList);
            }
        }
    }

    /**
     * 检查授权权限，获取被拒权限组
     */
    private void checkPermissions() {
        // Appends to mDeniedList without clearing it, so a second call adds entries again. Only
        // permissions that have a checker in the map are tested.
        Logger.d(TAG, "checkPermissions");

        Context context = mActivity != null ? mActivity
                : (mContext != null ? mContext : AppContextHolder.context);

        for (String permission : mPermission) {
            if (StringUtils.isEmpty(permission)) {
                continue;
            }

            if (mPermissionCheckerMap.containsKey(permission)
                    && mPermissionCheckerMap.get(permission) != null) {
                if (!mPermissionCheckerMap.get(permission).hasPermission(context, permission)) {
                    Logger.i(TAG, "add Denied permission : " + permission);
                    mDeniedList.add(permission);
                } else {
                    Logger.i(TAG," permission  already allowed : " + permission);
                }
            }
        }
    }

    /**
     * 过滤已授权的权限并回调结果
     */
    private void checkCallback() {
        Logger.d(TAG, "checkCallback");

        for (String permission : mDeniedList) {
            Context context = mActivity != null
                    ? mActivity : (mContext
                    != null ? mContext : AppContextHolder.context);

            if (mPermissionCheckerMap.get(permission).hasPermission(context, permission)) {
                Logger.d(TAG, "remove Denied permission : " + permission);
                // When the phone-state permission turns out to be granted,
                // DismissListener.dismiss() runs and the JceRequestDispatcher singleton is reset
                // before the entry is removed.
                if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    DismissListener.dismiss();
                    JceRequestDispatcher.getInstance().reset();
                    Log.i("FlutterModule", "PERMISSION CALLBACK: ");
                }
                // When read-storage access has been granted and LetterChangedListener.enabled is
                // set, a file pre-scan starts.
                if (permission.equals("android.permission.READ_EXTERNAL_STORAGE")) {
                    if (LetterChangedListener.enabled) {
                        preScanFile();
                    }
                }
                mDeniedList.remove(permission);
            }
        }

        // Reports onAllowed only when every denied entry has since been granted; otherwise
        // onDenied receives the remaining entries.
        if (mDeniedList.size() == 0) {
            if (mCallback != null) {
                mCallback.onAllowed();
            }
        } else {
            if (mCallback != null) {
                mCallback.onDenied(mDeniedList);
            }
        }
    }

    /**
     * Starts a scan using the root paths, exclusions, file types and minimum size from
     * FileScanConfig. If the value passed to onResult is 10 or less, a second scan with the same
     * settings runs before finishing; at 11 or more the caller finishes at once. Both routes end
     * by storing the same boolean setting as true.
     */
    private void preScanFile() {
        final Caller caller = new Caller();
        caller.startScan(new FileMgr.FileScanCallback() {
            @Override
            public void onResult(int i) {
                if (i <= 10) {
                    caller.scan(new FileMgr.FileScanCallback() {
                        @Override
                        public void onResult(int i) {
                            caller.finish();
                            SettingManager.getInstance().putBoolean("FILE_WECHAT_FILE_FIRST_SCANNER_FINISH", true);
                        }
                    }, FileScanConfig.getInstance().getRootPaths(), FileScanConfig.getInstance().getExcludePaths(),
                            FileScanConfig.getInstance().getFileTypes(), FileScanConfig.getInstance().getMinSize());
                } else {
                    caller.finish();
                    SettingManager.getInstance().putBoolean("FILE_WECHAT_FILE_FIRST_SCANNER_FINISH", true);
                }
            }
        }, FileScanConfig.getInstance().getRootPaths(), FileScanConfig.getInstance().getExcludePaths(),
                FileScanConfig.getInstance().getFileTypes(), FileScanConfig.getInstance().getMinSize());
    }

    /**
     * 生成权限信息及申请方式
     */
    private void generatePermissionState() {
        // Builds one PermissionState per denied permission, keyed by permission. Entries from an
        // earlier run are overwritten but never removed.
        if (mDeniedList == null || mDeniedList.size() == 0) {
            return;
        }

        for (String permission : mDeniedList) {
            PermissionState permissionState = new PermissionState(permission,
                    mPermissionTitle.get(permission),
                    mPermissionRationale.get(permission),
                    getGuideType(permission),
                    false);
            mPermissionState.put(permission, permissionState);
        }
    }

    /**
     * 选择权限请求方式
     *
     * 选择权限列表或者智能进行弹窗申请
     */
    private void guide() {
        // The route depends on the denied count, the original count and the guide types. For
        // example, a single denied permission from a single request goes to the bridge with its
        // own type; several permissions that are all type 1 go into one chained system request;
        // any mix goes to the list activity.
        generatePermissionState();
        if (mDeniedList.size() == 1 && !forceOptionForRationale && mInitPermissionNum == 1) {
            Logger.d(TAG, "single request");
            BridgeRequestManager.getInstance().request(new BridgeRequest(mDeniedList.get(0), new BridgeRequest.BridgeRequestCallback() {
                @Override
                public void onBridgeRequestCallback() {
                    Logger.d(TAG, "onBridgeRequestCallback");

                    // Guide type 3 is only logged here; the result is rechecked through
                    // checkCallback() whatever the type.
                    if (mDeniedList.size() > 0 && getGuideType(mDeniedList.get(0)) == 3) {
                        Logger.d(TAG, "TYPE :  AUTO_GUIDE");
                    }
                    checkCallback();
                }
            }, getGuideType(mDeniedList.get(0))));
        } else {
            ArrayList<String> onlyMAvailablePermissions = new ArrayList<>();
            for (String key : mPermissionState.keySet()) {
                Logger.d(TAG, "permission : " + key + "  guideType : " + mPermissionState.get(key).guideType);
                if (mPermissionState.get(key).guideType == 1) {
                    onlyMAvailablePermissions.add(key);
                }
            }

            // Counts against mPermissionState rather than mDeniedList. For example, CAMERA and
            // LOCATION both of type 1 give 2 == 2 and a chained request, while LOCATION of type 2
            // gives 1 != 2 and goes to the list activity.
            if (onlyMAvailablePermissions.size() == mPermissionState.size()) {
                Logger.d(TAG, "all M requests");
                singleGuidePermissionRequest(1, new BridgeRequest.BridgeRequestCallback() {
                    @Override
                    public void onBridgeRequestCallback() {
                        Logger.d(TAG, "onBridgeRequestCallback");
                        checkCallback();
                    }
                }, mDeniedList.toArray(new String[mDeniedList.size()]));
            } else {
                Logger.d(TAG, "mixed multiple requests");
                ArrayList<PermissionState> collection = new ArrayList<>(mPermissionState.values());
                requestToActivity(collection);
            }
        }
    }

    private void requestToActivity(ArrayList<PermissionState> permissionList) {
        Context context = mActivity != null
                ? mActivity : (mContext != null ? mContext : AppContextHolder.context);
        // The result callback is registered before the list activity is launched, so a result sent
        // as soon as the activity finishes still reaches checkCallback(). The callback unregisters
        // itself after its first call.
        mActivityCallback = new PermissionRequestActivityCallback(context, new PermissionRequestActivityCallback.Callback() {
            @Override
            public void onCallback() {
                Logger.d(TAG, "PermissionRequestActivity call back");
                checkCallback();
                mActivityCallback.unRegister();
            }
        });
        mActivityCallback.register();
        PermissionRequestActivity.permissionListRequest(permissionList);
    }

    /**
     * Rationale Tip 弹窗触发
     */
    private void showAuthorized() {
        // Without an activity no dialog is shown, and guiding goes on.
        if (mActivity != null) {
            // On the rationale-first path the list passed here can still be empty, because the
            // check runs after the dialog.
            AuthorizedManager.showDialog(mActivity, mAuthorizedConfig, mDeniedList);
        } else {
            // An empty list means the check has not run yet, as on the rationale-first path; it
            // runs now, and a fully granted set is reported as allowed.
            if (mDeniedList.size() == 0) {
                checkPermissions();
                if (mDeniedList.size() == 0) {
                    if (mCallback != null) {
                        mCallback.onAllowed();
                    }
                    return;
                }
            }
            guide();
        }
    }

    /**
     * 组合链式权限申请
     *
     * @param guideType             权限申请方式（目前只传入 1）
     * @param bridgeRequestCallback 申请完毕的回调
     * @param permissions           权限数组
     */
    private void singleGuidePermissionRequest(int guideType, BridgeRequest.BridgeRequestCallback bridgeRequestCallback, String... permissions) {
        // Wraps all permissions in one BridgeRequest with the given type, unlike the
        // single-permission constructor used in guide().
        BridgeRequestManager.getInstance().request(new BridgeRequest(permissions, bridgeRequestCallback, guideType));
    }

    /**
     * 返回权限申请方式
     *
     * API >= 23 且为 Dangerous Permission，未被永久拒绝且尚未授权 -> 1 (M)
     * 否则有自动引导方案 -> 3 (AutoGuide)，没有 -> 2 (AutoGuidePage)
     *
     * @param permission  ： 权限String
     * @return  返回Guide type
     */
    private int getGuideType(String permission) {
        // Worked cases: on API 30, a dangerous permission that is neither never-ask nor granted
        // gives 1. The same permission already granted, or any permission on API 22, gives 3 when
        // an auto-guide solution exists and 2 otherwise. The granted test uses a new
        // MPermissionChecker, not the checker stored in the map.
        int sdkGuideType = Build.VERSION.SDK_INT >= 23 ? 1 : 0;
        boolean isDangerousPermission = PermissionUtil.isDangerousPermission(permission);
        Logger.d(TAG, "SDK_INT : " + Build.VERSION.SDK_INT + " isDangerousPermission : " + isDangerousPermission);

        Context context = (mActivity != null ? mActivity : (mContext != null ? mContext : AppContextHolder.context));

        if (sdkGuideType != 1 || !isDangerousPermission || isMAndAlwaysDeniedPermission(permission)
                || new MPermissionChecker().hasPermission(context, permission)) {
            if (SolutionUtils.hasAutoGuideSolution(permission)) {
               return 3;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    public static boolean isMAndAlwaysDeniedPermission(String permission) {
        Logger.d(TAG, "isMAndAlwaysDeniedPermission");
        // Below API 23 there is no never-ask state, so the result is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean permissionAndHasDeniedAndNeverAsk = PermissionUtil.hasMPermissionHasDeniedAndNeverAsk(permission);
            if (permissionAndHasDeniedAndNeverAsk) {
                Logger.i(TAG, "Has Denied And Never to ASK : " + permission);
            }
            return permissionAndHasDeniedAndNeverAsk;
        }

        return false;
    }

    /**
     * Gets at most one result per request path; onDenied receives the request's own denied list.
     */
    public interface IPermissionRequestCallback {
        /**
         * 权限已授权
         */
        void onAllowed();

        /**
         * 权限被拒
         */
        void onDenied(List<String> deniedPermission);
    }

    /**
     * build() does no validation; permissions() must be set first, because the constructor
     * iterates the permission array.
     */
    public static final class PermissionRequestBuilder {
        private String[] mPermission;
        private Activity mActivity;
        private Context mContext;
        private IPermissionRequestCallback mCallback;

        private boolean mShowRationaleFirst;
        private boolean mIgnoreRationaleCancel;

        private String mTitle;
        private String mBtn;
        private String mRationale;
        private int mRationaleResWithPermissions;
        private String[] mPermissionDetailRationale;

        private boolean forceRationaleList;
        private boolean forceForbiddenRationaleList;

        private boolean mNonCancelable;

        /**
         * 触发权限申请前，先显示Rationale提示
         */
        public PermissionRequestBuilder showRationaleFirst() {
            mShowRationaleFirst = true;
            return this;
        }

        /**
         * Stores the varargs array as passed; its length also sets how many detail rationales are
         * accepted.
         */
        public PermissionRequestBuilder permissions(String... permissions) {
            mPermission = permissions;
            return this;
        }

        public PermissionRequestBuilder with(Activity activity) {
            mActivity = activity;
            return this;
        }

        /**
         * Used only when no activity is set, as the second choice in the context fallback.
         */
        @Deprecated
        public PermissionRequestBuilder withContext(Context context) {
            mContext = context;
            return this;
        }

        public PermissionRequestBuilder rationaleTips(String tips) {
            mRationale = tips;
            return this;
        }

        public PermissionRequestBuilder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The resource is resolved immediately through the application context, not when the
         * dialog is shown.
         */
        public PermissionRequestBuilder title(int titleStringRes) {
            mTitle = AppContextHolder.context.getString(titleStringRes);
            return this;
        }

        public PermissionRequestBuilder button(String btn) {
            mBtn = btn;
            return this;
        }

        public PermissionRequestBuilder button(int btnStringRes) {
            mBtn = AppContextHolder.context.getString(btnStringRes);
            return this;
        }

        public PermissionRequestBuilder rationaleTips(int tipsStringRes) {
            mRationale = AppContextHolder.context.getString(tipsStringRes);
            return this;
        }

        /**
         * Any non-zero id turns the rationale dialog on, even without rationale text.
         */
        public PermissionRequestBuilder rationaleTipsWithPermission(int tipsStringResWithPermission) {
            mRationaleResWithPermissions = tipsStringResWithPermission;
            return this;
        }

        public PermissionRequestBuilder permissionDetailRationale(String rationale) {
            // Yields a one-element array, so it matches only a request for a single permission;
            // otherwise the defaults are used.
            mPermissionDetailRationale = new String[]{rationale};
            return this;
        }

        public PermissionRequestBuilder ignoreRationaleDialogCancel() {
            // Makes a dialog cancel continue into the guide instead of reporting the current
            // result.
            mIgnoreRationaleCancel = true;
            return this;
        }

        public PermissionRequestBuilder nonCancelable() {
            mNonCancelable = true;
            return this;
        }

        public PermissionRequestBuilder permissionDetailRationale(String... permissionDetailRationale) {
            mPermissionDetailRationale = permissionDetailRationale;
            return this;
        }

        public PermissionRequestBuilder forceForbiddenRationaleList(boolean forceRationaleList) {
            return this;
        }

        public PermissionRequestBuilder forceRationaleList(boolean forceRationaleList) {
            this.forceRationaleList = forceRationaleList;
            return this;
        }

        /**
         * Resource ids whose text resolves to empty are dropped, so the array can end up shorter
         * than the permission list. For example, three ids with one empty text give two strings
         * for three permissions, and every permission then gets the default rationale. If nothing
         * remains, any earlier value is kept.
         */
        public PermissionRequestBuilder permissionDetailRationale(int[] permissionDetailRationale) {
            if (permissionDetailRationale != null) {
                ArrayList<String> permissionDetailRationaleStringList = new ArrayList<>();
                for (int permissionDetailRationaleRes : permissionDetailRationale) {
                    String permissionDrtail = AppContextHolder.context.getString(permissionDetailRationaleRes);
                    if (!StringUtils.isEmpty(permissionDrtail)) {
                        permissionDetailRationaleStringList.add(permissionDrtail);
                    }
                }
                if (permissionDetailRationaleStringList.size() != 0) {
                    mPermissionDetailRationale = permissionDetailRationaleStringList.toArray(new String[permissionDetailRationaleStringList.size()]);
                }
            }
            return this;
        }

        public PermissionRequestBuilder callback(IPermissionRequestCallback callback) {
            mCallback = callback;
            return this;
        }

        public PermissionRequest build() {
            // Settings are copied into the request here, so changing the builder afterwards does
            // not affect an already-built request.
            return new PermissionRequest(this);
        }
    }


}
