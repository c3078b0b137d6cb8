// Stand-in for com.tencent.ep.common.adapt.iservice.account.b_2 of the maker's common SDK (not
// served by any registry): the callback of a token request on the account service (a_2).
package com.tencent.ep.common.adapt.iservice.account;

import android.os.Bundle;

import java.util.ArrayList;

public interface b_2 {

    /**
     * @param resultCode  0 when tokens were issued
     * @param account     the account the tokens are for
     * @param requestCode the request code given with the request
     * @param tokens      Bundles with "token_type" and "token_value"
     */
    void a(int resultCode, String account, int requestCode, ArrayList<Bundle> tokens);
}
