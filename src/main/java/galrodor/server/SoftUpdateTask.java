/*
 * Runs one software-update check for command 200 through GalroDorBusinessManager and reports the
 * outcome to a SoftUpdateListener. execute listens for a push when autoCheck and halfConnect are
 * both set, and makes a pull request otherwise. It rewrites autoCheck so that it stays true only
 * on the push path. The callback converts the returned SoftUpdateInfo, saves or clears the cache
 * for automatic checks, and handleSoftUpdate2 maps askType to the listener's status codes.
 */
package galrodor.server;

import BELNONOR.ProductVer;
import BELNONOR.SilentDownload;

import app.install.report2.ServiceTask;

import galrodor.engine.GalroDorReport;

import com.tencent.belnonor.common.galrodor.business.softupdate.GalroDorSoftUpdateObsv;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateGalroDor;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateHelper;
import com.tencent.belnonor.common.galrodor.business.softupdate.SoftUpdateInfo;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.wscl.wslib.platform.FileLog;

import feature.flag.SystemFeatures;

import softupdate.check.SoftUpdateInstallCheck;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 软件更新
 *
 */
public class SoftUpdateTask extends ServiceTask {

	/**
	 * May be null or set later. Each result method checks it when it runs, so results that arrive
	 * with no listener set are dropped.
	 */
	private SoftUpdateListener listener;

	/**
	 * Read by the callback when each result arrives, after execute may have overwritten it.
	 */
	private AtomicBoolean autoCheck = new AtomicBoolean(false);

	private boolean halfConnect;
	
	SoftUpdateTask(boolean halfConnect, boolean autoCheck) {
		this.halfConnect = halfConnect;
		this.autoCheck.set(autoCheck);
		FileLog.logInfo("GalroDorSoftUpdateTask", "mAutoCheck = " + this.autoCheck); 
	}

	
	public void setListener(SoftUpdateListener listener) {
		this.listener = listener;
	}
	
	/**
	 * status is 1000 for a normal update, 1001 for a forced one, 1002 for none and 1003 for a
	 * request error; updateGalroDor is null for 1002 and 1003.
	 */
	public interface SoftUpdateListener {
		public void onUpdateResult(boolean autoCheck, int status, SoftUpdateGalroDor updateGalroDor);
	}
	
	static void setHttpDebug() {
		NetworkUtil.setProxyEnabled(true);
	}
	
	@Override
	public boolean shouldRun() {
		return false;
	}

	@Override
	public void execute() { 
		FileLog.logInfo("GalroDorSoftUpdateTask", "getSoftUpdateGalroDor() mAutoCheck = " + this.autoCheck);
		// autoCheck ends up true only for (autoCheck, halfConnect) = (true, true). For example,
		// (true, false) pulls and sets it to false, so the listener receives auto=false.
		if (this.autoCheck.get()) {
			FileLog.logInfo("GalroDorSoftUpdateTask", "auto soft update 自动升级");
			if (halfConnect) {
				FileLog.logInfo("GalroDorSoftUpdateTask", "mHalfConnectShark = true 监控Push自动升级");
				this.autoCheck.set(true);
				GalroDorBusinessManager.getInstance().listenSoftUpdateGalroDor(new SoftUpdateResultCallback());
			} else {
				FileLog.logInfo("GalroDorSoftUpdateTask", "Pull方式拉去自动升级");
				this.autoCheck.set(false);
				GalroDorBusinessManager.getInstance().getSoftUpdateGalroDor(new SoftUpdateResultCallback());
			}
		} else {
			FileLog.logInfo("GalroDorSoftUpdateTask", "手动升级");
			this.autoCheck.set(false);
			GalroDorBusinessManager.getInstance().getSoftUpdateGalroDor(new SoftUpdateResultCallback());
		}
	}

	@Override
	public void onStop() {
	}
	
	/**
	 * 根据软件更新云命令的询问类型处理业务逻辑
	 * @param updateGalroDor 软件更新云命令实体
	 */
	private void handleSoftUpdate2(SoftUpdateGalroDor updateGalroDor) {
		FileLog.logInfo("GalroDorSoftUpdateTask", "handleSoftUpdate() updateGalroDor.url:askType = " + updateGalroDor.softUpdateId + updateGalroDor.askType);
		// When both SystemFeatures checks hold, askType is forced to 0, so the switch falls to the
		// no-update branch.
		if (SystemFeatures.isUnsupported() && SystemFeatures.isRecentFirstTime()) {
			updateGalroDor.askType = 0;
		}
		
		// askType 1 gives 1001 and askType 2 gives 1000. Both record the current version and
		// report exec result 1 for command 200, in different order. Any other askType gives 1002
		// with no report.
		switch (updateGalroDor.askType) {
		case 1:
			FileLog.logInfo("GalroDorSoftUpdateTask", "GalroDorSoftUpdateListener EAskType._EAT_Only_OK");
			// 强制更新
			SoftUpdateInstallCheck.recordCurrentVersionAsync();
			GalroDorReport.reportCmdExecResult(200, 1);
			forceUpdate3(autoCheck.get(), updateGalroDor);
			break;
		case 2:
			FileLog.logInfo("GalroDorSoftUpdateTask", "GalroDorSoftUpdateListener EAskType._EAT_OK_Cancel");
			// 普通更新
			GalroDorReport.reportCmdExecResult(200, 1);
			SoftUpdateInstallCheck.recordCurrentVersionAsync();
			canUpdate2(autoCheck.get(), updateGalroDor);
			break;

		default:
			// 无需更新
			noUpdate3(autoCheck.get());
			break;
		}
	}	
	
