/*
 * Runs Wi-Fi radio, hotspot and access-point connection requests as chains of single steps, and
 * most steps wait for a system broadcast before the next one starts. A public request stores the
 * wanted end state in mNext. It starts the first step only when mCurrent is IDLE; a request made
 * mid-chain just overwrites mNext. Broadcasts reach onReceive through the registered receiver. Its
 * success handlers reset mCurrent to IDLE, then either start the next step toward mNext or, at the
 * goal, notify the state observer and clear mNext. Unregistration waits until both fields are
 * IDLE, and each scan result schedules a delayed rescan through the handler.
 */
package com.tencent.transfer.services.matchingsrv;

import com.tencent.wifi.WifiController2;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.wscl.common.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Call regWifiBroadcastReceiver before requesting changes. Step completions arrive only through
 * onReceive, and mScanObs, which is set there, is called directly by the scan and connect
 * callbacks.
 */
public class WiFiSequenceOperator extends AbstractWiFiAPSequence                implements IWiFiBroadcastReceiverObserver{

    private static final String      TAG                 = "WiFiSequenceOperator";
	
    /**
     * Handler message code that triggers scanWifi; it is unrelated to the millisecond delays
     * further down.
     */
    private static final int SCAN_WIFI = 1;
    private final WifiController2     mWifiController;
    private final Context            mContext;
    private IScanResultAvailableObserver             mScanObs;
    private IWiFiStateObserver       mWifiStateObs;

    private WiFiBroadcastReceiver    mReceiver;
    /**
     * Step now in progress; IDLE means a new request may start a chain at once. Each inner step
     * sets it, and every success or failure handler resets it to IDLE before dispatching.
     */
    private volatile WIFI_TASK       mCurrent            = WIFI_TASK.IDLE;
    /**
     * Goal of the current chain. Every public request overwrites it, so the latest request wins
     * and is picked up when the running step completes.
     */
    private volatile WIFI_TASK       mNext               = WIFI_TASK.IDLE;
    /**
     * Hotspot name kept so an open-hotspot goal can continue after an intermediate close step, or
     * be retried after a failure.
     */
    private String                   mOpenAPName         = null;
    /**
     * Connection parameters kept for innerConnAP and for retries; only connAP assigns them.
     */
    private String                   mConnAPName;
    private String                   mPasssword;
    private int                      mEncryptType;
    /**
     * Set by unRegWifiBroadcastReceiver. While it is true, each onReceive checks whether the chain
     * has gone idle and only then unregisters.
     */
    private volatile boolean         mIsNeedToExit       = false;
    /**
     * Network id from openWifi(int). Null selects the plain open path when a hotspot-close step
     * completes with an OPEN_WIFI goal.
     */
    private Integer                  mOpenNetworkId      = null;
       
    private final Handler mHandler = new WifiHandler(this);
    
    /**
     * Rescan delays chosen by checkIfNeedScan: no SSIDs waits 1000 ms, exactly one waits 3000 ms,
     * and two or more wait 5000 ms.
     */
    private static final int SCAN_WIFI_FAST = 1000; //1s
    private static final int SCAN_WIFI_MIDD = 3000; //3s
    private static final int SCAN_WIFI_SLOW = 5000; //5s

    enum WIFI_TASK {
        IDLE, OPEN_WIFI, CLOSE_WIFI, OPEN_AP, CLOSE_AP, CONN_AP
    }

    /**
     * Holds the operator only through a WeakReference, so a pending delayed SCAN_WIFI does not
     * keep it reachable; if it has been collected, the message is dropped.
     */
    static final class WifiHandler extends Handler{
        private WeakReference operatorRef;  
        
        WifiHandler(WiFiSequenceOperator operator){
            operatorRef = new WeakReference(operator);
        }
            
        @Override  
        public void handleMessage(Message msg){  
            if(msg == null){
                return;
            }
            
            WiFiSequenceOperator operator =  ((WiFiSequenceOperator)operatorRef.get());
            if(operator == null){
                return;
            }
            
            switch(msg.what){  
                case SCAN_WIFI:  
                    operator.scanWifi();
                    break; 
                default:  
                    break;  
            }     
        }
    }

