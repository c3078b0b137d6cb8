/*
 * Shows a list of permissions passed in as PermissionState parcelables. The user can grant them
 * one at a time, or grant every auto-guided one in turn through an accessibility helper.
 * permissionListRequest starts the screen; initData reads the list through getData, builds one
 * card per state, and wires the list click and the helper button to PermissionRequest. Request
 * callbacks update the card flags in mDataList, and every onResume re-checks them against
 * PermissionChecker, uploading grants that came from manual guidance. finish always broadcasts
 * through PermissionRequestActivityCallback, so a registered caller learns that the screen closed.
 */
package com.tencent.belnonor.apps.mpermission.rationale.list;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.mpermission.PermissionRequest;
import com.tencent.belnonor.permission.PermissionState;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.apps.mpermission.upload.PermissionUploadUtil;
import com.tencent.belnonor.apps.mpermission.utils.PermissionUtil;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

import common.display.StatusBarUtil2;

import app.util4.MainThread2;

import bratetec.AppContextHolder;

import rom.RomChecker;

/**
 * 申请多个权限
 */
public class PermissionRequestActivity extends PimBaseActivity {
    private final static String TAG = "PermissionRequestActivity";
    public final static String PERMISSION_STATE_LIST = "PERMISSION_STATE_LIST";

