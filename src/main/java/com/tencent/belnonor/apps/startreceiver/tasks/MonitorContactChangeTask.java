/*
 * Starts the contact monitor service through ContactMonitorHelper and does nothing else; mParam is
 * not read.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import contact.monitor.ContactMonitorHelper;

/**
 * @Description 启动通讯录变更监听
 */
public class MonitorContactChangeTask extends BgTaskBase {


    public MonitorContactChangeTask(int priority, Object param) {
        super(priority, param);
    }

    @Override
    public void run() {

        ContactMonitorHelper.startContactMonitorService();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
