// Stand-in for com.tencent.ep.common.adapt.iservice.account.a_2 of the maker's common SDK (not
// served by any registry): the account service the SDK's modules look up through the service
// locator. The app implements it itself (app.bridge.AccountServiceImpl) and registers that.
package com.tencent.ep.common.adapt.iservice.account;

import android.os.Bundle;

public interface a_2 {

    /** The accounts signed in now. */
    MainAccountInfo a();

    /**
     * Asks for the login token of account; callback gets the result code, the account, the
     * requestCode and the tokens (Bundles with "token_type" and "token_value").
     */
    void a(String account, int requestCode, int options, boolean force, b_2 callback);

    /** Runs a named action with args; null when the action is not handled. */
    Bundle a(String action, Bundle args);
}
