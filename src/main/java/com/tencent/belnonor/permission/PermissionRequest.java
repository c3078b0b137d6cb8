/*
 * Runs an Android runtime-permission request from start to callback. A builder gathers the
 * permissions, texts and flags, and the private constructor builds a checker per permission, a
 * title and rationale per permission, and, when rationale text is given, an authorized-dialog
 * config. request() checks which permissions are denied (before or after that dialog, depending on
 * the rationale-first flag) and then guide() picks a path: one bridge request for a single
 * permission, one batched bridge request when every denied permission has guide type 1, or a list
 * activity otherwise. Each path ends in checkCallback(), which rechecks the denied list and
 * reports onAllowed or onDenied.
 */
package com.tencent.belnonor.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.AppContext;
import app.recommend.fetch.SharkNetworkManager;

import com.tencent.belnonor.permission.bridgerequest.BridgeRequest;
import com.tencent.belnonor.permission.bridgerequest.BridgeRequestManager;
import com.tencent.belnonor.permission.permissionchecker.IPermissionChecker;
import com.tencent.belnonor.permission.permissionchecker.PermissionCheckerFactory;
import com.tencent.belnonor.permission.permissionchecker.checker.MPermissionChecker;
import com.tencent.belnonor.permission.rationale.authorized.AuthorizedConfig;
import com.tencent.belnonor.permission.rationale.authorized.AuthorizedManager;
import com.tencent.belnonor.permission.rationale.list.PermissionRequestActivity;
import com.tencent.belnonor.permission.rationale.list.PermissionRequestActivityCallback;
import com.tencent.belnonor.permission.utils.PermissionUtil;
import com.tencent.belnonor.apps.mpermission.utils.SolutionUtils;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 权限申请Request方法
 */
public class PermissionRequest {

    private static final String TAG = "PermissionRequest";

    /**
     * Kept as a field so its own onCallback can reach it and unregister after the list activity
     * reports back.
     */
    private PermissionRequestActivityCallback mActivityCallback;

    /**
     * Preferred context for checks; only a non-null Activity lets showAuthorized() show the
     * dialog, otherwise the dialog is skipped.
     */
    private Activity mActivity;

    private IPermissionRequestCallback mCallback;

    /**
     * warm tip
     */

    private boolean mShowAuthorizedDialog;

    /**
     * 点击权限决策弹窗返回
     */
    private boolean mIgnoreRationaleDialogCancel;

    /**
     * 不可取消
     */
    private boolean mNonCancelable;

    /**
     * 强制显示权限列表
     */
    private boolean forceRationaleList;


    /**
     * 强制屏蔽权限列表
     */
    private boolean forceForbiddenRationaleList;

    /**
     * Only read by guide(); when true the single-permission path is never taken, even for one
     * denied permission.
     */
    private boolean forceOptionForRationale;


    /**
     * 应首先解释理由，然后再申请
     */
    private boolean mShowRationaleFirst;


    /**
     * Requested permissions in caller order; the per-permission rationale array is matched to it
     * by index.
     */
    private String[] mPermission;


    /**
     * 初始请求权限数
     */
    private int mInitPermissionNum;

    /**
     * When non-empty, shown as a long toast every time guide() runs.
     */
    private String mRationaleFloatTips;

    /**
     * Filled by checkPermissions() and trimmed by checkCallback(); whatever remains is handed to
     * onDenied. Copy-on-write lets checkCallback() remove entries while looping over it.
     */
    private CopyOnWriteArrayList<String> mDeniedList;


    /**
     * One entry per denied permission, built by generatePermissionState(); guide() reads its guide
     * types and passes its values to the list activity.
     */
    private ConcurrentHashMap<String, PermissionState> mPermissionState;

    private ConcurrentHashMap<String, String> mPermissionTitle;
    private ConcurrentHashMap<String, String> mPermissionRationale;

    /**
     * Null unless the builder got non-blank rationale text or a non-zero rationale resource.
     */
    private AuthorizedConfig mAuthorizedConfig;

