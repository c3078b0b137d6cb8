/*
 * Adapts SharkManager to the SharkNetwork contract. init6 sets up the shared library context, the
 * device-id provider and the server outlet. Each other method forwards to the single SharkManager
 * instance taken in the constructor. Request variants wrap the caller's callback in a
 * SharkCallback that logs the codes and can replace the command id in the reply with a
 * caller-supplied business id. Push listening wraps a ResponseCallback in a PushHandler. Most
 * paths catch exceptions, print them and then return null or do nothing. getGuidAsync is the
 * exception to this: on failure it reports an empty GUID.
 */
package app.recommend.fetch;

import shark.LoadCallback;
import shark.PushHandler;
import shark.SharkCallback;
import shark.Triple;
import sharkcore.AppContext;
import sharkcore.SharkTask;

import android.content.Context;
import android.text.TextUtils;

import app.shark.CustomSharkOutlet;
import app.shark.ServerConfig;
import app.shark.SharkManager;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.ref.WeakReference;

import shark.DeviceIdProvider;
import shark.SharkConfig;

public class SharkNetworkImpl implements SharkNetwork
{
    /**
     * Shared library instance used by every forwarding method; it stays null if getInstance throws
     * in the constructor.
     */
    private SharkManager sharkService;

    public SharkNetworkImpl()
    {
        try
        {
            // Failure is logged with its cause and printed, and is not rethrown, so construction
            // always completes.
            sharkService = SharkManager.getInstance();
        }
        catch (Exception e)
        {
            FileLog.logError("BelnoNorSharkNetwork", "BelnoNorSharkNetwork e = " + e.getCause());
            e.printStackTrace();
        }
    }
    
    /**
     * Sets AppContext and SharkConfig first, then passes SharkManager.init an outlet built from
     * the ServerConfig singleton. Only debugSwitch1 is read, and only for the log line.
     */
    @Override
    public void init6(Context context, boolean debugSwitch1, boolean debugSwitch2, boolean testServer)
    {
    	FileLog.logInfo("BelnoNorSharkNetwork", "BelnoNorSharkNetwork init() logSwitch = " + debugSwitch1);
    	AppContext.init(context);
    	SharkConfig.setContext(context);
    	SharkConfig.setInstance(new DeviceIdProvider());
        SharkManager.init(new CustomSharkOutlet(ServerConfig.getInstance()));
    }

    /**
     * Calls getGuid on the library and drops the returned value.
     */
    @Override
	public void updateGuid2() {
        FileLog.logInfo("BelnoNorSharkNetwork", "updateGuid()");
        sharkService.getGuid();
    }

    /**
     * Delegates to SharkManager.stop, and SharkNetworkManager.release uses this same path.
     */
    @Override
    public void resetGuid() {
        sharkService.stop();
    }

    @Override
    public void sendCommand(int total, long businessId, int cmd, PrileLia data) {
        sharkService.sendOneway(total, businessId, cmd, data);
    }

    @Override
    public void listenPush(int total, PrileLia data, int sendType, PushHandler listener) {
        sharkService.sendWithCallback(total, data, sendType, listener);
    }

    /**
     * Returns what SharkManager.getConfig gives for these two ids.
     */
    @Override
    public PushHandler getPushHandler(int total, int busId) {
        return sharkService.getConfig(total, busId);
    }