    /**
     * The start goes through the application context rather than an activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is added. The list travels as a parcelable extra under
     * PERMISSION_STATE_LIST and is read back in getData.
     */
    public static void permissionListRequest(ArrayList<PermissionState> permissionStates) {
        Intent intent = new Intent(AppContextHolder.context, PermissionRequestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(PERMISSION_STATE_LIST, permissionStates);
        AppContextHolder.context.startActivity(intent);
    }

    private AndroidLTopbar mTopBar;
    private ListView mListView;
    private List<PermissionRequestCardData> mDataList;
    private PermissionRequestListAdapter mAdapter;
    private TextView mGuideDesc;
    private Button mOpenByHelperBtn;
    /**
     * Same order as mDataList, because getData adds one card per state in sequence. List positions
     * therefore index both lists.
     */
    private List<PermissionState> mPermissionStates;

    /**
     * getData sets this when any state has guideType 3. While it is true, list clicks are ignored
     * and only the helper button requests permissions.
     */
    private boolean mHasHelperSolution = false;
    /**
     * Holds the permission whose manual guide was last started from a click, or an empty string.
     * refresh uses it to decide whether to show the MIUI warning when that permission is still
     * missing.
     */
    private String currentDangerousManualGuide = "";

    @Override
    protected void initData() {
        setContentView(R.layout.activity_permission_request);
        mGuideDesc = (TextView) findViewById(R.id.guide_desc_tv);
        mListView = (ListView) findViewById(R.id.permissions_lv);
        mOpenByHelperBtn = (Button) findViewById(R.id.permission_open_help);
        topBarInit();
        // getData must run before the adapter is built and before the mHasHelperSolution check
        // below, because it is what sets that flag and mPermissionStates.
        mDataList = getData();
        mAdapter = new PermissionRequestListAdapter(mDataList, this);
        if (mHasHelperSolution) {
            mAdapter.setHelperEnable(true);
            mOpenByHelperBtn.setVisibility(View.VISIBLE);
            mOpenByHelperBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The helper path first asks for the accessibility service. Only once that is
                    // allowed does openPermissionsByHelper start walking the auto-guided
                    // permissions.
                    new PermissionRequest.PermissionRequestBuilder()
                            .with(PermissionRequestActivity.this)
                            .permissions("ACCESSIBILITY_SERVICE")
                            .callback(new PermissionRequest.IPermissionRequestCallback() {
                                @Override
                                public void onAllowed() {
                                    Logger.i(TAG, "ACCESSIBILITY_SERVICE : onAllowed");
                                    Logger.e(TAG, "START ! openPermissionsByHelper");
                                    openPermissionsByHelper();
                                }

                                @Override
                                public void onDenied(List<String> permissions) {
                                    Logger.i(TAG, "ACCESSIBILITY_SERVICE : onDenied");
                                }
                            }).build().request();
                }
            });
        }


        mAdapter.registerPermissionAuthorClickListener(new PermissionRequestListAdapter.IPermissionAuthorClickListener() {
            @Override
            public void onPermissionClick(int position
            ) {
                // 如果有产品helper方案，则列表不可以点击
                if (mHasHelperSolution) {
                    return;
                }
                // The position is used directly on mPermissionStates, which relies on cards and
                // states sharing indexes.
                PermissionState permissionState = mPermissionStates.get(position);
                Logger.i(TAG, "onItemClick : " + permissionState.permission);
                // 计算当前需要手动引导的权限
                if (permissionState.guideType == 2 && PermissionUtil.isDangerousPermission(permissionState.permission)) {
                    currentDangerousManualGuide = permissionState.permission;
                } else {
                    currentDangerousManualGuide = "";
                }
                // 尝试请求系统权限
                new PermissionRequest.PermissionRequestBuilder().permissions(permissionState.permission)
                        .with(PermissionRequestActivity.this).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        Logger.i(TAG, "onAllow");
                        // Every card whose permission string equals the clicked state's permission
                        // is updated, not only the card at the clicked position.
                        for (PermissionRequestCardData data : mDataList) {
                            if (permissionState.permission.equals(data.mPermissions)) {
                                data.mHasAuthored = true;
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        Logger.i(TAG, "onDeny : " + permissions);
                        // An empty denial list is treated as no result and leaves the card as it
                        // was.
                        if (permissions.size() == 0) {
                            return;
                        }
                        for (PermissionRequestCardData data : mDataList) {
                            if (permissionState.permission.equals(data.mPermissions)) {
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
     * Re-reads the real grant state of every card, so changes made in system settings show up on
     * resume. Returns early until initData has built both the adapter and the list.
     */
    private void refresh() {
        if (mAdapter == null || mDataList == null) {
            return;
        }
        for (PermissionRequestCardData data : mDataList) {
            if (PermissionChecker.checkPermission(data.mPermissions)) {
                // Only a card that goes from not authored to granted counts as a grant by manual
                // guide, and only when a state for that permission has guideType 2. Setting the
                // flag afterwards stops the next resume from uploading it again.
                if (!data.mHasAuthored) {
                    for (PermissionState permissionState : mPermissionStates) {
                        if (permissionState.permission.equals(data.mPermissions)
                                && permissionState.guideType == 2) {
                            PermissionUploadUtil.requestAllowdByManualGuideUpload(data.mPermissions);
                        }
                    }
                }
                data.mHasAuthored = true;
            } else {
                data.mHasAuthored = false;
                // currentDangerousManualGuide is not cleared here, so the warning can appear on
                // each resume while the guided permission is still missing.
                if (currentDangerousManualGuide.equals(data.mPermissions)) {
                    showMIUIWarningDialog();
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Runs only on MIUI. Building the dialog inside a posted Runnable keeps it on the main thread,
     * and the isFinishing check avoids showing a dialog on a closing activity.
     */
    private void showMIUIWarningDialog() {
        if (!RomChecker.isMiui()) {
            return;
        }
        MainThread2.post(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder localBuilder = new DialogManager.DialogBuilder(PermissionRequestActivity.this, PermissionRequestActivity.class);
                localBuilder.setMessageRes(R.string.str_permission_miui_denied_tips);
                localBuilder.setTitleRes(R.string.str_permission_manual_guide_fail_for_miui_title);
                localBuilder.setPositiveButtonRes(R.string.contact_permission_authorize_tips_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = localBuilder.create(1);
                if (dialog != null && !isFinishing()) {
                    dialog.show();
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    protected void onUIInitFinished() {

    }

    /**
     * Ends helper mode after the auto-guide chain is done: the button hides, list clicks work
     * again, and the list redraws with the flags set by the chain.
     */
    private void refreshUI() {
        Logger.i(TAG, "refreshUI");
        mHasHelperSolution = false;
        mAdapter.setHelperEnable(mHasHelperSolution);
        mOpenByHelperBtn.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Requests one state with guideType 3 that is not yet hasAutoGuided, then returns; its
     * callback calls this method again, so the requests run one after another. Example: states
     * A(3), B(2), C(3) lead to requests for A, then C, then refreshUI.
     */
    private synchronized void openPermissionsByHelper() {
        Logger.i(TAG, "openPermissionsByHelper");
        for (final PermissionState permissionState : mPermissionStates) {
            if (permissionState.guideType == 3 && !permissionState.hasAutoGuided) {
                Logger.i(TAG, "AUTO_GUIDE : " + permissionState.permission);
                new PermissionRequest.PermissionRequestBuilder().permissions(permissionState.permission)
                        .with(PermissionRequestActivity.this)
                        .callback(new PermissionRequest.IPermissionRequestCallback() {
                            @Override
                            public void onAllowed() {
                                Logger.i(TAG, "AUTO_GUIDE onAllow : " + permissionState.permission);
                                // Marking the state before recursing is what moves the chain on to
                                // the next permission. Denied permissions are marked too, so a
                                // denial also moves the chain forward.
                                permissionState.hasAutoGuided = true;
                                for (PermissionRequestCardData data : mDataList) {
                                    if (data.mPermissions.equals(permissionState.permission)) {
                                        data.mHasAuthored = true;
                                    }
                                }
                                openPermissionsByHelper();
                            }

                            @Override
                            public void onDenied(List<String> permissions) {
                                Logger.i(TAG, "AUTO_GUIDE onDeny : " + permissionState.permission);
                                permissionState.hasAutoGuided = true;
                                for (PermissionRequestCardData data : mDataList) {
                                    if (data.mPermissions.equals(permissionState.permission)) {
                                        data.mHasAuthored = false;
                                    }
                                }
                                openPermissionsByHelper();
                            }
                        }).build().request();
                return;
            }
        }
        Logger.i(TAG, "NO AUTO_GUIDE");
        refreshUI();
    }

    /**
     * Returns null when the intent has no list or an empty one; mPermissionStates is then left
     * unset. Otherwise it returns one card per state, in order, with both boolean arguments false
     * until refresh runs on resume.
     */
    private List<PermissionRequestCardData> getData() {
        final Intent intent = getIntent();
        List<PermissionRequestCardData> dataList = null;
        if (intent != null && (ArrayList<PermissionState>) intent.getParcelableArrayListExtra(PERMISSION_STATE_LIST) != null) {
            ArrayList<PermissionState> states = intent.getParcelableArrayListExtra(PERMISSION_STATE_LIST);
            if (states == null || states.size() == 0) {
                return null;
            }
            mPermissionStates = states;
            dataList = new ArrayList<>();
            for (PermissionState state : mPermissionStates) {
                // 有自动引导的权限时启用辅助开启
                if (state.guideType == 3) {
                    mHasHelperSolution = true;
                }
                dataList.add(new PermissionRequestCardData(state.permission, state.permissionDesc, state.rationaleDesc, false, false));
            }
        }
        return dataList;
    }


    @Override
    protected void setStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.software_box_bg));
    }

    private void topBarInit() {
        mTopBar = (AndroidLTopbar) findViewById(R.id.topbar);
        mTopBar.setTitleText(R.string.permission_activity_title, 0xFF444444);
        mTopBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }, R.drawable.removeback);
    }

    /**
     * Sending the broadcast here covers every way out, the top-bar back arrow included, before the
     * activity closes.
     */
    @Override
    public void finish() {
        PermissionRequestActivityCallback.send(this);
        super.finish();
    }
}