    private Context mContext;

    /**
     * Blank permissions get no entry, so checkPermissions() and checkCallback() never see them.
     */
    private ConcurrentHashMap<String, IPermissionChecker> mPermissionCheckerMap;

    /**
     * Changes the context used for checks, guide types and the authorized dialog after build().
     */
    public PermissionRequest with(Activity activity) {
        this.mActivity = activity;
        return this;
    }


    /**
     * Copies builder state, then builds checkers, titles and rationales; the dialog config is made
     * last so its callbacks can reach the fields set above.
     */
    private PermissionRequest(PermissionRequestBuilder builder) {
        this.mPermission = builder.mPermission;
        this.mActivity = builder.mActivity;
        this.mContext = builder.mContext;
        this.mCallback = builder.mCallback;
        this.mRationaleFloatTips = builder.mRationaleFloatTips;

        this.forceRationaleList = builder.forceRationaleList;
        this.forceForbiddenRationaleList = builder.forceForbiddenRationaleList;

        this.mIgnoreRationaleDialogCancel = builder.mIgnoreRationaleCancel;
        this.mNonCancelable = builder.mNonCancelable;

        // Rationale-first is only kept when the factory reports the permission set needs that
        // checker; otherwise the normal check-first flow runs.
        this.mShowRationaleFirst = builder.mShowRationaleFirst && PermissionCheckerFactory.needRunMAndTestChecker(this.mPermission);
        init();
        generateDetailPermissionTitleAndRationale(builder.mPermissionDetailRationale);
        // Either plain rationale text or a resource id is enough to turn the authorized dialog on.
        if (!StringUtil.isBlank(builder.mRationale) || builder.mRationaleResWithPermissions != 0) {
            mShowAuthorizedDialog = true;

            String title = TextUtils.isEmpty(builder.mTitle) ? AppContext.context.getString(R.string.str_warmtip_title) : builder.mTitle;
            String btn = TextUtils.isEmpty(builder.mBtn) ? AppContext.context.getString(R.string.permission_request_rationale_confirm) : builder.mBtn;
            // Default dialog callback for the check-first flow: the denied list is already filled,
            // so continuing goes to guide() and cancelling reports the current result unless
            // cancel is set to be ignored.
            mAuthorizedConfig = new AuthorizedConfig(title, builder.mRationale,
                    btn, builder.mRationaleResWithPermissions, new AuthorizedConfig.IAuthorizedCallback() {
                @Override
                public void onNext() {
                    FileLog.logInfo(TAG, "Authorized dialog : onNext");
                    guide();
                }

                @Override
                public void onCancel() {
                    FileLog.logInfo(TAG, "Authorized dialog : onCancel");
                    if (!mIgnoreRationaleDialogCancel) {
                        checkCallback();
                    } else {
                        FileLog.logInfo(TAG, "mIgnoreRationaleDialogCancel");
                        guide();
                    }
                }
            });

            // A non-cancelable request makes the dialog refuse cancel.
            mAuthorizedConfig.setCancelEnable(!mNonCancelable);

        }
    }


    /**
     * Containers are created before generateDetailPermissionTitleAndRationale() fills them; the
     * checker map is built from mPermission, so the builder must have set permissions.
     */
    private void init() {
        mDeniedList = new CopyOnWriteArrayList<>();
        mPermissionState = new ConcurrentHashMap<String, PermissionState>();
        mPermissionTitle = new ConcurrentHashMap<String, String>();
        mPermissionRationale = new ConcurrentHashMap<String, String>();
        generateChecker();
    }

    /**
     * 获取vendor checker map
     */
    private void generateChecker() {
        mPermissionCheckerMap = new ConcurrentHashMap<>();
        // Each non-blank permission gets its own checker from the factory.
        for (String permission : mPermission) {
            if (!StringUtil.isBlank(permission)) {
                mPermissionCheckerMap.put(permission, PermissionCheckerFactory.getPermissionChecker(permission));
            }
        }
    }


