// Stand-in for com.tencent.turingfd.sdk.qps.ITuringDeviceInfoProvider of the Turing device-ID SDK
// (not served by any registry): the host's answers for the device identifiers the SDK would read.
package com.tencent.turingfd.sdk.qps;

public interface ITuringDeviceInfoProvider {

    String getImei();

    String getImsi();

    String getAndroidId();

    String getBrand();

    String getModel();

    String getKernelVersion();
}
