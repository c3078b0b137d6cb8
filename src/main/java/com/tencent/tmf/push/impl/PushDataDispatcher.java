/*
 * Handles push payloads that arrive as JSON and checks a hash before acting on them. dispatch
 * pulls the data and tmf_kv strings out of the message and passes them to dispatchPayload. That
 * method parses tid, sno, biz and push id, verifies t_check, and for notification payloads sends a
 * shark request followed by a receipt report.
 */
package com.tencent.tmf.push.impl;

import com.qq.taf.jce.PrileLia;
import com.tencent.tmf.push.util.FileHashUtil;

import org.json.JSONException;
import org.json.JSONObject;

import shark.SharkCallback;
import shark.SharkService2;

public class PushDataDispatcher {

    private static class InstanceHolder {
        private static PushDataDispatcher instance = new PushDataDispatcher();
    }

    public static PushDataDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private PushDataDispatcher() {
    }

    /**
     * Any parse failure, including a missing key, is swallowed and the message is dropped.
     */
    public void dispatch(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String data = jsonObject.getString(ManuPushManager.KEY_DATA);
            String tmfKv = jsonObject.getString(ManuPushManager.KEY_TMF_KV);
            dispatchPayload(data, tmfKv);
        } catch (Throwable ignored) {
        }
    }

    public void dispatchPayload(String data, String tmfKv) {
        long sno = 0, pushId = 0;
        String tId = "";
        int bid = 0;
        String check = "";

        // A JSONException from a missing key leaves the remaining fields at their defaults and
        // still goes on to the check below.
        try {
            JSONObject jsonObject = new JSONObject(tmfKv);
            tId = jsonObject.getString("t_tid");
            sno = Long.parseLong(jsonObject.getString("t_sno"));
            bid = Integer.parseInt(jsonObject.getString("t_biz"));
            pushId = Long.parseLong(jsonObject.getString("t_pushid"));
            check = jsonObject.getString("t_check");
        } catch (JSONException ignored) {
        }

        if (!verifyCheck(tId, sno, pushId, check)) {
            return;
        }

        // The data string itself is the payload type; only the exact value notification continues.
        String type = data;
        if (!"notification".equals(type)) {
            return;
        }

        SharkService2 sharkService = GlobalConstants.sSharkService;
        if (sharkService == null) {
            return;
        }
        // The request carries no bodies, and its callback ignores the reply.
        sharkService.sendRequest(
                160,
                null,
                null,
                1024,
                new SharkCallback() {
                    @Override
                    public void onFinish(int cmd, int sno, int ret, int version, PrileLia response) {

                    }
                });

        PushReporter.getInstance().sendReport(sharkService, tId, sno, pushId, bid, 13406);
    }

    /**
     * Example: tid "a", pushId 7 and sno 3 give hash(hash("a7") + "3"), which must equal check
     * exactly.
     */
    private boolean verifyCheck(String t_tid, long t_sno, long t_pushid, String check) {
        // hash(hash(tid + pushId) + sno)
        String checkSource = FileHashUtil.hash(t_tid + t_pushid);
        return FileHashUtil.hash(checkSource + t_sno).equals(check);
    }
}