    public WiFiSequenceOperator(Context context){
    	mContext  = context;
    	mWifiController = WifiController2.getInstance(mContext);
    }
    
    
    /**
     * Stores both observers, clears any pending exit request, and registers for the Wi-Fi,
     * supplicant and hotspot broadcasts that drive the state machine. The receiver object is
     * created once and reused on later register calls.
     */
    public synchronized void regWifiBroadcastReceiver(IScanResultAvailableObserver so, IWiFiStateObserver wso) {
        LogUtil.i(TAG, "regWifiBroadcastReceiver");
        mScanObs = so;
        mWifiStateObs = wso;
        mIsNeedToExit = false;

        IntentFilter f = new IntentFilter();
        f.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        f.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        f.addAction(WifiManager.RSSI_CHANGED_ACTION);
        f.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        f.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        f.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        f.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
       
        // The hotspot state action is given as a string literal, not a WifiManager constant.
        f.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
      
        if (mReceiver == null) {
            mReceiver = new WiFiBroadcastReceiver(this);
        }
        mContext.registerReceiver(mReceiver, f);
    }
    
    /**
     * Only marks the wish to exit. The receiver is removed now if nothing is running; otherwise it
     * is removed by the onReceive that finds mCurrent and mNext both IDLE.
     */
    public synchronized void unRegWifiBroadcastReceiver() {
        LogUtil.d(TAG, "unRegWifiBroadcastReceiver()");
        mIsNeedToExit = true;
        doUnRegWifiBroadcastReceiver();
    }
    
    /**
     * Both fields must be IDLE so that a chain still in flight receives the broadcast that
     * completes it.
     */
    private synchronized void doUnRegWifiBroadcastReceiver(){
        if(!mIsNeedToExit) return;
        if (mCurrent == WIFI_TASK.IDLE && mNext == WIFI_TASK.IDLE) {
            LogUtil.i(TAG, "doUnRegWifiBroadcastReceiver mCurrent = " + mCurrent
                + " mNext = " + mNext);
            mCurrent = WIFI_TASK.IDLE;
            mNext = WIFI_TASK.IDLE;
            if(mReceiver != null){
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
                // Cleared only after a real unregister, so a deferred exit stays pending across
                // later broadcasts.
                mIsNeedToExit = false;
                LogUtil.d(TAG, "doUnRegWifiBroadcastReceiver() finish");
            }
        }
    }
    
    /**
     * Chooses openWifi(networkId) or closeWifi. Like any request, it only updates mNext if a step
     * is already running.
     */
    public synchronized void resetWifiState(boolean openWifi, int networkId) {
        LogUtil.i(TAG, "resetWifiState mCurrent = " + mCurrent + " mNext = " + mNext);
        if(openWifi){
            openWifi(networkId);
        } else {
            closeWifi();
        }
        LogUtil.d(TAG, "resetWifiState() finish");
        // onReceive中会进行反注册的判断。
    }
    
    @Override
    public void onReceive(WIFI_AP_STAE action) {
        LogUtil.d(TAG, "onReceive():" + action);
        switch (action) {
            case AP_ENABLED_SUCCESS:
                openAPSuccess();
                break;
            case AP_DISABLED_SUCCESS:
                closeAPSuccess();
                break;
            case AP_STATE_FAIL:
                apStateFail();
                break;
            case WIFI_ENABLED_SUCCESS:
                openWifiSuccess();
                break;
            case WIFI_DISABLED_SUCCESS:
                closeWifiSuccess();
                break;
            case WIFI_FAIL:
                wifiFail();
                break;
            case CONN_AP_SUCCESS:
                connAPSuccess();
                break;
            default:
                break;
        }
        doUnRegWifiBroadcastReceiver();
    }
    
    @Override
    public void authErr(int error) {
        // Passes the receiver's authentication error code unchanged to the scan observer.
        mScanObs.authErr(error);
    }