	/**
	 * 强制更新
	 */
	private void forceUpdate3( boolean auto, SoftUpdateGalroDor updateGalroDor) {
		FileLog.logInfo("GalroDorSoftUpdateTask", "forceUpdate():" + auto);
		if (listener != null) {
			listener.onUpdateResult(auto, 1001, updateGalroDor);
		}
	}

	/**
	 * 普通更新
	 */
	private void canUpdate2(boolean auto, SoftUpdateGalroDor updateGalroDor) {
		FileLog.logInfo("GalroDorSoftUpdateTask", "canUpdate():" + auto);		
		if (listener != null) {
			listener.onUpdateResult(auto, 1000, updateGalroDor);
		}
	}
	
	/**
	 * 没有更新
	 */
	private void noUpdate3(boolean auto) {
		FileLog.logInfo("GalroDorSoftUpdateTask", "noUpdate() = " + auto);
		if (listener != null) {
			listener.onUpdateResult(auto, 1002, null);
		}
	}
	
	/**
	 * 网络异常
	 */
	private void netError(boolean auto) {
		FileLog.logInfo("GalroDorSoftUpdateTask", "netErr():" + auto);
		if (listener != null) {
			listener.onUpdateResult(auto, 1003, null);
		}
	}
	
	
	
	/**
	 * Copies the response fields into fresh ProductVer and SilentDownload objects. askType comes
	 * from tipsInfo and timeStamp from taskId. info.response, its newVersion and
	 * silentDownloadInfo, and info.tipsInfo must all be non-null, or a NullPointerException is
	 * thrown.
	 */
	private SoftUpdateGalroDor convertToCmd(SoftUpdateInfo info) {
		SoftUpdateGalroDor cmd = new SoftUpdateGalroDor();
		cmd.softUpdateId = info.response.softUpdateId;
		cmd.updateType = info.response.updateType;
		cmd.newVersion = new ProductVer();
		cmd.newVersion.pversion = info.response.newVersion.pversion;
		cmd.newVersion.cversion = info.response.newVersion.cversion;
		cmd.newVersion.hotfix = info.response.newVersion.hotfix;
		cmd.newBuildNo = info.response.newBuildNo;
		cmd.uiStyle = info.response.uiStyle;
		cmd.title = info.response.title;
		cmd.summary = info.response.summary;
		cmd.silentDownloadEnabled = info.response.silentDownloadEnabled;
		cmd.silentDownloadInfo = new SilentDownload();
		cmd.silentDownloadInfo.url = info.response.silentDownloadInfo.url;
		cmd.silentDownloadInfo.md5 = info.response.silentDownloadInfo.md5;
		cmd.silentDownloadInfo.size = info.response.silentDownloadInfo.size;
		cmd.silentDownloadInfo.netType = info.response.silentDownloadInfo.netType;
		cmd.silentDownloadInfo.packageName = info.response.silentDownloadInfo.packageName;
		cmd.tipsInfo = info.tipsInfo;
		cmd.timeCtrl = info.timeCtrl;
		cmd.askType = info.tipsInfo.askType;
		cmd.timeStamp = info.taskId;
		FileLog.logInfo("GalroDorSoftUpdateTask", "cmd.taskId = " + cmd.timeStamp);
		return cmd; 
	}

	
	/**
	 * Only 2002 uses the payload. 1006 means no update, and 2003 is ignored with no listener call.
	 * Any other code, including 0, is sent to the listener as 1003.
	 */
	private final class SoftUpdateResultCallback implements GalroDorSoftUpdateObsv.Listener {
		@Override
		public void onResult(int retCode, SoftUpdateInfo softUpdateGalroDor) {
			FileLog.logInfo("GalroDorSoftUpdateTask", "onGetResult() mAutoCheck = " + autoCheck.get());
			if (retCode == 2002) {
				FileLog.logInfo("GalroDorSoftUpdateTask", "升级单有效，继续撸");
				// A 2002 result with a null payload is treated the same as no update.
				if (softUpdateGalroDor == null) {
					noUpdate3(autoCheck.get());
				} else {
					SoftUpdateGalroDor updateGalroDor = convertToCmd(softUpdateGalroDor);
					if (autoCheck.get()) {
						if (halfConnect) {
							FileLog.logInfo("GalroDorSoftUpdateTask", "mAutoCheck true: cache soft update info !!!");
							// The cache is written before handleSoftUpdate2 runs, so it holds the
							// command even when askType later resolves to no update.
							SoftUpdateHelper.saveToCache(updateGalroDor);//缓存到本地
						} else {
							// 清缓存
							SoftUpdateHelper.clearCache();
						}
					} else {
						FileLog.logInfo("GalroDorSoftUpdateTask", "mAutoCheck false");
					}
					handleSoftUpdate2(updateGalroDor);
				}
				
			} else if (retCode == 1006) {
				FileLog.logInfo("GalroDorSoftUpdateTask", "retCode == GalroDorErrCodeDefineList.RET_NO_NEW_CONFIG_CMD");
				noUpdate3(autoCheck.get());		
			} else if (retCode == 2003) {
				// 此返回码不做处理
			} else {
				FileLog.logInfo("GalroDorSoftUpdateTask", "retCode != GalroDorErrCodeDefineList.RET_NO_NEW_CONFIG_CMD");
				netError(autoCheck.get());
			}
		}
	}
}
