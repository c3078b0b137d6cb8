package com.tencent.securedownload.sdk.download2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.securedownload.sdk.aidl.ShortcutInfoParcelable;
import com.tencent.securedownload.sdk.common.CommonConfig;
import com.tencent.securedownload.sdk.common.exception.NoSdcardException;
import com.tencent.securedownload.sdk.common.thread.DownloadScheduler;
import com.tencent.securedownload.sdk.logic.app.AppInfo2;
import com.tencent.securedownload.sdk.logic.app.ApplicationManager;
import com.tencent.securedownload.sdk.api.DownloadManager;
import com.tencent.securedownload.sdk.api.DownloadStateStore;
import com.tencent.securedownload.sdk.api.DownloadStatusListener;
import com.tencent.securedownload.sdk.core.engine.DownloadEngine;
import com.tencent.securedownload.sdk.core.engine.DownloadEvent;
import com.tencent.securedownload.sdk.core.engine.DownloadListener2;
import com.tencent.securedownload.sdk.core.engine.DownloadRequest;
import com.tencent.securedownload.sdk.logic.model.ClientAppInfo;
import com.tencent.securedownload.sdk.model.DownloadPath;
import com.tencent.securedownload.sdk.core.model.DownloadStatInfo;
import com.tencent.securedownload.sdk.model.DownloadState;
import com.tencent.securedownload.sdk.model.ReportRequest;
import com.tencent.securedownload.sdk.task.SoftUseController;
import com.tencent.securedownload.sdk.util.AlarmScheduler;
import com.tencent.securedownload.sdk.util.FileListStore;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.securedownload.sdk.util.ReportBuilder;
import com.tencent.wscl.wslib.codec.Base64Codec;
import app.util.Md5Utils;
import com.tencent.wscl.wslib.platform.FileUtils;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.NetworkUtils;
import com.tencent.wscl.wslib.platform.StorageInfo;

