/*
 * Gathers contact statistics on worker threads and posts them to a ShareCallback: the local
 * contact count on channel 7, the server contact count on 8, local contact change counts on 9, and
 * some record-count outcome codes on 10. The server count is asynchronous. fetchRecordNum stores
 * its callback in a field and starts a ContactRecordCounter, whose finish message reaches
 * recordNumObserver, which then reports through that field.
 */
package com.tencent.belnonor.service.share.notice;

import android.content.Context;
import android.os.Message;
import android.os.RemoteException;

import account.login2.ContactRecordCounter;
import app.model3.CollectResult;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.platform.Logger;

public class StatisticsModel {

    /**
     * The count from getLocalContactNum goes on channel 7 under local_contact_num, straight to the
     * callback passed in.
     */
    public void getLocalContactNum3(final Context context, final ShareCallback shareCallback) throws RemoteException {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int contactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(context);
                Logger.i("ShareStatictisModel", "getLocalContactNum() contactNum = " + contactNum);
                try {
                    DataEntity entity = new DataEntity();
                    entity.put("local_contact_num", contactNum);
                    shareCallback.onResultGot(7, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Set only by fetchRecordNum and read by the observer when a count finishes, so a second fetch
     * made before the first completes receives the first one's result.
     */
    private ShareCallback callback;

    public void fetchRecordNum(Context context, ShareCallback shareCallback) throws RemoteException {
        this.callback = shareCallback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ContactRecordCounter(recordNumObserver).start();
            }
        }).start();
    }

    /**
     * Only messages whose what is 1 are handled. arg1 0 posts the server contact count on channel
     * 8; arg1 2, 601 or 602 is posted unchanged as result_code on channel 10 (arg1 601 gives
     * result_code 601); any other arg1 is ignored.
     */
    IGetRecordNumObserver recordNumObserver = new IGetRecordNumObserver() {

        @Override
        public void getRecordNumFinished(Message msg) {
            if (msg.what == 1) {
                String getRecordNumMsg = "";
                switch (msg.arg1) {
                    case 0:
                        // This text is only logged; the count is read again for the callback.
                        getRecordNumMsg += "网络资料：\n联系人：" + ContactRecordCounter.getServerContactNum() + "\n";
                        Logger.i("ShareStatictisModel", "getRecordNumFinished() " + getRecordNumMsg);
                        notifyNetContactNum(ContactRecordCounter.getServerContactNum());
                        break;
                    case 2:
                    case 601:
                    case 602:
                        notifyResult(msg.arg1);
                        break;
                }
            }
        }
    };

    private void notifyNetContactNum(int num) {
        if (callback != null) {
            try {
                DataEntity entity = new DataEntity();
                entity.put("net_contact_num", num);
                callback.onResultGot(8, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyResult(int result) {
        if (callback != null) {
            try {
                DataEntity entity = new DataEntity();
                entity.put("result_code", result);
                callback.onResultGot(10, entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void syncContactChanges(ShareCallback shareCallback) throws RemoteException {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The account comes from AccountInfoFactory, and the CollectResult is read inside
                // the try block, so a null result produces no channel 9 message instead of ending
                // the thread.
                CollectResult changeInfo =
                        StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1, AccountInfoFactory.getAccountInfo().getAccount());
                try {
                    DataEntity entity = new DataEntity();
                    entity.put("is_contact_change", changeInfo.hasChanges());
                    entity.put("contact_change_add", changeInfo.addCount);
                    entity.put("contact_change_del", changeInfo.deleteCount);
                    shareCallback.onResultGot(9, entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
