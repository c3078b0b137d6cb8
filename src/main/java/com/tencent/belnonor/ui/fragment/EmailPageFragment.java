/*
 * Shows local and server message counts together with backup, restore and server-record removal
 * blocks. The fragment reports each tap and then hands it to a host-supplied SmsActionListener. On
 * some device models, backup first requires this app to become the default SMS app. The counts are
 * loaded on BackgroundExecutor into volatile fields, where -1 means unknown. A posted message then
 * makes UpdateHandler copy the count into its TextView on the handler's thread. The handler holds
 * the fragment only weakly.
 */
package com.tencent.belnonor.ui.fragment;

import app.ui.util.SmsPermissionHelper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import app.AppContext;
import account.AccountApiProvider;
import account.login2.ContactRecordCounter;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.statistics.IStatisticsUtil;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UseStateTracker;
import com.tencent.belnonor.ui.EmailPhoneActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.lang.ref.WeakReference;

import network.NetworkChecker;
import executor.BackgroundExecutor;

/**
 * 备份
 */
public class EmailPageFragment extends Fragment {

    /**
     * Message codes that tell UpdateHandler which count to copy into its view.
     */
    private static final int MSG_UPDATE_LOCAL_EMAIL_NUMBER = 100;
    private static final int MSG_UPDATE_SERVER_EMAIL_NUMBER = 101;

    private Activity activity = null;

    private SmsActionListener listener = null;

    private TextView localNumberView, serverNumberView;
    private View storeView, recoveryView, removeView;
    /**
     * Written on a background thread and read on the handler thread, hence volatile; -1 means not
     * loaded or not available.
     */
    private volatile int localNumber = -1;
    private volatile int serverNumber = -1;

    /**
     * 创建实例
     */
    public static EmailPageFragment newInstance(Activity a, SmsActionListener l) {
        // The activity and listener go in through the constructor, and the argument bundle stays
        // empty. After a recreation the framework uses the no-arg constructor and onAttach fills
        // both values in.
        EmailPageFragment fragment = new EmailPageFragment(a, l);
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used by the framework when it recreates the fragment; the activity and listener are then
     * taken from the host in onAttach.
     */
    public EmailPageFragment() {
    }

    public EmailPageFragment(Activity a, SmsActionListener l) {
        activity = a;
        listener = l;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills only values that are still null, so ones given to the two-argument constructor
        // win; a host that is not an Activity, or does not implement SmsActionListener, leaves the
        // field null.
        if (activity == null && context instanceof Activity) {
            activity = (Activity) context;
        }
        if (listener == null && context instanceof SmsActionListener) {
            listener = (SmsActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts below require these ids to be a LinearLayout and a RelativeLayout in the
        // layout, or a ClassCastException is thrown.
        View view = inflater.inflate(R.layout.fragment_layout_email_record, container, false);

        // 点击备份按钮
        storeView = (LinearLayout) view.findViewById(R.id.block_email_store);
        storeView.setClickable(true);
        storeView.setOnClickListener(clickListener);

        // 点击恢复速按钮
        recoveryView = (LinearLayout) view.findViewById(R.id.block_email_recovery);
        recoveryView.setClickable(true);
        recoveryView.setOnClickListener(clickListener);

        // 删除服务器记录按钮
        removeView = (RelativeLayout) view.findViewById(R.id.card_email_remove);
        removeView.setClickable(true);
        removeView.setOnClickListener(clickListener);

        // 展示短信数量的textView
        localNumberView = (TextView) view.findViewById(R.id.local_email_number);
        serverNumberView = (TextView) view.findViewById(R.id.server_email_number);
        return view;
    }

    /**
     * Click监听器
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each case reports its count before acting; the click listener must already be set,
            // either by the constructor or by onAttach.
            switch (v.getId()) {

                // 点击备份按钮
                case R.id.block_email_store:
                    // 统计点击备份
                    SoftUseUploadController.reportCount(38305, false);
                    // "V202", "V203" and "V204" match anywhere in the model name, so for example
                    // "V2031A" matches; every other entry must equal the model exactly, with
                    // matching case.
                    String model = PlatformInfo.getModel();
                    // 以下机型需先检查短信权限
                    if (model.contains("V202")
                            || model.equals("V1818A")
                            || model.equals("SM-A9200")
                            || model.equals("SM-A5160")
                            || model.equals("SM-G9750")
                            || model.equals("SM-N9600")
                            || model.equals("Pixel 3a")
                            || model.equals("vivo Y85A")
                            || model.equals("vivo Z1")
                            || model.equals("SM-G9650")
                            || model.equals("SM-G9810")
                            || model.equals("PEGM00")
                            || model.equals("M2010J19SC")
                            || model.equals("V1901A")
                            || model.contains("V203")
                            || model.equals("vivo X9L")
                            || model.equals("V1831A")
                            || model.equals("vivo X20Plus A")
                            || model.equals("V2061A")
                            || model.equals("M2011K2C")
                            || model.equals("PDRM00")
                            || model.contains("V204")
                            || model.equals("V2057A")
                            || model.equals("V1818CT")
                            || model.equals("V1938CT")
                            || model.equals("SM-N9810")
                            || model.equals("vivo Y71A")
                            || model.equals("vivo X21i A")
                            || model.equals("V1829A")
                            || model.equals("vivo X9s Plus")
                            || model.equals("PDSM00")
                            || model.equals("vivo Y83A")
                            || model.equals("V1732A")
                            || model.equals("V1838A")
                            || model.equals("vivo X20")
                            || model.equals("vivo Y85")
                            || model.equals("V1913A")
                            || model.equals("V1809A")
                            || model.equals("vivo X21UD A")
                            || model.equals("V1962A")
                            || model.equals("vivo NEX A")
                            || model.equals("V2001A")
                            || model.equals("V1981A")
                            || model.equals("IN2020")
                            || model.equals("Redmi Note 7 Pro")
                            || model.equals("MI 9 Transparent Edition")
                            || model.equals("V1936A")
                            || model.equals("V1938T")
                            || model.equals("V1836A")
                            || model.equals("Redmi Note 8 Pro")
                            || model.equals("V2002A")
                            || model.equals("V1945A")
                            || model.equals("KB2000")
                            || model.equals("V1932A")
                            ) {
                        // The host activity must be an EmailPhoneActivity. The helper lives on the
                        // host and is created lazily, so it persists across clicks.
                        if ((((EmailPhoneActivity) activity).mSMSPermission == null)) {
                            ((EmailPhoneActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                        }

                        // When this app is not the default SMS app, a fresh helper saves the
                        // current default and requests the switch, and the click ends without
                        // starting a backup; the user has to tap again afterwards.
                        if (!((EmailPhoneActivity) activity).mSMSPermission.isDefaultSmsApp()) {
                            ((EmailPhoneActivity) activity).mSMSPermission = new SmsPermissionHelper(activity);
                            ((EmailPhoneActivity) activity).mSMSPermission.saveDefaultSmsApp();
                            ((EmailPhoneActivity) activity).mSMSPermission.requestDefaultSmsApp();
                            return;
                        }
                    }

                    // Reached on unlisted models, or once this app is already the default SMS app;
                    // the use state is recorded before the listener starts the backup.
                    UseStateTracker.getInstance().onCode(4);
                    listener.onSmsBackupBtnClicked();
                    break;

                // 点击恢复按钮
                case R.id.block_email_recovery:
                    // 统计点击恢复按钮
                    SoftUseUploadController.reportCount(38306, false);
                    // Restore has no device check; it records use state 5 and goes straight to the
                    // listener.
                    UseStateTracker.getInstance().onCode(5);
                    listener.onSmsRestoreBtnClicked();
                    break;

                // 点击删除服务器记录
                case R.id.card_email_remove:
                    // 统计删除记录
                    SoftUseUploadController.reportCount(38304, false);
                    // Removal records no use state and only reports the count before calling the
                    // listener.
                    listener.onSmsOpenSmsCLean();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 获取本地短信数量
     */
    public int getLocalNumber() {
        // Returns -1 until loadLocalNumberInBackground has finished.
        return localNumber;
    }

    /**
     * 获取服务器短信数量
     */
    public int getServerNumber() {
        return serverNumber;
    }

    /**
     * 获取服务器邮件数量
     */
    public void loadServerNumberInBackground() {
        // Runs queryServerNumber on BackgroundExecutor, so the network query stays off the calling
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                queryServerNumber();
            }
        });
    }