import protocol.AppItem;
import protocol.CmdItem;
import protocol.DownloadCmdRequest;
import protocol.DownloadCmdResponse;
import protocol.DownloadReport;
import protocol.GuidRegisterBody;
import protocol.GuidRegisterWrapper;
import protocol.InformStatusRequest;
import protocol.RuleReport;
import protocol.RuleResult;
import protocol.ServerCmd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class LogicCtrlCenter implements DownloadEngine
{
	private Context context;

	private String appKey;
	private String appName;
	private int versionCode = -1;
	private String appVersion;
	private String appLocale;

	private String apkDir = null;


	private volatile Map<Integer, ArrayList<RuleResult>> ruleResults = new HashMap<Integer, ArrayList<RuleResult>>();
	//要监听的下载项目
	private volatile Map<String, CmdItem> needDownloadMap = new HashMap<String, CmdItem>();
	private volatile Map<String, DownloadEvent> finishedMessages = new HashMap<String, DownloadEvent>();

	private boolean started = false;
	private boolean paused = false;
	private boolean autoInstall = true;

	private DownloadManager taskManager;
	private ServerCmdProcess cloudClient;
	private DownloadListener2 callback;
	private DownloadStateStore storage;

	@Override
	public void init7(Context context, String apkDir, boolean autoInstall) throws NoSdcardException
	{
		Logger.d("LogicCtrlCenter", "init()");
		Logger.init(CommonConfig.debug);

		AlarmScheduler.getInstance().scheduleReportAlarms();

		this.context = context;
		needDownloadMap.clear();
		ruleResults.clear();
		this.paused = false;
		this.autoInstall = autoInstall;
		if(TextUtils.isEmpty(apkDir))
		{
			this.apkDir = getApkSaveDir(context);
		}
		else
		{
			this.apkDir = apkDir;
		}

		if (this.apkDir.substring(this.apkDir.length()-1).equals(java.io.File.separator))
		{
			this.apkDir = this.apkDir.substring(0,this.apkDir.length()-1);
		}
		PreferenceStore.getInstance().putString("S_P_F_S_P", this.apkDir);
		storage = new MemoryStateStore();
		Logger.d("LogicCtrlCenter", "init() apk dir = " + this.apkDir);
	}

	@Override
	public void setCallback(DownloadListener2 callback)
	{
		this.callback = callback;
	}

	@Override
	public void startTask(Map ctrl, String apkDir, String guid, int versionCode, String appVersion, String appKey, String appName, String appLocale)
	{
		if(this.started)//fatal error:downloading now
		{
			DownloadEvent event = new DownloadEvent();
			event.status = DownloadEvent.StatusCode.STATUS_HAS_TASK_DOWNLOAD.getValue();
			event.errorCode = 105;
			this.dispatchMessage(event);
			return;
		}
		else
		{
			this.versionCode = versionCode;
			this.appVersion = appVersion;
			this.appKey = appKey;
			this.appName = appName;
			this.appLocale = appLocale;
			if (null != appKey)
			{
				PreferenceStore.getInstance().putString("S_P_A_A_S_M", Base64Codec.encode2(appKey.getBytes()));
			}

            if (null != appName)
            {
                PreferenceStore.getInstance().putString("S_P_A_P_N", Base64Codec.encode2(appName.getBytes()));
            }
			if (null != appVersion)
			{
				PreferenceStore.getInstance().putString("S_P_A_V_N", Base64Codec.encode2(appVersion.getBytes()));
			}
			if (null != appLocale)
			{
				PreferenceStore.getInstance().putString("S_P_A_L", Base64Codec.encode2(appLocale.getBytes()));
			}
			PreferenceStore.getInstance().putString("S_P_A_V_C", Base64Codec.encode2(String.valueOf(this.versionCode).getBytes()));
			this.started = true;
			if (!TextUtils.isEmpty(apkDir))
			{
				this.apkDir = apkDir;
			}
			this.runServerCmdTask(ctrl, guid);
		}
	}

	private void runServerCmdTask(final Map ctrl, final String pGuid)
	{
		DownloadEvent event = new DownloadEvent();
		event.status = DownloadEvent.StatusCode.STATUS_ALL_BEGIN.getValue();
		this.dispatchMessage(event);
		DownloadScheduler.getInstance().setExclusive(false);
		DownloadScheduler.getInstance().setDelayed(false);
		DownloadScheduler.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(!NetworkUtil.isNetworkAvailable())
					{
						DownloadEvent pEvent = new DownloadEvent();
						pEvent.status = DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue();
						pEvent.errorCode = 112;
						pEvent.statusMessage = "没有网络";
						LogicCtrlCenter.this.dispatchMessage(pEvent);
					}
					SoftUseController.upload();
					String guid = pGuid;
					//注册GUID
					if(TextUtils.isEmpty(guid))
					{
						guid = registerGuid(context);
						//判断是否注册成功
						if(TextUtils.isEmpty(guid))
						{
							DownloadEvent pEvent = new DownloadEvent();
							pEvent.status = DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue();
							pEvent.errorCode = 101;
							pEvent.statusMessage = "注册guid失败";
							LogicCtrlCenter.this.dispatchMessage(pEvent);
							return;
						}

						PreferenceStore.getInstance().putString("S_P_K_G", guid);
					}

					if(LogicCtrlCenter.this.paused)
					{
						paused = false;
						LogicCtrlCenter.this.onServerCmdDone();//do nothing
					}
					else
					{
						PreferenceStore.getInstance().putLong("S_P_L_R_T", System.currentTimeMillis());
						DownloadEvent pEvent = new DownloadEvent();
						pEvent.status = DownloadEvent.StatusCode.STATUS_GET_CMD_BEGIN.getValue();
						dispatchMessage(pEvent);
						String rCmd = "CLIENT_REQUEST_SERVER_CMD_BEGIN";
						reportResult2(buildReportRequestSimple(rCmd, 0, ""));
						reportEvent(255002, -1, null, null);

						AtomicInteger errorCode = new AtomicInteger();
						DownloadCmdResponse response = LogicCtrlCenter.this.requestServerCmd(LogicCtrlCenter.this.context, ctrl, guid, "YOUR_APP_ID", errorCode);
						if(response == null)
						{
							pEvent = new DownloadEvent();
							pEvent.status = DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue();
							pEvent.errorCode = errorCode.get();
							pEvent.statusMessage = "获取服务器命令失败";
							dispatchMessage(pEvent);
						}
						else
						{
							rCmd = "CLIENT_REQUEST_SERVER_CMD_SUCC";
							reportResult2(buildReportRequestSimple(rCmd, 0, ""));
							reportEvent(255003, -1, null, null);
							if(LogicCtrlCenter.this.paused)
							{
								paused = false;
								LogicCtrlCenter.this.onServerCmdDone();//do nothing
							}
							else
							{
								LogicCtrlCenter.this.executeServerCmd2(response);
							}
						}
					}
				}
				catch(Throwable ex)
				{
					ex.printStackTrace();
					Logger.e("LogicCtrlCenter", ex.toString());
					DownloadEvent pEvent = new DownloadEvent();
					pEvent.status = DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue();
					pEvent.errorCode = 104;
					pEvent.statusMessage = "执行过程发生异常";
					LogicCtrlCenter.this.dispatchMessage(pEvent);
				}
			}
		}, "get_and_execute_server_cmd");
	}

	private void onServerCmdDone()
	{

	}

	private String registerGuid(Context context)
	{
		Logger.d("LogicCtrlCenter", "regisGuid()");
		if(this.cloudClient == null)
		{
			this.cloudClient = new ServerCmdProcess();
		}

		//build GuidRegisterBody
		GuidRegisterBody fRequest = ReportBuilder.buildCommonParams(context);
		GuidRegisterWrapper nRequest = ReportBuilder.buildNetParams(context);
		return this.cloudClient.buildTaskName(nRequest, fRequest);
	}

	private DownloadCmdResponse requestServerCmd(Context context, Map ctrl, String guid, String appId, AtomicInteger errorCode)
	{
		Logger.d("LogicCtrlCenter", "getServerCmd() guid = " + guid);
		if(this.cloudClient == null)
		{
			this.cloudClient = new ServerCmdProcess();
		}
		ApplicationManager appMgr = new ApplicationManager(context);
		ArrayList<AppInfo2> userApps = new ArrayList<AppInfo2>();
		ArrayList<AppInfo2> sysApps = new ArrayList<AppInfo2>();
		appMgr.collectApps(true, true, userApps, sysApps, true, (false));
		//上报本身的一些信息
		ClientAppInfo account = this.buildAccountInfo();
		DownloadPath dp=new DownloadPath();
		dp.path="7C33FEC7388186F5";
		DownloadCmdRequest fRequest = ReportBuilder.buildReportRequest(context, ctrl, guid, userApps,
				sysApps, appId, this.autoInstall, account,dp);
		return this.cloudClient.submitTask(fRequest, errorCode);
	}

	private void executeServerCmd2(DownloadCmdResponse response)
	{
		Logger.d("LogicCtrlCenter", "executeServerCmd()");
		if(null == response || response.cmds==null ||response.cmds.size() == 0)
		{
			DownloadEvent pEvent = new DownloadEvent();
			pEvent.status = DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue();
			pEvent.errorCode = 103;
			pEvent.statusMessage = "不需要下载";
			this.dispatchMessage(pEvent);
			return;
		}

		this.reportResult2(buildReportRequestSimple("CLIENT_RECEIVE_SERVER_CMD", 0, ""));
		reportEvent(255004, -1, null, null);
		//下载服务器详细命令列表消息通知
		DownloadEvent callbackMsg =new DownloadEvent();
		callbackMsg.status=DownloadEvent.StatusCode.STATUS_GET_CMD_FINISH.getValue();
		List<String> packageNames=new ArrayList<String>();
		for(CmdItem cmd : response.cmds){
			packageNames.add(cmd.appItem.appName);
		}
		callbackMsg.keys = packageNames;
		dispatchMessage(callbackMsg);
		if((null != response.cmds) && (response.cmds.size() > 0))
		{
			ArrayList<DownloadRequest> silentTask=new ArrayList<DownloadRequest>();
			List<DownloadRequest> list = new ArrayList<DownloadRequest>();
			ArrayList<CmdItem> showShortcutTasks = new ArrayList<CmdItem>();
			for(CmdItem cmd : response.cmds)
			{
				if(cmd != null)
				{
					if(cmd.persistFlag)
					{
						PreferenceStore.getInstance().putBoolean("S_P_N_R", true);
					}
					if(cmd.showOnly)
					{
						showShortcutTasks.add(cmd);
						continue;
					}
					else if(cmd.action == 1
							|| cmd.action == 2)
					{
						if(1 != NetworkUtils.getNetworkType(ContextHolder.context)){
							showShortcutTasks.add(cmd);
							continue;
						}
						Logger.d("LogicCtrlCenter", "executeServerCmd() download appName = " + cmd.appItem.appName);
						synchronized (LogicCtrlCenter.this){
							this.needDownloadMap.put(cmd.appItem.appName, cmd);
						}

						final DownloadRequest request=new DownloadRequest();
						request.appName = cmd.appItem.appName;
						request.fileKey = cmd.appItem.appName;
						request.packageName = cmd.appItem.packageName;
						request.url = cmd.downloadUrl;
						request.fileSize = cmd.appItem.fileSize;
						request.fileMd5 = cmd.appItem.fileMd5;
						request.ruleId = cmd.ruleId;
						request.fileType = DownloadRequest.FileType.FILE_TYPE_APP.getValue();
						request.action = DownloadRequest.DownloadAction.PUSH_DOWNLOAD.getValue();
						request.displayFlag = cmd.displayFlag;
						request.optionFlag = cmd.optionFlag;
						request.persistFlag = cmd.persistFlag;
						list.add(request);
					}
					else if(cmd.action == 3
							|| cmd.action == 4){
						Logger.d("LogicCtrlCenter", "executeServerCmd() download shortcut = " + cmd.appItem.appName);
						synchronized (LogicCtrlCenter.this){
							this.needDownloadMap.put(cmd.appItem.appName, cmd);
						}
						ServerCmd scmd = this.unpackServerCmd(cmd.serverCmdData);
						final DownloadRequest request=new DownloadRequest();
						request.appName = cmd.appItem.appName;
						request.fileKey = Base64Codec.encode2((cmd.appItem.appName+"_icon").getBytes());
						request.packageName = cmd.appItem.packageName;
						request.url = scmd.iconUrl;
						request.fileType = DownloadRequest.FileType.FILE_TYPE_PICTURE.getValue();
						request.action = DownloadRequest.DownloadAction.PUSH_DOWNLOAD.getValue();
						request.displayFlag = cmd.displayFlag;
						request.optionFlag = cmd.optionFlag;
						silentTask.add(request);
						final DownloadRequest request1=new DownloadRequest();
						request1.appName = cmd.appItem.appName;
						request1.fileKey = Base64Codec.encode2((cmd.appItem.appName+"_tips_pic").getBytes());
						request1.packageName = cmd.appItem.packageName;
						request1.url = scmd.tipsPicUrl;
						request1.fileType = DownloadRequest.FileType.FILE_TYPE_PICTURE.getValue();
						request1.action = DownloadRequest.DownloadAction.PUSH_DOWNLOAD.getValue();
						request1.ruleId = cmd.ruleId;
						request1.displayFlag = cmd.displayFlag;
						request1.optionFlag = cmd.optionFlag;
						silentTask.add(request1);
						if(scmd.hasFolder && !TextUtils.isEmpty(scmd.folderIconUrl))
						{
							final DownloadRequest request3=new DownloadRequest();
							request3.appName = cmd.appItem.appName;
							request3.fileKey = Base64Codec.encode2((cmd.appItem.appName+"_folder").getBytes());
							request3.packageName = cmd.appItem.packageName;
							request3.url = scmd.folderIconUrl;
							request3.ruleId = cmd.ruleId;
							request3.fileType = DownloadRequest.FileType.FILE_TYPE_PICTURE.getValue();
							request3.action = DownloadRequest.DownloadAction.PUSH_DOWNLOAD.getValue();
							request3.displayFlag = cmd.displayFlag;
							request3.optionFlag = cmd.optionFlag;
							silentTask.add(request3);
							this.clearShortcut2(scmd.folderName);
						}
						reportResult2(buildReportRequestSimple("CLIENT_NEED_DOWNLOAD_SHORT_CUT", cmd.ruleId, cmd.appItem.packageName));
						reportEvent(255005, cmd.ruleId, cmd.appItem.packageName, null);
					}
				}
			}
			if(list.size() > 0)
			{
				this.startDownloadQueue(list);
			}
			if(silentTask.size()>0){
				Logger.e("LogicCtrlCenter", "快捷方式："+silentTask.size());
				this.startWifiDownload(silentTask);
			}
			if(showShortcutTasks.size() > 0)
			{
				this.prepareShortcuts(showShortcutTasks);
				if(list.size() == 0 && silentTask.size() == 0)
				{
					reportAllRules();
					finishAllTasks();
				}
			}
			AlarmScheduler.getInstance().scheduleRequestAgain();
			return;
		}
	}


	private void prepareShortcuts(ArrayList<CmdItem> showShortcutTasks)
	{
		if((null != showShortcutTasks) && (showShortcutTasks.size() > 0))
		{
			ArrayList<ShortcutInfoParcelable> shortcuts = new ArrayList<ShortcutInfoParcelable>();
			for(CmdItem task : showShortcutTasks)
			{
				shortcuts.add(this.toShortcutInfo(task));
				RuleResult ruleResult=new RuleResult();
				ruleResult.packageName = task.appItem.packageName;
				ruleResult.result = 1;
				ArrayList<RuleResult> ruleResults2 = ruleResults.get(task.ruleId);
				if(ruleResults2 == null)
				{
					ruleResults2 = new ArrayList<RuleResult>();
					ruleResults2.add(ruleResult);
					ruleResults.put(task.ruleId, ruleResults2);
				}
				else
				{
					ruleResults2.add(ruleResult);
				}
			}
			DownloadEvent m=new DownloadEvent();
			m.status=DownloadEvent.StatusCode.STATUS_GET_DETAIL_DOWNLOADLIST.getValue();
			m.downloads=shortcuts;
			this.dispatchMessage(m);
		}
	}

	private ShortcutInfoParcelable toShortcutInfo(CmdItem task)
	{
		ShortcutInfoParcelable shortcut = new ShortcutInfoParcelable();
		if(task != null)
		{
			shortcut.setAppName(task.appItem.appName);
			shortcut.setPackageName(task.appItem.packageName);
			shortcut.setDownloadUrl(task.downloadUrl);
			shortcut.setFileSize(task.appItem.fileSize);
			shortcut.setFileMd5(task.appItem.fileMd5);
			shortcut.setRuleId(task.ruleId);
			shortcut.setFileName(task.appItem.fileName);
			shortcut.setMd5(task.appItem.md5);
			shortcut.setOptionFlag((byte)(task.optionFlag ? 1 : 0));
			shortcut.setDisplayFlag((byte)(task.displayFlag ? 1 : 0));
			if(task.action == 3 || task.action == 4)
			{
				ServerCmd scmd = this.unpackServerCmd(task.serverCmdData);
				shortcut.setIconUrl(scmd.iconUrl);
				shortcut.setCaption(scmd.title);
				shortcut.setShortcutUrl(scmd.linkUrl);
				shortcut.setDetail(scmd.detail);
				shortcut.setDescription(scmd.summary);
				shortcut.setTipsPicUrl(scmd.tipsPicUrl);
				if(scmd.hasFolder && !TextUtils.isEmpty(scmd.folderIconUrl))
				{
					shortcut.setHasFolder((byte) 1);
					shortcut.setFolderIconUrl(scmd.folderIconUrl);
					shortcut.setFolderName(scmd.folderName);
				}
				else
				{
					shortcut.setHasFolder((byte) 0);
				}
			}
			shortcut.setExtra(task.extra);
			if(task.extInfo!=null){
				shortcut.setExtCode(task.extInfo.code);
				shortcut.setExtText(task.extInfo.text);
				shortcut.setExtValue(task.extInfo.value);
			}
		}

		return shortcut;
	}

	private void clearShortcut2(String string)
	{
		try
		{
			String shorcutDir=PreferenceStore.getInstance().getString("S_P_F_S_P", "");
			shorcutDir=shorcutDir.equals("")?(Environment.getExternalStorageDirectory().getPath()+"/secure/shortcut"):
					(shorcutDir.substring(shorcutDir.length()-1).equals(File.separator)?(shorcutDir+"shortcut"):(shorcutDir+"/shortcut"));
			File f = new File(shorcutDir + File.separator + string);
			String basePath = new File(shorcutDir).getCanonicalPath();
			if(!basePath.endsWith(File.separator))
			{
				basePath = basePath + File.separator;
			}
			if(!f.getCanonicalPath().startsWith(basePath))
			{
				Logger.e("LogicCtrlCenter", "clearShortcut() folder outside shortcut dir: " + string);
				return;
			}
			if(f.isDirectory()){
				File[] files = f.listFiles();
				if(files != null && files.length > 0){
					for (File file : files)
					{
						file.delete();
					}
				}
			}
		}
		catch(Throwable ex)
		{
			Logger.e("LogicCtrlCenter", "clearShortcut() " + ex.toString());
		}
	}

	public void reportResult2(ReportRequest request)
	{
		Logger.d("LogicCtrlCenter", "reportResult()");
		if(this.cloudClient == null)
		{
			this.cloudClient = new ServerCmdProcess();
		}
		DownloadReport fRequest = null;
		fRequest = ReportBuilder.buildReportPayload(request);
		if(null != fRequest)
		{
			try
			{
				this.cloudClient.addListener(fRequest);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void reportEvent(int eventName,int versionCode,String appKey,DownloadStatInfo request){
		ClientAppInfo account = this.buildAccountInfo();
		String content= ReportBuilder.buildStatLog(context, eventName, versionCode, appKey, request,account);
		SoftUseController.report(eventName, content);
	}

	public void reportEventWithError(int eventName,int versionCode,String appKey,DownloadStatInfo request,int errorCode,String errorCodeDesc){
		ClientAppInfo account = this.buildAccountInfo();
		String content= ReportBuilder.buildStatLog(context, eventName, versionCode, appKey, request,account);
		content+=errorCode+";"+errorCodeDesc;
		SoftUseController.report(eventName,content);
	}

	private void reportRuleResults(ArrayList<RuleReport> list)
	{
		DownloadScheduler.getInstance().setExclusive(false);
		DownloadScheduler.getInstance().setDelayed(false);
		final ArrayList<RuleReport> list0 = list;
		DownloadScheduler.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				if(LogicCtrlCenter.this.cloudClient == null)
				{
					LogicCtrlCenter.this.cloudClient = new ServerCmdProcess();
				}
				String guid = PreferenceStore.getInstance().getString("S_P_K_G", "");
				InformStatusRequest fRequest = new InformStatusRequest();
				fRequest.guid = guid;
				fRequest.ruleReports = list0;
				LogicCtrlCenter.this.cloudClient.enqueueCallback(fRequest);
			}
		});
	}


	@Override
	public void startDownloadTasks1(List<DownloadRequest> list)
	{
		if(this.started)//fatal error:downloading now
		{
			DownloadEvent event = new DownloadEvent();
			event.status = DownloadEvent.StatusCode.STATUS_HAS_TASK_DOWNLOAD.getValue();
			event.errorCode = 105;
			this.dispatchMessage(event);
			return;
		}
		else
		{
			addNeedDownloadTasks(list);
			startDownloadQueue(list);
		}
	}

	@Override
	public void startDownloadQueue(List<DownloadRequest> list)
	{
		this.paused = false;
		if(this.taskManager == null)
		{
			this.taskManager = new DownloadManagerImpl();
			this.taskManager.setDownloadDir(this.apkDir);
			this.taskManager.setStatusListener(this.taskListener);
		}
		this.taskManager.downloadApps(list);
	}

	@Override
	public void addNeedDownloadTasks(List<DownloadRequest> list){
		for(DownloadRequest request : list)
		{
			CmdItem item = new CmdItem();
			AppItem aitem = new AppItem();
			aitem.fileMd5 = request.fileMd5;
			aitem.fileSize = request.fileSize;
			aitem.packageName = request.packageName;
			aitem.appName = request.appName;
			aitem.md5 = request.md5;
			aitem.fileName = request.fileName;
			item.ruleId = request.ruleId;
			item.downloadUrl = request.url;
			item.appItem = aitem;
			this.needDownloadMap.put(item.appItem.appName, item);
		}
		Logger.e("LogicCtrlCenter", "needDownloadMap.size=" + needDownloadMap.size());
	}


	private void startWifiDownload(List<DownloadRequest> list)
	{
		if(this.taskManager == null)
		{
			this.taskManager = new DownloadManagerImpl();
			this.taskManager.setDownloadDir(this.apkDir);
			this.taskManager.setStatusListener(this.taskListener);
		}
		this.taskManager.downloadAppsSilently(list);
	}

	DownloadStatusListener taskListener = new DownloadStatusListener()
	{
		@Override
		public void onStatusChanged(DownloadEvent msg)
		{
			if(msg.status ==DownloadEvent.StatusCode.STATUS_SINGLE_FINSH.getValue())
			{
				Logger.e("LogicCtrlCenter", "download file finish appName = " + msg.packageName + " file name = " + msg.displayName);
				if(!msg.silent && !msg.hasFolder){
					storage.recordSpeed(msg.url, 100);
					storage.updateProgress(msg.url, true);
					FileListStore.addDownload(msg.url);
				}
				handleDownloadResult(msg, true);
			}
			else if(msg.status == DownloadEvent.StatusCode.STATUS_SINGLE_FAILED.getValue())
			{
				if(!msg.silent && !msg.hasFolder)
					storage.updateProgress(msg.url, false);
				handleDownloadResult(msg, false);
			}
			else if(msg.status == DownloadEvent.StatusCode.STATUS_BEGIN.getValue()){
				Logger.e("LogicCtrlCenter", "download begin");
				if(!msg.silent && !msg.hasFolder){
					storage.recordSpeed(msg.url, 0);
					storage.setTotalBytes(msg.url,System.currentTimeMillis());
				}
				if(!msg.suppressNotify){
					dispatchMessage(msg);
				}
			}
			else if(msg.status == DownloadEvent.StatusCode.STATUS_PROCESS.getValue()){
				if(msg.totalBytes != 0 && !msg.silent && !msg.hasFolder){
					storage.recordSpeed(msg.url, (int)(100L*msg.downloadedBytes/msg.totalBytes));
				}

				if(!msg.suppressNotify){
					dispatchMessage(msg);
				}
			}
			else
			{
				if(!msg.suppressNotify)
				{
					dispatchMessage(msg);
				}
			}
		}
	};

	private void handleDownloadResult(DownloadEvent msg, boolean result)
	{
		// set once download statistics were taken (or the file is a shortcut resource)
		boolean statReady = false;
		synchronized (LogicCtrlCenter.this)
		{
            DownloadRequest reInstallRequest = null;
            Logger.d("LogicCtrlCenter", "needDownloadMap.size=" + needDownloadMap.size() + " msg.appName:" + msg.packageName);
            Iterator iter = needDownloadMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Logger.d("LogicCtrlCenter", "key:" + key.toString());
            }
            CmdItem task = this.needDownloadMap.get(msg.packageName);
			if(task != null)
			{
				msg.packageName = task.appItem.appName;
				msg.url = task.appItem.packageName;
				msg.fileName = task.appItem.fileName;
				msg.md5 = task.appItem.md5;
				msg.downloadUrl = task.downloadUrl;
				msg.fileMd5 = task.appItem.fileMd5;
				msg.fileSize = task.appItem.fileSize;
				msg.ruleId = task.ruleId;
				msg.displayFlag = task.displayFlag;
				msg.priority = task.priority;
				msg.optionFlag = task.optionFlag;
				boolean removeFlag = true;

				if((msg.silent || msg.hasFolder) && result)
				{
					ServerCmd scmd = this.unpackServerCmd(task.serverCmdData);
					msg.shortcutTitle = scmd.title;
					msg.shortcutSummary = scmd.summary;
					msg.shortcutDetail = scmd.detail;
					msg.shortcutLink = scmd.linkUrl;

					DownloadEvent last=this.finishedMessages.get(msg.packageName);
					if(last==null)
					{
						this.finishedMessages.put(msg.packageName, msg);
						return;
					}

					if(TextUtils.isEmpty(msg.folderIconPath))
					{
						msg.folderIconPath= last.folderIconPath;
					}
					else
					{
						last.folderIconPath = msg.folderIconPath;
					}
					if(TextUtils.isEmpty(msg.iconPath))
					{
						msg.iconPath= last.iconPath;
					}
					else
					{
						last.iconPath = msg.iconPath;
					}
					if(TextUtils.isEmpty(msg.tipsPicPath))
					{
						msg.tipsPicPath= last.tipsPicPath;
					}
					else
					{
						last.tipsPicPath = msg.tipsPicPath;
					}
					if(TextUtils.isEmpty(msg.iconPath)||TextUtils.isEmpty(msg.tipsPicPath))
					{
						return;
					}

					if(scmd.hasFolder)
					{
						msg.hasFolder = scmd.hasFolder;
						msg.folderName = scmd.folderName;
						if(TextUtils.isEmpty(msg.folderIconPath))
						{
							return;
						}
					}

					this.finishedMessages.remove(msg.packageName);
					if(task.wifiRedownload && 1 == NetworkUtils.getNetworkType(ContextHolder.context))
					{
						removeFlag = false;
						DownloadRequest request=new DownloadRequest();
						request.appName = task.appItem.appName;
						request.fileKey = task.appItem.appName;
						request.packageName = task.appItem.packageName;
						request.url = task.downloadUrl;
						request.fileSize = task.appItem.fileSize;
						request.fileMd5 = task.appItem.fileMd5;
						request.ruleId = task.ruleId;
						request.fileType = DownloadRequest.FileType.FILE_TYPE_APP.getValue();
						request.action = DownloadRequest.DownloadAction.WIFI_DOWNLOAD.getValue();
						reInstallRequest = request;
						CmdItem ci =new CmdItem();
						AppItem ai=new AppItem();
						ai.appName=task.appItem.appName;
						ai.packageName=task.appItem.packageName;
						ai.md5=task.appItem.md5;
						ai.fileName=task.appItem.fileName;
						ai.fileMd5=task.appItem.fileMd5;
						ai.fileSize=task.appItem.fileSize;
						ci.appItem = ai;
						ci.downloadUrl = task.downloadUrl;
						ci.ruleId = task.ruleId;
						ci.optionFlag = task.optionFlag;
						ci.displayFlag = task.displayFlag;
						ci.param = task.param;
						ci.persistFlag = task.persistFlag;
						ci.priority = task.priority;
						ci.action = 1;
						this.needDownloadMap.remove(msg.packageName);
						this.needDownloadMap.put(ci.appItem.appName, ci);
					}
				}

				if(removeFlag)
				{
					this.needDownloadMap.remove(msg.packageName);
				}

				if(!msg.silent && !msg.hasFolder){
					DownloadStatInfo req=new DownloadStatInfo();
					req.appName = task.appItem.appName;
					req.fileMd5 = task.appItem.fileMd5;
					req.packageName = task.appItem.packageName;
					req.fileSize = task.appItem.fileSize;
					req.md5 = task.appItem.md5;
					req.fileName = task.appItem.fileName;
					req.extraInfo = msg.extraInfo;
					DownloadState state = storage.getState(msg.url);
					if(state!=null){
						final long time=state.totalBytes;
						if(time!=0){
							final long downloadTime=(System.currentTimeMillis()-time)/1000;
							int temp=0;
							for(Integer sample : state.speedSamples){
								temp+= sample.intValue();
							}
							req.averageSpeed =temp/(state.speedSamples.size()!=0?state.speedSamples.size():1);
							req.peakSpeed = state.peakSpeed;
							req.progress = state.progress;
							req.downloadSeconds = downloadTime;
							statReady = true;
						}
					}

					if(result)
					{
						if(statReady)
						{
							this.reportResult2(buildReportRequest("CLIENT_DOWNLOAD_SUCC", msg.ruleId, msg.url,req));
							reportEvent(255009, msg.ruleId, msg.url,req);
							if(msg.action == DownloadRequest.DownloadAction.WIFI_DOWNLOAD.getValue())
							{
								reportEvent(255011, msg.ruleId, msg.url,req);
							}
							else if(msg.action == DownloadRequest.DownloadAction.PUSH_DOWNLOAD.getValue())
							{
								reportEvent(255021, msg.ruleId, msg.url,req);
							}
							else if(msg.action == DownloadRequest.DownloadAction.CLICK_DOWNLOAD.getValue())
							{
								reportEvent(255025, msg.ruleId, msg.url,req);
							}
						}
					}
					else
					{
						this.reportResult2(buildReportRequest("CLIENT_DOWNLOAD_FAIL", msg.ruleId, msg.url,req));
						reportEventWithError(255010, msg.ruleId, msg.url,req,msg.errorCode,msg.errorDesc);
						if(msg.action == DownloadRequest.DownloadAction.WIFI_DOWNLOAD.getValue())
						{
							reportEventWithError(255012, msg.ruleId, msg.url,req,msg.errorCode,msg.errorDesc);
						}
						else if(msg.action == DownloadRequest.DownloadAction.PUSH_DOWNLOAD.getValue())
						{
							reportEventWithError(255022, msg.ruleId, msg.url,req,msg.errorCode,msg.errorDesc);
						}
						else if(msg.action == DownloadRequest.DownloadAction.CLICK_DOWNLOAD.getValue())
						{
							reportEventWithError(255026, msg.ruleId, msg.url,req,msg.errorCode,msg.errorDesc);
						}
					}
				}
				else
				{
					statReady = true;
				}
				RuleResult ruleResult=new RuleResult();
				ruleResult.packageName = msg.url;
				if(result)
				{
					if(!statReady)
					{
						ruleResult.result = 2;
					}
					else
					{
						ruleResult.result = 1;
					}
				}
				else
				{
					ruleResult.result = 0;
				}
				ArrayList<RuleResult> ruleResults2 = ruleResults.get(msg.ruleId);
				if(ruleResults2 == null)
				{
					ruleResults2 = new ArrayList<RuleResult>();
					ruleResults2.add(ruleResult);
					ruleResults.put(msg.ruleId, ruleResults2);
				}
				else
				{
					ruleResults2.add(ruleResult);
				}
			} else
			{
				Logger.e("LogicCtrlCenter", "msg.appName:null");
			}

			if(!msg.suppressNotify){
				if(msg.status == DownloadEvent.StatusCode.STATUS_SINGLE_FINSH.getValue() && !msg.silent && !msg.hasFolder)
				{
					File file=new File(msg.filePath);
					if(file.length()==msg.fileSize)
					{
						String md5 = Md5Utils.md5HexOfFile(file.getPath());
						if(md5 == null || !md5.equalsIgnoreCase(msg.fileMd5))
						{
							msg.errorCode=121;
						}
					}
					else
					{
						msg.errorCode=120;
					}
				}
				dispatchMessage(msg);
			}
			if(this.needDownloadMap.size() == 0)
			{
				this.reportAllRules();
				this.finishAllTasks();
			}
			if(this.taskManager !=null && reInstallRequest!=null)
			{
				reportEvent(255013, task.ruleId, task.appItem.packageName, null);
				taskManager.downloadAppSilently(reInstallRequest);
			}
		}
	}

	private void reportAllRules()
	{
		ArrayList<RuleReport> ccRuleReports = new ArrayList<RuleReport>();
		for(Map.Entry<Integer, ArrayList<RuleResult>> rule : ruleResults.entrySet())
		{
			int ruleId = rule.getKey();
			RuleReport markupReport = new RuleReport();
			markupReport.ruleId = ruleId;
			markupReport.appId = "YOUR_APP_ID";
			markupReport.results = this.ruleResults.get(ruleId);
			ccRuleReports.add(markupReport);
			for (RuleResult re : markupReport.results) {
				Logger.d("LogicCtrlCenter", "上报结果：ruleId:"+ruleId+" "+re.packageName+" "+re.result);
			}
		}
		this.reportRuleResults(ccRuleReports);
	}

	private void finishAllTasks()
	{
		DownloadEvent msg = new DownloadEvent();
		msg.status = DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue();
		msg.errorCode = 0;
		msg.statusMessage = "下载结束";
		this.dispatchMessage(msg);
	}

	@Override
	public void handleInstallFinish2(int resultCode, String packageName, boolean silent)
	{
		Logger.d("LogicCtrlCenter", "handleInstallFinish() result = " + resultCode + " packageName = " + packageName);
		ArrayList<String> downloads = FileListStore.loadDownloads();
		if(downloads.contains(packageName)){
			downloads.remove(packageName);
			FileListStore.saveDownloads(downloads);
			SoftUseController.report(255018, ReportBuilder.buildStatLine(ContextHolder.context, 255018, -1, packageName));
		}
	}



	private ServerCmd unpackServerCmd(byte[] data)
	{
		ServerCmd scmd = null;
		try
		{
			if(data == null){
				return null;
			}
			JceInputStream rsp_is = new JceInputStream(data);
			rsp_is.setServerEncoding("UTF-8");
			ServerCmd parsed = new ServerCmd();
			parsed.readFrom(rsp_is);
			scmd = parsed;
		}
		catch(Exception err)
		{
			Logger.e("LogicCtrlCenter", "unPack() error = " + err.toString());
		}
		return scmd;
	}

	private void dispatchMessage(DownloadEvent msg)
	{
		if(msg!=null&&!paused&&null != callback)
		{
			if(msg.status ==DownloadEvent.StatusCode.STATUS_ALL_FINSH.getValue())
			{
				started = false;
				resetState();
			}

			callback.onEvent(msg);
		}
	}

	private void resetState()
	{
		this.needDownloadMap.clear();
		this.ruleResults.clear();
		this.storage.clearStates();
		if(this.taskManager != null)
		{
			this.taskManager.clearAll();
		}
	}

	@Override
	public void pauseDownload()
	{
		this.paused = true;
		if(this.taskManager!=null)
		{
			this.taskManager.pauseAll();
		}
		this.needDownloadMap.clear();
		this.reportAllRules();
	}

	private ReportRequest buildReportRequest(String cmd, int taskIndex, String packageName,DownloadStatInfo download)
	{
		ReportRequest re=buildReportRequestSimple(cmd,taskIndex,packageName);
		re.downloadRequest = download == null ? new DownloadStatInfo() : download;
		return re;
	}


	private ClientAppInfo buildAccountInfo()
	{
		ClientAppInfo account=new ClientAppInfo();
		if(TextUtils.isEmpty(this.appKey))
		{
			account.url=new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_A_S_M", "")));
		}
		else
		{
			account.url=this.appKey;
		}

		if(TextUtils.isEmpty(this.appName))
		{
			account.packageName=new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_P_N", "")));
		}
		else
		{
			account.packageName=this.appName;
		}

		if(versionCode==-1)
		{
			account.versionCode=Integer.valueOf(new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_V_C", CommonConfig.defaultVersionCode))));
		}
		else
		{
			account.versionCode=this.versionCode;
		}

		if(TextUtils.isEmpty(this.appVersion))
		{
			account.md5=new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_V_N", "")));
		}
		else
		{
			account.md5=this.appVersion;
		}
		if(TextUtils.isEmpty(this.appLocale))
		{
			account.iconUrl=new String(Base64Codec.decode(PreferenceStore.getInstance().getString("S_P_A_L", "")));
		}
		else
		{
			account.iconUrl=this.appLocale;
		}
		return account;
	}

	private ReportRequest buildReportRequestSimple(String cmd, int taskIndex, String packageName)
	{
		ClientAppInfo account = this.buildAccountInfo();
		return ReportBuilder.buildRequestInfo(this.context, cmd, taskIndex, packageName, account);
	}

	public static String getApkSaveDir(Context context) throws NoSdcardException
	{
		boolean ableToWriteToSDCard = FileUtils.isExternalStorageMounted();
		if(ableToWriteToSDCard)
		{
			StorageInfo.Stats stat = new StorageInfo.Stats();
			StorageInfo.fill(stat);
			long size = stat.availableBytes;
			if(size > 20L * 1024 * 1024)
				return Environment.getExternalStorageDirectory()
						.getPath() + "/secure/apks";
		}
		throw new NoSdcardException();
	}

}
