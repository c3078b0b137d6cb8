/*
 * Shows a call-log page with the local and cloud call-log counts and two tappable blocks, one for
 * backup and one for restore. Each count is fetched on a BackgroundExecutor thread and stored in a
 * volatile field. A message (100 for local, 101 for cloud) then goes to PageHandler, which copies
 * the count into its TextView on the handler's thread. Taps are passed to a PhoneActionListener.
 * That listener comes from the constructor, or from the host in onAttach when the fragment is
 * recreated.
 */
package com.tencent.qqpim.ui.fragment;

import app.AppContext;

import account.AccountApiProvider;

import account.login2.ContactRecordCounter;

import network.NetworkChecker;

import executor.BackgroundExecutor;

import app.ui.util.SmsPermissionHelper;

import com.tencent.qqpim.R;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.EmailPhoneActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.report2.SoftUseUploadController;

import java.lang.ref.WeakReference;

/**
 * 通话记录Fragment
 */
public class PhonePageFragment extends Fragment {

    // 本地通话记录数量
    private TextView localPhoneNumberView;
    // 云端通话记录数量
    private TextView serverPhoneNumberView;

    /**
     * Host activity used by the backup click; on the listed device models it is cast to
     * EmailPhoneActivity, so the host must be that type there.
     */
    private Activity activity = null;
    private PhoneActionListener listener = null;

    /**
     * -1 means "not known yet or not available"; volatile because a background thread writes these
     * and the handler's thread reads them.
     */
    private volatile int localCallLogNum = -1;
    private volatile int serverPhoneNum = -1;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * view updates run on that thread.
     */
    private final Handler handler = new PageHandler(this);

    private View storeBlock;
    private View recoveryBlock;

    /**
     * Used by the framework when it recreates the fragment; the activity and listener are then
     * taken from the host in onAttach.
     */
    public PhonePageFragment() {
    }

