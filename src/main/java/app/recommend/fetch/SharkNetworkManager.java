/*
 * Process-wide singleton that front-ends SharkNetwork for the app. initShark2 records the app id,
 * key, channel and source in static fields. It creates and initialises SharkNetworkImpl only when
 * running in the main process. Until that happens, or in any other process, sharkService stays
 * null, and the guarded methods become no-ops that return null or "". Overloads without a business
 * id pass 0, which makes the implementation report the reply's own command id. getGuidAsync moves
 * the GUID lookup onto BackgroundExecutor.
 */
package app.recommend.fetch;

import executor.BackgroundExecutor;

import app.AppContext;
import app.device.ConfigFacade;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ProcessUtils;

import java.lang.ref.WeakReference;

import shark.PushHandler;
import shark.SharkCallback;
import sharkcore.SharkTask;

public final class SharkNetworkManager
{
	/**
	 * Written on every initShark2 call, including in non-main processes; 0 until then.
	 */
	public static int appId = 0;
	public static String appKey;
	public static String appChannel;
	public static String appSource;
	private SharkNetwork sharkService;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SharkNetworkManager instance = null;
    
    /**
     * Locks only while the instance is null. The second check stops two racing threads from each
     * creating one.
     */
    public static SharkNetworkManager getInstance() {
        if (instance == null) {
            synchronized (SharkNetworkManager.class) {
                if (instance == null) {
                    instance = new SharkNetworkManager();
                }
            }
        }
        return instance;
    }

    private SharkNetworkManager() 
    {
        FileLog.logInfo("SharkNetworkManager", "SharkNetworkManager()");
    }

    /**
     * Safe to call again: the existing implementation is reused and init6 runs again on it.
     */
    public void initShark2(int id, String auth, String channel, String source)
    {
        try
        {
        	appId = id;
        	appKey = auth;
        	appChannel = channel;
            appSource = source;
            // 仅在主进程中创建并启动 Shark 服务
            boolean isWeSyncMainProcess = ProcessUtils.isMainProcess(AppContext.context);
            FileLog.logInfo("SharkNetworkManager", "initShark() isWeSyncMainProcess = " + isWeSyncMainProcess);
            if (isWeSyncMainProcess)
            {
                if (sharkService == null)
                {
                    sharkService = new SharkNetworkImpl();
                }
                // Passes the debug, logcat and test-environment flags from ConfigFacade. Only the
                // first of these is read by SharkNetworkImpl.
                sharkService.init6(AppContext.context, ConfigFacade.isDebugSwitch(), ConfigFacade.isLogcatEnabled(),
                        ConfigFacade.isTestEnvironment());
            }
        }
        catch (Throwable th)
        {
            FileLog.logError("SharkNetworkManager", "throwable = " + th.getMessage());
            th.printStackTrace();
            // If the implementation was already created before the throw, init6 is retried once; a
            // second failure is only logged.
            if (sharkService != null)
            {
                try
                {
                    sharkService.init6(AppContext.context, ConfigFacade.isDebugSwitch(), ConfigFacade.isLogcatEnabled(),
                            ConfigFacade.isTestEnvironment());
                }
                catch (Throwable th2)
                {
                    FileLog.logError("SharkNetworkManager", "throwable = " + th2.getMessage());
                }
            }
        }
    }

    /**
     * Triggers the implementation's updateGuid2, which calls getGuid and discards the result.
     */
    public void updateAccount()
    {
        if (sharkService != null)
        {
            sharkService.updateGuid2();
        }
    }

