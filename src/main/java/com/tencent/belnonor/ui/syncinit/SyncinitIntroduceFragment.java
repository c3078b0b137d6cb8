/*
 * Shows the first intro screen of the sync-init flow, with the device brand and brand icon, and on
 * its next button asks for contact and storage permissions, plus phone state below Android Q. Once
 * they are granted, onClickNext runs on the UI thread. If the local contact count is still
 * unknown, it shows a wait dialog, counts contacts on a background executor and then re-enters
 * itself on the main looper. With the counts in hand it writes them into SyncinitState and hands
 * control to the listener through proceedToNext or navigateAfterSync. Constructing the fragment
 * also starts a splash fetch whose callback either stores or clears the splash data.
 */
package com.tencent.belnonor.ui.syncinit;

import executor.BackgroundExecutor;
import app.AppContext;
import app.device.ConfigFacade;
import app.report2.SoftUseUploadController;
import app.splash2.AppRecommendInfo;
import app.splash2.SplashManager;
import app.splash2.SplashProvider;
import app.splash2.SplashProviderFactory;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.SyncInitUtil;
import prefs.SharedPrefsSettings;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.List;

public class SyncinitIntroduceFragment extends SyncinitBaseFragment {
    public static final String TAG = "SyncinitIntroduceFragment";

    /**
     * -1 means the local count is not known yet; onClickNext treats any negative value as the
     * signal to count contacts in the background before moving on.
     */
    private int localNum = -1;
    /**
     * -1 means unknown; onClickNext then asks the hosting SyncinitActivity through getNetNum. In
     * debug mode a stored override can replace it.
     */
    private int netNum = -1;
    /**
     * Created on the first wait and then reused, so later passes through onClickNext show the same
     * dialog instead of building a new one.
     */
    private Dialog waitDialog;
    /**
     * Read only when onCreateView picks the intro text, so setFromTransfer changes the screen only
     * if it is called before the view is created.
     */
    private boolean fromTransfer;

    public SyncinitIntroduceFragment() {
        // The splash fetch starts as soon as the fragment is instantiated, before any view exists;
        // its callback writes to SplashManager, not to this fragment.
        initMoneyData();
    }

