package network;

import eplb.Luban;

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
        // Returns Luban.getInstance() directly, so Luban must implement RequestSender.
        return Luban.getInstance();
    }
}
