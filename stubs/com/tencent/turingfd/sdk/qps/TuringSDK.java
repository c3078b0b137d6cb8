// Stand-in for com.tencent.turingfd.sdk.qps.TuringSDK of the Turing device-ID SDK (not served by
// any registry): the configuration the host builds and the init call. This stand-in keeps the
// configuration, collects nothing and issues no ID (see TuringIDService).
package com.tencent.turingfd.sdk.qps;

import android.content.Context;
import android.util.Log;

public class TuringSDK {

    private static final String TAG = "TuringSDK";

    private static volatile boolean initialized;

    private final Builder conf;

    private TuringSDK(Builder conf) {
        this.conf = conf;
    }

    /** Starts building the configuration; policy is asked for the user's consent. */
    public static Builder createConf(Context context, ITuringPrivacyPolicy policy) {
        return new Builder(context, policy);
    }

    /** Marks the SDK started; nothing is collected or sent. */
    public void init() {
        initialized = true;
        Log.i(TAG, "init channel=" + conf.channel + " clientChannel=" + conf.clientChannel
                + ": no device ID is issued");
    }

    public static final class Builder {

        private final Context context;
        private final ITuringPrivacyPolicy privacyPolicy;
        private int channel;
        private String clientChannel = "";
        private String clientVersion = "";
        private String clientLc = "";
        private int clientBuildNo;
        private String uniqueId = "";
        private ITuringDeviceInfoProvider deviceInfoProvider;

        private Builder(Context context, ITuringPrivacyPolicy privacyPolicy) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.privacyPolicy = privacyPolicy;
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder clientChannel(String clientChannel) {
            this.clientChannel = clientChannel;
            return this;
        }

        public Builder clientVersion(String clientVersion) {
            this.clientVersion = clientVersion;
            return this;
        }

        public Builder clientLc(String clientLc) {
            this.clientLc = clientLc;
            return this;
        }

        public Builder clientBuildNo(int clientBuildNo) {
            this.clientBuildNo = clientBuildNo;
            return this;
        }

        public Builder uniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder turingDeviceInfoProvider(ITuringDeviceInfoProvider provider) {
            this.deviceInfoProvider = provider;
            return this;
        }

        public TuringSDK build() {
            return new TuringSDK(this);
        }
    }
}
