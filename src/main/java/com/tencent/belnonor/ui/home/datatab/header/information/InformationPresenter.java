/*
 * Supplies the cloud-data header with counts of contacts, apps, messages and files and a VIP flag,
 * and handles taps on each item. The constructor binds InformationView, installs itemListener,
 * then starts every load with reporting on. refresh reruns the same loads with reporting off for
 * the contact and app counts. Each load asks a shared service asynchronously and moves its result
 * onto the main thread before touching the view, since Android views may only be changed there.
 * The contact and app counts are cached in fields so that a repeated result can skip the redraw,
 * and -1 stands for unknown and shows as --.
 */
package com.tencent.belnonor.ui.home.datatab.header.information;

import login.LoginHelper;
import callback.ActivityCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.mostuse.ui.ObterelManageMostUseAppActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.common.galrodor.business.softrcmd.SoftRcmdCtrl;
import com.tencent.belnonor.file.ui.wrapper.FilePageWrapperActivity;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.ui.EmailPhoneActivity;
import com.tencent.qqpim.ui.home.DataManagementFragment;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.ArrayList;

import account.AccountInfo2;
import app.contacts2.ContactCache;
import app.report2.SoftUseUploadController;
import app.util4.MainThread2;
import account.login2.ContactRecordCounter;
import file.FileVipReporter;
import prefs.SharedPrefsSettings;
import storage.StorageInfo;
import storage.StorageManager2;

public class InformationPresenter {
    /**
     * Marks an unknown count. InformationView draws any negative value as --.
     */
    private final int invalidValue = -1;
    private InformationView informationView;
    private DataManagementFragment fragment;

    // 联系人数量
    private int contactCount = invalidValue;

    // 通话记录数量
    private int callLogCount;

    // 软件数量
    private int softCount = invalidValue;

    public InformationPresenter(View rootView, DataManagementFragment fragment) {
        this.fragment = fragment;
        // The constructor needs a root that contains infomationview, and the view must be bound
        // before any load pushes a value to it.
        informationView = rootView.findViewById(R.id.infomationview);
        informationView.setListener(itemListener);

        // true asks the contact and app loaders to report. refresh passes false.
        loadContactCount(true);
        loadSoftCount(true);
        loadFileCount();
        loadVipState();
        loadSmsCount();
    }

    // 刷新所有数字
    public void refresh() {
        loadContactCount(false);
        loadSoftCount(false);
        loadSmsCount();
        loadFileCount();
        loadVipState();
    }

