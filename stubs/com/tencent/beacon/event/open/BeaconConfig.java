// Stand-in for com.tencent.beacon.event.open.BeaconConfig of the Beacon analytics SDK (not served
// by any registry): the device details given to the SDK.
package com.tencent.beacon.event.open;

public class BeaconConfig {

    private final String androidId;
    private final String imei;
    private final String imsi;
    private final String mac;
    private final String model;

    private BeaconConfig(Builder builder) {
        androidId = builder.androidId;
        imei = builder.imei;
        imsi = builder.imsi;
        mac = builder.mac;
        model = builder.model;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String androidId;
        private String imei;
        private String imsi;
        private String mac;
        private String model;

        public Builder setAndroidID(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Builder setImei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder setImsi(String imsi) {
            this.imsi = imsi;
            return this;
        }

        public Builder setMac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public BeaconConfig build() {
            return new BeaconConfig(this);
        }
    }
}
