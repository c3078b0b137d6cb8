/*
 * Gets one push cloud command and turns it into a notification result for a PushResultListener.
 * execute checks the network and reports the attempt. It then listens (halfConnect) or pulls
 * through GalroDorBusinessManager, passing the inner callback. The callback reports receipt and
 * chooses a path by pushCond. Values 1–3 wait for a PushRuleTask answer; 0 handles the command at
 * once, where pushType chooses a UI, URL or download notification. Each jump method builds an
 * Intent with JumpRouter, may download a file into the app's files dir, and then calls the
 * listener.
 */
package galrodor.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.AppContext;
import app.device.ConfigFacade;
import app.install.report2.ServiceTask;
import app.recommend.fetch.SharkNetworkManager;

import network.NetworkChecker;

import galrodor.engine.GalroDorReport;

import com.tencent.belnonor.common.galrodor.business.push.GalroDorPushObsv;
import com.tencent.belnonor.common.galrodor.business.push.PushCmdData;
import com.tencent.belnonor.common.http.HttpDownloader;
import com.tencent.belnonor.jumpcontroller.JumpRouter;
import com.tencent.belnonor.service.background.protocol.PushNotifyActivity;
import com.tencent.belnonor.service.background.protocol.PushNotifyDownloadUrl;
import com.tencent.belnonor.service.background.protocol.PushNotifyUrl;
import com.tencent.belnonor.service.background.protocol.PushReportSender;
import com.tencent.belnonor.service.background.protocol.PushRequestBuilder;
import com.tencent.wscl.wslib.platform.FileLog;

import DorveRio.GalroDorInfo;
import BELNONOR.GalroDorExtra;

import app.report2.SoftUseUploadController;

import push.rule.PushRuleTask;
import push.rule.RuleErrorCallback;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 主动拉取一次Push云命令
 * 
 */
class GalroDorPushTask extends ServiceTask {

	private Context context;
	
	/**
	 * May be null. Every call to it in this class is guarded by a null check, so with null the
	 * command is still handled and reported but no one receives the outcome.
	 */
	private PushResultListener listener;
	
	/**
	 * A non-zero retCode reports count 30438 and passes that code to the listener with null
	 * fields. Otherwise receipt is reported and pushCond chooses the path. A pushCond outside 0–3
	 * matches neither branch, so nothing further runs.
	 */
	private final class PushResultCallback implements GalroDorPushObsv.PushListener {
			@Override
			public void onResult2(GalroDorInfo cloudGalroDor, long waiterId, long taskId, final int retCode, final PushCmdData pushGalroDor, final GalroDorExtra extra) {
				FileLog.logInfo("GalroDorPushTask", "onGetResult() retCode = " + retCode);
				if (retCode != 0) {
					// 上报错误
					SoftUseUploadController.reportCount(30438, false);
					
					if (listener != null) {
						// 失败
						listener.onResult3(retCode, null, null, null, null, 0, 0);
					}
					return;
				}
				reportGetPush("EMID_BelnoNor_Client_Receive_Push_Return", 0, SharkNetworkManager.getInstance().getGuidLegacy());
				
				SoftUseUploadController.reportCount(30435, false);
				SoftUseUploadController.reportCount(30455, false);
				

				// The command's switchType is sent as the pushId. The notification builders also
				// use it as pushId.
				reportGetPush("EMID_BelnoNor_Client_Receive_Push_Cmd", pushGalroDor.baseResult.switchType, SharkNetworkManager.getInstance().getGuidLegacy());

				if (pushGalroDor.execTime == 0) {
					FileLog.logInfo("GalroDorPushTask", "galroDorPush.execTime == 0");
				}
				FileLog.logInfo("GalroDorPushTask", "galroDorPush.baseResult.tipsInfo.title = " + pushGalroDor.baseResult.tipsInfo.title);
				FileLog.logInfo("GalroDorPushTask", "galroDorPush.baseResult.tipsInfo.content = " + pushGalroDor.baseResult.tipsInfo.content);
				FileLog.logInfo("GalroDorPushTask", "galroDorPush.pushArgs = " + pushGalroDor.pushArgs);
				FileLog.logInfo("GalroDorPushTask", "galroDorPush.cond = " + pushGalroDor.pushCond);
				// For pushCond 1, 2 or 3, the result report and the notification both happen
				// inside the PushRuleTask callback, not here.
				if (pushGalroDor.pushCond == 1 || pushGalroDor.pushCond == 2 
						|| pushGalroDor.pushCond == 3) {
					requestPushRule(cloudGalroDor, waiterId, taskId, pushGalroDor);
				} else if (pushGalroDor.pushCond == 0) {
					// handleNormalPush2 returns 0 for pushType 0, 1 and 2, even if the later
					// Intent step sends 1005 to the listener. In that case the report here sees
					// status 0. Only an unknown pushType gives 1005.
					int pushRespCode = handleNormalPush2(pushGalroDor);
					FileLog.logInfo("GalroDorPushTask", "pushRespCode = " + pushRespCode);				
					reportGalroDorResult(cloudGalroDor, waiterId, taskId, pushRespCode);
				}
			}
		}
	