    /**
     * 加载云端联系人数量
     */
    private void loadContactCount(boolean report) {
        if (AccountInfo2.getInstance().isLogined()) {
            ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
                @Override
                public void onCloudContactNumGot(final int num) {
                    // Skips the redraw when the result equals the cached count, e.g. 120 arriving
                    // after 120. Because the cache starts at -1, the first real count always
                    // redraws.
                    if (num == contactCount) {
                        return;
                    }
                    contactCount = num;
                    // getActivity is null once the fragment is detached. In that case the update
                    // is dropped, although the cached count has already changed.
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                informationView.setContactNum(contactCount);
                            }
                        });
                    }
                }

                @Override
                public void onFail() {
                    // Resetting the cache makes the next successful count redraw, even if it
                    // equals the last good value.
                    contactCount = invalidValue;
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                informationView.setContactNum(invalidValue);
                            }
                        });
                    }
                }
            }, report);
        } else {
            // When logged out, no request is made and the item shows --.
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactCount = invalidValue;
                        informationView.setContactNum(invalidValue);
                    }
                });
            }
        }
    }

    /**
     * 加载云端软件数量
     */
    private void loadSoftCount(boolean report) {
        //判断登录状态
        if (AccountInfo2.getInstance().isLogined()) {
            ContactCache.getInstance().getCloudSoftwareNum(new ContactCache.CloudSoftwareNumCallback() {
                @Override
                public void onNumGot(final int num) {
                    // Unlike the contact check, a cached -1 never short-circuits. For example,
                    // cached 30 with result 30 skips the redraw, while cached -1 with result -1
                    // redraws.
                    if (num == softCount && softCount != -1) {
                        return;
                    }
                    softCount = num;
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                informationView.setSoftNum(softCount);
                            }
                        });
                    }
                }

                @Override
                public void onFail6() {
                    softCount = invalidValue;
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                informationView.setSoftNum(invalidValue);
                            }
                        });
                    }
                }
            }, report);
        } else {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        softCount = invalidValue;
                        informationView.setSoftNum(invalidValue);
                    }
                });
            }
        }
    }

    private void loadFileCount() {
        // The shown count is the size of the files list, so folders are left out. This load runs
        // whether or not the user is logged in.
        FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
            @Override
            public void onSuccess(@NonNull final ArrayList<CloudFileInfo> files,
                                  @NonNull final ArrayList<CloudFolderInfo> folders, long sizeTotal,
                                  long sizeUsed) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        int filesCount = files.size();
                        informationView.setFileNum(filesCount);
                    }
                });
            }

            @Override
            public void onFail(String msg) {
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the item shows a bold 0 rather than --, because setFileNum
                        // treats only negative numbers as unknown.
                        informationView.setFileNum(0);
                    }
                });
            }
        });
    }


    private void loadVipState() {
        StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
            @Override
            public void result(StorageInfo info) {
                // A null result leaves the VIP view as it was.
                if (info == null) {
                    // 获取空间信息失败
                    return;
                }

                // The state is reported on the callback's thread, before the UI update is posted.
                FileVipReporter.reportVipState(info);

                // Any nonzero VIP level counts as VIP, e.g. level 0 gives false and level 2 gives
                // true.
                final boolean vip = !(info.vipLevel.toInt() == 0);
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        informationView.setVipView(vip);
                    }
                });
            }
        });

    }

    /**
     * 加载云端短信数量
     */
    private void loadSmsCount() {
        if (AccountInfo2.getInstance().isLogined()) {
            // A new counter is created for each load, and its result comes back through
            // SmsCountObserver.
            ContactRecordCounter counter = new ContactRecordCounter(new SmsCountObserver());
            counter.start();
        } else {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        informationView.setSmsNum(invalidValue);
                    }
                });
            }
        }

    }

    private class SmsCountObserver implements IGetRecordNumObserver {
        @Override
        public void getRecordNumFinished(Message msg) {
            // A what of 1 reads the message and call-log totals from ContactRecordCounter's static
            // getters. Any other value shows --.
            if (msg.what == 1) {
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            informationView.setSmsNum(ContactRecordCounter.getServerSmsNum());
                            // The call-log total is stored on the UI thread, together with the
                            // message count update.
                            callLogCount = ContactRecordCounter.getServerCallLogNum();
                        }
                    });
                }
            } else {
                if (fragment.getActivity() != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            informationView.setSmsNum(invalidValue);
                        }
                    });
                }
            }
        }
    }

    /**
     * 监听器
     */
    private InformationView.ItemClickListener itemListener = new InformationView.ItemClickListener() {
        @Override
        public void onContactClicked() {
            // Reporting happens before the login check, so every tap is counted whether or not it
            // reaches the preview.
            SoftUseUploadController.reportCount(34781, false);
            SoftUseUploadController.reportCount(38298, false);
            if (fragment.getActivity() != null) {
                // When logged in, the contact preview opens directly. Otherwise the user logs in
                // first and the callback opens the preview.
                if (AccountInfo2.getInstance().isLogined()) {
                    Intent intent = new Intent(fragment.getActivity(), MainUI4ContactPreviewActivity.class);
                    fragment.getActivity().startActivity(intent);
                } else {
                    LoginHelper.getInstance().login(fragment.getActivity(), new ActivityCallback() {
                        @Override
                        public void run(Activity callbackActivity) {
                            ToastUtil.showToast("登录成功", Toast.LENGTH_LONG);
                            // The activity handed back to the callback is finished if it is still
                            // alive. The preview is then started from the fragment's activity.
                            if (callbackActivity != null && !callbackActivity.isFinishing()) {
                                callbackActivity.finish();
                            }
                            Intent intent = new Intent(fragment.getActivity(), MainUI4ContactPreviewActivity.class);
                            fragment.getActivity().startActivity(intent);
                        }
                    });
                }
            }
        }

        @Override
        public void onSoftClicked() {
            SoftUseUploadController.reportCount(38300, false);
            // Stores the tap time in milliseconds under LAST_TIME_CLICK_OBTEREL_NUM before a
            // destination is chosen.
            SharedPrefsSettings.getInstance().putLong("LAST_TIME_CLICK_OBTEREL_NUM", System.currentTimeMillis());
            SoftUseUploadController.reportCount(33379, false);
            // The returned flag picks the destination. true opens the most-used-apps manager with
            // jump_from set to 1. false leads to the software box, through login first when logged
            // out.
            boolean allowed = SoftRcmdCtrl.startTaskIfAllowedD();


            if (allowed) {
                Intent intent = new Intent(fragment.getActivity(), ObterelManageMostUseAppActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("jump_from", 1);
                intent.putExtras(bundle);
                // This branch starts the activity through the fragment, while the other branches
                // go through its activity.
                fragment.startActivity(intent);

            } else {
                if (!AccountInfo2.getInstance().isLogined()) {
                    LoginHelper.getInstance().login(fragment.getActivity(), new ActivityCallback() {
                        @Override
                        public void run(Activity callbackActivity) {
                            if (callbackActivity != null && !callbackActivity.isFinishing()) {
                                callbackActivity.finish();
                            }
                            Intent intent = new Intent(fragment.getActivity(), SoftwareBoxActivityV3.class);
                            fragment.getActivity().startActivity(intent);
                        }
                    });
                } else {
                    Intent intent = new Intent(fragment.getActivity(), SoftwareBoxActivityV3.class);
                    fragment.getActivity().startActivity(intent);
                }
            }


        }

        @Override
        public void onSmsClicked() {
            SoftUseUploadController.reportCount(33373, false);
            SoftUseUploadController.reportCount(38301, false);
            Intent intent = new Intent();
            // The extras DATA_TYPE=activity_type_sms and FROM=MAINUI go to EmailPhoneActivity.
            // Unlike the contact item, no login check is made here.
            intent.putExtra("DATA_TYPE", "activity_type_sms");
            intent.putExtra("FROM", "MAINUI");
            intent.setClass(fragment.getActivity(), EmailPhoneActivity.class);
            fragment.startActivity(intent);
        }

        @Override
        public void onFileClicked() {
            SoftUseUploadController.reportCount(38299, false);
            // Opens the file page from the fragment's context with argument 2. One report is sent
            // before the jump and one after.
            FilePageWrapperActivity.jump2Me(fragment.getContext(), 2);
            SoftUseUploadController.reportCount(36351, false);
        }
    };

    public void onResume() {
    }

    public void onPause() {
    }
}
