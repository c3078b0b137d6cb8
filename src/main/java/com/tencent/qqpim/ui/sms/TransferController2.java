/*
 * Collects statistics for a peer-to-peer file transfer session and forwards each transfer result
 * to the UI callback. onDialog creates or reuses a TransferSender, initialises it with the peer
 * and registers transferListener. While a sender exists, onCallback and onItems pass tasks and
 * file lists to it. transferListener updates the send and receive counters, pendingFiles and the
 * md5 lists for each result type, then passes the result on. onEnd starts a heartbeat whose
 * device-info reply calls callback.onReady. onBegin stops the sender and the heartbeat and calls
 * reportStatistics, which records counters and beacon events and then zeroes the counters, so all
 * counters span every call in between.
 */
package com.tencent.qqpim.ui.sms;

import com.tencent.beacon.f.a_2;
import com.tencent.qqpim.thread.ThreadPoolManager;
import com.tencent.qqpim.sdk.stat.PerfStatsDelegate;
import com.tencent.qqpim.transfer.peer.PeerInfo;
import com.tencent.qqpim.transfer.peer.device.HeartBeatApi;
import com.tencent.qqpim.transfer.peer.device.HeartBeatListener;
import com.tencent.qqpim.transfer.peer.device.HeartBeatLogic;
import com.tencent.qqpim.transfer.logic.FileInfo;
import com.tencent.qqpim.transfer.logic.TransferLogic;
import com.tencent.qqpim.transfer.logic.TransferResult;
import com.tencent.qqpim.transfer.logic.TransferResultListener;
import com.tencent.qqpim.transfer.peer.logic.TransferSender;
import com.tencent.qqpim.transfer.logic.TransferTask;
import com.tencent.qqpim.transfer.peer.pair.PairRecord;
import com.tencent.qqpim.transfer.services.protocol.PlatformType;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferController2 implements TransferCallback {

    /**
     * Created lazily by getInstance with double-checked locking; volatile so another thread cannot
     * see a partly constructed instance.
     */
    private static volatile TransferController2 instance;

    /**
     * Null until onDialog and again after onBegin; onCallback, onItems and onBegin check for null
     * before using it.
     */
    private TransferLogic transferSender = null;
    private PictureRowCallback callback;
    /**
     * Set when RECEIVE_FILE_PROCESS reports progress 0; at progress 100 its md5 must match the
     * reported file before its size is used for the speed event, and it is then cleared.
     */
    private FileInfo currentFileInfo;
    private HeartBeatApi heartbeat;
    /**
     * Sum of file counts from successful SEND_FILE_LIST results; reported as "total" in the send
     * success-rate event.
     */
    private int totalFileCount;
    private int sentSuccessCount;
    /**
     * Only assigned in reportStatistics, where it becomes the number of pendingFiles never
     * confirmed as sent.
     */
    private int sendPendingCount;
    /**
     * Grows by the earlier size of pendingFiles on each SEND_FILE_LIST and is overwritten on each
     * matched SEND_FILE; reportStatistics treats any value above 0 as sending not finished.
     */
    private int sentRemovedCount;
    /**
     * Files announced by successful RECEIVE_FILE_LIST results; compared in reportStatistics
     * against successful plus failed receives.
     */
    private int receivedFileCount;
    private int receivedSuccessCount;
    private int receivedFailedCount;
    /**
     * Peak used-heap sample in bytes since the last reset; totalMemory and memorySampleCount below
     * hold the sum and number of samples for the average.
     */
    private long highMemory; // 最大的内存
    private long totalMemory;
    private int memorySampleCount;
    private long receiveStartTime;
    /**
     * These three lists are created on first use and hold each md5 at most once, because every add
     * is preceded by a linear search.
     */
    private List<String> sentMd5List;
    private List<String> thumbMd5List;
    private List<String> receivedMd5List;

    /**
     * Files announced by SEND_FILE_LIST and not yet matched by a successful SEND_FILE; emptied
     * only in reportStatistics.
     */
    private final List<FileInfo> pendingFiles = new ArrayList<FileInfo>();

    /**
     * Private so the single shared instance comes only from getInstance.
     */
    private TransferController2() {
    }

    public static TransferController2 getInstance() {
        if (instance == null) {
            synchronized (TransferController2.class) {
                if (instance == null) {
                    instance = new TransferController2();
                }
            }
        }

        return instance;
    }

    @Override
    public void onDialog(PeerInfo peerInfo) {
        if (transferSender == null) {
            transferSender = new TransferSender();
        }
        transferSender.init4(peerInfo);
        transferSender.registerListener2(transferListener);
        sampleMemory();
    }

    @Override
    public void setCallback(PictureRowCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallback(TransferTask task) {
        if (transferSender != null) {
            transferSender.addTask2(task);
        }
    }

    @Override
    public void onItems(List<FileInfo> files) {
        if (transferSender != null) {
            transferSender.setFileList(files);
        }
    }

    @Override
    public void onBegin() {
        // Stopping, detaching the listener and dropping the reference makes the next onDialog
        // build a fresh TransferSender.
        if (transferSender != null) {
            transferSender.stop();
            transferSender.registerListener2(null);
            transferSender = null;
            transferListener = null;
        }

        if (heartbeat != null) {
            heartbeat.stop();
        }

        // Runs last so it reads the counters gathered during the session before zeroing them.
        reportStatistics();
    }

    @Override
    public void onEnd() {
        if (heartbeat == null) {
            heartbeat = new HeartBeatLogic();
        }

        int connectionId = 8;
        int delay = 2000;

        heartbeat.start(connectionId, delay, TransferArgumentManager.getInstance().buildTransferInfo());
        // The listener is set before sendDeviceInfo so a reply to that info reaches
        // heartbeatListener.
        heartbeat.setListener(heartbeatListener);

        heartbeat.sendDeviceInfo(TransferArgumentManager.getInstance().buildRemoteDeviceInfo());
    }

    /**
     * Handles each result by type, then forwards it to callback; a null result is forwarded as
     * null with no counting, and a progress-100 result whose file does not match currentFileInfo
     * returns without being forwarded.
     */
    private TransferResultListener transferListener = new TransferResultListener() {

        @Override
        public void onResult(TransferResult result) {

            if (result == null) {
                if (callback != null) {
                    callback.onResult(null);
                }

                return;
            }

            switch (result.type) {
                case RECEIVE_THUMB: {
                    // 接受到缩略图的处理
                    Logger.i("TransferCtrl", " RECEIVE_THUMB filename = " + result.files.get(0).fileName + " process = " + result.progress);
                    // Reads the first file without a null or size check, so this case needs a
                    // non-empty file list.
                    FileInfo item = result.files.get(0);

                    if (thumbMd5List == null) {
                        thumbMd5List = new ArrayList<String>();
                    }

                    boolean isContained = false;

                    for (String md5 : thumbMd5List) {
                        if (md5.equals(item.md5)) {
                            isContained = true;
                            break;
                        }
                    }

                    if (!isContained) {
                        thumbMd5List.add(item.md5);
                    }
                    break;
                }
                case RECEIVE_FILE_LIST:
                    Logger.d("TransferCtrl", "TransferCtrl RECEIVE_FILE_LIST");
                    if (result.status == TransferResult.ResultStatus.SUCC) {
                        Logger.i("TransferCtrl", " RECEIVE_FILE_LIST");

                        if (result.files != null) {
                            // Every file in the list counts as expected, even if logging shows
                            // duplicates.
                            receivedFileCount += result.files.size();
                            for (FileInfo f : result.files) {
                                Logger.i("TransferCtrl", "RECEIVE_FILE_LIST f md5 = " + f.md5);

                            }
                        }

                        // Here and below, a remote device that is not Android records an extra
                        // counter id on top of the one recorded for every platform.
                        if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                            PerfStatsDelegate.recordCount(30293);
                        }

                        PerfStatsDelegate.recordCount(30257);
                    }

                    break;

                case SEND_FILE:

                    // Sampled for every SEND_FILE result, whatever its status.
                    sampleMemory();

                    if (result.status == TransferResult.ResultStatus.SUCC) {
                        FileInfo tmpFileInfo = null;
                        if (result.files != null) {
                            // All files in the result count as sent, but only the first is matched
                            // against pendingFiles and the md5 list.
                            sentSuccessCount += result.files.size();

                            if (!result.files.isEmpty()) {
                                FileInfo fileInfo = result.files.get(0);
                                Logger.i("TransferCtrl", "SEND_FILE fileInfo file Md5 = " + fileInfo.md5);
                                tmpFileInfo = fileInfo;
                                if (pendingFiles != null) {

                                    int size = pendingFiles.size();
                                    for (int i = 0; i < size; i++) {
                                        if (fileInfo.md5.equals(pendingFiles.get(i).md5)) {
                                            // 该文件之后仍待发送的文件数
                                            sentRemovedCount = size - i - 1;
                                            pendingFiles.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (tmpFileInfo != null) {
                            if (sentMd5List == null) {
                                sentMd5List = new ArrayList<String>();
                            }

                            boolean isContained = false;

                            for (String md5 : sentMd5List) {
                                if (md5.equals(tmpFileInfo.md5)) {
                                    isContained = true;
                                    break;
                                }
                            }

                            if (!isContained) {
                                sentMd5List.add(tmpFileInfo.md5);
                            }
                        }
                    }
                    break;

                case SEND_FILE_LIST:
                    if (result.status == TransferResult.ResultStatus.SUCC) {
                        if (result.files != null && result.files.size() > 0) {
                            for (FileInfo f : result.files) {
                                if (f != null) {
                                    Logger.i("TransferCtrl", "SEND_FILE_LIST f md5 = " + f.md5);
                                }
                            }

                            // Example: pendingFiles holds 2 files and a list of 3 arrives, so
                            // totalFileCount grows by 3, sentRemovedCount by 2, and pendingFiles
                            // ends with 5.
                            PerfStatsDelegate.recordPairSecond(30228, result.files.size());
                            totalFileCount += result.files.size();
                            if (pendingFiles != null) {
                                sentRemovedCount += pendingFiles.size();
                                pendingFiles.addAll(result.files);
                            }

                        }

                        if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                            PerfStatsDelegate.recordCount(30287);
                        }
                        PerfStatsDelegate.recordCount(30239);

                    } else if (result.status == TransferResult.ResultStatus.FAIL) {

                        if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                            PerfStatsDelegate.recordCount(30288);
                        }

                        PerfStatsDelegate.recordCount(30240);
                    }
                    break;

                case RECEIVE_FILE:
                    // 接受每个文件的处理
                    sampleMemory();
                    // Only the log line depends on this check; the status branches below read
                    // files on their own.
                    if (result.files != null && result.files.get(0) != null) {
                        Logger.i("TransferCtrl", " RECEIVE_FILE filename = " + result.files.get(0).md5);
                    }

                    if (result.status == TransferResult.ResultStatus.SUCC) {
                        FileInfo tmpFileInfo = null;

                        if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                            PerfStatsDelegate.recordCount(30285);
                        }

                        PerfStatsDelegate.recordCount(30237);
                        if (result.files != null) {
                            // Counts every file in a successful result, while only the first md5
                            // is kept.
                            receivedSuccessCount += result.files.size();
                            if (!result.files.isEmpty()) {
                                tmpFileInfo = result.files.get(0);
                            }
                        }

                        // The list is created even when no file came with the result.
                        if (receivedMd5List == null) {
                            receivedMd5List = new ArrayList<String>();
                        }

                        if (tmpFileInfo != null) {

                            boolean isContained = false;

                            for (String md5 : receivedMd5List) {
                                if (md5.equals(tmpFileInfo.md5)) {
                                    isContained = true;
                                    break;
                                }
                            }

                            if (!isContained) {
                                receivedMd5List.add(tmpFileInfo.md5);
                            }
                        }
                    } else if (result.status == TransferResult.ResultStatus.FAIL) {

                        if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                            PerfStatsDelegate.recordCount(30286);
                        }
                        PerfStatsDelegate.recordCount(30238);
                        if (result.files != null) {
                            // Failed files add to receivedFailedCount, which reportStatistics
                            // pairs with receivedSuccessCount.
                            receivedFailedCount += result.files.size();
                        }
                    }
                    break;
                case RECEIVE_FILE_PROCESS:
                    if (result.files != null && result.files.get(0) != null) {
                        Logger.i("TransferCtrl", " RECEIVE_FILE_PROCESS filename = " + result.files.get(0).fileName + " process = " + result.progress);
                        // Progress 0 starts the timer for this file and breaks so the result is
                        // still forwarded.
                        if (result.progress == 0) {
                            receiveStartTime = System.currentTimeMillis();
                            currentFileInfo = result.files.get(0);
                            break;
                        } else if (result.progress == 100) {
                            long time = System.currentTimeMillis() - receiveStartTime;
                            if (currentFileInfo != null && currentFileInfo.md5.equals(result.files.get(0).md5)) {
                                // time > 0 avoids dividing by zero and results of 100000 ms or
                                // more are dropped. Example: fileSize 2,097,152 bytes gives size
                                // 2048, time 4000 ms gives 2048 / 4.0 = 512.0 as transferSpeed.
                                if (time > 0 && time < 100000 && currentFileInfo.fileSize != 0) {
                                    long transferSize = currentFileInfo.fileSize;
                                    // Integer division truncates to whole kilobytes, so a file
                                    // under 1024 bytes reports a speed of 0.
                                    long size = transferSize / 1024;
                                    Map<String, String> params = new HashMap<String, String>();
                                    params.put("transferSpeed", String.valueOf((size) / (time / 1000.0)));
                                    params.put("transferTime", String.valueOf(time));
                                    a_2.a("BelnoNor_Beacon_Share_Transfer_Single_Time", true, time, currentFileInfo.fileSize, params, false);
                                }
                                currentFileInfo = null;
                                break;
                            }
                            // A progress-100 result with no current file, or a different md5, ends
                            // here, so callback never sees it.
                            return;
                        }
                    }
                    // Progress values other than 0 and 100 fall through to forwarding.
                    break;
                default:
                    break;
            }

            if (callback != null) {
                callback.onResult(result);
            }
        }
    };

    /**
     * Each device-info reply calls callback.onReady; the pair record itself is not read.
     */
    private final HeartBeatListener heartbeatListener = new HeartBeatListener() {

        @Override
        public void onDeviceInfo(PairRecord pairRecord) {
            Logger.e("TransferCtrl", "heartbeat timeout()");
            if (callback != null) {
                callback.onReady();
            }
        }
    };

    /**
     * Files left in pendingFiles count as failed sends. Example: 3 sent, 1 pending, none received
     * records the send-only id 30232 and the send-failure ids 30242 (plus 30290 for a non-Android
     * remote). Every counter is zeroed afterwards.
     */
    private void reportStatistics() {
        if (pendingFiles != null) {
            sendPendingCount = pendingFiles.size();
        }
        if (receivedSuccessCount + receivedFailedCount > 0) {
            PerfStatsDelegate.recordPairSecond(30230, receivedSuccessCount + receivedFailedCount);
        }

        // 只发送过，未接收过
        if (sentSuccessCount + sendPendingCount > 0
                && receivedSuccessCount + receivedFailedCount == 0) {
            PerfStatsDelegate.recordCount(30232);
        }

        // 只接收过，未发送过
        if (sentSuccessCount + sendPendingCount == 0
                && receivedSuccessCount + receivedFailedCount > 0) {
            PerfStatsDelegate.recordCount(30231);
        }

        // 接受过也发过
        if (sentSuccessCount + sendPendingCount > 0
                && receivedSuccessCount + receivedFailedCount > 0) {
            PerfStatsDelegate.recordCount(30233);
        }

        // 全部发送成功的次数
        if (sentSuccessCount > 0 && sendPendingCount == 0) {
            if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                PerfStatsDelegate.recordCount(30289);
            }
            PerfStatsDelegate.recordCount(30241);
        }

        // 存在发送失败的次数
        if (sendPendingCount > 0) {
            if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                PerfStatsDelegate.recordCount(30290);
            }
            PerfStatsDelegate.recordCount(30242);
        }

        // 全部接受成功的次数
        if (receivedSuccessCount > 0 && receivedFailedCount == 0) {
            if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                PerfStatsDelegate.recordCount(30291);
            }
            PerfStatsDelegate.recordCount(30243);
        }

        // 存在接受失败的次数
        if (receivedFailedCount > 0) {
            if (TransferArgumentManager.getInstance().getRemoteDeviceType() != PlatformType.ANDROID) {
                PerfStatsDelegate.recordCount(30292);
            }
            PerfStatsDelegate.recordCount(30244);
        }

        // 有待发送的文件，但没有发送成功的
        if (sentSuccessCount == 0 && sendPendingCount > 0) {
            PerfStatsDelegate.recordCount(30330);
        }

        if (receivedSuccessCount == 0 && receivedFailedCount > 0) {
            PerfStatsDelegate.recordCount(30329);
        }

        // 发送列表与接收列表是否都已处理完
        if (sentRemovedCount <= 0 && receivedFileCount <= receivedSuccessCount + receivedFailedCount) {
            PerfStatsDelegate.recordCount(30328);
        } else {
            PerfStatsDelegate.recordCount(30227);
        }
        Map<String, String> params = new HashMap<String, String>();
        // 发送成功率
        if ((sentSuccessCount + sendPendingCount) != 0) {
            params.put("success", String.valueOf(sentSuccessCount));
            params.put("total", String.valueOf(totalFileCount));
            // Example: 3 successes and 1 pending give rate 3 / 4 = 0.75, while "total" carries
            // totalFileCount, which can differ from 4.
            params.put("rate", String.valueOf(sentSuccessCount / (float) (sentSuccessCount + sendPendingCount)));
            a_2.a("BelnoNor_Beacon_Share_Transfer_Send_Success_Rate", true, -1, -1, params, false);
        }

        if (receivedFileCount != 0) {
            // This event is sent only when every announced file ended as a success or a failure;
            // the next one is sent whenever any file was announced.
            if ((receivedSuccessCount + receivedFailedCount) == receivedFileCount) {
                // 下载全部完成，未造成异常
                params.clear();
                params.put("success", String.valueOf(receivedSuccessCount));
                params.put("total", String.valueOf(receivedFileCount));
                params.put("rate", String.valueOf(receivedSuccessCount / (float) (receivedFileCount)));
                a_2.a("BelnoNor_Beacon_Share_DownloadAllComplete_Except_Exception", true, -1, -1, params, false);
            }
        }

        if (receivedFileCount != 0) {
            // 下载全部完成
            params.clear();
            params.put("success", String.valueOf(receivedSuccessCount));
            params.put("total", String.valueOf(receivedFileCount));
            params.put("rate", String.valueOf(receivedSuccessCount / (float) (receivedFileCount)));
            a_2.a("BelnoNor_Beacon_Share_DownloadAllComplete", true, -1, -1, params, false);
        }

        //   record the memory usage
        sampleMemory();

        if (totalMemory != 0 && memorySampleCount != 0) {
            params.clear();
            // Long division, so the average is truncated to whole bytes.
            params.put("avg_memory", String.valueOf(totalMemory / memorySampleCount));
            a_2.a("BelnoNor_Beacon_Share_View_AVG_Memory", true, -1, -1, params, false);
        }
        if (highMemory != 0) {
            params.clear();
            params.put("hight_memory", String.valueOf(highMemory));
            a_2.a("BelnoNor_Beacon_Share_View_High_Memory", true, -1, -1, params, false);
        }
        // Resetting here means the next session starts from zero without any other setup.
        totalFileCount = 0;
        sentSuccessCount = 0;
        sendPendingCount = 0;
        sentRemovedCount = 0;
        receivedFileCount = 0;
        receivedSuccessCount = 0;
        receivedFailedCount = 0;
        highMemory = 0; // 最大的内存
        totalMemory = 0;
        memorySampleCount = 0;

        if (pendingFiles != null) {
            pendingFiles.clear();
        }

        Logger.i("TransferCtrl", "begin upload");

        // The pool settings are changed before the task is queued.
        ThreadPoolManager.getInstance().setHighPriority(false);
        ThreadPoolManager.getInstance().setDaemon(false);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // The 5-second wait runs on a pool thread, so the caller is not blocked; if
                    // interrupted, the stack trace is printed and stopTiming runs at once.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Logger.i("TransferCtrl", "run upload");
                PerfStatsDelegate.stopTiming();

            }
        });

    }

    private void sampleMemory() {
        // Used heap equals allocated heap minus its free part. Example: 64 MB total and 24 MB free
        // give a 40 MB sample.
        long tMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        if (tMemory > highMemory) {
            highMemory = tMemory;
        }
        memorySampleCount++;
        totalMemory = tMemory + totalMemory;
    }
}
