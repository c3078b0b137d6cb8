/*
 * Parses a splash-screen command from string params into a SplashScreenInfo. When the command says
 * a splash exists, its time window, colour, url and type are passed to SplashScreenManager.
 * parseCmd yields null on a short list or a bad number. handleCmd treats a non-zero code or a null
 * object as nothing to apply. Each handleCmd call decrements the pending counter exactly once, and
 * the decrement that reaches zero fires onFinished.
 */
package com.tencent.qqpim.cloud.cmd.business.splash;

import com.tencent.qqpim.galrodor.manager.GalroDorTask;
import com.tencent.qqpim.cloud.push.handler.CmdHandler;
import com.tencent.qqpim.cloud.push.model.PushBaseResult;
import com.tencent.qqpim.cloud.util.CloudUtil;
import com.tencent.qqpim.cloud.command.SplashScreenManager;
import com.tencent.wscl.wslib.platform.Logger;

import jce.PackageHead;
import app.proto.Payload;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SplashScreenCmdObserver implements CmdHandler {
	
	private static final String TAG = SplashScreenCmdObserver.class.getSimpleName();
	
	
	/**
	 * 命令处理结果回调
	 */
	private GalroDorTask.Callback callback;
	
	
	/**
	 * 待执行命令个数 
	 */
	private AtomicInteger pendingCount;


	/**
	 * 构造函数
	 */
	public SplashScreenCmdObserver(GalroDorTask.Callback callback, AtomicInteger pendingCount) {
		super();
		this.callback = callback;
		this.pendingCount = pendingCount;
	}
	
	
	/*------------------------------------------------------------------------------------------------------*
	 * CmdHandler impl
	 *------------------------------------------------------------------------------------------------------*/

	@Override
	public Object parseCmd(List<String> params) {
		try {
			SplashScreenInfo splashScreen = new SplashScreenInfo();
			fillSplashScreen(splashScreen, params);
			return splashScreen;
		} catch (IndexOutOfBoundsException e) {
			Logger.e(TAG, "e1 = " + e.getMessage());
			e.printStackTrace();
		} catch (NumberFormatException e) {
			Logger.e(TAG, "e2 = " + e.getMessage());
			e.printStackTrace();
		}
		
		// The dispatcher passes this null back into handleCmd with code 0, where it is treated as
		// nothing to apply.
		return null;
	}
	
	@Override
	public void handleCmd(int resultCode, Payload payload, Object businessBean, long finishTime, long receiveTime, PackageHead packageHead) {
		Logger.i(TAG, "GalroDorSplashScreenObsv handleResult() retCode = " + resultCode);
		if (resultCode != 0 || businessBean == null) {
			onCmdFinished();
			return;
		}
		
		SplashScreenInfo splashScreen = (SplashScreenInfo) businessBean;
		splashScreen.cmdInfo = new PushBaseResult();
		CloudUtil.copyCloudInfo(splashScreen.cmdInfo, payload);
		
		showSplashScreen(splashScreen);
		onCmdFinished();
	}
	
	
	/*------------------------------------------------------------------------------------------------------*
	 * inner logic
	 *------------------------------------------------------------------------------------------------------*/

	/**
	 * fillSplashScreen
	 * 
	 * @param splashScreen splashScreen
	 * @param params params
	 * @throws IndexOutOfBoundsException IndexOutOfBoundsException
	 * @throws NumberFormatException NumberFormatException
	 */
	private void fillSplashScreen(SplashScreenInfo splashScreen, List<String> params) throws IndexOutOfBoundsException, NumberFormatException{
		CloudUtil.logParams(params);
		
		// Expects at least six entries: flag, start, end, type, colour, url. Any non-zero integer
		// in the flag means a splash is present.
		splashScreen.hasSplashScreen = (0 != Integer.valueOf(params.get(0)));
		splashScreen.startTime = Long.valueOf(params.get(1));
		splashScreen.endTime = Long.valueOf(params.get(2));
		splashScreen.splashScreenType = Integer.valueOf(params.get(3));
		String hexStr = params.get(4);
		Logger.i(TAG, "hexStr = " + hexStr);
		// The first two characters are dropped as a prefix and the rest is read as hex; for
		// example, "0xFF336699" gives 4281558681. A value of two characters or fewer leaves
		// bgColor at 0, and non-hex digits throw NumberFormatException.
		if (hexStr != null && hexStr.length() > 2) {
			hexStr = hexStr.substring(2);
			splashScreen.bgColor = Long.parseLong(hexStr, 16);
		}
		splashScreen.url = params.get(5);
	}
	
	/**
	 * showSplashScreen
	 * 
	 * @param splashScreen splashScreen
	 */
	private void showSplashScreen(SplashScreenInfo splashScreen) {
		Logger.i(TAG, "splashScreen.hasSplashScreen = " + splashScreen.hasSplashScreen);
		Logger.i(TAG, "splashScreen.startTime = " + splashScreen.startTime);
		Logger.i(TAG, "splashScreen.endTime = " + splashScreen.endTime);
		Logger.i(TAG, "splashScreen.splashScreenType = " + splashScreen.splashScreenType);
		Logger.i(TAG, "splashScreen.bgColor = " + splashScreen.bgColor);
		Logger.i(TAG, "splashScreen.url = " + splashScreen.url);
		
		// Without the flag, the parsed data is only logged and SplashScreenManager is not called.
		if (splashScreen.hasSplashScreen) {
			Logger.i(TAG, "has splashScreenGalroDor");
			// The long values are narrowed to int. A colour of 4281558681 keeps its bit pattern
			// and becomes -13408615, and times outside the int range wrap around.
			SplashScreenManager.getInstance().updateSplash((int) splashScreen.startTime,
					(int) splashScreen.endTime, (int) splashScreen.bgColor,
					splashScreen.url, splashScreen.splashScreenType);
		}
	}
	
	/**
	 * onCmdFinished
	 *
	 */
	private void onCmdFinished() {
		// The same counting rule applies: only the call whose decrement yields 0 fires onFinished.
		int count = pendingCount.decrementAndGet();
		Logger.i(TAG, "leftCommonGalroDorCount = " + count);
		if (count == 0 && callback != null) {
			callback.onFinished();
		}
	}
	
}