    /**
     * Finishes a connect step. With mNext CONN_AP or IDLE the connection is checked and reported.
     * Any other goal that arrived meanwhile is started instead, and no success is reported.
     */
    private synchronized void connAPSuccess() {
        LogUtil.d(TAG, "connAPSuccess() mCurrent = " + mCurrent + ", preNext = " + mNext);
        WIFI_TASK preNext = mNext;
        mCurrent = WIFI_TASK.IDLE;
        switch (preNext) {
            case IDLE:
                notifyConnAPSuccess();
                break;
            case CLOSE_WIFI:
                innerCloseWifi();
                break;
            case OPEN_WIFI:
                innerOpenWifi();
                break;
            case CLOSE_AP:
                innerCloseAP();
                break;
            case OPEN_AP:
                innerOpenAP(mOpenAPName);
                break;
            case CONN_AP:
                mNext = WIFI_TASK.IDLE;
                notifyConnAPSuccess();
                break;
            default:
                break;
        }
    }
    
    /**
     * Reports success only with a non-empty IP and SSID, an IP not starting with "0", a known
     * target name, and a current SSID equal to that name; otherwise it stays silent.
     */
    private synchronized void notifyConnAPSuccess(){
        
        String localIp = mWifiController.getIpAddress();
        if(TextUtils.isEmpty(localIp)){
            LogUtil.e(TAG, "notifyConnAPSuccess localIp is transfer_empty");
            return;
        }
        
        String curSSID = mWifiController.getSSID();
        if(TextUtils.isEmpty(curSSID)){
            LogUtil.e(TAG, "notifyConnAPSuccess ssid is transfer_empty");
            return;
        }

        LogUtil.d(TAG, "notifyConnAPSuccess():Connect AP:" + curSSID + " ,local ip:" + localIp);
                
        if(localIp.startsWith("0")){
            //连接AP的ip为0.开头，检测连接AP失败，故暂不返回给界面连接成功
            LogUtil.d(TAG, "notifyConnAPSuccess() invalid ip");
            return;
        }

        // mConnAPName is assigned only by connAP, so before any connAP call nothing is reported.
        if(TextUtils.isEmpty(mConnAPName)){
            LogUtil.e(TAG, "notifyConnAPSuccess(): mConnAPName is " + mConnAPName);
            return;
        }

        //只有当前连接的ssid与正在连接的ssid一致时才通知连接成功
        if (curSSID.equals(mConnAPName) || curSSID.equals("\"" + mConnAPName + "\"")) {
            mScanObs.connAPSuccess(localIp);
        }
    }
    
    @Override
    public void onScanResultAvailable() {
        LogUtil.d(TAG, "onScanResultAvailable()");
        List<String> onlineSSIDList = mWifiController.getAvailableSsids();
        if (onlineSSIDList != null && onlineSSIDList.size() >= 0) {
            mScanObs.onlineDevicesHaveUpdated(onlineSSIDList);
            checkIfNeedScan(onlineSSIDList.size());
        } else {// If the scan failed, wait for 1 second then rescan.
            checkIfNeedScan(0);
        }
    }
    
    /**
     * Removing SCAN_WIFI before each send keeps at most one scan pending, so bursts of result
     * broadcasts do not stack scans. Example: a list of 4 SSIDs falls to the last branch and
     * schedules the next scan after 5000 ms.
     */
    private void checkIfNeedScan(int amountDevice){
        if(amountDevice == 0){
            //一个AP没有扫描到,需要1s后尽快扫描到
            mHandler.removeMessages(SCAN_WIFI);
            mHandler.sendEmptyMessageDelayed(SCAN_WIFI, SCAN_WIFI_FAST);
        }else if(amountDevice == 1){
            //已经扫描到1个AP，3s后再扫描
            mHandler.removeMessages(SCAN_WIFI);
            mHandler.sendEmptyMessageDelayed(SCAN_WIFI, SCAN_WIFI_MIDD);
        }else{
            //已经扫描到多个AP，5s后再扫描
            mHandler.removeMessages(SCAN_WIFI);
            mHandler.sendEmptyMessageDelayed(SCAN_WIFI, SCAN_WIFI_SLOW);
        }
    }
    
    
    /**
     * Only starts a scan. Results arrive later as a broadcast that calls onScanResultAvailable,
     * which schedules the handler again.
     */
    final void scanWifi(){
        mWifiController.startScan();
        LogUtil.d(TAG, "scanWifi");
    }

  
    /**
     * If Wi-Fi is on, it is switched off. If only the hotspot is on, the hotspot closes first and
     * closeAPSuccess then calls innerCloseWifi, which completes at once because Wi-Fi is off. If
     * both are off, the success path runs immediately and the observer hears
     * WIFI_DISABLED_SUCCESS.
     */
    @Override
    public synchronized void closeWifi() {
        LogUtil.d(TAG, "closeWifi() mCurrent = " + mCurrent + ", preNext = " + mNext);
        mNext = WIFI_TASK.CLOSE_WIFI;
        if (mCurrent == WIFI_TASK.IDLE) {
            mCurrent = WIFI_TASK.CLOSE_WIFI;
            if (mWifiController.isWifiEnabled()) {
                innerCloseWifi();
            } else if (mWifiController.isWifiApEnabled()) {
                innerCloseAP();
            } else {
                closeWifiSuccess();
            }
        }
    }

