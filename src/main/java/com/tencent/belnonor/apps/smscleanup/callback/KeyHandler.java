/*
 * Receives a key code with its KeyEvent and returns a boolean.
 */
package com.tencent.belnonor.apps.smscleanup.callback;

import android.view.KeyEvent;

public interface KeyHandler {

    public boolean onKey(int keyCode, KeyEvent event);

}
