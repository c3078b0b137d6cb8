/*
 * Sets up and tears down the SDK's background side. initForSdk stores the application context
 * globally, picks release or debug logging and ReleaseUtil switches, configures the service and
 * background frameworks, starts the WsBackground service and reports the install channel once.
 * attachBackground connects a caller to the running background asynchronously and, on success,
 * notifies the observer and starts network watching. stopBackgroundService stops that watching and
 * then the background service.
 */
package com.tencent.transfer.sdk.logic;

import android.content.Context;
import android.os.Message;
import android.text.format.DateFormat;

import bratetec.AppContextHolder;
import com.tencent.transfer.apps.serverinteract.ChannelReportInteract;
import com.tencent.transfer.background.TransferBackgroundConfig;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.transfer.sdk.access.IBackgroundServiceLogic;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.services.TransferServiceConfig;
import com.tencent.transfer.tool.Constant;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.transfer.tool.SharePrefUtil;
import com.tencent.wscl.common.util.LogUtil;
import com.tencent.wscl.wsframework.access.WsServiceContext;
import com.tencent.wscl.wsframework.services.sys.background.BackgroundAttachListener;
import com.tencent.wscl.wsframework.services.sys.background.WsBackground;

import java.util.Date;
import com.tencent.wscl.common.util.DebugLogUtil;

public class BackgroundServiceLogic implements IBackgroundServiceLogic
{
	final static String TAG = BackgroundServiceLogic.class.getSimpleName();
	
	@Override
	public void setLog(boolean consoleLog, boolean fileLog,
			String logPath, boolean encryptLog)
	{
		// A later initForSdk resets these switches and the log path through setReleaseMode.
		LogUtil.setLogcatSwitch(consoleLog);
		LogUtil.setLogFileSwitch(fileLog);
		LogUtil.setLogFilePath(logPath);
		
		DebugLogUtil.setEncrypt(encryptLog);
	}

	private static void setGlobalApplicationContext(Context context)
	{
		AppContextHolder.context = context;
	}
	
    /**
     * The context is stored first because other code reads AppContextHolder.context, such as
     * APLogicHelper's mobile-data calls. Configuration comes before startBackground, which fetches
     * the WsBackground service by name and starts it. Calling this again repeats every step except
     * the channel report.
     */
    @Override
    public void initForSdk(Context context, boolean bRelease)
    {
		//1, store context
		setGlobalApplicationContext(context);
		
        //2, set release and logpath
        setReleaseMode(context, bRelease);
        
		//3, store all bakcground provider and framework
		initServiceFramework(context);
        
        //4, start background thread
        startBackground(context);
        
        //5, send channel to server
        sendChannel();
    }
    
    /**
     * Network watching is stopped before the background service; getWifiNetworkLogic returns a new
     * instance on each call, not the one started on attach.
     */
    @Override
    public void stopBackgroundService(Context context)
    {
        //关闭网络状态检测的功能实现
        LogicFactory.getInstance().getWifiNetworkLogic(context.getApplicationContext()).stopLogic();
        
        //stop background thread
        stopBackground();
    }
    
    @Override
    public void attachBackground(Context context, ILogicObsv logicObsv)
    {
        //attach background
        doAttachBackground(context, logicObsv);
    }
    
	private static void initServiceFramework(Context context)
	{
		//initalize service framework
		new TransferServiceConfig().initConfig();
		
		//initalize background framework
    	TransferBackgroundConfig background = new TransferBackgroundConfig();
    	background.confgiBackground(context);
	}
	
	private static void startBackground(Context context)
	{
		LogUtil.i(TAG, "begin startBackground");
		WsBackground wsBackground = (WsBackground) WsServiceContext.getService("WsBackground");
		wsBackground.start(context);
		LogUtil.i(TAG, "end startBackground");
	}	
	
