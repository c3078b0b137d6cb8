// Stand-in for the secure-download SDK's HasRootChecker: tells whether the phone is rooted (the
// command request reports it). RootCheckerImpl does the check.
package com.tencent.securedownload.sdk.logic.check;

public interface HasRootChecker {

    /** Strict: root counts only when an su binary is there and executable. */
    void setStrictMode(boolean strict);

    boolean hasRootAccess();
}
