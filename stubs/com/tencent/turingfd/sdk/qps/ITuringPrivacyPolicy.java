// Stand-in for com.tencent.turingfd.sdk.qps.ITuringPrivacyPolicy of the Turing device-ID SDK (not
// served by any registry): asks the host whether the user agreed to the privacy policy.
package com.tencent.turingfd.sdk.qps;

public interface ITuringPrivacyPolicy {

    boolean userAgreement();
}
