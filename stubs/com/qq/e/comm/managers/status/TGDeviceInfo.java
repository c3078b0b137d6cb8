// Stand-in for com.qq.e.comm.managers.status.TGDeviceInfo of the GDT ads SDK (not served by any
// registry): device details the app gives the SDK.
package com.qq.e.comm.managers.status;

public class TGDeviceInfo {

    private final String androidId;
    private final String buildModel;
    private final String lat;
    private final String lng;

    private TGDeviceInfo(DeviceInfoBuilder builder) {
        androidId = builder.androidId;
        buildModel = builder.buildModel;
        lat = builder.lat;
        lng = builder.lng;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getBuildModel() {
        return buildModel;
    }

    public static class DeviceInfoBuilder {
        private String androidId;
        private String buildModel;
        private String lat;
        private String lng;

        public DeviceInfoBuilder androidId(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public DeviceInfoBuilder buildModel(String buildModel) {
            this.buildModel = buildModel;
            return this;
        }

        public DeviceInfoBuilder lat(String lat) {
            this.lat = lat;
            return this;
        }

        public DeviceInfoBuilder lng(String lng) {
            this.lng = lng;
            return this;
        }

        public TGDeviceInfo build() {
            return new TGDeviceInfo(this);
        }
    }
}
