package vipsource;

/**
 * Where the VIP pages are opened from (VipRefundService.open).
 */
public enum VipEntrySource {
    PRIVACY_SETTINT_ACTIVITY
}
