/*
 * Implements GalroDorApi by forwarding each call to one GalroDorEngine built from the given
 * Context. The two register methods write the command id to FileLog before forwarding. Beyond the
 * engine it keeps no state, so any rule about call order comes from the engine.
 */
package galrodor.bridge;

import android.content.Context;

import galrodor.engine.GalroDorEngine;
import galrodor.observer.PushResultListener;

import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

/**
 * 云命令分发器
 *
 */
public final class GalroDorDispatcher implements GalroDorApi {
	
	/**
	 * Set once in the constructor and never reassigned, so every forwarded call reaches the same
	 * engine and the commands registered on it.
	 */
	private GalroDorEngine engine;
	
	public GalroDorDispatcher(Context context) {
		engine = new GalroDorEngine(context);
	}

	@Override
	public void registerPush(int cmd, PushResultListener listener) {
		FileLog.logInfo("GalroDorV3", "registerPushBusiness() cmdId = " + cmd);
		engine.registerPushBusiness(cmd, listener);
	}
	
	@Override
	public void registerPull(int cmd, PushResultListener listener) {
		FileLog.logInfo("GalroDorV3", "registerPullBusiness() cmdId = " + cmd);
		engine.registerPullBusiness(cmd, listener);
	}

	@Override
	public void sendRequest() {
		engine.requestPullCmds();
	}
	/**
	 * 请求SDK的命令
	 * @param cmds
	 */
	@Override
	public void requestCmds(List<Integer> cmds) {
		engine.requestCloudCmds(cmds);
	}
	
	@Override
	public void startListening() {
		engine.listenCommonCmd();
	}
	
	@Override
	public int getRequestCount() {
		return engine.getPullCmdCount();
	}

	
}
