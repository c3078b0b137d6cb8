/*
 * Handles one pushed command. parse reads the start and end times in seconds, a "1" enabled flag
 * and a limit, and stores the times as milliseconds. handleResult, on success, fills in the
 * command entry, reports execution and always stores "start;end;enabled;limit;" in shared
 * preferences, without checking the window. getCmd never returns null. It falls back to enabled
 * false and limit 32 when nothing is stored, when there are fewer than four parts, or when the
 * current time is outside the window. The stored value is never cleared on expiry.
 */
package com.tencent.belnonor.common.galrodor.business.SyncinitSoftRecommend;

import DorveRio.GalroDorInfo;

import BELNONOR.GalroDorExtra;

import android.text.TextUtils;

import com.tencent.belnonor.common.galrodor.business.manager.object.GalroDorConfigEntry;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import galrodor.engine.GalroDorReport;

import galrodor.stat.GalroDorConverter;

import galrodor.observer.PushResultListener;

import prefs.SharedPrefsSettings;

public class SyncinitSoftRecommendPageObsv implements PushResultListener {
    
    private static final String TAG = SyncinitSoftRecommendPageObsv.class.getSimpleName();

    @Override
    public Object parse(List<String> params) {
        SyncinitRecommendParam param = new SyncinitRecommendParam();

        // Parse errors are swallowed. The returned param keeps any fields set before the failure,
        // and the rest stay at their defaults.
        try {
            handleResp(param, params);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return param;
    }
    
    
    private void handleResp(SyncinitRecommendParam param, List<String> params) throws Exception {
        if (params != null && params.size() > 0) {
            
                // Seconds are converted to milliseconds, so 100 becomes 100000, to match
                // System.currentTimeMillis in getCmd.
                param.startTime=Long.valueOf(params.get(0))*1000L;
                param.endTime=Long.valueOf(params.get(1))*1000L;
                
                
                // Only "1", in any case, enables the command. Any other text, including "true",
                // leaves it disabled.
                param.enabled = "1".equalsIgnoreCase(params.get(2)) ? true : false;
                
                // A fourth field is required. With fewer fields, this throws and the limit stays
                // at 32.
                param.limit = Integer.valueOf(params.get(3));
            
        }
    }
    
    
    @Override
    public void handleResult(int ret, GalroDorInfo cmdinfo, Object pv, long fst, long fai,
            GalroDorExtra extra) {
        
        try {
            FileLog.logInfo(TAG, "SyncinitSoftRecommendPageObsv.handleResult()");
            if (ret == 0 && pv != null) {

                SyncinitRecommendParam param = (SyncinitRecommendParam) pv;

                param.cmd = new GalroDorConfigEntry();
                GalroDorConverter.fillGalroDorObject(param.cmd, cmdinfo, fst);
                GalroDorReport.reportCmdExecResult(cmdinfo.cmdId, 1);

                StringBuilder builder = new StringBuilder();
                builder.append(param.startTime);
                builder.append(";");
                builder.append(param.endTime);
                builder.append(";");
                builder.append(param.enabled);
                builder.append(";");
                builder.append(param.limit);
                // The trailing ';' produces an empty last token, which split drops, so
                // "100000;200000;true;32;" yields four parts.
                builder.append(";");


                
                SharedPrefsSettings.getInstance().putString("SYNCINIT_Recommend_Soft_USE_NEW_PAGE",new String(builder));
                FileLog.logInfo(TAG,"savetxt:"+new String(builder));

            }


        } catch (Exception e) {

            e.printStackTrace();
        }

    }
    
    
    public static SyncinitRecommendParam getCmd() {
        
        SyncinitRecommendParam param=new SyncinitRecommendParam();
       
        String   Datatxt = SharedPrefsSettings.getInstance().getString("SYNCINIT_Recommend_Soft_USE_NEW_PAGE","");
        
        FileLog.logInfo(TAG,"readtxt:"+Datatxt);


        String temp[]=null;
        if(TextUtils.isEmpty(Datatxt)==false){
            temp=Datatxt.split(";");
        if(temp==null||temp.length<4){
            param.enabled=false;
            param.limit=32;
            return param;
        }
        
        // A non-numeric part throws NumberFormatException to the caller, because nothing in this
        // method catches it.
        param.startTime=Long.valueOf(temp[0]);
        param.endTime=Long.valueOf(temp[1]);
        // Reads back the "true" or "false" text that handleResult wrote.
        param.enabled=Boolean.valueOf(temp[2]);
        param.limit=Integer.valueOf(temp[3]);
        
        // Compares in milliseconds and treats the window as inclusive. Outside the window, only
        // enabled and limit are reset; the stored times stay in the param.
        if(param.startTime>System.currentTimeMillis()||param.endTime<System.currentTimeMillis()){
            param.enabled=false;
            param.limit=32;
        }
        }else{
            // When nothing is stored, the param has enabled false, limit 32, and start and end
            // times of 0.
            param.enabled=false;
            param.limit=32;
        }

        return param;
        
    }

   

    
    
    
}
