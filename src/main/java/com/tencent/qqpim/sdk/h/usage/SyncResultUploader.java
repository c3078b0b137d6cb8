/*
 * Gathers the figures of one contact or SMS sync and uploads them as a single report. A shared
 * instance receives callbacks. setCount starts a session and notes the start time and local item
 * count, onStop and setEnabled time the network phase, onPause and setFlagB time the UI phase,
 * onResume sets the total time, and onItem records the result and changed-item counts. onStart
 * then acts only if onItem saw data type 1 or 4. It uses a background thread to add device details
 * and the current item count, build the report under the instance lock and send it.
 */
package com.tencent.qqpim.sdk.h.usage;

import com.tencent.belnonor.sdk.h.usage.ErrorRecorder;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.qqpim.sdk.context.ContextHolder;
import com.tencent.belnonor.sdk.defines.DataSyncResult;
import com.tencent.qqpim.sdk.h.callback.SettingsCallback;
import com.tencent.qqpim.sdk.softusage.StatusReportProtocol;
import com.tencent.qqpim.sdk.util.ImeiUtil;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;

import protocol.SyncResultReport;

/**
 * 同步结果统计器
 * 
 */
public class SyncResultUploader implements SettingsCallback {
	/**
	 * 单例inctance
	 */
	private volatile static SyncResultUploader instance = null;

	/**
	 * 帐号
	 */
	private String account = null;

	/**
	 * 本机GUID
	 */
	private String guid = null;

	/**
	 * IMEI
	 */
	private String imei = null;
	
	/**
	 * 设备型号
	 */
	private String deviceModel = null;
	
	/**
	 * OS版本
	 */
	private String osVersion = null;
	
	/**
	 * ROM名称
	 */
	private String romInfo = null;

	/**
	 * 网络类型，0为未知，1为wifi，2为2g，5为3g
	 */
	private byte networkType;

	/**
	 * 同步结果码
	 */
	private short resultCode = 0;

	/**
	 * 同步结果子码
	 */
	private short resultSubCode = 0;

	/**
	 * 同步附加码
	 */
	private short resultFlag = 0;

	/**
	 * 同步总耗时
	 */
	private long totalTimeMs = 0;

	/**
	 * 网络交互耗时（整个同步过程的网络交互的耗时）
	 */
	private long netTimeMs = 0;

	/**
	 * 界面耗时
	 */
	private long uiTimeMs = 0;

	/**
	 * 本地增加项
	 */
	private short localCountA = 0;

	/**
	 * 本地修改项
	 */
	private short localCountB = 0;

	/**
	 * 本地删除项
	 */
	private short localCountC = 0;

	/**
	 * 同步开始时本地联系人或短信数量
	 */
	private short contactNum = 0;

	/**
	 * 上报时本地联系人或短信数量
	 */
	private short smsNum = 0;

	/**
	 * 点击次数
	 */
	private short clickCount = 0;

	/**
	 * 弹出对话框次数
	 */
	private short dialogCount = 0;

	/**
	 * 重试次数
	 */
	private int retryCount = 0;

	/**
	 * 失败次数
	 */
	private int failCount = 0;

	/**
	 * 取消次数
	 */
	private int cancelCount = 0;

	/**
	 * 备用统计项
	 */
	private int extraCount = 0;

	/**
	 * 备用标志位
	 */
	private byte extraFlag = 0;

	/**
	 * 备用flagA
	 */
	private short flagA = 0;

	/**
	 * 备用flagB
	 */
	private short flagB = 0;

	/**
	 * 备用flagC
	 */
	private short flagC = 0;

	/**
	 * 备用flagD
	 */
	private short flagD = 0;

	/**
	 * 备用flagE
	 */
	private short flagE = 0;
	
	/**
	 * 同步模式
	 */
	private int syncMode;

	/**
	 * 开始同步时刻
	 */
	private long startTimeMs = 0;

	/**
	 * 结束同步时刻
	 */
	private long endTimeMs = 0;