    /**
     * Trace with Wi-Fi on: mNext and mCurrent become OPEN_AP, and innerCloseWifi sets CLOSE_WIFI.
     * The off broadcast reaches closeWifiSuccess, which sees OPEN_AP and calls innerOpenAP with
     * the stored name. The enabled broadcast then reaches openAPSuccess, which notifies the
     * observer and clears mNext.
     */
    @Override
    public synchronized void openAP(String SSID) {
        LogUtil.d(TAG, "openAP() mCurrent = " + mCurrent + ", preNext = " + mNext);
        mNext = WIFI_TASK.OPEN_AP;
        mOpenAPName = SSID;
        if (mCurrent == WIFI_TASK.IDLE) {
            mCurrent = WIFI_TASK.OPEN_AP;
            if (mWifiController.isWifiEnabled()) {
                LogUtil.d(TAG, "openAP(): Wifi enable");
                innerCloseWifi();
            } else if (mWifiController.isWifiApEnabled()) {
                openAPSuccess();
            } else {
                innerOpenAP(SSID);
            }
        }
    }
    
	/**
	 * With the hotspot already off, closeAPSuccess runs immediately and reports
	 * AP_DISABLED_SUCCESS without waiting for a broadcast.
	 */
	@Override
    public synchronized void closeAP() {
        LogUtil.d(TAG, "closeAP() mCurrent = " + mCurrent + ", preNext = " + mNext);
        mNext = WIFI_TASK.CLOSE_AP;
        if (mCurrent == WIFI_TASK.IDLE) {
            mCurrent = WIFI_TASK.CLOSE_AP;
            if (mWifiController.isWifiApEnabled()) {
                LogUtil.d(TAG, "closeAP(): AP is on");
                innerCloseAP();
            } else {
                closeAPSuccess();
            }
        }
    }

	/**
	 * Clears mOpenNetworkId so a later hotspot-close completion uses the plain open path. An
	 * enabled hotspot is closed first; if Wi-Fi is already on, the success path runs at once.
	 */
	@Override
	public synchronized void openWifi()
	{
		LogUtil.d(TAG, "openWifi() mCurrent = " + mCurrent + ", preNext = " + mNext);
		mNext = WIFI_TASK.OPEN_WIFI;
		mOpenNetworkId = null;
		if (mCurrent == WIFI_TASK.IDLE)
		{
			mCurrent = WIFI_TASK.OPEN_WIFI;
			if (mWifiController.isWifiApEnabled())
			{
				innerCloseAP();
			} else if (mWifiController.isWifiEnabled())
			{
				openWifiSuccess();
			} else
			{
				innerOpenWifi();
			}
		}
	}
	
