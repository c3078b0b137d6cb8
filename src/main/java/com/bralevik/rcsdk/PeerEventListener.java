package com.bralevik.rcsdk;

import com.bralevik.rcsdk.input.InputKeyMouseEvent;

/**
 * 对端事件
 */

public interface PeerEventListener {

    /**
     * 对端事件
     * @param keyMouseEvent
     */
    void onPeerEvent(InputKeyMouseEvent keyMouseEvent);
}
