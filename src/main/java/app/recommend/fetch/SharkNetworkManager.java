package app.recommend.fetch;

import network.CallbackListener;
import network.PushListener;
import network.SharkTask;

import process.ProcessInfo2;
import executor.BackgroundExecutor;

import app.AppContext;

import com.qq.taf.jce.PrileLia;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ProcessUtils;

import java.lang.ref.WeakReference;

import shark.SharkService2;

public final class SharkNetworkManager
{
	public static int appId = 0;
	public static String appKey;
	public static String appChannel;
	public static String appSource;
	private SharkService2 sharkService;
    private static volatile SharkNetworkManager instance = null;
    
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
                    sharkService = new SharkService2();
                }
                sharkService.start();
            }
        }
        catch (Throwable th)
        {
            FileLog.logError("SharkNetworkManager", "throwable = " + th.getMessage());
            th.printStackTrace();
            if (sharkService != null)
            {
                sharkService.start();
            }
        }
    }

    public void updateAccount()
    {
        if (sharkService != null)
        {
            sharkService.updateAccount(ProcessInfo2.getInfo());
        }
    }

    public void sendRequestAsync(//
    		int cmdIdTotal, PrileLia req, PrileLia rsp, //
    		int sendType, ResponseCallback callback, long timeout)
    {
        sharkService.sendRequest(cmdIdTotal, req, rsp, sendType, callback, timeout);
    }
    
    public void sendRequestWithTimeout(int cmdIdTotal, PrileLia req,  //
    		PrileLia rsp, ResponseCallback callback, long timeout)
    {
        if (sharkService != null)
        {
            sharkService.sendWithTimeout(cmdIdTotal, req, rsp, callback, timeout);
        }
    }

    public void sendRequestWithCallback(int cmdIdTotal, PrileLia req, PrileLia resp, ResponseCallback callback)
    {
        sendRequestWithCallback(cmdIdTotal, 0, req, resp, callback);
    }

    public WeakReference<SharkTask> sendRequest(//
    		int cmdIdTotal, PrileLia req, PrileLia resp, CallbackListener callback) 
    {
    	return sendRequest(cmdIdTotal, 0, req, resp, callback);
    }
    
    public void sendRequestWithCallback(//
    		int cmdIdTotal, int busId, PrileLia req, PrileLia resp, ResponseCallback callback)
    {
        if (sharkService != null)
        {
            sharkService.sendNow(cmdIdTotal, busId, req, resp, callback);
        }
    }

    public WeakReference<SharkTask> sendRequest(//
    		int cmdIdTotal, int busId, PrileLia req, PrileLia resp, CallbackListener callback)
    {
        if (sharkService != null)
        {
            return sharkService.sendNowWithListener(cmdIdTotal, busId, req, resp, callback);
        }
        return null;
    }

    @Deprecated
    public void sendLegacyRequest(int cmdIdTotal, int busId, PrileLia req, //
    		PrileLia rsp, ResponseCallback callback)
    {
        if (sharkService != null)
        {
            sharkService.sendWithType(cmdIdTotal, busId, req, rsp, callback);
        }
    }

    public void listenSharkPush(int cmdIdTotal, PrileLia req, ResponseCallback callback)
    {
        if (sharkService != null)
        {
            sharkService.sendSimple(cmdIdTotal, req, callback);
        }
    }

    public void listenPush(int cmdIdTotal, PrileLia req, int sendType, PushListener listener)
    {
        if (sharkService != null)
        {
            sharkService.sendWithCallback(cmdIdTotal, req, sendType, listener);
        }
    }

    public void sendCommand(int cmdIdTotal, long businessId, int cmd, PrileLia data)
    {
        if (sharkService != null)
        {
            sharkService.report(cmdIdTotal, businessId, cmd, data);
        }
    }

    public PushListener getPushHandler(int cmdIdTotal, int busId)
    {
        if (sharkService != null)
        {
            return sharkService.getResult(cmdIdTotal, busId);
        }
        return null;
    }
    
    public WeakReference<SharkTask> sendShark(int cmdIdTotal, PrileLia req, PrileLia resp, int sendType, CallbackListener listener, long time)
    {
        if (sharkService != null)
        {
        	return sharkService.sendRequestWithListener(cmdIdTotal, req, resp, sendType, listener, time);
        }
        return null;
    }
    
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
    
    public void resetGuid()
    {
        if (sharkService != null)
        {
            FileLog.logInfo("SharkNetworkManager", "test_androidid updateGuid mSharkService != null");
            sharkService.stop();
        }
    }
    
    @Deprecated
    public String getGuidLegacy()
    {
        if (sharkService == null)
        {
            return "";
        }
        return sharkService.getGuidSafe();
    }

    public String getGuid2()
    {
        FileLog.logInfo("SharkNetworkManager", "getGuid()");
        return sharkService.getGuid3();
    }
    
    public void release()
    {
        if (sharkService != null)
        {
            sharkService.destroy();
        }
    }
}