	/**
	 * 进入网络操作时刻
	 */
	private long netStartMs = 0;

	/**
	 * 网络操作结束时刻
	 */
	private long netEndMs = 0;

	/**
	 * 进入UI时刻
	 */
	private long uiStartMs = 0;

	/**
	 * UI结束时刻
	 */
	private long uiEndMs = 0;
	
	/**
	 * 是否需要上报(仅当联系人、短信才可上报)
	 */
	private boolean needUpload = false;
	
	/**
	 * 场景类型
	 */
	private int sceneType = 0;
	
	/**
	 * 由同步结果转换的类型码
	 */
	private int networkKind;
	
	/**
	 * 私有构造空函数
	 */
	private SyncResultUploader() {
	}

	/**
	 * 获取实例
	 * 
	 * @return 单例
	 */
	public static SyncResultUploader getInstance() {
		// Double-checked creation on a volatile field yields one instance even when threads race.
		if (instance == null) {
			synchronized (SyncResultUploader.class) {
				if (instance == null) {
					instance = new SyncResultUploader();
				}
			}
		}
		return instance;
	}

	/**
	 * 收集设备信息
	 */
	private void collectDeviceInfo() {
		// Runs on the upload thread while holding the instance lock, so device details reflect the
		// moment of upload.
		this.account = AccountInfoFactory.getAccountInfo().getAccount();
		this.guid = PreferenceStore.getInstance().getGuid();
		this.imei = ImeiUtil.getImei();
		this.networkType = currentNetworkType();
		this.deviceModel = PlatformInfo.getModel();
		this.osVersion = PlatformInfo.getOsVersion();
		this.romInfo = PlatformInfo.getRomInfo();
	}

