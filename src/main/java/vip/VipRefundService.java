package vip;

import android.content.Context;

/**
 * VIP refund service of the VIP module, looked up through proxy.core.ServiceLocator; the module
 * that handles refunds binds its implementation there.
 */
public interface VipRefundService {

    /** Starts the refund flow of the current VIP purchase from the given context. */
    void startRefund(Context context);

    /** Opens the VIP management page, telling it where the user came from. */
    void open(vipsource.VipEntrySource source);
}
