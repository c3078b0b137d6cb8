/*
 * Callback through which business logic reports an event with a dialog type.
 */
package com.tencent.belnonor.ui.accesslayer;

public interface BusinessLogicListener {
    void onBusinessLogicEvent(int dialogType);
}
