/*
 * Single-method contract for a component that takes an Android Message and acts on it.
 */
package com.tencent.belnonor.ui.packcontact;

import android.os.Message;

public interface MessageConsumer
{

    public abstract void consumeMessage( Message message );
}
