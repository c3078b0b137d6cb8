/*
 * Shows the import and export guide when the cloud contact count from ContactCache plus the local
 * contact count from the statistics utility is above 1000. It passes no parameters.
 */
package com.tencent.belnonor.common.configfile.localtask.task;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.AppContext;

import app.contacts2.ContactCache;

public class VipImportAndExportLocalTask extends AbConfigLocalTask {
    private static final String TAG = VipImportAndExportLocalTask.class.getSimpleName();

    private static final int SHOW_NUM_THRESHOLD = 1000;

    @Override
    public boolean ifShow() {
        int totalNum = getCloudAndLocalNum();
        Logger.i(TAG, "contact num = " + totalNum + "  SHOW_NUM_THRESHOLD = " + SHOW_NUM_THRESHOLD);
        // Strictly greater: 600 cloud plus 401 local gives 1001 and shows, while 500 plus 500
        // gives 1000 and does not.
        return  totalNum > SHOW_NUM_THRESHOLD ;
    }

    /**
     * The cloud part starts at 0 and keeps that value when onFail fires or when the callback has
     * not set it yet, so the sum may then reflect only local contacts.
     */
    private int getCloudAndLocalNum() {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AtomicInteger cloudNum = new AtomicInteger();
        cloudNum.set(0);
        try {
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
            ContactCache.getInstance().getCloudContactNum(
                    new ContactCache.CloudNumCallback() {
                        @Override
                        public void onCloudContactNumGot(int num) {
                            Logger.i(VipImportAndExportLocalTask.TAG, "onCloudContactNumGot : " + num);
                            cloudNum.set(num);
                            countDownLatch.countDown();
                        }

                        @Override
                        public void onFail() {
                            Logger.i(VipImportAndExportLocalTask.TAG, "onFail ");
                            countDownLatch.countDown();
                        }
                    }, true);
        } catch (InterruptedException e) {
            Logger.e(TAG, e.toString());

        }
        // The local count is read after the cloud request whatever its outcome, including after an
        // interrupt.
        int localNumL = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);

        return cloudNum.get() + localNumL;
    }

    @Override
    public List<String> getLocalParam() {
        return null;
    }
}
