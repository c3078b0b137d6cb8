/*
 * Connects business observers to the cloud command protocol. It builds one protocol processor with
 * itself as the report callback and shares that processor between a sender, which issues pull
 * requests, and a listener, which starts push listening. Callers register an observer per cmdId as
 * either push or pull, and requestPullCmds sends one request for each registered pull id. Results
 * come back through the two ReportListener callbacks, which count and report the outcome, choose
 * an observer with getBusinessObserver, and pass it either decoded data or an error code.
 * Pull-side register access is guarded by the engine's own lock; push-side access relies on the
 * register's synchronized methods.
 */
package galrodor.engine;

import DorveRio.GalroDorInfo;
import DorveRio.CmdTaskInfo;

import BELNONOR.GalroDorExtra;

import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;

import network.NetworkChecker;
import app.AppContext;
import galrodor.observer.PushResultListener;
import galrodor.protocol.GalroDorProtocolProcessor;
import galrodor.protocol.ReportListener;
import galrodor.stat.GalroDorRecordLog;
import app.report2.SoftUseUploadController;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class GalroDorEngine implements
		ReportListener {

	private static final String TAG = "GalroDorEngine";

	/* 这个类负责正常走流程的上下行处理 */
	private GalroDorSender sender 							= null;
	private GalroDorListener listener 						= null;
	/**
	 * The register's pull methods are not synchronized themselves, so every pull-side call here
	 * runs inside synchronized (this).
	 */
	private GalroDorRegister register						= new GalroDorRegister();
	
	/****内部注册观察者*****/
	public GalroDorEngine(Context context) {
		// The engine is the processor's ReportListener, so every decoded result and every error
		// comes back to onReportResultWithFiles or onReportResult below.
		ReportListener reportListener = this;
		GalroDorProtocolProcessor galroDorTaskProcessor = new GalroDorProtocolProcessor(context, reportListener);
		sender = new GalroDorSender(galroDorTaskProcessor);
		listener = new GalroDorListener(galroDorTaskProcessor);
	}

	/**
	 * The first observer registered for a cmdId is kept; a later registration for the same id is
	 * ignored, not swapped in.
	 */
	public void registerPushBusiness(int cmdId, PushResultListener observer) {
		if (!register.hasPushObserver(cmdId)) {
			register.putPushObserver(cmdId, observer);
		}
	}

	public void registerPullBusiness(int cmdId, PushResultListener observer) {
		FileLog.logInfo(TAG, 
				"registerRequestBusiness() cmdId = " + cmdId);
		synchronized (this) {
			// The check and the put happen under one engine lock, so two concurrent registrations
			// for the same id cannot both pass the check.
			if (!register.hasPullObserver(cmdId)) {
				register.putPullObserver(cmdId, observer);
			}
		}
	}
	
	
	/****以下业务逻辑*****/
	public void requestPullCmds() {
		// The whole loop holds the engine lock because getPullCmdIds returns the register's own
		// set, which registerPullBusiness could otherwise change mid-iteration. With no pull
		// registrations the set is empty and nothing is sent.
		synchronized (this) {
			Set<Integer> set = register.getPullCmdIds();
			if (set != null && set.size() > 0) {
				Iterator<Integer> iterator = set.iterator();
				while (iterator.hasNext()) {
					Integer cmdId = iterator.next();
					sender.requestGalroDor2(cmdId);
				}
			}
		}
	}
	
	/**
	 * Ids need not be registered, and a duplicate in the list is requested twice. A null or empty
	 * list sends nothing.
	 */
	public void requestCloudCmds(List<Integer> cmds) {
		if (cmds != null && cmds.size() > 0) {
			for (Integer cmdId : cmds) {
				FileLog.logInfo(TAG, "requestGalroDor() cmdId = " + cmdId);
				sender.requestGalroDor2(cmdId);
			}			
		}
	}
	
	public void listenCommonCmd() {
		FileLog.logInfo(TAG, 
				"listenCommonGalroDor()");
		listener.listenCommonCmd();
	}

	/**
	 * Only a result of 0 with non-null info marks the command as received, and then the info's
	 * cmdId replaces the argument. Dispatch order: no observer, stop; a non-zero result other than
	 * 1006, forward it and save report params; 1006, log only; a null resp, send 1003; otherwise
	 * save params and pass the parsed list.
	 */
	@Override
	public void onReportResultWithFiles(int cmdId, GalroDorInfo galroDorInfo, int result, List<String> resp, long taskId, long taskSeqno, 
			GalroDorExtra galroDorExtra, boolean plan) {
		if (result == 0 && galroDorInfo != null) {
			cmdId = galroDorInfo.cmdId;
			GalroDorRecordLog.saveReceivedRecord(cmdId, taskId, plan);
		}
		
		// Id 345 skips the upstream result report here, but it still goes through counting and
		// dispatch below.
		if (cmdId == 345) {
			FileLog.logInfo(TAG, "GalroDorId.CLOUD_CMD_PUSH report back later");
		} else {
			GalroDorReport.reportGalroDorResult(cmdId, galroDorInfo, taskId, taskSeqno, result);
		}

		reportRetCode(result);
		FileLog.logInfo(TAG, 
				"onResult() cmdId:retCode:pushStyle:taskId = " + cmdId + ":" + result + ":" + plan + ":" + taskId);
		
		// Example: a pulled conch (plan false) for an id registered only as push still reaches
		// that push observer through the fallback in getBusinessObserver.
		PushResultListener observer = getBusinessObserver(cmdId, plan);
		if (observer == null) {
			FileLog.logError(TAG, 
					"What the fuck, I do not know what is this ????!!!!");
			return;
		} else if (result != 0) {
			FileLog.logInfo(TAG, "onResult() retCode = " + result);
			// The processor sends 1006 when a pull succeeds with no tasks, so the observer is not
			// called and no report params are saved.
			if (result != 1006) {
				FileLog.logInfo(TAG,
						"onResult() retCode != GalroDorErrCodeDefineList.RET_NO_NEW_CONFIG_CMD");
				observer.handleResult(result, null, null, taskId, taskSeqno, galroDorExtra);
				GalroDorReport.saveReportParams(cmdId, taskId, taskSeqno, galroDorInfo == null ? 0 : galroDorInfo.conchSeqno);
			} else{
				FileLog.logInfo(TAG,
						"no cmd task cmdId / taskId = " + cmdId + " / " + taskId);
			}
			return;
		} else if (resp == null) {
			FileLog.logInfo(TAG, "resp == null");
			observer.handleResult(1003, 
					null, null, taskId, taskSeqno, galroDorExtra);
			GalroDorReport.saveReportParams(cmdId, taskId, taskSeqno, galroDorInfo == null ? 0 : galroDorInfo.conchSeqno);
			return;
		} else {
			// Params are saved before parse runs, so they stay stored even when parse or
			// handleResult throws. Any Throwable is counted under 31175 and swallowed.
			GalroDorReport.saveReportParams(cmdId, taskId, taskSeqno, galroDorInfo == null ? 0 : galroDorInfo.conchSeqno);
			try {
				observer.handleResult(0, 
								  galroDorInfo, observer.parse(resp), taskId, taskSeqno, galroDorExtra);
			} catch (Throwable e) {
				SoftUseUploadController.reportCount(31175,false);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A push-origin result (plan true) prefers the push observer and falls back to the pull one; a
	 * pulled result does the reverse. Pull lookups take the engine lock to match registration.
	 */
	private PushResultListener getBusinessObserver(int cmdId, boolean plan) {
		PushResultListener observer = null;
		if (plan) {
			observer = register.getPushObserver(cmdId);
			if (observer == null) {
				synchronized (this) {
					observer = register.getPullObserver(cmdId);
				}
			}
		} else {
			synchronized (this) {
				observer = register.getPullObserver(cmdId);
			}
			if (observer == null) {
				observer = register.getPushObserver(cmdId);
			}
		}
		return observer;
	}

	/**
	 * The CmdTaskInfo path, which the processor uses for cmdId 200. Unlike
	 * onReportResultWithFiles, it always reports upstream, saves no received record, and forwards
	 * 1006 to the observer without saving params. An unknown id returns silently.
	 */
	@Override
	public void onReportResult(int cmdId, GalroDorInfo galroDorInfo, int result, CmdTaskInfo cmdTaskInfo, long taskId, 
			long taskSeqno, boolean plan) {
		FileLog.logInfo(TAG, 
				"onSoftUpdateResult() cmdId:retCode:pushStyle:taskId = " + cmdId + ":" + result + ":" + plan + ":" + taskId);

		GalroDorReport.reportGalroDorResult(cmdId, galroDorInfo, taskId, taskSeqno, result);
		reportRetCode(result);
		
		PushResultListener observer = getBusinessObserver(cmdId, plan);
		if (observer == null) {
			return;
		} else if (result != 0) {
			FileLog.logInfo(TAG, 
					"onSoftUpdateResult() GalroDorErrCodeDefineList.RET_SUCCESS");
			if (result == 1006) {
				FileLog.logInfo(TAG, 
						"GalroDorErrCodeDefineList.RET_NO_NEW_CONFIG_CMD");
				observer.handleResult(1006, 
						null, null, taskId, taskSeqno, null);
			} else {
				GalroDorReport.saveReportParams(cmdId, taskId, taskSeqno, galroDorInfo == null ? 0 : galroDorInfo.conchSeqno);
				observer.handleResult(result, null, null, taskId, taskSeqno, null);
			}
		} else {
			GalroDorReport.saveReportParams(cmdId, taskId, taskSeqno, galroDorInfo == null ? 0 : galroDorInfo.conchSeqno);
			try {
				observer.handleResult(0, 
						galroDorInfo, cmdTaskInfo, taskId, taskSeqno, null);
			} catch (Throwable e) {
				SoftUseUploadController.reportCount(31176,false);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Success is counted under 30956, and 1006 is not counted. Any other code is counted under
	 * 31050 when the network is unavailable, otherwise under 30957.
	 */
	private void reportRetCode(int result) {
			if (result == 0) {
				SoftUseUploadController.reportCount(30956,false);
			} else if (result == 1006) {
				
			} else if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
				SoftUseUploadController.reportCount(31050,false);
			} else {
				SoftUseUploadController.reportCount(30957,false);
			}
	}
	
	public int getPullCmdCount() {
		synchronized (this) {
			return register.getPullCmdCount();
		}
	}
}
