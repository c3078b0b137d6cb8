/*
 * Parsed from a dial message by LocalContactService, which passes only phoneNumber on to the
 * dialer. headInfo comes along with it, and toString formats both fields for logging.
 */
package com.tencent.flutter_core.service.localcontact;

import com.tencent.belnonor.flutter.service.ServiceHeadInfo;

public class DialMethod {
    public ServiceHeadInfo headInfo;

    @Override
    public String toString() {
        return "DialMethod{" +
                "headInfo=" + headInfo +
                ", phoneNumber='" + phoneNumber + '}';
    }

    public String phoneNumber;

    public DialMethod(ServiceHeadInfo headInfo, String phoneNumber) {
        this.headInfo = headInfo;
        this.phoneNumber = phoneNumber;
    }
}
