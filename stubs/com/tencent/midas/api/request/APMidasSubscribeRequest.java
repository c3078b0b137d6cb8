// Stand-in for com.tencent.midas.api.request.APMidasSubscribeRequest of the Midas payment SDK (not
// served by any registry): a subscription purchase request.
package com.tencent.midas.api.request;

public class APMidasSubscribeRequest extends APMidasBaseRequest {

    public String serviceCode;
    public String serviceName;
    public String productId;
}
