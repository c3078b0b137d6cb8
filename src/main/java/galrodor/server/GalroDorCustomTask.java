/*
 * A ServiceTask whose execute starts the manager's common cloud-command listening. shouldRun
 * returns false and onStop does nothing.
 */
package galrodor.server;

import app.install.report2.ServiceTask;

import com.tencent.wscl.wslib.platform.FileLog;

/**
 * 监听常规云命令通道
 * 
 */
public class GalroDorCustomTask extends ServiceTask {

	GalroDorCustomTask() {
	}

	@Override
	public boolean shouldRun() {
		return false;
	}

	@Override
	public void execute() {
		FileLog.logDebug("GalroDorCustomTask", "GalroDorTask run()");
		GalroDorBusinessManager.getInstance().listenCommonGalroDor2();
	}

	@Override
	public void onStop() {
	}
}
