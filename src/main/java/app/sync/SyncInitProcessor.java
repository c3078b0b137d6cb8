/*
 * Configures and launches a sync through an ISyncProcessor for the LoginProcessor interface. The
 * constructor and setLoginResult pass the account, key and contact counts to the processor.
 * setFlag or setState build a ConfigHolder and set the static sync mode, setMode chooses contacts,
 * SMS or call log, and setContext sets the shared running flag, adds the task and requests a guid
 * before calling syncData. setFlag or setState must run before setContext, since the sync methods
 * use syncTask, and any SMS or call log filter must be set before it too. Progress comes back in
 * onSyncStateChanged, forwarded only while the running flag is set.
 */
package app.sync;

import android.content.Context;

import com.tencent.belnonor.sdk.accesslayer.StatisticsFactory;
import com.tencent.belnonor.sdk.accesslayer.SyncProcessorFactory;
import com.tencent.belnonor.sdk.accesslayer.def.PMessage;
import com.tencent.belnonor.sdk.accesslayer.interfaces.basic.ISyncProcessor;
import com.tencent.belnonor.ui.object.TimeRangeFilter;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import account.login2.ContactRecordCounter;
import app.callback.ErrorCallback;
import app.config4.ConfigHolder;
import app.config4.LogFilterConfig;
import app.config4.RangeConfig;
import app.config4.RecordConfig;
import app.config4.ToggleConfig;
import app.device.ConfigFacade;
import app.login.api.LoginProcessor;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import crypto.DynamicKey;
import app.report2.SoftUseUploadController;
import sync.SyncManager;
import sync2.SyncReporter;

public class SyncInitProcessor implements LoginProcessor {
	private static final String TAG = "e";
	private Context context;
	private ISyncProcessor syncProcessor = null;
    private int state;
    /**
     * Static, so the mode is shared by every instance; setState, setFlag and setSyncMode write it
     * and getSyncMode and isRunning read it.
     */
    private static int syncMode;
    private SyncStateListener listener = null;
    /**
     * Built by setFlag or setState; null until one of them runs.
     */
    private ConfigHolder syncTask = null;
    private TimeRangeFilter smsRequest = null;
    private LogFilterConfig callLogFilter = null;
    
    /**
     * isPush2Sync picks processor type 2 instead of 1. Contact counts are read now and sent with
     * the key from DynamicKey, and the listener is stored last.
     */
    public SyncInitProcessor(Context context, SyncStateListener listener, int galroDor,
                             String guid, String loginKey,boolean isPush2Sync){
		this.context=context;
		if(isPush2Sync){
        	syncProcessor = SyncProcessorFactory.getSyncProcessor(context, this, 2);	
		}else{
			syncProcessor = SyncProcessorFactory.getSyncProcessor(context, this, 1);		
		}		
        int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(context);
        int serverContactNum = ContactRecordCounter.getServerContactNum();
        syncProcessor.initSyncSettings(galroDor, guid, loginKey,
                DynamicKey.getKeyR2(),
                1, 0,
                localContactNum, serverContactNum, false);
        this.listener = listener;
    }
    

    /**
     * Re-sends the constructor's settings with freshly read contact counts; skipped if no
     * processor was created.
     */
    @Override
    public void setLoginResult(int galroDor, String guid, String loginKey) {
        if (syncProcessor != null) {
            int localContactNum = StatisticsFactory.getStatisticsUtil().getLocalContactNum(context);
            int serverContactNum = ContactRecordCounter.getServerContactNum();
            syncProcessor.initSyncSettings(galroDor, guid, loginKey,
                    DynamicKey.getKeyR2(),
                    1, 0,
                    localContactNum, serverContactNum, false);
        }
    }
    @Override
    public boolean isCancelled() {
    	return SyncRunningState.getRunning();
    }