	/**
	 * With Wi-Fi already on, the controller's boolean result decides directly between
	 * openWifiSuccess and wifiFail. With Wi-Fi off the result is ignored, and completion comes
	 * from the state broadcast.
	 */
	@Override
	public synchronized void openWifi(int networkId) {
        LogUtil.d(TAG, "openWifi() mCurrent = " + mCurrent + ", preNext = " + mNext
        		+", networkId = "+networkId);
        mNext = WIFI_TASK.OPEN_WIFI;
        mOpenNetworkId = networkId;
        if (mCurrent == WIFI_TASK.IDLE) {
            mCurrent = WIFI_TASK.OPEN_WIFI;
            if (mWifiController.isWifiApEnabled()) {
                innerCloseAP();
            } else if (mWifiController.isWifiEnabled()) {
            	if(innerOpenWifi(networkId)){
            		openWifiSuccess();
            	}else{
            		wifiFail();
            	}
            } else {
                innerOpenWifi(networkId);
            }
        }
    }

    /**
     * Failure handlers make the state idle and re-issue the pending goal through its public
     * method. That method re-examines the radio states and starts a fresh chain; with mNext IDLE,
     * nothing follows.
     */
    private synchronized void wifiFail() {
        LogUtil.e(TAG, "wifiFail() mCurrent = " + mCurrent + ", preNext = " + mNext);
        mCurrent = WIFI_TASK.IDLE;
        doWifiOrApStateFail();
    }
    
    private synchronized void apStateFail() {
        LogUtil.e(TAG, "apStateFail() mCurrent = " + mCurrent + ", preNext = " + mNext);
        mCurrent = WIFI_TASK.IDLE;
        doWifiOrApStateFail();
    }

    /**
     * Runs inside the caller's lock. An OPEN_WIFI goal is re-issued through openWifi(), which
     * clears the stored network id, so the retry opens Wi-Fi without the id given to
     * openWifi(int).
     */
    private void doWifiOrApStateFail(){
        WIFI_TASK preNext = mNext;
        switch (preNext) {
            case CLOSE_WIFI:
                closeWifi();
                break;
            case OPEN_WIFI:
                openWifi();
                break;
            case CLOSE_AP:
                closeAP();
                break;
            case OPEN_AP:
                openAP(mOpenAPName);
                break;
            case CONN_AP:
                connAP(mConnAPName, mEncryptType, mPasssword);
                break;
            default:
                break;
        }
    }
    
    /**
     * 通知观察者热点操作彻底失败
     */
    public synchronized void apRealFail() {
        LogUtil.e(TAG, "apRealFail");
        if (mWifiStateObs != null) {
            mWifiStateObs.onWifiStateChanged(IWiFiStateObserver.WIFI_STATE.AP_REAL_FAIL);
        } else {
            LogUtil.e(TAG, "mWifiStateObs == null");
        }
    }

    /**
     * Dispatches on the goal once Wi-Fi is off. OPEN_AP continues with the stored hotspot name,
     * CONN_AP starts the connection with the stored parameters, and CLOSE_AP moves on to the
     * hotspot.
     */
    @Override
    public synchronized void closeWifiSuccess() {
        LogUtil.d(TAG, "closeWifiSuccess() mCurrent = " + mCurrent + ", preNext = " + mNext);
        WIFI_TASK preNext = mNext;
        mCurrent = WIFI_TASK.IDLE;
        switch (preNext) {
            case OPEN_WIFI:
                innerOpenWifi();
                break;
            case OPEN_AP:
                innerOpenAP(mOpenAPName);
                break;
            case CLOSE_WIFI:
                if (mWifiStateObs != null) {
                    mWifiStateObs.onWifiStateChanged(IWiFiStateObserver.WIFI_STATE.WIFI_DISABLED_SUCCESS);
                } else {
                    LogUtil.e(TAG, "mWifiStateObs == null");
                }
                mNext = WIFI_TASK.IDLE; // 最后态
                break;
            case CLOSE_AP:
                innerCloseAP();
                break;
            case CONN_AP:
                innerConnAP();
                break;
            default:
                break;
        }
    }

