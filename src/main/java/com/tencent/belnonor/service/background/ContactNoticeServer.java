/*
 * Handles type 8197 messages: arg1 1 queues a contact-change check and arg1 2 shows the scheduled
 * data-change notice. Both depend on the DATA_CHANGE_CHECK_SWITCH setting, which defaults to true,
 * and on a logged-in account. Most paths end in sendRegisterAck, sent either directly or from
 * finishListener once the queued ContactChangeTask reports. The contact check returns without any
 * acknowledgement when contact permission is not granted.
 */
package com.tencent.belnonor.service.background;

import android.os.Message;

import account.AccountApiProvider;
import app.alarm2.NotificationScheduler;
import prefs.SharedPrefsSettings;
import app.install.report2.ContactChangeTask;
import app.install.report2.TaskQueue;

import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundServer;

/**
 * 通讯录数据更新服务
 */
public class ContactNoticeServer extends BackgroundServer {

    ContactNoticeServer() {

    }

    /**
     * Called by the queued ContactChangeTask. A change raises the contact notice, then the outcome
     * goes to the client before the acknowledgement.
     */
    private final ContactChangeTask.ContactChangeListener finishListener = new ContactChangeTask.ContactChangeListener() {

        @Override
        public void onContactsChanged(boolean isChanged) {
            if (isChanged) {
                NotificationScheduler.showContactChangedNotice(true);
            }
            FileLog.logInfo("AlarmReceiver", "onFinish");
            // The outcome is sent as a Boolean, so the client learns whether the contacts changed.
            ContactNoticeServer.this.sendArg(1, Boolean.valueOf(isChanged));
            ContactNoticeServer.this.sendRegisterAck();
        }
    };

    /**
     * One queue per server instance; every contact check started here is enqueued on it.
     */
    private final TaskQueue taskRunner = new TaskQueue();

    @Override
    public void handleMessage(Message msg) {
        if (null == msg) {
            return;
        }
        // Any other what or arg1 value does nothing and sends no acknowledgement.
        switch (msg.what) {
        case 8197:
            switch (msg.arg1) {
            case 1:
                checkContactChange3();
                break;
            case 2:
                checkNoticeSchedule();
                break;
            }
        }
    }

    /**
     * Shows the data-change notice and clears the notice state only when the switch and the login
     * both hold; otherwise it only logs both flags. The acknowledgement is sent in either case.
     */
    private void checkNoticeSchedule() {
        // 新资料检查开关
        boolean needCheck = SharedPrefsSettings.getInstance().getBoolean("DATA_CHANGE_CHECK_SWITCH", true);
        // 已登录
        boolean isAccountAdded = AccountApiProvider.getAccount().isLogined();

        if (!needCheck || !isAccountAdded) {
            FileLog.logInfo("ContactNoticeServer", "noticeContactScuedule():need = " + needCheck
                                                   + ", login = " + isAccountAdded);
        } else {
            FileLog.logInfo("ContactNoticeServer", "noticeContactScuedule() need check");
            NotificationScheduler.showDataChangeNotice();
            NotificationScheduler.clearNoticeState();
        }
        sendRegisterAck();
    }

    /**
     * Checks permission first, then the same switch and login as checkNoticeSchedule. Only when
     * all three pass is a ContactChangeTask queued, and its acknowledgement is then left to
     * finishListener.
     */
    private void checkContactChange3() {
        FileLog.logInfo("ContactNoticeServer", "checkContactChange()");

        // 通讯录权限是否被允许
        boolean contactPermissionChecked = ContactPermissionHelper.isContactPermissionChecked();
        // Without contact permission the method returns before any acknowledgement is sent.
        if (!contactPermissionChecked) {
            return;
        }

        boolean needCheck = SharedPrefsSettings.getInstance().getBoolean("DATA_CHANGE_CHECK_SWITCH", true);
        // 已登录
        boolean isAccountAdded = AccountApiProvider.getAccount().isLogined();
        // With the switch off or no login, no task is queued and the server finishes here.
        if (needCheck && isAccountAdded) {
            ContactChangeTask task = new ContactChangeTask();
            task.setListener(finishListener);
            taskRunner.enqueue(task);
        } else {
            sendRegisterAck();
        }
    }
}