    public static int getSyncMode(){
        return syncMode;
    }
    /**
     * Forwards the sync state to the listener while syncing is running,
     * and clears the running flag once all syncing has finished.
     */
    @Override
    public void onSyncStateChanged(PMessage msg) {
    	// 	退出
        if (!SyncRunningState.getRunning()) {
            return;
        }
        // 8216 clears the flag before forwarding, so this final message still reaches the listener
        // but later ones are dropped until setContext sets the flag again.
        if (msg.msgId == 8216) {
            SyncRunningState.setRunning(false);
        }

        listener.notifyState(msg);
    }

    @Override
    public void start() {
        syncProcessor.stopSync();
    }
    
    @Override
    public void setFlag(short sync_flag, boolean isFilter){
    	syncTask = new ConfigHolder();
        // Size is 203 with the filter and 213 without. For example flag 2 unfiltered gives count
        // 16, size 213 and mode 7; flags other than 1 and 2 set neither count nor mode.
        syncTask.setSize(isFilter ? 203 : 213);
        switch(sync_flag)
        {
        case 1:
            syncTask.setCount(4);
            if(isFilter)
            {
                setSyncMode(4);
            }
            else
            {
                setSyncMode(5);
            }
        	break;
            case 2:
                syncTask.setCount(16);
                   if(isFilter)
                {
                    setSyncMode(6);
                }
                else
                {
                    setSyncMode(7);
                }
                break;
        }

    }
    
    @Override
    public void setState(int galroDor) {
        // A new holder discards any earlier setFlag config. A galroDor not listed sets the mode
        // but leaves size unset.
        syncTask = new ConfigHolder();
        setSyncMode(galroDor);
        // For example 14 gives size -213 and 15 gives 215.
        if(galroDor == 3){
            syncTask.setSize(200);
        }else if(galroDor == 12){
            syncTask.setSize(201);
        }else if(galroDor == 13){
            syncTask.setSize(202);
        }else if(galroDor == 2){
        	syncTask.setSize(213);
        }else if(galroDor == 14){
        	syncTask.setSize(-213);
        }else if(galroDor == 15){
        	syncTask.setSize(215);
        }
    }
    /**
     * 设置同步模式
     * @param galroDor
     */
    public static void setSyncMode(int galroDor){
        SyncInitProcessor.syncMode = galroDor;
    }
    @Override
    public void setContext(Context context) {
        // Set before the task starts so onSyncStateChanged forwards progress. State 0 syncs
        // contacts, 1 SMS and 2 call log; any other state starts nothing but leaves the flag set.
        SyncRunningState.setRunning(true);

        if (state == 0)
            syncContacts(context);
        else if (state == 1)
            syncSms2(smsRequest);
        else if (state == 2)
            syncCallLog(callLogFilter);
    }

    private void syncContacts(Context context) {
        // For modes 3 and 12 the pending code stored on SyncManager is used as the local count
        // unless it is -1. For example 2 local contacts, or a server count of 0, switch the size
        // to 201, and the first case also reports 30100.
        if(syncMode == 3 || syncMode == 12){
            final int pendingCode = SyncManager.getPendingCode();
            final int serverNum = ContactRecordCounter.getServerContactNum();
            int localNum = pendingCode == -1 ? StatisticsFactory.getStatisticsUtil().getLocalContactNum(context) : pendingCode;
            if(localNum <= 2){
                syncTask.setSize(201);
                SoftUseUploadController.reportCount(30100,false);
            }
            else if(serverNum == 0){
                 syncTask.setSize(201);
            }
        }
                // Every contact sync gets count 1 and a verbose toggle config whose active state
                // follows the default option, overwriting any count from setFlag.
                ToggleConfig config_contact = new ToggleConfig();
                config_contact.setVerbose(true);
                config_contact.setActive( ConfigFacade.isDefaultOptionEnabled() );
                syncTask.setCount(1);
                syncTask.setConfig(config_contact);
        syncProcessor.addSyncTask(syncTask);
        reportSyncStat();
        startSyncThread();
    }
    