    /**
     * 获取某权限的title与决策文案
     */
    private void generateDetailPermissionTitleAndRationale(String[] detailRationale) {
        generatePermissionDetailTitle();

        generatePermissionDetailRationale(detailRationale);

    }


    /**
     * 生成详细权限title
     */
    private void generatePermissionDetailTitle() {
        mPermissionTitle.clear();
        for (int i = 0; i < mPermission.length; i++) {
            mPermissionTitle.put(mPermission[i], PermissionUtil.getPermissionTitle(mPermission[i]));
        }
    }

    /**
     * 生成详细权限decision
     */
    private void generatePermissionDetailRationale(String[] detailRationale) {
        mPermissionRationale.clear();
        // Per-permission texts are used only when their count equals the permission count; for
        // example two permissions with one rationale give both the default rationale.
        if (detailRationale != null && detailRationale.length == mPermission.length) {
            for (int i = 0; i < detailRationale.length; i++) {
                mPermissionRationale.put(mPermission[i], detailRationale[i]);
            }
        } else {
            for (String permission : mPermission) {
                mPermissionRationale.put(permission, AppContext.context.getString(R.string.str_default_permission_rationale));
            }
        }
    }

    /**
     * permission request
     */
    public void request() {
        FileLog.logInfo(TAG, "PERMISSION REQUEST : " + mPermission);

        // An empty request counts as fully allowed without any check or UI.
        if ((mPermission == null || mPermission.length == 0) && mCallback != null) {
            mCallback.onAllowed();
            return;
        }

        // Remembered before any filtering so guide() can tell a one-permission request from a
        // larger one that has only one left denied.
        mInitPermissionNum = mPermission.length;

        // Check-first flow: denied permissions are found before any dialog, so a fully granted
        // request never shows UI.
        if (!mShowRationaleFirst) {
            checkPermissions();
            if (mDeniedList.size() == 0) {
                if (mCallback != null) {
                    mCallback.onAllowed();
                }
                return;
            }
            // The dialog's default callback then continues with guide() or reports.
            if (mShowAuthorizedDialog) {
                showAuthorized();
                return;
            }
            guide();
        } else {
            // 未设置决策文案时不存在授权弹窗配置
            if (mAuthorizedConfig != null) {
                // Rationale-first flow: the dialog comes before any check, so its callbacks are
                // replaced with ones that check first and only guide or report when something is
                // still denied.
                mAuthorizedConfig.setIAuthorizedCallback(new AuthorizedConfig.IAuthorizedCallback() {
                    @Override
                    public void onNext() {
                        checkPermissions();
                        if (mDeniedList.size() == 0) {
                            if (mCallback != null) {
                                mCallback.onAllowed();
                            }
                            return;
                        }
                        guide();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel without the ignore flag reports onDenied with whatever is still
                        // denied; with the flag it guides as if confirmed.
                        if (!mIgnoreRationaleDialogCancel) {
                            checkPermissions();
                            if (mDeniedList.size() == 0) {
                                if (mCallback != null) {
                                    mCallback.onAllowed();
                                }
                                return;
                            }
                            checkCallback();
                        } else {
                            FileLog.logInfo(TAG, "mIgnoreRationaleDialogCancel");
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
                });
            }
            // Without an Activity, showAuthorized() falls back to checking and guiding itself.
            if (mShowAuthorizedDialog) {
                showAuthorized();
            } else {
                // No rationale was configured, so rationale-first behaves like the check-first
                // flow.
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
     * just check permission
     */
    public void justCheckPermission() {
        FileLog.logInfo(TAG, "PERMISSION REQUEST : " + mPermission);

        // Check-only variant: reports the current grant state at once and never shows dialogs,
        // toasts or system prompts.
        if ((mPermission == null || mPermission.length == 0) && mCallback != null) {
            mCallback.onAllowed();
            return;
        }
        checkPermissions();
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
     * Context falls back from the Activity to the builder context to the application context. Adds
     * each denied permission to mDeniedList without clearing it first.
     */
    private void checkPermissions() {
        Context checkContext = mActivity != null ? mActivity : mContext;
        checkContext = checkContext != null ? checkContext : AppContext.context;

        FileLog.logInfo(TAG, "checkPermissions");
        for (String permission : mPermission) {
            if (!StringUtil.isBlank(permission)) {
                // Permissions without a checker are neither denied nor granted, so they never
                // block onAllowed.
                if (mPermissionCheckerMap.containsKey(permission) && mPermissionCheckerMap.get(permission) != null) {
                    if (!mPermissionCheckerMap.get(permission).hasPermission(checkContext, permission)) {
                        FileLog.logError(TAG, "add Denied permission : " + permission);
                        mDeniedList.add(permission);
                    } else {
                        FileLog.logError(TAG, " permission  already allowed : " + permission);
                    }
                }

            }

        }
    }

    /**
     * 检查回调
     * 剔除已允许的权限
     * 剩余权限允许申请回调，若无剩余权限，回调完全允许
     */
    private void checkCallback() {
        //检查已允许的权限
        FileLog.logInfo(TAG, "checkCallback");
        // Rechecks after the user acted; for example requesting CAMERA and RECORD_AUDIO and
        // granting only CAMERA leaves RECORD_AUDIO, so onDenied gets that one permission.
        for (String permission : mDeniedList) {
            Context checkContext = mActivity != null ? mActivity : mContext;
            checkContext = checkContext == null ? AppContext.context : checkContext;
            // Only denied permissions are looped over, and each of them had a checker when it was
            // added.
            if (mPermissionCheckerMap.get(permission).hasPermission(checkContext, permission)) {
                FileLog.logInfo(TAG, "remove Denied permission : " + permission);
                // Granting phone state also releases the SharkNetworkManager instance, besides
                // clearing the entry, so the next request is built with the device ids now
                // readable (PlatformInfo reads them anew on every call).
                if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    SharkNetworkManager.getInstance().release();
                }
                mDeniedList.remove(permission);
            }
        }

        //剩余未授权的为拒绝的权限
        if (mDeniedList.size() == 0) {
            // Empty means every permission once denied is now granted.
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
     * 生成权限类型
     */
    private void generatePermissionState() {
        // Builds one state per denied permission with its title, rationale and guide type;
        // hasAutoGuided starts false.
        if (mDeniedList == null || mDeniedList.size() == 0) {
            return;

        }
        for (String permission : mDeniedList) {
            PermissionState permissionState = new PermissionState(permission,
                    mPermissionTitle.get(permission), mPermissionRationale.get(permission),
                    getGuideType(permission), false);
            mPermissionState.put(permission, permissionState);
        }
    }

    /**
     * States are built first because both multi-permission branches below read mPermissionState.
     */
    private void guide() {
        generatePermissionState();
        // 系统授权时的浮层提示
        if (!TextUtils.isEmpty(mRationaleFloatTips)) {
            Toast.makeText(AppContext.context, mRationaleFloatTips, Toast.LENGTH_LONG).show();
        }
        //单个权限
        if (mDeniedList.size() == 1 && !forceOptionForRationale && mInitPermissionNum == 1) {
            // One permission requested and still denied goes straight to a bridge request with
            // that permission's guide type.
            FileLog.logInfo(TAG, "single request");
            BridgeRequestManager.getInstance().request(new BridgeRequest(mDeniedList.get(0), new
                    BridgeRequest.BridgeRequestCallback() {
                        @Override
                        public void onBridgeRequestCallback() {
                            FileLog.logInfo(TAG, "onBridgeRequestCallback");
                            // Type 3 is only logged here; the outcome still comes from
                            // checkCallback().
                            if (mDeniedList.size() > 0 && getGuideType(mDeniedList.get(0)) == 3) {
                                FileLog.logInfo(TAG, "TYPE :  AUTO_GUIDE");
                            }
                            checkCallback();
                        }
                    }, getGuideType(mDeniedList.get(0))));
        } else {//多个
            //全M
            ArrayList<String> mAll = new ArrayList<>();
            // Collects the denied permissions whose guide type is 1.
            for (String p : mPermissionState.keySet()) {
                FileLog.logInfo(TAG, "permission : " + p + "  guideType : " + mPermissionState.get(p).guideType);
                if (mPermissionState.get(p).guideType == 1) {
                    mAll.add(p);
                }
            }
            // When every state is type 1, all denied permissions go in one bridge request; any
            // other type sends the whole list to the list activity.
            if (mAll.size() == mPermissionState.size()) {
                FileLog.logInfo(TAG, "all M requests");
                singleGuidePermissionRequest(1, new BridgeRequest.BridgeRequestCallback() {
                    @Override
                    public void onBridgeRequestCallback() {
                        FileLog.logInfo(TAG, "onBridgeRequestCallback");
                        checkCallback();
                    }
                }, mDeniedList.toArray(new String[mDeniedList.size()]));
            } else {
                FileLog.logInfo(TAG, "mixed multiple requests");
                // Mixed guide types: the list activity shows every denied permission and handles
                // each by its own type.
                ArrayList<PermissionState> mPermissionStateList = new ArrayList<>(
                        mPermissionState.values());

                requestToActivity(mPermissionStateList);
            }
        }
    }

    /**
     * 权限列表弹窗引导
     */
    private void requestToActivity(ArrayList<PermissionState> mPermissionStateList) {
        // Same Activity, builder context, application context fallback as the checks.
        final Context context = mActivity != null ? mActivity : mContext;
        Context contextReal = context == null ? AppContext.context : context;
        mActivityCallback = new PermissionRequestActivityCallback(contextReal, new PermissionRequestActivityCallback.Callback() {
            @Override
            public void onCallback() {
                FileLog.logInfo(TAG, "PermissionRequestActivity call back");
                checkCallback();
                mActivityCallback.unRegister();
            }
        });

        // Registered before the activity starts so its result is not missed; unregistered once it
        // fires.
        mActivityCallback.register();
        PermissionRequestActivity.permissionListRequest(mPermissionStateList);
    }


    /**
     * show authorized dialog
     */
    private void showAuthorized() {
        // The dialog needs an Activity. With only a Context, the dialog is skipped and guiding goes on.
        if (mActivity != null) {
            // The dialog gets the denied list, which is empty in the rationale-first flow since no
            // check has run yet.
            AuthorizedManager.showDialog(mActivity, mAuthorizedConfig, mDeniedList);
        } else {
            // An empty list here means the rationale-first flow skipped the dialog, so permissions
            // are checked now; in the check-first flow the list is already filled and checking
            // again is skipped.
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
     * 以同一引导类型申请权限
     */
    private void singleGuidePermissionRequest(int guideType, BridgeRequest.BridgeRequestCallback callback, String... permissions) {
        // Every given permission shares one guide type in a single bridge request.
        BridgeRequestManager.getInstance().request(new BridgeRequest(permissions, callback, guideType));
    }

    /**
     * onAllowed runs when nothing is left denied, onDenied with the permissions still denied.
     */
    public interface IPermissionRequestCallback {
        void onAllowed();

        void onDenied(List<String> permissionList);
    }

    /**
     * 申请类型：
     * 1.the typeMGuide,
     * 2.bridge agent page
     * 3.auto guide
     */

    private int getGuideType(String permission) {

        // Type 1 is only possible from API 23, where runtime permissions exist.
        int typeMGuide = (Build.VERSION.SDK_INT >= 23) ? 1 : 0;

        boolean isDangerousPermission = PermissionUtil.isDangerousPermission(permission);

        FileLog.logInfo(TAG, "SDK_INT : " + Build.VERSION.SDK_INT + " isDangerousPermission : " + isDangerousPermission);

        Context checkContext = mActivity != null ? mActivity : mContext;
        checkContext = checkContext != null ? checkContext : AppContext.context;

        // A dangerous permission on API 23+ gets type 1 while it is both not marked never-ask and
        // not yet granted.
        if (typeMGuide != 0 && isDangerousPermission) {
            // For example CAMERA on API 30 that was denied with never-ask cannot use type 1, so it
            // falls to 3 or 2 below.
            if (!isMAndAlwaysDeniedPermission(permission) && !new MPermissionChecker().hasPermission(checkContext, permission)) {
                return 1;
            } else {
                // Falls back to auto guide when a solution exists for this permission, otherwise
                // type 2.
                return (SolutionUtils.hasAutoGuideSolution(permission)) ? 3 : 2;
            }
        } else {
            // Below API 23 or for non-dangerous permissions, the choice is only auto guide or type
            // 2.
            if (SolutionUtils.hasAutoGuideSolution(permission)) {
                return 3;
            } else {
                return 2;
            }
        }
    }

    /**
     * Static so other code can ask without building a request.
     */
    public static boolean isMAndAlwaysDeniedPermission(String permission) {
        FileLog.logInfo(TAG, "isMAndAlwaysDeniedPermission");
        // Below API 23 there is no never-ask state, so the answer is always false.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean isDeniedAndNoTips = PermissionUtil.hasMPermissionHasDeniedAndNeverAsk(permission);
            if (isDeniedAndNoTips) {
                FileLog.logError(TAG, "Has Denied And Never to ASK : " + permission);
            }
            return isDeniedAndNoTips;
        } else {
            return false;
        }
    }

    /**
     * builder
     */
    public final static class PermissionRequestBuilder {

        /**
         * 点击权限决策弹窗返回
         */
        private boolean mIgnoreRationaleCancel;

        /**
         * 不可取消
         */
        private boolean mNonCancelable;

        /**
         * 强制显示权限列表
         */
        private boolean forceRationaleList;


        /**
         * 强制屏蔽权限列表
         */
        private boolean forceForbiddenRationaleList;

        /**
         * 必须赋值的参数
         */

        private IPermissionRequestCallback mCallback;
        /**
         * Required; the constructor loops over it when building checkers and texts.
         */
        private String[] mPermission;


        /**
         * Empty title or button text falls back to default string resources in the constructor.
         */
        private String mTitle;

        private String mBtn;

        private String mRationale;
        /**
         * Zero means unset; any non-zero id turns on the authorized dialog.
         */
        @StringRes
        private int mRationaleResWithPermissions;
        private Activity mActivity;
        private Context mContext;


        /**
         * Must match the permission count in length, or every permission gets the default
         * rationale.
         */
        private String[] mPermissionDetailRationale;


        /**
         * 应首先解释理由，然后再申请
         */
        private boolean mShowRationaleFirst;

        /**
         * Only takes effect when the checker factory agrees for the chosen permissions.
         */
        public PermissionRequestBuilder showRationaleFirst() {
            mShowRationaleFirst = true;
            return this;
        }

        /**
         * 请求的系统权限
         *
         * @param permissions
         * @return
         */
        public PermissionRequestBuilder permissions(String... permissions) {
            // Order matters when per-permission rationales are given.
            this.mPermission = permissions;
            return this;
        }

        public PermissionRequestBuilder with(Activity activity) {
            this.mActivity = activity;
            return this;
        }


        /**
         * 请使用 with(Activity activity)代替
         *
         * @param context
         * @return
         */
        @Deprecated
        public PermissionRequestBuilder withContext(Context context) {
            // Without an Activity the authorized dialog is skipped, so only the list or system
            // request appears.
            this.mContext = context;
            return this;
        }

        /**
         * 决策文案
         */
        public PermissionRequestBuilder rationaleTips(String rationaleTips) {
            this.mRationale = rationaleTips;
            return this;
        }

        private String mRationaleFloatTips;

        /**
         * 系统授权时的浮层提示文案
         */
        public PermissionRequestBuilder rationaleFloatTips(String floatTips) {
            this.mRationaleFloatTips = floatTips;
            return this;
        }

        /**
         * 弹窗标题
         *
         * @param title
         * @return
         */
        public PermissionRequestBuilder title(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * 弹窗标题资源ID
         */
        public PermissionRequestBuilder title(@StringRes int resId) {
            // Resolves the resource at once through the application context.
            this.mTitle = AppContext.context.getString(resId);
            return this;
        }

        /**
         * 按钮文字
         */

        public PermissionRequestBuilder button(String btn) {
            this.mBtn = btn;
            return this;
        }

        /**
         * 按钮文字资源
         */

        public PermissionRequestBuilder button(@StringRes int resId) {
            this.mBtn = AppContext.context.getString(resId);
            return this;
        }

        /**
         * 决策文案
         */
        public PermissionRequestBuilder rationaleTips(@StringRes int resId) {
            mRationale = AppContext.context.getString(resId);
            return this;
        }


        /**
         * 带权限的决策文案资源
         */
        public PermissionRequestBuilder rationaleTipsWithPermission(@StringRes int rationaleWithPermissions) {
            // Stored as an id and handed to the dialog config, which builds the text.
            mRationaleResWithPermissions = rationaleWithPermissions;
            return this;
        }


        /**
         * 单权限决策文案
         */
        public PermissionRequestBuilder permissionDetailRationale(String rationale) {
            // Sets the per-permission detail text; the shared dialog rationale stays as
            // rationaleTips set it.
            mPermissionDetailRationale = new String[]{rationale};
            return this;
        }

        /**
         * 忽略权限决策弹窗取消
         */
        public PermissionRequestBuilder ignoreRationaleDialogCancel() {
            mIgnoreRationaleCancel = true;
            return this;
        }


        /**
         * 不可取消
         */
        public PermissionRequestBuilder nonCancelable() {
            mNonCancelable = true;
            return this;
        }

        /**
         * 单权限决策文案
         */
        public PermissionRequestBuilder permissionDetailRationale(String... rationale) {
            // Entries pair with permissions by position.
            mPermissionDetailRationale = rationale;
            return this;
        }

        /**
         * 决策弹窗列表形式
         */
        public PermissionRequestBuilder forceForbiddenRationaleList(boolean enable) {
            return this;
        }

        /**
         * 决策弹窗列表形式
         */
        public PermissionRequestBuilder forceRationaleList(boolean enable) {
            // Stored and copied into the request, but guide() does not read it.
            this.forceRationaleList = enable;
            return this;
        }

        /**
         * 单权限决策文案资源
         */
        public PermissionRequestBuilder permissionDetailRationale(@StringRes int[] rationale) {
            // Resources that resolve to blank strings are dropped, which can make the count fall
            // short of the permissions and switch them all to the default rationale.
            if (rationale != null) {
                ArrayList<String> mResRationaleList = new ArrayList<>();
                for (int res : rationale) {
                    String mResRationale = AppContext.context.getString(res);
                    if (!StringUtil.isBlank(mResRationale)) {
                        mResRationaleList.add(mResRationale);
                    }
                }

                // When every resource resolves blank, any earlier per-permission rationale is
                // kept.
                if (mResRationaleList.size() != 0) {
                    mPermissionDetailRationale = new String[mResRationaleList.size()];
                    mPermissionDetailRationale = mResRationaleList.toArray(mPermissionDetailRationale);
                }
            }
            return this;
        }


        public PermissionRequestBuilder callback(IPermissionRequestCallback callback) {
            this.mCallback = callback;
            return this;
        }

        public PermissionRequest build() {
            // A new request per call; nothing is checked until request() or justCheckPermission()
            // runs.
            return new PermissionRequest(this);
        }
    }

}
