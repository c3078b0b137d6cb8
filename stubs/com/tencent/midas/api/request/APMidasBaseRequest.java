// Stand-in for com.tencent.midas.api.request.APMidasBaseRequest of the Midas payment SDK (not
// served by any registry): the fields every payment request carries.
package com.tencent.midas.api.request;

public class APMidasBaseRequest {

    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String acctType;
    public String saveValue;
    public boolean isCanChange = true;
    public int resId;
    public int gameLogo;
    public String remark;
    public String reserv;
    public APMidasExtendInfo extendInfo = new APMidasExtendInfo();

    /** How the payment page shows amounts. */
    public static class APMidasExtendInfo {
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }
}