	/**
	 * Built once in the constructor and handed to the manager on each execute.
	 */
	private GalroDorPushObsv.PushListener pushCallback;
	
	/**
	 * true registers as a push listener and relies on the listening channel. false registers for
	 * pull and requests command 345 at once.
	 */
	private boolean halfConnect;
	

	/**
	 * @param context
	 * @param halfConnect
	 * @param listener
	 */
	GalroDorPushTask(final Context context, final boolean halfConnect, final PushResultListener listener) {
		this.context = context;
		this.halfConnect = halfConnect;
		this.listener = listener;
		this.pushCallback = new PushResultCallback();
	}
	
	/**
	 * Same as the other constructor with halfConnect fixed to false, so execute always takes the
	 * pull path.
	 */
	GalroDorPushTask(Context context, PushResultListener listener) {
		this.context = context;
		this.halfConnect = false;
		this.listener = listener;
		this.pushCallback = new PushResultCallback();
	}

	@Override
	public boolean shouldRun() {
		return false;
	}

	/**
	 * 主动向Shark 请求获取 Push类型的云命令
	 */
	@Override
	public void execute() {
		FileLog.logInfo("GalroDorPushTask", "GalroDorPushTask run()");
		
		// With no network, the listener gets 1007 and nothing is reported or registered.
		if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
			FileLog.logInfo("GalroDorPushTask", "GalroDorPushTask() network is not connect");
			// 没有网络连接
			if (listener != null) {
				listener.onResult3(1007, null, null, null, null, 0, 0);
			}
			return;
		}
		// 上报获取Push云指令
		reportGetPush("EMID_BelnoNor_Client_Get_Push", 0, SharkNetworkManager.getInstance().getGuidLegacy());
		 
