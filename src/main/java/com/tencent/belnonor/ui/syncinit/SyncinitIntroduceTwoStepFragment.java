/*
 * A two-step intro screen for the sync-init flow that shows how many local contacts and how many
 * soft items are waiting to sync, and on its next button requests contact, storage and, below
 * Android Q, phone-state permissions. If the soft count is cached as 0, it queries the server
 * count in the background, saves it to settings and refreshes the label on the UI thread. After
 * permissions are granted, onClickNext gets the local count, showing a wait dialog and counting on
 * a background executor if needed, fills in the cloud count, writes both into SyncinitState and
 * moves on through the listener. Each permission group is reported as granted or denied.
 * Constructing the fragment also starts a splash fetch.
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
import app.util4.MainThread2;
import prefs.SharedPrefsSettings;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.protocol.ObteRelCheckNumProtocol;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.taiji.CheckSolutionCallback;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@Deprecated
public class SyncinitIntroduceTwoStepFragment extends SyncinitBaseFragment {
    public static final String TAG = "SyncinitIntroduceTwoStepFragment";
    /**
     * Set in onCreateView and written again after the background soft-count query, always on the
     * UI thread.
     */
    private TextView contactView;
    /**
     * Shows the soft count; loadSoftCount updates it once the server query finishes, provided the
     * fragment is still attached.
     */
    private TextView softView;


    /** 本地通讯录数量 */
    private int localNum = -1;
    /** 云端通讯录数量 **/
    private int netNum = -1;
    /**
     * Created on the first wait and reused, so repeated passes through onClickNext share one
     * dialog.
     */
    private Dialog waitDialog;


    public SyncinitIntroduceTwoStepFragment() {
        // The splash fetch starts when the fragment is instantiated, before any view exists; the
        // callback only touches SplashManager.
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
                // Relaunches the hosting activity's own class with FLAG_ACTIVITY_CLEAR_TOP,
                // clearing activities above an existing instance of it so the page reopens from
                // its top.
                Intent intent = new Intent(getActivity(), getActivity().getClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.syncinitintroducelayout, container, false);
        contactView = contentView.findViewById(R.id.contact);
        softView = contentView.findViewById(R.id.soft);
        TextView titleTextView =  contentView.findViewById(R.id.title);
        // setFakeBoldText thickens the drawn strokes on the text paint, so the title looks bold
        // without a bold typeface.
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setText(R.string.syncinit_sync_first_guid_tips_big);
        contentView.findViewById(R.id.button_syncinit_introduce_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
        // Each count is shown only when it is positive; at 0 the text from the layout stays in
        // place.
        int localContactCount = SyncInitUtil.getLocalContactCount();
        if (localContactCount > 0) {
            contactView.setText(getString(R.string.syncinit_contact_num_to_sync, SyncInitUtil.getLocalContactCount()));
        }
        int syncNumber = SyncInitUtil.getSyncNumber();
        if (syncNumber > 0) {
            softView.setText(getString(R.string.syncinit_soft_num_to_sync, SyncInitUtil.getSyncNumber()));
        }
        SoftUseUploadController.reportCount(31337, false);
        // Starts the soft-count query only when the cached value is 0; otherwise the label set
        // above stays as it is.
        loadSoftCount();

        return contentView;
    }

    private void loadSoftCount() {
        if (SyncInitUtil.getSyncNumber() == 0) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // queryCount fills the AtomicInteger passed in, and its value, which is 0 if
                    // nothing was set, is saved under S_N. The label is then refreshed from
                    // SyncInitUtil.getSyncNumber() instead of from this object.
                    AtomicInteger integer = new AtomicInteger();
                    ObteRelCheckNumProtocol.queryCount(integer);
                    SharedPrefsSettings.getInstance().putInt("S_N", integer.intValue());
                    // The fragment may be detached while the query runs, so attachment is checked
                    // before posting and again inside the UI runnable, since time passes before
                    // that runnable executes.
                    if (getActivity() != null && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                    softView.setText(getString(R.string.syncinit_soft_num_to_sync, SyncInitUtil.getSyncNumber()));
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 根据本地和云端联系人数量进入下一步
     */
    private void navigateAfterSync() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SyncinitActivity syncinitActivity = (SyncinitActivity) activity;
            // The cast assumes the host is SyncinitActivity; any other host would throw
            // ClassCastException here.
            if (syncinitActivity.mIsFromFirstGuide) {
                // 从首次引导进入
                SoftUseUploadController.reportCount(32567, false);
            }
        }

        // 云端联系人为0且本地联系人不超过10
        if (netNum == 0 && localNum <= 10) {
            SoftUseUploadController.reportCount(31812, false);
        }

        if (listener != null) {
            // Only a cloud count of 0 with at most 10 local contacts, for example local 3 and net
            // 0, goes to toFewContactsStep. Every other pair, such as local 40 and net 0, or local
            // 0 and net 2, reaches toNextStep. Without a listener nothing navigates, but the
            // counters are still reported.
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

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Always advances with toNextStep whatever the counts are; used instead of navigateAfterSync
     * when MiuiJumpUtil.isMiuiVersion() is true.
     */
    private void proceedToNext(){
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

    private void requestPermissions(){

        String[] permissions = null;
        // Phone state is requested only below Android Q, and the rationale string below uses the
        // same version test, so the message matches the list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE,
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
                FileLog.logInfo(TAG + "    PERMISSION", "onAllowed");
                // Reports the granted counter of each of the three groups onDenied tracks:
                // contacts, storage and phone state.
                SoftUseUploadController.reportCount(35339, false);
                SoftUseUploadController.reportCount(35341, false);
                SoftUseUploadController.reportCount(35343, false);


                // onClickNext is posted to the main thread and dropped if the activity is gone or
                // finishing when the runnable runs.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null && !(getActivity().isFinishing())) {
                            onClickNext();
                        }
                    }
                });
            }

            @Override
            public void onDenied(List<String> deniedList) {
                FileLog.logInfo(TAG + "    PERMISSION", "onDenied : " + deniedList);

                // Each group reports exactly one counter: the denied one if any of its permissions
                // is in deniedList, otherwise the granted one. Denying only WRITE_EXTERNAL_STORAGE
                // reports 35339, 35342 and 35343. From Android Q, phone state always counts as
                // granted. A null or empty list reports nothing.
                if (deniedList != null && deniedList.size() > 0) {
                    if (deniedList.contains(Manifest.permission.WRITE_CONTACTS) || deniedList.contains(Manifest.permission.READ_CONTACTS)) {
                        SoftUseUploadController.reportCount(35340, false);
                    } else {
                        SoftUseUploadController.reportCount(35339, false);
                    }
                    if (deniedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        SoftUseUploadController.reportCount(35342, false);
                    } else {
                        SoftUseUploadController.reportCount(35341, false);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && deniedList.contains(Manifest.permission.READ_PHONE_STATE)) {
                        SoftUseUploadController.reportCount(35344, false);
                    } else {
                        SoftUseUploadController.reportCount(35343, false);
                    }
                }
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

    /**
     * 第一个页面点击下一步按钮逻辑
     */
    private void onClickNext() {
        FileLog.logInfo(TAG, "clickNext");

        // In debug mode a non-negative value stored under wtf_contactNum replaces the cloud count;
        // the default -1 leaves netNum unchanged.
        if (ConfigFacade.isDebugSwitch()) {
            int fakeContactNum = SharedPrefsSettings.getInstance().getInt("wtf_contactNum", -1);
            FileLog.logInfo(this.toString(), "wtf_fake fakeContactNum=" + fakeContactNum);

            if (fakeContactNum >= 0) {
                netNum = fakeContactNum;
            }
        }
        if (localNum < 0) {
            // 尚未获取到本地/待同步联系人数
            if (waitDialog == null) {
                // The dialog is built from getContext(), and the background count below is
                // scheduled right after it is shown.
                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(getContext(), SyncinitFinishFragment.class);
                dialogBuilder.setSecondaryMessage("请稍候");
                waitDialog = dialogBuilder.create(3);
            }

            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }

            // The whole task does nothing when the fragment is no longer attached. The
            // continuation checks attachment again on the main thread before re-entering
            // onClickNext, which then takes the else branch if the stored count is not negative.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && isAdded()) {
                        // Checked again because localNum may already have been filled in between
                        // scheduling and running this task.
                        if (localNum < 0) {
                            localNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
                            ((SyncinitActivity) getActivity()).updateLocalNum(localNum);
                        }
                        MainThread2.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null && isAdded()) {
                                    onClickNext();
                                }
                            }
                        });
                    }
                }
            });
        } else {
            // The cloud count is refreshed from the activity only while it is still unknown; with
            // no activity attached it stays -1 and is stored that way.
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

            // The cloud count goes into totalItems and the local count into finishedItems of the
            // shared SyncinitState singleton before the step changes.
            SyncinitState.getInstance().totalItems = netNum;
            SyncinitState.getInstance().finishedItems = localNum;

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
