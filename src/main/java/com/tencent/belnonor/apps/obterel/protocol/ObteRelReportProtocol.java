/*
 * Sends a batch of app usage records to the server and blocks the caller until it answers.
 * reportUsage first saves a text log of the batch through MonitorManager, forwarding any log left
 * by an earlier call as a statistics report, then waits for a guid, converts the entities with
 * toReportList and sends them. A one-permit Semaphore hands the result code from the response
 * callback back to the waiting caller.
 */
package com.tencent.belnonor.apps.obterel.protocol;

import BELNONOR.SoftUsageItem;
import BELNONOR.SoftUsageReportReq;
import BELNONOR.SoftUsageReportResp;

import account.AccountApiProvider;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.ResponseCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.monitor2.MonitorManager;
import app.report2.SoftUseUploadController;

import com.qq.taf.jce.PrileLia;
import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/** 
 *Softobx runtime Information reporting protocol.
 */
public class ObteRelReportProtocol extends ObterelConverter
{

	/**
	 * Report usage, blocking until the server has answered
	 * 
	 * @param entities
	 *            usage reporting list
	 */
	public static int reportUsage(List<BSDKObteRelUsageInfoEntity> entities)
	{
	    // Final copy so the anonymous callbacks can read the list.
	    final List<BSDKObteRelUsageInfoEntity> entities2 = entities;
	    // The only permit is taken here, so the second acquire further down blocks until the
	    // response callback releases it; on interrupt the permit is still taken uninterruptibly
	    // and the interrupt flag restored.
	    Semaphore mSemaphore = new Semaphore(1);
	    try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            mSemaphore.acquireUninterruptibly();
            Thread.currentThread().interrupt();
        }
	    // A one-element array lets the callback write the result; the callback sets it before
	    // releasing the permit.
	    final int[] result = new int[]{(Integer)(-1992)};
        String strLog = "";
        // One entry per record except actionType 2, e.g. "com.example.app:3:ok!".
        for (BSDKObteRelUsageInfoEntity bsdkObteRelUsageInfoEntity : entities) {
            if(bsdkObteRelUsageInfoEntity.actionType != 2) {
                strLog += bsdkObteRelUsageInfoEntity.packageName + ":" + bsdkObteRelUsageInfoEntity.actionType + ":" + bsdkObteRelUsageInfoEntity.remark+"!";
            }
        }
        // A leftover monitor file means an earlier call never reached its final delete; its
        // content is reported with the current time, account and device id, then removed before
        // the new log is saved.
        if(MonitorManager.hasMonitorFile()) {
            String strMonitorLog = MonitorManager.loadMonitorData();
            SoftUseUploadController.reportStringParams(33307, false, String.valueOf(System.currentTimeMillis()),  AccountApiProvider.getAccount().getAccount(), PlatformInfo.getDeviceId(), strMonitorLog);
            MonitorManager.deleteMonitorFile();
        }
        MonitorManager.saveMonitorData(strLog);
        
        
        // Send to server
	    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            
            @Override
            public void onGuid(String guid) {
                ArrayList<SoftUsageItem> reportList = toReportList(entities2);
                SoftUsageReportReq req = new SoftUsageReportReq();
                req.items = reportList;
                req.deviceInfo = ObterelRequestBuilder.buildDeviceInfo();
                req.deviceInfo.guid = StringUtil.nullToEmpty(guid);
        
                ObterelStatHelper.reportMissingValue(req.deviceInfo.guid, "ObteRelReportProtocolHandle");
                
                SharkNetworkManager.getInstance().
                sendRequestWithCallback(7058, req, new SoftUsageReportResp(), new ResponseCallback() {
        
                    @Override
                    public void onFinish(int reqType, int seqNo, int errCode, int retryTime, PrileLia response) {
                        // Starts from errCode; a successful typed reply gives its resultCode (0 on
                        // success); a null reply gives 1223; a non-null reply of another type
                        // keeps errCode.
                        result[0] = errCode;
                        if (errCode == 0 && response != null && response instanceof SoftUsageReportResp) {
                            SoftUsageReportResp resp = (SoftUsageReportResp) response;
        
                            if (resp.resultCode == 0) {
                                result[0] = 0;
                            } else {
                                result[0] = resp.resultCode;
                            }
                        } else if (response == null) {
                            result[0] =1223;
                        }
                        // Released on every path; without it the caller waits forever, so
                        // reportUsage must not run on the thread that delivers this callback.
                        mSemaphore.release();
                    }
                });

            }
        });
	    try {
	        // Blocks until the callback above has stored the result and released the permit.
	        mSemaphore.acquire();
	    } catch (InterruptedException e) {
	        e.printStackTrace();
	        mSemaphore.acquireUninterruptibly();
	        Thread.currentThread().interrupt();
	    }
	    // Once answered, this batch's log is removed so the next call does not report it again.
	    MonitorManager.deleteMonitorFile();
	    return result[0];
		
	}

	
	
	
	/**
	 * Convert data model to Service protocol list
	 * @param entities
	 * @return
	 */
	private static ArrayList<SoftUsageItem> toReportList(List<BSDKObteRelUsageInfoEntity> entities) {
		
		// One SoftUsageItem per entity; null strings become empty strings.
		ArrayList<SoftUsageItem> reportList = new ArrayList<SoftUsageItem>(entities.size());
		
		for(BSDKObteRelUsageInfoEntity entity : entities) {
			
			SoftUsageItem se = new SoftUsageItem();
			se.packageName = StringUtil.nullToEmpty(entity.packageName);
			se.appId = StringUtil.nullToEmpty(entity.appId);
			se.position = entity.position;
			se.softName = StringUtil.nullToEmpty(entity.softName);
			se.versionName = StringUtil.nullToEmpty(entity.versionName);
			se.versionCode = entity.versionCode;
			se.actionType = 1;

			se.downloadTime = entity.downloadTime;
			se.installTime = entity.installTime;
			se.netType = entity.netType;

			// Action types 1 to 8 are copied; any other value keeps the default 1.
			switch (entity.actionType) {
				case 1:
					se.actionType = 1;
					break;
	
				case 2:
					se.actionType = 2;
					break;
	
				case 3:
					se.actionType = 3;
	
					// The download rate calculation
					if (entity.downloadTime != 0)
						se.downloadSpeed = (int) (((entity.fileSize / 1024L) * 1000L) / entity.downloadTime);
	
					FileLog.logInfo("softboxreportsdk", entity.softName +":" + entity.downloadUrl);
					break;
	
				case 4:
					se.actionType = 4;
					break;
				case 5:
					se.actionType = 5;
					break;
				case 6:
					se.actionType = 6;
					break;
	
				case 7:
					se.actionType = 7;
					break;
	
				case 8:
					se.actionType = 8;
					break;
	
			}
	
			se.sourceType = 1;
	
			// Source types fold: 1, 5, 6, 7, 9 give 1; 2 gives 2; 3, 8, 10 give 3; 4 gives 4;
			// anything else keeps the default 1.
			switch (entity.sourceType) {
				case 1:
				case 5:
				case 6:
				case 7:
				case 9:
				se.sourceType = 1;
				break;
		
				case 2:
				se.sourceType = 2;
				break;
		
				case 3:
				case 8:
				case 10:
				se.sourceType = 3;
				break;
		
				case 4:
				se.sourceType = 4;
				break;
			}
	
			// Truncated: 1500 bytes gives 1.
			se.fileSizeKb = (int) (entity.fileSize / 1024);
			// Inverted flag: a successful entity gives 0, a failed one 1.
			se.failed = entity.success ? 0 : 1;
			se.topicId = StringUtil.nullToEmpty(entity.topicId);
			se.categoryId = StringUtil.nullToEmpty(entity.categoryId);
			se.reportContext = StringUtil.nullToEmpty(entity.reportContext);
			se.remark = StringUtil.nullToEmpty(entity.remark);
			se.channel = StringUtil.nullToEmpty(entity.channel);
			se.downloadUrl = StringUtil.nullToEmpty(entity.downloadUrl);
			se.reportTime = entity.reportTime;

			// Add to the list to report
			reportList.add(se);
		}
		
		
		return reportList;
		
	}
	
	
}