    private void syncSms2(TimeRangeFilter filterSms){
        FileLog.logInfo(TAG, "syncSms()");
        // Without a filter the task is added with the config it already has. maxCount 2 passes the
        // label list as names; maxCount 1 sets a time range from the filter's start time to now.
        if (filterSms != null) {
            RangeConfig config_sms = new RangeConfig();
            config_sms.setVerbose(true);
            config_sms.setRunning(false);
            config_sms.setMaxCount(filterSms.getMaxCount());
            if (filterSms.getMaxCount() == 2) {
                ArrayList<String> labelList = filterSms.getLabelList();
                if (labelList != null) {
                    String []labels = new String[labelList.size()];
                    config_sms.setNames(labelList.toArray(labels));
                }
            }else if (filterSms.getMaxCount() == 1){
                config_sms.setRange(filterSms.getStartTime(), System.currentTimeMillis());
            }
            syncTask.setConfig(config_sms);
        }
        syncProcessor.addSyncTask(syncTask);
        reportSyncStat();
        startSyncThread();
    }
    
    private void syncCallLog(LogFilterConfig filter){
    	// Without a filter the task is added unchanged; otherwise the filter's maxCount becomes
    	// the depth and its filter type is copied.
    	if(filter != null){
    		FileLog.logInfo(TAG,"calllog set the filter of calllog");
    		RecordConfig config_call = new RecordConfig();
    		config_call.setVerbose(true);
    		config_call.setDepth(filter.maxCount);
    		config_call.setFilterType(filter.filterType);
    		syncTask.setConfig(config_call);
    	}
    	syncProcessor.addSyncTask(syncTask);
    	reportSyncStat();
        startSyncThread();
    }
    
    /**
     * Resets the reporter step to 0, then syncData runs only once a guid arrives; with no
     * processor nothing starts.
     */
    private void startSyncThread(){
    	if (syncProcessor != null) {
    		SyncReporter.getInstance().setStep(0);
    		SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
				
				@Override
				public void onGuid(String guid) {
					FileLog.logInfo(TAG, "SyncThread guid = " + guid);                    
                    syncProcessor.syncData(guid);
				}
			});            
        }
    }

    @Override
    public void setAccountInfo(TimeRangeFilter request1) {
        smsRequest = request1;
    }

    /**
     * 设置通话记录的备份方式
     *
     * @param callLogFilter
     */
    @Override
    public void setFilterConfig(LogFilterConfig callLogFilter) {
        this.callLogFilter = callLogFilter;
    }

    /**
     * Whether the current sync mode is one of the modes 3, 12, 13 or 2.
     */
    @Override
    public boolean isRunning () {
        return (syncMode == 3 || syncMode == 12
                	|| syncMode == 13 || syncMode == 2);
    }

    @Override
    public void setCallback(ErrorCallback callback) {
        syncProcessor.setBackupCallLogForBigButtonListener(callback);
    }

    @Override
    public void setMode(int mode) {
        state = mode;
    }

    @Override
    public int getState() {
        return state;
    }
    @Override
    public byte[] onPostSyncData(String arg0, byte[] arg1,
            AtomicInteger arg2) {
        return null;
    }
    /**
     * Count 1 reports 30046; counts 4 and 16 report by size 213 or 203, for example count 16 with
     * size 203 reports 30029. Other combinations report nothing.
     */
    private void reportSyncStat(){
        int count = syncTask.getCount();
        int size  = syncTask.getSize();
        switch (count) {
        case 1:
        	reportStat(30046);
            break;
        case 4 :
            if(213 == size){
                reportStat(30034);
            }else if(203 == size){
                reportStat(30028);
            }
            break;
        case 16 :
             if(213 == size){
                reportStat(30035);
            }else if(203 == size){
                reportStat(30029);
            }
            break;
        }
    }
    private void reportStat(int msgId){
        SoftUseUploadController.reportQuad(msgId,0,0,0);
    }
}
