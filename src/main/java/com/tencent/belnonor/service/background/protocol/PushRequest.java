package com.tencent.belnonor.service.background.protocol;

/**
 * One push report as PushRequestBuilder fills it and PushReportSender sends it: account and device
 * identity, the push (serverId) and what happened to it (reportType, actType).
 */
public class PushRequest {

    /**
     * Platform of the reporting client; toInit gives the code the report carries.
     */
    public enum Platform {
        ANDROID(1);

        private final int code;

        Platform(int code) {
            this.code = code;
        }

        public int toInit() {
            return code;
        }
    }

    public String account;
    public String qq;
    public int versionCode;
    public String channelId;
    public String serverId;
    public String actType;

    /**
     * Left null unless the user has accepted the privacy agreement.
     */
    public String deviceId;
    public String alternateDeviceId;

    public int accountType;
    public String syncedText;
    public String deviceModel;
    public String extraInfo;
    public Platform platform;
    public int statusCode;
    public int reportType;
}
