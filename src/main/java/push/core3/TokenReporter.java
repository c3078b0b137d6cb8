/*
 * Uploads push tokens to the server one at a time on a dedicated HandlerThread. setToken only
 * queues the token. The thread's handleMessage checks the token and the network, then reportToken
 * sends a packed request and blocks until the response callback fires. The request and its outcome
 * are both reported as statistics. Because each report waits for its reply, queued tokens are sent
 * strictly in order.
 */
package push.core3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import net.renmelor.structs.DataBlockPack;
import net.renmelor.structs.PackedRecord;
import net.renmelor.structs.TextCount;
import network.NetworkChecker;
import pack.DataBlockPackBuilder;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class TokenReporter {

    private static int REPORT_CMD_ID = 2034;

    /**
     * Bound to ReportThread's looper, so messages are handled on that thread rather than the
     * caller's.
     */
    private Handler handler = null;

    private static volatile TokenReporter instance;

    public static TokenReporter getInstance() {
        if (instance == null) {
            synchronized (TokenReporter.class) {
                if (instance == null) {
                    instance = new TokenReporter();
                }
            }
        }
        return instance;
    }

    /**
     * The thread has to be started before getLooper is called, because HandlerThread.getLooper
     * returns null for a thread that is not alive.
     */
    private TokenReporter() {
        ReportThread thread = new ReportThread("ManuTokenReport");
        thread.start();
        handler = new Handler(thread.getLooper(), thread);
    }

    /**
     * Returns at once from any thread; the actual send happens later on ReportThread.
     */
    public void setToken(String token) {
        FileLog.logInfo("ManuTokenReport", "请求设置token：" + token);
        Message msg = handler.obtainMessage();
        msg.obj = token;
        handler.sendMessage(msg);
    }

    /**
     * Runs on ReportThread. The record uses REPORT_CMD_ID 2034 and code 3 and carries the token
     * text. It is packed with sequence number 4 and sent as command 1051, with a TextCount as the
     * reply prototype.
     */
    private void reportToken(final String token) {
        SoftUseUploadController.reportStringParams(37620, false, token);
        final CountDownLatch cdl = new CountDownLatch(1);
        PackedRecord packedRecord = new PackedRecord();
        packedRecord.type = REPORT_CMD_ID;
        packedRecord.code = 3;
        packedRecord.text = token;
        ArrayList<PrileLia> prileLiaArrayList = new ArrayList<>();
        prileLiaArrayList.add(packedRecord);
        DataBlockPack dataBlockPack = DataBlockPackBuilder.build(REPORT_CMD_ID, 0, prileLiaArrayList);
        dataBlockPack.seqNo = 4;
        FileLog.logInfo("ManuTokenReport", "token:" + token);
        SharkNetworkManager.getInstance().sendRequestWithCallback(1051, dataBlockPack, new TextCount(), new ResponseCallback() {
            @Override
            public void onFinish(int serverseq, int cmdid, int retcode, int dataretcode, PrileLia businessData) {
                // Success needs retcode 0 and a TextCount body, whose count is then reported. Any
                // other reply reports -1 as the count.
                FileLog.logInfo("ManuTokenReport", "retcode:" + retcode + " dataRetCode:" + dataretcode);
                if (retcode == 0 && businessData != null && businessData instanceof TextCount) {
                    TextCount rs = (TextCount) businessData;
                    FileLog.logInfo("ManuTokenReport", "协议返回：:" + rs.count);
                    SoftUseUploadController.reportStringParams(37621, false, token, String.valueOf(retcode), String.valueOf(rs.count));
                } else {
                    SoftUseUploadController.reportStringParams(37621, false, token, String.valueOf(retcode), String.valueOf(-1));
                    FileLog.logInfo("ManuTokenReport", "请求失败：" + retcode);
                }
                try {
                    if (cdl.getCount() != 0) {
                        cdl.countDown();
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
        try {
            // await has no timeout, so this thread and every token queued behind it wait until
            // onFinish counts down. An interrupt is printed, and the method then goes on to
            // upload.
            cdl.await();
        } catch (Throwable th) {
            th.printStackTrace();
        }
        SoftUseUploadManager.uploadImmediately();
        FileLog.logInfo("ManuTokenReport", "请求结束");
    }

    private class ReportThread extends HandlerThread implements Handler.Callback {

        ReportThread(String name) {
            super(name);
        }

        /**
         * Empty tokens, and tokens handled while the network is unavailable, are dropped without a
         * retry. Returning false lets the Handler's own handleMessage run as well.
         */
        @Override
        public boolean handleMessage(Message msg) {
            String token = (String) msg.obj;
            if (!TextUtils.isEmpty(token) && NetworkChecker.isNetworkAvailable(AppContext.context)) {
                reportToken(token);
            }
            return false;
        }
    }
}
