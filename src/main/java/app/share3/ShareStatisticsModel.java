/*
 * Gathers contact statistics on the background executor and reports them to a ShareCallback as
 * DataEntity maps. getServerContactNum2 and syncLocalDataChange answer the callback they are given
 * directly, on channels 7 and 9. syncContacts instead stores its callback in a shared field and
 * starts a ContactRecordCounter, whose observer later reports either the server contact count on
 * channel 8 or a result code on channel 10.
 */
package app.share3;

import android.os.Message;
import android.os.RemoteException;

import account.AccountApiProvider;
import account.login2.ContactRecordCounter;
import app.AppContext;
import app.model3.CollectResult;
import executor.BackgroundExecutor;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.qqpimlite.commom.DataEntity;
import com.tencent.qqpimlite.commom.ShareCallback;
import com.tencent.wscl.wslib.platform.FileLog;

public class ShareStatisticsModel {
    /**
     * Set only by syncContacts; observer results arriving before that are dropped, and a later
     * syncContacts redirects reports of an earlier counter.
     */
    private ShareCallback callback = null;
    /**
     * Only messages with what == 1 are handled; arg1 of 0 is success, and anything else is a code
     * that may be forwarded.
     */
    private final IGetRecordNumObserver recordNumObserver = new IGetRecordNumObserver() {
        @Override
        public void getRecordNumFinished(Message message) {
            if (message.what == 1) {
                int arg1 = message.arg1;
                if (arg1 != 0) {
                    // Only the codes 2, 601 and 602 are passed on; other codes are ignored
                    if (arg1 != 2) {
                        switch (arg1) {
                            case 601:
                                ShareStatisticsModel.this.notifyResultCode(message.arg1);
                                break;
                            case 602:
                                ShareStatisticsModel.this.notifyResultCode(message.arg1);
                                break;
                            default:
                                break;
                        }
                    } else {
                        ShareStatisticsModel.this.notifyResultCode(message.arg1);
                    }
                } else {
                    // A log line is built with the server contact count appended to a fixed
                    // prefix; the count is read again from ContactRecordCounter for the
                    // notification below.
                    String summary = "\u7f51\u7edc\u8d44\u6599\uff1a\n\u8054\u7cfb\u4eba\uff1a" + ContactRecordCounter.getServerContactNum() + "\n";
                    FileLog.logInfo("ShareStatisticsModel", "getRecordNumFinished() " + summary);
                    ShareStatisticsModel.this.notifyNetContactNum(ContactRecordCounter.getServerContactNum());
                }
            }
        }
    };

    /**
     * Reports the local contact count from getLocalContactNum under local_contact_num on channel
     * 7; no server is asked here.
     */
    public void getServerContactNum2(final ShareCallback iShareCallback) throws RemoteException {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(AppContext.context);
                FileLog.logInfo("ShareStatisticsModel", "getServerContactNum() contactNum = " + localContactNum);
                try {
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.put("local_contact_num", localContactNum);
                    iShareCallback.onResultGot(7, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the callback first so the observer, which runs later, has a target for its channel 8
     * or 10 report.
     */
    public void syncContacts(ShareCallback iShareCallback) throws RemoteException {
        this.callback = iShareCallback;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                new ContactRecordCounter(ShareStatisticsModel.this.recordNumObserver).start();
            }
        });
    }

    /**
     * Passes 1 and the current account to syncCollectLocalDataChange, then sends whether anything
     * changed plus the added and deleted counts on channel 9.
     */
    public void syncLocalDataChange(final ShareCallback iShareCallback) throws RemoteException {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CollectResult syncCollectLocalDataChange = StatisticsFactory.getStatisticsUtil().syncCollectLocalDataChange(1, AccountApiProvider.getAccount().getAccount());
                try {
                    DataEntity dataEntity = new DataEntity();
                    dataEntity.put("is_contact_change", syncCollectLocalDataChange.hasChanges());
                    dataEntity.put("contact_change_add", syncCollectLocalDataChange.addCount);
                    dataEntity.put("contact_change_del", syncCollectLocalDataChange.deleteCount);
                    iShareCallback.onResultGot(9, dataEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the observer's error code under result_code on channel 10; with no stored callback
     * nothing is sent.
     */
    private void notifyResultCode(int i) {
        if (this.callback == null) {
            return;
        }
        try {
            DataEntity dataEntity = new DataEntity();
            dataEntity.put("result_code", i);
            this.callback.onResultGot(10, dataEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the server contact count under net_contact_num on channel 8 to the stored callback.
     */
    private void notifyNetContactNum(int i) {
        if (this.callback == null) {
            return;
        }
        try {
            DataEntity dataEntity = new DataEntity();
            dataEntity.put("net_contact_num", i);
            this.callback.onResultGot(8, dataEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
