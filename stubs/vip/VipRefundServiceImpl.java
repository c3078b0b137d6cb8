// Stands in for the VIP module's refund service (billing; the VIP module is not rebuilt). It
// answers as an account with no VIP purchase: the VIP management entry and the refund both say
// that there is no purchase and nothing to refund.
package vip;

import android.content.Context;
import android.widget.Toast;

import app.AppContext;

public class VipRefundServiceImpl implements VipRefundService {

    static final String NO_PURCHASE = "未开通会员，没有可退款的购买";

    @Override
    public void startRefund(Context context) {
        Toast.makeText(context, NO_PURCHASE, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void open(vipsource.VipEntrySource source) {
        Toast.makeText(AppContext.context, NO_PURCHASE, Toast.LENGTH_SHORT).show();
    }
}