	/**
	 * 开始统计回调,上传
	 */
	@Override
	public void onStart() {
		// needUpload is set only by onItem and cleared only by reset, so a session without a
		// contact or SMS result uploads nothing.
		if (this.needUpload == true) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					SyncResultReport report;
					// setCount and onItem are synchronized on the same instance, so they cannot
					// change fields midway through the build. The network send happens after the
					// lock is released.
					synchronized (SyncResultUploader.this) {
					//收集设备信息
					collectDeviceInfo();
					//上报数据
					if (sceneType == 1) {
						// The item count is cast to short, so values above 32767 wrap; 40000
						// becomes -25536. For other scene types smsNum keeps its previous value.
						smsNum = (short) (StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context));
					} else if (sceneType == 4) {
						smsNum = (short) (StatisticsFactory.getStatisticsUtil().getLocalSmsNum(ContextHolder.context));
					}
					report = buildReport();
					}
					StatusReportProtocol statusReport = new StatusReportProtocol();
					statusReport.reportStatus(report);
				}
			},"thread_sync_result_upload").start();
		}
	}

	/**
	 * 同步开始回调
	 * 
	 * @param localCount
	 */
	@Override
	public synchronized void setCount(int localCount) {
		// Reset comes before the start time is taken, so the new session starts with cleared
		// counters and durations.
		reset();
		this.startTimeMs = System.currentTimeMillis();
		collectLocalCount(localCount);
	}

	/**
	 * 进入网络操作
	 */
	@Override
	public void onStop() {
		// Marks the network start that setEnabled later measures against.
		this.netStartMs = System.currentTimeMillis();
	}

	/**
	 * 进入UI
	 */
	@Override
	public void onPause() {
		this.uiStartMs = System.currentTimeMillis();
	}
	
	/**
	 * 网络操作结束回调
	 * 
	 * @param bln 是否累加
	 */
	@Override
	public void setEnabled(boolean bln) {
		this.netEndMs =  System.currentTimeMillis();
		// True adds this interval to the running total, false replaces it. Example: start 1000,
		// end 3500 and an earlier total of 2000 give 4500 or 2500.
		if(bln){			
			netTimeMs = netTimeMs + (netEndMs - netStartMs);
			Logger.i("SyncResultUploadModel", "NET TIME:"+netTimeMs);
		}else{
			netTimeMs = netEndMs - netStartMs;
		}						
	}

	/**
	 * 用户交互时间
	 */
	@Override
	public void setFlagB(boolean bln) {
		this.uiEndMs =  System.currentTimeMillis();
		// Same scheme as setEnabled, measured from the time onPause stored.
		if(bln){
			uiTimeMs = uiTimeMs + (uiEndMs - uiStartMs);
		}else{
			uiTimeMs = uiEndMs - uiStartMs;
		}						
	}
	
	/**
	 * 同步结束回调,统计耗时
	 */
	@Override
	public void onResume() {
		this.endTimeMs = System.currentTimeMillis();
		// If setCount never ran, startTimeMs is 0 or a previous session's start, so the total is
		// measured from that older point.
		this.totalTimeMs = endTimeMs - startTimeMs;
	}

	/**
	 * 收集本地源数量信息
	 * 
	 * @param localCount
	 */
	private void collectLocalCount(int localCount) {
		// The parameter is a data type: 1 counts contacts and 4 counts SMS. Any other value leaves
		// contactNum from the previous session.
		if(localCount == 1){
			contactNum = (short) (StatisticsFactory.getStatisticsUtil().getLocalContactNum(ContextHolder.context));
		} else if(localCount == 4){
			contactNum = (short) (StatisticsFactory.getStatisticsUtil().getLocalSmsNum(ContextHolder.context));
		} 
	}

	/**
	 * 点击次数累加
	 */
	@Override
	public void onCancel() {
		this.clickCount = (short) (clickCount + 1);		
	}

	/**
	 * 累加弹框次数
	 */
	@Override
	public void setTotal(int flagB) {
		// The argument may be any int, including a negative one, and the sum is truncated to
		// short.
		this.dialogCount = (short) (dialogCount + flagB);
	}

	/**
	 * 重置部分
	 */
	private void reset() {
		// Only counters and codes are cleared. Timestamps, contactNum, smsNum, sceneType, syncMode
		// and networkKind stay until they are overwritten.
		this.dialogCount = 0;
		this.clickCount = 0;
		this.netTimeMs = 0;
		this.uiTimeMs = 0;
		this.localCountB = 0;
		this.localCountC = 0;
		this.localCountA = 0;
		this.resultCode = 0;
		this.resultSubCode = 0;
		this.resultFlag = 0;
		this.retryCount = 0;
		this.failCount = 0;
		this.cancelCount = 0;
		this.extraCount = 0;
		this.extraFlag = 0;
		this.flagA = 0;
		this.flagB = 0;
		this.flagC = 0;
		this.flagD = 0;
		this.flagE = 0;	
		this.needUpload = false;
	}

	/**
	 * 同步数据回调
	 * 
	 * @param pDataSyncResult
	 */
	@Override
	public synchronized void onItem(DataSyncResult pDataSyncResult) {
		// A null result changes nothing, leaving the previous scene, mode and counts in place.
		if (pDataSyncResult != null){
			
			//场景判断（联系人、短信）
			sceneType = pDataSyncResult.getDataType();
			// This only ever sets needUpload, so a later result of another type in the same
			// session does not cancel the upload.
			if(1 == sceneType || 4 == sceneType){
				this.needUpload = true;
			}
			
			//同步模式
			syncMode = pDataSyncResult.getServerMerge2();
			
			//同步结果转换
			switch(pDataSyncResult.getResult()){	
			
				// Result codes map as 0 to 0, 6 to 1, 4 to 2 and 3 to 3; 1, 2, 5 and every
				// unlisted value map to 4.
				case 0:{
					networkKind = 0;
				}
				break;
				
				case 1:{
					networkKind = 4;
				}
				break;
				
				case 2:{
					networkKind = 4;
				}
				break;
				
				case 3:{
					networkKind = 3;
				}
				break;
				
				case 4:{
					networkKind = 2;
				}
				break;
				
				case 5:{
					networkKind = 4;
				}
				break;
				
				case 6:{
					networkKind = 1;
				}
				break;

				default:{
					networkKind = 4;
				}
				break;
			}

			//本地增加项			
			this.localCountA = (short)pDataSyncResult.getClientAdd();

			//本地删除项
			this.localCountC = (short)pDataSyncResult.getClientDel();

			//本地修改项
			this.localCountB = (short)pDataSyncResult.getClientModify();
			
		}
	}

	/**
	 * 构建统计上报数据
	 */
	private SyncResultReport buildReport() {	
		//错误信息获取
		String errorStr = ErrorRecorder.getInstance().getStatus();
		
		SyncResultReport report = new SyncResultReport();
		report.account = this.account;
		report.guid = this.guid;
		report.imei = this.imei;
		report.deviceModel = this.deviceModel;
		report.osVersion = this.osVersion;
		report.romInfo = this.romInfo;
		report.networkKind = this.networkKind;
		report.syncMode = this.syncMode;
		// Milliseconds become whole seconds by integer division and are then cut to short; 2500 ms
		// gives 2.
		report.netTime = (short) (netTimeMs / 1000);
		report.uiTime = (short) (uiTimeMs / 1000);
		report.totalTime = (short) (totalTimeMs / 1000);
		report.networkType = this.networkType;
		report.localCountA = this.localCountA;
		report.localCountB = this.localCountB;
		report.localCountC = this.localCountC;
		report.contactNum = this.contactNum;
		report.smsNum = this.smsNum;
		report.clickCount = this.clickCount;
		report.dialogCount = this.dialogCount;
		// The error text is read from ErrorRecorder at build time, not when the sync ended.
		report.errorInfo = errorStr;
		
		report.resultCode = this.resultCode;
		report.resultSubCode = this.resultSubCode;
		report.resultFlag = this.resultFlag;
		report.extraFlag = this.extraFlag;
		report.flagA = this.flagA;
		report.flagB = this.flagB;
		report.flagC = this.flagC;
		report.flagD = this.flagD;
		report.flagE = this.flagE;
		
		return report;
	}

	/**
	 * 当前网络类型(0:unknown/1:wifi/2:2G/5:3G)
	 */
	private byte currentNetworkType() {		
		// 0 is returned whenever a system service or the active network is missing.
		int netType = 0;

		ConnectivityManager connectivityManager = (ConnectivityManager) ContextHolder.context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivityManager == null) {
			return (byte) netType;
		}

		TelephonyManager tm = (TelephonyManager) ContextHolder.context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return (byte) netType;
		}

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null) {
			return (byte) netType;
		}

		// Wi-Fi gives 1; otherwise the telephony radio type decides. UMTS, EVDO_0, EVDO_A and
		// HSDPA give 5, GPRS, EDGE and CDMA give 2, and any other type gives 0.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		} else {
			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				netType = 5;
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				netType = 2;
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				netType = 0;
				break;
			default:
				netType = 0;
			}
		}
		return (byte) netType;
	}
	
	
	/**
	 * These three store result codes as given, and buildReport copies each into the report.
	 */
	@Override
	public void setShort(short flag) {
		this.resultCode = flag;		
	}

	@Override
	public void setShortB(short flagB) {
		this.resultSubCode = flagB;		
	}

	@Override
	public void setShortC(short flagC) {
		this.resultFlag = flagC;		
	}

	/**
	 * These four add the argument to a running total that reset sets back to 0.
	 */
	@Override
	public void setIndex(int manual) {
		this.retryCount = this.retryCount + manual;		
	}

	@Override
	public void setLevel(int manual) {
		this.failCount = this.failCount + manual;		
	}

	@Override
	public void setMode(int manual) {
		this.cancelCount = this.cancelCount + manual;		
	}

	@Override
	public void setResult(int manual) {
		this.extraCount = this.extraCount + manual;		
	}
	
}