    /**
     * Reaching OPEN_WIFI starts a scan before notifying; its result broadcast begins the rescan
     * loop in onScanResultAvailable.
     */
    @Override
    public synchronized void openWifiSuccess() {
        LogUtil.d(TAG, "openWifiSuccess() mCurrent = " + mCurrent + ",next = " + mNext);
        WIFI_TASK preNext = mNext;
        mCurrent = WIFI_TASK.IDLE;
        switch (preNext) {
            case OPEN_WIFI:
            	mWifiController.startScan();
                if (mWifiStateObs != null) {
                    mWifiStateObs.onWifiStateChanged(IWiFiStateObserver.WIFI_STATE.WIFI_ENABLED_SUCCESS);
                } else {
                    LogUtil.e(TAG, "mWifiStateObs == null");
                }
                mNext = WIFI_TASK.IDLE; // 最后态
                break;
            case CLOSE_WIFI:
                innerCloseWifi();
                break;
            case OPEN_AP:
                // 打开热点前需先关闭Wifi
                innerCloseWifi();
                break;
            case CLOSE_AP:
                innerCloseAP();
                break;
            case CONN_AP:
                innerConnAP();
                break;
            default:
                break;
        }
    }

    /**
     * This is the only place where the stored mOpenNetworkId chooses between the two innerOpenWifi
     * overloads.
     */
    @Override
    public synchronized void closeAPSuccess() {
        LogUtil.d(TAG, "closeAPSuccess() mCurrent = " + mCurrent + ", preNext = " + mNext);
        WIFI_TASK preNext = mNext;
        mCurrent = WIFI_TASK.IDLE;
        switch (preNext) {
            case CLOSE_AP:
                if (mWifiStateObs != null) {
                    mWifiStateObs.onWifiStateChanged(IWiFiStateObserver.WIFI_STATE.AP_DISABLED_SUCCESS);
                } else {
                    LogUtil.e(TAG, "mWifiStateObs == null");
                }
                mNext = WIFI_TASK.IDLE; // 最后态
                break;
            case CLOSE_WIFI:
                innerCloseWifi();
                break;
            case OPEN_AP:
                innerOpenAP(mOpenAPName);
                break;
            case OPEN_WIFI:
                if (mOpenNetworkId != null) {
                    innerOpenWifi(mOpenNetworkId.intValue());
                } else {
                    innerOpenWifi();
                }
                break;
            case CONN_AP:
                innerConnAP();
                break;
            default:
                break;
        }
    }

