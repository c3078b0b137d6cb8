/*
 * Holds one queued request: the permission names, the guide type BridgeActivity dispatches on (1
 * system, 2 manual guide, 3 auto guide) and the callback RequestExecutor runs when the request
 * ends.
 */
package com.tencent.belnonor.permission.bridgerequest;

public class BridgeRequest {

    private BridgeRequestCallback mBridgeRequestCallback;

    private String[] mPermissions;

    private int mGuideType;

    public BridgeRequest(String[] permissions, BridgeRequestCallback bridgeRequestCallback, int guideType) {
        mPermissions = permissions;
        mBridgeRequestCallback = bridgeRequestCallback;
        mGuideType = guideType;
    }

    /**
     * Wraps a single permission into a one-element array.
     */
    public BridgeRequest(String permission, BridgeRequestCallback bridgeRequestCallback, int guideType) {
        mPermissions = new String[]{permission};
        mBridgeRequestCallback = bridgeRequestCallback;
        mGuideType = guideType;
    }

    public BridgeRequestCallback getBridgeRequestCallback() {
        return mBridgeRequestCallback;
    }

    public String[] getPermissions() {
        return mPermissions;
    }

    public int getGuideType() {
        return mGuideType;
    }

    public interface BridgeRequestCallback {
        void onBridgeRequestCallback();
    }
}
