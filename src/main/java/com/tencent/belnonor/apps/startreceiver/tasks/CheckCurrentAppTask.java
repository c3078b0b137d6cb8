package com.tencent.belnonor.apps.startreceiver.tasks;

import com.tencent.belnonor.service.background.BackgroundServiceClient;

public class CheckCurrentAppTask extends BgTaskBase {
    public CheckCurrentAppTask(int why, Object param) {
        super(why, param);
    }

    @Override
    public void run() {
        // Only sends the request; this task saves no result of its own.
        BackgroundServiceClient.getInstance().requestCheckCurrentApp2();
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }
}
