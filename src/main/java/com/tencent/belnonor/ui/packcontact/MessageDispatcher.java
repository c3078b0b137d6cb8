/*
 * Single-method contract taking an Android Message; what is done with it is left to implementers.
 */
package com.tencent.belnonor.ui.packcontact;

import android.os.Message;

public interface MessageDispatcher
{

    public abstract void dispatchMessage( Message message );
}
