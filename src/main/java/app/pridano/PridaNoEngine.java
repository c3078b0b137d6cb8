/*
 * Fetches a count and the list of recoverable software from a backup server, then turns the user's
 * picks into download tasks. Each query builds a request with device info and wraps it in a
 * UniPacket. The packet is encrypted with the default key, posted to the configured base URL, and
 * the reply is decoded. A successful recover query stores the server list in recoverList, and
 * later selections index that list by position. The restore operator is created only in
 * startRecover, so startSingleRecover, selectRecoverItem and clearRecoverQueue need startRecover
 * to have run first.
 */
package app.pridano;

import BELNONOR.CheckNumRequest;
import BELNONOR.CheckNumResponse;
import BELNONOR.RecoverItemInfo;
import BELNONOR.RecoverRequest;
import BELNONOR.RecoverResponse;
import BELNONOR.ContactItem;

import app.selection.RecoverSelection;
import app.selection.RecoverSelectionItem;

import app.device.ConfigFacade;
import app.util.WupUtils;

import com.qq.jce.wup.UniPacket;

import com.tencent.belnonor.apps.obterel.protocol.ObterelRequestBuilder;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;

public class PridaNoEngine implements PridaNoStateListener
{
    private static final String TAG = "m";
    private static volatile PridaNoEngine instance;
    /**
     * Holds the server list from the last successful recover query. It is null until a query
     * succeeds, and a failed query keeps the previous list. Positions in this list are the ids
     * used by selections and tasks.
     */
    ArrayList<RecoverItemInfo> recoverList = null;
    private SoftFileRestoreOperator dispatcher = null;
    private PridaNoObserver listener = null;

    public static PridaNoEngine getInstance()
    {
        if(null == instance){
            synchronized (PridaNoEngine.class){
                if(null == instance){
                    instance = new PridaNoEngine();
                }
            }
        }
        return instance;
    }

    public void setListener(PridaNoObserver listener)
    {
        this.listener = listener;
    }

    /**
     * Returns 0 when there is no reply, the packet can't be decoded, decoding throws or the
     * response is missing. So a 0 result can't be told apart from a real count of zero.
     */
    public static int getCheckNum()
    {
        return parseCheckNumResp(sendCheckNumQuery());
    }

    /**
     * For example, missing device info makes the request null, so no network call is made and the
     * result is the failure code 8194.
     */
    public int queryRecover()
    {
        return parseRecoverResp(sendRecoverQuery());
    }

    private byte[] sendRecoverQuery()
    {
        byte[] originalBuffer = encodeRecoverRequest();
        if (null == originalBuffer){
            return null;
        }
        return NetworkUtil.sendData(originalBuffer, ConfigFacade.getBaseUrl());
    }


    private static byte[] sendCheckNumQuery()
    {
        byte[] originalBuffer = encodeCheckNumRequest();
        if (null == originalBuffer){
            return null;
        }
        return NetworkUtil.sendData(originalBuffer, ConfigFacade.getBaseUrl());
    }