    private static void stopBackground()
    {
		WsBackground wsBackground = (WsBackground) WsServiceContext.getService("WsBackground");
		// Any Throwable raised while stopping is only printed, so the caller never sees it.
		try
		{
			wsBackground.stop();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
    }    
	
	private static void doAttachBackground(final Context context, final ILogicObsv logicObsv)
	{
		WsBackground wsBackground = (WsBackground) WsServiceContext.getService("WsBackground");

		// The listener fires later, when the attach completes; on failure only an error is logged,
		// so the observer hears nothing and network watching is not started.
		wsBackground.attach(context, new BackgroundAttachListener()
		{
			@Override
			public void onBackgroundAttached(boolean attachSuccess)
			{
				if (!attachSuccess)
				{
					LogUtil.e(TAG, "onBackgroundAttached background attach failed!");
				}
				else
				{	
					LogUtil.v(TAG, "onBackgroundAttached background attach transfer_ok!");
					//attach成功
					if (logicObsv != null)
					{
		                // With no observer this notice is skipped, but network watching below
		                // still starts.
		                Message msg = Message.obtain();
		                msg.what = 10;
		                logicObsv.notifyMessage(msg);
					}
		            //开启网络状态检测的功能实现
		            LogicFactory.getInstance()
		            	.getWifiNetworkLogic(context.getApplicationContext()).startLogic();
				}
			}
		});

	}	
	
    private static void sendChannel()
    {
        // The stored flag makes the channel report a one-time event for the app's data: it is set
        // as soon as sendSoftChannel returns, so later inits skip the report.
        boolean hasSentChannel = SharePrefUtil.getBoolean("key_is_has_send_channel", false);
        if (!hasSentChannel)
        {
            new ChannelReportInteract().sendSoftChannel();
            SharePrefUtil.setBoolean("key_is_has_send_channel", true);
        }
    }    
    
    private static void setReleaseMode(Context context, boolean isRelease)
    {
        // Release mode turns off logcat and file logging, encrypts the debug log and sets the four
        // ReleaseUtil switches to true; debug mode does the reverse and also turns off LogUtil's
        // log encryption.
        if (isRelease)
        {
            LogUtil.setLogcatSwitch(false);
            LogUtil.setLogFileSwitch(false);
            DebugLogUtil.setEncrypt(true);
            
            ReleaseUtil.IS_USE_RELEASE_SERVER_SOFT_INFO_UPLOAD = true;
            ReleaseUtil.IS_USE_RELEASE_SERVER_CHANNEL_REPORT = true;
            ReleaseUtil.IS_GET_RECOMMEND_SOFT_RELEASE = true;
            ReleaseUtil.WSYNC_URL_RELEASE = true;
        }
        else
        {
            LogUtil.setLogcatSwitch(true);
            LogUtil.setLogFileSwitch(true);
            LogUtil.setLogEncrypt(false);
            
            DebugLogUtil.setEncrypt(false);
            
            ReleaseUtil.IS_USE_RELEASE_SERVER_SOFT_INFO_UPLOAD = false;
            ReleaseUtil.IS_USE_RELEASE_SERVER_CHANNEL_REPORT = false;
            ReleaseUtil.IS_GET_RECOMMEND_SOFT_RELEASE = false;
            ReleaseUtil.WSYNC_URL_RELEASE = false;
        }
        
        // 设置日志信息
        LogUtil.setLogFilePath(Constant.SDCARD_LOGCAT_DIR + DateFormat.format("yyyyMMddkkmmss", new Date()) + ".log");
        // The LogUtil file gets a new timestamped name on each call under
        // Constant.SDCARD_LOGCAT_DIR, while DebugLogUtil writes under the app's private files
        // directory, with the /log/b/ path passed first.
        String atFilePath = context.getFilesDir().getPath() + "/log/a/";
        String btFilePath = context.getFilesDir().getPath() + "/log/b/";
        DebugLogUtil.setLogPath(btFilePath, atFilePath);
        
    }
}