    /**
     * Values given here are not kept across framework recreation; the no-arg constructor plus
     * onAttach covers that case.
     */
    public PhonePageFragment(Activity activity, PhoneActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only fills fields still null, so values passed to the constructor win over the host.
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        if (listener == null && context instanceof PhoneActionListener) {
            listener = (PhoneActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 创建电话记录页面
     */
    public static PhonePageFragment newInstance(Activity activity, PhoneActionListener listener) {
        // An empty arguments bundle is attached; no values are passed through it.
        PhonePageFragment photoFragment = new PhonePageFragment(activity, listener);
        Bundle args = new Bundle();
        photoFragment.setArguments(args);
        return photoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_layout_phone_record, container, false);

        // The cast requires these ids to be LinearLayouts in the layout; both blocks share one
        // listener that switches on the view id.
        storeBlock = (LinearLayout) view.findViewById(R.id.block_phone_store);
        storeBlock.setClickable(true);
        storeBlock.setOnClickListener(clickListener);

        recoveryBlock = (LinearLayout) view.findViewById(R.id.block_phone_recovery);
        recoveryBlock.setClickable(true);
        recoveryBlock.setOnClickListener(clickListener);

        localPhoneNumberView = view.findViewById(R.id.local_phone_number);
        serverPhoneNumberView = view.findViewById(R.id.server_phone_number);


        return view;
    }

    /**
     * Returns -1 until loadLocalCallLogNum has stored a count.
     */
    public int getLocalCallLogNum() {
        return localCallLogNum;
    }

    public int getServerPhoneNum() {
        return serverPhoneNum;
    }

    /**
     * Runs refreshServerPhoneNum off the caller's thread; nothing is returned, and the result
     * arrives through message 101.
     */
    public void loadServerPhoneNumAsync() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                refreshServerPhoneNum();
            }
        });
    }

    /**
     * Works synchronously on the calling thread, which is why loadServerPhoneNumAsync wraps it.
     * When offline or logged out it stores -1 and sends no message, so the view keeps whatever
     * text it already shows.
     */
    public void refreshServerPhoneNum() {
        if (NetworkChecker.isNetworkAvailable(AppContext.context)) {
            if (AccountApiProvider.getAccount().isLogined()) {
                //获取云端通话记录
                serverPhoneNum = ContactRecordCounter.getServerCallLogNum();
                // Posted only after serverPhoneNum is written, so the handler reads the new value.
                handler.sendEmptyMessage(101);
            } else {
                serverPhoneNum = -1;
            }
        } else {
            serverPhoneNum = -1;
        }
    }

    /**
     * Unlike the cloud count, this has no network or login check; it always posts message 100
     * after reading the local count.
     */
    public void loadLocalCallLogNum() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //获取本地通话记录
                IStatisticsUtil mStatUtil = StatisticsFactory.getStatisticsUtil();
                localCallLogNum = mStatUtil.getLocalCalllogNum(AppContext.context);
                handler.sendEmptyMessage(100);
            }
        });
    }

    /**
     * 处理本页操作的handler
     */
    public final static class PageHandler extends Handler {

        /**
         * Held weakly so queued messages do not keep the fragment reachable; a cleared reference
         * makes handleMessage do nothing.
         */
        private WeakReference<PhonePageFragment> fragmentRef;

        public PageHandler(PhonePageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PhonePageFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                //获取本地通话记录数量成功
                case 100:
                    // The null check covers messages that arrive before onCreateView has set the
                    // views; a -1 count is skipped, so the old text stays.
                    if (fragment.localPhoneNumberView != null && fragment.localCallLogNum != -1) {
                        fragment.localPhoneNumberView.setText(String.valueOf(fragment.localCallLogNum));
                    }
                    break;
                //获取云端通话记录数量成功
                case 101:
                    if (fragment.serverPhoneNumberView != null && fragment.serverPhoneNum != -1) {
                        fragment.serverPhoneNumberView.setText(String.valueOf(fragment.serverPhoneNum));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Built when the fragment is constructed, so it exists before onCreateView assigns it to the
     * blocks.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // 备份按钮
                case R.id.block_phone_store:
                    // Reported before the model check, so it is counted even when the click ends
                    // in the default-SMS request.
                    SoftUseUploadController.reportCount(38308, false);
                    // On these device models, backup requires this app to be the default SMS app
                    // first.
                    String curModel = PlatformInfo.getModel();
                    // 这些机型备份前需先成为默认短信应用
                    if (curModel.contains("V202") || curModel.equals("V1818A") || curModel.equals("SM-A9200") ||curModel.equals("SM-A5160") || curModel.equals("SM-G9750") || curModel.equals("SM-N9600") || curModel.equals("Pixel 3a") || curModel.equals("vivo Y85A") || curModel.equals("vivo Z1") || curModel.equals("SM-G9650") || curModel.equals("SM-G9810") || curModel.equals("PEGM00") || curModel.equals("M2010J19SC") || curModel.equals("V1901A") || curModel.contains("V203")|| curModel.equals("vivo X9L") || curModel.equals("V1831A")|| curModel.equals("vivo X20Plus A")|| curModel.equals("V2061A")|| curModel.equals("M2011K2C")|| curModel.equals("PDRM00")||curModel.contains("V204")||curModel.equals("V2057A")||curModel.equals("V1818CT")||curModel.equals("V1938CT")||curModel.equals("SM-N9810")||curModel.equals("vivo Y71A")||curModel.equals("vivo X21i A")||curModel.equals("V1829A")||curModel.equals("vivo X9s Plus")||curModel.equals("PDSM00")||curModel.equals("vivo Y83A")||curModel.equals("V1732A")||curModel.equals("V1838A")||curModel.equals("vivo X20")||curModel.equals("vivo Y85")||curModel.equals("V1913A")||curModel.equals("V1809A")||curModel.equals("vivo X21UD A")||curModel.equals("V1962A")||curModel.equals("vivo NEX A")||curModel.equals("V2001A")||curModel.equals("V1981A")||curModel.equals("IN2020")||curModel.equals("Redmi Note 7 Pro")||curModel.equals("MI 9 Transparent Edition")||curModel.equals("V1936A")||curModel.equals("V1938T")||curModel.equals("V1836A")||curModel.equals("Redmi Note 8 Pro")||curModel.equals("V2002A")||curModel.equals("V1945A")||curModel.equals("KB2000")||curModel.equals("V1932A")) {

                        // The helper lives on the host activity and is created lazily on first
                        // use.
                        if (((EmailPhoneActivity) activity).mSMSPermission == null) {
                            ((EmailPhoneActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                        }
                        // If the app is not the default, the current default is saved and a
                        // request is made, then the click returns without starting backup; a later
                        // tap proceeds once the app is the default.
                        if (!((EmailPhoneActivity) activity).mSMSPermission.isDefaultSmsApp()) {

                            ((EmailPhoneActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                            ((EmailPhoneActivity) activity).mSMSPermission.saveDefaultSmsApp();

                            ((EmailPhoneActivity) activity).mSMSPermission.requestDefaultSmsApp();
                            return;
                        }
                    }
                    // Reached for all other models, or when the app is already the default SMS
                    // app.
                    UseStateTracker.getInstance().onCode(4);
                    listener.onPhoneBackupBtnClicked();
                    break;
                // Restore has no device-model check.
                case R.id.block_phone_recovery:
                    SoftUseUploadController.reportCount(38309, false);
                    UseStateTracker.getInstance().onCode(5);
                    listener.onPhoneRestoreBtnClicked();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Implemented by the host activity, or passed in through newInstance, to carry out the backup
     * and restore actions.
     */
    public interface PhoneActionListener {
        void onPhoneBackupBtnClicked();

        void onPhoneRestoreBtnClicked();
    }
}