    /**
     * An OPEN_WIFI goal reached while the hotspot is up is served by closing the hotspot first;
     * closeAPSuccess then opens Wi-Fi.
     */
    @Override
    public synchronized void openAPSuccess() {
        LogUtil.d(TAG, "openAPSuccess() mCurrent = " + mCurrent + ", preNext = " + mNext);
        WIFI_TASK preNext = mNext;
        mCurrent = WIFI_TASK.IDLE;
        switch (preNext) {
            case OPEN_AP:
                if (mWifiStateObs != null) {
                    mWifiStateObs.onWifiStateChanged(IWiFiStateObserver.WIFI_STATE.AP_ENABLED_SUCCESS);
                    LogUtil.d(TAG, "openAPSuccess");
                } else {
                    LogUtil.e(TAG, "mWifiStateObs == null");
                }
                mNext = WIFI_TASK.IDLE; // 最后态
                break;
            case CLOSE_AP:
                innerCloseAP();
                break;
            case OPEN_WIFI:
                // 打开Wifi前需先关闭热点
                innerCloseAP();
                break;
            case CLOSE_WIFI:
                innerCloseWifi();
                break;
            case CONN_AP:
                innerConnAP();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the system airplane-mode flag and treats a missing value as 0, meaning off.
     */
    private boolean isAirModeOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1 ? true : false;
    }

    /**
     * The Wi-Fi lock is taken only when airplane mode is off at call time. releaseWifiLock applies
     * the same check on its own, at its own call time.
     */
    public void acquireWifiLock() {
    	LogUtil.d(TAG, "acquireWifiLock()");
        if (isAirModeOn(mContext)) {
        	LogUtil.d(TAG, "acquireWifiLock() AirModeOn");
        } else{
        	LogUtil.d(TAG, "acquireWifiLock() AirModeOff");
        	mWifiController.acquireWifiLock();
        }
    }

    public void releaseWifiLock() {
    	LogUtil.d(TAG, "releaseWifiLock()");
        if (isAirModeOn(mContext)) {
        	LogUtil.d(TAG, "acquireWifiLock() AirModeOn");
        } else{
        	LogUtil.d(TAG, "acquireWifiLock() AirModeOff");
        	mWifiController.releaseWifiLock();
        }
    }

    /**
     * Returns 1 unless the controller's connectAp runs now, in which case its result is returned.
     * Example: called while mCurrent is OPEN_WIFI, it stores the parameters, sets mNext to CONN_AP
     * and returns 1; openWifiSuccess later connects through innerConnAP.
     */
    @Override
    public synchronized int connAP(String SSID, int encrypt, String pwd) {
        // The password is logged only as a mask, or as empty when none is given.
        LogUtil.d(TAG, "connAP():" + SSID + ",Encrypt:" + encrypt + ",pwd:" + (TextUtils.isEmpty(pwd) ? "" : "***"));
        mConnAPName = SSID;
        mEncryptType = encrypt;
        mPasssword = pwd;

        int netId = 1;
        // 让连接AP的尝试重叠于wifi状态的变换过程中
        mNext = WIFI_TASK.CONN_AP;
        if (mCurrent == WIFI_TASK.IDLE) {
            mCurrent = WIFI_TASK.CONN_AP;
            if (mWifiController.isWifiApEnabled()) {
                innerCloseAP();
            } else {
                netId = mWifiController.connectAp(SSID, encrypt, pwd);
            }
        }
        return netId;
    }
    
    public void disConnectAP() {
        mWifiController.disconnectAp();
    }
    
    public String getIpAddressFromDHCP(){
    	return mWifiController.getIpAddress();
    }

    String getSSID() {
        return mWifiController.getSSID();
    }

    /**
     * Inner steps set mCurrent themselves. They are called right after a handler resets it to
     * IDLE, so the chain stays busy between broadcasts.
     */
    @Override
    public void innerOpenWifi() {
        LogUtil.d(TAG, "innerOpenWifi");
        mCurrent = WIFI_TASK.OPEN_WIFI;
        mWifiController.openWifi();
    }
    
    /**
     * Returns the controller's result, which openWifi(int) uses only when Wi-Fi was already on.
     */
    @Override
    public boolean innerOpenWifi(int networkId) {
        LogUtil.d(TAG, "innerOpenWifi");
        mCurrent = WIFI_TASK.OPEN_WIFI;
        return mWifiController.openWifiForNetwork(networkId);
    }

    /**
     * Completion is reported later by the hotspot broadcast as openAPSuccess or apStateFail.
     */
    @Override
    public void innerOpenAP(String SSID) {
        LogUtil.d(TAG, "innerOpenAP");
        mCurrent = WIFI_TASK.OPEN_AP;
        mWifiController.setWifiApEnabled(true, SSID);
    }

    /**
     * With no stored name it returns with mCurrent left at CONN_AP and no connect issued.
     */
    @Override
    public synchronized void innerConnAP() {
        LogUtil.d(TAG, "innerConnAP");
        mCurrent = WIFI_TASK.CONN_AP;
        if(TextUtils.isEmpty(mConnAPName)){
            LogUtil.e(TAG, "innerConnAP(): mConnAPName is "+mConnAPName);
            return;
        }
        mWifiController.connectAp(mConnAPName, mEncryptType, mPasssword);
    }

    /**
     * When Wi-Fi is already off, it completes synchronously through closeWifiSuccess, so the chain
     * advances without a broadcast.
     */
    @Override
    public void innerCloseWifi() {
        LogUtil.d(TAG, "innerCloseWifi");
        mCurrent = WIFI_TASK.CLOSE_WIFI;
        if (mWifiController.isWifiEnabled()) {
            mWifiController.closeWifi();
        } else {
            closeWifiSuccess();
        }
    }

    /**
     * Unlike innerCloseWifi, it always asks the controller to disable the hotspot and then waits
     * for the hotspot broadcast.
     */
    @Override
    public void innerCloseAP() {
        LogUtil.d(TAG, "innerCloseAP");
        mCurrent = WIFI_TASK.CLOSE_AP;
        mWifiController.setWifiApEnabled(false, null);
    }
}