    /**
     * Wraps the ResponseCallback in a SharkCallback that forwards all five values unchanged.
     * Unlike the other senders, it applies no business-id mapping and no exception handling.
     */
    public void sendRequestAsync(//
    		int cmdIdTotal, PrileLia req, PrileLia rsp, //
    		int sendType, ResponseCallback callback, long timeout)
    {
        if (sharkService == null)
        {
            return;
        }
        sharkService.sendShark3(cmdIdTotal, req, rsp, sendType, new SharkCallback()
        {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, PrileLia response)
            {
                callback.onFinish(seqNo, cmdId, retCode, dataRetCode, response);
            }
        }, timeout);
    }
    
    public void sendRequestWithTimeout(int cmdIdTotal, PrileLia req,  //
    		PrileLia rsp, ResponseCallback callback, long timeout)
    {
        if (sharkService != null)
        {
            sharkService.sendRequestWithTimeout(cmdIdTotal, req, rsp, callback, timeout);
        }
    }

    /**
     * Business id 0 means the callback receives the cmd carried by the reply.
     */
    public void sendRequestWithCallback(int cmdIdTotal, PrileLia req, PrileLia resp, ResponseCallback callback)
    {
        sendRequestWithCallback(cmdIdTotal, 0, req, resp, callback);
    }

    public WeakReference<SharkTask> sendRequest(//
    		int cmdIdTotal, PrileLia req, PrileLia resp, SharkCallback callback) 
    {
    	// Business id 0 lets the reply's cmd pass through. The result is null when the service is
    	// absent or the send throws.
    	return sendRequest(cmdIdTotal, 0, req, resp, callback);
    }
    
    public void sendRequestWithCallback(//
    		int cmdIdTotal, int busId, PrileLia req, PrileLia resp, ResponseCallback callback)
    {
        if (sharkService != null)
        {
            sharkService.sendRequestWithCallback(cmdIdTotal, busId, req, resp, callback);
        }
    }

    public WeakReference<SharkTask> sendRequest(//
    		int cmdIdTotal, int busId, PrileLia req, PrileLia resp, SharkCallback callback)
    {
        if (sharkService != null)
        {
            return sharkService.sendRequest(cmdIdTotal, busId, req, resp, callback);
        }
        return null;
    }

    /**
     * Routes to the implementation's send-type-8 path with the given business id.
     */
    @Deprecated
    public void sendLegacyRequest(int cmdIdTotal, int busId, PrileLia req, //
    		PrileLia rsp, ResponseCallback callback)
    {
        if (sharkService != null)
        {
            sharkService.sendLegacyRequest(cmdIdTotal, busId, req, rsp, callback);
        }
    }

    /**
     * Pushes arrive through ResponseCallback with both result codes set to 0. Nothing is
     * registered without a service.
     */
    public void listenSharkPush(int cmdIdTotal, PrileLia req, ResponseCallback callback)
    {
        if (sharkService != null)
        {
            sharkService.listenSharkPush2(cmdIdTotal, req, callback);
        }
    }

    public void listenPush(int cmdIdTotal, PrileLia req, int sendType, PushHandler listener)
    {
        if (sharkService != null)
        {
            sharkService.listenPush(cmdIdTotal, req, sendType, listener);
        }
    }

    public void sendCommand(int cmdIdTotal, long businessId, int cmd, PrileLia data)
    {
        if (sharkService != null)
        {
            sharkService.sendCommand(cmdIdTotal, businessId, cmd, data);
        }
    }

    /**
     * Returns null when no service exists.
     */
    public PushHandler getPushHandler(int cmdIdTotal, int busId)
    {
        if (sharkService != null)
        {
            return sharkService.getPushHandler(cmdIdTotal, busId);
        }
        return null;
    }
    
    public WeakReference<SharkTask> sendShark(int cmdIdTotal, PrileLia req, PrileLia resp, int sendType, SharkCallback listener, long time)
    {
        if (sharkService != null)
        {
        	return sharkService.sendShark2(cmdIdTotal, req, resp, sendType, listener, time);
        }
        return null;
    }
    
    /**
     * The callback always runs from the background task. It receives "" when there is no service,
     * and otherwise whatever the implementation's getGuidAsync delivers.
     */
    public void getGuidAsync(final GuidCallback callback)
    {
        FileLog.logInfo("SharkNetworkManager", "getGuidAsync begin");
        BackgroundExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                if (sharkService != null)
                {
                    FileLog.logInfo("SharkNetworkManager", "getGuidAsync listener 1");
                    sharkService.getGuidAsync(callback);
                    return;
                }
                FileLog.logInfo("SharkNetworkManager", "getGuidAsync listener 2");
                if (callback != null)
                {
                    callback.onGuid("");
                }
            }
        });
    }
    
    /**
     * Delegates to the implementation's resetGuid, which stops SharkManager.
     */
    public void resetGuid()
    {
        if (sharkService != null)
        {
            FileLog.logInfo("SharkNetworkManager", "test_androidid updateGuid mSharkService != null");
            sharkService.resetGuid();
        }
    }
    
    /**
     * Behaves the same as getGuid2 apart from the log line.
     */
    @Deprecated
    public String getGuidLegacy()
    {
        if (sharkService == null)
        {
            return "";
        }
        return sharkService.getGuid();
    }

    /**
     * Synchronous, and "" when there is no service. Otherwise it returns SharkManager.getGuid as
     * is.
     */
    public String getGuid2()
    {
        FileLog.logInfo("SharkNetworkManager", "getGuid()");
        if (sharkService == null)
        {
            return "";
        }
        return sharkService.getGuid();
    }
    
    /**
     * Same effect as resetGuid: stops SharkManager when a service exists, without clearing the
     * field.
     */
    public void release()
    {
        if (sharkService != null)
        {
            sharkService.resetGuid();
        }
    }
}
