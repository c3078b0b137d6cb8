/*
 * Shows the recycle bin guide to non-VIP users who have at least one recycled contact, fetched
 * through ContactCache, whose deleteTime is at most DAY_LIMIT. The matching count is kept in mNum,
 * which getLocalParam turns into its single parameter, so ifShow must run first on the same
 * instance.
 */
package com.tencent.belnonor.common.configfile.localtask.task;

import com.tencent.belnonor.common.configfile.localtask.AbConfigLocalTask;
import com.tencent.belnonor.ui.object.RecycleContact;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import storage.StorageManager2;

import app.contacts2.ContactCache;

public class VipRecycleLocalTask extends AbConfigLocalTask {
    private static final String TAG = TimeMachineLocalTask.class.getSimpleName();
    private static final String TASK_ID = "vip_recycle";

    private static int DAY_LIMIT = 5;

    /**
     * Reset to 0 on each getData call and incremented from inside the list callback.
     */
    private AtomicInteger mNum = new AtomicInteger();


    @Override
    public boolean ifShow() {
        Logger.i(TAG, "ifShow judge");
        boolean vip = StorageManager2.getInstance().isVip();
        if (vip) {
            Logger.i(TAG, "vip  false");
            return false;
        }

        // 查询联系人数目
        int num = getData();
        Logger.i(TAG, "num " + num);
        return !StorageManager2.getInstance().isVip() && num > 0 ;
    }

    @Override
    public List<String> getLocalParam() {
        // A count of 0 gives null rather than an empty list; otherwise the list has one entry, so
        // 3 matches give ["3"].
        if (mNum.get() <= 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        list.add(Integer.toString(mNum.get()));
        return list;
    }


    private int getData() {
        Logger.i(TAG, "getData");
        CountDownLatch countDownLatch = new CountDownLatch(1);
        mNum.set(0);
        try {
            ContactCache.getInstance().getRecycleList(list -> {
                if (list != null) {
                    Logger.i(TAG, "onResult size : " + list.size());
                    List<RecycleContact> listU = new ArrayList<>(list);
                    if (listU.size() > 0) {
                        for (RecycleContact recycleContactTmp : listU) {
                            // Null entries are skipped and the bound is inclusive: deleteTime
                            // values of 1, 5 and 6 count as 2.
                            if (recycleContactTmp != null && recycleContactTmp.deleteTime <= DAY_LIMIT) {
                                mNum.getAndIncrement();
                            }
                        }
                    }
                }
                countDownLatch.countDown();
            }, true);
            // Waits at most one second; a late callback leaves the returned count at whatever it
            // had reached, possibly 0.
            countDownLatch.await(1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Logger.i(TAG, e.toString());
            e.printStackTrace();
        }
        return mNum.get();
    }
}