		if (this.halfConnect) {
			FileLog.logInfo("GalroDorPushTask", "mHalfConnectShark true");
			GalroDorBusinessManager.getInstance().listenPushGalroDor2(pushCallback);
		} else {
			FileLog.logInfo("GalroDorPushTask", "mHalfConnectShark false");
			GalroDorBusinessManager.getInstance().getPushGalroDor2(pushCallback);
		}
	}

	
	/**
	 * pushType 1 gives a UI notification, 0 a URL notification and 2 a download notification. Any
	 * other value sends 1005 to the listener and returns 1005. A return of 0 only means the type
	 * was recognised.
	 */
	private int handleNormalPush2(PushCmdData pushCmd) {
		FileLog.logInfo("GalroDorPushTask", "handleNormalPush()");
		int retCode = 0;
		if (pushCmd.pushType == 1) {
			openUiNotification(pushCmd);
		} else if (pushCmd.pushType == 0) {
			openUrlNotification(pushCmd);
		} else if (pushCmd.pushType == 2) {
			openDownloadNotification(pushCmd);
		} else {
			retCode = 1005;
			FileLog.logInfo("GalroDorPushTask", "unknown push type");
			if (listener != null) {
				listener.onResult3(retCode, null, null, null, null, 0, 0);
			}
			return retCode;
		}
		
		return retCode;
	}


	/**
	 * 下载文件到应用的files目录
	 * 
	 */
	private boolean downloadFile(String downloadUrl, String filePath) {
		// An empty URL returns false before the filesystem is touched.
		if (TextUtils.isEmpty(downloadUrl)) {
			return false;
		}
		// filePath is resolved against the files dir. A name that resolves outside it is refused
		// and nothing is downloaded.
		if (!isInsideDir(AppContext.context.getFilesDir(), filePath)) {
			FileLog.logError("GalroDorPushTask", "downloadFile() file name outside files dir");
			return false;
		}
		HttpDownloader downloader = new HttpDownloader(AppContext.context);
		downloader.setInMemory(false);
		downloader.setSavePath(AppContext.context.getFilesDir().getAbsolutePath());
		// The file is stored as filePath under the files dir. This is the same path the jump
		// methods rebuild as savePath.
		downloader.setFileName(filePath);
		return (downloader.download(downloadUrl, false, new AtomicLong(0)));
	}

	/**
	 * Both paths are canonicalised, so "..", "." and symlinks are resolved. A separator is
	 * appended to the base so that a sibling such as "<files>2/x" does not match. For example,
	 * "img.png" gives "<files>/img.png" and is accepted, while "../cache/a" is rejected. An empty
	 * name or "." resolves to the dir itself, which lacks the trailing separator, so it fails. An
	 * IOException also gives false.
	 */
	private static boolean isInsideDir(File dir, String name) {
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void requestPushRule(final GalroDorInfo galroDorInfo, final long taskId, 
			final long taskSeqno, final PushCmdData pushCmd) {
		FileLog.logInfo("GalroDorPushTask", "reqeustWeSyncPushRule taskId / taskSeqno = " + taskId + " / " + taskSeqno);
		// The rule answer comes back through onError. retCode 0 counts as success: it is reported
		// and then the notification is built. Any other code is reported and the command is
		// dropped.
		new PushRuleTask(GalroDorPushTask.this.context, new RuleErrorCallback() {
			
			@Override
			public void onError(int retCode) {
				FileLog.logInfo("GalroDorPushTask", "reqeustWeSyncPushRule onResult() retCode = " + retCode);
				// The report comes before handleNormalPush2, so it carries the rule result and not
				// the notification outcome.
				reportGalroDorResult(galroDorInfo, taskId, taskSeqno, retCode);
				if (retCode == 0) {
					FileLog.logInfo("GalroDorPushTask", "reqeustWeSyncPushRule retCode = RET_SUCCESS");
					int pushRespCode = handleNormalPush2(pushCmd);
					FileLog.logInfo("GalroDorPushTask", "pushRespCode = " + pushRespCode);	
				}				
			}
		}).requestPushRule();
	}
	
	/**
	 * 上报云命令结果
	 * @param taskId
	 * @param taskSeqno
	 * @param status
	 */
	private void reportGalroDorResult(final GalroDorInfo galroDorInfo, final long taskId, final long taskSeqno, int status) {
		FileLog.logInfo("GalroDorPushTask", "galroDorRespReport");
		// With no GalroDorInfo nothing is reported. Otherwise status 0 reports exec result 1 and
		// any other status reports 2.
		if (galroDorInfo != null) {
			GalroDorReport.reportGalroDorResult(galroDorInfo.cmdId, galroDorInfo, taskId, 
					taskSeqno, status);
			if (status == 0) {
				GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 1);
			} else {
				GalroDorReport.reportCmdExecResult(galroDorInfo.cmdId, 2);
			}
		}
	}
	
	/**
	 * pushArgs becomes the jump url, pushTips the image url, switchType the push id and execTime
	 * the sort key. pushIconUrl becomes buttonText, which jumpToActivity later uses as a file to
	 * download.
	 */
	private void openUiNotification(PushCmdData pushCmd) {
		FileLog.logInfo("GalroDorPushTask","EQQPIMPushType._EQPT_OpenUI");
		PushNotifyActivity notifyActivity = new PushNotifyActivity();

		notifyActivity.title = pushCmd.baseResult.tipsInfo.title;
		notifyActivity.content = pushCmd.baseResult.tipsInfo.content;
		notifyActivity.url = pushCmd.pushArgs;
		notifyActivity.imageUrl = pushCmd.pushTips;
		notifyActivity.pushId = pushCmd.baseResult.switchType;
		notifyActivity.sortKey = pushCmd.execTime;
		notifyActivity.buttonText = pushCmd.pushIconUrl;
		FileLog.logInfo("GalroDorPushTask", "notifyActivity.executeTime = " + notifyActivity.sortKey);
		jumpToActivity(notifyActivity);
	}
	
	private void openUrlNotification(PushCmdData pushCmd) {
		FileLog.logInfo("GalroDorPushTask","EQQPIMPushType._EQPT_OpenUrl");
		// pushIconUrl becomes fileName here. jumpToUrl downloads it when it is non-empty.
		PushNotifyUrl notifyUrl = new PushNotifyUrl();
		notifyUrl.title = pushCmd.baseResult.tipsInfo.title;
		notifyUrl.content = pushCmd.baseResult.tipsInfo.content;
		notifyUrl.url = pushCmd.pushArgs;
		notifyUrl.pushId = pushCmd.baseResult.switchType;
		notifyUrl.sortKey = pushCmd.execTime;
		notifyUrl.fileName = pushCmd.pushIconUrl;
		FileLog.logInfo("GalroDorPushTask", "notifyUrl.executeTime = " + notifyUrl.sortKey);
		jumpToUrl(notifyUrl);
	}
	
	private void openDownloadNotification(PushCmdData pushCmd) {
		FileLog.logInfo("GalroDorPushTask","EQQPIMPushType._EQPT_DownloadNew");
		// 针对 GooglePlay升级屏蔽
		if (!ConfigFacade.isGooglePlay()) {
			PushNotifyDownloadUrl downloadUrl = new PushNotifyDownloadUrl();
			downloadUrl.title = pushCmd.baseResult.tipsInfo.title;
			downloadUrl.content = pushCmd.baseResult.tipsInfo.content;
			downloadUrl.url = pushCmd.pushArgs;
			downloadUrl.pushId = pushCmd.baseResult.switchType;
			downloadUrl.sortKey = pushCmd.execTime;
			downloadUrl.fileName = pushCmd.pushIconUrl;
			FileLog.logInfo("GalroDorPushTask", "downloadUrl.executeTime = " +  downloadUrl.sortKey);
			jumpToDownload(downloadUrl);
		} else {
			// 如果是GooglePlay，暂时忽略命令
			FileLog.logInfo("GalroDorPushTask", "GoolgePlay shieldes the upgrade");
			if (listener != null) {
				listener.onResult3(1005, null, null, null, null, 0, 0);
			}
		}
	}

	private void jumpToUrl(PushNotifyUrl notifyUrl) {
		{
			// retCode stays 0 on every path that reaches the listener with data. Failures pass
			// 1005 as a literal instead.
			int retCode = 0;
			if (notifyUrl == null) {
				return;
			}

			if (listener != null) {
				try {
					Intent i = JumpRouter.createUrlIntent(notifyUrl.url);
					// A null Intent sends 1005 and returns before any download is tried.
					if (i == null) {
						// 此类型打开异常
						listener.onResult3(1005, null, null, null, null, 0, 0);
						return;
					}

					// A non-empty fileName is used as the download source and, trimmed, as the
					// name under the files dir. On success the listener gets the absolute saved
					// path, otherwise null. retCode is 0 in both cases.
					if (!TextUtils.isEmpty(notifyUrl.fileName)) {
						if (downloadFile(notifyUrl.fileName, notifyUrl.fileName.trim())) {
							String savePath = AppContext.context.getFilesDir().getAbsolutePath() + java.io.File.separator
									+ notifyUrl.fileName.trim();
							listener.onResult3(retCode, notifyUrl.title, notifyUrl.content, savePath, i, notifyUrl.pushId,
									notifyUrl.sortKey);
						} else {
							listener.onResult3(retCode, notifyUrl.title, notifyUrl.content, null, i, notifyUrl.pushId, notifyUrl.sortKey);
						}
					} else {
						listener.onResult3(retCode, notifyUrl.title, notifyUrl.content, null, i, notifyUrl.pushId, notifyUrl.sortKey);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void jumpToActivity(PushNotifyActivity notifyActivity) {
		if (notifyActivity == null) {
			FileLog.logError("GalroDorPushTask","jumpActivityNotification() arg null");
			return;
		}
		int retCode = 0;
		if (listener != null) {
			try {
				// The Intent is built from url and imageUrl, which came from pushArgs and
				// pushTips.
				Intent i = JumpRouter.createModelIntent(notifyActivity.url, notifyActivity.imageUrl);
				if (i == null) {
					listener.onResult3(1005, null, null, null, null, 0, 0);
					return;
				}

				// buttonText takes the file role here, just as fileName does in jumpToUrl.
				if (!TextUtils.isEmpty(notifyActivity.buttonText)) {
					if (downloadFile(notifyActivity.buttonText, notifyActivity.buttonText.trim())) {
						String savePath = AppContext.context.getFilesDir().getAbsolutePath() + java.io.File.separator
								+ notifyActivity.buttonText.trim();
						listener.onResult3(retCode, notifyActivity.title, notifyActivity.content, savePath, i, notifyActivity.pushId,
								notifyActivity.sortKey);
					} else {
						listener.onResult3(retCode, notifyActivity.title, notifyActivity.content, null, i, notifyActivity.pushId, notifyActivity.sortKey);
					}
				} else {
					listener.onResult3(retCode, notifyActivity.title, notifyActivity.content, null, i, notifyActivity.pushId, notifyActivity.sortKey);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}
	
	private void jumpToDownload(PushNotifyDownloadUrl notifyDownUrl) {
		int retCode = 0;
		if (notifyDownUrl == null) {
			return;
		}
		if (listener != null) {
			try {
				// Same flow as jumpToUrl, but the Intent comes from createDownloadUrlIntent.
				Intent i = JumpRouter.createDownloadUrlIntent(notifyDownUrl.url);
				if (i == null) {
					listener.onResult3(1005, null, null, null, null, 0, 0);
					return;
				}

				if (!TextUtils.isEmpty(notifyDownUrl.fileName)) {
					if (downloadFile(notifyDownUrl.fileName, notifyDownUrl.fileName.trim())) {
						String savePath = AppContext.context.getFilesDir().getAbsolutePath() + java.io.File.separator
								+ notifyDownUrl.fileName.trim();
						listener.onResult3(retCode, notifyDownUrl.title, notifyDownUrl.content, savePath, i, notifyDownUrl.pushId,
								notifyDownUrl.sortKey);
					} else {
						listener.onResult3(retCode, notifyDownUrl.title, notifyDownUrl.content, null, i,
								notifyDownUrl.pushId, notifyDownUrl.sortKey);
					}
				} else {
					listener.onResult3(retCode, notifyDownUrl.title, notifyDownUrl.content, null, i, notifyDownUrl.pushId, notifyDownUrl.sortKey);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Builds a report request from emid, pushId and guid. The success flag from report2 is only
	 * logged, not returned.
	 */
	private void reportGetPush(String emid, int pushId, String guid) {
		// 上报Push
		PushReportSender reportSender = new PushReportSender();
		
		FileLog.logInfo("GalroDorPushTask","handleGetPushReport isSucc = " + 
		reportSender.report2(PushRequestBuilder.createRequest(emid, pushId, guid)));
	}

	@Override
	public void onStop() {
	}

	/**
	 * On success: retCode 0, title, content, the absolute path of a downloaded file or null, the
	 * Intent to open, the push id and the sort key. Failure calls pass a code with nulls and
	 * zeros.
	 */
	interface PushResultListener {
		public void onResult3(int retCode, String title, String content,
				String filePath, Intent intent, int uid, long sortKey);
	}
}