    private static int parseCheckNumResp(byte[] receivedBuffer)
    {
        if (null == receivedBuffer){
            return 0;
        }

        UniPacket decodePkt = WupUtils.decodePacket(receivedBuffer);
        if (null == decodePkt){
            return 0;
        }

        CheckNumResponse parse = null;
        try {
            // The key must match the name the server uses for the response. A decode exception is
            // printed and then handled like a missing response.
            parse = decodePkt.getByClass("software_check_num_resp", new CheckNumResponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == parse){
            return 0;
        }
        return parse.checkNum;
    }

    private int parseRecoverResp(byte[] receivedBuffer)
    {
        // 8194: failure, 8193: success
        if (null == receivedBuffer) {
            return 8194;
        }

        UniPacket decodePkt = WupUtils.decodePacket(receivedBuffer);
        if (null == decodePkt) {
            return 8194;
        }
        RecoverResponse parse = null;
        try {
            parse = decodePkt.getByClass("software_recover_resp", new RecoverResponse());
        } catch (Exception e) {
            FileLog.logError(TAG, "handleRecoverQueryResp():" + e.toString());
        }
        if (null == parse) {
            return 8194;
        }
        // Replaced only on success, so ids taken from an older list point into the new list after
        // this.
        recoverList = parse.recoverList;
        return 8193;
    }

    /**
     * Returns false for a null or empty selection. Otherwise it pulls size() items with next(),
     * skips nulls and queues one task per id. It then starts the operator and calls
     * pridaNoAllFinished once startDownload2 returns.
     */
    public boolean startRecover(RecoverSelection selection)
    {
        if (null == selection || selection.size() <= 0){
            return false;
        }

        if (null == dispatcher) {
            dispatcher = new SoftFileRestoreOperator(this);
        }
        int size = selection.size();
        for (int i = 0 ; i < size; i ++){
            RecoverSelectionItem selectedItem = selection.next();
            if (null == selectedItem){
                continue;
            }
            int id = selectedItem.index;
            int priority = selectedItem.priority;
            // The id is a position in recoverList, so queryRecover must have stored a list first.
            RecoverItemInfo item = recoverList.get(id);
            RecoverTask task = new RecoverTask();
            task.priority = priority;
            task.index = id;
            task.softName = item.softwareName;
            // The server gives sizes in units of 1024 bytes. The long literal keeps the product
            // from overflowing int, so 2048 becomes 2,097,152 bytes.
            task.size = 1024L * item.softwareSize;
            task.url = item.softwareUrl;
            task.versionCode = item.versionCode;
            dispatcher.addTask(task);
        }

        dispatcher.startDownload2();
        listener.pridaNoAllFinished();
        return true;
    }

    /**
     * Reads only the first index and priority of the selection, and ignores ids at or past the end
     * of the list. The task is queued, but no download is started here.
     */
    public void startSingleRecover(RecoverSelection selection)
    {
        int id;
        int priority;
        RecoverTask task = new RecoverTask();
        id = selection.getIndex(0);
        priority = selection.getPriority(0);
        if (id >= recoverList.size()) {
            return;
        }
        RecoverItemInfo item = recoverList.get(id);
        task.priority = priority;
        task.index = id;
        task.softName = item.softwareName;
        task.size = 1024L * item.softwareSize;
        task.url = item.softwareUrl;
        task.versionCode = item.versionCode;
        dispatcher.addTask(task);
    }

    /**
     * Returns the operator's downloaded byte count, or 0 before startRecover has created the
     * operator.
     */
    public long getTotalSize() {
        if (null == dispatcher){
            return 0;
        }
        return dispatcher.downloadedBytes;
    }

    public void selectRecoverItem(int id)
    {
        dispatcher.addTaskById(id);
    }

    public void clearRecoverQueue()
    {
        dispatcher.stopRestore();
    }

    /**
     * The request id, servant and function names and the key must match what the server expects.
     * Encryption is applied to the already encoded packet.
     */
    private static byte[] encodeCheckNumRequest()
    {
        CheckNumRequest req = createCheckNumReq();
        if (null == req) {
            return null;
        }

        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("softwareBackupCheckNum");
        packet.put("software_check_num_req", req);
        byte[] buffer = packet.encode();
        return EncryptTool.encryptBytesWithDefaultKey(buffer);
    }

    private byte[] encodeRecoverRequest()
    {
        RecoverRequest req = createRecoverReq();
        if (null == req) {
            return null;
        }

        UniPacket packet = new UniPacket(true);
        packet.setEncodeName("UTF-8");
        packet.setRequestId(1);
        packet.setServantName("backup");
        packet.setFuncName("softwareRecover");
        packet.put("software_recover_req", req);
        byte[] buffer = packet.encode();
        return EncryptTool.encryptBytesWithDefaultKey(buffer);
    }

    private static CheckNumRequest createCheckNumReq(){
        CheckNumRequest req = new CheckNumRequest();
        req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        return req;
    }

    /**
     * Returns null when device info can't be built, which stops queryRecover before any network
     * call.
     */
    private RecoverRequest createRecoverReq(){
        RecoverRequest req = new RecoverRequest();
        ContactItem deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
        if (deviceInfo == null){
            return null;
        }
        req.deviceInfo = deviceInfo;
        return req;
    }

    /**
     * The observer must be set before the operator reports events. onStart is passed to
     * pridaNoUserCancel, and onError passes its code to pridaNoProgressChenged.
     */
    @Override
    public void onStart()
    {
        listener.pridaNoUserCancel();
    }

    @Override
    public void onIndexChanged(int newIndex) {
        listener.pridaNoCurrentIndex(newIndex);
    }

    @Override
    public void onSingleFinished(int id, int client)
    {
        listener.pridaNoSingleFinished(id, client);
    }

    @Override
    public void onError(int error) {
        listener.pridaNoProgressChenged(error);
    }
}