    CheckSolutionCallback solutionCallback = new CheckSolutionCallback() {
        @Override
        public void onGuideCallback() {

        }

        @Override
        public void onAccessibilityCallback() {
            //重启当前页面
            if (getActivity() != null) {
                // Relaunches the hosting activity's own class with FLAG_ACTIVITY_CLEAR_TOP, which
                // removes any activities above an existing instance of it in the task, so the page
                // reopens from its top.
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.layout_syncinit_introduce, container, false);

        TextView textView_iconText = (TextView) contentView.findViewById(R.id.textview_syncinit_introduce_icon);
        String brand = PlatformInfo.getBrand();
        // Brands longer than 16 characters are cut to their first 15 plus "..", so a 20-character
        // brand is shown as 17 characters. A null or empty brand is passed to setText unchanged.
        if (!TextUtils.isEmpty(brand) && brand.length() > 16) {
            brand = brand.substring(0, 15) + "..";
        }
        textView_iconText.setText(brand);

        contentView.findViewById(R.id.button_syncinit_introduce_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftUseUploadController.reportCount(36657, false);
                String[] permissions;

                // READ_PHONE_STATE is requested only below Android Q, and the rationale string
                // below switches to the without_imei text on the same version test, so the message
                // matches the list.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    permissions = new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE
                    };
                } else {
                    permissions = new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                }

                PermissionRequest.IPermissionRequestCallback callback = new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        SoftUseUploadController.reportCount(36658, false);
                        // When this check is true, a local count of 0 is reset to -1, so
                        // onClickNext recounts contacts instead of trusting the earlier zero; a
                        // count of 5 is kept as it is.
                        if (PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
                            if (localNum <= 0) {
                                localNum = -1;
                            }
                        }
                        // onClickNext shows dialogs and talks to the activity, so it is posted
                        // with runOnUiThread; it is skipped if the activity is already gone or
                        // finishing.
                        if (getActivity() != null && !(getActivity().isFinishing())) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onClickNext();
                                }
                            });
                        }
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                        FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + deniedList);
                        // A denial only logs and reports, so the user stays on this screen and can
                        // press next again to request once more.
                        SoftUseUploadController.reportCount(36659, false);
                    }
                };

                new PermissionRequest.PermissionRequestBuilder()
                    .with(getActivity())
                    .permissions(permissions)
                    .callback(callback)
                    .rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ?
                        R.string.str_sync_contact_first_permission_rationale :
                        R.string.str_sync_contact_first_permission_rationale_without_imei
                    )
                    .build()
                    .request();
            }
        });

        ImageView imgView = (ImageView) contentView.findViewById(R.id.manufacturer_icon);
        imgView.setImageResource(SyncInitUtil.getBrandIconRes());

        // Intro text priority: the SoftRcmdCtrl check wins first, then fromTransfer, and otherwise
        // the default first-guide tip is shown.
        if (SoftRcmdCtrl.startTaskIfAllowedC()) {
            ((TextView) contentView.findViewById(R.id.textview_syncinit_introduce_text)).setText(R.string.syncinit_sync_only_contact);
        } else {
            if (fromTransfer) {
                ((TextView) contentView.findViewById(R.id.textview_syncinit_introduce_text)).setText(R.string.syncinit_sync_need_transfer);
            } else {
                ((TextView) contentView.findViewById(R.id.textview_syncinit_introduce_text)).setText(R.string.syncinit_sync_first_guid_tips_big);
            }
        }
        View close = contentView.findViewById(R.id.close);
        // The close view may be absent from the layout, so its listener is attached only when
        // findViewById returns it.
        if (close != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoftUseUploadController.reportCount(36650, false);
                    getActivity().onBackPressed();
                }
            });
        }
        SoftUseUploadController.reportCount(31337, false);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * 设置联系人数量
     */
    public void setContactNums(int localContactNum, int remoteContactNum) {
        localNum = localContactNum;
        netNum = remoteContactNum;
    }

    /**
     * 是否是从直接导入过来的
     */
    public void setFromTransfer(boolean fromTransfer) {
        this.fromTransfer = fromTransfer;
    }


    /**
     * 根据本地和云端联系人数量进入下一步
     */
    private void navigateAfterSync() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast assumes the host is SyncinitActivity; any other host would throw
            // ClassCastException here.
            SyncinitActivity syncinitActivity = (SyncinitActivity) activity;
            if (syncinitActivity.mIsFromFirstGuide) {
                // 从首次引导进入
                SoftUseUploadController.reportCount(32567, false);
            }
        }

        // 云端联系人为0且本地联系人不超过10
        if (netNum == 0 && localNum <= 10) {
            SoftUseUploadController.reportCount(31812, false);
        }

        // Without a listener the counters are still reported, but no navigation happens.
        if (listener != null) {
            // Only a cloud count of 0 together with at most 10 local contacts, for example local 8
            // and net 0, goes to toFewContactsStep. Every other pair, such as local 30 and net 0,
            // or local 0 and net 5, reaches toNextStep through one of the two remaining branches.
            if (localNum <= 10 && netNum == 0) {
                SoftUseUploadController.reportCount(31338, false);
                listener.toFewContactsStep();
            } else if (localNum != 0 && netNum != 0) {
                SoftUseUploadController.reportCount(31338, false);
                listener.toNextStep();
            } else {
                SoftUseUploadController.reportCount(31338, false);
                listener.toNextStep();
            }
        }
    }

    /**
     * Always advances with toNextStep whatever the counts are; only the first-guide report is
     * shared with navigateAfterSync.
     */
    private void proceedToNext() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SyncinitActivity syncinitActivity = (SyncinitActivity) activity;
            if (syncinitActivity.mIsFromFirstGuide) {
                // 从首次引导进入
                SoftUseUploadController.reportCount(32567, false);
            }
        }

        if (listener != null) {
            listener.toNextStep();
        }
    }

    /**
     * 第一个页面点击下一步按钮逻辑
     */
    private void onClickNext() {
        // Runs up to twice for one click: the first pass finds localNum negative and starts the
        // background count, and the re-posted call takes the else branch once a non-negative count
        // has been stored.
        FileLog.logInfo(TAG, "clickNext");

        // In debug mode a non-negative value stored under wtf_contactNum replaces the cloud count,
        // so the routing below can be driven without server data; the default -1 leaves netNum
        // unchanged.
        if (ConfigFacade.isDebugSwitch()) {
            int fakeContactNum = SharedPrefsSettings.getInstance().getInt("wtf_contactNum", -1);
            FileLog.logInfo(toString(), "wtf_fake fakeContactNum=" + fakeContactNum);

            if (fakeContactNum >= 0) {
                netNum = fakeContactNum;
            }
        }
        if (localNum < 0) {
            // 尚未获取到本地/待同步联系人数
            if (getActivity() != null) {
                // The dialog needs an activity, so when none is attached no dialog is shown, but
                // the background count below still runs.
                if (waitDialog == null) {
                    DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getActivity(), SyncinitFinishFragment.class);
                    dialogBuilder.setSecondaryMessage("请稍候");
                    waitDialog = dialogBuilder.create(3);
                }

                if (!waitDialog.isShowing()) {
                    waitDialog.show();
                }
            }

            // The count is read on BackgroundExecutor, passed to the activity through
            // updateLocalNum, and then onClickNext is posted to the main looper to continue on the
            // UI thread.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again because localNum may have been filled in between scheduling
                    // this task and running it.
                    if (localNum < 0) {
                        localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            ((SyncinitActivity) activity).updateLocalNum(localNum);
                        }
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onClickNext();
                        }
                    });
                }
            });
        } else {
            // The cloud count is refreshed from the activity only when it is still unknown; if no
            // activity is attached it stays -1 and is logged and stored that way.
            if (netNum < 0) {
                // 尚未获取到网络联系人数，刷新数值
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    netNum = ((SyncinitActivity) activity).getNetNum();
                }
                FileLog.logInfo(TAG, "mNetNum < 0  refresh : " + Integer.toString(netNum));
            }

            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
            }

            // The cloud count is stored as totalItems and the local count as finishedItems in the
            // shared SyncinitState singleton before control is handed on.
            SyncinitState.getInstance().totalItems = netNum;
            SyncinitState.getInstance().finishedItems = localNum;

            // When MiuiJumpUtil.isMiuiVersion() is true the count-based routing is bypassed and
            // the flow always advances with toNextStep.
            if (MiuiJumpUtil.isMiuiVersion()) {
                proceedToNext();
            } else {
                navigateAfterSync();
            }
        }
    }

    /**
     * On success the fetched info replaces what SplashManager holds; on failure SplashManager is
     * cleared, so no earlier value survives a failed fetch.
     */
    private void initMoneyData() {
        FileLog.logInfo(TAG, "initNormeToData");
        SplashProvider.Callback callback = new SplashProvider.Callback() {
            @Override
            public void onSuccess(AppRecommendInfo e) {
                SplashManager.setSplash(e);
            }

            @Override
            public void onFailed() {
                SplashManager.clear();
            }
        };
        SplashProviderFactory.create().fetch(callback);
    }
}
