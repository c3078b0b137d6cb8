/*
 * Shows a list of permission cards built from the PermissionState list passed in the launch
 * intent. The user grants them one at a time, or through a helper flow when any state has
 * guideType 3. A card tap requests that permission through PermissionRequest and sets the card's
 * granted flag from the callback. The helper flow first requests accessibility access, then walks
 * the guideType 3 states one by one, with each callback calling openPermissionsByHelper again
 * until none remain. Each resume rechecks every card against PermissionChecker, and finish
 * broadcasts through PermissionRequestActivityCallback so other screens learn that the list
 * closed.
 */
package com.tencent.belnonor.permission.rationale.list;

import common.display.StatusBarUtil2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.AppContext;
import app.util4.MainThread2;

import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.PermissionState;
import com.tencent.belnonor.permission.R;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.upload.PermissionUploadUtil;
import com.tencent.belnonor.permission.utils.PermissionUtil;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

/**
 *  权限列表页面：
 *
 *  1、点击权限卡片  -》 发起该权限的申请 onAllow -》 卡片UI更新
 *  2、点击“找助手解决”  -》  依次自动引导需要自动引导的权限，完成后 UI刷新
 *  3、回到页面时重新检查各权限并刷新 UI
 *
 */
public class PermissionRequestActivity extends Activity {

    private static final String TAG = PermissionRequestActivity.class.getSimpleName();

    /**
     * Intent extra key under which the parcelable PermissionState list is passed in and read back
     * by getData.
     */
    public static final String PERMISSION_STATE_LIST = "PERMISSION_STATE_LIST";

    private ListView mListView;
    private PermissionRequestListAdapter mAdapter;
    private TextView mGuideDesc;
    private Button mOpenByHelperBtn;

    /**
     * getData builds mDataList and mPermissionStates in the same order, so a list position indexes
     * both; card taps rely on this.
     */
    private List<PermissionRequestCardData> mDataList;
    private List<PermissionState> mPermissionStates;
    /**
     * Set by getData when any state has guideType 3, and cleared by refreshUI once the helper walk
     * ends.
     */
    private boolean mHasHelperSolution = false;

    private AndroidLTopbar mTopBar;

    /**
     * Holds the permission of the last tapped card that is dangerous and has guideType 2, and is
     * empty otherwise; refresh compares against it to decide on the Xiaomi warning.
     */
    private String currentDangerousManualGuide = ""; // 记录当前手动引导的危险权限

