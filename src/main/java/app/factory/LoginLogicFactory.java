/*
 * Builds a LoginLogicImpl bound to the given context and handler, returned as a LoginLogic.
 */
package app.factory;

import android.content.Context;
import android.os.Handler;

import app.login.api.LoginLogic;
import app.login.impl.LoginLogicImpl;

public class LoginLogicFactory {

    public static LoginLogic create(Context context, Handler handler) {
        return new LoginLogicImpl(context, handler);
    }

}