    /**
     * 获取服务器记录数
     */
    public void queryServerNumber() {
        // Runs on the calling thread. The count is fetched only when the network is up and the
        // user is logged in; otherwise serverNumber becomes -1 and no message is posted, so the
        // view keeps its previous text.
        if (NetworkChecker.isNetworkAvailable(AppContext.context) && AccountApiProvider.getAccount().isLogined()) {
            serverNumber = ContactRecordCounter.getServerSmsNum();
            updateHandler.sendEmptyMessage(MSG_UPDATE_SERVER_EMAIL_NUMBER);
        } else {
            serverNumber = -1;
        }
    }

    /**
     * 获取本地记录数
     */
    public void loadLocalNumberInBackground() {
        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                IStatisticsUtil statisticsUtil = StatisticsFactory.getStatisticsUtil();
                localNumber = statisticsUtil.getLocalSmsNum(AppContext.context);
                // The message is sent after the field is written, so the handler reads the new
                // volatile value when it runs.
                updateHandler.sendEmptyMessage(MSG_UPDATE_LOCAL_EMAIL_NUMBER);
            }
        });
    }

    /**
     * 监听器回调
     */
    public interface SmsActionListener {
        public void onSmsBackupBtnClicked();

        public void onSmsRestoreBtnClicked();

        public void onSmsOpenSmsCLean();
    }

    /**
     * Static, and holding the fragment through a WeakReference, so pending messages do not keep a
     * destroyed fragment alive.
     */
    public static final class UpdateHandler extends Handler {

        private WeakReference<EmailPageFragment> fragmentRef;

        public UpdateHandler(EmailPageFragment actionView) {
            fragmentRef = new WeakReference<>(actionView);
        }

        @Override
        public void handleMessage(Message msg) {
            EmailPageFragment holder = fragmentRef.get();
            if (holder == null) {
                // The fragment has been garbage-collected, so the update is dropped.
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_LOCAL_EMAIL_NUMBER:
                    // The view is still null before onCreateView has run, and -1 means there is no
                    // count to show, so both cases leave the text unchanged.
                    if (holder.localNumberView != null && holder.localNumber != -1) {
                        holder.localNumberView.setText(String.valueOf(holder.localNumber));
                    }
                    break;

                case MSG_UPDATE_SERVER_EMAIL_NUMBER:
                    if (holder.serverNumberView != null && holder.serverNumber != -1) {
                        holder.serverNumberView.setText(String.valueOf(holder.serverNumber));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handler's no-arg constructor binds to the looper of the thread that constructs the fragment,
     * so the fragment must be built on a looper thread such as the main thread.
     */
    private final Handler updateHandler = new UpdateHandler(this);
}
