/*
 * Builds and reads the identity packets two devices exchange before a transfer: a request, and a
 * yes or no reply to it. Both builders fill the same MachineInfo and SoftInfo from the local
 * device and release settings, then serialize an IdentityPackage with toByteArray. They differ
 * only in the authReq and authResp flags. parseData reads a received packet back through a
 * JceInputStream and maps the flags to one of the four result codes below. It keeps the sender's
 * disp text when the packet is a request, so getReqDeviceDisplayName is meaningful only after
 * parseData has returned REQ.
 */
package com.tencent.transfer.background.connect;

import QQShiftMatchTransfer.IdentityPackage;
import QQShiftMatchTransfer.MachineInfo;
import QQShiftMatchTransfer.SoftInfo;

import com.qq.taf.jce.JceInputStream;
import bratetec.AppContextHolder;
import com.tencent.transfer.services.matchingsrv.NetTypeTransition;
import com.tencent.transfer.tool.ReleaseUtil;
import com.tencent.wscl.common.util.LogUtil;
import network.NetworkChecker;
import com.tencent.wscl.wslib.platform.PlatformInfo;

/**
 * authentication protocol processor.
 */
public class QQShiftMatchProcessor {

    static private final String TAG = "QQShiftMatchProcessor";
    
    /**request */
    public final static int REQ = 1;
    /**accept request */
    public final static int RESP_AUTH_YES = 2;
    /**do not accept request */
    public final static int RESP_AUTH_NO = 3;
    /**unknow */
    public final static int UNKNOW = 4;
    
    /**display name.*/
    private String mDisplayName;
    
    /**
     * Produces a request packet with authReq true; authResp is not set here, and parseData on the
     * peer ignores it whenever authReq is true.
     */
    public byte[] constructAuthReq(){
        MachineInfo machineInfo = new MachineInfo();
        machineInfo.imei = PlatformInfo.getImei();
        machineInfo.imsi = PlatformInfo.getImsi();
        machineInfo.language = 1;
        machineInfo.manufactor = PlatformInfo.getManufacturer();
        machineInfo.model = PlatformInfo.getModel();
        // The network type is read from the shared application context when the packet is built,
        // so it reflects the connection at that moment.
        machineInfo.networkType = NetTypeTransition.getNetProtocolType(NetworkChecker.getNetworkType(AppContextHolder.context));
        machineInfo.platformType = 2;
        machineInfo.productType = 1;
        machineInfo.systemVersion = PlatformInfo.getOsVersion();

        SoftInfo softInfo = new SoftInfo();
        softInfo.channelId = ReleaseUtil.getChannelId();
        softInfo.lc = ReleaseUtil.getLc();
        softInfo.protocolVersion = 1;

        IdentityPackage identityPackage = new IdentityPackage();
        identityPackage.machineInfo = machineInfo;
        identityPackage.softInfo = softInfo;
        identityPackage.authReq = true;
        identityPackage.disp = PlatformInfo.getModel();
        
        return identityPackage.toByteArray();        
    }
    
    /**
     * Produces the reply to a request with authReq false, so the peer's parseData reads authResp:
     * true gives RESP_AUTH_YES and false gives RESP_AUTH_NO.
     */
    public byte[] constructAuthResp(boolean resp){
        MachineInfo machineInfo = new MachineInfo();
        machineInfo.imei = PlatformInfo.getImei();
        machineInfo.imsi = PlatformInfo.getImsi();
        machineInfo.language = 1;
        machineInfo.manufactor = PlatformInfo.getManufacturer();
        machineInfo.model = PlatformInfo.getModel();
        machineInfo.networkType = NetTypeTransition.getNetProtocolType(NetworkChecker.getNetworkType(AppContextHolder.context));
        machineInfo.platformType = 2;
        machineInfo.productType = 1;
        machineInfo.systemVersion = PlatformInfo.getOsVersion();

        SoftInfo softInfo = new SoftInfo();
        softInfo.channelId = ReleaseUtil.getChannelId();
        softInfo.lc = ReleaseUtil.getLc();
        softInfo.protocolVersion = 1;

        IdentityPackage identityPackage = new IdentityPackage();
        identityPackage.machineInfo = machineInfo;
        identityPackage.softInfo = softInfo;
        identityPackage.disp = PlatformInfo.getModel();
        identityPackage.authReq = false;
        identityPackage.authResp = resp;
        
        return identityPackage.toByteArray();        
    }
    
    /**
     * parse data.
     */
    public int parseData(byte[] data){
        JceInputStream tarsInputStream = new JceInputStream(data);
        IdentityPackage identityPackage = new IdentityPackage();
        try{
            // Any exception while reading is logged and reported as UNKNOW rather than thrown to
            // the caller.
            identityPackage.readFrom(tarsInputStream);            
        }catch(Exception e){
            LogUtil.e(TAG,"parseData():" + e.toString());
            return UNKNOW;  
        }
        
        // authReq is checked first, so a packet with both flags true counts as a request, not a
        // reply.
        if(identityPackage.authReq){
            // Only a request updates the stored name; replies leave the previous value, which
            // stays null until the first request is parsed.
            mDisplayName = identityPackage.disp;
            return REQ;
        }else{
            if (identityPackage.authResp){
                return RESP_AUTH_YES;
            }
            return RESP_AUTH_NO;
        }        
    }
    
    /**
     * Returns the disp text of the most recent request parsed, or null if none has been parsed.
     */
    public String getReqDeviceDisplayName(){
        return mDisplayName;
    }
    
}
