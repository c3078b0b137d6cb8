package network;

import eplb.RequestEngine;

/**
 * 提供 RequestSender 实例。
 */
public class RequestSenderProvider {

    /**
     * 获取 RequestSender 实例。
     *
     * @return RequestSender 实例
     */
    public static RequestSender getSender() {
        // Returns RequestEngine.getInstance() directly, so RequestEngine must implement
        // RequestSender.
        return RequestEngine.getInstance();
    }
}