    /**
     * Turns every failure into callback.onGuid(""): a non-zero retCode, an empty or null guid, or
     * a throw from the call that registers the listener. A null callback makes the outcome go only
     * to the log.
     */
    @Override
    public void getGuidAsync(final GuidCallback callback) {
        try {
            sharkService.getGuidAsync(new LoadCallback() {

                @Override
                public void onLoad(int retCode, String guid) {
                    FileLog.logInfo("BelnoNorSharkNetwork", "getGuidAsyn() retCode : guid = " + retCode + " : " + guid);
                    if (callback != null) {
                        // Example: retCode 0 with guid "abc" delivers "abc", while retCode 3
                        // delivers "" even if a guid came back.
                        if (retCode == 0 && !TextUtils.isEmpty(guid)) {
                            callback.onGuid(guid);
                        } else {
                            callback.onGuid("");
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onGuid("");
            }
        }
    }

    @Override
    public String getGuid() {
        return sharkService.getGuid();
    }


    /**
     * Passes cmdId as the business id, with send type 0 and timeout 0, so the callback reports
     * cmdId whenever it is non-zero.
     */
    @Override
	public void sendRequestWithCallback(int cmdIdTotal, int cmdId, PrileLia req, PrileLia rsp,
			ResponseCallback callback) {
        FileLog.logInfo("BelnoNorSharkNetwork", "cmdIdTotal = " + cmdIdTotal + ", cmdId = " + cmdId);
        sendRequestInternal(cmdIdTotal, cmdId, req, rsp, 0, callback, 0);
    }

    /**
     * Passes the caller's SharkCallback straight through, with no logging, id mapping or exception
     * handling.
     */
    @Override
    public void sendShark3(int total, PrileLia data, PrileLia req, int sendType, SharkCallback callback, long time)
    {
        sharkService.sendRequest(total, data, req, sendType, callback, time);
    }

    /**
     * Same as sendRequestWithCallback, but it takes a raw SharkCallback and returns the task
     * reference, which is null if the send throws.
     */
    @Override
	public WeakReference<SharkTask> sendRequest(int cmdIdTotal, int cmdId, PrileLia req, PrileLia rsp,
			SharkCallback callback) {
        FileLog.logInfo("BelnoNorSharkNetwork", "cmdIdTotal = " + cmdIdTotal + ", cmdId = " + cmdId);
        return sendRequestInternalRef(cmdIdTotal, cmdId, req, rsp, 0, callback, 0);
    }

    /**
     * Passes business id 0, so the reply's own cmd value reaches the callback.
     */
    @Override
	public void sendRequestWithTimeout(int cmdIdTotal, PrileLia req,
			PrileLia rsp, ResponseCallback callback, long timeout) {
        FileLog.logInfo("BelnoNorSharkNetwork", "cmdIdTotal = " + cmdIdTotal);
        sendRequestInternal(cmdIdTotal, 0, req, rsp, 0, callback, timeout);
    }

    /**
     * Differs from sendRequestWithCallback only in passing send type 8 where the other passes 0.
     */
    @Override
	public void sendLegacyRequest(int cmdIdTotal, int cmdId, PrileLia req,
			PrileLia rsp, ResponseCallback callback) {
        int sendType = 8;
        sendRequestInternal(cmdIdTotal, cmdId, req, rsp, sendType, callback, 0);
    }

    @Override
    public void listenSharkPush2(int cmdIdTotal, PrileLia req, ResponseCallback callback) {
        FileLog.logInfo("BelnoNorSharkNetwork", "listenSharkPush() cmdIdTotal = " + cmdIdTotal);
        doListenShark2(cmdIdTotal, req, callback);
    }

    /**
     * Shared path for every ResponseCallback request. Exceptions while building or sending are
     * printed and swallowed, and in that case the callback is not invoked.
     */
    private void sendRequestInternal(final int cmdIdTotal, final int businessID, PrileLia req,
            PrileLia rsp, int sendType, final ResponseCallback callback, long timeout)
    {
        try
        {
            SharkCallback listener = new SharkCallback()
            {
                @Override
                public void onFinish(int total, int cmd, int retCode, int dataRetCode,
                        PrileLia returnData)
                {
                    FileLog.logInfo("BelnoNorSharkNetwork",
                            "brook onFinish() retCode: " + retCode + ", dataRetCode: "
                                    + dataRetCode);
                    // A non-zero businessID replaces the reply's cmd. For example, businessID 5
                    // with reply cmd 12 reports 5, and businessID 0 reports 12.
                    int cmdId = businessID != 0 ? businessID : cmd;
                    FileLog.logInfo("BelnoNorSharkNetwork", "businessId = " + cmdId);
                    if (callback != null)
                    {
                        callback.onFinish(total, cmdId, retCode, dataRetCode, returnData);
                    }
                }
            };
            sharkService.sendRequest(cmdIdTotal, req, rsp, sendType, listener,
                    timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors sendRequestInternal for a SharkCallback and also returns the library's task
     * reference. It returns null only when the send throws.
     */
    private WeakReference<SharkTask> sendRequestInternalRef(final int cmdIdTotal, final int businessID, PrileLia req,
            PrileLia rsp, int sendType, final SharkCallback callback, long timeout)
    {
        try
        {
            SharkCallback listener = new SharkCallback()
            {
                @Override
                public void onFinish(int total, int cmd, int retCode, int dataRetCode,
                			  PrileLia returnData)
                {
                    FileLog.logInfo("BelnoNorSharkNetwork",
                            "brook onFinish() retCode: " + retCode + ", dataRetCode: "
                                    + dataRetCode);
                    int cmdId = businessID != 0 ? businessID : cmd;
                    FileLog.logInfo("BelnoNorSharkNetwork", "businessId = " + cmdId);
                    if (callback != null)
                    {
                        callback.onFinish(total, cmdId, retCode, dataRetCode, returnData);
                    }
                }
            };
            return sharkService.sendRequest(cmdIdTotal, req, rsp, sendType, listener, timeout);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return null;
    }

    /**
     * Registers a push listener for cmdIdTotal using send type 0. Every push is forwarded to the
     * callback with both result codes set to 0.
     */
    private void doListenShark2(int cmdIdTotal, PrileLia req,
            final ResponseCallback callback)
    {
        FileLog.logInfo("BelnoNorSharkNetwork", "doListenShark() cmdIdTotal = " + cmdIdTotal);
        try
        {
            // Calls getConfig for the command and discards the result before registering the
            // handler.
            sharkService.getConfig(cmdIdTotal, 0);
            PushHandler pushListener = new PushHandler()
            {
                @Override
                public Triple<Long, Integer, PrileLia> handle(int total, long pushId, int businessId, PrileLia push)
                {
                    // A null push is logged as an error but still reported to the callback, with
                    // null data.
                    if (push == null)
                    {
                        FileLog.logError("BelnoNorSharkNetwork",
                                "listenSharkPush() onRecvPush(), push == null");
                        if (callback != null)
                        {
                            callback.onFinish(total, businessId, 0, 0, null);
                        }
                        return null;
                    }
                    if (callback != null)
                    {
                        callback.onFinish(total, businessId, 0, 0, push);
                    }
                    // The handler returns null on both branches, so nothing is passed back to the
                    // library for any push.
                    return null;
                }
            };
            sharkService.sendWithCallback(cmdIdTotal, req, 0, pushListener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Forwards unchanged to SharkManager.sendRequest; any exception is printed and results in
     * null.
     */
    @Override
    public WeakReference<SharkTask> sendShark2(int cmdId, PrileLia req,
    		PrileLia resp, int sendType, SharkCallback callback, long time)
    {
    	FileLog.logInfo("BelnoNorSharkNetwork", "sendShark() cmdId = " + cmdId);
        try
        {
        	return sharkService.sendRequest(cmdId, req, resp, sendType, callback, time);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
