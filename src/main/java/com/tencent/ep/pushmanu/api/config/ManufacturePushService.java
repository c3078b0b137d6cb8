/*
 * Collects the business callbacks the push layer needs, plus the app build number, into one object
 * that can only be created through Builder. Builder stores the receiver, open-URL and QA
 * callbacks. build() copies them in, reads buildNo from the app info, and rejects a missing
 * receiver.
 */
package com.tencent.ep.pushmanu.api.config;

import com.tencent.tmf.push.api.IOpenUrlForPush;

import service.ServiceLocator;

/**
 * 厂商推送业务定制接口类，提供一系列业务定制API
 */
public class ManufacturePushService {

    /**
     * 推送消息处理及回报, 必填
     */
    public IPushRcvService rcvService;
    public IOpenUrlForPush webService;
    public IQAService qaService;
    public int buildNo;
    private ManufacturePushService() {
    }

    public static class Builder {
        private IPushRcvService rcvService;
        private IOpenUrlForPush webService;
        private IQAService qaService;

        public Builder pushRcv(IPushRcvService pushRcvService) {
            rcvService = pushRcvService;
            return this;
        }

        public Builder web(IOpenUrlForPush webService) {
            this.webService = webService;
            return this;
        }

        public Builder qa(IQAService qaService) {
            this.qaService = qaService;
            return this;
        }

        public ManufacturePushService build() {
            ManufacturePushService service = new ManufacturePushService();
            service.rcvService = this.rcvService;
            service.webService = this.webService;
            service.qaService = this.qaService;
            // Integer.parseInt throws NumberFormatException for a non-numeric buildNo before the
            // check below runs. A value such as "-1" parses to -1 and is then rejected by that
            // check.
            service.buildNo = Integer.parseInt(ServiceLocator.getAppInfo().buildNo);
            // Only rcvService is required; webService and qaService may stay null.
            if (this.rcvService == null || service.buildNo < 0) {
                throw new IllegalArgumentException("when PushDynaManuService build, rcvService == null" + " ||" +
                        " buildNo < 0");
            }
            return service;
        }
    }
}
