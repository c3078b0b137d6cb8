/*
 * Converts buried-point log records into one ItemListStruct, trims it when its estimated size is
 * too large, and sends it as command 4060. The calling thread is blocked until the network
 * callback reports the result. upload returns true only when that callback sees a zero return
 * code. Empty or null input, exceptions and failed sends all yield false.
 */
package app.elmezo;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.common.nordebex.ext.store.NoBuriedLog;
import com.tencent.wscl.wslib.platform.FileLog;

import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import protocol.jce.ItemListStruct;
import protocol.jce.StringMapStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;

public class LogUploader {

    public boolean upload(List<NoBuriedLog> list) {
        try {
            if (list != null && list.size() > 0) {
                ItemListStruct request = new ItemListStruct();

                request.count = 199;

                request.items = new ArrayList<>();

                for (NoBuriedLog log : list) {
                    // Null entries are skipped, so items may hold fewer entries than the input
                    // list.
                    if (log != null) {
                        StringMapStruct values = new StringMapStruct();

                        values.values = new HashMap<>();

                        // Each record becomes a map from numeric field keys to strings, with
                        // numeric fields converted by String.valueOf; keys 2 and 9 are not filled.
                        values.values.put(1, log.channel);
                        values.values.put(3, String.valueOf(log.phoneType));
                        values.values.put(4, String.valueOf(log.phoneTypeSub));
                        values.values.put(5, log.brand);
                        values.values.put(6, log.model);
                        values.values.put(7, log.osVersion);
                        values.values.put(8, log.imsi);
                        values.values.put(10, log.lc);
                        values.values.put(11, String.valueOf(log.buildNo));
                        values.values.put(12, String.valueOf(log.uiId));
                        values.values.put(13, String.valueOf(log.time1));
                        values.values.put(14, String.valueOf(log.time2));

                        FileLog.logInfo("NordeBexProtocol", "FetchLogCallback log.ui_id = " + log.uiId);

                        request.items.add(values);
                    }
                }

                // The semaphore starts with one permit, which is taken right away so that the
                // second acquire below can only proceed once onFinish releases it.
                final Semaphore semaphore = new Semaphore(1);

                try {
                    semaphore.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // limitFlow returns null when no trimming is needed or when it fails, and in that
                // case the full request is sent.
                ItemListStruct controlRequest = limitFlow(request);

                if (controlRequest != null) {
                    request = controlRequest;
                }

                // A one-element array lets the anonymous callback write the outcome that this
                // thread reads after the second acquire. The semaphore's release and acquire order
                // that write before the read.
                final boolean[] result = {false};

                // No response object is passed, so only retCode decides success.
                SharkNetworkManager.getInstance().sendRequestWithCallback(4060, request, null, new ResponseCallback() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia response) {
                        FileLog.logInfo("NordeBexProtocol", "NordeBexProtocol req: seqNo, cmdId, retCode, dataRetCode = " + seqNo + ", " + cmdId + ", " + retCode + ", " + dataRetCode);
                        result[0] = retCode == 0;
                        semaphore.release();
                    }
                });
                // Blocks until the callback releases the permit
                try {
                    semaphore.acquire();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result[0];
            } else {
                FileLog.logError("NordeBexProtocol", "FetchLogCallback fetchDone() NULL");
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Estimates the upload size as 0.55 times the serialized length. Above 500 MiB (524,288,000
     * bytes) it keeps a front slice of the items, scaled by the limit divided by the estimate.
     */
    private ItemListStruct limitFlow(ItemListStruct request) {
        try {
            byte[] flow = request.toByteArray();

            float flowSize = 0.55F * flow.length;

            FileLog.logInfo("NordeBexProtocol", "exceptionFlowControll flowSize = " + flowSize);

            float mbLimit = 500.0F;
            float flowLimit = mbLimit * 1024.0F * 1024.0F;

            // Returning null tells upload to send the original request unchanged.
            if (flowSize <= flowLimit) {
                FileLog.logInfo("NordeBexProtocol", "exceptionFlowControll need not handle flow controll !!!");
                return null;
            }

            FileLog.logError("NordeBexProtocol", "exceptionFlowControll WARNNING: Exception flow !!!");

            // At most ceil(524,288,000 / 77) = 6,808,937 items are kept, taken from the front of the
            // list, and never more than the share of items that fits within the limit.
            int countOfLog = (int) Math.ceil(flowLimit / 77.0F);
            // For example, a 1,048,576,000-byte serialization gives a flowSize of 576,716,800 and
            // a ratio of about 0.909, so 2,000,000 items shrink to about 1,818,181. The ratio is
            // below 1 on this path, so the count stays within the list size for subList.
            countOfLog = Math.min(countOfLog, (int) (request.items.size() * (flowLimit / flowSize)));

            FileLog.logInfo("NordeBexProtocol", "exceptionFlowControll countOfLog = " + countOfLog);

            ItemListStruct newRequest = new ItemListStruct();

            // The copy keeps the original count field and only shortens items.
            newRequest.count = request.count;

            newRequest.items = new ArrayList<>();

            newRequest.items.addAll(request.items.subList(0, countOfLog));

            return newRequest;
        } catch (Exception e) {
            // Any failure, including serialization, falls back to null and thus to sending the
            // untrimmed request.
            e.printStackTrace();
        }
        return null;
    }
}