    /**
     * Starts the screen from the application context, which has no task of its own, so
     * FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void permissionListRequest(ArrayList<PermissionState> permissionStateList) {
        Intent permissionListRequestIntent = new Intent(AppContext.context, PermissionRequestActivity.class);
        permissionListRequestIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        permissionListRequestIntent.putParcelableArrayListExtra(PERMISSION_STATE_LIST, permissionStateList);
        AppContext.context.startActivity(permissionListRequestIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_request);
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.pimui_common_status_bar));
        mGuideDesc = (TextView)findViewById(R.id.guide_desc_tv);
        mListView = (ListView)findViewById(R.id.permissions_lv);
        mOpenByHelperBtn = (Button)findViewById(R.id.permission_open_help);
        topBarInit();
        // getData has to run before the helper check below, because it is what sets
        // mHasHelperSolution; it returns null for a missing or empty list.
        mDataList = getData();
        mAdapter = new PermissionRequestListAdapter(mDataList, this);
        if (mHasHelperSolution) {
            /**有“找助手解决”逻辑*/
            mAdapter.setHelperEnable(true);
            mOpenByHelperBtn.setVisibility(View.VISIBLE);
            mOpenByHelperBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accessibility access is requested first, and only when it is granted does
                    // the helper go on to the remaining permissions; on denial nothing further
                    // happens.
                    new PermissionRequest.PermissionRequestBuilder()
                            .with(PermissionRequestActivity.this)
                            .permissions("ACCESSIBILITY_SERVICE")
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    FileLog.logInfo(TAG, "ACCESSIBILITY_SERVICE : onAllowed");
                                    FileLog.logError(TAG, "START ! openPermissionsByHelper");
                                    openPermissionsByHelper();
                                }

                                @Override
                                public void onDenied(List<String> permissionsWillDeny) {
                                    FileLog.logInfo(TAG, "ACCESSIBILITY_SERVICE : onDenied");
                                }
                            }).build().request();
                }
            });
        }
        mAdapter.registerPermissionAuthorClickListener(new PermissionRequestListAdapter.IPermissionAuthorClickListener() {
            @Override
            public void onPermissionClick(int position) {

                if (mHasHelperSolution) { // 有助手解决方案时不响应单个卡片点击
                    return;
                }

                // The position indexes mPermissionStates directly, which matches the card order
                // built by getData.
                final PermissionState state = mPermissionStates.get(position);
                FileLog.logInfo(TAG, "onItemClick : " + state.permission);

                // A tap on any other kind of card clears the marker, so refresh does not warn
                // about an older permission.
                if (state.guideType == 2 && PermissionUtil.isDangerousPermission(state.permission)) {
                    currentDangerousManualGuide = state.permission;
                } else {
                    currentDangerousManualGuide = "";
                }

                new PermissionRequest.PermissionRequestBuilder().permissions(state.permission).with(PermissionRequestActivity.this).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        FileLog.logInfo(TAG, "onAllow");
                        // Every card whose permission string equals the tapped state's is marked
                        // granted before the list is redrawn.
                        for (PermissionRequestCardData data : mDataList) {
                            if (state.permission.equals(data.mPermissions)) {
                                data.mHasAuthored = true;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDenied(List<String> permissionsWillDeny) {
                        FileLog.logInfo(TAG, "onDeny : " + permissionsWillDeny);
                        // An empty denied list leaves the card's flag unchanged.
                        if (permissionsWillDeny.size() == 0) {
                            return;
                        }
                        for (PermissionRequestCardData data : mDataList) {
                            if (state.permission.equals(data.mPermissions)) {
                                data.mHasAuthored = false;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }).build().request();
            }
        });
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sets each card's granted flag from PermissionChecker instead of keeping the callback
     * results, since settings may have changed while the screen was away. It returns early when
     * getData produced no list.
     */
    private void refresh() {
        if (mAdapter == null || mDataList == null) {
            return;
        }

        for (PermissionRequestCardData data : mDataList) {
            if (PermissionChecker.checkPermission(data.mPermissions)) {
                // 引导被允许了
                if (!data.mHasAuthored) {  // 1. 之前是非勾选；现在竟然被勾 ——> 手动引导
                    // A card that was unchecked and is now granted is reported as allowed through
                    // manual guide only when its state has guideType 2, with one report per
                    // matching state.
                    for (PermissionState state : mPermissionStates) {
                        if (state.permission.equals(data.mPermissions) && state.guideType == 2) {
                            // 手动引导后被允许，上报
                            PermissionUploadUtil.requestAllowdByManualGuideUpload(data.mPermissions);
                        }
                    }
                }
                data.mHasAuthored = true;
            } else {
                // 引导被拒绝了
                data.mHasAuthored = false;
                // The warning concerns only the card remembered by the last tap. The marker is not
                // cleared here, so each later resume while that permission is still denied calls
                // this again.
                if (currentDangerousManualGuide.equals(data.mPermissions)) {
                    showMIUIWarningDialog();
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the dialog only when manufacturer or brand is Xiaomi; on other devices it returns at
     * once.
     */
    private void showMIUIWarningDialog() {
        if (!isXiaoMi()) {
            return;
        }

        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(PermissionRequestActivity.this, PermissionRequestActivity.class);
            builder.setMessageRes(R.string.str_permission_miui_denied_tips)
            .setTitleRes(R.string.str_permission_manual_guide_fail_for_miui_title)
            .setPositiveButtonRes(R.string.contact_permission_authorize_tips_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create(1);
            // The dialog is shown only if the builder produced one and the activity is not
            // finishing.
            if (dialog == null || PermissionRequestActivity.this.isFinishing()) return;
            dialog.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * A match on either field, ignoring case, is enough; null fields count as no match.
     */
    private static boolean isXiaoMi() {
        String manufacturer = Build.MANUFACTURER;
        String brand = Build.BRAND;
        if ((manufacturer != null && manufacturer.equalsIgnoreCase("xiaomi")) || (brand != null && brand.equalsIgnoreCase("xiaomi"))) {
            return true;
        }
        return false;
    }

    /**
     * Leaves helper mode once auto-guiding ends: it clears the flag so single card taps are
     * handled again, hides the helper button and redraws the cards.
     */
    private void refreshUI() {
        FileLog.logInfo(TAG, "refreshUI");
        mHasHelperSolution = false;
        mAdapter.setHelperEnable(false);
        mOpenByHelperBtn.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the first guideType 3 state not yet auto-guided, requests it and returns; that
     * request's callback marks the state and calls this method again. States are therefore handled
     * one at a time in list order. For example, states A(3), B(2), C(3) request A, then C, then
     * reach refreshUI, with B skipped.
     */
    private synchronized void openPermissionsByHelper() {

        FileLog.logInfo(TAG, "openPermissionsByHelper");

        for (final PermissionState permissionState : mPermissionStates) {
            if (permissionState.guideType == 3 && !permissionState.hasAutoGuided) {
                FileLog.logInfo(TAG, "AUTO_GUIDE : " + permissionState.permission);
                new PermissionRequest.PermissionRequestBuilder().permissions(permissionState.permission)
                        .with(PermissionRequestActivity.this)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                FileLog.logInfo(TAG, "AUTO_GUIDE onAllow : " + permissionState.permission);
                                // Marking the state as guided before calling again is what moves
                                // the next pass past it; otherwise the same permission would be
                                // requested again.
                                permissionState.hasAutoGuided = true;
                                for (PermissionRequestCardData data : mDataList) {
                                    if (data.mPermissions.equals(permissionState.permission)) {
                                        data.mHasAuthored = true;
                                    }
                                }
                                openPermissionsByHelper();
                            }

                            @Override
                            public void onDenied(List<String> permissionsWillDeny) {
                                FileLog.logInfo(TAG, "AUTO_GUIDE onDeny : " + permissionState.permission);
                                permissionState.hasAutoGuided = true;
                                for (PermissionRequestCardData data : mDataList) {
                                    if (data.mPermissions.equals(permissionState.permission)) {
                                        data.mHasAuthored = false;
                                    }
                                }
                                openPermissionsByHelper();
                            }
                        })
                        .build()
                        .request();
                // Only one request is started per call; the next one starts from its callback.
                return;
            }
        }

        FileLog.logInfo(TAG, "NO AUTO_GUIDE");

        // The notifyDataSetChanged in refreshUI is what redraws the card flags changed during the
        // walk.
        refreshUI();
    }

    @SuppressWarnings("unchecked")
    private List<PermissionRequestCardData> getData() {

        Intent intent = getIntent();
        // Returns null when there is no intent, no list extra or an empty list. Otherwise it keeps
        // the states and builds one card per state, in the same order.
        if (intent != null && intent.getParcelableArrayListExtra(PERMISSION_STATE_LIST) != null) {
            ArrayList<PermissionState> permissionStateArrayList = intent.getParcelableArrayListExtra(PERMISSION_STATE_LIST);
            if (permissionStateArrayList == null || permissionStateArrayList.size() == 0) {
                return null;
            }
            mPermissionStates = permissionStateArrayList;
            List<PermissionRequestCardData> cards = new ArrayList<>();
            for (PermissionState state : mPermissionStates) {
                // A single guideType 3 state is enough to turn on the helper flow for the whole
                // screen.
                if (state.guideType == 3) {
                    mHasHelperSolution = true;
                }
                // The card title comes from permissionDesc and its text from rationaleDesc. Cards
                // start unflagged, and the refresh in onResume, which follows onCreate, sets the
                // real granted state.
                PermissionRequestCardData cardData
                        = new PermissionRequestCardData(
                                                        state.permission,
                                                        state.permissionDesc,
                                                        state.rationaleDesc,
                                                        false, // 是否已授权
                                                        false
                );
                cards.add(cardData);
            }
            return cards;
        }
        return null;
    }

    private void topBarInit() {
        mTopBar = (AndroidLTopbar)findViewById(R.id.topbar);
        // The title colour is given as an ARGB int with full alpha.
        mTopBar.setTitleText(R.string.permission_activity_title, 0xFF444444);
        mTopBar.setStyle(4);
        mTopBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // The broadcast goes out on every finish call, including the top bar's back button, before
        // the activity itself finishes.
        PermissionRequestActivityCallback.send(PermissionRequestActivity.this);
        super.finish();
    }
}
